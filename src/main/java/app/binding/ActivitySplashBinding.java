/*
 * Binds the splash screen layout, which must contain an image and a text view under its root. bind
 * checks for both in that order, but the binding keeps only the root, which callers reach through
 * getRoot.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.valledex.musicplayer.R;

public final class ActivitySplashBinding {
  private final ConstraintLayout rootView;

  private ActivitySplashBinding(ConstraintLayout rootView, ImageView imgMusic,
      TextView tvMusicPlayer) {
    this.rootView = rootView;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ActivitySplashBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivitySplashBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.activity_splash, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivitySplashBinding bind(View rootView) {
    int id;
    missingId: {
      // Both lookups run before the root is cast. The cast to ConstraintLayout in the return
      // statement is therefore the last step that can fail, with ClassCastException.
      id = R.id.imgMusic;
      ImageView imgMusic = ViewBindings.findChildViewById(rootView, id);
      if (imgMusic == null) {
        break missingId;
      }

      id = R.id.tvMusicPlayer;
      TextView tvMusicPlayer = ViewBindings.findChildViewById(rootView, id);
      if (tvMusicPlayer == null) {
        break missingId;
      }

      return new ActivitySplashBinding((ConstraintLayout) rootView, imgMusic, tvMusicPlayer);
    }
    // When both views are absent, the message names imgMusic because it is checked first.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
