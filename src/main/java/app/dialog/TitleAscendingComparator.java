/*
 * Orders Track objects by title, smallest first, using Kotlin compareValues, which puts null
 * before non-null.
 */
package app.dialog;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

import app.media.model.Track;

public final class TitleAscendingComparator<T> implements Comparator {
    @Override
    public final int compare(Object s1, Object s2) {
        return ComparisonsKt.compareValues(((Track) s1).getTitle(), ((Track) s2).getTitle());
    }
}
