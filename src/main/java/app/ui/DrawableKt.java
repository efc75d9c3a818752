/*
 * Tints a drawable with one solid color. mutate() keeps the filter off other drawables loaded from
 * the same resource, and SRC_IN keeps the shape's alpha.
 */
package app.ui;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import kotlin.jvm.internal.Intrinsics;

public final class DrawableKt {
   public static final void setTint(Drawable drawable, int color) {
      Intrinsics.checkNotNullParameter(drawable, "<this>");
      drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
   }
}
