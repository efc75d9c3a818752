/*
 * Holds a non-null list of Artist. A null argument throws, and getArtists returns the same list
 * reference that was passed in.
 */
package app.media.model;

import java.util.List;

import kotlin.jvm.internal.Intrinsics;

public final class ArtistList {
    private final List<Artist> artists;

    public ArtistList(List<Artist> artistList) {
        Intrinsics.checkNotNullParameter(artistList, "artistList");
        this.artists = artistList;
    }

    public final List<Artist> getArtists() {
        return this.artists;
    }
}
