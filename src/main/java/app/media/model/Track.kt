/*
 * A track, serving as a list row and as a JSON parcel. As a data class its equality covers order
 * and position, so a file's copies in different playlists are unequal. copy() with a new order and
 * position is how those copies are made.
 */
package app.media.model

/**
 * One audio file of the library, and one row of the track table: order is the row id (0 before
 * the row is stored) and position the playlist that the row belongs to.
 */
data class Track(
    var order: Long,
    val id: Long,
    val title: String,
    val artist: String,
    val albumId: Long,
    val album: String,
    val duration: Int,
    val albumArt: String?,
    var position: Int,
    var isFavorite: Boolean,
    val dateAdded: Long,
    val path: String = "",
    val trackNumber: Int = 0,
    val genre: String? = null,
) : Header(), JsonParcel {
    companion object {
        @JvmField
        val CREATOR = JsonCreator(Track::class.java)
    }
}
