/*
 * Wraps one event string, which must be non-null. A null argument throws before the field is set.
 */
package app.media.model;

import kotlin.jvm.internal.Intrinsics;

public final class Event {
    private final String event;

    public Event(String event) {
        Intrinsics.checkNotNullParameter(event, "event");
        this.event = event;
    }

    public final String getEvent() {
        return this.event;
    }
}
