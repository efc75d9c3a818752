/*
 * Orders Track objects by duration, largest first, by swapping the compareValues arguments, so
 * null sorts last.
 */
package app.dialog;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

import app.media.model.Track;

public final class DurationDescendingComparator<T> implements Comparator {
    @Override
    public final int compare(Object s1, Object s2) {
        return ComparisonsKt.compareValues(((Track) s2).getDuration(), ((Track) s1).getDuration());
    }
}
