package app.dialog;

import java.util.Comparator;

import app.media.model.Artist;
import p9.a_2;

/**
 * Raw comparator: elements that are not Artist throw ClassCastException. T is unused.
 */
public final class AlbumCountAscComparator<T> implements Comparator {
    @Override
    public final int compare(Object t, Object t2) {
        return a_2.c(((Artist) t).getAlbumCount(), ((Artist) t2).getAlbumCount());
    }
}
