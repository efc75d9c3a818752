/*
 * Reads and writes the equalizer, bass, reverb, speed and sleep-timer settings in the preferences
 * store it inherits as prefs. Each setter saves with apply, which updates the in-memory values at
 * once and writes to disk in the background. Getters return a default for any key that was never
 * written.
 */
package config

import android.content.Context
import app.ui.AppPreferences

/**
 * The app's settings: AppPreferences plus the equalizer, the playback speed and the sleep timer.
 */
open class PrefsEditor(context: Context) : AppPreferences(context) {

    /** The equalizer preset; -1 is the custom band levels. */
    fun getPreset() = prefs.getInt(PRESET, -1)

    fun savePreset(preset: Int) = prefs.edit().putInt(PRESET, preset).apply()

    fun getBassStrength() = prefs.getInt(BASS_STRENGTH, 0)

    /**
     * Stored as an Int, and getBassStrength returns it as an Int.
     */
    fun saveBassStrength(strength: Short) = prefs.edit().putInt(BASS_STRENGTH, strength.toInt()).apply()

    /** The reverb knob's position, 1 to 19 (0 before it was turned). */
    fun getReverbPreset() = prefs.getInt(REVERB_PRESET, 0)

    fun saveReverbPreset(preset: Int) = prefs.edit().putInt(REVERB_PRESET, preset).apply()

    /** The custom band levels as JSON: band index to seek-bar progress. */
    fun getBandsJson(): String? = prefs.getString(BANDS_JSON, null)

    fun saveBandsJson(json: String) = prefs.edit().putString(BANDS_JSON, json).apply()

    /**
     * Defaults to 1f, normal speed, until a speed is saved.
     */
    var playbackSpeed: Float
        get() = prefs.getFloat(PLAYBACK_SPEED, 1f)
        set(value) = prefs.edit().putFloat(PLAYBACK_SPEED, value).apply()

    /** The speed slider's position; -1 until it was moved. */
    var playbackSpeedProgress: Int
        get() = prefs.getInt(PLAYBACK_SPEED_PROGRESS, -1)
        set(value) = prefs.edit().putInt(PLAYBACK_SPEED_PROGRESS, value).apply()

    /** The sleep timer's last duration, in seconds; five minutes at first. */
    var durationSeconds: Int
        get() = prefs.getInt(SLEEP_TIMER_SECONDS, 5 * 60)
        set(value) = prefs.edit().putInt(SLEEP_TIMER_SECONDS, value).apply()

    /** When the sleep timer stops playback, in System.currentTimeMillis() time. */
    var endTimeMillis: Long
        get() = prefs.getLong(SLEEP_TIMER_END, 0L)
        set(value) = prefs.edit().putLong(SLEEP_TIMER_END, value).apply()

    private companion object {
        // The stored values live under these key names; renaming one loses what was saved under
        // it.
        const val PRESET = "equalizer_preset"
        const val BASS_STRENGTH = "bass_strength"
        const val REVERB_PRESET = "reverb_preset"
        const val BANDS_JSON = "equalizer_bands"
        const val PLAYBACK_SPEED = "playback_speed"
        const val PLAYBACK_SPEED_PROGRESS = "playback_speed_progress"
        const val SLEEP_TIMER_SECONDS = "sleep_timer_seconds"
        const val SLEEP_TIMER_END = "sleep_timer_end"
    }
}
