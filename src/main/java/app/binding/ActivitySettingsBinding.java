/*
 * Binds the settings menu screen. bind confirms that a background ConstraintLayout, a toolbar and
 * three text views exist under the root, then exposes the toolbar and the three text views as
 * public fields. Either inflate overload ends in bind, and any absent view produces a
 * NullPointerException naming its id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.valledex.musicplayer.R;

public final class ActivitySettingsBinding {
  private final ConstraintLayout rootView;

  public final Toolbar toolBarMenuSetting;

  public final TextView tvMenuSettingLanguage;

  public final TextView tvMenuSettingTheme;

  public final TextView tvMenuSettingWidget;

  private ActivitySettingsBinding(ConstraintLayout rootView,
      ConstraintLayout constraintLayoutBackgroundSettingMenu,
      ConstraintLayout main, Toolbar toolBarMenuSetting,
      TextView tvMenuSettingLanguage, TextView tvMenuSettingTheme,
      TextView tvMenuSettingWidget) {
    this.rootView = rootView;
    this.toolBarMenuSetting = toolBarMenuSetting;
    this.tvMenuSettingLanguage = tvMenuSettingLanguage;
    this.tvMenuSettingTheme = tvMenuSettingTheme;
    this.tvMenuSettingWidget = tvMenuSettingWidget;
  }

  public ConstraintLayout getRoot() {
    return rootView;
  }

  public static ActivitySettingsBinding inflate(LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  public static ActivitySettingsBinding inflate(LayoutInflater inflater,
      ViewGroup parent, boolean attachToParent) {
    // The inflater uses parent only for layout params and returns the layout root unattached. The
    // optional addView attaches it, and it requires a non-null parent.
    View root = inflater.inflate(R.layout.activity_settings, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  public static ActivitySettingsBinding bind(View rootView) {
    int id;
    missingId: {
      // Unlike the other bindings in this package, this lookup runs before the root is cast. A
      // root that is not a ViewGroup finds nothing and reports this id. A root of the wrong
      // ViewGroup type that does contain this view fails at the cast below with
      // ClassCastException.
      id = R.id.constraintLayoutBackgroundSettingMenu;
      ConstraintLayout constraintLayoutBackgroundSettingMenu = ViewBindings.findChildViewById(rootView, id);
      if (constraintLayoutBackgroundSettingMenu == null) {
        break missingId;
      }

      // main is the same object as the (ConstraintLayout) rootView passed to the constructor, but
      // only rootView is kept in a field.
      ConstraintLayout main = (ConstraintLayout) rootView;

      id = R.id.toolBarMenuSetting;
      Toolbar toolBarMenuSetting = ViewBindings.findChildViewById(rootView, id);
      if (toolBarMenuSetting == null) {
        break missingId;
      }

      id = R.id.tvMenuSettingLanguage;
      TextView tvMenuSettingLanguage = ViewBindings.findChildViewById(rootView, id);
      if (tvMenuSettingLanguage == null) {
        break missingId;
      }

      id = R.id.tvMenuSettingTheme;
      TextView tvMenuSettingTheme = ViewBindings.findChildViewById(rootView, id);
      if (tvMenuSettingTheme == null) {
        break missingId;
      }

      id = R.id.tvMenuSettingWidget;
      TextView tvMenuSettingWidget = ViewBindings.findChildViewById(rootView, id);
      if (tvMenuSettingWidget == null) {
        break missingId;
      }

      return new ActivitySettingsBinding((ConstraintLayout) rootView,
          constraintLayoutBackgroundSettingMenu, main, toolBarMenuSetting, tvMenuSettingLanguage,
          tvMenuSettingTheme, tvMenuSettingWidget);
    }
    // For example, a layout that has the first four views but lacks tvMenuSettingWidget reaches
    // this line with a message ending in id/tvMenuSettingWidget.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
