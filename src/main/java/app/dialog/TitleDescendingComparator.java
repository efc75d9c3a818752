package app.dialog;

import java.util.Comparator;

import p9.ComparisonsKt;

import app.media.model.Track;

public final class TitleDescendingComparator<T> implements Comparator {
    @Override
    public final int compare(Object s1, Object s2) {
        // Arguments are swapped, giving descending title order. Non-Track arguments throw.
        return ComparisonsKt.c(((Track) s2).getTitle(), ((Track) s1).getTitle());
    }
}
