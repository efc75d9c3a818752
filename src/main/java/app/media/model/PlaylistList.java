/*
 * Holds a non-null list of Playlist. A null argument throws, and getPlaylists returns the same
 * list reference the constructor stored.
 */
package app.media.model;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class PlaylistList {
    private final List<Playlist> playlists;

    public PlaylistList(List<Playlist> playlists) {
        Intrinsics.checkNotNullParameter(playlists, "playlists");
        this.playlists = playlists;
    }

    public final List<Playlist> getPlaylists() {
        return this.playlists;
    }
}
