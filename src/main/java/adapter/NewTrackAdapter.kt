/*
 * Shows a list of tracks in a RecyclerView and lets the user pick several at once through a
 * contextual action mode, which offers delete, properties, add-to-playlist, add-to-queue and
 * select-all. A long press starts the action mode and selects an item. After that, taps toggle
 * items, and drags reported by RecyclerviewCustom select ranges. Selection is held twice and kept
 * in step by updateSelection: selectedIds holds track hash codes for drawing rows, and
 * actionModeCallback.selectedPositions holds trackList indices for the actions. Background work
 * such as deleting files and measuring their sizes runs in coroutines launched on the
 * coroutineContext passed in.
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
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.valledex.musicplayer.R
import com.valledex.musicplayer.activities.TrackActivity
import com.valledex.musicplayer.views.RecyclerviewCustom
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import app.binding.DialogMessageBinding
import app.binding.DialogPropertiesBinding
import app.binding.ItemTrackBinding
import app.selection.SelectionCallback
import app.media.model.Track
import app.ui.DurationFormatter
import app.ui.MediaPlaylistUtils
import app.ui.TrackRepository
import app.ui.ViewKt.runInBackground
import theme.MediaFileUtils
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.Locale
import kotlin.coroutines.CoroutineContext

/**
 * The adapter is its own CoroutineScope, so every launch below runs in the supplied
 * coroutineContext, and the owner of that context decides when those jobs are cancelled.
 */
class NewTrackAdapter(
    private val activity: Activity,
    private val trackList: MutableList<Track>,
    private val recyclerView: RecyclerviewCustom,
    override val coroutineContext: CoroutineContext

) : RecyclerView.Adapter<NewTrackAdapter.ViewHolder>(), CoroutineScope {
    /**
     * Holds Track.hashCode() values rather than positions, so a bound row can decide whether it is
     * selected from its Track alone; a LinkedHashSet keeps insertion order.
     */
    private var selectedIds = linkedSetOf<Int>()
    /**
     * Subtracted from adapter positions to get trackList indices, and added back when notifying
     * rows.
     */
    private var headerCount = 0
    private var actionMode: ActionMode? = null
    /**
     * -1 means no pending range start; otherwise it is the index that startDragSelection fills
     * from on the next long press.
     */
    private var dragStartPosition = -1
    private var actionModeCallback: SelectionCallback

    init {
        setupDragListener()

        actionModeCallback = object : SelectionCallback() {
            override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
                when (item?.itemId) {
                    R.id.cab_delete -> {
                        // selectedPositions holds trackList indices, because updateSelection
                        // stores the position before headerCount is added.
                        showDialogDelete(selectedPositions)
                    }

                    R.id.cab_properties -> showDialogProperties(selectedPositions)
                    R.id.cab_add_to_playlist -> {
                        runInBackground {
                            val selectedList = selectedPositions.map { trackList[it] }

                            // The completion lambda finishes the action mode, and
                            // onDestroyActionMode then clears the selection.
                            MediaPlaylistUtils.addToPlaylist(activity, selectedList) {
                                actionMode?.finish()
                                actionMode = null
                            }
                        }
                    }

                    R.id.cab_add_to_queue -> {
                        runInBackground {
                            val selectedList = selectedPositions.map { trackList[it] }
                            MediaPlaylistUtils.addToQueue(activity, selectedList) {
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
                mode?.menuInflater?.inflate(R.menu.cab_tracks, menu)
                return true
            }

            // Returning false reports that the menu was not changed, so the menu inflated in
            // onCreateActionMode stays as it is.
            override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
                return false
            }

            // actionMode is nulled before selectAll(false), so when the set empties,
            // finishPendingActionMode finds nothing to finish and does not re-enter this callback.
            // Rows are notified before selectedPositions is cleared so each one redraws without
            // its selected state.
            override fun onDestroyActionMode(mode: ActionMode?) {
                isActive = false
                actionMode = null
                selectedPositions.forEach { notifyItemChanged(it) }
                selectAll(false)
                selectedPositions.clear()
                selectedIds.clear()
            }
        }
    }


    /**
     * Walks every trackList index with updateTitle false, then sets the title once at the end.
     * With 10 tracks, select-all makes 10 calls and the title becomes "10/10". Deselecting empties
     * selectedIds, which makes updateSelection finish the action mode.
     */
    private fun selectAll(select: Boolean) {
        val itemCount = itemCount - headerCount
        for (i in 0 until itemCount) {
            updateSelection(select, i, false)
        }

        dragStartPosition = -1
        updateTitleCount()
    }

    /**
     * anchor is the item the drag started on, current the item under the finger, and
     * minReached/maxReached the extent covered so far (-1 if none). Items from the anchor to
     * current are selected, and items left over from the earlier extent are deselected. With
     * anchor 2, maxReached 6 and current 4, items 2..4 stay selected and 5..6 are cleared.
     */
    private fun applyDragRange(anchor: Int, current: Int, minReached: Int, maxReached: Int) {
        // Whole ranges are reapplied on each move without extra cost, because updateSelection
        // returns at once for items already in the requested state.
        if (anchor == current) {
            // Back on the anchor item: deselect the rest of the dragged range
            (minReached..maxReached).filter { it != anchor }
                .forEach { updateSelection(false, it, true) }
            return
        }

        if (current < anchor) {
            // Dragging backward from the anchor item
            for (p in current..anchor) {
                updateSelection(true, p, true)
            }
            // Items above the finger that the drag reached earlier are dropped.
            if (minReached > -1 && minReached < current) {
                (minReached until current).filter { it != anchor }
                    .forEach { updateSelection(false, it, true) }
            }
            if (maxReached > -1) {
                // Empty when maxReached <= anchor, so nothing is cleared.
                for (p in anchor + 1..maxReached) {
                    updateSelection(false, p, true)
                }
            }
        } else {
            // Dragging forward. With anchor 3, current 5 and minReached 1, items 3..5 are selected
            // and 1..2 are cleared.
            for (p in anchor..current) {
                updateSelection(true, p, true)
            }
            if (maxReached > -1 && maxReached > current) {
                (current + 1..maxReached).filter { it != anchor }
                    .forEach { updateSelection(false, it, true) }
            }
            // Items before the anchor that an earlier backward drag reached are cleared once the
            // finger moves past the anchor.
            if (minReached > -1 && minReached < anchor) {
                for (p in minReached until anchor) {
                    updateSelection(false, p, true)
                }
            }
        }
    }

    private fun setupDragListener() {
        recyclerView.setupDragListener(object : RecyclerviewCustom.DragListener {
            override fun onDragStart(position: Int) {
                // Selects the item under the finger where the drag begins and refreshes the title.
                updateSelection(true, position, true)
            }

            override fun onDragRange(anchor: Int, current: Int, minReached: Int, maxReached: Int) {
                // current and minReached are clamped at 0 after removing the header offset.
                // maxReached is left unclamped so -1 still means "no extent".
                applyDragRange(
                    anchor,
                    0.coerceAtLeast(current - headerCount),
                    0.coerceAtLeast(minReached - headerCount),
                    maxReached - headerCount
                )
                // Once the drag has covered more than one item, the long-press anchor is dropped,
                // so a later long press does not fill a range from a stale start.
                if (minReached != maxReached) {
                    this@NewTrackAdapter.dragStartPosition = -1
                }
            }

        })
    }

    /**
     * The selected state is read from selectedIds by the track's hash, so it stays correct when
     * the holder is recycled for another track.
     */
    private fun updateItemSelection(view: View, item: Track) {
        view.findViewById<ConstraintLayout>(R.id.rootLayout)?.isSelected =
            selectedIds.contains(item.hashCode())
    }

    /**
     * The dialog cannot be cancelled, so the user must pick yes or no. Yes swaps the message panel
     * for a loading panel, deletes each track from the repository on the IO dispatcher, collects
     * its content URI and path, then removes the files in one deleteFiles call and dismisses the
     * dialog.
     */
    private fun showDialogDelete(selectedList: List<Int>) {
        val binding = DialogMessageBinding.inflate(activity.layoutInflater)

        val dialog = AlertDialog.Builder(activity, R.style.MyAlertDialogTheme)
            .setView(binding.root).setCancelable(false).create()
        dialog.show()

        dialog.findViewById<TextView>(R.id.tvYesDialog).setOnClickListener {
            launch {
                // These lists are filled inside withContext(IO) and read only after it returns,
                // because the loop runs in sequence and never in parallel.
                val uris = ArrayList<Uri>()
                val names = ArrayList<String>()
                dialog.findViewById<ConstraintLayout>(R.id.ctrMessage).visibility = View.GONE
                dialog.findViewById<ConstraintLayout>(R.id.ctrLoadingDialog).visibility = View.VISIBLE

                withContext(Dispatchers.IO) {
                    val deleteSongs = selectedList.map { trackList[it] }
                    deleteSongs.forEachIndexed { index, track ->
                        TrackRepository.getInstance(activity).deleteTrack(track.id)
                        uris.add(MediaFileUtils.getContentUri(activity, Uri.parse(track.path)))
                        names.add(track.path)
                        // Progress is posted to the main thread before the count goes up, so three
                        // tracks show "0/3", "1/3" and then "2/3".
                        withContext(Dispatchers.Main) {
                            dialog.findViewById<TextView>(R.id.tvFileLoading).text =
                                "$index/${selectedList.size}"
                        }
                    }
                    MediaFileUtils.deleteFiles(activity, uris, names)
                }
                dialog.dismiss()
            }
        }
        dialog.findViewById<TextView>(R.id.tvNoDialog).setOnClickListener { dialog.dismiss() }
    }

    private fun showDialogProperties(list: List<Int>) {
        val binding = DialogPropertiesBinding.inflate(activity.layoutInflater)
        val dialog = AlertDialog.Builder(activity, R.style.MyAlertDialogTheme)
            .setView(binding.root).create()
        dialog.show()

        // Sizes come from File.length() in bytes divided by 1024*1024. A 5,242,880-byte file adds
        // 5.00 MB, and a missing file adds 0 because File.length() returns 0 for it.
        launch {
            val selectedList = arrayListOf<Track>()
            var totalSize = 0.0
            withContext(Dispatchers.IO) {
                list.forEach {
                    selectedList.add(trackList[it])
                    totalSize += File(trackList[it].path).length().toDouble() / (1024 * 1024)
                }
            }
            // A single track fills every detail row. With more than one, the name and duration
            // rows are relabelled to show the count, and the per-track rows are hidden.
            if (selectedList.size <= 1) {
                dialog.findViewById<TextView>(R.id.tvNameDetailProperties).text =
                    File(selectedList[0].path).name
                dialog.findViewById<TextView>(R.id.tvPathDetailProperties).text =
                    selectedList[0].path
                dialog.findViewById<TextView>(R.id.tvSizeDetailProperties).text =
                    String.format(Locale.US, "%.2f MB", totalSize)
                dialog.findViewById<TextView>(R.id.tvDurationDetailProperties).text =
                    DurationFormatter.formatMsDuration(selectedList[0].duration)
                dialog.findViewById<TextView>(R.id.tvSongTitleDetailProperties).text =
                    selectedList[0].title
                dialog.findViewById<TextView>(R.id.tvArtistDetailProperties).text =
                    selectedList[0].artist
                dialog.findViewById<TextView>(R.id.tvAlbumDetailProperties).text =
                    selectedList[0].album
                dialog.findViewById<TextView>(R.id.tvLastModifiedDetailProperties).text =
                    MediaFileUtils.getDateModified(File(selectedList[0].path))
            } else {
                dialog.findViewById<TextView>(R.id.tvNameProperties).text =
                    activity.getString(R.string.items_selected)
                dialog.findViewById<TextView>(R.id.tvNameDetailProperties).text =
                    list.size.toString()
                dialog.findViewById<TextView>(R.id.tvPathProperties).visibility = View.GONE
                dialog.findViewById<TextView>(R.id.tvPathDetailProperties).visibility = View.GONE
                dialog.findViewById<TextView>(R.id.tvSizeDetailProperties).text =
                    String.format(Locale.US, "%.2f MB", totalSize)
                dialog.findViewById<TextView>(R.id.tvDurationProperties).text =
                    activity.getString(R.string.files_count)
                dialog.findViewById<TextView>(R.id.tvDurationDetailProperties).text =
                    list.size.toString()
                dialog.findViewById<TextView>(R.id.tvSongTitleProperties).visibility =
                    View.GONE
                dialog.findViewById<TextView>(R.id.tvSongTitleDetailProperties).visibility =
                    View.GONE
                dialog.findViewById<TextView>(R.id.tvArtistProperties).visibility =
                    View.GONE
                dialog.findViewById<TextView>(R.id.tvArtistDetailProperties).visibility =
                    View.GONE
                dialog.findViewById<TextView>(R.id.tvAlbumProperties).visibility = View.GONE
                dialog.findViewById<TextView>(R.id.tvAlbumDetailProperties).visibility =
                    View.GONE
                dialog.findViewById<TextView>(R.id.tvLastModifiedProperties).visibility = View.GONE
                dialog.findViewById<TextView>(R.id.tvLastModifiedDetailProperties).visibility =
                    View.GONE
            }

            // The content is shown and the spinner hidden only after the fields are filled, so the
            // dialog never shows half-set values.
            dialog.findViewById<ConstraintLayout>(R.id.ctrProperties).visibility = View.VISIBLE
            dialog.findViewById<ProgressBar>(R.id.progressBarProperties).visibility = View.GONE
        }

        dialog.findViewById<TextView>(R.id.tvOkProperties)
            .setOnClickListener { dialog.dismiss() }
    }

    /**
     * isWant chooses select or deselect, and the call returns early if the item is already in that
     * state. The hash goes into selectedIds, the list index into selectedPositions, and the
     * adapter position (index plus headerCount) is used to notify the row. When selectedIds
     * becomes empty, the action mode is finished.
     */
    private fun updateSelection(isWant: Boolean, position: Int, updateTitle: Boolean) {
        val item = trackList.getOrNull(position)
        val hashcode = item?.hashCode()
        if ((isWant && selectedIds.contains(hashcode)) || (!isWant && !selectedIds.contains(hashcode))) {
            return
        }
        if (isWant) {
            hashcode?.let {
                selectedIds.add(it)
                actionModeCallback.selectedPositions.add(position)
            }
        } else {
            selectedIds.remove(hashcode)
            actionModeCallback.selectedPositions.remove(position)
        }
        notifyItemChanged(position + headerCount)

        if (updateTitle) {
            updateTitleCount()
        }

        if (selectedIds.isEmpty()) {
            finishPendingActionMode()
        }
    }

    private fun updateTitleCount() {
        // Shows selected over total, for example "3/20".
        actionMode?.title = "${selectedIds.size}/${trackList.size}"
    }

    /**
     * Unlike finishPendingActionMode, this also clears the field itself instead of leaving that to
     * onDestroyActionMode.
     */
    fun finishActionMode() {
        actionMode?.finish()
        actionMode = null
    }

    fun finishPendingActionMode() {
        actionMode?.finish()
    }

    /**
     * Marks drag-select active at this index in the RecyclerView. If an earlier long press left an
     * anchor, everything between the two is selected inclusively: a previous 2 and a new 6 select
     * 2..6. The new position then becomes the anchor.
     */
    fun startDragSelection(position: Int) {
        recyclerView.setDragSelectActive(position)
        if (dragStartPosition != -1) {
            // Select everything between the previous and the new position
            val fromPosition = dragStartPosition.coerceAtMost(position)
            val toPosition = dragStartPosition.coerceAtLeast(position)
            for (p in fromPosition..toPosition) {
                updateSelection(true, p, false)
            }
            updateTitleCount()
        }
        dragStartPosition = position
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Positions outside trackList bind nothing.
        val trackSong = trackList.getOrNull(position) ?: return
        holder.bind(trackSong) { itemView, itemPosition ->
            updateItemSelection(itemView, trackSong)
        }
        holder.itemView.tag = holder
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            ItemTrackBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
        )
    }

    /**
     * The count is the track list alone, with no extra header rows added.
     */
    override fun getItemCount(): Int = trackList.size

    inner class ViewHolder(binding: ItemTrackBinding) :
        RecyclerView.ViewHolder(binding.root) {
        private val thumbView = binding.imgThumbTrack
        private val titleView = binding.tvTitleTrack
        private val artistView = binding.tvSingerTrack
        private val durationView = binding.tvTrackDuration

        /**
         * Listeners are set again on every bind so that they capture the Track now shown in this
         * holder. The callback receives the view and adapterPosition, and the adapter uses it to
         * apply the selected state.
         */
        fun bind(trackSong: Track, callback: ((View, Int) -> Unit)): View {
            Glide.with(activity).load(trackSong.albumArt)
                .apply(RequestOptions().override(300, 300))
                .placeholder(R.drawable.ic_bg_item_imgae).into(thumbView)

            titleView.text = trackSong.title
            artistView.text = trackSong.artist
            durationView.text = DurationFormatter.formatMsDuration(trackSong.duration)
            callback.invoke(itemView, adapterPosition)
            itemView.setOnClickListener {
                onClickItem(trackSong)
            }
            itemView.setOnLongClickListener {
                startSelection()
                return@setOnLongClickListener true
            }
            return itemView
        }

        /**
         * While the action mode is active, a tap toggles the tapped item. Otherwise the whole list
         * becomes the playing list, and TrackActivity is opened with the track as JSON and
         * RESTART_PLAYER set to true. Either way the drag anchor is dropped, so a tap never starts
         * a range.
         */
        private fun onClickItem(trackSong: Track) {
            if (actionModeCallback.isActive) {
                val pos = adapterPosition - headerCount
                val isWant =
                    !selectedIds.contains(trackList.getOrNull(pos)?.hashCode())
                updateSelection(isWant, pos, true)
                if (selectedIds.size == 0) {
                    actionMode?.finish()
                }

                notifyItemChanged(adapterPosition)
            } else {
                TrackRepository.setPlayingList(activity, trackList) {
                    val intent = Intent(activity, TrackActivity::class.java)
                    intent.putExtra("track", Gson().toJson(trackSong))
                    intent.putExtra("RESTART_PLAYER", true)
                    activity.startActivity(intent)
                }
            }
            dragStartPosition = -1
        }

        /**
         * Only the first long press starts the action mode and marks the callback active. Every
         * long press selects its item and passes it to startDragSelection, so a second long press
         * selects the whole range between the two.
         */
        private fun startSelection() {
            if (actionMode == null) {
                actionMode =
                    (activity as AppCompatActivity).startSupportActionMode(actionModeCallback)
                actionModeCallback.isActive = true
                notifyItemChanged(adapterPosition)
            }
            val pos = adapterPosition - headerCount
            updateSelection(true, pos, true)
            startDragSelection(pos)
        }
    }
}
