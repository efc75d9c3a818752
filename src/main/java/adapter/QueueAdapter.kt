/*
 * Shows the play queue as a list of track rows. The user can reorder it by dragging a row's
 * handle, play a track by tapping it, and pick several rows to delete, select all or add to a
 * playlist. A long press opens a contextual action mode. From then on, taps toggle rows, a later
 * long press fills the range from the previous one, and the custom RecyclerView reports
 * drag-select ranges that moveSelectionRange turns into select and deselect calls. Selection is
 * kept twice, as track hash codes here and as positions inside the SelectionCallback, and
 * selectItem keeps both in step. currentPlayingIndex marks the playing row and is shifted on each
 * delete and move.
 */
package adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import com.valledex.musicplayer.R
import app.binding.ItemTrackQueueBinding
import app.media.model.Track
import app.ui.MediaPlaylistUtils
import app.ui.TrackRepository
import app.ui.DurationFormatter
import com.valledex.musicplayer.callback.DragStartCallback
import com.valledex.musicplayer.callback.ItemTouchAdapter
import com.valledex.musicplayer.callback.ItemTouchCallback
import app.selection.SelectionCallback
import com.valledex.musicplayer.services.MusicService
import com.valledex.musicplayer.views.RecyclerviewCustom
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import java.util.Collections
import kotlin.math.max

/**
 * The queue list is edited in place by delete and drag, so the caller's list sees every change.
 * The activity must be an AppCompatActivity, because a long press casts it to start the support
 * action mode.
 */
class QueueAdapter(
    private val activity: Activity,
    private val queue: MutableList<Track>,
    private val currentTrack: Track?,
    private val recyclerView: RecyclerviewCustom
) : RecyclerView.Adapter<QueueAdapter.TrackHolder>(),
    ItemTouchAdapter {

    /**
     * Selected rows are recorded by the track's hashCode, not by position, so a row keeps its
     * highlight when it moves. Rows whose tracks hash alike share one mark.
     */
    private val selectedIds = linkedSetOf<Int>()
    /**
     * Each read returns the list held by actionCallback. selectItem adds and removes here in step
     * with selectedIds, and onItemMove rewrites the entries when rows shift.
     */
    private val selectedPositions: MutableList<Int> get() = actionCallback.getSelectedPositions()
    private val actionCallback: SelectionCallback
    /**
     * Set in init to a closure over the ItemTouchHelper, so pressing a row's handle starts a drag.
     */
    private var dragListener: DragStartCallback
    /**
     * Anchor of the last long press, with -1 meaning none. Taps, select all and multi-row drag
     * ranges reset it.
     */
    private var dragStartPosition: Int = -1
    // Offset of the first track row within the adapter positions
    private val firstPosition = 0
    /**
     * With -1, no row is drawn in the playing colour.
     */
    private var currentPlayingIndex = -1
    private var actionMode: ActionMode? = null

    private fun setupDragListener() {
        // Positions from the drag-select start row are used as they are, while range ends are
        // shifted by firstPosition. Only firstRaw is clamped to 0, so a negative lastRaw reaches
        // the "> -1" checks in moveSelectionRange and skips their deselect loops.
        recyclerView.setupDragListener(object : RecyclerviewCustom.DragListener {
            override fun onDragStart(position: Int) {
                selectItem(true, position, true)
            }

            override fun onDragRange(firstDrag: Int, endDrag: Int, firstRaw: Int, lastRaw: Int) {
                moveSelectionRange(
                    firstDrag,
                    max(0, endDrag - firstPosition),
                    max(0, firstRaw - firstPosition),
                    lastRaw - firstPosition
                )
                // Once a drag covers more than one row, the long-press anchor is dropped, so the
                // next long press does not fill from a stale position.
                if (firstRaw != lastRaw) dragStartPosition = -1
            }
        })
    }

    init {
        // The drag listener is set before actionCallback is assigned. That order works because its
        // callbacks only fire on later touches.
        setupDragListener()
        val callback = ItemTouchCallback(this)
        val touchHelper = ItemTouchHelper(callback)
        touchHelper.attachToRecyclerView(recyclerView)
        dragListener = object : DragStartCallback {
            override fun onStartDrag(viewHolder: RecyclerView.ViewHolder) {
                touchHelper.startDrag(viewHolder)
            }
        }
        // Every matching id overwrites the index, so with duplicate ids the last match is marked
        // as playing.
        queue.forEachIndexed { index, track ->
            if (currentTrack?.id == track.id) {
                currentPlayingIndex = index
            }
        }

        actionCallback = object : SelectionCallback() {
            override fun onActionItemClicked(
                mode: ActionMode?,
                item: MenuItem?
            ): Boolean = item?.itemId.let {
                when (it) {
                    R.id.cab_delete -> {
                        // Positions are removed from the highest down, so earlier removals do not
                        // shift rows still to be removed. For example, with positions 2 and 5 and
                        // track 4 playing: removing 5 leaves it at 4, then removing 2 moves it to
                        // 3. Removing the playing row sets -1.
                        selectedPositions.sortedDescending().forEach { position ->
                            queue.removeAt(position)
                            if (position == currentPlayingIndex) currentPlayingIndex = -1
                            else if (position < currentPlayingIndex) currentPlayingIndex--
                            actionMode?.title = "${selectedIds.size}/${queue.size}"
                            notifyItemRemoved(position)
                        }
                        // Finishing the mode runs onDestroyActionMode, which wipes both selection
                        // records.
                        clearSelection()
                    }
                    R.id.cab_select_all -> {
                        selectAll(true)
                    }
                    R.id.cab_add_to_playlist -> {
                        MediaPlaylistUtils.addToPlaylist(
                            activity = activity,
                            tracks = selectedPositions.map { position ->
                                queue[position]
                            },
                            action = { clearSelection() }
                        )
                    }
                }
                false
            }

            override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
                if (mode != null) {
                    mode.menuInflater?.inflate(R.menu.menu_new_queue, menu)
                }
                // Returning true lets the action mode start, with the queue menu inflated when a
                // mode is given.
                return true
            }

            override fun onPrepareActionMode(
                mode: ActionMode?,
                menu: Menu?
            ): Boolean = false

            override fun onDestroyActionMode(mode: ActionMode?) {
                setActive(false)
                // actionMode is nulled before selectAll(false), so selectItem's finishActionMode
                // call is a no-op here rather than finishing the same mode again.
                actionMode = null
                // Rows are refreshed before the position list is emptied, so highlighted rows
                // redraw without their mark.
                selectedPositions.forEach { notifyItemChanged(it) }
                selectAll(false)
                // After a delete, entries for rows that no longer exist survive selectAll(false),
                // which only visits current rows. Both records are therefore cleared outright.
                selectedPositions.clear()
                selectedIds.clear()
            }
        }
    }

    fun finishActionMode() {
        actionMode?.finish()
    }

    /** The queue as it is now, with the mark on the track that plays. */
    fun setCurrentTrack(track: Track?) {
        // No match gives -1, which leaves no row marked.
        currentPlayingIndex = queue.indexOfFirst { it.id == track?.id }
        // Every row is rebound, so both the old and the new playing row redraw.
        notifyDataSetChanged()
    }

    fun startDragSelect(position: Int) {
        recyclerView.setDragSelectActive(position)
        // With an earlier anchor, every row between the two presses is selected, inclusive and in
        // either direction. For example, anchor 6 and press 2 select 2 to 6. The title is updated
        // once at the end.
        if (dragStartPosition != -1) {
            val minPosition = position.coerceAtMost(dragStartPosition)
            val maxPosition = position.coerceAtLeast(dragStartPosition)
            for (i in minPosition..maxPosition) {
                selectItem(
                    selected = true,
                    position = i,
                    updateTitle = false
                )
            }
            updateActionTitle()
        }
        // The new press becomes the anchor for the next long press.
        dragStartPosition = position
    }

    private fun bindSelection(itemView: View, track: Track) {
        itemView.findViewById<ConstraintLayout>(R.id.root)
            ?.isSelected = selectedIds.contains(track.hashCode())
    }

    private fun selectItem(selected: Boolean, position: Int, updateTitle: Boolean) {
        // A position outside the queue gives null, so it is treated as unselected and nothing is
        // added for it.
        val trackHash = queue.getOrNull(position)?.hashCode()
        val isSelected = trackHash != null && selectedIds.contains(trackHash)

        // A row already in the wanted state is left alone, so repeated calls over overlapping
        // ranges cause no extra redraws.
        if (selected && isSelected || !selected && !isSelected) return

        if (selected) {
            if (trackHash != null) {
                selectedIds.add(trackHash)
                selectedPositions.add(position)
            }
        } else {
            trackHash?.let { selectedIds.remove(it) }
            // On a MutableList<Int>, remove takes the value, so this drops the entry equal to
            // position rather than the entry at that index.
            selectedPositions.remove(position)
        }

        notifyItemChanged(firstPosition + position)
        if (updateTitle) {
            updateActionTitle()
        }

        // Deselecting the last row closes the action mode, which clears all selection state
        // through onDestroyActionMode.
        if (selectedIds.isEmpty()) {
            finishActionMode()
        }
    }

    private fun clearSelection() {
        actionMode?.finish()
        actionMode = null
    }

    private fun selectAll(selected: Boolean) {
        // Each row is changed without a title update, and the title is set once after the loop.
        for (i in 0 until itemCount - firstPosition) {
            selectItem(
                selected = selected,
                position = i,
                updateTitle = false
            )
        }
        dragStartPosition = -1
        updateActionTitle()
    }

    private fun updateActionTitle() {
        // Reads as selected over queue length, for example "3/10".
        actionMode?.title = "${selectedIds.size}/${queue.size}"
    }

    private fun moveSelectionRange(startDrag: Int, startSel: Int, endDrag: Int, endSel: Int) {
        // startDrag is the row where the drag began, startSel the row it has reached, and endDrag
        // to endSel the earlier range whose rows beyond the new span get deselected. For example,
        // origin 3, reach 6 and earlier range 3 to 8 take the last branch: rows 3 to 6 are
        // selected and rows 7 to 8 deselected.
        when {
            // Back on the origin row: everything in the earlier range except the origin is
            // deselected.
            startDrag == startSel -> {
                for (i in endDrag..endSel) {
                    if (i != startDrag) {
                        selectItem(
                            selected = false,
                            position = i,
                            updateTitle = true
                        )
                    }
                }
            }
            // Dragging upward: rows from the reached row to the origin are selected. Rows above
            // the reached row and rows below the origin that the earlier range covered are
            // deselected.
            startSel < startDrag -> {
                for (i in startSel..startDrag) {
                    selectItem(
                        selected = true,
                        position = i,
                        updateTitle = true
                    )
                }
                if (endDrag in 0..<startSel) {
                    for (i in endDrag..<startSel) {
                        if (i != startDrag) {
                            selectItem(
                                selected = false,
                                position = i,
                                updateTitle = true
                            )
                        }
                    }
                }
                if (endSel > -1) {
                    for (i in startDrag + 1..endSel) {
                        selectItem(
                            selected = false,
                            position = i,
                            updateTitle = true
                        )
                    }
                }
            }
            else -> {
                for (i in startDrag..startSel) {
                    selectItem(
                        selected = true,
                        position = i,
                        updateTitle = true
                    )
                }
                if (endSel > -1 && endSel > startSel) {
                    for (i in startSel + 1..endSel) {
                        if (i != startDrag) {
                            selectItem(
                                selected = false,
                                position = i,
                                updateTitle = true
                            )
                        }
                    }
                }
                if (endDrag > -1 && endDrag < startDrag) {
                    for (i in endDrag..<startDrag) {
                        selectItem(
                            selected = false,
                            position = i,
                            updateTitle = true
                        )
                    }
                }
            }
        }
    }

    override fun onBindViewHolder(holder: TrackHolder, position: Int) {
        // A position past the end of the queue binds nothing, and the row keeps whatever it showed
        // before.
        val track = queue.getOrNull(position) ?: return

        holder.bind(track) { itemView, _ ->
            bindSelection(
                itemView = itemView,
                track = track
            )
        }

        holder.itemView.tag = holder
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): TrackHolder {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        val binding = ItemTrackQueueBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return TrackHolder(binding)
    }

    override fun onItemMove(fromPosition: Int, toPosition: Int) {
        // Adjacent swaps carry the row step by step, so the rows in between keep their order. For
        // example, moving 1 to 4 swaps 1–2, 2–3 and 3–4, and the old rows 2 to 4 end up at 1 to 3.
        if (fromPosition < toPosition) {
            for (i in fromPosition until toPosition) {
                Collections.swap(queue, i, i + 1)
            }
        } else {
            for (i in fromPosition downTo toPosition + 1) {
                Collections.swap(queue, i, i - 1)
            }
        }
        notifyItemMoved(fromPosition, toPosition)

        // The playing track and the selected rows keep their marks: a row moves with itself, or
        // shifts by one when the moved row crosses it.
        fun moved(position: Int) = when (position) {
            fromPosition -> toPosition
            in fromPosition + 1..toPosition -> position - 1
            in toPosition until fromPosition -> position + 1
            else -> position
        }
        // For example, moving 1 to 4 maps 1 to 4 and 3 to 2, while moving 4 to 1 maps 2 to 3. -1
        // matches no case and stays -1.
        currentPlayingIndex = moved(currentPlayingIndex)
        for (i in selectedPositions.indices) selectedPositions[i] = moved(selectedPositions[i])

        // This is sent after every move, so the service side hears each reorder step.
        TrackRepository.sendAction(activity, "com.valledex.musicplayer.action.UPDATE_NEXT_TRACK")
    }

    override fun onRowSelected(viewHolder: BaseViewHolder) {}

    override fun onRowClear(viewHolder: BaseViewHolder) {}

    override fun getItemCount(): Int = queue.size

    inner class TrackHolder(private val binding: ItemTrackQueueBinding) :
        BaseViewHolder(binding.root) {

        private val titleTextView = binding.tvTitleTrackQueue
        private val singerTextView = binding.tvSingerTrackQueue
        private val durationTextView = binding.tvDurationTrackQueue

        private val imgScrollSongQueue = binding.imgScrollTrackQueue
        @SuppressLint("ClickableViewAccessibility")
        fun bind(track: Track, callback: (View, Int) -> Unit) {
            titleTextView.text = track.title
            singerTextView.text = track.artist
            durationTextView.text = DurationFormatter.formatMsDuration(track.duration)
            Glide.with(activity)
                .load(track.albumArt)
                .apply(RequestOptions().override(300, 300))
                .placeholder(R.drawable.ic_bg_item_imgae)
                .into(binding.imgThumbView)

            // A press on the handle starts an ItemTouchHelper drag. Returning false leaves the
            // event to the view's other handling.
            imgScrollSongQueue.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    dragListener.onStartDrag(this)
                }

                return@setOnTouchListener false
            }

            // The playing mark comes from the row's current adapter position, so it follows
            // currentPlayingIndex after moves and deletes.
            val playingColor = if (currentPlayingIndex == bindingAdapterPosition) {
                R.color.orange_flamingo
            } else {
                R.color.text_radio_button_color
            }
            titleTextView.setTextColor(ContextCompat.getColor(activity, playingColor))
            singerTextView.setTextColor(ContextCompat.getColor(activity, playingColor))
            durationTextView.setTextColor(ContextCompat.getColor(activity, playingColor))

            callback(itemView, bindingAdapterPosition)

            itemView.setOnClickListener {
                val mode = actionMode
                // Selection mode is read from the callback's active flag, not from actionMode.
                if (actionCallback.isActive()) {
                    val selectPos = bindingAdapterPosition - firstPosition
                    val selected =
                        queue.getOrNull(selectPos)?.let { selectedIds.contains(it.hashCode()) }
                    selectItem(
                        selected = selected != true,
                        position = selectPos,
                        updateTitle = true
                    )

                    if (selectedIds.isEmpty()) {
                        mode?.finish()
                    }
                    notifyItemChanged(bindingAdapterPosition)

                } else {
                    // Outside selection mode, a tap asks MusicService to play this track by id.
                    val playIntent =
                        Intent(activity, MusicService::class.java).apply {
                            action = "com.valledex.musicplayer.action.PLAY_TRACK"
                            putExtra("track_id", track.id)
                        }
                    activity.startService(playIntent)
                    // The old and new playing rows are queued for rebind before the index changes.
                    // They redraw later, reading the new index.
                    notifyItemChanged(currentPlayingIndex)
                    notifyItemChanged(bindingAdapterPosition)

                    currentPlayingIndex = bindingAdapterPosition
                }
                dragStartPosition = -1
            }

            itemView.setOnLongClickListener {
                // Only the first long press opens the action mode. The playing row is refreshed
                // with it, and later long presses go straight to selection.
                if (actionMode == null) {
                    actionMode = (activity as AppCompatActivity).startSupportActionMode(actionCallback)
                    actionCallback.setActive(true)
                    updateActionTitle()
                    notifyItemChanged(currentPlayingIndex)
                    notifyItemChanged(bindingAdapterPosition)
                }
                val pos = bindingAdapterPosition - firstPosition
                selectItem(
                    selected = true,
                    position = pos,
                    updateTitle = true
                )
                // The pressed row becomes the drag-select anchor, so the next long press fills the
                // range up to it.
                startDragSelect(pos)
                // Returning true consumes the long press, so the click listener does not also run.
                return@setOnLongClickListener true
            }
        }
    }
}
