/*
 * Replaces the SeekBar's change listener with one that passes every progress value to the given
 * function. fromUser is ignored, so changes made in code are forwarded as well as the user's.
 * Starting and stopping touch tracking do nothing. Because a SeekBar keeps a single change
 * listener, calling this again drops the earlier callback.
 */
package app.ui;

import android.widget.SeekBar;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class SeekBarKt {
   public static final void setOnProgressChangedListener(SeekBar seekBar, final Function1<? super Integer, Unit> seekBarChangeListener) {
      Intrinsics.checkNotNullParameter(seekBar, "<this>");
      Intrinsics.checkNotNullParameter(seekBarChangeListener, "seekBarChangeListener");
      seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
         public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            Intrinsics.checkNotNullParameter(seekBar, "seekBar");
            seekBarChangeListener.invoke(progress);
         }

         public void onStartTrackingTouch(SeekBar seekBar) {
            Intrinsics.checkNotNullParameter(seekBar, "seekBar");
         }

         public void onStopTrackingTouch(SeekBar seekBar) {
            Intrinsics.checkNotNullParameter(seekBar, "seekBar");
         }
      });
   }
}
