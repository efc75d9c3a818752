/*
 * Wraps an already inflated view as this binding's root; bind casts it to FrameLayout and throws
 * ClassCastException for any other view type.
 */
package ads;

import android.view.View;
import android.widget.FrameLayout;

/**
 * Binds native_exit, the exit dialog's native-ad slot.
 */
public final class NativeExitBinding {
  private final FrameLayout rootView;

  private NativeExitBinding(FrameLayout rootView) {
    this.rootView = rootView;
  }

  public FrameLayout getRoot() {
    return rootView;
  }

  public static NativeExitBinding bind(View rootView) {
    return new NativeExitBinding((FrameLayout) rootView);
  }
}
