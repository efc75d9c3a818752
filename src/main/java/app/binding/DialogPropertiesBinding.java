/*
 * Inflates the song properties dialog, a CardView holding a ConstraintLayout, a progress bar and
 * many labels, and checks that each required child exists. Both inflate overloads end in bind,
 * which checks the IDs one after another in the fixed order below and throws for the first one
 * absent. Only the root card is exposed, through getRoot, so any child has to be reached from that
 * root.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.valledex.musicplayer.R;

import androidx.viewbinding.ViewBindings;

public final class DialogPropertiesBinding {
  @NonNull
  private final CardView rootView;

  /**
   * Private. bind confirms that every argument is non-null before this runs, and only the root is
   * stored.
   */
  private DialogPropertiesBinding(@NonNull CardView rootView,
      @NonNull ConstraintLayout ctrProperties, @NonNull ProgressBar progressBarProperties,
      @NonNull TextView tvAlbumDetailProperties, @NonNull TextView tvAlbumProperties,
      @NonNull TextView tvArtistDetailProperties, @NonNull TextView tvArtistProperties,
      @NonNull TextView tvDurationDetailProperties, @NonNull TextView tvDurationProperties,
      @NonNull TextView tvLastModifiedDetailProperties, @NonNull TextView tvLastModifiedProperties,
      @NonNull TextView tvNameDetailProperties, @NonNull TextView tvNameProperties,
      @NonNull TextView tvOkProperties, @NonNull TextView tvPathDetailProperties,
      @NonNull TextView tvPathProperties, @NonNull TextView tvSizeDetailProperties,
      @NonNull TextView tvSizeProperties, @NonNull TextView tvSongTitleDetailProperties,
      @NonNull TextView tvSongTitleProperties, @NonNull TextView tvTitleProperties) {
    this.rootView = rootView;
  }

  /**
   * Returns the same CardView that was inflated or passed to bind.
   */
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Inflates with no parent, so the card is left detached and gets no layout params from a parent.
   */
  @NonNull
  public static DialogPropertiesBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogPropertiesBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false here returns the card itself instead of the parent. The addView that follows
    // attaches it only when asked, and parent must be non-null in that case.
    View root = inflater.inflate(R.layout.dialog_properties, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogPropertiesBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one jumps to the error below.
    int id;
    missingId: {
      // The container is checked first, so a layout that lacks it reports ctrProperties even if
      // labels are missing as well.
      id = R.id.ctrProperties;
      ConstraintLayout ctrProperties = ViewBindings.findChildViewById(rootView, id);
      if (ctrProperties == null) {
        break missingId;
      }

      id = R.id.progressBarProperties;
      ProgressBar progressBarProperties = ViewBindings.findChildViewById(rootView, id);
      if (progressBarProperties == null) {
        break missingId;
      }

      // Each label pair is looked up as Detail first, then plain, for example
      // tvAlbumDetailProperties before tvAlbumProperties. Reordering these steps changes which ID
      // the error reports when several are missing.
      id = R.id.tvAlbumDetailProperties;
      TextView tvAlbumDetailProperties = ViewBindings.findChildViewById(rootView, id);
      if (tvAlbumDetailProperties == null) {
        break missingId;
      }

      id = R.id.tvAlbumProperties;
      TextView tvAlbumProperties = ViewBindings.findChildViewById(rootView, id);
      if (tvAlbumProperties == null) {
        break missingId;
      }

      id = R.id.tvArtistDetailProperties;
      TextView tvArtistDetailProperties = ViewBindings.findChildViewById(rootView, id);
      if (tvArtistDetailProperties == null) {
        break missingId;
      }

      id = R.id.tvArtistProperties;
      TextView tvArtistProperties = ViewBindings.findChildViewById(rootView, id);
      if (tvArtistProperties == null) {
        break missingId;
      }

      id = R.id.tvDurationDetailProperties;
      TextView tvDurationDetailProperties = ViewBindings.findChildViewById(rootView, id);
      if (tvDurationDetailProperties == null) {
        break missingId;
      }

      id = R.id.tvDurationProperties;
      TextView tvDurationProperties = ViewBindings.findChildViewById(rootView, id);
      if (tvDurationProperties == null) {
        break missingId;
      }

      id = R.id.tvLastModifiedDetailProperties;
      TextView tvLastModifiedDetailProperties = ViewBindings.findChildViewById(rootView, id);
      if (tvLastModifiedDetailProperties == null) {
        break missingId;
      }

      id = R.id.tvLastModifiedProperties;
      TextView tvLastModifiedProperties = ViewBindings.findChildViewById(rootView, id);
      if (tvLastModifiedProperties == null) {
        break missingId;
      }

      id = R.id.tvNameDetailProperties;
      TextView tvNameDetailProperties = ViewBindings.findChildViewById(rootView, id);
      if (tvNameDetailProperties == null) {
        break missingId;
      }

      id = R.id.tvNameProperties;
      TextView tvNameProperties = ViewBindings.findChildViewById(rootView, id);
      if (tvNameProperties == null) {
        break missingId;
      }

      // In lookup order tvOkProperties sits between the name and path pairs, matching its place in
      // the constructor's parameter list.
      id = R.id.tvOkProperties;
      TextView tvOkProperties = ViewBindings.findChildViewById(rootView, id);
      if (tvOkProperties == null) {
        break missingId;
      }

      id = R.id.tvPathDetailProperties;
      TextView tvPathDetailProperties = ViewBindings.findChildViewById(rootView, id);
      if (tvPathDetailProperties == null) {
        break missingId;
      }

      id = R.id.tvPathProperties;
      TextView tvPathProperties = ViewBindings.findChildViewById(rootView, id);
      if (tvPathProperties == null) {
        break missingId;
      }

      id = R.id.tvSizeDetailProperties;
      TextView tvSizeDetailProperties = ViewBindings.findChildViewById(rootView, id);
      if (tvSizeDetailProperties == null) {
        break missingId;
      }

      id = R.id.tvSizeProperties;
      TextView tvSizeProperties = ViewBindings.findChildViewById(rootView, id);
      if (tvSizeProperties == null) {
        break missingId;
      }

      id = R.id.tvSongTitleDetailProperties;
      TextView tvSongTitleDetailProperties = ViewBindings.findChildViewById(rootView, id);
      if (tvSongTitleDetailProperties == null) {
        break missingId;
      }

      id = R.id.tvSongTitleProperties;
      TextView tvSongTitleProperties = ViewBindings.findChildViewById(rootView, id);
      if (tvSongTitleProperties == null) {
        break missingId;
      }

      // The title label is checked last, so its absence is reported only when every earlier child
      // is present.
      id = R.id.tvTitleProperties;
      TextView tvTitleProperties = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleProperties == null) {
        break missingId;
      }

      // Reached only when every lookup succeeded. The cast to CardView throws ClassCastException
      // if the layout root is some other view type. The arguments must follow the constructor
      // order exactly; since most of them are TextView, a swap would still compile.
      return new DialogPropertiesBinding((CardView) rootView, ctrProperties,
          progressBarProperties, tvAlbumDetailProperties, tvAlbumProperties,
          tvArtistDetailProperties, tvArtistProperties, tvDurationDetailProperties,
          tvDurationProperties, tvLastModifiedDetailProperties, tvLastModifiedProperties,
          tvNameDetailProperties, tvNameProperties, tvOkProperties, tvPathDetailProperties,
          tvPathProperties, tvSizeDetailProperties, tvSizeProperties,
          tvSongTitleDetailProperties, tvSongTitleProperties, tvTitleProperties);
    }
    // id still holds the ID whose lookup returned null, and getResourceName turns it into a
    // package:type/entry string for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view surfaces as NullPointerException, so catch blocks written for other exception
    // types will not intercept it.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
