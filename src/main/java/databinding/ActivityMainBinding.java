/*
 * Holds typed references to the views of activity_main, looked up once by id when the layout is
 * bound. inflate creates the layout and hands its root to bind. bind checks ten required views in
 * a fixed order and stops at the first one missing, naming it in the exception. The mini player is
 * wrapped in its own TrackBarBinding, and the root itself is cast to ConstraintLayout.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager.widget.ViewPager;
import app.binding.TrackBarBinding;
import com.google.android.material.tabs.TabLayout;
import com.valledex.musicplayer.R;

/**
 * Binds the views of activity_main: the library's tabs and search, the sleep-timer banner and the mini player.
 */
public final class ActivityMainBinding {
  /**
   * Private, and reached through getRoot.
   */
  private final ConstraintLayout rootView;

  /**
   * A nested ConstraintLayout; sleepTimerText and sleepTimerCancel are separate fields, found by
   * searching from the root.
   */
  public final ConstraintLayout constraintLayoutSleepTimer;

  /**
   * A binding of the included track bar, not a plain view.
   */
  public final TrackBarBinding miniPlayer;

  public final View progressOverlay;

  /**
   * Typed only as View, so callers must cast it to use anything beyond View's own methods.
   */
  public final View searchButton;

  public final EditText searchEditText;

  public final View sleepTimerCancel;

  public final TextView sleepTimerText;

  public final TabLayout tabLayout;

  public final Toolbar toolbar;

  public final ViewPager viewPager;

  /**
   * Private, so instances come only from bind or inflate.
   */
  private ActivityMainBinding(ConstraintLayout rootView, ConstraintLayout constraintLayoutSleepTimer, TrackBarBinding miniPlayer, View progressOverlay, View searchButton, EditText searchEditText, View sleepTimerCancel, TextView sleepTimerText, TabLayout tabLayout, Toolbar toolbar, ViewPager viewPager) {
    this.rootView = rootView;
    this.constraintLayoutSleepTimer = constraintLayoutSleepTimer;
    this.miniPlayer = miniPlayer;
    this.progressOverlay = progressOverlay;
    this.searchButton = searchButton;
    this.searchEditText = searchEditText;
    this.sleepTimerCancel = sleepTimerCancel;
    this.sleepTimerText = sleepTimerText;
    this.tabLayout = tabLayout;
    this.toolbar = toolbar;
    this.viewPager = viewPager;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ActivityMainBinding inflate(LayoutInflater inflater) {
    // With no parent, the root is created without parent layout params and is not attached.
    return inflate(inflater, null, false);
  }

  public static ActivityMainBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
    // Always inflated unattached. When attachToParent is true the root is added afterwards, which
    // needs a non-null parent.
    View root = inflater.inflate(R.layout.activity_main, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivityMainBinding bind(View rootView) {
    int id;
    // The labeled block lets every failed lookup jump to the single error path below, with id
    // still holding the missing view's id.
    missingId: {
      id = R.id.constraintLayoutSleepTimer;
      ConstraintLayout constraintLayoutSleepTimer = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutSleepTimer == null) {
        break missingId;
      }
      id = R.id.miniPlayer;
      View miniPlayerView = ViewBindings.findChildViewById(rootView, id);
      if (miniPlayerView == null) {
        break missingId;
      }
      // Binds the included layout as soon as its root is found.
      TrackBarBinding miniPlayer = TrackBarBinding.bind(miniPlayerView);
      id = R.id.progressOverlay;
      View progressOverlay = ViewBindings.findChildViewById(rootView, id);
      if (progressOverlay == null) {
        break missingId;
      }
      id = R.id.searchButton;
      View searchButton = ViewBindings.findChildViewById(rootView, id);
      if (searchButton == null) {
        break missingId;
      }
      id = R.id.searchEditText;
      // findChildViewById is generic, so the type comes from the variable here; a view of another
      // class under this id throws ClassCastException at this assignment.
      EditText searchEditText = ViewBindings.findChildViewById(rootView, id);
      if (searchEditText == null) {
        break missingId;
      }
      id = R.id.sleepTimerCancel;
      View sleepTimerCancel = ViewBindings.findChildViewById(rootView, id);
      if (sleepTimerCancel == null) {
        break missingId;
      }
      id = R.id.sleepTimerText;
      TextView sleepTimerText = ViewBindings.findChildViewById(rootView, id);
      if (sleepTimerText == null) {
        break missingId;
      }
      id = R.id.tabLayout;
      TabLayout tabLayout = ViewBindings.findChildViewById(rootView, id);
      if (tabLayout == null) {
        break missingId;
      }
      id = R.id.toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }
      id = R.id.viewPager;
      ViewPager viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      // Reached only when all ten lookups succeed, and the cast requires the root to be a
      // ConstraintLayout.
      return new ActivityMainBinding((ConstraintLayout) rootView, constraintLayoutSleepTimer, miniPlayer, progressOverlay, searchButton, searchEditText, sleepTimerCancel, sleepTimerText, tabLayout, toolbar, viewPager);
    }
    // getResourceName turns the numeric id into its full resource name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown as a NullPointerException, so callers hit a missing view at bind time rather than on
    // first use.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
