/*
 * Switches the application's resource configuration to English only when the stored use_english
 * preference is true. It edits the Configuration returned by getResources() in place and pushes it
 * back with updateConfiguration, so strings loaded afterwards from these resources are English.
 * When the preference is false the locale is left as it is, and nothing here resets it.
 */
package app.ui;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

import kotlin.jvm.internal.Intrinsics;

public final class LocaleKt {
   public static final void setEnglishLocale(Application application) {
      Intrinsics.checkNotNullParameter(application, "<this>");
      AppPreferences.Companion companion = AppPreferences.Companion;
      Context applicationContext = application.getApplicationContext();
      Intrinsics.checkNotNullExpressionValue(applicationContext, "applicationContext");
      if (companion.create(applicationContext).shouldUseEnglish()) {
         Configuration configuration = application.getResources().getConfiguration();
         configuration.locale = Locale.ENGLISH;
         application.getResources().updateConfiguration(configuration, application.getResources().getDisplayMetrics());
      }

   }
}
