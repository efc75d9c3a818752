/*
 * Holds one Track set at construction. It is unchecked, so it may be null.
 */
package app.media.model;

public final class TrackRef {
    private final Track track;

    public TrackRef(Track track) {
        this.track = track;
    }

    public final Track getTrack() {
        return this.track;
    }
}
