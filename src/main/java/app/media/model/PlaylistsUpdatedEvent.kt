package app.media.model

/** The playlists changed: the playlist tab reloads them. */
class PlaylistsUpdatedEvent
