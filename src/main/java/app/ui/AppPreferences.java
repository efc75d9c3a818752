/*
 * Reads and writes app settings in a SharedPreferences instance obtained once per object from
 * TrackRepository, falling back to resource colors or fixed values when a key is absent. Color
 * getters resolve their resource defaults at each call, so nothing needs to be stored for a
 * default to apply. Setters save with apply(), which updates the in-memory preferences at once and
 * writes to disk in the background. Recent picker colors are stored as a newline-joined string:
 * setColorPickerRecentColors writes it and getColorPickerRecentColors splits it back.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.valledex.musicplayer.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

public class AppPreferences {
   public static final Companion Companion = new Companion(null);
   private final Context context;
   /**
    * Shared by every getter and setter, and exposed to subclasses through getPrefs.
    */
   private final SharedPreferences prefs;

   public AppPreferences(Context context) {
      Intrinsics.checkNotNullParameter(context, "context");
      this.context = context;
      this.prefs = TrackRepository.getSharedPreferences(context);
   }

   public final int getAccentColor() {
      // Accent and primary colors use the same resource default under different keys, so both read
      // equal until one of them is written.
      return this.prefs.getInt("accent_color", this.context.getResources().getColor(R.color.color_primary));
   }

   public final String getAppId() {
      // An id that was never saved comes back as the empty default rather than null.
      String appId = this.prefs.getString("app_id", "");
      Intrinsics.checkNotNull(appId);
      Intrinsics.checkNotNullExpressionValue(appId, "prefs.getString(APP_ID, \"\")!!");
      return appId;
   }

   public final int getBackgroundColor() {
      return this.prefs.getInt("background_color", this.context.getResources().getColor(R.color.default_background_color));
   }

   public final void setBackgroundColor(int color) {
      this.prefs.edit().putInt("background_color", color).apply();
   }

   // Colors are stored one per line
   public final LinkedList<Integer> getColorPickerRecentColors() {
      // A missing key or a saved empty list gives an empty list. Each line must parse as an int:
      // a non-numeric line makes parseInt throw NumberFormatException.
      Collection<Integer> colors = null;
      String value = this.prefs.getString("color_picker_recent_colors", null);
      if (value != null && !value.isEmpty()) {
         List<String> lines = StringsKt.lines(value);
         if (lines != null) {
            // Presized to the number of lines, since lines is a List and its size is used instead
            // of the fallback of 10.
            colors = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(lines, 10));
            for (String line : lines) {
               colors.add(Integer.parseInt(line));
            }
         }
      }
      Collection<Integer> recentColors = colors == null ? CollectionsKt.<Integer>emptyList() : colors;
      // A new LinkedList on every call, so changing it alters nothing stored until it is passed to
      // setColorPickerRecentColors.
      return new LinkedList<>(recentColors);
   }

   public final Context getContext() {
      return this.context;
   }

   public final int getDefaultNavigationBarColor() {
      // -1 comes back when nothing is stored, and callers cannot tell that apart from a stored -1.
      return this.prefs.getInt("default_navigation_bar_color", -1);
   }

   protected final SharedPreferences getPrefs() {
      return this.prefs;
   }

   public final int getPrimaryColor() {
      return this.prefs.getInt("primary_color_2", this.context.getResources().getColor(R.color.color_primary));
   }

   public final int getTextColor() {
      return this.prefs.getInt("text_color", this.context.getResources().getColor(R.color.default_text_color));
   }

   public final void setTextColor(int color) {
      this.prefs.edit().putInt("text_color", color).apply();
   }

   /**
    * Whether the user chose to see the app in English; false until something stores it.
    */
   public final boolean shouldUseEnglish() {
      return this.prefs.getBoolean("use_english", false);
   }

   public final boolean isPullToRefreshEnabled() {
      // On by default; only a stored false turns it off.
      return this.prefs.getBoolean("enable_pull_to_refresh", true);
   }

   public final void setColorPickerRecentColors(LinkedList<Integer> recentColors) {
      Intrinsics.checkNotNullParameter(recentColors, "recentColors");
      // Joined with "\n" and no prefix or postfix; a limit of -1 means no truncation, so "..." is
      // never added. Example: [1, 2] is stored as "1\n2", which the getter splits back into 1 and
      // 2. An empty list stores "", which reads back as an empty list.
      this.prefs.edit().putString("color_picker_recent_colors",
              CollectionsKt.joinToString(recentColors, "\n", "", "", -1, "...", null)).apply();
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      /**
       * Same as calling the constructor; LocaleKt uses it to read the English setting.
       */
      public final AppPreferences create(Context context) {
         Intrinsics.checkNotNullParameter(context, "context");
         return new AppPreferences(context);
      }
   }
}
