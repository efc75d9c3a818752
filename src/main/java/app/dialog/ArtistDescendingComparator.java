package app.dialog;

import java.util.Comparator;

import p9.ComparisonsKt;

import app.media.model.Track;

public final class ArtistDescendingComparator<T> implements Comparator {
    @Override
    public final int compare(Object s1, Object s2) {
        // Arguments are swapped, giving descending artist order. Non-Track arguments throw.
        return ComparisonsKt.c(((Track) s2).getArtist(), ((Track) s1).getArtist());
    }
}
