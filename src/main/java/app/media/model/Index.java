/*
 * Immutable wrapper carrying a single int fixed at construction.
 */
package app.media.model;

public final class Index {
    private final int value;

    public Index(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }
}
