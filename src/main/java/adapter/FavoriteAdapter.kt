/*
 * Shows the user's favorite tracks in a RecyclerView and drives a multi-select mode with a
 * contextual action bar. Each row's ViewHolder wires its own listeners. A tap plays the track. A
 * long press opens the action mode and anchors a selection. The add button posts an event and
 * reloads favorites. Drag events from RecyclerviewCustom feed applyDragSelection. Every selection
 * change goes through setItemSelected, which keeps two pieces of state in step: track hash codes
 * in selectedIds, and list indices in mActionCall.selectedPositions. ActionCallback runs the menu
 * commands on those indices and clears all selection state when the mode is destroyed.
 */
package adapter

import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.valledex.musicplayer.R
import com.valledex.musicplayer.activities.TrackActivity
import com.valledex.musicplayer.views.RecyclerviewCustom
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import kotlin.coroutines.CoroutineContext
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import app.binding.ItemNewFavoriteBinding
import app.media.model.AdapterRefreshEvent
import app.media.model.Track
import app.media.model.SelectableTrack
import app.ui.DurationFormatter
import app.ui.MediaPlaylistUtils
import app.ui.TrackRepository
import app.ui.ViewKt.runInBackground
import theme.TracksDiff
import callback.AdapterCallback
import app.selection.SelectionCallback

/**
 * The class implements CoroutineScope through the injected coroutineContext, so every launch in
 * the ViewHolder and in ActionCallback runs in the caller's context. favoriteList is the caller's
 * own list, and updateFavorites changes it in place.
 */
class FavoriteAdapter(
    private val activity: Activity,
    private val favoriteList: MutableList<Track>,
    private val recyclerView: RecyclerviewCustom,
    private val adapterCallbackFavorite: AdapterCallback,
    override val coroutineContext: CoroutineContext,
) : RecyclerView.Adapter<FavoriteAdapter.ViewHolder>(), CoroutineScope {

    private var headerCount = 0 // Amount of items in the header.

    // Multi-Select
    private var actionMode: ActionMode? = null
    /**
     * Selection is keyed by Track.hashCode(), so the highlight in updateSelectionState follows the
     * track value rather than the row. Tracks with equal hash codes count as one selection.
     */
    private var selectedIds = LinkedHashSet<Int>()
    /**
     * This is the anchor index for dragSelectTo, and -1 means no anchor. It is reset by selectAll,
     * by toggleSelection and by onDragRange after a multi-item range.
     */
    private var lastDragPosition = -1

    /**
     * Kotlin runs init blocks and property initializers in textual order, so this runs before
     * mActionCall below is assigned. The listener's methods reach mActionCall only later, through
     * setItemSelected.
     */
    init {
        setupDragListener()
    }

    private var mActionCall: SelectionCallback = ActionCallback()

    /**
     * This reports pos to the RecyclerView. If an anchor exists, it selects every index between
     * the anchor and pos inclusive, without a per-item title update, then refreshes the title
     * once. For example, anchor 2 and pos 5 select 2, 3, 4 and 5. The first call from
     * startSelection has no anchor, so it only records pos.
     */
    private fun dragSelectTo(pos: Int) {
        recyclerView.setDragSelectActive(pos)
        if (lastDragPosition != -1) {
            val min: Int = min(lastDragPosition, pos)
            val max: Int = max(lastDragPosition, pos)
            var i = min
            while (i <= max) {
                setItemSelected(true, i, false)
                i++
            }
            updateSelectionCount()
        }
        lastDragPosition = pos
    }

    /**
     * This walks list indices 0 until itemCount minus headerCount. When deselecting, the set
     * empties, so setItemSelected finishes the action mode along the way.
     */
    private fun selectAll(selected: Boolean) {
        val count = itemCount - headerCount
        if (count > 0) {
            for (i in 0 until count) {
                setItemSelected(selected, i, false)
            }
        }
        lastDragPosition = -1
        updateSelectionCount()
    }

    /**
     * There are three cases. If the drag is back on its start, everything in the previous range
     * except the start is cleared. If the target is above the start, the method selects
     * target..start and deselects the previous rows outside that span. For example, start 5,
     * target 2 and a previous range 1..7 select 2 to 5, then clear 1, 6 and 7. A target below the
     * start is the mirror case.
     */
    private fun applyDragSelection(
        startPosition: Int,
        targetPosition: Int,
        lastDragStartSelect: Int,
        lastDragStopSelect: Int,
    ) {
        if (startPosition == targetPosition) {
            (lastDragStartSelect..lastDragStopSelect)
                .filter { position: Int -> position != startPosition }
                .forEach { position: Int -> setItemSelected(false, position, true) }
        } else if (targetPosition < startPosition) {
            if (targetPosition <= startPosition) {
                var i = targetPosition
                while (i <= startPosition) {
                    setItemSelected(true, i, true)
                    i++
                }
            }
            if (lastDragStartSelect > -1 && lastDragStartSelect < targetPosition) {
                (lastDragStartSelect until targetPosition)
                    .filter { position: Int -> position != startPosition }
                    .forEach { position: Int -> setItemSelected(false, position, true) }
            }
            if (lastDragStopSelect > -1) {
                // This range is empty when lastDragStopSelect is not past startPosition, so
                // nothing is cleared then.
                for (i in startPosition + 1..lastDragStopSelect) {
                    setItemSelected(false, i, true)
                }
            }
        } else { // targetPosition > startPosition
            if (startPosition <= targetPosition) {
                var i = startPosition
                while (i <= targetPosition) {
                    setItemSelected(true, i, true)
                    i++
                }
            }
            if (lastDragStopSelect > -1 && lastDragStopSelect > targetPosition) {
                (targetPosition + 1..lastDragStopSelect)
                    .filter { position: Int -> position != startPosition }
                    .forEach { position: Int -> setItemSelected(false, position, true) }
            }
            if (lastDragStartSelect > -1) {
                for (i in lastDragStartSelect until startPosition) {
                    setItemSelected(false, i, true)
                }
            }
        }
    }

    /**
     * onDragStart selects the touched position as given. onDragRange subtracts headerCount from
     * the target and the previous bounds, clamping the first two at 0, before applying the range.
     */
    private fun setupDragListener() {
        recyclerView.setupDragListener(object : RecyclerviewCustom.DragListener {
            override fun onDragStart(position: Int) {
                setItemSelected(true, position, true)
            }

            override fun onDragRange(
                startPosition: Int,
                targetPosition: Int,
                lastDragStartSelect: Int,
                lastDragStopSelect: Int,
            ) {
                val rangeStart = max(0, targetPosition - headerCount)
                val lastStart = max(0, lastDragStartSelect - headerCount)
                applyDragSelection(
                    startPosition,
                    rangeStart,
                    lastStart,
                    lastDragStopSelect - headerCount
                )
                // After a range that spanned more than one item, the anchor is dropped so a later
                // dragSelectTo does not fill from a stale index.
                if (lastDragStartSelect != lastDragStopSelect) {
                    lastDragPosition = -1
                }
            }
        })
    }

    // Change color item selection
    private fun updateSelectionState(itemView: View, track: Track) {
        // The row container is marked selected when its track's hash is in selectedIds. The safe
        // call skips layouts that have no R.id.root view.
        itemView.findViewById<ConstraintLayout>(R.id.root)?.let { container ->
            container.isSelected = selectedIds.contains(track.hashCode())
        }
    }

    /**
     * animated controls the per-call title update, so bulk loops pass false and refresh the title
     * once at the end. An empty selection finishes the action mode, which leads to
     * onDestroyActionMode.
     */
    private fun setItemSelected(selected: Boolean, position: Int, animated: Boolean) {
        val trackHashCode: Int? = favoriteList.getOrNull(position)?.hashCode()
        // The call is a no-op when the state already matches. Deselecting an index that is out of
        // range also returns here, because its hash is null and null is never in the set.
        if (selected && selectedIds.contains(trackHashCode) || !selected && !selectedIds.contains(trackHashCode)) {
            return
        }
        if (selected) {
            // An out-of-range index gives a null hash, so nothing is added, yet the row is still
            // notified below.
            if (trackHashCode != null) {
                selectedIds.add(trackHashCode)
                mActionCall.selectedPositions.add(position)
            }
        } else {
            selectedIds.remove(trackHashCode)
            mActionCall.selectedPositions.remove(position)
        }
        // Redrawing the row makes onBindViewHolder reapply the highlight.
        notifyItemChanged(position + headerCount)

        if (animated) {
            updateSelectionCount()
        }
        if (selectedIds.isEmpty()) {
            actionMode?.finish()
        }
    }

    private fun updateSelectionCount() {
        // The title shows selected count over total, for example "3/12" for 3 of 12 tracks.
        actionMode?.title = "${selectedIds.size}/${favoriteList.size}"
    }

    fun finishActionMode() {
        // Finishing the mode calls ActionCallback.onDestroyActionMode, which clears the selection.
        // Nulling the field afterwards keeps it cleared even when the mode was already gone.
        actionMode?.finish()
        actionMode = null
    }


    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Positions past the end of the list bind nothing.
        val model = favoriteList.getOrNull(position) ?: return
        holder.bind(model) { itemView, _ -> updateSelectionState(itemView, model) }
        holder.itemView.tag = holder
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val binding = ItemNewFavoriteBinding.inflate(inflater, parent, false)
        return ViewHolder(binding)
    }

    fun updateFavorites(files: List<Track>) {
        // The diff is computed between the new files and the current contents and dispatched
        // before the list is replaced. The same list instance then receives the new items, so the
        // caller's reference stays current.
        val diffResult = DiffUtil.calculateDiff(TracksDiff(files, favoriteList))
        diffResult.dispatchUpdatesTo(this)
        favoriteList.clear()
        favoriteList.addAll(files)
    }

    override fun getItemCount(): Int = favoriteList.size

    inner class ViewHolder(binding: ItemNewFavoriteBinding) : RecyclerView.ViewHolder(binding.root) {

        private val imgItemFavorite: ImageView = binding.imgItemFavorite
        private val imgAddItemFavorite: ImageView = binding.imgAddItemFavorite
        private val tvTitleItemFavorite: TextView = binding.tvTitleItemFavorite
        private val tvDurationItemFavorite: TextView = binding.tvDurationItemFavorite

        private fun onAddClick(track: Track) {
            // This posts a SelectableTrack event for the track. It then reloads favorites off the
            // main thread on Dispatchers.IO and diffs them back in the scope's context. The local
            // favoriteList shadows the adapter field.
            launch {
                val favoriteList = ArrayList<Track>()
                EventBus.getDefault().post(SelectableTrack(track, true))
                withContext(Dispatchers.IO) {
                    favoriteList.addAll(TrackRepository.getInstance(activity).favorites)
                }
                updateFavorites(favoriteList)
            }
        }

        private fun onItemLongClick(view: View): Boolean {
            startSelection()
            return true
        }

        /**
         * Only the first long press opens the action mode and activates the callback. Every long
         * press converts the row to a list index, selects it and anchors drag selection there. The
         * cast requires the activity to be an AppCompatActivity, otherwise it throws
         * ClassCastException.
         */
        private fun startSelection() {
            if (actionMode == null) {
                actionMode = (activity as AppCompatActivity).startSupportActionMode(mActionCall)
                mActionCall.setActive(true)
                updateSelectionCount()
                notifyItemChanged(adapterPosition)
            }
            val adapterPosition = adapterPosition - headerCount
            setItemSelected(true, adapterPosition, true)
            dragSelectTo(adapterPosition)
        }

        private fun toggleSelection(track: Track) {
            // In selection mode a tap flips the row. Otherwise the whole favorites list becomes
            // the playing list, and TrackActivity opens with the track as JSON and a restart flag.
            if (mActionCall.isActive()) {
                val currentPosition = adapterPosition - headerCount
                val isSelected =
                    selectedIds.contains(favoriteList.getOrNull(currentPosition)?.hashCode())
                setItemSelected(!isSelected, currentPosition, true)
                if (selectedIds.isEmpty()) {
                    actionMode?.finish()
                }
                notifyItemChanged(adapterPosition)
            } else {
                TrackRepository.setPlayingList(activity, favoriteList) {
                    val intent = Intent(activity, TrackActivity::class.java)
                    intent.putExtra("track", Gson().toJson(track))
                    intent.putExtra("RESTART_PLAYER", true)
                    activity.startActivity(intent)
                }
            }
            // Any tap drops the drag anchor, so the next drag starts fresh.
            lastDragPosition = -1
        }

        fun bind(track: Track, callback: (View, Int) -> Unit): View {
            // Album art is requested at 300 by 300 with a placeholder. Listeners are reattached on
            // every bind, so each one captures the track now shown in this row.
            Glide.with(activity)
                .load(track.albumArt)
                .apply(RequestOptions().override(300, 300))
                .placeholder(R.drawable.ic_bg_item_imgae)
                .into(imgItemFavorite)
            tvTitleItemFavorite.text = track.title
            tvDurationItemFavorite.text =
                DurationFormatter.formatMsDuration(track.duration)

            imgAddItemFavorite.setOnClickListener { onAddClick(track) }

            // The callback passes the row view to updateSelectionState, which reapplies the
            // selection highlight.
            callback(itemView, adapterPosition)

            itemView.setOnClickListener { toggleSelection(track) }

            itemView.setOnLongClickListener { onItemLongClick(it) }
            return itemView
        }
    }

    inner class ActionCallback : SelectionCallback() {

        override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
            when (item?.itemId) {
                // On IO, each selected index is looked up in favoriteList. The track is removed
                // from the favorites playlist by id and its favorite flag is cleared by path. A
                // refresh event is then posted and the owner's callback is invoked. After that,
                // the action mode is finished in the scope's context.
                R.id.cab_remove -> launch {
                    withContext(Dispatchers.IO) {
                        selectedPositions.forEach { position ->
                            val track =  favoriteList[position]
                            TrackRepository.getInstance(activity).removeTrack(track.id, TrackRepository.FAVORITES_PLAYLIST_POSITION)
                            TrackRepository.getInstance(activity)
                                .updateFavorite(false, track.path)
                        }
                        EventBus.getDefault().post(AdapterRefreshEvent())
                        adapterCallbackFavorite.refresh()
                    }
                    finishActionMode()
                }

                R.id.cab_add_to_playlist -> {
                    // The selected indices are turned into tracks. The completion callback closes
                    // the action mode and nulls the field.
                    runInBackground {
                        val selectedTracks = mutableListOf<Track>()
                        selectedPositions.forEach { position ->
                            selectedTracks.add(favoriteList[position])
                        }
                        MediaPlaylistUtils.addToPlaylist(activity, selectedTracks) {
                            actionMode?.finish()
                            actionMode = null
                        }
                    }
                }

                R.id.cab_add_to_queue -> {
                    runInBackground {
                        val selectedTracks = mutableListOf<Track>()
                        selectedPositions.forEach { position ->
                            selectedTracks.add(favoriteList[position])
                        }
                        MediaPlaylistUtils.addToQueue(activity, selectedTracks) {
                            actionMode?.finish()
                            actionMode = null
                        }
                    }
                }

                R.id.cab_select_all -> selectAll(true)
            }
            return false
        }

        override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            // The cab_tracks_playlist menu is inflated here, and returning true lets the action
            // mode be created.
            mode?.menuInflater?.inflate(R.menu.cab_tracks_playlist, menu)
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            // cab_delete is hidden because removal goes through cab_remove.
            val menuDelete = menu?.findItem(R.id.cab_delete)
            menuDelete?.isVisible = false
            return false
        }

        override fun onDestroyActionMode(mode: ActionMode?) {
            // actionMode is nulled before selectAll(false), so the finish call inside
            // setItemSelected does not re-enter this mode. The previously selected rows are
            // redrawn, then every row is deselected and both sets are emptied.
            setActive(false)
            actionMode = null
            selectedPositions.forEach { position ->
                notifyItemChanged(position)
            }
            selectAll(false)
            selectedIds.clear()
            selectedPositions.clear()
        }
    }
}
