/*
 * Prepares an AlertDialog for typing: its window is asked to show the soft keyboard, the given
 * EditText takes focus, and after the next layout pass the cursor moves past the last character.
 * The dialog must already have a window, otherwise the not-null check throws.
 */
package app.ui;

import android.view.Window;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class SoftInputKt {
   public static final void focusEditText(AlertDialog activity, EditText editText) {
      Intrinsics.checkNotNullParameter(activity, "<this>");
      Intrinsics.checkNotNullParameter(editText, "editText");
      Window window = activity.getWindow();
      Intrinsics.checkNotNull(window);
      // SOFT_INPUT_STATE_ALWAYS_VISIBLE
      window.setSoftInputMode(5);
      editText.requestFocus();
      // Moves the cursor to the end of the text once the view is laid out
      ViewKt.runOnNextLayout(editText, new Function0<Unit>() {
         public final Unit invoke() {
            EditText text = editText;
            // Selecting at the text length puts the cursor at the end; for example, "abc" gives
            // position 3.
            text.setSelection(text.getText().toString().length());
            return Unit.INSTANCE;
         }
      });
   }
}
