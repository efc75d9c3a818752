/*
 * Holds a non-null list of Album. A null argument throws, and getAlbums returns the same list
 * reference the constructor received.
 */
package app.media.model;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class AlbumList {
    private final List<Album> albums;

    public AlbumList(List<Album> albumList) {
        Intrinsics.checkNotNullParameter(albumList, "albumList");
        this.albums = albumList;
    }

    public final List<Album> getAlbums() {
        return this.albums;
    }
}
