package app.media.model

/** Every list closes its multi-select action mode. */
class ActionModeClosedEvent
