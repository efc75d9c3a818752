/*
 * Reads whole minutes from a number-only field and converts them to seconds on OK.
 */
package dialogs

import android.app.Activity
import android.app.AlertDialog
import android.text.InputType
import android.widget.EditText
import com.valledex.musicplayer.R

/** Asks for a sleep-timer duration in minutes; the callback gets it in seconds. */
class SleepTimerDialog(activity: Activity, callback: (Int) -> Unit) {
    init {
        val minutes = EditText(activity).apply {
            // TYPE_CLASS_NUMBER limits the keyboard to digits, with no sign or decimal point.
            inputType = InputType.TYPE_CLASS_NUMBER
            setHint(R.string.minutes_raw)
        }
        // An empty or unparsable entry gives 0; 15 minutes gives 15 * 60 = 900 seconds.
        AlertDialog.Builder(activity, R.style.MyAlertDialogTheme)
            .setTitle(R.string.sleep_timer)
            .setView(minutes)
            .setPositiveButton(R.string.ok) { _, _ -> callback((minutes.text.toString().toIntOrNull() ?: 0) * 60) }
            .setNegativeButton(R.string.cancel, null)
            .show()
    }
}
