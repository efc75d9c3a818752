/*
 * Values run from 0 to 5 without gaps, as the repository test checks.
 */
package theme

/**
 * Sort fields. Each value is the index of its radio button in dialog_sort_music's sort group.
 */
enum class SortMode(val value: Int) {
    TITLE(0),
    ARTIST_NAME(1),
    DURATION(2),
    ALBUM_COUNT(3),
    TRACK_COUNT(4),
    YEAR(5),
}
