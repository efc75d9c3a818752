package app.media.model

/**
 * A row of the library lists: an album header, a section title, an album or a track.
 */
abstract class Header
