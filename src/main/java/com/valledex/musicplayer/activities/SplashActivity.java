/*
 * Runs the launch screen. It applies the stored theme and locale, counts launches, and makes sure
 * the audio storage permission is granted before moving on to MainViewActivity. When the
 * permission is held, or on devices below API 23, it first checks whether a track is current. If
 * none is and the repository has tracks, it sends an INIT_QUEUE action in the background. It then
 * waits 3000 ms on the main looper and shows the app-open ad if one is available. When the
 * permission is missing, it either requests it through an activity-result launcher or shows a
 * rationale dialog that leads to the system app settings. A refusal marks both storage permissions
 * through PermissionHelper and finishes the activity, and coming back from settings recreates the
 * activity to repeat the check.
 */
package com.valledex.musicplayer.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.binding.ActivitySplashBinding;
import app.nativeads.AdManager;
import app.ui.TrackRepository;
import app.ui.ViewKt;

import com.valledex.musicplayer.R;
import com.valledex.musicplayer.services.MusicService;
import com.bgstudio.ads.AppOpenManager;

import java.util.Locale;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;

import text.HtmlTextUtils;

import theme.PermissionHelper;
import theme.ThemeManager;

public final class SplashActivity extends AppCompatActivity {
   private ActivitySplashBinding binding;
   /**
    * Set just before the app settings screen opens; onResume clears it and recreates the activity.
    */
   private boolean returningFromSettings;
   private final String readStoragePermission;
   private final String writeStoragePermission;
   /**
    * On API 33 and up this is the audio-read permission; below that it is the same write-storage
    * string as writeStoragePermission. This single permission decides the branch taken in
    * checkPermissionAndNavigate.
    */
   private final String mediaPermission;
   /**
    * Registered in the constructor because activity-result launchers must be registered before the
    * activity is started. The callback gets true when the permission was granted and forwards it
    * to onPermissionResult.
    */
   private final ActivityResultLauncher<String> permissionLauncher;

   public SplashActivity() {
      this.readStoragePermission = "android.permission.READ_EXTERNAL_STORAGE";
      this.writeStoragePermission = "android.permission.WRITE_EXTERNAL_STORAGE";
      this.mediaPermission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? "android.permission.READ_MEDIA_AUDIO" : "android.permission.WRITE_EXTERNAL_STORAGE";
      SplashActivity activity = this;
      ActivityResultLauncher<String> register = activity.registerForActivityResult(new ActivityResultContracts.RequestPermission(), granted -> onPermissionResult(activity, granted));
      Intrinsics.checkNotNullExpressionValue(register, "registerForActivityResul\u2026 finish()\n        }\n    }");
      this.permissionLauncher = register;
   }

   private final void incrementLoginCount() {
      final SharedPreferences sharedPreferences = getSharedPreferences("login_time_count", MODE_PRIVATE);
      // The counter lives under the same key as the name of its private preferences file. A
      // missing value reads as 0, so the first launch stores 1 and the next stores 2.
      int count = sharedPreferences.getInt("login_time_count", 0) + 1;
      final SharedPreferences.Editor editor = sharedPreferences.edit();
      editor.putInt("login_time_count", count);
      // apply writes to disk asynchronously, but the new count is visible in memory at once.
      editor.apply();
   }

   private final void checkPermissionAndNavigate() {
      Handler handler;
      SplashActivity activity = this;
      // Runtime permissions only exist from API 23 on
      if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
         // Queue initialisation is skipped when a current track already exists.
         if (MusicService.playbackState.getCurrentTrack() == null) {
            ViewKt.runInBackground(new Function0<Unit>() {
               @Override
               public Unit invoke() {
                  initQueueIfNeeded();
                  return Unit.INSTANCE;
               }

               public final void initQueueIfNeeded() {
                  // The repository is read off the main thread; when it has no tracks, no
                  // INIT_QUEUE action is sent.
                  if (!TrackRepository.getInstance(activity).getTracks().isEmpty()) {
                     TrackRepository.sendAction(activity, "com.valledex.musicplayer.action.INIT_QUEUE");
                  }
               }
            });
         }
         handler = new Handler(getMainLooper());
         // Navigation is posted to the main looper with a 3000 ms delay, whether or not the
         // background queue work has finished.
         handler.postDelayed(() -> openMainAfterSplashLegacy(activity), 3000);
      } else if (ContextCompat.checkSelfPermission(activity, this.mediaPermission) == PackageManager.PERMISSION_DENIED) {
         // Both checks pass PermissionHelper the read and write strings that the result handlers
         // give to markDenied after a refusal. When both report true, the rationale dialog is
         // shown instead of a new request.
         if (PermissionHelper.instance.hasPermission(activity, this.readStoragePermission) && PermissionHelper.instance.hasPermission(activity, this.writeStoragePermission)) {
            showPermissionRationaleDialog();
         } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The launcher's answer arrives in onPermissionResult.
            this.permissionLauncher.launch(this.mediaPermission);
         }
      } else {
         if (MusicService.playbackState.getCurrentTrack() == null) {
            ViewKt.runInBackground(new Function0<Unit>() {
               @Override
               public Unit invoke() {
                  initQueueIfNeeded();
                  return Unit.INSTANCE;
               }

               public final void initQueueIfNeeded() {
                  if (!TrackRepository.getInstance(activity).getTracks().isEmpty()) {
                     TrackRepository.sendAction(activity, "com.valledex.musicplayer.action.INIT_QUEUE");
                  }
               }
            });
         }
         handler = new Handler(getMainLooper());
         // Same 3000 ms delay as the legacy branch, but it goes through openMainAfterSplash.
         handler.postDelayed(() -> openMainAfterSplash(activity), 3000);
      }
   }

   /**
    * Navigation happens inside onAdDismissed, or at once when getAppOpenManager returns null.
    */
   private static final void openMainAfterSplashLegacy(final SplashActivity activity) {
      Intrinsics.checkNotNullParameter(activity, "this$0");
      final SplashActivity splashActivity = activity;
      AppOpenManager appOpenManager = AdManager.instance.getAdController().getAppOpenManager();
      if (appOpenManager != null) {
         appOpenManager.showAd(splashActivity, new AppOpenManager.AppOpenCallback() {
            @Override
            public void onAdDismissed() {
               activity.startActivity(new Intent(activity, MainViewActivity.class));
               // finish removes the splash screen, so back from the main screen does not return to
               // it.
               activity.finish();
            }
         });
      } else {
         activity.startActivity(new Intent(activity, MainViewActivity.class));
         activity.finish();
      }
   }

   /**
    * Identical steps to openMainAfterSplashLegacy; this one is used by the branch where the
    * permission is already held.
    */
   private static final void openMainAfterSplash(final SplashActivity activity) {
      Intrinsics.checkNotNullParameter(activity, "this$0");
      final SplashActivity splashActivity = activity;
      AppOpenManager appOpenManager = AdManager.instance.getAdController().getAppOpenManager();
      if (appOpenManager != null) {
         appOpenManager.showAd(splashActivity, new AppOpenManager.AppOpenCallback() {
            @Override
            public void onAdDismissed() {
               activity.startActivity(new Intent(activity, MainViewActivity.class));
               activity.finish();
            }
         });
      } else {
         activity.startActivity(new Intent(activity, MainViewActivity.class));
         activity.finish();
      }
   }

   private final void showPermissionRationaleDialog() {
      // The dialog uses its own style and a warning icon, and its message goes through
      // HtmlTextUtils.fromHtml so that markup in the string is rendered.
      AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.PermissionDialogTheme).setIcon(R.drawable.ic_warning).setTitle(getString(R.string.permission_title));
      String message = getString(R.string.permission_messenger);
      Intrinsics.checkNotNullExpressionValue(message, "getString(R.string.permission_messenger)");
      SplashActivity activity = this;
      // Not cancelable, so the user must pick one of the two buttons: open settings or finish the
      // splash.
      builder.setMessage(HtmlTextUtils.fromHtml(message)).setCancelable(false).setPositiveButton(getString(R.string.permission_permit), (dialog, which) -> {
         openAppSettings(activity, dialog, which);
      }).setNegativeButton(getString(R.string.permission_cancel), (dialog, which) -> {
         closeOnPermissionCancel(activity, dialog, which);
      }).show();
   }

   private static final void openAppSettings(SplashActivity activity, DialogInterface dialog, int which) {
      Intrinsics.checkNotNullParameter(activity, "this$0");
      dialog.dismiss();
      Intent intent = new Intent();
      // The flag is set before startActivity so that onResume knows to recreate when the user
      // comes back.
      activity.returningFromSettings = true;
      intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
      // A package URI built from this app's package name makes the system open this app's details
      // page.
      intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
      activity.startActivity(intent);
   }

   private static final void closeOnPermissionCancel(SplashActivity activity, DialogInterface dialog, int which) {
      Intrinsics.checkNotNullParameter(activity, "this$0");
      dialog.dismiss();
      // Cancelling finishes the splash without ever reaching the main screen.
      activity.finish();
   }

   private final void applyStoredLocale() {
      // The locale is built from the language and country that ThemeManager has stored. It becomes
      // the JVM default and the base context's resource configuration.
      Locale locale = new Locale(ThemeManager.INSTANCE.getLanguage(this), ThemeManager.INSTANCE.getCountry(this));
      Locale.setDefault(locale);
      Configuration configuration = new Configuration();
      configuration.locale = locale;
      // Runs in onCreate before inflation, so the layout's strings resolve with this
      // configuration.
      getBaseContext().getResources().updateConfiguration(configuration, getBaseContext().getResources().getDisplayMetrics());
   }

   private static final void onPermissionResult(SplashActivity activity, boolean granted) {
      Intrinsics.checkNotNullParameter(activity, "this$0");
      final SplashActivity activity2 = activity;
      // On a grant, the queue check and the delayed navigation both run from one background task.
      if (granted) {
         Toast.makeText(activity2, "Permission granted ..!", Toast.LENGTH_SHORT).show();
         ViewKt.runInBackground(new Function0<Unit>() {
            @Override
            public Unit invoke() {
               initQueueAndOpenMain();
               return Unit.INSTANCE;
            }

            public final void initQueueAndOpenMain() {
               if (!TrackRepository.getInstance(activity2).getTracks().isEmpty()) {
                  TrackRepository.sendAction(activity2, "com.valledex.musicplayer.action.INIT_QUEUE");
               }
               // The Handler is built on the main looper, so even though it is created on the
               // background thread, the ad and the navigation run on the main thread after 3000
               // ms.
               new Handler(activity2.getMainLooper()).postDelayed(new Runnable() {
                  @Override
                  public final void run() {
                     AppOpenManager appOpenManager = AdManager.instance.getAdController().getAppOpenManager();
                     if (appOpenManager != null) {
                        appOpenManager.showAd(activity2, new AppOpenManager.AppOpenCallback() {
                           @Override
                           public void onAdDismissed() {
                              activity2.startActivity(new Intent(activity2, MainViewActivity.class));
                              activity2.finish();
                           }
                        });
                     } else {
                        activity2.startActivity(new Intent(activity2, MainViewActivity.class));
                        activity2.finish();
                     }
                  }
               }, 3000);
            }
         });
         return;
      }
      Toast.makeText(activity2, "Permission denied ..!", Toast.LENGTH_SHORT).show();
      // Both storage strings are marked; these are the same pair that checkPermissionAndNavigate
      // passes to PermissionHelper.hasPermission.
      PermissionHelper.instance.markDenied(activity2, activity.readStoragePermission);
      PermissionHelper.instance.markDenied(activity2, activity.writeStoragePermission);
      activity2.finish();
   }

   @Override
   protected void onCreate(Bundle bundle) {
      ThemeManager.INSTANCE.applyTheme(this);
      super.onCreate(bundle);
      applyStoredLocale();
      ActivitySplashBinding activitySplashBinding = ActivitySplashBinding.inflate(getLayoutInflater());
      Intrinsics.checkNotNullExpressionValue(activitySplashBinding, "inflate(layoutInflater)");
      binding = activitySplashBinding;
      if (binding == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         activitySplashBinding = null;
      }
      setContentView(activitySplashBinding.getRoot());
      // Counted on every onCreate, including the recreations that follow a return from settings.
      incrementLoginCount();
      View decorView = getWindow().getDecorView();
      Intrinsics.checkNotNullExpressionValue(decorView, "window.decorView");
      decorView.setSystemUiVisibility(6);
      // Called last in onCreate; each recreate triggered from onResume passes through here and
      // repeats the check.
      checkPermissionAndNavigate();
   }

   @Override
   public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
      Intrinsics.checkNotNullParameter(permissions, "permissions");
      Intrinsics.checkNotNullParameter(grantResults, "grantResults");
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
      // Only request code 300 is handled here; the launcher path reports through
      // onPermissionResult instead.
      if (requestCode == 300) {
         // Treated as denied when grantResults is empty or its first entry is not 0, which is
         // PackageManager.PERMISSION_GRANTED. For example, an interrupted request gives an empty
         // array.
         if (!(!(grantResults.length == 0)) || grantResults[0] != 0) {
            Toast.makeText(this, "Permission denied ..!", Toast.LENGTH_SHORT).show();
            PermissionHelper.instance.markDenied(this, this.readStoragePermission);
            PermissionHelper.instance.markDenied(this, this.writeStoragePermission);
            finish();
            return;
         }
         Toast.makeText(this, "Permission granted ..!", Toast.LENGTH_SHORT).show();
         // Same background queue check and 3000 ms delayed navigation as in onPermissionResult.
         ViewKt.runInBackground(new Function0<Unit>() {
            @Override
            public Unit invoke() {
               initQueueAndOpenMain();
               return Unit.INSTANCE;
            }

            public final void initQueueAndOpenMain() {
               if (!TrackRepository.getInstance(SplashActivity.this).getTracks().isEmpty()) {
                  TrackRepository.sendAction(SplashActivity.this, "com.valledex.musicplayer.action.INIT_QUEUE");
               }
               new Handler(SplashActivity.this.getMainLooper()).postDelayed(new Runnable() {
                  @Override
                  public final void run() {
                     SplashActivity splashActivity = SplashActivity.this;
                     AppOpenManager appOpenManager = AdManager.instance.getAdController().getAppOpenManager();
                     if (appOpenManager != null) {
                        appOpenManager.showAd(splashActivity, new AppOpenManager.AppOpenCallback() {
                           @Override
                           public void onAdDismissed() {
                              splashActivity.startActivity(new Intent(splashActivity, MainViewActivity.class));
                              splashActivity.finish();
                           }
                        });
                     } else {
                        splashActivity.startActivity(new Intent(splashActivity, MainViewActivity.class));
                        splashActivity.finish();
                     }
                  }
               }, 3000);
            }
         });
      }
   }

   @Override
   protected void onResume() {
      super.onResume();
      // Re-run the permission flow after coming back from the app settings screen
      if (returningFromSettings) {
         // Cleared first, so later resumes of this instance without a settings visit do nothing.
         returningFromSettings = false;
         recreate();
      }
   }
}
