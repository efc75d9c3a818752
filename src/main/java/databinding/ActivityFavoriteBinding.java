/*
 * Holds typed references to the views of activity_favorite, found once by id when the layout is
 * bound. inflate creates the layout and passes its root to bind. bind looks up each required view
 * in turn and fails with the resource name of the first one missing. The mini player's included
 * layout is wrapped in its own TrackBarBinding.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import app.binding.TrackBarBinding;
import com.valledex.musicplayer.R;
import com.valledex.musicplayer.views.RecyclerviewCustom;

/**
 * Binds the views of activity_favorite: the favourites list and the mini player.
 */
public final class ActivityFavoriteBinding {
  /**
   * Kept private and reached through getRoot.
   */
  private final ConstraintLayout rootView;

  public final TextView emptyText;

  /**
   * A binding of the included track bar rather than a plain view.
   */
  public final TrackBarBinding miniPlayer;

  public final View progressView;

  public final RecyclerviewCustom rcvFavorite;

  public final Toolbar toolbar;

  private ActivityFavoriteBinding(ConstraintLayout rootView, TextView emptyText, TrackBarBinding miniPlayer, View progressView, RecyclerviewCustom rcvFavorite, Toolbar toolbar) {
    this.rootView = rootView;
    this.emptyText = emptyText;
    this.miniPlayer = miniPlayer;
    this.progressView = progressView;
    this.rcvFavorite = rcvFavorite;
    this.toolbar = toolbar;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ActivityFavoriteBinding inflate(LayoutInflater inflater) {
    // With no parent, the root is created unattached and without parent layout params.
    return inflate(inflater, null, false);
  }

  public static ActivityFavoriteBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Inflated without attaching so that bind runs on the layout's own root. When attachToParent
    // is true, parent must be non-null.
    View root = inflater.inflate(R.layout.activity_favorite, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityFavoriteBinding bind(View rootView) {
    int id;
    // Each lookup stores its id before searching, so a break leaves id naming the view that was
    // not found.
    missingId: {
      id = R.id.emptyText;
      TextView emptyText = ViewBindings.findChildViewById(rootView, id);
      if (emptyText == null) {
        break missingId;
      }
      id = R.id.miniPlayer;
      View miniPlayerView = ViewBindings.findChildViewById(rootView, id);
      if (miniPlayerView == null) {
        break missingId;
      }
      // The track bar binding is built as soon as its root is found, before the remaining lookups.
      TrackBarBinding miniPlayer = TrackBarBinding.bind(miniPlayerView);
      id = R.id.progressView;
      View progressView = ViewBindings.findChildViewById(rootView, id);
      if (progressView == null) {
        break missingId;
      }
      id = R.id.rcvFavorite;
      RecyclerviewCustom rcvFavorite = ViewBindings.findChildViewById(rootView, id);
      if (rcvFavorite == null) {
        break missingId;
      }
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a ConstraintLayout.
      return new ActivityFavoriteBinding((ConstraintLayout) rootView, emptyText, miniPlayer, progressView, rcvFavorite, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    // A missing view throws at once, so none of the fields can be null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
