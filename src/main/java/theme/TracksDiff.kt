/*
 * Tells DiffUtil how the old and new track lists differ; the constructor takes the new list first.
 */
package theme

import androidx.recyclerview.widget.DiffUtil
import app.media.model.Track

class TracksDiff(private val newList: List<Track>, private val oldList: List<Track>) : DiffUtil.Callback() {
    override fun getOldListSize() = oldList.size

    override fun getNewListSize() = newList.size

    /**
     * Identity needs both id and order, so a track whose order changed counts as removed and
     * inserted rather than moved.
     */
    override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int) =
        oldList[oldItemPosition].let { old -> newList[newItemPosition].let { old.id == it.id && old.order == it.order } }

    /**
     * Contents use Track's equals, so any changed field rebinds the row.
     */
    override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int) = oldList[oldItemPosition] == newList[newItemPosition]
}
