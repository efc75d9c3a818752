/*
 * Tints an image inside a RemoteViews layout by naming view methods that run later on the view
 * with that id; the color's alpha channel is applied separately as the image alpha.
 */
package app.ui;

import android.graphics.Color;
import android.widget.RemoteViews;

import kotlin.jvm.internal.Intrinsics;

public final class RemoteViewsKt {
   public static final void setTint(RemoteViews view, int id, int color) {
      Intrinsics.checkNotNullParameter(view, "<this>");
      view.setInt(id, "setColorFilter", color);
      view.setInt(id, "setImageAlpha", Color.alpha(color));
   }
}
