/*
 * A single-method callback, so a Kotlin lambda can stand in.
 */
package callback

/** An adapter asks its screen to reload after it removed items. */
fun interface AdapterCallback {
    fun refresh()
}
