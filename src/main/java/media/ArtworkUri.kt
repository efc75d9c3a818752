package media

import android.net.Uri

/** Base of the album-art Uris of the media library; the album id is appended to it. */
val artworkUri: Uri = Uri.parse("content://media/external/audio/albumart")
