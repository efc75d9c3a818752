/*
 * Value object for one queue entry, holding a track id, an order, a current flag and a last
 * position. Only the constructor sets the fields. equals and hashCode use all four, so entries for
 * the same track with a different order, flag or position are unequal.
 */
package app.media.model;

public final class QueueItem {
    private long trackId;
    private int trackOrder;
    private boolean isCurrent;
    private int lastPosition;

    public QueueItem(long trackId, int trackOrder, boolean isCurrent, int lastPosition) {
        this.trackId = trackId;
        this.trackOrder = trackOrder;
        this.isCurrent = isCurrent;
        this.lastPosition = lastPosition;
    }

    public final int getLastPosition() {
        return this.lastPosition;
    }

    public final long getTrackId() {
        return this.trackId;
    }

    public final int getTrackOrder() {
        return this.trackOrder;
    }

    public final boolean isCurrent() {
        return this.isCurrent;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof QueueItem)) {
            return false;
        }
        QueueItem queueItem = (QueueItem) obj;
        return this.trackId == queueItem.trackId && this.trackOrder == queueItem.trackOrder && this.isCurrent == queueItem.isCurrent && this.lastPosition == queueItem.lastPosition;
    }

    public int hashCode() {
        // Long.hashCode folds the 64-bit id into an int as (int)(id ^ (id >>> 32)). For example,
        // id 5, order 2, not current and position 0 give ((5*31+2)*31+0)*31+0 = 150877.
        return (((((Long.hashCode(this.trackId) * 31) + Integer.hashCode(this.trackOrder)) * 31) + (this.isCurrent ? 1 : 0)) * 31) + Integer.hashCode(this.lastPosition);
    }

    public String toString() {
        return "QueueItem(trackId=" + this.trackId + ", trackOrder=" + this.trackOrder + ", isCurrent=" + this.isCurrent + ", lastPosition=" + this.lastPosition + ')';
    }
}
