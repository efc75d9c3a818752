/*
 * Holds the bar, the album list and the toolbar of an inflated album_track tree, so screens use
 * them without repeated lookups. inflate creates the tree unattached, optionally adds it to the
 * parent and passes it to bind. bind looks up each required id in turn and throws, naming the
 * first one it can't find.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import com.valledex.musicplayer.R;
import com.valledex.musicplayer.views.RecyclerviewCustom;

/**
 * Binds the views of album_track: an album's header and tracks and the mini player.
 */
public final class AlbumTrackBinding {
  private final ConstraintLayout rootView;

  public final TrackBarBinding bar;

  public final RecyclerviewCustom rcvAlbums;

  public final Toolbar toolbar;

  private AlbumTrackBinding(ConstraintLayout rootView, TrackBarBinding bar, RecyclerviewCustom rcvAlbums, Toolbar toolbar) {
    this.rootView = rootView;
    this.bar = bar;
    this.rcvAlbums = rcvAlbums;
    this.toolbar = toolbar;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static AlbumTrackBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static AlbumTrackBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The tree is inflated unattached, so bind always receives the layout root. A null parent with
    // attachToParent true makes addView throw.
    View root = inflater.inflate(R.layout.album_track, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static AlbumTrackBinding bind(View rootView) {
    int id;
    // After a break, id still names the lookup that failed, and the message after the block
    // reports it.
    missingId: {
      id = R.id.bar;
      View barView = ViewBindings.findChildViewById(rootView, id);
      if (barView == null) {
        break missingId;
      }
      // The bar's own child views come from TrackBarBinding, bound on the view found under
      // R.id.bar.
      TrackBarBinding bar = TrackBarBinding.bind(barView);
      id = R.id.rcvAlbums;
      RecyclerviewCustom rcvAlbums = ViewBindings.findChildViewById(rootView, id);
      if (rcvAlbums == null) {
        break missingId;
      }
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // rootView must be a ConstraintLayout, or this cast throws ClassCastException.
      return new AlbumTrackBinding((ConstraintLayout) rootView, bar, rcvAlbums, toolbar);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
