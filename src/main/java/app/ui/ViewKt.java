/*
 * Small view helpers for visibility, debounced clicks, 150 ms fades, one-shot layout callbacks and
 * running work off the main thread. hide uses GONE, which takes the view out of layout, while
 * invisible keeps its space; showOrHide and showOrInvisible choose between show and one of these.
 * fadeIn makes the view visible as its alpha animation starts, and fadeOut sets it GONE only when
 * the fade ends, so a faded-out view needs fadeIn or show to return.
 */
package app.ui;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

public final class ViewKt {
   public static final void hide(View view) {
      Intrinsics.checkNotNullParameter(view, "<this>");
      view.setVisibility(View.GONE);
   }

   public static final void invisible(View view) {
      Intrinsics.checkNotNullParameter(view, "<this>");
      view.setVisibility(View.INVISIBLE);
   }

   public static final void showOrInvisible(View view, boolean invisible) {
      Intrinsics.checkNotNullParameter(view, "<this>");
      if (invisible) {
         invisible(view);
      } else {
         show(view);
      }

   }

   public static final void show(View view) {
      Intrinsics.checkNotNullParameter(view, "<this>");
      view.setVisibility(View.VISIBLE);
   }

   public static final void showOrHide(View view, boolean visible) {
      Intrinsics.checkNotNullParameter(view, "<this>");
      if (visible) {
         show(view);
      } else {
         hide(view);
      }

   }

   public static final void setDebouncedClickListener(View view, final long debounceMs, final Function0<Unit> action) {
      Intrinsics.checkNotNullParameter(view, "<this>");
      Intrinsics.checkNotNullParameter(action, "action");
      view.setOnClickListener(new View.OnClickListener() {
         // Each listener has its own timestamp starting at 0, so the first click passes once
         // device uptime is at least debounceMs.
         private long lastClickTime;

         public void onClick(View v) {
            Intrinsics.checkNotNullParameter(v, "v");
            // Clicks that come sooner than debounceMs after the last accepted one are dropped.
            // With 1000 ms, clicks at 5000, 5400 and 6100 ms run the action at 5000 and 6100 only.
            if (SystemClock.elapsedRealtime() - this.lastClickTime >= debounceMs) {
               action.invoke();
               // The time is taken after the action returns, so a slow action pushes back the next
               // allowed click.
               this.lastClickTime = SystemClock.elapsedRealtime();
            }
         }
      });
   }

   public static void setDebouncedClickListener$default(View view, long debounceMs, Function0<Unit> action, int mask, Object unused) {
      // When bit 1 of mask is set, debounceMs becomes 1000 ms.
      if ((mask & 1) != 0) {
         debounceMs = 1000L;
      }

      setDebouncedClickListener(view, debounceMs, action);
   }

   public static final void runInBackground(Function0<Unit> callback) {
      Intrinsics.checkNotNullParameter(callback, "callback");
      // Only a call from the main thread gets a new Thread; a caller already on another thread
      // runs the callback itself before this returns.
      if (isMainThread()) {
         (new Thread(() -> {
            runCallback(callback);
         })).start();
      } else {
         callback.invoke();
      }

   }

   private static final void runCallback(Function0<Unit> callback) {
      Intrinsics.checkNotNullParameter(callback, "callback");
      callback.invoke();
   }

   public static final void fadeIn(View view) {
      Intrinsics.checkNotNullParameter(view, "<this>");
      Runnable startAction = () -> {
         showView(view);
      };
      // The view becomes VISIBLE as the fade to full opacity starts, so it is seen fading in
      // rather than appearing at once.
      view.animate().alpha(1.0F).setDuration(150L).withStartAction(startAction).start();
   }

   private static final void showView(View view) {
      Intrinsics.checkNotNullParameter(view, "view");
      show(view);
   }

   public static final void fadeOut(View view) {
      Intrinsics.checkNotNullParameter(view, "<this>");
      Runnable endAction = () -> {
         hideView(view);
      };
      // GONE is applied by the end action, which runs only when the animation ends normally, not
      // when it is cancelled.
      view.animate().alpha(0.0F).setDuration(150L).withEndAction(endAction).start();
   }

   private static final void hideView(View view) {
      Intrinsics.checkNotNullParameter(view, "view");
      hide(view);
   }

   public static final boolean isMainThread() {
      // A thread without a Looper gets null from myLooper(), which is not equal to the main
      // looper, so such threads count as background.
      return Intrinsics.areEqual(Looper.myLooper(), Looper.getMainLooper());
   }

   public static final void runOnNextLayout(final View view, final Function0<Unit> callback) {
      Intrinsics.checkNotNullParameter(view, "<this>");
      Intrinsics.checkNotNullParameter(callback, "callback");
      view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
         public void onGlobalLayout() {
            // The listener removes itself first, so the callback runs on one layout pass only, not
            // on every later one.
            view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            callback.invoke();
         }
      });
   }
}
