/*
 * Inflates the message dialog layout, whose root is a CardView, and confirms that its required
 * children are present. Both inflate overloads end in bind, which looks up the loading, message,
 * progress and label views in a fixed order and throws on the first one absent. Callers then reach
 * the two ConstraintLayout sections and the root through the kept fields.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.valledex.musicplayer.R;

import androidx.viewbinding.ViewBindings;

public final class DialogMessageBinding {
  /**
   * getRoot returns this card. bind casts to CardView only after all lookups succeed, so a layout
   * whose root has another type fails with ClassCastException rather than with the missing-view
   * error.
   */
  @NonNull
  private final CardView rootView;

  @NonNull
  public final ConstraintLayout ctrLoadingDialog;

  @NonNull
  public final ConstraintLayout ctrMessage;

  private DialogMessageBinding(@NonNull CardView rootView,
      @NonNull ConstraintLayout ctrLoadingDialog, @NonNull ConstraintLayout ctrMessage,
      @NonNull ProgressBar progressBarMessage, @NonNull TextView tvFileLoading,
      @NonNull TextView tvMessengerDialog, @NonNull TextView tvNoDialog,
      @NonNull TextView tvYesDialog) {
    this.rootView = rootView;
    this.ctrLoadingDialog = ctrLoadingDialog;
    this.ctrMessage = ctrMessage;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * Passes a null parent, so the root gets no layout params from a parent and is left unattached.
   */
  @NonNull
  public static DialogMessageBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogMessageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing false keeps inflate from attaching and returns the inflated view itself. addView
    // below attaches it when asked, which needs a non-null parent.
    View root = inflater.inflate(R.layout.dialog_message, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogMessageBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one jumps to the error below.
    int id;
    // Labelled block: a break skips the return at its end and falls through to the throw, with the
    // failing ID left in id.
    missingId: {
      id = R.id.ctrLoadingDialog;
      ConstraintLayout ctrLoadingDialog = ViewBindings.findChildViewById(rootView, id);
      if (ctrLoadingDialog == null) {
        break missingId;
      }

      id = R.id.ctrMessage;
      ConstraintLayout ctrMessage = ViewBindings.findChildViewById(rootView, id);
      if (ctrMessage == null) {
        break missingId;
      }

      id = R.id.progressBarMessage;
      ProgressBar progressBarMessage = ViewBindings.findChildViewById(rootView, id);
      if (progressBarMessage == null) {
        break missingId;
      }

      id = R.id.tvFileLoading;
      TextView tvFileLoading = ViewBindings.findChildViewById(rootView, id);
      if (tvFileLoading == null) {
        break missingId;
      }

      id = R.id.tvMessengerDialog;
      TextView tvMessengerDialog = ViewBindings.findChildViewById(rootView, id);
      if (tvMessengerDialog == null) {
        break missingId;
      }

      id = R.id.tvNoDialog;
      TextView tvNoDialog = ViewBindings.findChildViewById(rootView, id);
      if (tvNoDialog == null) {
        break missingId;
      }

      id = R.id.tvYesDialog;
      TextView tvYesDialog = ViewBindings.findChildViewById(rootView, id);
      if (tvYesDialog == null) {
        break missingId;
      }

      return new DialogMessageBinding((CardView) rootView, ctrLoadingDialog, ctrMessage,
          progressBarMessage, tvFileLoading, tvMessengerDialog, tvNoDialog, tvYesDialog);
    }
    // getResourceName gives the full package:type/entry name, so the message reads like "Missing
    // required view with ID: <package>:id/ctrMessage" when that view is absent.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
