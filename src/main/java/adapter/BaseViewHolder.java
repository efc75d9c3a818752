package adapter;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    /**
     * Passes no item view, so subclasses cannot supply one through this constructor.
     */
    protected BaseViewHolder() {
        super(null);
    }
}
