/*
 * Loads drawable resources with a SRC_IN color filter applied, which keeps the icon's shape and
 * replaces its color. loadTintedBitmap renders the tinted drawable into a new ARGB_8888 bitmap,
 * while loadDrawable returns the filtered drawable itself.
 */
package app.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;

import kotlin.jvm.internal.Intrinsics;

public final class ResourcesKt {
   public static final Bitmap loadTintedBitmap(Resources resources, int icon, int color) {
      Intrinsics.checkNotNullParameter(resources, "<this>");
      Drawable drawable = resources.getDrawable(icon);
      // The resource must report a positive intrinsic width and height, since Bitmap.createBitmap
      // rejects sizes of zero or less.
      Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(bitmap);
      // Bounds cover the whole canvas, so draw() fills the bitmap at the drawable's intrinsic
      // size.
      drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
      drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
      drawable.draw(canvas);
      Intrinsics.checkNotNullExpressionValue(bitmap, "bitmap");
      return bitmap;
   }

   public static final Drawable loadDrawable(Resources resources, int icon, int color) {
      Intrinsics.checkNotNullParameter(resources, "<this>");
      Drawable drawable = resources.getDrawable(icon);
      Intrinsics.checkNotNullExpressionValue(drawable, "drawable");
      drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
      return drawable;
   }

   public static Drawable loadDrawable$default(Resources resources, int icon, int color, int mask, Object unused) {
      // When bit 2 of mask is set, color is replaced by 100 before delegating; the other bits and
      // the last argument are not read.
      if ((mask & 2) != 0) {
         color = 100;
      }

      return loadDrawable(resources, icon, color);
   }
}
