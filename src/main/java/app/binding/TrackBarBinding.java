/*
 * Binds an already-inflated track bar view; there is no inflate method, so callers pass an
 * existing root. bind checks each required child ID in a fixed order and throws
 * NullPointerException naming the first one missing. The result holds four image views and two
 * text views. Unlike the item bindings, it exposes the root as a public field rather than through
 * getRoot. cvImageTrackBar must exist but is not stored.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.valledex.musicplayer.R;

public final class TrackBarBinding {
  @NonNull
  public final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgCircleTrackBar;

  @NonNull
  public final ImageView imgFavoriteTrackBar;

  @NonNull
  public final ImageView imgNextTrackBar;

  @NonNull
  public final ImageView imgPlayTrackBar;

  @NonNull
  public final TextView tvSingerTrackBar;

  @NonNull
  public final TextView tvSongTrackBar;

  /**
   * The first parameter is named rootLayout and the second rootView; only the second is stored,
   * and the call below passes the same layout to both.
   */
  private TrackBarBinding(@NonNull ConstraintLayout rootLayout,
      @NonNull ConstraintLayout rootView, @NonNull CardView cvImageTrackBar,
      @NonNull ImageView imgCircleTrackBar, @NonNull ImageView imgFavoriteTrackBar,
      @NonNull ImageView imgNextTrackBar, @NonNull ImageView imgPlayTrackBar,
      @NonNull TextView tvSingerTrackBar, @NonNull TextView tvSongTrackBar) {
    this.rootView = rootView;
    this.imgCircleTrackBar = imgCircleTrackBar;
    this.imgFavoriteTrackBar = imgFavoriteTrackBar;
    this.imgNextTrackBar = imgNextTrackBar;
    this.imgPlayTrackBar = imgPlayTrackBar;
    this.tvSingerTrackBar = tvSingerTrackBar;
    this.tvSongTrackBar = tvSongTrackBar;
  }

  @NonNull
  public static TrackBarBinding bind(@NonNull View rootView) {
    // Throws ClassCastException if the given root is not a ConstraintLayout.
    ConstraintLayout rootLayout = (ConstraintLayout) rootView;
    int id;
    // If several views are missing, only the first in this lookup order is reported, because each
    // failure breaks out at once.
    missingId: {
      id = R.id.cvImageTrackBar;
      CardView cvImageTrackBar = ViewBindings.findChildViewById(rootView, id);
      if (cvImageTrackBar == null) {
        break missingId;
      }

      id = R.id.imgCircleTrackBar;
      ImageView imgCircleTrackBar = ViewBindings.findChildViewById(rootView, id);
      if (imgCircleTrackBar == null) {
        break missingId;
      }

      id = R.id.imgFavoriteTrackBar;
      ImageView imgFavoriteTrackBar = ViewBindings.findChildViewById(rootView, id);
      if (imgFavoriteTrackBar == null) {
        break missingId;
      }

      id = R.id.imgNextTrackBar;
      ImageView imgNextTrackBar = ViewBindings.findChildViewById(rootView, id);
      if (imgNextTrackBar == null) {
        break missingId;
      }

      id = R.id.imgPlayTrackBar;
      ImageView imgPlayTrackBar = ViewBindings.findChildViewById(rootView, id);
      if (imgPlayTrackBar == null) {
        break missingId;
      }

      id = R.id.tvSingerTrackBar;
      TextView tvSingerTrackBar = ViewBindings.findChildViewById(rootView, id);
      if (tvSingerTrackBar == null) {
        break missingId;
      }

      id = R.id.tvSongTrackBar;
      TextView tvSongTrackBar = ViewBindings.findChildViewById(rootView, id);
      if (tvSongTrackBar == null) {
        break missingId;
      }

      return new TrackBarBinding(rootLayout, rootLayout, cvImageTrackBar, imgCircleTrackBar,
          imgFavoriteTrackBar, imgNextTrackBar, imgPlayTrackBar, tvSingerTrackBar, tvSongTrackBar);
    }
    // id holds the failed lookup's ID, converted to its resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
