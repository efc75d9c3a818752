package app.media.model

/** The library changed: the lists reload. */
class AdapterRefreshEvent
