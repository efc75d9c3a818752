/*
 * Immutable wrapper carrying a single int value set once at construction.
 */
package app.media.model;

public final class Number {
    private final int value;

    public Number(int value) {
        this.value = value;
    }

    public final int getValue() {
        return this.value;
    }
}
