/*
 * Holds one Track reference set once. The constructor does not check it, so getTrack may return
 * null.
 */
package app.media.model;

public final class TrackHolder {
    private final Track track;

    public TrackHolder(Track track) {
        this.track = track;
    }

    public final Track getTrack() {
        return this.track;
    }
}
