/*
 * Immutable wrapper carrying a single boolean fixed at construction.
 */
package app.media.model;

public final class Flag {
    private final boolean flag;

    public Flag(boolean flag) {
        this.flag = flag;
    }

    public final boolean getFlag() {
        return this.flag;
    }
}
