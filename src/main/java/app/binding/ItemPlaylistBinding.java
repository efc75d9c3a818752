/*
 * Inflates one playlist row, a ConstraintLayout with an image card, an image and two labels, and
 * checks that each required child is present. bind looks up cv_image first, then casts the root,
 * then checks the image and the labels in order, throwing on the first one absent. The image and
 * the labels are kept as fields.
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

public final class ItemPlaylistBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView playlistImage;

  @NonNull
  public final TextView playlistTitle;

  @NonNull
  public final TextView playlistTracks;

  /**
   * The argument order differs from the other row bindings: cvImage comes before root. bind passes
   * the same cast view as both rootView and root.
   */
  private ItemPlaylistBinding(@NonNull ConstraintLayout rootView,
      @NonNull CardView cvImage, @NonNull ConstraintLayout root,
      @NonNull ImageView playlistImage, @NonNull TextView playlistTitle,
      @NonNull TextView playlistTracks) {
    this.rootView = rootView;
    this.playlistImage = playlistImage;
    this.playlistTitle = playlistTitle;
    this.playlistTracks = playlistTracks;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemPlaylistBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the row itself. addView attaches it only when asked, and parent
    // must be non-null in that case.
    View root = inflater.inflate(R.layout.item_playlist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemPlaylistBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one jumps to the error below.
    int id;
    missingId: {
      id = R.id.cv_image;
      CardView cvImage = ViewBindings.findChildViewById(rootView, id);
      if (cvImage == null) {
        break missingId;
      }

      // The cast comes after the cv_image check, so a root of the wrong type with cv_image missing
      // reports the missing ID rather than a ClassCastException.
      ConstraintLayout root = (ConstraintLayout) rootView;

      id = R.id.playlist_image;
      ImageView playlistImage = ViewBindings.findChildViewById(rootView, id);
      if (playlistImage == null) {
        break missingId;
      }

      id = R.id.playlist_title;
      TextView playlistTitle = ViewBindings.findChildViewById(rootView, id);
      if (playlistTitle == null) {
        break missingId;
      }

      id = R.id.playlist_tracks;
      TextView playlistTracks = ViewBindings.findChildViewById(rootView, id);
      if (playlistTracks == null) {
        break missingId;
      }

      return new ItemPlaylistBinding(root, cvImage, root,
          playlistImage, playlistTitle, playlistTracks);
    }
    // id holds the first failing ID, for example playlist_title when the image exists but the
    // title does not.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
