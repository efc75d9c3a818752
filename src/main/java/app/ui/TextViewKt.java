/*
 * Wraps Android text-input callbacks so callers pass a single function. The two watcher helpers
 * report the whole text as a String after each edit. Another helper runs an action only for one
 * editor action id, and hideKeyboard closes the soft keyboard for the focused view. Text watchers
 * are added rather than replaced, so repeated calls stack up, while the editor action listener
 * replaces any earlier one.
 */
package app.ui;

import android.app.Activity;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class TextViewKt {
   public static final void addAfterTextChangedListener(EditText editText, Function1<? super String, Unit> afterTextChanged) {
      Intrinsics.checkNotNullParameter(editText, "<this>");
      Intrinsics.checkNotNullParameter(afterTextChanged, "afterTextChanged");
      editText.addTextChangedListener(new TextWatcher() {
         public void afterTextChanged(Editable s) {
            // String.valueOf turns a null Editable into the text "null" instead of throwing.
            afterTextChanged.invoke(String.valueOf(s));
         }

         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
         }

         public void onTextChanged(CharSequence s, int start, int before, int count) {
         }
      });
   }

   public static final void hideKeyboard(Activity activity) {
      Intrinsics.checkNotNullParameter(activity, "<this>");
      View currentFocus = activity.getCurrentFocus();
      // With no focused view there is no window token to hide the keyboard from, so nothing
      // happens.
      if (currentFocus != null) {
         InputMethodManager imm = ContextCompat.getSystemService(activity, InputMethodManager.class);
         if (imm != null) {
            IBinder windowToken = currentFocus.getWindowToken();
            imm.hideSoftInputFromWindow(windowToken, 0);
         }
      }

   }

   /**
    * Returns true, which marks the action as consumed, only after running the action for a
    * matching id. Any other id returns false, so the editor's default handling still runs.
    */
   private static final boolean handleEditorAction(int expectedActionId, Function0<Unit> runAction, TextView textView, int actionId, KeyEvent keyEvent) {
      Intrinsics.checkNotNullParameter(runAction, "runAction");
      boolean handled = false;
      if (actionId == expectedActionId) {
         handled = true;
         runAction.invoke();
      }

      return handled;
   }

   public static final void setOnEditorActionListener(EditText editText, int actionId, Function0<Unit> runAction) {
      Intrinsics.checkNotNullParameter(editText, "<this>");
      Intrinsics.checkNotNullParameter(runAction, "runAction");
      editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
         public final boolean onEditorAction(TextView tv, int id, KeyEvent event) {
            // Captures actionId and runAction, so each EditText keeps its own pair.
            return handleEditorAction(actionId, runAction, tv, id, event);
         }
      });
   }

   public static final void addOnTextChangedListener(EditText editText, Function1<? super String, Unit> onTextChangedAction) {
      Intrinsics.checkNotNullParameter(editText, "<this>");
      Intrinsics.checkNotNullParameter(onTextChangedAction, "onTextChangedAction");
      // The action also runs from afterTextChanged with the full text; the other two callbacks
      // only check that s is not null.
      editText.addTextChangedListener(new TextWatcher() {
         public void afterTextChanged(Editable s) {
            onTextChangedAction.invoke(String.valueOf(s));
         }

         public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Intrinsics.checkNotNullParameter(s, "s");
         }

         public void onTextChanged(CharSequence s, int start, int before, int count) {
            Intrinsics.checkNotNullParameter(s, "s");
         }
      });
   }
}
