/*
 * Shows a settings menu whose three entries open the language, theme and widget configuration
 * screens. onCreate applies the stored theme, inflates the binding, registers with EventBus and
 * sets the toolbar. It then wires each entry to a static helper that starts the matching activity.
 * Any Event delivered on the main thread recreates the activity, which reruns onCreate and
 * reapplies the theme; onDestroy unregisters. Back and the home arrow both wait for the
 * interstitial ad to be dismissed before the activity finishes.
 */
package com.valledex.musicplayer.activities;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import app.binding.ActivitySettingsBinding;
import app.media.model.Event;
import app.nativeads.AdManager;

import kotlin.jvm.internal.Intrinsics;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import theme.ThemeManager;

public final class SettingsActivity extends AppCompatActivity {
   /**
    * Assigned in onCreate; each read checks it and throws the Kotlin uninitialized-property
    * exception if it is still null.
    */
   private ActivitySettingsBinding binding;

   /**
    * A static helper that takes the activity explicitly; the click lambda in onCreate supplies the
    * activity along with the clicked view.
    */
   private static final void openLanguageSettings(SettingsActivity settingsActivity, View view) {
      Intrinsics.checkNotNullParameter(settingsActivity, "this$0");
      settingsActivity.startActivity(new Intent(settingsActivity, SettingLanguageActivity.class));
   }

   private static final void openThemeSettings(SettingsActivity settingsActivity, View view) {
      Intrinsics.checkNotNullParameter(settingsActivity, "this$0");
      settingsActivity.startActivity(new Intent(settingsActivity, SettingThemeActivity.class));
   }

   private static final void openWidgetSettings(SettingsActivity settingsActivity, View view) {
      Intrinsics.checkNotNullParameter(settingsActivity, "this$0");
      settingsActivity.startActivity(new Intent(settingsActivity, WidgetConfigureActivity.class));
   }

   @Override
   public void onBackPressed() {
      // Finishing waits for onAdDismissed; super.onBackPressed is never called here.
      AdManager.instance.getAdController().showInterstitialAd(this, new AdManager.AdCallback() {
         @Override
         public void onAdDismissed() {
            SettingsActivity.this.finish();
         }
      });
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      // applyTheme runs before super.onCreate and before inflation, so whatever theme it sets is
      // already in place when the views are created.
      ThemeManager.INSTANCE.applyTheme(this);
      super.onCreate(savedInstanceState);
      ActivitySettingsBinding activitySettingsBinding = ActivitySettingsBinding.inflate(this.getLayoutInflater());
      Intrinsics.checkNotNullExpressionValue(activitySettingsBinding, "inflate(layoutInflater)");
      binding = activitySettingsBinding;
      ActivitySettingsBinding widgetBinding = null;
      if (binding == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         activitySettingsBinding = null;
      }
      this.setContentView(activitySettingsBinding.getRoot());
      // Registration pairs with the unregister in onDestroy; onMessageEvent receives events
      // between the two.
      EventBus.getDefault().register(this);
      ActivitySettingsBinding toolbarBinding = binding;
      if (toolbarBinding == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         toolbarBinding = null;
      }

      // The toolbar from the layout becomes the action bar, which supplies the home arrow handled
      // in onOptionsItemSelected.
      this.setSupportActionBar(toolbarBinding.toolBarMenuSetting);
      ActionBar actionBar = this.getSupportActionBar();
      if (actionBar != null) {
         actionBar.setDisplayHomeAsUpEnabled(true);
      }

      // On API 24 and lower the widget entry is hidden.
      if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N) {
         ActivitySettingsBinding activitySettingsBinding1 = binding;
         if (activitySettingsBinding1 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            activitySettingsBinding1 = null;
         }

         // GONE also removes the entry's space from the layout; its click listener is still set
         // further down.
         activitySettingsBinding1.tvMenuSettingWidget.setVisibility(View.GONE);
      }

      ActivitySettingsBinding activitySettingsBinding2 = binding;
      if (activitySettingsBinding2 == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         activitySettingsBinding2 = null;
      }

      // Captured so the lambdas below can pass this activity to the static helpers.
      SettingsActivity activity = this;
      activitySettingsBinding2.tvMenuSettingLanguage.setOnClickListener(view -> openLanguageSettings(activity, view));
      ActivitySettingsBinding activitySettingsBinding3 = binding;
      if (activitySettingsBinding3 == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         activitySettingsBinding3 = null;
      }

      activitySettingsBinding3.tvMenuSettingTheme.setOnClickListener(view -> openThemeSettings(activity, view));
      ActivitySettingsBinding activitySettingsBinding4 = binding;
      if (activitySettingsBinding4 == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
      } else {
         widgetBinding = activitySettingsBinding4;
      }

      widgetBinding.tvMenuSettingWidget.setOnClickListener(view -> openWidgetSettings(activity, view));
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      EventBus.getDefault().unregister(this);
   }

   @Subscribe(threadMode = ThreadMode.MAIN)
   public final void onMessageEvent(Event event) {
      Intrinsics.checkNotNullParameter(event, "event");
      // Any Event, whatever its contents, triggers recreate, which destroys and rebuilds this
      // activity and so runs onDestroy and onCreate again.
      this.recreate();
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      Intrinsics.checkNotNullParameter(item, "item");
      // The home arrow starts the ad-gated back flow; the method still returns whatever super
      // reports.
      if (item.getItemId() == android.R.id.home) {
         this.onBackPressed();
      }

      return super.onOptionsItemSelected(item);
   }
}
