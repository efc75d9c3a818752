/*
 * Inflates and binds the queue screen's layout. It finds a fast scroller, a list and a toolbar
 * under a ConstraintLayout root and keeps the list and the toolbar as public fields. Either
 * inflate overload hands the new root to bind, which stops at the first absent view with a
 * NullPointerException naming its id.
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

public final class ActivityNewQueueBinding {
  private final ConstraintLayout rootView;

  public final RecyclerviewCustom rcvTrackQueue;

  public final Toolbar toolbarTrackQueue;

  private ActivityNewQueueBinding(ConstraintLayout rootView,
      ConstraintLayout main, FastScrollerCustom fastScrollerTrackQueue,
      RecyclerviewCustom rcvTrackQueue, Toolbar toolbarTrackQueue) {
    this.rootView = rootView;
    this.rcvTrackQueue = rcvTrackQueue;
    this.toolbarTrackQueue = toolbarTrackQueue;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ActivityNewQueueBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivityNewQueueBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater gets parent only to derive layout params; attaching is done separately below.
    // That keeps bind working on the layout's own root, and it means parent cannot be null when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.activity_new_queue, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityNewQueueBinding bind(View rootView) {
    int id;
    missingId: {
      // The cast comes before any lookup, so a root that is not a ConstraintLayout fails with
      // ClassCastException before the missing-view checks run.
      ConstraintLayout main = (ConstraintLayout) rootView;

      // fastScrollerTrackQueue has to be present for bind to succeed even though no field exposes
      // it. It is checked first, so if several views are absent the error names this one.
      id = R.id.fastScrollerTrackQueue;
      FastScrollerCustom fastScrollerTrackQueue = ViewBindings.findChildViewById(rootView, id);
      if (fastScrollerTrackQueue == null) {
        break missingId;
      }

      id = R.id.rcvTrackQueue;
      RecyclerviewCustom rcvTrackQueue = ViewBindings.findChildViewById(rootView, id);
      if (rcvTrackQueue == null) {
        break missingId;
      }

      id = R.id.toolbarTrackQueue;
      Toolbar toolbarTrackQueue = ViewBindings.findChildViewById(rootView, id);
      if (toolbarTrackQueue == null) {
        break missingId;
      }

      return new ActivityNewQueueBinding((ConstraintLayout) rootView, main, fastScrollerTrackQueue,
          rcvTrackQueue, toolbarTrackQueue);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
