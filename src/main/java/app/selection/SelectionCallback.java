/*
 * Base for a list's action-mode callback. Adapter and callback share the selected positions and
 * the active flag through this object.
 */
package app.selection;

import androidx.appcompat.view.ActionMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The contextual action bar of a list: the adapter and its callback share the selected positions
 * and whether selection mode is on.
 */
public abstract class SelectionCallback implements ActionMode.Callback {
    private final List<Integer> selectedPositions = new ArrayList<>();
    private boolean active;

    /**
     * Returns the live list, not a copy, so changes made by any holder are seen by all.
     */
    public List<Integer> getSelectedPositions() {
        return selectedPositions;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
}
