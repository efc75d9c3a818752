/*
 * A user playlist with its database id, a renameable name and a track count; it is parcelled
 * through JsonCreator.
 */
package app.media.model

data class Playlist(val id: Int, var name: String, var trackCount: Int = 0) : JsonParcel {
    /** The playlist's tracks, when loaded; not part of its JSON. */
    @Transient
    var songs: List<Track> = emptyList()

    companion object {
        @JvmField
        val CREATOR = JsonCreator(Playlist::class.java)
    }
}
