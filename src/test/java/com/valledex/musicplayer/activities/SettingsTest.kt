/*
 * Drives the settings screens through Robolectric and checks that each choice (language, night
 * mode, widget colours, equalizer and effects) is stored and is applied again when the app or the
 * music service starts anew. Each test taps real views of a built activity and reaches the next
 * screen through TestHost.next. It then asserts on the stored preferences and on what a fresh
 * SplashActivity or MusicService does with them. DeviceRangeEqualizer gives the equalizer test a
 * band range that is not zero wide.
 */
package com.valledex.musicplayer.activities

import android.app.AlertDialog
import android.graphics.drawable.ColorDrawable
import android.media.audiofx.Equalizer
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatDelegate
import androidx.appcompat.widget.Toolbar
import app.ui.AppPreferences
import app.ui.TrackRepository
import com.valledex.musicplayer.R
import com.valledex.musicplayer.TestHost
import com.valledex.musicplayer.services.MusicService
import com.valledex.musicplayer.views.AnalogController
import com.valledex.musicplayer.widget.MusicWidgetProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowEqualizer
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.time.Duration
import java.util.Locale
import java.util.Optional

/** Robolectric's equalizer, with a device's band level range of -15..15 dB in place of 0..0. */
@Implements(Equalizer::class)
class DeviceRangeEqualizer : ShadowEqualizer() {
    /**
     * Matches the request against a 4-byte native-order int holding PARAM_LEVEL_RANGE. ByteBuffer
     * equality compares only the remaining bytes, so the flip is what makes the written int take
     * part in the comparison.
     */
    override fun getDefaultParameter(parameter: ByteBuffer): Optional<ByteBuffer> =
        if (parameter == ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putInt(Equalizer.PARAM_LEVEL_RANGE).flip()) {
            // The reply packs two shorts, min then max, in millibels: -1500 and 1500 are -15 and
            // 15 dB, which bandLevelRange reads back as [-1500, 1500].
            Optional.of(ByteBuffer.allocate(4).order(ByteOrder.nativeOrder()).putShort(-1500).putShort(1500).flip())
        } else {
            // Every other parameter keeps Robolectric's answer.
            super.getDefaultParameter(parameter)
        }
}

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @Before
    fun setUp() {
        TestHost.start(pauseFrames = false)
        TestHost.audio("One")
        // The default locale and night mode are process-wide and the tests change them, so each
        // test starts again from US English and follow-system.
        Locale.setDefault(Locale.US)
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM)
    }

    /**
     * Runs a new SettingsActivity through its whole start-up on each call, so whatever it shows
     * reflects the language in force at that moment.
     */
    private fun settings() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()

    private fun settingsTitle() = settings().findViewById<Toolbar>(R.id.toolBarMenuSetting).title

    @Test
    fun chosenLanguageIsStoredAndTheNextStartUsesIt() {
        val settings = settings()
        settings.findViewById<View>(R.id.tvMenuSettingLanguage).performClick()
        var language = TestHost.next(settings, SettingLanguageActivity::class.java)
        assertTrue(language.findViewById<android.widget.RadioButton>(R.id.rbEnglish).isChecked)
        // A tap within a second of the clock's start would count as a repeat.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        language.findViewById<View>(R.id.rbGerman).performClick()
        assertEquals("de", theme.ThemeManager.getLanguage(TestHost.app))
        // The stored code is expected right after the tap, but the screen is expected to finish
        // only once the main looper has run one more second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        assertTrue(language.isFinishing)
        // A new SplashActivity start is what applies the stored language: after it, both the
        // process locale and a freshly built settings screen are German.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertEquals("de", Locale.getDefault().language)
        assertEquals("Einstellungen", settingsTitle())

        // English again, from the restarted language screen.
        language = TestHost.next(language, SettingLanguageActivity::class.java)
        // The restarted screen also needs two seconds of clock before a tap counts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        language.findViewById<View>(R.id.rbEnglish).performClick()
        // No SplashActivity start this time: the title is English straight after the tap.
        assertEquals("Settings", settingsTitle())
    }

    @Test
    fun darkThemeIsStoredAndTheNextStartAppliesIt() {
        val settings = settings()
        settings.findViewById<View>(R.id.tvMenuSettingTheme).performClick()
        val themes = TestHost.next(settings, SettingThemeActivity::class.java)
        themes.findViewById<View>(R.id.rbThemeDark).performClick()
        // The choice is stored under position_radio_button_theme as DARK_THEME. Only the
        // SplashActivity start below turns it into MODE_NIGHT_YES, replacing the follow-system
        // mode from setUp.
        assertTrue(theme.ThemeManager.isPreferenceSet(TestHost.app, "position_radio_button_theme", "DARK_THEME"))
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode())
    }

    @Test
    fun widgetColoursAreStoredAndTheWidgetCarriesThem() {
        val settings = settings()
        settings.findViewById<View>(R.id.tvMenuSettingWidget).performClick()
        val widget = TestHost.next(settings, WidgetConfigureActivity::class.java)
        // Emptying the recent colours first makes the later list hold only the two colours picked
        // here, newest first.
        AppPreferences(TestHost.app).colorPickerRecentColors = java.util.LinkedList()
        // Child 1 of the background row is black and child 0 of the text row is white, as the
        // asserts below show; the recent list is therefore white then black.
        widget.findViewById<LinearLayout>(R.id.backgroundColors).getChildAt(1).performClick()
        widget.findViewById<LinearLayout>(R.id.textColors).getChildAt(0).performClick()
        val preferences = AppPreferences(TestHost.app)
        assertEquals(listOf(0xFF000000.toInt(), 0xFFFFFFFF.toInt()), listOf(preferences.backgroundColor, preferences.textColor))
        assertEquals(listOf(0xFFFFFFFF.toInt(), 0xFF000000.toInt()), preferences.colorPickerRecentColors.toList())

        // Inflates the widget's RemoteViews into a plain FrameLayout, so the stored colours and
        // the click intents can be checked on real views.
        val shown = MusicWidgetProvider.views(TestHost.app).apply(TestHost.app, FrameLayout(TestHost.app))
        assertEquals(0xFF000000.toInt(), (shown.background as ColorDrawable).color)
        assertEquals(0xFFFFFFFF.toInt(), shown.findViewById<TextView>(R.id.widgetTitle).currentTextColor)
        shown.findViewById<View>(R.id.widgetNext).performClick()
        // nextStartedService gives the first service intent not yet read, which must be the one
        // the next button's pending intent sent.
        assertEquals(MusicService.ACTION_NEXT, shadowOf(TestHost.app).nextStartedService.action)
    }

    private fun turn(knob: AnalogController) {
        // Straight up is the middle step, 10.
        val time = SystemClock.uptimeMillis()
        // Sends only an ACTION_DOWN, at the horizontal centre one pixel below the top edge. The
        // assertions after turning rely on that one touch setting the knob.
        knob.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, knob.width / 2f, 1f, 0))
    }

    @Test
    @Config(shadows = [DeviceRangeEqualizer::class])
    fun bandsPresetAndKnobsReachTheServiceAndComeBack() {
        // The service is started and its intents delivered before the screen is built, so
        // EqualizerActivity finds the service's effects through MusicService's static getters.
        TestHost.app.startService(android.content.Intent(TestHost.app, MusicService::class.java))
        TestHost.deliverServiceIntents()
        val screen = Robolectric.buildActivity(EqualizerActivity::class.java).setup().get()
        val bands = screen.findViewById<LinearLayout>(R.id.bandsContainer)
        val equalizer = MusicService.getEqualizer()!!
        // 1500 comes from DeviceRangeEqualizer; with Robolectric's own range the top would be 0.
        assertEquals(1500, equalizer.bandLevelRange[1].toInt())
        assertEquals(equalizer.numberOfBands.toInt(), bands.childCount)

        val bar = bands.getChildAt(0).findViewById<SeekBar>(R.id.bandSeekBar)
        // Calling the listener directly with start, change and stop imitates a user drag to the
        // top (progress = max, fromUser true).
        val listener = shadowOf(bar).onSeekBarChangeListener
        listener.onStartTrackingTouch(bar)
        listener.onProgressChanged(bar, bar.max, true)
        listener.onStopTrackingTouch(bar)
        // The top of the bar maps to the top of the range, so band 0 ends at 1500.
        assertEquals(equalizer.bandLevelRange[1], equalizer.getBandLevel(0))
        // A band moved by hand leaves the stored preset at -1.
        assertEquals(-1, TrackRepository.getInstance(TestHost.app).getPreset())

        // Robolectric's equalizer has no built-in presets: Custom is the one to choose.
        val levels = TrackRepository.getInstance(TestHost.app).getBandsJson()
        screen.findViewById<View>(R.id.presetValue).performClick()
        // The item index equals numberOfPresets, the first place after the equalizer's own
        // presets, which is where Custom sits.
        shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).clickOnItem(equalizer.numberOfPresets.toInt())
        assertEquals(screen.getString(R.string.custom), screen.findViewById<TextView>(R.id.presetValue).text)

        turn(screen.findViewById(R.id.controllerBass))
        turn(screen.findViewById(R.id.controller3D))
        // Step 10 of the bass knob must give strength 520, and step 10 of the 3D knob must give
        // reverb preset 3.
        assertEquals(520, MusicService.getBassBoost()!!.roundedStrength.toInt())
        assertEquals(3, MusicService.getPresetReverb()!!.preset.toInt())

        // A new service instance must restore everything from storage. levels was read before
        // Custom was chosen, so an equal value also shows that choosing Custom left the saved
        // bands as they were.
        Robolectric.buildService(MusicService::class.java).create()
        assertEquals(levels, TrackRepository.getInstance(TestHost.app).getBandsJson())
        assertEquals(MusicService.getEqualizer()!!.bandLevelRange[1], MusicService.getEqualizer()!!.getBandLevel(0))
        assertEquals(520, MusicService.getBassBoost()!!.roundedStrength.toInt())
        assertEquals(3, MusicService.getPresetReverb()!!.preset.toInt())
    }
}
