/*
 * Binds the theme settings screen. After inflation, bind requires twelve child views: two
 * containers, two images, the dark and light radio buttons, a ScrollView, the switch, the toolbar
 * and three text views. It throws on the first one it cannot find. Only the two radio buttons, the
 * switch and the toolbar are exposed as fields; the other views are checked for presence only.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.valledex.musicplayer.R;

public final class ActivitySettingThemeBinding {
  private final ConstraintLayout rootView;

  /**
   * rbThemeDark and rbThemeLight are found by separate ids, and this class does not link them.
   * Keeping the two buttons consistent with each other is left to the layout or the caller.
   */
  public final RadioButton rbThemeDark;

  public final RadioButton rbThemeLight;

  /**
   * The SwitchCompat is found under switchThemeSetting. This class never reads or sets its checked
   * state.
   */
  public final SwitchCompat switchThemeSetting;

  public final Toolbar toolBarThemeSetting;

  private ActivitySettingThemeBinding(ConstraintLayout rootView,
      ConstraintLayout main, ConstraintLayout ctrTextView,
      ConstraintLayout ctrTheme, ImageView imgThemeDark,
      ImageView imgThemeLight, RadioButton rbThemeDark,
      RadioButton rbThemeLight, ScrollView scrollViewHomeScreen,
      SwitchCompat switchThemeSetting, Toolbar toolBarThemeSetting,
      TextView tvChangeTheme, TextView tvSystemSetting,
      TextView tvTitleSettingTheme) {
    this.rootView = rootView;
    this.rbThemeDark = rbThemeDark;
    this.rbThemeLight = rbThemeLight;
    this.switchThemeSetting = switchThemeSetting;
    this.toolBarThemeSetting = toolBarThemeSetting;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ActivitySettingThemeBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivitySettingThemeBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so the inflater returns the layout root, which bind casts. Attaching
    // happens afterwards by hand, and it needs a non-null parent when attachToParent is true.
    View root = inflater.inflate(R.layout.activity_setting_theme, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivitySettingThemeBinding bind(View rootView) {
    int id;
    missingId: {
      // The root is cast before any child lookup, so a root of the wrong type fails with
      // ClassCastException rather than the missing-view message.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.ctrTextView;
      ConstraintLayout ctrTextView = ViewBindings.findChildViewById(rootView, id);
      if (ctrTextView == null) {
        break missingId;
      }

      id = R.id.ctrTheme;
      ConstraintLayout ctrTheme = ViewBindings.findChildViewById(rootView, id);
      if (ctrTheme == null) {
        break missingId;
      }

      id = R.id.imgThemeDark;
      ImageView imgThemeDark = ViewBindings.findChildViewById(rootView, id);
      if (imgThemeDark == null) {
        break missingId;
      }

      id = R.id.imgThemeLight;
      ImageView imgThemeLight = ViewBindings.findChildViewById(rootView, id);
      if (imgThemeLight == null) {
        break missingId;
      }

      id = R.id.rbThemeDark;
      RadioButton rbThemeDark = ViewBindings.findChildViewById(rootView, id);
      if (rbThemeDark == null) {
        break missingId;
      }

      id = R.id.rbThemeLight;
      RadioButton rbThemeLight = ViewBindings.findChildViewById(rootView, id);
      if (rbThemeLight == null) {
        break missingId;
      }

      // The id name scrollViewHomeScreen is used as written on this screen, so an error here names
      // scrollViewHomeScreen and not a theme-related id.
      id = R.id.scrollViewHomeScreen;
      ScrollView scrollViewHomeScreen = ViewBindings.findChildViewById(rootView, id);
      if (scrollViewHomeScreen == null) {
        break missingId;
      }

      id = R.id.switchThemeSetting;
      SwitchCompat switchThemeSetting = ViewBindings.findChildViewById(rootView, id);
      if (switchThemeSetting == null) {
        break missingId;
      }

      id = R.id.toolBarThemeSetting;
      Toolbar toolBarThemeSetting = ViewBindings.findChildViewById(rootView, id);
      if (toolBarThemeSetting == null) {
        break missingId;
      }

      id = R.id.tvChangeTheme;
      TextView tvChangeTheme = ViewBindings.findChildViewById(rootView, id);
      if (tvChangeTheme == null) {
        break missingId;
      }

      id = R.id.tvSystemSetting;
      TextView tvSystemSetting = ViewBindings.findChildViewById(rootView, id);
      if (tvSystemSetting == null) {
        break missingId;
      }

      // This is the last of the twelve checks. Passing it means the constructor below receives
      // only views that were found.
      id = R.id.tvTitleSettingTheme;
      TextView tvTitleSettingTheme = ViewBindings.findChildViewById(rootView, id);
      if (tvTitleSettingTheme == null) {
        break missingId;
      }

      return new ActivitySettingThemeBinding((ConstraintLayout) rootView, main, ctrTextView,
          ctrTheme, imgThemeDark, imgThemeLight, rbThemeDark, rbThemeLight, scrollViewHomeScreen,
          switchThemeSetting, toolBarThemeSetting, tvChangeTheme, tvSystemSetting,
          tvTitleSettingTheme);
    }
    // For example, if imgThemeLight is absent but the three views checked before it exist, id
    // equals R.id.imgThemeLight and the message ends with id/imgThemeLight.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
