/*
 * ASCENDING is 0 and DESCENDING is 1, as tested.
 */
package theme

/**
 * Sort directions. Each value is the index of its radio button in dialog_sort_music's order group.
 */
enum class SortOrder(val value: Int) {
    ASCENDING(0),
    DESCENDING(1),
}
