/*
 * Inflates the sort dialog layout, a CardView with two radio groups, their radio buttons, labels
 * and a view named viewLine, and checks that every required child is present. Both inflate
 * overloads end in bind, which checks the IDs in a fixed order and throws on the first one absent.
 * The binding keeps the root card and viewLine as fields.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;

import com.valledex.musicplayer.R;

import androidx.viewbinding.ViewBindings;

public final class DialogSortMusicBinding {
  @NonNull
  private final CardView rootView;

  /**
   * bind finds this under R.id.viewLine as a plain View, so its concrete class in the layout does
   * not matter.
   */
  @NonNull
  public final View viewLine;

  /**
   * Private. It receives the children in the order bind looks them up, which is the alphabetical
   * order of their ID names.
   */
  private DialogSortMusicBinding(@NonNull CardView rootView,
      @NonNull RadioGroup radioGroupOrderSortDialog, @NonNull RadioGroup radioGroupSortDialog,
      @NonNull RadioButton rbAlbumCount, @NonNull RadioButton rbArtistName,
      @NonNull RadioButton rbAscending, @NonNull RadioButton rbDescending,
      @NonNull RadioButton rbDuration, @NonNull RadioButton rbTitle,
      @NonNull RadioButton rbTrackCount, @NonNull RadioButton rbYear,
      @NonNull TextView tvCancelSort, @NonNull TextView tvOkSort,
      @NonNull TextView tvTitleSortDialog, @NonNull View viewLine) {
    this.rootView = rootView;
    this.viewLine = viewLine;
  }

  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  /**
   * No parent is given, so the card comes back unattached and without layout params from a parent.
   */
  @NonNull
  public static DialogSortMusicBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DialogSortMusicBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with false returns the card itself. addView below attaches it when asked, and it
    // fails if parent is null at that point.
    View root = inflater.inflate(R.layout.dialog_sort_music, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static DialogSortMusicBinding bind(@NonNull View rootView) {
    // Each required child is looked up in turn; a missing one jumps to the error below.
    int id;
    missingId: {
      // The order radio group is checked before the sort radio group, so when both are absent the
      // error names radioGroupOrderSortDialog.
      id = R.id.radioGroupOrderSortDialog;
      RadioGroup radioGroupOrderSortDialog = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupOrderSortDialog == null) {
        break missingId;
      }

      id = R.id.radioGroupSortDialog;
      RadioGroup radioGroupSortDialog = ViewBindings.findChildViewById(rootView, id);
      if (radioGroupSortDialog == null) {
        break missingId;
      }

      // The radio buttons are checked after both groups, so a layout missing a group reports the
      // group even if its buttons are also absent.
      id = R.id.rbAlbumCount;
      RadioButton rbAlbumCount = ViewBindings.findChildViewById(rootView, id);
      if (rbAlbumCount == null) {
        break missingId;
      }

      id = R.id.rbArtistName;
      RadioButton rbArtistName = ViewBindings.findChildViewById(rootView, id);
      if (rbArtistName == null) {
        break missingId;
      }

      id = R.id.rbAscending;
      RadioButton rbAscending = ViewBindings.findChildViewById(rootView, id);
      if (rbAscending == null) {
        break missingId;
      }

      id = R.id.rbDescending;
      RadioButton rbDescending = ViewBindings.findChildViewById(rootView, id);
      if (rbDescending == null) {
        break missingId;
      }

      id = R.id.rbDuration;
      RadioButton rbDuration = ViewBindings.findChildViewById(rootView, id);
      if (rbDuration == null) {
        break missingId;
      }

      id = R.id.rbTitle;
      RadioButton rbTitle = ViewBindings.findChildViewById(rootView, id);
      if (rbTitle == null) {
        break missingId;
      }

      id = R.id.rbTrackCount;
      RadioButton rbTrackCount = ViewBindings.findChildViewById(rootView, id);
      if (rbTrackCount == null) {
        break missingId;
      }

      id = R.id.rbYear;
      RadioButton rbYear = ViewBindings.findChildViewById(rootView, id);
      if (rbYear == null) {
        break missingId;
      }

      id = R.id.tvCancelSort;
      TextView tvCancelSort = ViewBindings.findChildViewById(rootView, id);
      if (tvCancelSort == null) {
        break missingId;
      }

      id = R.id.tvOkSort;
      TextView tvOkSort = ViewBindings.findChildViewById(rootView, id);
      if (tvOkSort == null) {
        break missingId;
      }

      id = R.id.tvTitleSortDialog;
      TextView tvTitleSortDialog = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleSortDialog == null) {
        break missingId;
      }

      id = R.id.viewLine;
      View viewLine = ViewBindings.findChildViewById(rootView, id);
      if (viewLine == null) {
        break missingId;
      }

      // Runs only after every lookup succeeded. The cast to CardView throws ClassCastException if
      // the inflated root is another type.
      return new DialogSortMusicBinding((CardView) rootView, radioGroupOrderSortDialog,
          radioGroupSortDialog, rbAlbumCount, rbArtistName, rbAscending, rbDescending, rbDuration,
          rbTitle, rbTrackCount, rbYear, tvCancelSort, tvOkSort, tvTitleSortDialog, viewLine);
    }
    // id holds the ID that failed, and getResourceName expands it into a package:type/entry name
    // for the exception text.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
