/*
 * Decides whether a file can be played from the text after its last dot, ignoring case.
 */
package helpers

object MediaFormatUtils {
    /**
     * A path with no dot gives an empty extension, which is not listed; "a/B.MP3" passes.
     */
    private val SUPPORTED = setOf("mp3", "m4a", "aac", "wav", "ogg", "oga", "opus", "flac", "amr", "mid", "midi", "3gp", "mka")

    /** Whether the player can play the file, by its extension. */
    @JvmStatic
    fun isSupportedFormat(path: String) = path.substringAfterLast('.', "").lowercase() in SUPPORTED
}
