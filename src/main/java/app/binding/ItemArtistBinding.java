/*
 * Binds the new_item_artist layout to typed references for a thumbnail image and two text views.
 * inflate builds the view tree without attaching it, adds it to the parent only on request, then
 * hands the root to bind. bind looks up each required child by ID and throws on the first one that
 * is absent. cvImage must exist but is not kept as a field.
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

public final class ItemArtistBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgThumbArtist;

  @NonNull
  public final TextView tvDetailArtist;

  @NonNull
  public final TextView tvTitleArtist;

  private ItemArtistBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout rootLayout,
      @NonNull CardView cvImage, @NonNull ImageView imgThumbArtist,
      @NonNull TextView tvDetailArtist, @NonNull TextView tvTitleArtist) {
    this.rootView = rootView;
    this.imgThumbArtist = imgThumbArtist;
    this.tvDetailArtist = tvDetailArtist;
    this.tvTitleArtist = tvTitleArtist;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemArtistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false makes inflate return the layout's own root rather than the parent, which bind
    // needs for its cast; attaching is done by addView below and throws if attachToParent is true
    // while parent is null.
    View root = inflater.inflate(R.layout.new_item_artist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemArtistBinding bind(@NonNull View rootView) {
    // Throws ClassCastException if the given root is not a ConstraintLayout.
    ConstraintLayout rootLayout = (ConstraintLayout) rootView;
    int id;
    // Each step stores its ID in id before searching, so a break leaves id naming the first
    // missing view, which the message below reports by resource name.
    missingId: {
      id = R.id.cvImage;
      CardView cvImage = ViewBindings.findChildViewById(rootView, id);
      if (cvImage == null) {
        break missingId;
      }

      id = R.id.imgThumbArtist;
      ImageView imgThumbArtist = ViewBindings.findChildViewById(rootView, id);
      if (imgThumbArtist == null) {
        break missingId;
      }

      id = R.id.tvDetailArtist;
      TextView tvDetailArtist = ViewBindings.findChildViewById(rootView, id);
      if (tvDetailArtist == null) {
        break missingId;
      }

      id = R.id.tvTitleArtist;
      TextView tvTitleArtist = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleArtist == null) {
        break missingId;
      }

      return new ItemArtistBinding(rootLayout, rootLayout, cvImage, imgThumbArtist,
          tvDetailArtist, tvTitleArtist);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
