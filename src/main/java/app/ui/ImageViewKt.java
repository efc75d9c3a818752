/*
 * Colors ImageViews: one helper tints the image itself, and the other gives the view a filled
 * rectangle background whose 2-pixel stroke uses DurationFormatter.adjustColor applied to
 * borderColor.
 */
package app.ui;

import android.graphics.PorterDuff;
import android.graphics.drawable.GradientDrawable;
import android.widget.ImageView;

import kotlin.jvm.internal.Intrinsics;

public final class ImageViewKt {
   public static final void setImageTint(ImageView imageView, int color) {
      Intrinsics.checkNotNullParameter(imageView, "<this>");
      imageView.setColorFilter(color, PorterDuff.Mode.SRC_IN);
   }

   public static final void setBorderedBackground(ImageView imageView, int color, int borderColor, float cornerRadius) {
      Intrinsics.checkNotNullParameter(imageView, "<this>");
      int strokeColor = DurationFormatter.adjustColor(borderColor);
      GradientDrawable background = new GradientDrawable();
      // GradientDrawable.RECTANGLE
      background.setShape(0);
      background.setColor(color);
      background.setStroke(2, strokeColor);
      imageView.setBackground(background);
      // A radius of exactly 0 keeps square corners. Setting it after setBackground still reaches
      // the view, because the view holds this same drawable.
      if (!(cornerRadius == 0.0F)) {
         background.setCornerRadius(cornerRadius);
      }

   }
}
