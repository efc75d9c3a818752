/*
 * Turns durations into clock text and picks a readable text colour for a background. Every method
 * is static for Java callers.
 */
package app.ui

import android.graphics.Color

object DurationFormatter {
    /** Seconds as "m:ss", or "h:mm:ss" from an hour on. */
    @JvmStatic
    fun format(seconds: Int): String {
        // Integer division splits the seconds: 3725 gives h 1, m 2, s 5, so "1:02:05"; 65 gives
        // "1:05"; 0 gives "0:00". Milliseconds are cut to whole seconds first, so 1999 ms shows
        // "0:01".
        val h = seconds / 3600
        val m = seconds / 60 % 60
        val s = seconds % 60
        return if (h > 0) "%d:%02d:%02d".format(h, m, s) else "%d:%02d".format(m, s)
    }

    /** A track's duration, given in milliseconds. */
    @JvmStatic
    fun formatMsDuration(milliseconds: Int) = format(milliseconds / 1000)

    /** A colour that stands out against the given one: dark grey on light colours, else white. */
    @JvmStatic
    fun adjustColor(color: Int): Int {
        // A weighted sum of the channels, in 0..255. White gives 255, so dark grey is chosen; pure
        // red gives 76, so white.
        val luminance = (Color.red(color) * 299 + Color.green(color) * 587 + Color.blue(color) * 114) / 1000
        return if (luminance >= 149 && color != Color.BLACK) 0xFF333333.toInt() else Color.WHITE
    }
}
