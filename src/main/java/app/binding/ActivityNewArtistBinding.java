/*
 * Wraps the artist screen's layout by inflating it, finding its required child views by id and
 * holding typed references to them. Both inflate overloads end in bind. bind checks each view in a
 * fixed order and throws a NullPointerException naming the first id it cannot find. Callers
 * display getRoot and reach the track bar, the list and the toolbar through the public fields.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.valledex.musicplayer.R;
import com.valledex.musicplayer.views.FastScrollerCustom;
import com.valledex.musicplayer.views.RecyclerviewCustom;

public final class ActivityNewArtistBinding {
  private final ConstraintLayout rootView;

  public final TrackBarBinding trackArtist;

  public final RecyclerviewCustom rcvArtist;

  public final Toolbar toolbarArtist;

  private ActivityNewArtistBinding(ConstraintLayout rootView,
      ConstraintLayout rc, TrackBarBinding trackArtist,
      FastScrollerCustom fastScrollArtists, RecyclerviewCustom rcvArtist,
      Toolbar toolbarArtist) {
    this.rootView = rootView;
    this.trackArtist = trackArtist;
    this.rcvArtist = rcvArtist;
    this.toolbarArtist = toolbarArtist;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ActivityNewArtistBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityNewArtistBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // parent is passed so the inflater can build layout params from it, but attachToRoot is false,
    // so this call returns the inflated layout root itself, which is what bind needs. When
    // attachToParent is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.activity_new_artist, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityNewArtistBinding bind(View rootView) {
    int id;
    // A failed lookup breaks out of this labeled block while id still holds the id that failed, so
    // the message below names that view. For example, a missing rcvArtist yields "Missing required
    // view with ID: ...:id/rcvArtist".
    missingId: {
      ConstraintLayout rc = (ConstraintLayout) rootView;

      id = R.id.ctrTrackArtist;
      View ctrTrackArtist = ViewBindings.findChildViewById(rootView, id);
      if (ctrTrackArtist == null) {
        break missingId;
      }
      // The found container is passed on to TrackBarBinding.bind, and that result is what the
      // trackArtist field exposes.
      TrackBarBinding trackArtist = TrackBarBinding.bind(ctrTrackArtist);

      id = R.id.fastScrollArtists;
      FastScrollerCustom fastScrollArtists = ViewBindings.findChildViewById(rootView, id);
      if (fastScrollArtists == null) {
        break missingId;
      }

      id = R.id.rcvArtist;
      RecyclerviewCustom rcvArtist = ViewBindings.findChildViewById(rootView, id);
      if (rcvArtist == null) {
        break missingId;
      }

      id = R.id.toolbarArtist;
      Toolbar toolbarArtist = ViewBindings.findChildViewById(rootView, id);
      if (toolbarArtist == null) {
        break missingId;
      }

      return new ActivityNewArtistBinding((ConstraintLayout) rootView, rc, trackArtist,
          fastScrollArtists, rcvArtist, toolbarArtist);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
