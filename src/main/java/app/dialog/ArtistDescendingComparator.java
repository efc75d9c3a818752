/*
 * Orders Track objects by artist, largest first, by swapping the compareValues arguments, so null
 * sorts last.
 */
package app.dialog;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

import app.media.model.Track;

public final class ArtistDescendingComparator<T> implements Comparator {
    @Override
    public final int compare(Object s1, Object s2) {
        return ComparisonsKt.compareValues(((Track) s2).getArtist(), ((Track) s1).getArtist());
    }
}
