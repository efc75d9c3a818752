/*
 * Bridges file paths and the MediaStore audio table: it builds content Uris from paths, deletes
 * files in the way each Android version allows, and formats modification times. Both deletion
 * branches end with a result for DELETE_REQUEST_CODE reaching the activity, so callers handle one
 * answer.
 */
package theme

import android.app.Activity
import android.content.ContentUris
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import app.ui.TrackRepository
import java.io.File
import java.text.DateFormat
import java.util.Date

object MediaFileUtils {
    /** The request code with which the screens get the system's answer to a delete request. */
    const val DELETE_REQUEST_CODE = 310

    /** The media library's Uri of the file that the Uri's path names. */
    @JvmStatic
    fun getContentUri(activity: Activity, uri: Uri): Uri =
        ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, TrackRepository.getTrackIdByPath(activity, uri.path ?: ""))

    /**
     * Deletes the files. From Android 11 on the system asks the user first and answers the
     * activity with DELETE_REQUEST_CODE; before, they are deleted at once and the activity gets
     * the same answer.
     */
    @JvmStatic
    fun deleteFiles(activity: Activity, uris: List<Any?>, paths: List<String>) {
        // Nulls and non-Uri entries are dropped here.
        val mediaUris = uris.filterIsInstance<Uri>()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // With no Uris nothing happens and no result arrives; paths are not used on this
            // branch.
            if (mediaUris.isEmpty()) return
            val request = MediaStore.createDeleteRequest(activity.contentResolver, mediaUris)
            // The intent sender is started on the UI thread whichever thread calls this.
            activity.runOnUiThread {
                activity.startIntentSenderForResult(request.intentSender, DELETE_REQUEST_CODE, null, 0, 0, 0)
            }
        } else {
            mediaUris.forEach { activity.contentResolver.delete(it, null, null) }
            // Uris and paths are deleted independently, and the results of both deletions are
            // ignored.
            paths.forEach { File(it).delete() }
            // The screen gets the answer that the system gives from Android 11 on.
            activity.createPendingResult(DELETE_REQUEST_CODE, Intent(), 0)?.send(Activity.RESULT_OK)
        }
    }

    /** The file's last-modified date and time. */
    @JvmStatic
    fun getDateModified(file: File): String = DateFormat.getDateTimeInstance().format(Date(file.lastModified()))
}
