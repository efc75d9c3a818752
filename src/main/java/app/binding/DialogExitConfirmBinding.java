/*
 * Inflates the exit-confirmation dialog layout and makes sure its required children exist before
 * it returns a binding. Both inflate overloads end in bind, which checks the child IDs in a fixed
 * order and binds the nested native_exit view through its own binding. It then either builds the
 * object or throws, naming the first absent ID. Callers reach the cancel and exit labels, the
 * transparent view and the root through the kept fields.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.valledex.musicplayer.R;

import ads.NativeExitBinding;
import androidx.viewbinding.ViewBindings;

public final class DialogExitConfirmBinding {
  /**
   * getRoot returns this view. bind casts the passed view to ConstraintLayout, so a root of any
   * other class fails with ClassCastException once every lookup has succeeded.
   */
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final TextView tvCancel;

  @NonNull
  public final TextView tvExit;

  @NonNull
  public final View viewTransparent;

  /**
   * Private, so instances come only from bind, after bind has confirmed that every argument is
   * non-null.
   */
  private DialogExitConfirmBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout exitFrame, @NonNull NativeExitBinding nativeExit,
      @NonNull TextView tvCancel, @NonNull TextView tvExit, @NonNull TextView tvTitle,
      @NonNull View viewTransparent) {
    this.rootView = rootView;
    this.tvCancel = tvCancel;
    this.tvExit = tvExit;
    this.viewTransparent = viewTransparent;
  }

  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static DialogExitConfirmBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  /**
   * Inflating with the parent but with attach set to false lets the parent supply layout params
   * and returns the inflated root itself. addView then does the attaching, so parent must be
   * non-null whenever attachToParent is true.
   */
  @NonNull
  public static DialogExitConfirmBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.dialog_exit_confirm, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogExitConfirmBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one jumps to the error below.
    int id;
    missingId: {
      id = R.id.exit_frame;
      ConstraintLayout exitFrame = ViewBindings.findChildViewById(rootView, id);
      if (exitFrame == null) {
        break missingId;
      }

      id = R.id.native_exit;
      View nativeExit = ViewBindings.findChildViewById(rootView, id);
      if (nativeExit == null) {
        break missingId;
      }
      // The nested view is bound as soon as it is found, so anything its binding raises surfaces
      // before tvCancel and the later IDs are checked.
      NativeExitBinding binding_nativeExit = NativeExitBinding.bind(nativeExit);

      id = R.id.tvCancel;
      TextView tvCancel = ViewBindings.findChildViewById(rootView, id);
      if (tvCancel == null) {
        break missingId;
      }

      id = R.id.tvExit;
      TextView tvExit = ViewBindings.findChildViewById(rootView, id);
      if (tvExit == null) {
        break missingId;
      }

      id = R.id.tvTitle;
      TextView tvTitle = ViewBindings.findChildViewById(rootView, id);
      if (tvTitle == null) {
        break missingId;
      }

      id = R.id.viewTransparent;
      View viewTransparent = ViewBindings.findChildViewById(rootView, id);
      if (viewTransparent == null) {
        break missingId;
      }

      return new DialogExitConfirmBinding((ConstraintLayout) rootView, exitFrame,
          binding_nativeExit, tvCancel, tvExit, tvTitle, viewTransparent);
    }
    // id still holds the last ID tried, which is the first one missing in lookup order. With both
    // tvCancel and tvExit absent, for example, the message names tvCancel.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
