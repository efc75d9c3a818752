/*
 * Inflates one favorite row, a ConstraintLayout with an image card, two images and two labels, and
 * checks that each required child exists. Only the three-argument inflate exists, so callers
 * always choose a parent and whether to attach. bind casts the root, looks up the children in a
 * fixed order and throws on the first one absent. Both images and both labels are kept as fields.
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

public final class ItemNewFavoriteBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ImageView imgAddItemFavorite;

  @NonNull
  public final ImageView imgItemFavorite;

  @NonNull
  public final TextView tvDurationItemFavorite;

  @NonNull
  public final TextView tvTitleItemFavorite;

  /**
   * rootView and root both receive the single cast view from bind.
   */
  private ItemNewFavoriteBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout root, @NonNull CardView cvItemFavorite,
      @NonNull ImageView imgAddItemFavorite, @NonNull ImageView imgItemFavorite,
      @NonNull TextView tvDurationItemFavorite, @NonNull TextView tvTitleItemFavorite) {
    this.rootView = rootView;
    this.imgAddItemFavorite = imgAddItemFavorite;
    this.imgItemFavorite = imgItemFavorite;
    this.tvDurationItemFavorite = tvDurationItemFavorite;
    this.tvTitleItemFavorite = tvTitleItemFavorite;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemNewFavoriteBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the row itself. Attaching happens only through addView below,
    // and parent must be non-null in that case.
    View root = inflater.inflate(R.layout.item_new_favorite, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  /**
   * The root cast comes before any lookup, so a root that is not a ConstraintLayout fails with
   * ClassCastException ahead of the missing-view check.
   */
  @NonNull
  public static ItemNewFavoriteBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one jumps to the error below.
    ConstraintLayout root = (ConstraintLayout) rootView;
    int id;
    missingId: {
      id = R.id.cvItemFavorite;
      CardView cvItemFavorite = ViewBindings.findChildViewById(rootView, id);
      if (cvItemFavorite == null) {
        break missingId;
      }

      // The add image is checked before the item image, so if both are absent the message names
      // imgAddItemFavorite.
      id = R.id.imgAddItemFavorite;
      ImageView imgAddItemFavorite = ViewBindings.findChildViewById(rootView, id);
      if (imgAddItemFavorite == null) {
        break missingId;
      }

      id = R.id.imgItemFavorite;
      ImageView imgItemFavorite = ViewBindings.findChildViewById(rootView, id);
      if (imgItemFavorite == null) {
        break missingId;
      }

      id = R.id.tvDurationItemFavorite;
      TextView tvDurationItemFavorite = ViewBindings.findChildViewById(rootView, id);
      if (tvDurationItemFavorite == null) {
        break missingId;
      }

      id = R.id.tvTitleItemFavorite;
      TextView tvTitleItemFavorite = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleItemFavorite == null) {
        break missingId;
      }

      return new ItemNewFavoriteBinding(root, root, cvItemFavorite,
          imgAddItemFavorite, imgItemFavorite, tvDurationItemFavorite, tvTitleItemFavorite);
    }
    // getResourceName expands the failing ID into a package:type/entry name, which becomes the
    // NullPointerException message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
