/*
 * Orders Artist objects by track count from most to fewest by swapping the compareValues
 * arguments; used whenever the track-count order is not ascending.
 */
package app.dialog;

import java.util.Comparator;

import app.media.model.Artist;
import kotlin.comparisons.ComparisonsKt;

public final class TrackCountDescComparator<T> implements Comparator {
    @Override
    public final int compare(Object t, Object t2) {
        return ComparisonsKt.compareValues(((Artist) t2).getTrackCount(), ((Artist) t).getTrackCount());
    }
}
