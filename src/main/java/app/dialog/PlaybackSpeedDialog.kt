/*
 * Bottom sheet that lets the user set playback speed between 0.25x and 3x with a seek bar and two
 * step buttons. onCreateView tints the background and icons from the TrackRepository preferences,
 * then bindSpeedControls restores the saved progress and listens for changes. Each change maps
 * progress to a speed through roundedSpeedForProgress, saves both speed and progress, updates the
 * label and notifies the listener set with setPlaybackSpeedListener. The slow and fast buttons
 * scan for the nearest progress whose rounded speed differs from the saved one and move the bar
 * there.
 */
package app.dialog

import android.graphics.drawable.LayerDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.valledex.musicplayer.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import app.ui.DrawableKt
import app.ui.ImageViewKt
import app.ui.SeekBarKt
import app.ui.TrackRepository
import app.ui.applyThemeColors
import config.PrefsEditor
import kotlin.math.roundToInt
import listeners.PlaybackSpeedListener

class PlaybackSpeedDialog : BottomSheetDialogFragment() {

    /**
     * Kept so the slow and fast buttons can reach the bar after onCreateView. It is null before
     * the view is created, and in that case those buttons do nothing.
     */
    private var seekBar: SeekBar? = null
    private var playbackSpeedListener: PlaybackSpeedListener? =
        null
    private val MIN_SPEED = 0.25f
    private val MAX_SPEED = 3F
    /**
     * Comes to 325 (300 + 25), which gives the bar 326 positions, 0 through 325.
     */
    private val MAX_PROGRESS = (MAX_SPEED * 100 + MIN_SPEED * 100).toInt()
    /**
     * Integer division makes this 162, the position that maps to exactly 1x.
     */
    private val DEFAULT_PROGRESS = MAX_PROGRESS / 2
    /**
     * Speeds are rounded to multiples of 0.05, so the range from 0.25x to 3x holds 56 distinct
     * speeds.
     */
    private val SPEED_STEP = 0.05f

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val context = requireContext()
        val prefs = TrackRepository.getInstance(context)

        val view = inflater.inflate(R.layout.fragment_playback_speed, container, false)

        val drawable = requireContext().resources.getDrawable(R.drawable.bottom_sheet_bg)

        // bottom_sheet_bg must be a LayerDrawable containing a layer with id
        // bottom_sheet_background; only that layer is tinted with the saved background colour.
        DrawableKt.setTint(((drawable as LayerDrawable).findDrawableByLayerId(R.id.bottom_sheet_background)),
            prefs.backgroundColor)

        seekBar = view.findViewById(R.id.playback_speed_seekbar)
        view.setBackgroundDrawable(drawable)

        val context1 = requireContext()
        val viewBackground = view.findViewById<ConstraintLayout>(R.id.playback_speed_holder)
        context1.applyThemeColors(viewBackground)

        ImageViewKt.setImageTint(view.findViewById<ImageView>(R.id.playback_speed_slow),
            prefs.textColor)
        ImageViewKt.setImageTint(view.findViewById<ImageView>(R.id.playback_speed_fast),
            prefs.textColor)

        view.findViewById<ImageView>(R.id.playback_speed_slow).setOnClickListener { onSlowClicked(it) }
        view.findViewById<ImageView>(R.id.playback_speed_fast).setOnClickListener { onFastClicked(it) }

        // This local shadows the field of the same name; both are looked up by the same id.
        val seekBar = view.findViewById<SeekBar>(R.id.playback_speed_seekbar)
        val textViewSpeed = view.findViewById<TextView>(R.id.tvSpeedPlaylist)

        bindSpeedControls(seekBar, textViewSpeed, prefs)

        return view
    }

    /**
     * userChangeSpeed and userChangeProgress are captured by the listener and hold the last
     * accepted speed text and progress. A saved progress of -1 is replaced with the 1x position
     * before the bar is set.
     */
    private fun bindSpeedControls(
        seekBar: SeekBar, textViewSpeed: TextView, prefs: PrefsEditor
    ) {
        val textS = formatSpeed(prefs.playbackSpeed)
        var userChangeSpeed = textS
        // The label uses a comma and an x suffix: 1.5 formats to "1.50" and shows as "1,50x".
        val textSpeed = textS.replace(".", ",") + "x"
        textViewSpeed.text = textSpeed

        seekBar.max = MAX_PROGRESS

        if (prefs.playbackSpeedProgress == -1) {
            prefs.playbackSpeedProgress = DEFAULT_PROGRESS
        }

        seekBar.progress = prefs.playbackSpeedProgress
        var userChangeProgress = prefs.playbackSpeedProgress

        // When the rounded speed matches the last accepted one, the thumb is put back at the last
        // accepted progress, so it rests only on positions that changed the speed. Otherwise the
        // new speed and progress are saved, shown and passed to the listener.
        SeekBarKt.setOnProgressChangedListener(seekBar) { progress ->
            val newSpeed = roundedSpeedForProgress(progress)
            if (newSpeed.toString() != userChangeSpeed) {
                userChangeProgress = progress
                userChangeSpeed = newSpeed.toString()

                prefs.playbackSpeed = newSpeed
                prefs.playbackSpeedProgress = progress

                val textS = formatSpeed(newSpeed)
                val textSpeed = textS.replace(".", ",") + "x"
                textViewSpeed.text = textSpeed

                playbackSpeedListener?.onPlaybackSpeedChanged(newSpeed)
            } else {
                seekBar.progress = userChangeProgress
            }
        }
    }

    /**
     * Piecewise linear, using the same 162-step scale on both halves: below 162 the speed runs
     * from 0.25x at 0 up to 1x, and above 162 it runs from 1x to 3x. For example, 100 gives 0.25 +
     * 0.75 × 100/162 ≈ 0.713, and 243 gives 1 + 2 × 0.5 = 2.0.
     */
    private fun roundedSpeedForProgress(progress: Int): Float {
        val speed = when {
            progress < DEFAULT_PROGRESS -> {
                MIN_SPEED + (1 - MIN_SPEED) * (progress.toFloat() / DEFAULT_PROGRESS.toFloat())
            }
            progress > DEFAULT_PROGRESS -> {
                1f + (MAX_SPEED - 1f) * (progress.toFloat() / DEFAULT_PROGRESS.toFloat() - 1f)
            }
            else -> 1f
        }

        // Needed at the top end, where 325 maps to about 3.012 and is clamped to 3.
        val cappedSpeed = minOf(maxOf(speed, MIN_SPEED), MAX_SPEED)

        // Round to the nearest multiple of the step value
        val factor = 1 / SPEED_STEP
        // Scales by 20 so roundToInt picks the nearest 0.05 step, then scales back: 0.713 × 20 ≈
        // 14.26, which rounds to 14 and gives 0.7.
        return (cappedSpeed * factor).roundToInt() / factor
    }

    private fun formatSpeed(speed: Float): String {
        // Two decimals, in the default locale's number format.
        return String.format("%.2f", speed)
    }

    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    fun setPlaybackSpeedListener(playbackSpeedListener: PlaybackSpeedListener) {
        this.playbackSpeedListener = playbackSpeedListener
    }

    private fun onSlowClicked(view: View) {
        seekToPreviousValidSpeed()
    }

    private fun onFastClicked(view: View) {
        seekToNextValidSpeed()
    }

    /**
     * Walks down one position at a time until the rounded speed differs from the saved playback
     * speed, then sets the bar there, which can skip several positions that round to the same
     * speed. At 0, or when no lower position changes the speed, the bar is left alone. With no
     * context, currentSpeed is null, so every speed differs and the bar moves one step.
     */
    private fun seekToPreviousValidSpeed() {
        val localSeekBar = seekBar ?: return
        val currentProgress = localSeekBar.progress
        val currentSpeed = context?.let { TrackRepository.getInstance(it) }
            ?.playbackSpeed

        // Iterate backward to find the nearest progress with a different speed
        var progress = currentProgress
        while (progress > 0) {
            progress--
            val newSpeed = roundedSpeedForProgress(progress)
            if (newSpeed != currentSpeed) {
                localSeekBar.progress = progress
                break
            }
        }
    }

    /**
     * Mirrors seekToPreviousValidSpeed, walking upward and stopping at MAX_PROGRESS.
     */
    private fun seekToNextValidSpeed() {
        val localSeekBar = seekBar ?: return
        val currentProgress = localSeekBar.progress
        val currentSpeed = context?.let { TrackRepository.getInstance(it) }
            ?.playbackSpeed

        // Iterate forward to find the nearest progress with a different speed
        var progress = currentProgress
        while (progress < MAX_PROGRESS) {
            progress++
            val newSpeed = roundedSpeedForProgress(progress)
            if (newSpeed != currentSpeed) {
                localSeekBar.progress = progress
                break
            }
        }
    }
}
