/*
 * Turns HTML into styled text; legacy mode separates block elements with blank lines.
 */
package text

import androidx.core.text.HtmlCompat

object HtmlTextUtils {
    @JvmStatic
    fun fromHtml(html: String): CharSequence = HtmlCompat.fromHtml(html, HtmlCompat.FROM_HTML_MODE_LEGACY)
}
