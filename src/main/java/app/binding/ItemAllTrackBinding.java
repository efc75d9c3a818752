/*
 * Inflates one track row, a ConstraintLayout holding an information area, an image card, a
 * thumbnail and three labels, and checks that each required child exists. Only the three-argument
 * inflate exists, so callers always pass a parent and an attach flag. bind casts the root first,
 * then looks up the children in a fixed order and throws on the first one missing. The thumbnail
 * and the labels are kept as fields.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.valledex.musicplayer.R;

import androidx.viewbinding.ViewBindings;

public final class ItemAllTrackBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgThumbAllTrack;

  @NonNull
  public final TextView tvAllTrackDuration;

  @NonNull
  public final TextView tvSingerAllTrack;

  @NonNull
  public final TextView tvTitleAllTrack;

  /**
   * The root arrives twice, as rootView and as root, because bind supplies the same cast view for
   * both.
   */
  private ItemAllTrackBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout root, @NonNull ConstraintLayout ctrInformationAllTrack,
      @NonNull CardView cvImage, @NonNull ImageView imgThumbAllTrack,
      @NonNull TextView tvAllTrackDuration, @NonNull TextView tvSingerAllTrack,
      @NonNull TextView tvTitleAllTrack) {
    this.rootView = rootView;
    this.imgThumbAllTrack = imgThumbAllTrack;
    this.tvAllTrackDuration = tvAllTrackDuration;
    this.tvSingerAllTrack = tvSingerAllTrack;
    this.tvTitleAllTrack = tvTitleAllTrack;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemAllTrackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false returns the row itself. addView attaches it only when asked, and parent must
    // be non-null in that case.
    View root = inflater.inflate(R.layout.item_all_track, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * Casts the root before any lookup, so a root that is not a ConstraintLayout fails with
   * ClassCastException even when children are missing.
   */
  @NonNull
  public static ItemAllTrackBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one jumps to the error below.
    ConstraintLayout root = (ConstraintLayout) rootView;
    int id;
    missingId: {
      id = R.id.ctrInformationAllTrack;
      ConstraintLayout ctrInformationAllTrack = ViewBindings.findChildViewById(rootView, id);
      if (ctrInformationAllTrack == null) {
        break missingId;
      }

      id = R.id.cvImage;
      CardView cvImage = ViewBindings.findChildViewById(rootView, id);
      if (cvImage == null) {
        break missingId;
      }

      id = R.id.imgThumbAllTrack;
      ImageView imgThumbAllTrack = ViewBindings.findChildViewById(rootView, id);
      if (imgThumbAllTrack == null) {
        break missingId;
      }

      id = R.id.tvAllTrackDuration;
      TextView tvAllTrackDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvAllTrackDuration == null) {
        break missingId;
      }

      id = R.id.tvSingerAllTrack;
      TextView tvSingerAllTrack = ViewBindings.findChildViewById(rootView, id);
      if (tvSingerAllTrack == null) {
        break missingId;
      }

      id = R.id.tvTitleAllTrack;
      TextView tvTitleAllTrack = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleAllTrack == null) {
        break missingId;
      }

      return new ItemAllTrackBinding(root, root, ctrInformationAllTrack, cvImage,
          imgThumbAllTrack, tvAllTrackDuration, tvSingerAllTrack, tvTitleAllTrack);
    }
    // id holds the first ID that came back null. A layout without cvImage, for example, fails here
    // naming cvImage even if the thumbnail and labels exist.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
