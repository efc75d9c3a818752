/*
 * A library artist with album and track counts; the shared CREATOR rebuilds it from its parcelled
 * JSON.
 */
package app.media.model

/**
 * albumArtId is the id of one of the artist's albums, whose art stands for the artist.
 */
data class Artist(
    val id: Long,
    val name: String,
    val albumCount: Int,
    val trackCount: Int,
    val albumArtId: Long,
) : JsonParcel {
    companion object {
        @JvmField
        val CREATOR = JsonCreator(Artist::class.java)
    }
}
