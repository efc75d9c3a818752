/*
 * A RecyclerView adapter that lists tracks, starts playback when a row is tapped, and runs a
 * multi-select contextual action mode that a long press opens and dragging extends. Selection is
 * held twice: as track hash codes in selectedIds, and as list positions in
 * actionCallback.selectedPositions. toggleSelection is the one path that keeps both in step,
 * redraws the row, refreshes the "n/total" title and finishes the mode once nothing is selected.
 * The action menu works on the selected positions: add to playlist or queue, remove from the list
 * and repository, delete files behind a progress dialog, or select all. updateTracks dispatches a
 * DiffUtil result and then replaces the list contents in place.
 */
package adapter

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.binding.DialogMessageBinding
import app.binding.ItemAllTrackBinding
import app.media.model.AdapterRefreshEvent
import app.media.model.Track
import app.selection.SelectionCallback
import app.ui.DurationFormatter
import app.ui.MediaPlaylistUtils
import app.ui.TrackRepository
import app.ui.ViewKt.runInBackground
import com.valledex.musicplayer.R
import com.valledex.musicplayer.activities.TrackActivity
import com.valledex.musicplayer.views.FastScrollerCustom
import com.valledex.musicplayer.views.RecyclerviewCustom
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import theme.MediaFileUtils
import theme.TracksDiff
import kotlin.coroutines.CoroutineContext
import kotlin.math.max
import kotlin.math.min

/**
 * tracks is edited in place by the remove action and by updateTracks, so the caller's list sees
 * those changes; every launch below runs in the supplied coroutineContext.
 */
class TrackAdapter(
    private val activity: Activity,
    private val tracks: MutableList<Track>,
    private val recyclerView: RecyclerviewCustom,
    private val fastScroller: FastScrollerCustom,
    override val coroutineContext: CoroutineContext
) : RecyclerView.Adapter<TrackAdapter.TrackViewHolder>(), CoroutineScope {

    /**
     * Hash codes of the selected tracks, used to draw a row's selected state and to count the
     * title; the matching positions live in actionCallback.selectedPositions.
     */
    private val selectedIds = mutableSetOf<Int>()
    private var actionMode: ActionMode? = null
    /**
     * Offset between adapter positions and list indices, subtracted at every conversion; at 0 both
     * are the same number.
     */
    private val headerCount = 0
    /**
     * Position of the last long press, or -1 when there is none; a later long press selects the
     * whole span between the two, and taps, selectAll and multi-row drags reset it.
     */
    private var dragStart: Int = -1


    inner class TrackViewHolder(private val binding: ItemAllTrackBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * Listeners are reattached on every bind so they capture this row's track, and onBind gets
         * the item view so the adapter can set its selected state.
         */
        fun bind(track: Track, onBind: (view: View, position: Int) -> Unit) = with(itemView) {
            binding.tvTitleAllTrack.text = track.title
            binding.tvSingerAllTrack.text = track.artist
            binding.tvAllTrackDuration.text = DurationFormatter.formatMsDuration(track.duration)
            // Glide decodes the art at 300x300 and shows the placeholder until it loads.
            Glide.with(activity)
                .load(track.albumArt)
                .apply(RequestOptions().override(300, 300))
                .placeholder(R.drawable.ic_bg_item_imgae)
                .into(binding.imgThumbAllTrack)
            onBind(this, adapterPosition)
            setOnClickListener { onItemClick(track) }
            setOnLongClickListener {
                startDragSelection()
                true
            }
            this
        }

        private fun onItemClick(track: Track) {
            // While the mode is active, a tap flips the row's selection instead of playing, judged
            // by the hash of the track now at that position.
            if (actionCallback.isActive) {
                toggleSelection(
                    !selectedIds.contains(tracks.getOrNull(adapterPosition - headerCount)?.hashCode()),
                    adapterPosition - headerCount,
                    true
                )
                if (selectedIds.size == 0) actionMode?.finish()
                notifyItemChanged(adapterPosition)
            } else {
                // Outside selection mode, the whole list becomes the playing list, and only after
                // that completes is the player opened with the tapped track as JSON plus a restart
                // flag.
                TrackRepository.setPlayingList(activity, tracks) {
                    val intent = Intent(activity, TrackActivity::class.java)
                    intent.putExtra("track", Gson().toJson(track))
                    intent.putExtra("RESTART_PLAYER", true)
                    activity.startActivity(intent)
                }
            }
            dragStart = -1
        }

        /**
         * The first long press opens the action mode; every long press selects its row and passes
         * the position on to startDragSelect for dragging and range filling.
         */
        private fun startDragSelection() {
            if (actionMode == null) {
                actionMode = (activity as AppCompatActivity).startSupportActionMode(actionCallback)
                actionCallback.isActive = true
                updateSelectionTitle()
                notifyItemChanged(adapterPosition)
            }
            toggleSelection(true, adapterPosition - headerCount, true)
            startDragSelect(adapterPosition - headerCount)
        }
    }

    /**
     * Its menu handlers read selectedPositions, which toggleSelection fills, and
     * onDestroyActionMode resets all selection state.
     */
    inner class ActionModeCallback : SelectionCallback() {

        override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
            when (item?.itemId) {
                R.id.cab_add_to_playlist -> {
                    val selectedTracks = mutableListOf<Track?>()
                    // The selected tracks are gathered off the main thread, and the mode is
                    // finished only in the addToPlaylist completion callback.
                    runInBackground {
                        for (selectedItem in selectedPositions) {
                            selectedTracks.add(tracks[selectedItem])
                        }
                        MediaPlaylistUtils.addToPlaylist(activity, selectedTracks) {
                            this@TrackAdapter.actionMode?.finish()
                            this@TrackAdapter.actionMode = null
                        }
                    }
                }

                R.id.cab_add_to_queue -> {
                    val selectedTracks = mutableListOf<Track?>()
                    runInBackground {
                        for (selectedItem in selectedPositions) {
                            selectedTracks.add(tracks[selectedItem])
                        }
                        MediaPlaylistUtils.addToQueue(activity, selectedTracks) {
                            this@TrackAdapter.actionMode?.finish()
                            this@TrackAdapter.actionMode = null
                        }
                    }
                }

                R.id.cab_remove -> {
                    val selectedTracks = mutableListOf<Track>()
                    launch {
                        withContext(Dispatchers.Main) {
                            // Highest index first so removals don't shift the remaining positions
                            selectedPositions.sortDescending()
                            // With positions [4, 1], index 4 is removed first, so index 1 still
                            // names the same track.
                            for (selectedItem in selectedPositions) {
                                selectedTracks.add(tracks[selectedItem])
                               tracks.removeAt(selectedItem)
                                notifyItemRemoved(selectedItem)
                            }
                            fastScroller.refresh()
                        }
                        // Repository removal runs on IO only after the rows are gone from the
                        // screen; then listeners get the refresh event and the mode closes.
                        withContext(Dispatchers.IO) {
                            TrackRepository.getInstance(activity).removeTracks(selectedTracks)
                        }
                        EventBus.getDefault().post(AdapterRefreshEvent())
                        finishActionMode()
                    }
                }

                R.id.cab_delete -> {
                    // The dialog gets the live position list, which it sorts before deleting.
                    showDeleteDialog(selectedPositions)
                }

                R.id.cab_select_all -> selectAll(true)
            }
            return false
        }

        override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            // Returning true lets the mode start with the inflated menu.
            mode?.menuInflater?.inflate(R.menu.cab_tracks_playlist, menu)
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            return false
        }

        override fun onDestroyActionMode(mode: ActionMode?) {
            // actionMode is nulled before selectAll(false), so the dismissSelectionMode calls that
            // deselecting triggers find no mode to finish again.
            isActive = false
            actionMode = null
            // Rows are redrawn before the position list is cleared, while it still names them.
            for (selectedItem in selectedPositions) {
                notifyItemChanged(selectedItem)
            }
            selectAll(false)
            selectedPositions.clear()
            selectedIds.clear()
        }
    }

    private val actionCallback = ActionModeCallback()

    /**
     * Runs after actionCallback is initialised, since property initialisers and init blocks run in
     * source order.
     */
    init {
        setupDragListener()
    }

    /**
     * Each index goes through toggleSelection with title updates held back, and the title is
     * written once at the end; deselecting the last one also dismisses the mode.
     */
    private fun selectAll(select: Boolean) {
        val count = itemCount - headerCount
        if (count > 0) {
            for (i in 0 until count) {
                toggleSelection(select, i, false)
            }
        }
        dragStart = -1
        updateSelectionTitle()
    }

    private fun setupDragListener() {
        recyclerView.setupDragListener(object : RecyclerviewCustom.DragListener {
            override fun onDragStart(position: Int) {
                // The row where a drag begins is selected right away.
                toggleSelection(true, position, true)
            }

            override fun onDragRange(
                anchor: Int,
                current: Int,
                minReached: Int,
                maxReached: Int
            ) {
                // Positions become list indices clamped at 0, while the anchor is passed
                // unchanged.
                updateDragRange(
                    anchor,
                    max(0, current - headerCount),
                    max(0, minReached - headerCount),
                    maxReached - headerCount
                )
                // The anchor survives only while the drag has reached a single row.
                if (minReached != maxReached) {
                    dragStart = -1
                }
            }
        })
    }

    /**
     * current is the row under the finger and anchor the row the drag started on. Anchor 2 and
     * row 5 selects 2..5 and clears 6..maxReached; anchor 5 and row 2 selects 2..5 and clears the
     * rest. A row past the last index is ignored by toggleSelection when deselecting.
     */
    private fun updateDragRange(
        anchor: Int,
        current: Int,
        minReached: Int,
        maxReached: Int
    ) {
        // The finger is back on the anchor row, so every reached row except the anchor is cleared.
        if (anchor == current) { //First swipe
            for (i in minReached..maxReached) {
                if (i != anchor) {
                    toggleSelection(false, i, true)
                }
            }
        } else if (current < anchor) { //Swiped up
            // Anchor 5, finger on 2, reached 1..7: rows 2..5 are selected, 1 is cleared by the
            // next block, and 6..7 by the one after.
            for (i in current..anchor) { //Select between the finger's row and the anchor
                if (i <= anchor) {
                    toggleSelection(true, i, true)
                }
            }
            //Deselect if not between First and Last selected item
            if (minReached > -1 && minReached < current) {
                for (i in minReached until current) {
                    if (i != anchor) toggleSelection(false, i, true)
                }
            }
            //Deselect below last selected item
            if (maxReached > -1 && (anchor + 1) <= maxReached) {
                for (i in anchor + 1..maxReached) {
                    toggleSelection(false, i, true)
                }
            }
        } else {
            // Swiped down
            for (i in anchor..current) {
                // Anchor 2, finger on 5, reached 0..7: rows 2..5 are selected, 6..7 cleared below,
                // then 0..1.
                if (i <= current) {
                    toggleSelection(true, i, true)
                }
            }
            //Deselect if not between First and Last selected item
            if (maxReached > -1 && maxReached > current) {
                for (i in current + 1..maxReached) {
                    if (i != anchor) toggleSelection(false, i, true)
                }
            }
            //Deselect above last selected item
            if (minReached > -1 && minReached < anchor) {
                for (i in minReached until anchor) {
                    toggleSelection(false, i, true)
                }
            }
        }
    }

    /**
     * Asking for a state the row already has does nothing, which lets the drag code repeat calls
     * over the same rows.
     */
    private fun toggleSelection(select: Boolean, position: Int, updateTitle: Boolean) {
        val trackHashCode = tracks.getOrNull(position)?.hashCode()
        // A position past the list end yields a null hash that selectedIds never holds, so
        // deselecting it returns here.
        if (!select && !selectedIds.contains(trackHashCode)) return
        if (select && selectedIds.contains(trackHashCode)) return
        if (select) {
            trackHashCode?.let {
                selectedIds.add(it)
                actionCallback.selectedPositions.add(position)
            }
        } else {
            trackHashCode?.let { selectedIds.remove(it) }
            actionCallback.selectedPositions.remove(position)
        }
        notifyItemChanged(position + headerCount)
        if (updateTitle) updateSelectionTitle()
        // This is how clearing the last row, by tap or drag, closes the action mode.
        if (selectedIds.isEmpty()) dismissSelectionMode()
    }

    private fun updateItemSelection(holder: View, track: Track) {
        // The row's root ConstraintLayout drives the selected look; the null-safe call skips rows
        // without one.
        val container = holder.findViewById<ConstraintLayout>(R.id.root)
        container?.isSelected = selectedIds.contains(track.hashCode())
    }

    private fun updateSelectionTitle() {
        // Three of forty tracks selected reads "3/40".
        actionMode?.title = "${selectedIds.size}/${tracks.size}"
    }

    /**
     * Also drops the reference here, while dismissSelectionMode leaves that to
     * onDestroyActionMode.
     */
    fun finishActionMode() {
        actionMode?.finish()
        actionMode = null
    }

    fun dismissSelectionMode() {
        actionMode?.finish()
    }

    /**
     * Long presses on row 3 then row 7 select 3..7 on the second call and leave dragStart at 7.
     */
    fun startDragSelect(position: Int) {
        recyclerView.setDragSelectActive(position)
        if (dragStart != -1) {
            val min = min(dragStart, position)
            val max = max(dragStart, position)
            for (i in min..max) {
                toggleSelection(true, i, false)
            }
            updateSelectionTitle()
        }
        dragStart = position
    }

    /**
     * Queues the track ids in the order their positions were selected.
     */
    fun queueSelectedTracks() {
        for (id in actionCallback.selectedPositions) {
            TrackRepository.getInstance(activity).addToQueue(tracks[id].id)
        }
    }

    /**
     * The dialog can't be cancelled from outside, and the listeners are wired after show() so its
     * content view exists for findViewById.
     */
    private fun showDeleteDialog(selectedTracks: MutableList<Int>) {
        val messageBinding = DialogMessageBinding.inflate(activity.layoutInflater)

        val builder = AlertDialog.Builder(activity, R.style.MyAlertDialogTheme)
            .setView(messageBinding.root).setCancelable(false)

        val dialog = builder.create().apply { show() }

        dialog.findViewById<TextView>(R.id.tvYesDialog)
            .apply { setOnClickListener { onDeleteConfirmed(dialog, selectedTracks, it) } }
        dialog.findViewById<TextView>(R.id.tvNoDialog)
            .apply { setOnClickListener { onDeleteCancelled(dialog, it) } }
    }

    private fun onDeleteConfirmed(dialog: AlertDialog, selectedTracks: MutableList<Int>, it: View) {
        // The message panel gives way to a loading panel before the IO work starts.
        launch {
            dialog.findViewById<ConstraintLayout>(R.id.ctrMessage).visibility = View.GONE
            dialog.findViewById<ConstraintLayout>(R.id.ctrLoadingDialog).visibility = View.VISIBLE
            withContext(Dispatchers.IO) {
                val files = arrayListOf<Any?>()
                val paths = arrayListOf<String>()
                // Positions are deleted in ascending order, and the counter shows the zero-based
                // index, so three tracks show 0/3, 1/3 and 2/3.
                selectedTracks.sort()
                for ((index, selected) in selectedTracks.withIndex()) {
                    val track = tracks[selected]
                    TrackRepository.getInstance(activity).deleteTrack(track.id)
                    files.add(MediaFileUtils.getContentUri(activity, Uri.parse(track.path)))
                    paths.add(track.path)

                    withContext(Dispatchers.Main) {
                        dialog.findViewById<TextView>(R.id.tvFileLoading)
                            .apply { text = "$index/${selectedTracks.size}" }
                    }
                }
                // Files are removed in one batch after every repository delete, using the
                // collected content URIs and paths together.
                MediaFileUtils.deleteFiles(activity, files, paths)

            }
            // Back on the launch context after the IO block ends.
            dialog.dismiss()
        }
    }

    private fun onDeleteCancelled(dialog: AlertDialog, it: View) {
        dialog.dismiss()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrackViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        // attachToParent is false because RecyclerView adds the view itself.
        return TrackViewHolder(ItemAllTrackBinding.inflate(inflater, parent, false))
    }

    override fun onBindViewHolder(holder: TrackViewHolder, position: Int) {
        // A position past the list end binds nothing.
        val track = tracks.getOrNull(position) ?: return
        holder.bind(track) { view, pos ->
            updateItemSelection(view, track)
        }
        holder.itemView.tag = holder
    }

    override fun getItemCount(): Int {
        return tracks.size
    }

    fun updateTracks(files: List<Track>) {
        // The diff is taken against the current contents before they are replaced, so the
        // dispatched notifications describe the change from old to new.
        val diffResult = DiffUtil.calculateDiff(TracksDiff(files, tracks))
        diffResult.dispatchUpdatesTo(this)
        tracks.apply {
            clear()
            addAll(files)
        }
    }
}
