/*
 * Chooses AppCompat's default night mode from boolean flags kept in separate SharedPreferences
 * files, and reads the saved language and country. applyTheme reads three flags through
 * isPreferenceSet. With auto switch on, it follows UiModeManager's night mode and rewrites the
 * radio-button file to match. Otherwise it applies the saved radio choice. Every mode change
 * passes through applyNightMode, and restartActivity relaunches an activity with its own intent.
 */
package theme

import android.app.Activity
import android.app.UiModeManager
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.appcompat.app.AppCompatDelegate
import androidx.core.content.edit

object ThemeManager {

    private const val POSITION_RADIO_BUTTON_THEME = "position_radio_button_theme"
    private const val POSITION_SWITCH_THEME = "position_switch_theme"
    private const val LOCALE_COUNTRY = "locale_country"
    private const val LANGUAGE = "language"
    private const val COUNTRY = "country"

    /**
     * Only the two explicit modes pass through unchanged. Any other value becomes follow-system on
     * API 29 and above, or auto-battery below that.
     */
    private fun applyNightMode(mode: Int) {
        // Anything other than explicit light or dark falls back to a platform-dependent default
        val safe = if (mode == AppCompatDelegate.MODE_NIGHT_NO || mode == AppCompatDelegate.MODE_NIGHT_YES) {
            mode
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM
            } else {
                AppCompatDelegate.MODE_NIGHT_AUTO_BATTERY
            }
        }
        AppCompatDelegate.setDefaultNightMode(safe)
    }

    fun applyTheme(activity: Activity) {
        val isDarkThemeSet = isPreferenceSet(
            activity,
            POSITION_RADIO_BUTTON_THEME,
            ThemeKey.DARK_THEME.name
        )

        val isLightThemeSet = isPreferenceSet(
            activity,
            POSITION_RADIO_BUTTON_THEME,
            ThemeKey.LIGHT_THEME.name
        )

        val isAutoSwitchSet = isPreferenceSet(
            activity,
            POSITION_SWITCH_THEME,
            ThemeKey.AUTO_SWITCH.name
        )

        val uiModeManager = activity.getSystemService(Context.UI_MODE_SERVICE) as UiModeManager



        // When auto switch is off and neither flag is set, no mode is applied and the current
        // default stays. If both flags are set, dark is applied last and wins.
        when {
            isAutoSwitchSet -> {
                when (uiModeManager.nightMode) {
                    UiModeManager.MODE_NIGHT_NO -> {
                        applyNightMode(1)
                        // The radio-button file is rewritten so a later read sees light as the
                        // only choice.
                        showAutoSwitchLightTheme(activity)
                    }
                    UiModeManager.MODE_NIGHT_YES -> {
                        applyNightMode(2)
                        showAutoSwitchDarkTheme(activity)
                    }
                    UiModeManager.MODE_NIGHT_AUTO, UiModeManager.MODE_NIGHT_CUSTOM -> {
                        // The current default is re-applied, so on API 29 and above a
                        // follow-system default stays follow-system.
                        applyNightMode(AppCompatDelegate.getDefaultNightMode())
                    }
                }

            }
            else -> {
                if(isLightThemeSet) applyNightMode(1)
                if(isDarkThemeSet) applyNightMode(2)
            }
        }
    }

    fun getLanguage(context: Context): String {
        val sharedPref = context.getSharedPreferences(
            LOCALE_COUNTRY,
            Context.MODE_PRIVATE
        )

        // English is returned when no language has been stored.
        return sharedPref.getString(
            LANGUAGE,
            Language.ENGLISH.language
        ).toString()
    }

    fun getCountry(context: Context): String {
        val sharedPref = context.getSharedPreferences(
            LOCALE_COUNTRY,
            Context.MODE_PRIVATE
        )

        return sharedPref.getString(
            COUNTRY,
            ""
        ).toString()
    }

    /**
     * Reusing the activity's own intent keeps its extras. The no-animation flag and
     * overridePendingTransition(0, 0) suppress both transitions.
     */
    fun restartActivity(activity: Activity) {
        val intent = activity.intent
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
        activity.finish()
        activity.overridePendingTransition(0, 0)
        activity.startActivity(intent)
    }

    private fun showAutoSwitchDarkTheme(activity: Activity) {
        activity.getSharedPreferences(
            POSITION_RADIO_BUTTON_THEME,
            Context.MODE_PRIVATE
        )
            .edit {
                // Clearing first removes the other theme key, so at most one of LIGHT_THEME and
                // DARK_THEME is true afterwards.
                clear()
                putBoolean(ThemeKey.DARK_THEME.name, true)
            }
    }

    private fun showAutoSwitchLightTheme(activity: Activity) {
        activity.getSharedPreferences(
            POSITION_RADIO_BUTTON_THEME,
            Context.MODE_PRIVATE)
            .edit {
                clear()
                putBoolean(ThemeKey.LIGHT_THEME.name, true)
            }
    }

    /**
     * keySave names the preferences file and keyValue the boolean inside it. The result is false
     * when either is absent.
     */
    fun isPreferenceSet(context: Context, keySave: String, keyValue: String): Boolean {
        val sharedPref = context.getSharedPreferences(
            keySave,
            Context.MODE_PRIVATE
        )
        return sharedPref.getBoolean(
            keyValue,
            false
        )
    }
}
