/*
 * Tells DiffUtil how the old and new playlist lists differ; the new list is the first constructor
 * argument.
 */
package utils

import androidx.recyclerview.widget.DiffUtil
import app.media.model.Playlist

class PlaylistDiff(private val newList: List<Playlist>, private val oldList: List<Playlist>) : DiffUtil.Callback() {
    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) = oldList[oldItemPosition].id == newList[newItemPosition].id

    /**
     * Only the name and track count are compared, so changes to other fields do not rebind the
     * row.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldList[oldItemPosition].let { old -> newList[newItemPosition].let { old.name == it.name && old.trackCount == it.trackCount } }
}
