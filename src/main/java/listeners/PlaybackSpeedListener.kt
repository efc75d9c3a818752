/*
 * A single-method callback, so Kotlin callers can pass a lambda for speed changes.
 */
package listeners

fun interface PlaybackSpeedListener {
    fun onPlaybackSpeedChanged(speed: Float)
}
