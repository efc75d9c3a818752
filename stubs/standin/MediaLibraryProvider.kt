package standin

import android.app.PendingIntent
import android.content.ClipData
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import java.io.File

/**
 * Stand-in for the device's media library, the "media" content provider, which Robolectric does
 * not have. It keeps audio rows in SQLite and derives the albums and artists from them, as the
 * device does; query, insert, update and delete take the caller's projection, selection,
 * arguments and order. A delete request (MediaStore.createDeleteRequest) is answered as if the
 * user confirmed it: the rows and their files go at once. Tests and the launcher register it.
 */
class MediaLibraryProvider : ContentProvider() {
    private lateinit var db: SQLiteDatabase

    override fun onCreate(): Boolean {
        // An in-memory database: the library starts empty with each new provider and nothing
        // outlives it, unlike the device's media library, which persists.
        db = SQLiteDatabase.create(null)
        db.execSQL(
            "CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, title TEXT, " +
                "artist TEXT, artist_id INTEGER, album TEXT, album_id INTEGER, duration INTEGER, date_added INTEGER, " +
                "track INTEGER DEFAULT 0, year INTEGER DEFAULT 0, is_music INTEGER DEFAULT 1, mime_type TEXT)"
        )
        db.execSQL(
            "CREATE VIEW albums AS SELECT album_id AS _id, album_id, album, artist, artist_id, MIN(year) AS minyear, " +
                "MAX(year) AS maxyear, COUNT(*) AS numsongs FROM audio GROUP BY album_id"
        )
        db.execSQL(
            "CREATE VIEW artists AS SELECT artist_id AS _id, artist, COUNT(DISTINCT album_id) AS number_of_albums, " +
                "COUNT(*) AS number_of_tracks FROM audio GROUP BY artist_id"
        )
        return true
    }

    /** content://media/external/audio/(media|albums|artists)[/id] */
    private fun table(uri: Uri) = when (uri.pathSegments.getOrNull(2)) {
        "media" -> "audio"
        "albums" -> "albums"
        "artists" -> "artists"
        else -> throw IllegalArgumentException("Unknown Uri: $uri")
    }

    /** The caller's selection, narrowed to the row that the Uri names. */
    private fun where(uri: Uri, selection: String?, args: Array<String>?): Pair<String?, Array<String>?> {
        val id = uri.pathSegments.getOrNull(3) ?: return selection to args
        val byId = "_id=?" + (selection?.let { " AND ($it)" } ?: "")
        return byId to arrayOf(id) + (args ?: emptyArray())
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, order: String?): Cursor {
        val (where, whereArgs) = where(uri, selection, args)
        return db.query(table(uri), projection, where, whereArgs, null, null, order)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        val row = ContentValues(values)
        row.put(MediaStore.Audio.Media.ARTIST_ID, idOf("artist", row.getAsString(MediaStore.Audio.Media.ARTIST)))
        row.put(MediaStore.Audio.Media.ALBUM_ID, idOf("album", row.getAsString(MediaStore.Audio.Media.ALBUM)))
        if (!row.containsKey(MediaStore.Audio.Media.DATE_ADDED)) row.put(MediaStore.Audio.Media.DATE_ADDED, System.currentTimeMillis() / 1000)
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, db.insert("audio", null, row))
    }

    /** The id of the artist or album of that name: the one it has, else a new one. */
    private fun idOf(column: String, name: String?): Long {
        db.rawQuery("SELECT ${column}_id FROM audio WHERE $column IS ?", arrayOf(name)).use { if (it.moveToFirst()) return it.getLong(0) }
        db.rawQuery("SELECT IFNULL(MAX(${column}_id), 0) + 1 FROM audio", null).use { it.moveToFirst(); return it.getLong(0) }
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?): Int {
        val (where, whereArgs) = where(uri, selection, args)
        return db.update(table(uri), values, where, whereArgs)
    }

    /** The rows go, and with them their files, as on the device. */
    override fun delete(uri: Uri, selection: String?, args: Array<String>?): Int {
        val (where, whereArgs) = where(uri, selection, args)
        db.query("audio", arrayOf(MediaStore.Audio.Media.DATA), where, whereArgs, null, null, null).use {
            while (it.moveToNext()) File(it.getString(0) ?: continue).delete()
        }
        return db.delete("audio", where, whereArgs)
    }

    override fun call(method: String, arg: String?, extras: Bundle?): Bundle? {
        if (method != MediaStore.CREATE_DELETE_REQUEST_CALL) return super.call(method, arg, extras)
        @Suppress("DEPRECATION")
        val clip = extras?.getParcelable<ClipData>(MediaStore.EXTRA_CLIP_DATA)
        for (i in 0 until (clip?.itemCount ?: 0)) delete(clip!!.getItemAt(i).uri, null, null)
        // This PendingIntent only opens a plain VIEW intent, and the rows are already gone. On the
        // device the request's PendingIntent shows a confirmation, and nothing is deleted until
        // the user accepts.
        val confirmed = PendingIntent.getActivity(context, 0, Intent(Intent.ACTION_VIEW), PendingIntent.FLAG_IMMUTABLE)
        return Bundle().apply { putParcelable(MediaStore.EXTRA_RESULT, confirmed) }
    }

    override fun getType(uri: Uri) = "vnd.android.cursor.dir/audio"
}
