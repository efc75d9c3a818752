/*
 * Pairs a non-null Track with a selected flag. Both fields are final, so a different selection
 * state needs a new instance.
 */
package app.media.model;

import kotlin.jvm.internal.Intrinsics;

public final class SelectableTrack {
    private final Track track;
    private final boolean selected;

    public SelectableTrack(Track track, boolean selected) {
        Intrinsics.checkNotNullParameter(track, "track");
        this.track = track;
        this.selected = selected;
    }

    public final boolean isSelected() {
        return this.selected;
    }

    public final Track getTrack() {
        return this.track;
    }
}
