/*
 * Inflates one queue row, a ConstraintLayout with a play area, two images and three labels, and
 * checks that each required child exists. bind looks up ctrPlayView and both images, casts the
 * root, then checks the labels, throwing on the first absent ID. Both images and the labels are
 * kept as fields.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.valledex.musicplayer.R;

import androidx.viewbinding.ViewBindings;

public final class ItemTrackQueueBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgScrollTrackQueue;

  @NonNull
  public final ImageView imgThumbView;

  @NonNull
  public final TextView tvDurationTrackQueue;

  @NonNull
  public final TextView tvSingerTrackQueue;

  @NonNull
  public final TextView tvTitleTrackQueue;

  /**
   * bind passes the same cast view as rootView and as root. Here root sits fourth, after the two
   * images, matching where the cast happens in bind.
   */
  private ItemTrackQueueBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout ctrPlayView, @NonNull ImageView imgScrollTrackQueue,
      @NonNull ImageView imgThumbView, @NonNull ConstraintLayout root,
      @NonNull TextView tvDurationTrackQueue, @NonNull TextView tvSingerTrackQueue,
      @NonNull TextView tvTitleTrackQueue) {
    this.rootView = rootView;
    this.imgScrollTrackQueue = imgScrollTrackQueue;
    this.imgThumbView = imgThumbView;
    this.tvDurationTrackQueue = tvDurationTrackQueue;
    this.tvSingerTrackQueue = tvSingerTrackQueue;
    this.tvTitleTrackQueue = tvTitleTrackQueue;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTrackQueueBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the row itself rather than the parent. addView attaches it only when
    // asked, and parent must be non-null in that case.
    View root = inflater.inflate(R.layout.item_track_queue, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTrackQueueBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one jumps to the error below.
    int id;
    missingId: {
      // ctrPlayView is checked first, so a layout missing it reports that ID before any image or
      // label is tried.
      id = R.id.ctrPlayView;
      ConstraintLayout ctrPlayView = ViewBindings.findChildViewById(rootView, id);
      if (ctrPlayView == null) {
        break missingId;
      }

      id = R.id.imgScrollTrackQueue;
      ImageView imgScrollTrackQueue = ViewBindings.findChildViewById(rootView, id);
      if (imgScrollTrackQueue == null) {
        break missingId;
      }

      id = R.id.imgThumbView;
      ImageView imgThumbView = ViewBindings.findChildViewById(rootView, id);
      if (imgThumbView == null) {
        break missingId;
      }

      // The cast comes after the image lookups. A wrong root type with an image missing therefore
      // reports the missing ID. A wrong type with all three present fails here with
      // ClassCastException before the labels are checked.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.tvDurationTrackQueue;
      TextView tvDurationTrackQueue = ViewBindings.findChildViewById(rootView, id);
      if (tvDurationTrackQueue == null) {
        break missingId;
      }

      id = R.id.tvSingerTrackQueue;
      TextView tvSingerTrackQueue = ViewBindings.findChildViewById(rootView, id);
      if (tvSingerTrackQueue == null) {
        break missingId;
      }

      id = R.id.tvTitleTrackQueue;
      TextView tvTitleTrackQueue = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleTrackQueue == null) {
        break missingId;
      }

      return new ItemTrackQueueBinding(root, ctrPlayView, imgScrollTrackQueue,
          imgThumbView, root, tvDurationTrackQueue, tvSingerTrackQueue,
          tvTitleTrackQueue);
    }
    // id holds the failing ID, for example tvSingerTrackQueue when the duration label exists but
    // the singer label does not. The message gives its package:type/entry name.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
