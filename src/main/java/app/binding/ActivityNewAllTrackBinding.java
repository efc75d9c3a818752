/*
 * Finds the required child views of an inflated activity_new_all_track tree by id and keeps them
 * in final fields, so callers reach them without further lookups. inflate builds the tree
 * detached, adds it to the parent only when asked, and hands the root to bind. bind checks the ids
 * in a fixed order and either builds the binding or throws. The bottom bar is wrapped in its own
 * TrackBarBinding, which is bound from the child view found here.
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

/**
 * Binds the views of activity_new_all_track: a playlist's tracks and the mini player.
 */
public final class ActivityNewAllTrackBinding {
  private final ConstraintLayout rootView;

  public final TrackBarBinding bottomBar;

  public final FastScrollerCustom fastScrollAllTrack;

  public final View progressLayout;

  public final RecyclerviewCustom rcvAllTrack;

  public final Toolbar toolbar;

  private ActivityNewAllTrackBinding(ConstraintLayout rootView, TrackBarBinding bottomBar, FastScrollerCustom fastScrollAllTrack, View progressLayout, RecyclerviewCustom rcvAllTrack, Toolbar toolbar) {
    this.rootView = rootView;
    this.bottomBar = bottomBar;
    this.fastScrollAllTrack = fastScrollAllTrack;
    this.progressLayout = progressLayout;
    this.rcvAllTrack = rcvAllTrack;
    this.toolbar = toolbar;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Without a parent the root is never attached.
   */
  public static ActivityNewAllTrackBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityNewAllTrackBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // The tree is always inflated unattached, so that bind gets the layout's own root rather than
    // the parent. If attachToParent is true, parent must be non-null or addView throws.
    View root = inflater.inflate(R.layout.activity_new_all_track, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityNewAllTrackBinding bind(View rootView) {
    int id;
    // id always holds the last id tried, so after a break the error names the first missing view.
    // Each failed check jumps out of the labelled block straight to the throw.
    missingId: {
      id = R.id.bottomBar;
      View bottomBarView = ViewBindings.findChildViewById(rootView, id);
      if (bottomBarView == null) {
        break missingId;
      }
      // The bar's inner views are bound through TrackBarBinding, from the child view found under
      // R.id.bottomBar.
      TrackBarBinding bottomBar = TrackBarBinding.bind(bottomBarView);
      id = R.id.fastScrollAllTrack;
      FastScrollerCustom fastScrollAllTrack = ViewBindings.findChildViewById(rootView, id);
      if (fastScrollAllTrack == null) {
        break missingId;
      }
      id = R.id.progressLayout;
      View progressLayout = ViewBindings.findChildViewById(rootView, id);
      if (progressLayout == null) {
        break missingId;
      }
      id = R.id.rcvAllTrack;
      RecyclerviewCustom rcvAllTrack = ViewBindings.findChildViewById(rootView, id);
      if (rcvAllTrack == null) {
        break missingId;
      }
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The cast holds only when the layout's root is a ConstraintLayout; otherwise it throws
      // ClassCastException.
      return new ActivityNewAllTrackBinding((ConstraintLayout) rootView, bottomBar, fastScrollAllTrack, progressLayout, rcvAllTrack, toolbar);
    }
    // getResourceName gives the full package:type/name form of the missing id, which makes the
    // message specific.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
