/*
 * Immutable Header subtype describing an album by title, cover art, year, track count, duration
 * and artist. Equality is by value: equals compares all six fields, hashCode combines the same six
 * in the same order, and toString prints them. Two headers with identical content therefore behave
 * as the same key in hashed collections.
 */
package app.media.model;

import kotlin.jvm.internal.Intrinsics;

public final class AlbumHeader extends Header {
    private final String title;
    private final String coverArt;
    private final int year;
    private final int trackCnt;
    private final int duration;
    private final String artist;

    /**
     * A null title, coverArt or artist throws before any field is set, which is why hashCode can
     * call hashCode on these fields without null checks.
     */
    public AlbumHeader(String title, String coverArt, int year, int trackCnt, int duration, String artist) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(coverArt, "coverArt");
        Intrinsics.checkNotNullParameter(artist, "artist");
        this.title = title;
        this.coverArt = coverArt;
        this.year = year;
        this.trackCnt = trackCnt;
        this.duration = duration;
        this.artist = artist;
    }

    public final String getArtist() {
        return this.artist;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        // The instanceof test also rejects null, so equals(null) returns false.
        if (!(other instanceof AlbumHeader)) {
            return false;
        }
        AlbumHeader albumHeader = (AlbumHeader) other;
        if (!Intrinsics.areEqual(this.title, albumHeader.title)) {
            return false;
        }
        if (!Intrinsics.areEqual(this.coverArt, albumHeader.coverArt)) {
            return false;
        }
        if (this.year != albumHeader.year) {
            return false;
        }
        if (this.trackCnt != albumHeader.trackCnt) {
            return false;
        }
        if (this.duration != albumHeader.duration) {
            return false;
        }
        if (!Intrinsics.areEqual(this.artist, albumHeader.artist)) {
            return false;
        }
        return true;
    }

    /**
     * Folds the field hashes with multiplier 31, in equals order, and int overflow simply wraps.
     * Integer.hashCode returns the int itself. If every field hash is 1, the steps give 32, 993,
     * 30784, 954305 and finally 29583456.
     */
    public int hashCode() {
        return (((((((((this.title.hashCode() * 31) + this.coverArt.hashCode()) * 31) + Integer.hashCode(this.year)) * 31) + Integer.hashCode(this.trackCnt)) * 31) + Integer.hashCode(this.duration)) * 31) + this.artist.hashCode();
    }

    public final String getCoverArt() {
        return this.coverArt;
    }

    public final String getTitle() {
        return this.title;
    }

    public final int getTrackCnt() {
        return this.trackCnt;
    }

    public final int getYear() {
        return this.year;
    }

    public String toString() {
        return "AlbumHeader(title=" + this.title + ", coverArt=" + this.coverArt + ", year=" + this.year + ", trackCnt=" + this.trackCnt + ", duration=" + this.duration + ", artist=" + this.artist + ')';
    }
}
