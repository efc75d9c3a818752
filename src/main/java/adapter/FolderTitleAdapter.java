/*
 * Shows folders as title rows in a RecyclerView and reports taps to a listener. onCreateViewHolder
 * inflates each row, onBindViewHolder hands the folder at that index to the holder's bind, and
 * bind sets the title text and installs a click handler. That handler reads the private listener
 * through the static accessor and passes it the folder URL and the holder's position at tap time.
 */
package adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.valledex.musicplayer.R;

import java.util.List;

import app.media.model.MyTitleModel;

import kotlin.jvm.internal.Intrinsics;

public final class FolderTitleAdapter extends RecyclerView.Adapter<FolderTitleAdapter.TitleViewHolder> {
    private final OnFolderClickListener clickListener;

    public interface OnFolderClickListener {
        /**
         * The position comes from getAdapterPosition when the tap happens, so it can be
         * RecyclerView.NO_POSITION (-1) if the row is no longer tied to an adapter item.
         */
        void onFolderClick(String url, int position);
    }

    public final class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public TitleViewHolder(View view) {
            super(view);
            this.titleView = view.findViewById(R.id.textTitle);
        }

        // Forwards the clicked folder's URL and the holder's position to the listener.
        private static final void onItemClick(FolderTitleAdapter outer, MyTitleModel model, TitleViewHolder holder, View view) {
            Intrinsics.checkNotNullParameter(outer, "this$0");
            Intrinsics.checkNotNullParameter(model, "$myModel");
            Intrinsics.checkNotNullParameter(holder, "this$1");
            getClickListener(outer).onFolderClick(model.getUrlFolder(), holder.getAdapterPosition());
        }

        public final void bind(MyTitleModel myModel) {
            Intrinsics.checkNotNullParameter(myModel, "myModel");
            this.titleView.setText(myModel.getNameFolder());
            View view = this.itemView;
            // The listener is replaced on every bind, so a recycled row reports the folder it
            // currently shows rather than the one it showed before.
            view.setOnClickListener(new View.OnClickListener() {
                public final void onClick(View view) {
                    onItemClick(FolderTitleAdapter.this, myModel, TitleViewHolder.this, view);
                }
            });
        }
    }

    /**
     * Held as given, without a copy, so the item count and binding follow whatever the caller
     * later puts in this list.
     */
    private List<MyTitleModel> folders;

    public FolderTitleAdapter(List<MyTitleModel> list, OnFolderClickListener onFolderClickListener) {
        this.folders = list;
        this.clickListener = onFolderClickListener;
    }

    public int getItemCount() {
        return this.folders.size();
    }

    public TitleViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        View inflate = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_recyclerview_title, viewGroup, false);
        Intrinsics.checkNotNullExpressionValue(inflate, "view");
        return new TitleViewHolder(inflate);
    }

    public void onBindViewHolder(TitleViewHolder titleViewHolder, int i) {
        Intrinsics.checkNotNullParameter(titleViewHolder, "holder");
        // RecyclerView supplies i in the range 0 to getItemCount() - 1, matching an index into
        // folders.
        titleViewHolder.bind(this.folders.get(i));
    }

    /**
     * Static accessor that lets the holder's click handler reach the private listener.
     */
    public static final OnFolderClickListener getClickListener(FolderTitleAdapter folderTitleAdapter) {
        return folderTitleAdapter.clickListener;
    }
}
