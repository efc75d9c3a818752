/*
 * Orders Artist objects by track count from fewest to most through compareValues; ArtistFragment
 * uses it for ascending track-count sorting.
 */
package app.dialog;

import java.util.Comparator;

import app.media.model.Artist;
import kotlin.comparisons.ComparisonsKt;

public final class TrackCountAscComparator<T> implements Comparator {
    @Override
    public final int compare(Object t, Object t2) {
        return ComparisonsKt.compareValues(((Artist) t).getTrackCount(), ((Artist) t2).getTrackCount());
    }
}
