/*
 * Holds a non-null list of Track. A null argument throws, and getTracks returns the same list
 * reference that was passed in.
 */
package app.media.model;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class TrackList {
    private final List<Track> tracks;

    public TrackList(List<Track> trackList) {
        Intrinsics.checkNotNullParameter(trackList, "trackList");
        this.tracks = trackList;
    }

    public final List<Track> getTracks() {
        return this.tracks;
    }
}
