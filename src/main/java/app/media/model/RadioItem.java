/*
 * Option with an int id, a non-null title and an arbitrary non-null value object. All other
 * constructors funnel into the three-argument one, which runs the null checks. Those constructors
 * can default the value to the boxed id. Because equals and hashCode include the value, the value
 * type's own equals and hashCode decide whether two items match.
 */
package app.media.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class RadioItem {
    private final int id;
    private final String title;
    private final Object value;

    /**
     * The value is the id itself.
     */
    public RadioItem(int id, String title) {
        this(id, title, Integer.valueOf(id));
    }

    public RadioItem(int id, String title, Object value) {
        Intrinsics.checkNotNullParameter(title, "title");
        Intrinsics.checkNotNullParameter(value, "value");
        this.id = id;
        this.title = title;
        this.value = value;
    }

    public final int getId() {
        return this.id;
    }

    public final String getTitle() {
        return this.title;
    }

    public final Object getValue() {
        return this.value;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof RadioItem)) {
            return false;
        }
        RadioItem radioItem = (RadioItem) obj;
        // The value is compared with its own equals, so an item built with Integer 3 and one built
        // with Long 3 are not equal.
        return this.id == radioItem.id && Intrinsics.areEqual(this.title, radioItem.title) && Intrinsics.areEqual(this.value, radioItem.value);
    }

    public int hashCode() {
        return (((Integer.hashCode(this.id) * 31) + this.title.hashCode()) * 31) + this.value.hashCode();
    }

    public String toString() {
        return "RadioItem(id=" + this.id + ", title=" + this.title + ", value=" + this.value + ')';
    }

    // When bit 4 of the mask is set, the value defaults to the boxed id.
    public RadioItem(int id, String title, Object value, int mask, DefaultConstructorMarker marker) {
        // For example, new RadioItem(7, "x", null, 4, null) gets the value Integer 7, while a mask
        // of 0 passes the value through and a null value then throws.
        this(id, title, (mask & 4) != 0 ? Integer.valueOf(id) : value);
    }
}
