/*
 * Shows one album as a list with an AlbumHeader at position 0 and Track rows after it, where
 * tapping a row plays it and a long press starts a contextual action mode for picking several
 * rows. Once that mode is on, taps toggle rows and drags reported by RecyclerviewCustom grow or
 * shrink a range around the pressed row. Selection is held twice, as item hashCodes in selectedIds
 * and as listItems positions in mActionCall.selectedPositions, and toggleItem adds and removes in
 * both together. Menu actions turn positions into trackList entries by subtracting one and do
 * their work on Dispatchers.IO through the adapter's own coroutine scope.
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
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.binding.DialogMessageBinding
import app.media.model.AlbumHeader
import app.media.model.Header
import app.media.model.Track
import app.selection.SelectionCallback
import app.ui.DurationFormatter
import app.ui.MediaPlaylistUtils
import app.ui.TrackRepository
import com.valledex.musicplayer.R
import com.valledex.musicplayer.activities.TrackActivity
import com.valledex.musicplayer.views.RecyclerviewCustom
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import theme.MediaFileUtils

/**
 * Implements CoroutineScope with the supplied coroutineContext, so every adapter.launch in the
 * action callbacks runs in that context rather than in a scope of its own.
 */
class NewAlbumTrackAdapter(
    private val activity: Activity,
    private val listItems: MutableList<Header>,
    private val tracks: List<Track>,
    private val recyclerView: RecyclerviewCustom,
    override val coroutineContext: CoroutineContext
) : RecyclerView.Adapter<NewAlbumTrackAdapter.ItemViewHolder>(), CoroutineScope {

    /**
     * Offset between adapter positions and listItems positions; nothing here assigns it, so it
     * stays 0 and adding or subtracting it leaves positions unchanged.
     */
    private var headerCount: Int = 0
    /**
     * Non-null only while the contextual action bar is shown; updateTitle and the finish calls do
     * nothing when it is null.
     */
    private var actionMode: ActionMode? = null
    private lateinit var tvAlbumMeta: TextView
    /**
     * Holds the Track entries of listItems in the same order, so trackList[i] matches listItems[i
     * + 1] while the header sits at 0.
     */
    private val trackList = mutableListOf<Track>()
    /**
     * Items whose hashCode is equal share one entry here, so selecting one also marks the others
     * as selected when rows are bound.
     */
    private val selectedIds = mutableSetOf<Int>()
    /**
     * Anchor for range selection in listItems positions; -1 means there is no anchor and
     * dragSelectTo only records the new index.
     */
    private var dragStartPosition = -1
    /**
     * Kept after the header is bound so deleteSelected can rebuild the meta text with a new track
     * count.
     */
    private var albumMetaPrefix: String = ""


    /**
     * A single callback object is reused for every action mode, so its selectedPositions must be
     * emptied when each mode ends.
     */
    private val mActionCall = SelectionActionCallback()

    init {
        // The drag listener is attached when the adapter is built, so drag selection works before
        // any row is bound.
        setupDragListener()
        listItems.filterIsInstance<Track>().forEach { trackList.add(it) }
    }

    private fun setupDragListener() {
        recyclerView.setupDragListener(object : RecyclerviewCustom.DragListener {
            // The pressed row is selected straight away and the action bar title is refreshed.
            override fun onDragStart(position: Int) {
                toggleItem(true, position, true)
            }

            override fun onDragRange(
                center: Int,
                curIndex: Int,
                prevStart: Int,
                prevEnd: Int
            ) {
                val adjustedCurrent = curIndex - headerCount
                val adjustedPrevStart = prevStart - headerCount
                val adjustedPrevEnd = prevEnd - headerCount
                // Current index and previous start are clamped to 0 after removing the header
                // offset; the previous end is passed on unclamped.
                updateDragRange(center, 0.coerceAtLeast(adjustedCurrent), 0.coerceAtLeast(adjustedPrevStart), adjustedPrevEnd)
                // A range already spanning more than one row ends the long-press anchor, so a
                // later dragSelectTo will not fill from the old start.
                if (prevStart != prevEnd) dragStartPosition = -1
            }
        })
    }

    /**
     * Turns on drag selection at index in the RecyclerView, and if an anchor exists selects every
     * row between them; e.g. anchor 3 and index 6 select 3, 4, 5 and 6 and refresh the title once.
     */
    private fun dragSelectTo(index: Int) {
        recyclerView.setDragSelectActive(index)
        if (dragStartPosition != -1) {
            val min = dragStartPosition.coerceAtMost(index)
            val max = dragStartPosition.coerceAtLeast(index)

            for (i in min..max) toggleItem(true, i, false)

            updateTitle()
        }
        dragStartPosition = index
    }

    /**
     * Runs over positions 0 to itemCount - 1 and relies on toggleItem to skip the header at 0.
     * With select false this is how onDestroyActionMode clears every row.
     */
    private fun selectAll(select: Boolean) {
        val size = itemCount - headerCount

        for (i in 0 until size) toggleItem(select, i, false)

        dragStartPosition = -1
        updateTitle()
    }

    /**
     * Brings the selection in line with a drag that started at center. The rows between center and
     * curIndex get selected, and rows that were in the previous range [prevStart, prevEnd] but are
     * now outside it get cleared. For example, center 5, previous range 5..9, cur 7 selects 5..7
     * and clears 8..9. Center 5, previous range 2..5, cur 3 selects 3..5 and clears 2.
     */
    private fun updateDragRange(center: Int, curIndex: Int, prevStart: Int, prevEnd: Int) {
        if (center == curIndex) {
            // The drag came back to its anchor, so every row in the old range except the anchor is
            // cleared.
            for (i in prevStart..prevEnd) {
                if (i != center) toggleItem(false, i, true)
            }
        } else if (curIndex < center) {
            for (i in curIndex..center) {
                toggleItem(true, i, true)
            }
            if (prevStart > -1 && prevStart < curIndex) {
                for (i in prevStart until curIndex) {
                    if (i != center) toggleItem(false, i, true)
                }
            }
            if (prevEnd > -1) {
                // When prevEnd is not past center this range is empty and nothing is cleared.
                for (i in center + 1..prevEnd) {
                    toggleItem(false, i, true)
                }
            }
        } else {
            if (center <= curIndex) {
                for (i in center..curIndex) {
                    toggleItem(true, i, true)
                }
            }
            if (prevEnd > -1 && prevEnd > curIndex) {
                for (i in curIndex + 1..prevEnd) {
                    if (i != center) toggleItem(false, i, true)
                }
            }
            if (prevStart > -1 && prevStart < center) {
                for (i in prevStart until center) {
                    toggleItem(false, i, true)
                }
            }
        }
    }


    inner class ItemViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        /**
         * Header rows only receive their text and cover art. Track rows also get their selected
         * state through callback and their click handlers.
         */
        fun bind(listItem: Header, callback: (View, Int) -> Unit): View {
            if (listItem is AlbumHeader) {
                bindHeader(itemView, listItem)
            } else if (listItem is Track) {

                // The number shown is the adapter position, so with the header at 0 the first
                // track reads 1.
                itemView.findViewById<TextView>(R.id.trackNumber).text = "$adapterPosition"
                itemView.findViewById<TextView>(R.id.trackTitle).text = listItem.title
                itemView.findViewById<TextView>(R.id.trackDuration).text = DurationFormatter.formatMsDuration(listItem.duration)

                // This hands the row to onBindViewHolder's lambda, which sets the selected state
                // from selectedIds.
                callback(itemView, adapterPosition)

                itemView.setOnClickListener {
                    handleTrackClick(listItem)
                }

                itemView.setOnLongClickListener {
                    startSelection()
                    true
                }
            }
            return itemView
        }

        /**
         * During selection a tap flips the row's membership and ends the mode when nothing stays
         * selected. Otherwise the whole trackList becomes the playing list and the player screen
         * opens for this track.
         */
        private fun handleTrackClick(track: Track) {
            if (mActionCall.isActive) {
                val actualPos = adapterPosition - headerCount

                val uniqueId = listItems.getOrNull(actualPos)?.hashCode()

                val isSelected = uniqueId != null && selectedIds.contains(uniqueId)

                toggleItem(!isSelected, actualPos, true)

                if (selectedIds.size == 0) actionMode?.finish()
                notifyItemChanged(adapterPosition)
            } else {
                TrackRepository.setPlayingList(activity, trackList) {
                    val intent = Intent(activity, TrackActivity::class.java)
                    // The track is sent as a Gson JSON string under "track", and RESTART_PLAYER
                    // asks the player to start again.
                    intent.putExtra("track", Gson().toJson(track))
                    intent.putExtra("RESTART_PLAYER", true)
                    activity.startActivity(intent)
                }
            }
            // Any tap clears the range anchor, so the next long press starts a new range.
            dragStartPosition = -1
        }

        /**
         * Only the first long press opens the action mode. Later ones just add the row and make it
         * the new anchor for dragSelectTo.
         */
        private fun startSelection() {
            if (actionMode == null) {
                actionMode =
                    (activity as AppCompatActivity).startSupportActionMode(mActionCall)
                mActionCall.setActive(true)
                notifyItemChanged(adapterPosition)
            }

            val actualPos = adapterPosition - headerCount

            toggleItem(true, actualPos, true)

            dragSelectTo(actualPos)
        }
    }

    private inner class SelectionActionCallback : SelectionCallback() {

        /**
         * Every branch returns false. Delete asks first through a dialog that cannot be cancelled,
         * while the playlist and queue actions map positions to trackList[pos - 1] on the IO
         * dispatcher.
         */
        override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
            val adapter = this@NewAlbumTrackAdapter
            when (item?.itemId) {
                R.id.cab_delete -> {

                    val binding = DialogMessageBinding.inflate(activity.layoutInflater)
                    val alertDialog = AlertDialog.Builder(activity, R.style.MyAlertDialogTheme)
                        .setView(binding.root)
                        .setCancelable(false)
                        .create()

                    alertDialog.show()

                    alertDialog.findViewById<TextView>(R.id.tvYesDialog).setOnClickListener { view ->
                        confirmDelete(adapter, alertDialog, this, view)
                    }
                    alertDialog.findViewById<TextView>(R.id.tvNoDialog).setOnClickListener { view ->
                        dismissDialog(alertDialog, view)
                    }
                }

                R.id.cab_select_all -> {
                    adapter.selectAll(true)
                }

                R.id.cab_add_to_playlist -> adapter.launch {
                    val newList = mutableListOf<Track>()

                    withContext(Dispatchers.IO) {

                        this@SelectionActionCallback.selectedPositions.forEach { pos ->
                            newList.add(trackList[pos - 1])
                        }

                        MediaPlaylistUtils.addToPlaylist(
                            activity,
                            newList
                        ) {
                            // The action mode is finished and cleared only from the completion
                            // lambda given to MediaPlaylistUtils.
                            actionMode?.finish()
                            actionMode = null
                        }
                    }
                }

                R.id.cab_add_to_queue -> adapter.launch {
                    val newList = mutableListOf<Track>()
                    withContext(Dispatchers.IO) {
                        this@SelectionActionCallback.selectedPositions.forEach { pos ->
                            newList.add(trackList[pos - 1])
                        }

                        MediaPlaylistUtils.addToQueue(
                            activity,
                            newList
                        ) {
                            actionMode?.finish()
                            actionMode = null
                        }
                    }
                }
            }
            return false
        }

        override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            // The menu comes from the cab_artists resource, and onPrepareActionMode returning
            // false means it is never changed afterwards.
            mode?.menuInflater?.inflate(R.menu.cab_artists, menu)
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean = false

        /**
         * actionMode is set to null before selectAll(false), so the finish call inside toggleItem
         * finds null and does not finish the mode a second time. Both selection collections are
         * then emptied for the next mode.
         */
        override fun onDestroyActionMode(mode: ActionMode?) {
            setActive(false)
            actionMode = null
            selectedPositions.forEach { notifyItemChanged(it) }
            selectAll(select = false)
            selectedPositions.clear()

            selectedIds.clear()
        }

        private fun confirmDelete(
            adapter: NewAlbumTrackAdapter, alertDialog: AlertDialog, tracker: SelectionActionCallback, view: View
        ) {
            // The dialog body is swapped for a loading view. The tracks are then removed from
            // TrackRepository one by one on IO, and their files are deleted together at the end.
            adapter.launch {

                val uriList = mutableListOf<Uri?>()
                val filePathArray = mutableListOf<String>()
                // Positions are read before any deletion, each mapped to trackList[position - 1]
                // because listItems has the header at 0.
                var selectedSongList: MutableList<Track> = mutableListOf()
                alertDialog.findViewById<ConstraintLayout>(R.id.ctrMessage).visibility = View.GONE
                alertDialog.findViewById<ConstraintLayout>(R.id.ctrLoadingDialog).visibility = View.VISIBLE

                withContext(Dispatchers.IO) {
                    tracker.selectedPositions.forEach { position ->
                        val selectedSong = adapter.trackList[position - 1]
                        selectedSongList.add(selectedSong)
                    }

                    selectedSongList.forEachIndexed { pos, selectedSong ->
                        TrackRepository.getInstance(adapter.activity)
                            .deleteTrack(selectedSong.id)

                        val uri = Uri.parse(selectedSong.path)
                        val uriItem = MediaFileUtils.getContentUri(adapter.activity, uri)

                        uriList.add(uriItem)

                        filePathArray.add(selectedSong.path)

                        // Progress is written on the main thread, and pos starts at 0, so with
                        // three tracks it shows 0/3, 1/3, then 2/3.
                        withContext(Dispatchers.Main) {
                            alertDialog.findViewById<TextView>(R.id.tvFileLoading).text =
                                "$pos/${selectedSongList.size}"
                        }
                    }
                    // Each Track's path is parsed as a Uri and passed through getContentUri, and
                    // those Uris go in here together with the raw path strings in the same order.
                    MediaFileUtils.deleteFiles(adapter.activity, uriList, filePathArray)
                }
                alertDialog.dismiss()
            }
        }

        private fun dismissDialog(
            alertDialog: AlertDialog, view: View
        ) {
            alertDialog.dismiss()
        }
    }

    /**
     * Keeps a reference to the meta TextView, so bindHeader must have run before deleteSelected,
     * since tvAlbumMeta is lateinit.
     */
    private fun bindHeader(view: View, header: AlbumHeader) {
        view.findViewById<TextView>(R.id.albumTitle).text = header.title
        view.findViewById<TextView>(R.id.albumArtist).text = header.artist

        val trackText = view.resources.getQuantityString(
            R.plurals.tracks_plural, header.trackCnt, header.trackCnt
        )
        // A year of 0 adds no prefix here, so the meta text holds only the track count, e.g. "3
        // tracks" through the plurals resource.
        if (header.year != 0) albumMetaPrefix = "${header.year} • "

        val fullMeta = "$albumMetaPrefix$trackText"
        tvAlbumMeta = view.findViewById<TextView>(R.id.albumMeta)
        tvAlbumMeta.text = fullMeta

        // The cover is requested at 300 by 300 pixels, with a placeholder drawable shown until it
        // loads.
        Glide.with(activity)
            .load(header.coverArt)
            .apply(RequestOptions().override(300, 300))
            .placeholder(R.drawable.ic_bg_item_imgae)
            .into(view.findViewById<ImageView>(R.id.album_image))
    }

    private fun bindTrackSelection(view: View, track: Track) {
        // Rows without trackItemLayout, such as a header view, are left unchanged.
        val layout = view.findViewById<RelativeLayout>(R.id.trackItemLayout) ?: return
        layout.isSelected = selectedIds.contains(track.hashCode())
    }

    /**
     * Selection keys are the hashCode of the listItems entry, while mActionCall.selectedPositions keeps
     * listItems positions. Both are changed together so they stay in step.
     */
    private fun toggleItem(select: Boolean, position: Int, updateTitle: Boolean) {
        // Position 0 is the album header and is never selectable
        if (position == 0) return

        // Out-of-range positions give a null id. Deselecting them stops at the check below, while
        // selecting them still falls through to the refresh steps.
        val item = listItems.getOrNull(position)
        val uniqueId = item?.hashCode()

        // ================= CHECK =================
        if (select) {
            // Returning early here keeps duplicate selections from adding a position twice.
            if (uniqueId != null && selectedIds.contains(uniqueId)) return
        } else {
            if (uniqueId == null || !selectedIds.contains(uniqueId)) return
        }

        // ================= TOGGLE =================
        if (select) {
            uniqueId?.let {
                selectedIds.add(it)
                // The position is recorded only when an id exists, so both collections hold the
                // same rows.
                mActionCall.selectedPositions.add(position)
            }
        } else {
            uniqueId?.let { selectedIds.remove(it) }
            mActionCall.selectedPositions.remove(position)
        }

        // ================= UI =================
        notifyItemChanged(position + headerCount)

        if (updateTitle) updateTitle()

        // ================= EXIT ACTION MODE =================
        if (selectedIds.isEmpty()) {
            // Clearing the last row ends the action mode, which calls onDestroyActionMode.
            actionMode?.finish()
        }
    }

    private fun updateTitle() {
        // The count leaves out the header, e.g. 2 of 4 tracks selected gives "2/4".
        actionMode?.title = "${selectedIds.size}/${listItems.size - 1}"
    }

    /**
     * Does something only while an action mode is open.
     */
    fun deleteSelected() {
        actionMode?.let { _ ->
            mActionCall.selectedPositions.sortDescending()

            mActionCall.selectedPositions.forEach { position ->
                listItems.removeAt(position)
                trackList.removeAt(position - 1)
                notifyItemRemoved(position)
            }

            // If tracks remain, the header meta is rewritten with the new count and the mode is
            // finished. If none remain, the hosting activity is closed.
            if (trackList.size != 0) {
                val trackText = activity.resources.getQuantityString(
                    R.plurals.tracks_plural, trackList.size, trackList.size
                )

                val fullMeta = "$albumMetaPrefix$trackText"

                tvAlbumMeta.text = fullMeta
                actionMode?.finish()
                actionMode = null
            } else activity.finish()
        }
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        val item = listItems.getOrNull(position) ?: return
        // The cast to Track is safe because bind calls the callback only for Track items.
        holder.bind(item) { view, _ ->
            bindTrackSelection(view, item as Track)
        }
        // The holder is stored as the view's tag so code holding only the view can reach it.
        holder.itemView.tag = holder
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        // View type 0 gets the album header layout, and any other type gets the track row layout.
        val newView = if (viewType == 0) {
            LayoutInflater.from(parent.context).inflate(R.layout.item_album_header, parent, false)
        } else LayoutInflater.from(parent.context).inflate(R.layout.item_album_bottom, parent, false)
        return ItemViewHolder(newView)
    }

    override fun getItemCount(): Int {
        return listItems.size
    }

    override fun getItemViewType(position: Int): Int {
        // Type 2 marks every item that is not an AlbumHeader, matching the non-zero branch in
        // onCreateViewHolder.
        return if (listItems[position] is AlbumHeader) 0 else 2
    }

}
