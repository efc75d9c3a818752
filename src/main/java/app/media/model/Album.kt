/*
 * An album row for the library lists that travels between screens as JSON inside a Parcel.
 */
package app.media.model

data class Album(
    val id: Long,
    val title: String,
    val artist: String,
    val year: Int,
    val albumArt: String?,
) : Header(), JsonParcel {
    companion object {
        @JvmField
        val CREATOR = JsonCreator(Album::class.java)
    }
}
