/*
 * Construction only checks that the given ArrayList of Track is non-null and throws otherwise.
 */
package app.media.model;

import java.util.ArrayList;

import kotlin.jvm.internal.Intrinsics;

public final class TrackBatch {
    public TrackBatch(ArrayList<Track> tracks) {
        Intrinsics.checkNotNullParameter(tracks, "tracks");
    }
}
