/*
 * Shows artists in a RecyclerView and lets the user mark several of them for batch actions. A long
 * press opens a contextual action mode and marks the row. After that, taps toggle rows, and drag
 * callbacks from the custom RecyclerView select or clear whole ranges through dragSelect.
 * Selection is stored twice: artist hash codes in selectedIds drive the row highlight and the
 * title count, and list positions in selectionTracker.selectedPositions tell collectTracks which
 * artists to expand into tracks for delete, playlist or queue. Finishing the action mode clears
 * both, and outside that mode a tap opens the artist's track screen.
 */
package adapter

import android.app.Activity
import android.app.AlertDialog
import android.content.ContentUris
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
import androidx.core.net.toUri
import androidx.recyclerview.widget.RecyclerView
import app.binding.DialogMessageBinding
import app.binding.ItemArtistBinding
import app.media.model.Artist
import app.media.model.Track
import app.nativeads.AdManager
import app.selection.SelectionCallback
import app.ui.MediaPlaylistUtils
import app.ui.TrackRepository
import app.ui.ViewKt.runInBackground
import com.valledex.musicplayer.R
import com.valledex.musicplayer.activities.NewArtistTrackActivity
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
import theme.MediaFileUtils

/**
 * Also acts as a CoroutineScope over the given coroutineContext, so the delete job started from
 * the dialog runs in whatever context the caller passes in.
 */
class NewArtistsAdapter(
    private val activity: Activity,
    private val artists: List<Artist>,
    private val recyclerView: RecyclerviewCustom,
    override val coroutineContext: CoroutineContext,
) :
    RecyclerView.Adapter<NewArtistsAdapter.ArtistViewHolder>(), CoroutineScope {

    /**
     * Keyed by Artist.hashCode() rather than by position, so a row's highlight follows the artist
     * it shows when it is rebound.
     */
    private val selectedIds = mutableSetOf<Int>()

    /**
     * Anchor row for dragSelectTo, with -1 meaning no anchor. Taps, selectAll and a multi-row drag
     * reset it.
     */
    private var dragStartPosition: Int = -1
    /**
     * Passed to startSupportActionMode; its isActive flag decides whether a tap toggles selection
     * or opens the artist.
     */
    private val selectionTracker: SelectionCallback = ActionModeCallback()
    /**
     * Non-null while the contextual bar is showing; startSelectionMode checks it so only one
     * action mode is started.
     */
    private var actionMode: ActionMode? = null

    /**
     * Subtracted from adapter positions to get list indices and added back when notifying; nothing
     * in this class changes it from 0.
     */
    private var offset: Int = 0

    init {
        // Registered once at construction, so recyclerView must already be usable when the adapter
        // is created.
        initDragListener()
    }

    /*****
     *  * DRAG SELECTION
     */
    private fun initDragListener() {
        recyclerView.setupDragListener(object : RecyclerviewCustom.DragListener {
            override fun onDragStart(position: Int) {
                // The start row is selected with its raw position and the title is refreshed
                // immediately.
                setItemSelected(true, position, true)
            }

            override fun onDragRange(startPos: Int, current: Int, minReached: Int, maxReached: Int) {
                // Reported positions are shifted by offset and floored at 0; maxReached is shifted
                // but not floored, so it can drop below -1 and skip its loops.
                val realCurrent = (current - offset).coerceAtLeast(0)
                dragSelect(startPos, realCurrent, (minReached - offset).coerceAtLeast(0), (maxReached - offset))
                // Once the drag has covered more than one row the anchor is dropped, so a later
                // long press does not fill a range from a stale start.
                if (minReached != maxReached) {
                    dragStartPosition = -1
                }
            }
        })
    }

    private fun selectAll(select: Boolean) {
        // Counts list rows only, leaving out any offset rows.
        val itemCount = itemCount - offset

        if (itemCount > 0) {
            // Each row passes updateTitle false so the title is written once after the loop
            // instead of once per row.
            for (i in 0 until itemCount) {
                setItemSelected(select, i, false)
            }
        }
        dragStartPosition = -1
        updateActionTitle()
    }

    private fun dragSelect(startPosition: Int, current: Int, minReached: Int, maxReached: Int) {
        // Drag is back at its start row: everything between minReached and maxReached is cleared
        // except the start row.
        if (startPosition == current) {
            // Example: start 4, min 2, max 7 clears 2, 3, 5, 6 and 7.
            for (i in minReached..maxReached) {
                if (i != startPosition) {
                    setItemSelected(false, i, true)
                }
            }
        } else if (current < startPosition) {
            // Dragging upward. Example: start 5, current 2, min 2, max 7 selects 2..5 and clears
            // 6..7, which were passed earlier and are now outside the span.
            if (current <= startPosition) {
                for (i in current..startPosition) {
                    setItemSelected(true, i, true)
                }
            }
            // Clears rows above current that the drag reached before moving back down; -1 means no
            // minimum is known.
            if (minReached > -1) {
                if (minReached < current) {
                    for (i in minReached until current) {
                        if (i != startPosition) {
                            setItemSelected(false, i, true)
                        }
                    }
                }
            }
            // Everything below the start row is outside an upward span, so it is cleared up to the
            // furthest row reached.
            if (maxReached > -1) {
                for (i in startPosition + 1..maxReached) {
                    setItemSelected(false, i, true)
                }
            }
        } else {
            // Dragging downward. Example: start 3, current 6, min 1, max 8 selects 3..6, clears
            // 7..8 and clears 1..2.
            if (startPosition <= current) {
                for (i in startPosition..current) {
                    setItemSelected(true, i, true)
                }
            }
            if (maxReached > -1 && maxReached > current) {
                for (i in current + 1..maxReached) {
                    if (i != startPosition) {
                        setItemSelected(false, i, true)
                    }
                }
            }
            // Rows above the start reached earlier in the drag are outside a downward span and are
            // cleared.
            if (minReached > -1) {
                if (minReached < startPosition) {
                    for (i in minReached until startPosition) {
                        setItemSelected(false, i, true)
                    }
                }
            }
        }
    }

    private fun updateSelectedState(itemView: View, artists: Artist) {
        val artistContainer = itemView.findViewById<ConstraintLayout>(R.id.rootLayout)
        // Sets the view's selected state so its background can show the selection; the safe call
        // skips layouts without rootLayout.
        artistContainer?.isSelected = selectedIds.contains(artists.hashCode())
    }

    /**
     * Does nothing when the row is already in the requested state. For an index past the list, the
     * hash is null, so selecting is skipped while deselecting still drops the position and
     * notifies.
     */
    private fun setItemSelected(isSelected: Boolean, position: Int, updateTitle: Boolean) {
        val artist = artists.getOrNull(position)
        val hash = artist?.hashCode()
        val alreadySelected = hash != null && selectedIds.contains(hash)

        if (isSelected != alreadySelected) {
            if (isSelected) {
                hash?.let {
                    selectedIds.add(it)
                    // The position is recorded next to the hash because collectTracks reads
                    // positions, not hashes.
                    selectionTracker.selectedPositions.add(position)
                }
            } else {
                hash?.let { selectedIds.remove(it) }
                selectionTracker.selectedPositions.remove(position)
            }

            // List index turned back into an adapter position for the redraw.
            notifyItemChanged(position + offset)

            if (updateTitle) {
                updateActionTitle()
            }

            // Clearing the last selected row closes the action mode.
            if (selectedIds.isEmpty()) {
                cancelPendingActionMode()
            }
        }
    }

    private fun updateActionTitle() {
        // Example: 3 of 20 artists marked shows "3/20".
        actionMode?.title = "${selectedIds.size}/${artists.size}"
    }

    /**
     * Leaves the actionMode reference for onDestroyActionMode to clear.
     */
    fun cancelPendingActionMode() {
        actionMode?.finish()
    }

    /**
     * Same as cancelPendingActionMode, but also drops the reference straight away.
     */
    fun finishActionMode() {
        actionMode?.finish()
        actionMode = null
    }

    fun dragSelectTo(position: Int) {
        // Hands the row to the custom RecyclerView so the following finger movement is reported as
        // drag ranges.
        recyclerView.setDragSelectActive(position)

        if (dragStartPosition != -1) {
            // Example: anchor 2 and position 6 selects rows 2 through 6, in whichever direction
            // the two lie.
            val min = min(dragStartPosition, position)
            val max = max(dragStartPosition, position)

            for (i in min..max) {
                setItemSelected(true, i, false)
            }
            updateActionTitle()
        }

        // The current row becomes the anchor for the next call.
        dragStartPosition = position
    }

    /********
     * *ADAPTER
     */

    override fun onBindViewHolder(holder: ArtistViewHolder, position: Int) {
        // Positions beyond the list bind nothing.
        val artist = artists.getOrNull(position) ?: return

        // The highlight is applied after bind fills in the row, so a recycled view drops the
        // previous artist's state.
        holder.bind(artist) { itemView, pos ->
            updateSelectedState(itemView, artist)
        }
        holder.itemView.tag = holder
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ArtistViewHolder {
        // Not attached to the parent here, because RecyclerView attaches item views itself.
        val itemBinding = ItemArtistBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ArtistViewHolder(itemBinding)
    }


    /**
     * Counts only the artists, with no extra rows for offset.
     */
    override fun getItemCount() = artists.size
    /********
     * *ACTION MODE
     */

    private inner class ActionModeCallback : SelectionCallback() {

        override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            // Fills the contextual bar from the cab_artists menu; returning true lets the mode
            // start.
            mode?.menuInflater?.inflate(R.menu.cab_artists, menu)
            return true
        }

        /**
         * Returning false reports that the menu was not changed on prepare.
         */
        override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            return false
        }

        override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
            // Each menu id runs one batch action on the current selection; unknown ids return
            // false.
            when (item?.itemId) {
                R.id.cab_select_all -> selectAll(true)
                R.id.cab_delete -> showDeleteDialog()
                R.id.cab_add_to_playlist -> addToPlaylist()
                R.id.cab_add_to_queue -> addToQueue()
                else -> return false
            }

            return false
        }

        override fun onDestroyActionMode(mode: ActionMode?) {
            // Turned off first so later taps open artists again instead of toggling.
            isActive = false
            // Nulled before selectAll(false), so the finish call made when the selection empties
            // has nothing to finish and does not re-enter this method.
            actionMode = null
            // Redraws the rows that were marked before the position list is cleared below.
            for (position in selectedPositions) {
                notifyItemChanged(position)
            }
            selectAll(false)
            selectedPositions.clear()
            selectedIds.clear()
        }

        private fun showDeleteDialog() {
            val binding = DialogMessageBinding.inflate(activity.layoutInflater)
            val deleteDialog =
                AlertDialog.Builder(activity, R.style.MyAlertDialogTheme).setView(binding.root)
                    .setCancelable(false).create()
            deleteDialog.show()
            // Buttons are looked up after show(), once the dialog's content view has been created.
            setupDeleteButtons(deleteDialog, binding)
        }

        private fun setupDeleteButtons(deleteDialog: AlertDialog?, binding: DialogMessageBinding) {
            deleteDialog!!.findViewById<TextView>(R.id.tvYesDialog).setOnClickListener {
                // Runs in the adapter's scope. The loading view replaces the message while tracks
                // are gathered and deleted off the main thread.
                this@NewArtistsAdapter.launch {
                    val uris = mutableListOf<Uri>()
                    val paths = mutableListOf<String>()

                    binding.ctrMessage.visibility = View.GONE
                    binding.ctrLoadingDialog.visibility = View.VISIBLE

                    withContext(Dispatchers.IO) {
                        val selectedTracks = mutableListOf<Track>()
                        collectTracks(selectedTracks)

                        selectedTracks.forEachIndexed { i, track ->
                            TrackRepository.getInstance(activity).deleteTrack(track.id)
                            val safUri = MediaFileUtils.getContentUri(activity, Uri.parse(track.path))
                            uris.add(safUri)
                            paths.add(track.path)

                            // The progress text is written on the main thread, e.g. "3/10" after
                            // the third of ten tracks.
                            withContext(Dispatchers.Main) {
                                deleteDialog.findViewById<TextView>(R.id.tvFileLoading).text =
                                    "${i + 1}/${selectedTracks.size}"
                            }
                        }

                        MediaFileUtils.deleteFiles(activity, uris, paths)
                    }
                    // Dismissed after the IO block returns.
                    deleteDialog.dismiss()
                }
            }
            deleteDialog.findViewById<TextView>(R.id.tvNoDialog).setOnClickListener {
                deleteDialog.dismiss()
            }
        }

        private fun addToPlaylist() {
            // Tracks are gathered inside runInBackground; the callback ends the action mode once
            // the playlist step completes.
            runInBackground {
                val tracks = mutableListOf<Track>()
                collectTracks(tracks)

                MediaPlaylistUtils.addToPlaylist(activity, tracks) {
                    clearActionMode()
                }
            }
        }

        private fun addToQueue() {
            // Same flow as addToPlaylist, but the tracks go to the play queue.
            runInBackground {
                val tracks = mutableListOf<Track>()
                collectTracks(tracks)

                MediaPlaylistUtils.addToQueue(activity, tracks) {
                    clearSelectionAfterQueue()
                }
            }
        }

        /**
         * Expands each selected artist into its albums and then into those albums' tracks,
         * appending in the order the positions are stored.
         */
        private fun collectTracks(tracks: MutableList<Track>) {
            for (position in selectedPositions) {
                val albums = TrackRepository.getAlbumsByArtist(activity, artists[position])
                for (album in albums) {
                    tracks.addAll(TrackRepository.getTracksByAlbum(activity, album.id))
                }
            }
        }

        private fun clearActionMode() {
            actionMode?.finish()
            actionMode = null
        }

        private fun clearSelectionAfterQueue() {
            actionMode?.finish()
            actionMode = null
        }
    }

    /********
     * *VH
     */

    /*****
     * *ITEM VIEW HOLDER
     */
    inner class ArtistViewHolder(binding: ItemArtistBinding) :
        RecyclerView.ViewHolder(binding.root) {
        private val thumb = binding.imgThumbArtist
        private val name = binding.tvTitleArtist
        private val detail = binding.tvDetailArtist

        fun bind(singer: Artist, onLoaded: (itemView: View, position: Int) -> Unit): View {
            // Album art is loaded from the media store's albumart URI with the artist's albumArtId
            // appended, scaled to 300 by 300, with a placeholder until it arrives.
            val sArtworkUri = "content://media/external/audio/albumart".toUri()
            val uri = ContentUris.withAppendedId(sArtworkUri, singer.albumArtId)
            Glide.with(activity).load(uri).apply(RequestOptions().override(300, 300))
                .placeholder(R.drawable.ic_bg_item_imgae).into(thumb)

            name.text = singer.name
            detail.text = "${singer.albumCount} ${activity.getString(R.string.album)}, ${singer.trackCount} ${activity.getString(R.string.tracks)}"
            // Reports the bound view and its current adapter position back to onBindViewHolder.
            onLoaded(itemView, adapterPosition)

            // Listeners are set again on every bind so they capture the artist now shown in this
            // recycled view.
            itemView.setOnClickListener { onItemClicked(singer) }
            itemView.setOnLongClickListener {
                startSelectionMode()
                // Returning true consumes the long press so the click listener does not also fire.
                true
            }
            return itemView
        }

        private fun onItemClicked(singer: Artist) {
            if (selectionTracker.isActive) {
                // Adapter position turned into a list index before looking up the artist.
                val actualPosition = adapterPosition - offset
                val artist = artists.getOrNull(actualPosition)
                val isSelected = artist != null && selectedIds.contains(artist.hashCode())

                setItemSelected(!isSelected, actualPosition, true)
                // Tapping the last selected row off ends selection mode.
                if (selectedIds.size == 0) {
                    actionMode?.finish()
                }

                notifyItemChanged(adapterPosition)
            } else {
                // click
                AdManager.instance.showInterstitial(activity) {
                    // The artist is passed to the track screen as JSON under the "artist" key.
                    val intent = Intent(activity, NewArtistTrackActivity::class.java).apply {
                        putExtra("artist", Gson().toJson(singer))
                    }
                    activity.startActivity(intent)
                }
            }

            // Any tap drops the drag anchor, so the next long press starts a fresh range.
            dragStartPosition = -1
        }

        private fun startSelectionMode() {
            if (actionMode == null) {
                // Requires an AppCompatActivity; a plain Activity here would throw on the cast.
                actionMode =
                    (activity as AppCompatActivity).startSupportActionMode(selectionTracker)
                selectionTracker.isActive = true
                updateActionTitle()
                notifyItemChanged(adapterPosition)
            }

            // Every long press, not only the first, marks this row and makes it the drag anchor.
            val position = adapterPosition - offset
            setItemSelected(true, position, true)
            dragSelectTo(position)
        }
    }
}
