/*
 * Lets the user pick a light or dark theme, or turn on an auto switch that follows the system
 * night mode. Two preference files hold the state: "position_radio_button_theme" keeps one boolean
 * per ThemeKey and is cleared before each save, and "position_switch_theme" keeps the AUTO_SWITCH
 * flag. Every click handler follows the same order: disable all controls, write the preferences,
 * refresh the checked states from them, post an "event_refresh_activity" Event, and 300 ms later
 * restart the activity through ThemeManager. The recreated screen then reads the new choice in
 * onCreate.
 */
package com.valledex.musicplayer.activities

import android.app.UiModeManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import app.nativeads.AdManager
import app.binding.ActivitySettingThemeBinding
import app.media.model.Event
import org.greenrobot.eventbus.EventBus
import theme.ThemeKey
import theme.ThemeManager

class SettingThemeActivity : AppCompatActivity() {
    private lateinit var binding: ActivitySettingThemeBinding
    /**
     * The handler is bound to the main looper, so the delayed restart runs on the UI thread; the
     * controls are disabled first, so one click schedules one restart.
     */
    private val handler = Handler(Looper.getMainLooper())
    private val refreshRunnable = Runnable { restartWithTheme() }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate and before inflation, so whatever it applies is in place when
        // the views are created.
        ThemeManager.applyTheme(this)
        super.onCreate(savedInstanceState)
        binding = ActivitySettingThemeBinding.inflate(layoutInflater)
        setContentView(binding.root)
        setSupportActionBar(binding.toolBarThemeSetting)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        disableCurrentThemeOption()
        refreshRadioStates()
        setupClickListeners()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) onBackPressed()
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()

        // Checked states are always read back from preferences, never kept in fields.
        refreshRadioStates()
    }

    override fun onBackPressed() {
        AdManager.getInstance()
            .showAd(this, object : AdManager.AdCallback {
                override fun onAdClosed() {
                    finish()
                }
            })
    }

    private fun setupClickListeners() {
        binding.rbThemeLight.setOnClickListener { onLightThemeClicked(it) }
        binding.rbThemeDark.setOnClickListener { onDarkThemeClicked(it) }
        binding.switchThemeSetting.setOnClickListener {
            onAutoSwitchClicked(
                binding.switchThemeSetting,
                it
            )
        }
    }

    private fun onLightThemeClicked(view: View) {
        disableThemeOptions()
        // Light under a night system would contradict auto mode, which would pick dark, so auto is
        // switched off; onDarkThemeClicked mirrors this for a day system.
        if (isSystemNightMode() && isAutoSwitchEnabled()) clearAutoSwitch()
        // Clearing first leaves only the newly saved key true.
        clearThemeChoice()
        saveThemeChoice(ThemeKey.LIGHT_THEME.name)
        refreshRadioStates()
        EventBus.getDefault().post(Event("event_refresh_activity"))

        handler.postDelayed(refreshRunnable, 300)
    }

    private fun onDarkThemeClicked(view: View) {
        disableThemeOptions()
        if (!isSystemNightMode() && isAutoSwitchEnabled()) clearAutoSwitch()
        clearThemeChoice()
        saveThemeChoice(ThemeKey.DARK_THEME.name)
        refreshRadioStates()
        EventBus.getDefault().post(Event("event_refresh_activity"))

        handler.postDelayed(refreshRunnable, 300)
    }

    private fun onAutoSwitchClicked(switchCompat: SwitchCompat, view: View) {
        disableThemeOptions()
        val editor = getSharedPreferences("position_switch_theme", MODE_PRIVATE).edit()
        // CompoundButton toggles before it calls the click listener, so isChecked is already the
        // new state.
        editor.putBoolean(ThemeKey.AUTO_SWITCH.name, switchCompat.isChecked)
        editor.apply()
        clearThemeChoice()
        // Auto switch follows the current system night mode
        saveThemeChoice(if (isSystemNightMode()) ThemeKey.DARK_THEME.name else ThemeKey.LIGHT_THEME.name)
        refreshRadioStates()
        EventBus.getDefault().post(Event("event_refresh_activity"))

        handler.postDelayed(refreshRunnable, 300)
    }

    private fun disableCurrentThemeOption() {
        val isLightSaved =
            ThemeManager.isPreferenceSet(this, "position_radio_button_theme", ThemeKey.LIGHT_THEME.name)
        val isDarkSaved =
            ThemeManager.isPreferenceSet(this, "position_radio_button_theme", ThemeKey.DARK_THEME.name)
        // Without a saved choice the light theme is taken as current
        val radioButtonToDisable = if (!isLightSaved && !isDarkSaved || isLightSaved) {
            saveThemeChoice(ThemeKey.LIGHT_THEME.name)
            binding.rbThemeLight
        } else {
            binding.rbThemeDark
        }
        radioButtonToDisable.isEnabled = false
    }

    private fun refreshRadioStates() {
        binding.rbThemeLight.isChecked = isThemeSaved(ThemeKey.LIGHT_THEME.name)
        binding.rbThemeDark.isChecked = isThemeSaved(ThemeKey.DARK_THEME.name)
        binding.switchThemeSetting.isChecked = isAutoSwitchEnabled()
    }

    private fun disableThemeOptions() {
        binding.rbThemeLight.isEnabled = false
        binding.rbThemeDark.isEnabled = false
        binding.switchThemeSetting.isEnabled = false
    }

    private fun clearThemeChoice() {
        val editor = getSharedPreferences("position_radio_button_theme", MODE_PRIVATE).edit()
        // Removes every key in this file, both theme flags included.
        editor.clear()
        editor.apply()
    }

    private fun saveThemeChoice(key: String) {
        val editor = getSharedPreferences("position_radio_button_theme", MODE_PRIVATE).edit()
        editor.putBoolean(
            key,
            true
        )
        editor.apply()
    }

    private fun isThemeSaved(key: String): Boolean {
        // A key that was never written reads as false.
        return getSharedPreferences("position_radio_button_theme", MODE_PRIVATE).getBoolean(key, false)
    }

    private fun clearAutoSwitch() {
        val editor = getSharedPreferences("position_switch_theme", MODE_PRIVATE).edit()
        editor.putBoolean(ThemeKey.AUTO_SWITCH.name, false)
        editor.apply()
    }

    private fun isAutoSwitchEnabled(): Boolean {
        return getSharedPreferences("position_switch_theme", MODE_PRIVATE).getBoolean(
            ThemeKey.AUTO_SWITCH.name,
            false
        )
    }

    private fun isSystemNightMode(): Boolean {
        val uiModeManager = getSystemService(UI_MODE_SERVICE) as UiModeManager
        // Only MODE_NIGHT_YES counts as night; auto, custom or no mode all read as day.
        return uiModeManager.nightMode == UiModeManager.MODE_NIGHT_YES
    }

    private fun restartWithTheme() {
        ThemeManager.restartActivity(this)
    }
}
