/*
 * Binds a mixed list of section headers, albums and tracks to a RecyclerView and runs a
 * multi-select mode over it, recording which section the selection started in with
 * topSectionSelected and bottomSectionSelected. Taps and long presses in ItemHolder start the
 * support action mode through selectionCallback. setItemSelected is the one place that adds or
 * removes entries in selectedIds and selectedPositions, redraws the row and refreshes the subtitle
 * count. Successive long presses (dragSelectTo) and the custom RecyclerView's drag callbacks
 * (applyDragRange) select whole spans. The action-menu commands and the delete and properties
 * dialogs turn selected positions back into albums or tracks by index arithmetic and expand albums
 * into their tracks; the dialogs do their file work on Dispatchers.IO inside this adapter's
 * coroutine scope.
 */
package com.valledex.musicplayer.adapter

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
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.valledex.musicplayer.R
import com.valledex.musicplayer.activities.NewAlbumTrackActivity
import com.valledex.musicplayer.activities.TrackActivity
import app.binding.DialogMessageBinding
import app.binding.DialogPropertiesBinding
import app.media.model.Album
import app.media.model.Header
import app.media.model.SectionHeader
import app.media.model.Track
import app.selection.SelectionCallback
import app.ui.DurationFormatter
import app.ui.MediaPlaylistUtils
import app.ui.TrackRepository
import app.ui.TrackRepository.Companion.getTracksByAlbum
import app.ui.TrackRepository.Companion.setPlayingList
import app.ui.ViewKt.runInBackground
import theme.MediaFileUtils
import com.valledex.musicplayer.views.RecyclerviewCustom
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File
import java.util.Locale
import kotlin.coroutines.CoroutineContext

/**
 * Every position-to-item conversion (albumItems[pos - 1], trackItems[pos - albumItems.size - 2])
 * depends on listItems being ordered as a header at index 0, albums at 1..albumItems.size, one
 * more entry at albumItems.size + 1 and tracks after it. tracks is a separate list that is handed
 * to setPlayingList whenever a row is opened outside selection mode.
 */
class ArtistTrackAdapter(
    private val activity: Activity,
    private val listItems: List<Header>,
    private val tracks: List<Track>,
    private val recyclerView: RecyclerviewCustom,
    override val coroutineContext: CoroutineContext
) : RecyclerView.Adapter<ArtistTrackAdapter.ItemHolder>(),
    CoroutineScope {

    /**
     * Set while the support action mode is showing. onDestroyActionMode and clearActionMode reset
     * it to null, and the long-click handlers start a new mode only when it is null.
     */
    private var actionMode: ActionMode? = null

    /**
     * Filled once in init, in listItems order, so under the expected layout albumItems[k] is the
     * row at index k + 1 and trackItems[k] is the row at index albumItems.size + 2 + k.
     */
    private val albumItems = ArrayList<Album>()
    private val trackItems = ArrayList<Track>()

    /**
     * Set when a mode starts from an album or track row and cleared in onDestroyActionMode. The
     * menu actions and dialogs read only topSectionSelected: when it is false, every selected
     * position is treated as a track.
     */
    private var topSectionSelected: Boolean = false
    private var bottomSectionSelected: Boolean = false

    /**
     * Selection keyed by item hashCode, so two items with equal hash codes share one selection
     * entry. Positions are tracked separately in selectionCallback.selectedPositions.
     */
    private val selectedIds: MutableSet<Int> = mutableSetOf()

    /**
     * Position of the last long-pressed row, from which dragSelectTo fills a span to the next long
     * press; -1 means there is no anchor. Taps, select-all and any drag that covers more than one
     * row reset it.
     */
    private var dragAnchor = -1

    /**
     * Offset between adapter positions and listItems indices, subtracted before calling
     * setItemSelected and added back when notifying. At its value of 0 the two numbers are the
     * same.
     */
    private var headerCount = 0

    /**
     * Action-mode callback that also holds the active flag and the selected positions that the
     * menu actions and dialogs read.
     */
    private val selectionCallback: SelectionCallback

    init {
        // Items that are neither Album nor Track, such as section headers, are left out of both
        // lists.
        for (item in listItems) {
            if (item is Album) {
                albumItems.add(item)
            } else if (item is Track) {
                trackItems.add(item)
            }
        }
        // The listener reads selectionCallback only when a drag happens, which is after init has
        // assigned it.
        setupDragListener()

        selectionCallback = object : SelectionCallback() {
            // Returns false for every item after dispatching on the menu id.
            override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
                when (item?.itemId) {
                    R.id.cab_delete -> {
                        showDeleteDialog(selectedPositions)
                    }

                    R.id.cab_properties -> {
                        showPropertiesDialog(selectedPositions)
                    }

                    // With 3 albums, position 2 maps to albumItems[1] and position 5 maps to
                    // trackItems[0]. Selected albums are expanded into their tracks with
                    // getTracksByAlbum, and the combined list goes to addToPlaylist, whose
                    // callback ends the action mode.
                    R.id.cab_add_to_playlist -> runInBackground {
                        val listTrack: ArrayList<Track> = arrayListOf()
                        val listAlbum: ArrayList<Album> = arrayListOf()
                        selectedPositions.forEach { pos ->
                            if (topSectionSelected) {
                                listAlbum.add(albumItems[pos - 1])
                            } else {
                                listTrack.add(trackItems[pos - albumItems.size - 2])
                            }
                        }
                        if (listAlbum.isNotEmpty()) {
                            for (album in listAlbum) {
                                listTrack.addAll(getTracksByAlbum(activity, album.id))
                            }
                        }
                        MediaPlaylistUtils.addToPlaylist(activity, listTrack) { clearActionMode() }
                    }

                    // Uses the same position conversion as add-to-playlist. The tracks of selected
                    // albums are appended after any directly chosen tracks before the list is
                    // queued.
                    R.id.cab_add_to_queue -> runInBackground {
                        val selectedTracks = mutableListOf<Track>()
                        val selectedAlbums = mutableListOf<Album>()
                        selectedPositions.forEach { pos ->
                            if (topSectionSelected) {
                                selectedAlbums.add(albumItems[pos - 1])
                            } else {
                                selectedTracks.add(trackItems[pos - albumItems.size - 2])
                            }
                        }
                        for (album in selectedAlbums) {
                            selectedTracks.addAll(getTracksByAlbum(activity, album.id))
                        }
                        MediaPlaylistUtils.addToQueue(activity, selectedTracks) { clearActionMode() }
                    }

                    // Selects every row of the section that owns the selection, not the whole
                    // list.
                    R.id.cab_select_all -> {
                        setAllItemsSelected(true)
                    }

                }

                return false
            }

            override fun onCreateActionMode(mode: ActionMode?, menu: Menu): Boolean {
                // Returning true lets the mode start with the cab_tracks menu.
                mode?.menuInflater?.inflate(R.menu.cab_tracks, menu)
                return true
            }

            // False tells the framework that the menu was not changed.
            override fun onPrepareActionMode(mode: ActionMode?, menu: Menu): Boolean = false

            // Runs whenever the mode ends, including after actionMode.finish() in setItemSelected
            // and in clearActionMode.
            override fun onDestroyActionMode(mode: ActionMode?) {
                // Both flags are cleared first, so the setAllItemsSelected(false) call below skips
                // both of its loops and only resets dragAnchor.
                topSectionSelected = false
                bottomSectionSelected = false
                setActive(false)
                this@ArtistTrackAdapter.actionMode = null
                // The rows are notified before the sets are cleared, but RecyclerView rebinds them
                // on its next layout pass, when selectedIds is already empty, so they draw as
                // unselected.
                selectedPositions.forEach {
                    notifyItemChanged(it)
                }
                setAllItemsSelected(false)
                selectedPositions.clear()
                selectedIds.clear()
            }
        }
    }

    /**
     * Also passed as the completion callback to the playlist and queue helpers. finish() runs
     * onDestroyActionMode, which resets all selection state.
     */
    fun clearActionMode() {
        actionMode?.finish()
        actionMode = null
    }

    /**
     * If an earlier long press left an anchor, every row between the two presses, both ends
     * included, is selected without per-row subtitle updates, and the count is refreshed once
     * afterwards. Example: a long press on row 2 and then on row 6 selects rows 2 to 6, and the
     * anchor moves to 6.
     */
    private fun dragSelectTo(currentDragPos: Int) {
        recyclerView.setDragSelectActive(currentDragPos)
        // Batch select
        if (dragAnchor != -1) {
            val i = if (dragAnchor < currentDragPos) dragAnchor else currentDragPos
            val end = dragAnchor.coerceAtLeast(currentDragPos)
            for (j in i..end) {
                setItemSelected(true, j, false)
            }
            if (topSectionSelected) {
                updateTopCount()
            }
            if (bottomSectionSelected) {
                updateBottomCount()
            }
        }

        // Mark next select as batch
        dragAnchor = currentDragPos
    }

    /**
     * Album rows are indices 1..albumItems.size, and track rows run from albumItems.size + 2 up to
     * but not including count, which equals listItems.size at headerCount 0. Example: with 3
     * albums and 10 list items, select-all for tracks covers rows 5 through 9.
     */
    private fun setAllItemsSelected(selected: Boolean) {
        val count = itemCount - headerCount
        if (topSectionSelected) {
            for (i in 1..albumItems.size) {
                setItemSelected(selected, i, false)
            }
            updateTopCount()
        }
        if (bottomSectionSelected) {
            for (i in albumItems.size + 2 until count) {
                setItemSelected(selected, i, false)
            }
            updateBottomCount()
        }
        dragAnchor = -1
    }

    /**
     * Keeps the span between current and anchor selected, inclusive of both ends. Rows outside
     * that span, marked by minReached and maxReached as previously covered, are cleared. With
     * current 2, anchor 5 and maxReached 8, rows 2 to 5 are selected and 6 to 8 are cleared.
     */
    private fun applyDragRange(anchor: Int, current: Int, minReached: Int, maxReached: Int) {
        // The drag has come back to its start row, so every other row it had reached is cleared.
        if (anchor == current) { // Already selected start pos
            for (i in minReached..maxReached) {
                if (i != anchor) setItemSelected(false, i, true)
            }
        } else if (current < anchor) {
            for (i in current..anchor) setItemSelected(true, i, true)
            // A value of -1 in minReached or maxReached means that side was never reached, and the
            // matching clearing loop is skipped.
            if (minReached in 0 until current) {
                for (i in minReached until current) {
                    if (i != anchor) setItemSelected(false, i, true)
                }
            }
            if (maxReached > -1) {
                for (i in anchor + 1..maxReached) setItemSelected(false, i, true)
            }
        } else {
            // The drag moved past the anchor toward later rows. Example: anchor 3, current 5,
            // minReached 1 and maxReached 7 select rows 3 to 5, then clear 6 and 7, and finally
            // clear 1 and 2.
            for (i in anchor..current) setItemSelected(true, i, true)
            if (maxReached > -1 && maxReached > current) {
                for (i in current + 1..maxReached) {
                    if (i != anchor) setItemSelected(false, i, true)
                }
            }
            if (minReached > -1 && minReached < anchor) {
                for (i in minReached until anchor) setItemSelected(false, i, true)
            }
        }
    }

    /**
     * Position 0 is skipped, so the leading header can never be selected. A row already in the
     * requested state returns without notifying. Selecting records something only when listItems
     * has an entry at pos, because its hash code is the key.
     */
    private fun setItemSelected(select: Boolean, pos: Int, doUpdate: Boolean) {
        if (pos == 0) return
        val item = listItems.getOrNull(pos)
        val hashCode = item?.hashCode()
        val isSelected = hashCode != null && selectedIds.contains(hashCode)
        if (select == isSelected) return
        if (select) {
            hashCode?.let {
                selectedIds.add(it)
                selectionCallback.selectedPositions.add(pos)
            }
        } else {
            hashCode?.let { selectedIds.remove(it) }
            selectionCallback.selectedPositions.remove(pos)
        }
        // Notifies the adapter position, which is the list index plus headerCount.
        notifyItemChanged(pos + headerCount)
        // Batch callers pass false here and refresh the subtitle once after their loop.
        if (doUpdate) {
            if (topSectionSelected) {
                updateTopCount()
            }
            if (bottomSectionSelected) {
                updateBottomCount()
            }
        }
        // Whenever selectedIds ends up empty, the mode is finished, and onDestroyActionMode then
        // clears all selection state.
        if (selectedIds.isEmpty()) {
            actionMode?.finish()
        }
    }

    private fun setupDragListener() {
        // The first row of a drag is selected directly, and each later move is turned into a span
        // by applyDragRange.
        recyclerView.setupDragListener(object : RecyclerviewCustom.DragListener {
            override fun onDragStart(startPos: Int) {
                setItemSelected(true, startPos, true)
            }

            override fun onDragRange(
                anchor: Int,
                current: Int,
                minReached: Int,
                maxReached: Int
            ) {
                // A drag only applies while current stays inside the active section. Album rows are
                // at indices up to albumItems.size, and track rows start at albumItems.size + 2.
                if (topSectionSelected) {
                    // Shift adapter positions by the header count
                    if (current <= albumItems.size) {
                        applyDragRange(
                            anchor,
                            0.coerceAtLeast(current - headerCount),
                            0.coerceAtLeast(minReached - headerCount),
                            maxReached - headerCount
                        )
                        // Once the drag has covered more than one row, the long-press anchor is
                        // dropped so the next long press does not fill a span from it.
                        if (minReached != maxReached) dragAnchor = -1
                    }
                }
                if (bottomSectionSelected) {
                    // Shift adapter positions by the header count
                    if (current >= albumItems.size + 2) {
                        applyDragRange(
                            anchor,
                            0.coerceAtLeast(current - headerCount),
                            0.coerceAtLeast(minReached - headerCount),
                            maxReached - headerCount
                        )
                        if (minReached != maxReached) dragAnchor = -1
                    }
                }
            }
        })
    }

    override fun getItemCount(): Int = listItems.size

    /**
     * 0 is a section header, 1 is an album, and 2 is a track or anything else. onCreateViewHolder
     * maps the same numbers to layouts.
     */
    override fun getItemViewType(position: Int): Int = when (listItems[position]) {
        is SectionHeader -> 0
        is Album -> 1
        else -> 2
    }

    override fun onBindViewHolder(holder: ItemHolder, position: Int) {
        // getOrNull turns an out-of-range position into a no-op.
        val items = listItems.getOrNull(position) ?: return
        // For album and track rows, bind calls this lambda after filling the row, so each rebind
        // shows whether the item's hash code is in selectedIds.
        holder.bind(items) { view, _ ->
            when (items) {
                is Album -> {
                    updateAlbumSelection(view, items)
                }

                is Track -> {
                    updateTrackSelection(view, items)
                }

                else -> {}
            }
        }
        holder.itemView.tag = holder
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemHolder {
        val layoutId = when (viewType) {
            0 -> R.layout.item_section
            1 -> R.layout.new_item_artist
            else -> R.layout.new_item_track
        }
        val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)
        return ItemHolder(view)
    }

    inner class ItemHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Section headers only get a title and no listeners. Listeners are set again on every bind
         * and read adapterPosition when clicked, not the position they were bound with.
         */
        fun bind(listItem: Header, selector: (View, Int) -> Unit): View = itemView.apply {
            if (listItem is SectionHeader) {
                bindSectionHeader(itemView, listItem)
            } else if (listItem is Album) {
                findViewById<TextView>(R.id.tvTitleArtist).text = listItem.title
                findViewById<TextView>(R.id.tvDetailArtist).text = listItem.artist
                Glide.with(activity).load(listItem.albumArt)
                    .apply(
                        RequestOptions().override(300, 300)
                    )
                    .placeholder(R.drawable.ic_bg_item_imgae)
                    .into(findViewById<ImageView>(R.id.imgThumbArtist))
                selector(this, adapterPosition)
                setOnClickListener {
                    // When the album section owns the selection, a tap toggles this row. If
                    // selection mode is active for another section, the tap starts an action mode,
                    // sets topSectionSelected and selects this row.
                    if (selectionCallback.isActive()) {
                        if (topSectionSelected) {
                            val pos = adapterPosition - headerCount
                            val checked = listItems.getOrNull(pos)?.let {
                                selectedIds.contains(it.hashCode())
                            } ?: false
                            setItemSelected(!checked, pos, true)
                            if (selectedIds.size == 0) actionMode?.finish()
                            notifyItemChanged(adapterPosition)
                        } else {
                            actionMode = (activity as AppCompatActivity).startSupportActionMode(
                                selectionCallback
                            )
                            selectionCallback.setActive(true)
                            topSectionSelected = true
                            notifyItemChanged(adapterPosition)
                            setItemSelected(true, adapterPosition - headerCount, true)
                            updateTopCount()
                        }
                    } else {
                        // The constructor's tracks list becomes the playing list, and the album
                        // screen opens only in that call's callback, with the album passed as JSON
                        // under the "album" extra.
                        setPlayingList(activity, tracks) {
                            Intent(activity, NewAlbumTrackActivity::class.java).also {
                                it.putExtra("album", Gson().toJson(listItem))
                                activity.startActivity(it)
                            }
                        }
                    }
                    // Any tap clears the long-press anchor, so the next long press starts a new
                    // span.
                    dragAnchor = -1
                }
                setOnLongClickListener {
                    onAlbumLongClick()
                    true
                }
            } else if (listItem is Track) {
                findViewById<TextView>(R.id.tvTitleTrack).text = listItem.title
                findViewById<TextView>(R.id.tvTrackDuration).text =
                    DurationFormatter.formatMsDuration(listItem.duration)
                Glide.with(activity).load(listItem.albumArt)
                    .apply(
                        RequestOptions().override(300, 300)
                    )
                    .placeholder(R.drawable.ic_bg_item_imgae)
                    .into(findViewById<ImageView>(R.id.imgThumbTrack))
                selector(this, adapterPosition)
                setOnClickListener { onTrackClick(listItem) }
                setOnLongClickListener {
                    onBottomLongClick()
                    true
                }
            }
        }

        /**
         * Does for the track section what the album tap does: it toggles the row when
         * bottomSectionSelected is set and otherwise starts the action mode on this row. Outside
         * selection mode it sets the playing list, then opens the player with the track as JSON
         * and RESTART_PLAYER set to true.
         */
        private fun onTrackClick(item: Track) {
            if (selectionCallback.isActive()) {
                if (bottomSectionSelected) {
                    val pos = adapterPosition - headerCount
                    val checked = listItems.getOrNull(pos)?.let {
                        selectedIds.contains(it.hashCode())
                    } ?: false
                    setItemSelected(!checked, pos, true)
                    if (selectedIds.size == 0) actionMode?.finish()
                    notifyItemChanged(adapterPosition)
                } else {
                    actionMode = (activity as AppCompatActivity).startSupportActionMode(
                        selectionCallback
                    )
                    selectionCallback.setActive(true)
                    bottomSectionSelected = true
                    notifyItemChanged(adapterPosition)
                    setItemSelected(true, adapterPosition - headerCount, true)
                    updateBottomCount()
                }
            } else {
                setPlayingList(activity, tracks) {
                    Intent(activity, TrackActivity::class.java).also {
                        it.putExtra("track", Gson().toJson(item))
                        it.putExtra("RESTART_PLAYER", true)
                        activity.startActivity(it)
                    }
                }
            }
            dragAnchor = -1
        }

        /**
         * The first long press, with no mode and no section, starts the mode for albums. Later
         * long presses act only while topSectionSelected is set, so a long press on an album
         * during a track-only selection does nothing. Example: long-pressing album 1 and then
         * album 3 selects rows 1, 2 and 3 through dragSelectTo.
         */
        private fun onAlbumLongClick() {
            if (actionMode == null && !topSectionSelected && !bottomSectionSelected) {
                topSectionSelected = true
                actionMode = (activity as AppCompatActivity).startSupportActionMode(
                    selectionCallback
                )
                selectionCallback.setActive(true)
                notifyItemChanged(adapterPosition)
            }
            if (topSectionSelected) {
                val pos = adapterPosition - headerCount
                setItemSelected(true, pos, true)
                dragSelectTo(pos)
            }
        }

        /**
         * Track-section counterpart of onAlbumLongClick, with the same span filling between
         * successive long presses.
         */
        private fun onBottomLongClick() {
            if (actionMode == null && !topSectionSelected && !bottomSectionSelected) {
                bottomSectionSelected = true
                actionMode = (activity as AppCompatActivity).startSupportActionMode(
                    selectionCallback
                )
                selectionCallback.setActive(true)
                notifyItemChanged(adapterPosition)
            }
            if (bottomSectionSelected) {
                val pos = adapterPosition - headerCount
                setItemSelected(true, pos, true)
                dragSelectTo(pos)
            }
        }
    }

    private fun bindSectionHeader(view: View, item: SectionHeader) {
        view.findViewById<TextView>(R.id.tvSectionTitle).text = item.title
    }

    /**
     * Uses the same hashCode key that setItemSelected stores, so a rebound row matches the
     * recorded selection.
     */
    private fun updateAlbumSelection(view: View, item: Album) {
        view.findViewById<ConstraintLayout>(R.id.rootLayout)?.isSelected =
            selectedIds.contains(item.hashCode())
    }

    private fun updateTrackSelection(view: View, item: Track) {
        view.findViewById<ConstraintLayout>(R.id.rootLayout)?.isSelected =
            selectedIds.contains(item.hashCode())
    }

    /**
     * The buttons are looked up on the dialog after show(). Yes runs the deletion for the given
     * positions, and No only dismisses the dialog.
     */
    private fun showDeleteDialog(selected: List<Int>) {
        val dialogBinding = DialogMessageBinding.inflate(activity.layoutInflater)
        val dialog = AlertDialog.Builder(activity, R.style.MyAlertDialogTheme)
            .setView(dialogBinding.root)
            .create()
        dialog.show()

        dialog.findViewById<TextView>(R.id.tvYesDialog).setOnClickListener {
            confirmDelete(dialog, selected)
        }
        dialog.findViewById<TextView>(R.id.tvNoDialog).setOnClickListener {
            dismissDeleteDialog(dialog)
        }
    }

    private fun dismissDeleteDialog(dialog: AlertDialog) {
        dialog.dismiss()
    }

    /**
     * Inside with(dialog), findViewById resolves against the dialog, while launch still uses this
     * adapter's CoroutineScope. The message view is swapped for the loading view. The IO block
     * then converts positions to items, expands albums into tracks, deletes each track through
     * TrackRepository, collects its content URI and path, and finally passes all of them to
     * MediaFileUtils.deleteFiles. The dialog is dismissed only after that block returns.
     */
    private fun confirmDelete(dialog: AlertDialog, selected: List<Int>) {
        with(dialog) {
            launch {
                val uris = ArrayList<Uri>()
                val paths = mutableListOf<String>()
                val listTrack: ArrayList<Track> = arrayListOf()
                val listAlbum: ArrayList<Album> = arrayListOf()
                findViewById<ConstraintLayout>(R.id.ctrMessage)
                    .visibility = View.GONE

                findViewById<ConstraintLayout>(R.id.ctrLoadingDialog)
                    .visibility = View.VISIBLE

                withContext(Dispatchers.IO) {
                    selected.forEach { pos ->
                        if (topSectionSelected) {
                            listAlbum.add(albumItems[pos - 1])
                        } else {
                            listTrack.add(trackItems[pos - albumItems.size - 2])
                        }
                    }
                    for (album in listAlbum) {
                        listTrack.addAll(getTracksByAlbum(activity, album.id))
                    }
                    listTrack.forEachIndexed { i, item ->
                        TrackRepository.getInstance(activity).deleteTrack(item.id)
                        uris.add(MediaFileUtils.getContentUri(activity, Uri.parse(item.path)))
                        paths.add(item.path)
                        // Android views may only be touched on the main thread, so each progress
                        // update switches back to it.
                        withContext(Dispatchers.Main) {
                            findViewById<TextView>(R.id.tvFileLoading).text =
                                "$i/${listTrack.size}"
                        }
                    }
                    MediaFileUtils.deleteFiles(activity, uris, paths)
                }
                dialog.dismiss()
            }
        }
    }

    /**
     * The dialog appears at once, and the launched coroutine fills it after the IO block has
     * gathered the tracks and their total size; at the end it reveals ctrProperties and hides
     * progressBarProperties. The OK listener is attached right after launch, without waiting for
     * the coroutine.
     */
    private fun showPropertiesDialog(selected: List<Int>) {
        val dialogBinding = DialogPropertiesBinding.inflate(activity.layoutInflater)
        val dialog = AlertDialog.Builder(activity, R.style.MyAlertDialogTheme)
            .setView(dialogBinding.root)
            .create()
        dialog.show()

        launch {
            val listTrack: ArrayList<Track> = arrayListOf()
            val listAlbum: ArrayList<Album> = arrayListOf()
            var totalSize = 0.0
            withContext(Dispatchers.IO) {
                selected.forEach { pos ->
                    if (topSectionSelected) {
                        listAlbum.add(albumItems[pos - 1])
                    } else {
                        listTrack.add(trackItems[pos - albumItems.size - 2])
                    }
                }
                for (album in listAlbum) {
                    listTrack.addAll(getTracksByAlbum(activity, album.id))
                }
                // Sizes are summed in MB as bytes / 1048576, so a single 5,242,880-byte file shows
                // 5.00 MB. File.length() returns 0 for a missing file, so such tracks add nothing
                // to the total.
                listTrack.forEach { totalSize += java.io.File(it.path).length().toDouble() / 1048576 }
            }

            // With a single track, the dialog shows that file's name, path, size, duration, tags
            // and modification date.
            if (listTrack.size <= 1) {
                dialog.findViewById<TextView>(R.id.tvNameDetailProperties).text =
                    java.io.File(listTrack[0].path).name
                dialog.findViewById<TextView>(R.id.tvPathDetailProperties).text = listTrack[0].path
                dialog.findViewById<TextView>(R.id.tvSizeDetailProperties).text =
                    String.format(Locale.US, "%.2f MB", totalSize)
                dialog.findViewById<TextView>(R.id.tvDurationDetailProperties).text =
                    DurationFormatter.formatMsDuration(listTrack[0].duration)
                dialog.findViewById<TextView>(R.id.tvSongTitleDetailProperties).text = listTrack[0].title
                dialog.findViewById<TextView>(R.id.tvAlbumDetailProperties).text = listTrack[0].album
                dialog.findViewById<TextView>(R.id.tvArtistDetailProperties).text = listTrack[0].artist
                dialog.findViewById<TextView>(R.id.tvLastModifiedDetailProperties).text =
                    MediaFileUtils.getDateModified(java.io.File(listTrack[0].path))
            } else {
                // With several tracks, the name row shows the number of selected positions, so
                // each album counts once, and the duration row shows the number of files after
                // expansion. Example: two albums holding 7 tracks in all show 2 items and 7 files.
                dialog.findViewById<TextView>(R.id.tvNameProperties).text =
                    activity.getString(R.string.items_selected)
                dialog.findViewById<TextView>(R.id.tvNameDetailProperties).text = selected.size.toString()
                dialog.findViewById<TextView>(R.id.tvPathProperties).visibility = View.GONE
                dialog.findViewById<TextView>(R.id.tvPathDetailProperties).visibility = View.GONE
                dialog.findViewById<TextView>(R.id.tvSizeDetailProperties).text =
                    String.format(Locale.US, "%.2f MB", totalSize)
                dialog.findViewById<TextView>(R.id.tvDurationProperties).text =
                    activity.getString(R.string.files_count)
                dialog.findViewById<TextView>(R.id.tvDurationDetailProperties).text =
                    listTrack.size.toString()
                dialog.findViewById<TextView>(R.id.tvSongTitleProperties).visibility = View.GONE
                dialog.findViewById<TextView>(R.id.tvSongTitleDetailProperties).visibility = View.GONE
                dialog.findViewById<TextView>(R.id.tvAlbumProperties).visibility = View.GONE
                dialog.findViewById<TextView>(R.id.tvAlbumDetailProperties).visibility = View.GONE
                dialog.findViewById<TextView>(R.id.tvArtistProperties).visibility = View.GONE
                dialog.findViewById<TextView>(R.id.tvArtistDetailProperties).visibility = View.GONE
                dialog.findViewById<TextView>(R.id.tvLastModifiedProperties).visibility = View.GONE
                dialog.findViewById<TextView>(R.id.tvLastModifiedDetailProperties).visibility = View.GONE
            }
            dialog.findViewById<ConstraintLayout>(R.id.ctrProperties).visibility = View.VISIBLE
            dialog.findViewById<ProgressBar>(R.id.progressBarProperties).visibility = View.GONE
        }

        dialog.findViewById<TextView>(R.id.tvOkProperties).setOnClickListener {
            dismissPropertiesDialog(dialog)
        }
    }

    private fun dismissPropertiesDialog(dialog: AlertDialog) {
        dialog.dismiss()
    }

    private fun updateTopCount() {
        // Written as selected/total: 3 of 12 albums reads 3/12. The selected figure is the number
        // of distinct hash codes in selectedIds.
        actionMode?.subtitle = "${selectedIds.size}/${albumItems.size}"
    }

    private fun updateBottomCount() {
        // Same format as updateTopCount, measured against trackItems.size.
        actionMode?.subtitle = "${selectedIds.size}/${trackItems.size}"
    }
}
