/*
 * Binds the new_item_track layout to typed references for a thumbnail image and three text views,
 * following the same inflate-then-bind path. inflate builds the root detached and adds it to the
 * parent only on request. bind checks every required child ID in turn and throws
 * NullPointerException naming the first one missing. ctrInformationTrack and cvImage must exist
 * but are not kept as fields.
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
import androidx.viewbinding.ViewBindings;

import com.valledex.musicplayer.R;

public final class ItemTrackBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgThumbTrack;

  @NonNull
  public final TextView tvSingerTrack;

  @NonNull
  public final TextView tvTitleTrack;

  @NonNull
  public final TextView tvTrackDuration;

  private ItemTrackBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout ctrInformationTrack, @NonNull ConstraintLayout rootLayout,
      @NonNull CardView cvImage, @NonNull ImageView imgThumbTrack,
      @NonNull TextView tvSingerTrack, @NonNull TextView tvTitleTrack,
      @NonNull TextView tvTrackDuration) {
    this.rootView = rootView;
    this.imgThumbTrack = imgThumbTrack;
    this.tvSingerTrack = tvSingerTrack;
    this.tvTitleTrack = tvTitleTrack;
    this.tvTrackDuration = tvTrackDuration;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemTrackBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With false, inflate returns the inflated root itself, which is what bind casts and searches;
    // the manual addView fails if parent is null while attachToParent is true.
    View root = inflater.inflate(R.layout.new_item_track, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemTrackBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // This lookup runs before the root cast below, so a missing container is reported before a
      // wrong root type would raise ClassCastException.
      id = R.id.ctrInformationTrack;
      ConstraintLayout ctrInformationTrack = ViewBindings.findChildViewById(rootView, id);
      if (ctrInformationTrack == null) {
        break missingId;
      }

      ConstraintLayout rootLayout = (ConstraintLayout) rootView;

      id = R.id.cvImage;
      CardView cvImage = ViewBindings.findChildViewById(rootView, id);
      if (cvImage == null) {
        break missingId;
      }

      id = R.id.imgThumbTrack;
      ImageView imgThumbTrack = ViewBindings.findChildViewById(rootView, id);
      if (imgThumbTrack == null) {
        break missingId;
      }

      id = R.id.tvSingerTrack;
      TextView tvSingerTrack = ViewBindings.findChildViewById(rootView, id);
      if (tvSingerTrack == null) {
        break missingId;
      }

      id = R.id.tvTitleTrack;
      TextView tvTitleTrack = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleTrack == null) {
        break missingId;
      }

      id = R.id.tvTrackDuration;
      TextView tvTrackDuration = ViewBindings.findChildViewById(rootView, id);
      if (tvTrackDuration == null) {
        break missingId;
      }

      // The root layout is passed twice, filling both the rootView and rootLayout parameters; only
      // the first is stored.
      return new ItemTrackBinding(rootLayout, ctrInformationTrack, rootLayout, cvImage,
          imgThumbTrack, tvSingerTrack, tvTitleTrack, tvTrackDuration);
    }
    // id still holds the ID whose lookup failed, and getResourceName turns it into the readable
    // name used in the exception.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
