/*
 * Shows a list of albums in a RecyclerView and supports both opening an album and multi-selecting
 * albums for batch actions. A tap opens NewAlbumTrackActivity once an ad is dismissed. A long
 * press starts an action mode and selects the item, and drag events from RecyclerviewCustom extend
 * the selection over ranges. Each selection is kept twice: selectedIds holds album hash codes and
 * drives highlighting and the title count, while selectionTracker.selectedPositions holds list
 * indices that the menu actions use to look albums up. Destroying the action mode clears both
 * sets.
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
import androidx.recyclerview.widget.RecyclerView
import com.valledex.musicplayer.R
import com.valledex.musicplayer.activities.NewAlbumTrackActivity
import app.binding.DialogMessageBinding
import app.binding.ItemArtistBinding
import app.media.model.Album
import app.media.model.Track
import app.nativeads.AdManager
import app.ui.MediaPlaylistUtils
import app.selection.SelectionCallback
import app.ui.TrackRepository
import app.ui.ViewKt.runInBackground
import theme.MediaFileUtils
import com.valledex.musicplayer.views.RecyclerviewCustom
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Also acts as a CoroutineScope over the supplied context, so confirmDelete's launch runs in
 * whatever context the caller provides.
 */
class NewAlbumAdapter(
    private val activity: Activity,
    private val albums: List<Album>,
    private val recyclerView: RecyclerviewCustom,
    override val coroutineContext: CoroutineContext
) : RecyclerView.Adapter<NewAlbumAdapter.AlbumViewHolder>(), CoroutineScope {
    /**
     * Keys are album.hashCode() values, so albums with equal hash codes share one selection entry.
     */
    private val selectedIds = mutableSetOf<Int>()
    private var actionMode: ActionMode? = null
    /**
     * Anchor index for range selection in startDragSelection, where -1 means no anchor; clicks,
     * select-all and multi-item drag ranges reset it.
     */
    private var lastDragPosition = -1
    /**
     * Offset between adapter positions and album indices; it is subtracted before indexing albums
     * and added back when notifying the adapter.
     */
    private var headerCount = 0
    /**
     * Serves both as the ActionMode callback passed to startSupportActionMode and as the holder of
     * the active flag and selected positions.
     */
    private val selectionTracker: SelectionCallback = ActionModeCallback()

    init {
        // Registered at construction so drag gestures update the selection from the first bind.
        registerDragListener()
    }

    private fun registerDragListener() {
        recyclerView.setupDragListener(object : RecyclerviewCustom.DragListener {
            override fun onDragStart(position: Int) {
                setItemSelected(true, position, true)
            }

            // The end and last start are shifted by headerCount and clamped at 0, while the last
            // end keeps -1 so applyDragRange can read it as "no previous end".
            override fun onDragRange(
                startPosition: Int,
                endPosition: Int,
                lastStartPosition: Int,
                lastEndPosition: Int
            ) {
                applyDragRange(
                    startPosition,
                    endPosition.minus(headerCount).coerceAtLeast(0),
                    lastStartPosition.minus(headerCount).coerceAtLeast(0),
                    lastEndPosition.minus(headerCount)
                )
                // Once the previous range covered more than one item, the anchor is dropped so a
                // later startDragSelection does not extend from it.
                if (lastStartPosition != lastEndPosition) {
                    lastDragPosition = -1
                }
            }
        })
    }

    // Selects the dragged range and deselects positions that were in the previous range but no longer are
    private fun applyDragRange(
        startPosition: Int,
        endPosition: Int,
        lastStartPosition: Int,
        lastEndPosition: Int
    ) {
        // The drag came back onto its origin, so every index in the previous range except the
        // origin is deselected; with a previous range of 2..5 and start = end = 2, indices 3, 4
        // and 5 are cleared.
        if (startPosition == endPosition) {
            for (i in lastStartPosition..lastEndPosition) {
                if (i == startPosition) continue
                setItemSelected(
                    false,
                    i,
                    true
                )
            }
            return
        }

        // Upward drag, for example start 5, end 2 and previous range 1..5: indices 2..5 are
        // selected, index 1 is deselected, and 6..5 is an empty loop.
        if (endPosition < startPosition) {
            for (i in endPosition..startPosition) {
                setItemSelected(true, i, true)
            }

            if (lastStartPosition > -1 && lastStartPosition < endPosition) {
                for (i in lastStartPosition until endPosition) {
                    if (i == startPosition) continue
                    setItemSelected(
                        false,
                        i,
                        true
                    )
                }
            }

            if (lastEndPosition > -1) {
                // Clears items below the origin left over from an earlier downward drag; when the
                // last end is not past the start, the range is empty.
                for (i in startPosition + 1..lastEndPosition) {
                    setItemSelected(false, i, true)
                }
            }
        } else {
            // Downward drag, for example start 2, end 4 and previous range 2..6: indices 2..4 are
            // selected and 5..6 deselected, and because lastStart 2 is not below 2 nothing above
            // is touched.
            for (i in startPosition..endPosition) {
                setItemSelected(true, i, true)
            }

            if (lastEndPosition > -1 && lastEndPosition > endPosition) {
                for (i in endPosition + 1..lastEndPosition) {
                    if (i == startPosition) continue
                    setItemSelected(
                        false,
                        i,
                        true
                    )
                }
            }

            if (lastStartPosition > -1 && lastStartPosition < startPosition) {
                for (i in lastStartPosition until startPosition) {
                    setItemSelected(false, i, true)
                }
            }
        }
    }

    /**
     * Reads state from selectedIds rather than from the view, so a recycled row shows the
     * highlight of the album it is now bound to.
     */
    private fun updateItemSelectedState(parent: View, album: Album) {
        parent.findViewById<ConstraintLayout>(R.id.rootLayout)?.isSelected =
            selectedIds.contains(
                album.hashCode()
            )
    }

    private fun setItemSelected(select: Boolean, position: Int, updateTitle: Boolean) {
        val album = albums.getOrNull(position)
        val albumHash = album?.hashCode()
        val selected: Boolean = albumHash?.let { selectedIds.contains(it) } == true

        // Already in the requested state, so there is nothing to notify or recount; an index with
        // no album counts as unselected, so a deselect request for it returns here.
        if ((select && selected) || (!select && !selected)) return
        if (select) {
            albumHash?.let {
                selectedIds.add(it)
                selectionTracker.selectedPositions.add(position)
            }
        } else {
            albumHash?.let { selectedIds.remove(it) }
            selectionTracker.selectedPositions.remove(position)
        }

        // The adapter position is the album index plus headerCount.
        notifyItemChanged(position + headerCount)
        if (updateTitle) {
            updateActionModeTitle()
        }

        // An empty selection ends the action mode, and onDestroyActionMode then resets the
        // tracker.
        if (selectedIds.isEmpty()) {
            finishDragMode()
        }
    }

    private fun updateActionModeTitle() {
        // For example "3/12" means three of twelve albums are selected.
        actionMode?.title = "${selectedIds.size}/${albums.size}"
    }

    /**
     * Nulls the field itself, whereas finishDragMode relies on onDestroyActionMode to do so.
     */
    fun finishActionMode() {
        actionMode?.let {
            it.finish()
            actionMode = null
        }
    }

    fun finishDragMode() {
        actionMode?.finish()
    }

    private fun applySelectionToAll(select: Boolean) {
        // Passes false so the title is written once after the loop; deselecting the last item also
        // finishes the action mode through setItemSelected.
        for (i in 0 until itemCount - headerCount) {
            setItemSelected(select, i, false)
        }
        lastDragPosition = -1
        updateActionModeTitle()
    }

    /**
     * With an anchor present, every index between the anchor and position inclusive is selected,
     * so anchor 3 and position 7 select 3..7; position then becomes the new anchor.
     */
    fun startDragSelection(position: Int) {
        recyclerView.setDragSelectActive(
            position
        )
        if (lastDragPosition != -1) {
            for (i in lastDragPosition.coerceAtMost(position)..lastDragPosition.coerceAtLeast(
                position
            )) {
                setItemSelected(true, i, false)
            }
            updateActionModeTitle()
        }
        lastDragPosition = position
    }

    override fun onBindViewHolder(holder: AlbumViewHolder, position: Int) {
        val item = albums.getOrNull(position) ?: return
        holder.bind(
            item
        ) { parent, _ ->
            updateItemSelectedState(parent, item)
        }
        // The tag lets code holding only the item view reach its holder.
        holder.itemView.tag = holder
    }

    inner class AlbumViewHolder(private val binding: ItemArtistBinding) :
        RecyclerView.ViewHolder(binding.root) {
        /**
         * Listeners are set again on every bind because rows are recycled for other albums; the
         * callback applies the selection highlight after the texts are set.
         */
        fun bind(album: Album, callback: (parent: View, position: Int) -> Unit): View {
            Glide.with(activity)
                .load(album.albumArt)
                .apply(RequestOptions().override(300, 300))
                .placeholder(R.drawable.ic_bg_item_imgae)
                .into(binding.imgThumbArtist)

            binding.tvTitleArtist.text = album.title
            binding.tvDetailArtist.text = album.artist

            callback(itemView, adapterPosition)

            itemView.setOnClickListener {
                onItemClicked(album)
            }

            itemView.setOnLongClickListener {
                startSelectionMode()
                true
            }
            return itemView
        }

        /**
         * In selection mode a tap toggles the item; otherwise the album is passed as JSON in the
         * "album" extra, and the activity starts only from the ad's dismissal callback.
         */
        private fun onItemClicked(album: Album) {
            if (selectionTracker.isActive()) {
                val position = adapterPosition.minus(headerCount)
                val albumPosition = albums.getOrNull(position)
                val selected =
                    albumPosition?.let { selectedIds.contains(it.hashCode()) } == true
                setItemSelected(!selected, position, true)
                if (selectedIds.size == 0) {
                    actionMode?.finish()
                }
                notifyItemChanged(adapterPosition)
            } else {
                AdManager.instance.showAd(activity, object : AdManager.AdCallback {
                    override fun onAdDismissed() {
                        val mIntent = Intent(activity, NewAlbumTrackActivity::class.java)
                        mIntent.putExtra(
                            "album",
                            Gson().toJson(
                                album
                            )
                        )
                        activity.startActivity(mIntent)
                    }
                })
            }
            lastDragPosition = -1
        }

        /**
         * The action mode is created only on the first long press; every long press then selects
         * the item and makes it the drag anchor.
         */
        private fun startSelectionMode() {
            if (actionMode == null) {
                actionMode = (activity as AppCompatActivity).startSupportActionMode(
                    selectionTracker
                )
                selectionTracker.setActive(true)
                updateActionModeTitle()
                notifyItemChanged(adapterPosition)
            }
            val position = adapterPosition.minus(headerCount)
            setItemSelected(true, position, true)
            startDragSelection(position)
        }
    }

    inner class ActionModeCallback : SelectionCallback() {
        override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            // Inflates the cab_artists menu.
            mode?.menuInflater?.inflate(R.menu.cab_artists, menu)
            return true
        }

        override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            // Returning false tells the framework the menu was not changed.
            return false
        }

        override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
            when (item?.itemId) {
                R.id.cab_add_to_playlist -> {
                    // Albums are looked up from the tracked positions, and the tracks of each
                    // album id are then handed to MediaPlaylistUtils, whose completion callback
                    // ends the action mode. The local albums list shadows the adapter field, so
                    // the adapter's list is reached through this@NewAlbumAdapter.
                    runInBackground {
                        val tracks = mutableListOf<Track>()
                        val albums = mutableListOf<Album>()
                        for (position in selectedPositions) {
                            albums.add(this@NewAlbumAdapter.albums[position])
                        }
                        for (album in albums) {
                            tracks.addAll(
                                TrackRepository.getTracksByAlbum(
                                    activity,
                                    album.id
                                )
                            )
                        }
                        MediaPlaylistUtils.addToPlaylist(activity, tracks) {
                            actionMode?.finish()
                            actionMode = null
                        }
                    }
                }

                R.id.cab_add_to_queue -> {
                    runInBackground {
                        val tracks = mutableListOf<Track>()
                        val albums = mutableListOf<Album>()
                        for (position in selectedPositions) {
                            albums.add(this@NewAlbumAdapter.albums[position])
                        }
                        for (album in albums) {
                            tracks.addAll(
                                TrackRepository.getTracksByAlbum(
                                    activity,
                                    album.id
                                )
                            )
                        }
                        MediaPlaylistUtils.addToQueue(activity, tracks) {
                            actionMode?.finish()
                            actionMode = null
                        }
                    }
                }


                R.id.cab_select_all -> applySelectionToAll(true)
                R.id.cab_delete -> {
                    // The dialog cannot be cancelled, so it closes only through its Yes or No
                    // buttons, and the action mode stays open while it is shown.
                    val binding = DialogMessageBinding.inflate(activity.layoutInflater)
                    val dialog = AlertDialog.Builder(activity, R.style.MyAlertDialogTheme)
                        .setView(binding.root)
                        .setCancelable(false).create()
                    dialog.show()

                    dialog.findViewById<TextView>(R.id.tvYesDialog)
                        .setOnClickListener {
                            confirmDelete(
                                dialog
                            )
                        }

                    dialog.findViewById<TextView>(R.id.tvNoDialog)
                        .setOnClickListener {
                            dialog.dismiss()
                        }
                }
            }
            return false
        }

        /**
         * The dialog switches from its message to the loading view. Then on Dispatchers.IO the
         * tracks of the selected albums are removed from the repository, their content URIs and
         * paths are collected, and progress is posted on the main thread. All files are deleted in
         * one call at the end. Progress shows the index before the track is counted, so five
         * tracks display 0/5 through 4/5.
         */
        private fun confirmDelete(dialog: AlertDialog) = launch {
            val uris = ArrayList<Uri>()
            val paths = ArrayList<String>()
            dialog.findViewById<ConstraintLayout>(R.id.ctrMessage)
                .visibility = View.GONE
            dialog.findViewById<ConstraintLayout>(R.id.ctrLoadingDialog)
                .visibility = View.VISIBLE

            withContext(Dispatchers.IO) {
                val tracks = mutableListOf<Track>()
                val albums = mutableListOf<Album>()
                for (position in selectedPositions) {
                    albums.add(this@NewAlbumAdapter.albums[position])
                }

                for (album in albums) {
                    tracks.addAll(TrackRepository.getTracksByAlbum(activity, album.id))
                }
                tracks.forEachIndexed { index, track ->
                    TrackRepository.getInstance(activity).deleteTrack(track.id)
                    val file =
                        MediaFileUtils.getContentUri(activity, Uri.parse(track.path))
                    uris.add(file)
                    paths.add(track.path)
                    withContext(Dispatchers.Main) {
                        dialog.findViewById<TextView>(R.id.tvFileLoading).text =
                            "${index}/${tracks.size}"
                    }
                }
                MediaFileUtils.deleteFiles(activity, uris, paths)
            }
            dialog.dismiss()
        }


        override fun onDestroyActionMode(mode: ActionMode?) {
            // actionMode is nulled before applySelectionToAll, so the finishDragMode calls that
            // setItemSelected makes on emptying the selection do nothing.
            setActive(false)
            actionMode = null
            // Redraws every selected row before the deselect pass; the clears afterwards drop any
            // entry the pass left.
            for (position in selectedPositions) {
                notifyItemChanged(position)
            }
            applySelectionToAll(false)
            this.selectedPositions.clear()
            selectedIds.clear()
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AlbumViewHolder {
        // Inflated without attaching, because RecyclerView adds the row itself.
        val binding = ItemArtistBinding.inflate(

            LayoutInflater.from(
                parent.context
            ), parent, false
        )
        return AlbumViewHolder(binding)
    }

    /**
     * No header rows are added, so the item count equals the number of albums.
     */
    override fun getItemCount(): Int = albums.size
}
