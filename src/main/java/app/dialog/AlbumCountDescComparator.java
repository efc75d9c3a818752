/*
 * Orders Artist objects by album count from largest to smallest by swapping the arguments to
 * compareValues; ArtistFragment uses it whenever the album-count order is not ascending.
 */
package app.dialog;

import java.util.Comparator;

import app.media.model.Artist;
import kotlin.comparisons.ComparisonsKt;

public final class AlbumCountDescComparator<T> implements Comparator {
    @Override
    public final int compare(Object t, Object t2) {
        return ComparisonsKt.compareValues(((Artist) t2).getAlbumCount(), ((Artist) t).getAlbumCount());
    }
}
