package app.dialog;

import java.util.Comparator;

import p9.ComparisonsKt;

import app.media.model.Track;

public final class DurationDescendingComparator<T> implements Comparator {
    @Override
    public final int compare(Object s1, Object s2) {
        // Arguments are swapped, giving descending duration order. Non-Track arguments throw.
        return ComparisonsKt.c(((Track) s2).getDuration(), ((Track) s1).getDuration());
    }
}
