/*
 * Shows playlists in a RecyclerView and lets the user select rows for rename, delete or select-all
 * through a contextual action mode. A tap either toggles a row while the mode is active or hands
 * the playlist to AdManager, and the track screen opens only in the callback's onAdDismissed. A
 * long press starts the mode and selects the row, and drag events from RecyclerviewCustom go
 * through selectRange. Every selection change goes through setItemSelected, which keeps
 * selectedIds, the callback's selectedPositions, the title and the rename item's visibility in
 * step. Covers are applied on the UI thread only if the row still shows the same playlist, and
 * deletion runs in this adapter's coroutine scope with repository and file work on Dispatchers.IO.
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
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.view.ActionMode
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import app.nativeads.AdManager
import app.selection.SelectionCallback
import com.valledex.musicplayer.R
import com.valledex.musicplayer.activities.NewAllTrackActivity
import com.valledex.musicplayer.views.RecyclerviewCustom
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.binding.DialogMessageBinding
import app.binding.ItemPlaylistBinding
import dialog.ConfirmDeleteDialog
import dialog.RenameDialog
import app.ui.TrackRepository
import app.ui.ViewKt.runInBackground
import kotlin.coroutines.CoroutineContext
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.media.model.AdapterRefreshEvent
import app.media.model.Playlist
import app.media.model.Track
import org.greenrobot.eventbus.EventBus
import theme.MediaFileUtils
import utils.PlaylistDiff

/**
 * playLists is the backing list and is changed in place by updatePlaylists and by deletion;
 * coroutineContext makes the adapter a CoroutineScope, so the launch in the delete action uses the
 * supplied context.
 */
class PlaylistAdapter(
    private val activity: Activity,
    private val playLists: MutableList<Playlist>,
    private val recyclerView: RecyclerviewCustom,
    override val coroutineContext: CoroutineContext
) : RecyclerView.Adapter<PlaylistAdapter.PlaylistViewHolder>(),
    CoroutineScope {

    /**
     * Null while no contextual bar is showing; startSelection checks it so only the first long
     * press starts a mode, and onDestroyActionMode clears it.
     */
    private var actionMode: ActionMode? = null
    /**
     * Selection is held twice: playlist ids here and list indexes in
     * actionModeCallback.selectedPositions. setItemSelected keeps both in step.
     */
    private val selectedIds = LinkedHashSet<Int>()
    /**
     * Captured in onPrepareActionMode; until then it is null and the rename item's visibility is
     * left alone.
     */
    private var menu: Menu? = null
    /**
     * List index of the last long-pressed row, or -1 when there is no anchor; taps, select-all and
     * multi-row drags reset it.
     */
    private var dragStartPosition = -1
    /**
     * Subtracted from adapter positions to get list indexes and added back when notifying; at 0
     * the two coincide.
     */
    private var offset = 0
    private lateinit var actionModeCallback: SelectionCallback

    /**
     * The callback must exist before any row is bound, since taps and drags reach setItemSelected,
     * which writes actionModeCallback.selectedPositions.
     */
    init {
        setupDragListener()
        actionModeCallback = ActionCallback()
    }

    /**
     * When an earlier long press left an anchor, selects every row between it and position
     * inclusive, updating the title once at the end; e.g. anchor 2 then a long press on 5 selects
     * 2, 3, 4 and 5. The new position then becomes the anchor for the next long press.
     */
    private fun dragSelectTo(position: Int) {
        recyclerView.setDragSelectActive(position)
        if (dragStartPosition != -1) {
            val min = min(dragStartPosition, position)
            val max = max(dragStartPosition, position)

            for (i in min..max) {
                setItemSelected(true, i, false)
            }

            updateTitle()
        }

        dragStartPosition = position
    }

    /**
     * Walks list indexes 0 until itemCount - offset without per-row title updates; with select
     * false it clears everything, and setItemSelected ends the mode once selectedIds is empty.
     */
    private fun selectAllItems(select: Boolean) {
        val itemCount = this.itemCount - offset
        if (itemCount > 0) {
            for (i in 0 until itemCount) {
                setItemSelected(select, i, false)
            }
        }

        dragStartPosition = -1
        updateTitle()
    }

    /**
     * srPosition is the drag anchor, endPositionFirst the current row, and prevEndPosition and
     * lastTouchedPosition the lowest and highest rows reached so far. Rows between anchor and
     * current are selected; rows reached earlier but now outside that span are deselected.
     * Example: anchor 5, reached 2..8, current 3 selects 3..5 and deselects 2 and 6..8.
     */
    private fun selectRange(
        srPosition: Int,
        endPositionFirst: Int,
        prevEndPosition: Int,
        lastTouchedPosition: Int
    ) {
        // Back on the anchor: every row reached is deselected except the anchor itself.
        if (srPosition == endPositionFirst) {
            for (position in prevEndPosition..lastTouchedPosition) if (position != srPosition) {
                setItemSelected(false, position, true)
            }
            return
        }

        // Dragging above the anchor; rows above the current row and rows below the anchor are
        // dropped.
        if (endPositionFirst < srPosition) {
            for (position in endPositionFirst..srPosition) {
                setItemSelected(true, position, true)
            }
            if (prevEndPosition > -1 && prevEndPosition < endPositionFirst) {
                for (position in prevEndPosition until endPositionFirst) {
                    if (position != srPosition) {
                        setItemSelected(false, position, true)
                    }
                }
            }

            if (lastTouchedPosition > -1) {
                // An empty range when lastTouchedPosition is not below the anchor, so nothing is
                // deselected.
                for (position in srPosition + 1..lastTouchedPosition) {
                    setItemSelected(false, position, true)
                }
            }
        } else {
            // Dragging below the anchor. Example: anchor 2, reached 0..7, current 4 selects 2..4,
            // then deselects 5..7 and 0..1.
            for (position in srPosition..endPositionFirst) {
                setItemSelected(true, position, true)
            }
            if (lastTouchedPosition > -1 && lastTouchedPosition > endPositionFirst) {
                for (position in endPositionFirst + 1..lastTouchedPosition) {
                    if (position != srPosition) {
                        setItemSelected(false, position, true)
                    }
                }
            }
            if (prevEndPosition > -1 && prevEndPosition < srPosition) {
                for (position in prevEndPosition until srPosition) {
                    setItemSelected(false, position, true)
                }
            }
        }
    }

    /**
     * Positions from the view have offset removed, and current and minReached are clamped at 0;
     * anchor is passed through unchanged.
     */
    private fun setupDragListener() {
        recyclerView.setupDragListener(object : RecyclerviewCustom.DragListener {
            override fun onDragStart(position: Int) {
                setItemSelected(true, position, true)
            }

            override fun onDragRange(
                anchor: Int,
                current: Int,
                minReached: Int,
                maxReached: Int
            ) {
                selectRange(
                    anchor,
                    (current - offset).coerceAtLeast(0),
                    (minReached - offset).coerceAtLeast(0),
                    maxReached - offset
                )
                // Once the drag has covered more than one row, the tap anchor is dropped.
                if (minReached != maxReached)
                    dragStartPosition = -1
            }
        })
    }

    /**
     * The root layout's isSelected state carries the selection look; a row without R.id.root is
     * left as it is.
     */
    private fun updateSelectionState(view: View, song: Playlist){
        val containerView = view.findViewById<ConstraintLayout>(R.id.root)
        containerView?.isSelected = selectedIds.contains(song.id)
    }

    /**
     * The id set decides the current state; ids and indexes are added or removed together, the row
     * is rebound, and the rename item is updated.
     */
    private fun setItemSelected(selected: Boolean, position: Int, animate: Boolean) {

        val song  = playLists.getOrNull(position)
        val isSelected = selectedIds.contains(song?.id)
        // Rows already in the requested state are skipped, so repeated drag passes over the same
        // rows don't rebind them.
        if ((selected && isSelected) || (!selected && !isSelected)) return

        if (selected) {
            song?.id?.let {
                selectedIds.add(it)
                actionModeCallback.selectedPositions.add(position)
            }
        } else {
            selectedIds.remove(song?.id)
            actionModeCallback.selectedPositions.remove(position)
        }

        // Rebinding makes onBindViewHolder reapply isSelected; offset turns the list index back
        // into an adapter position.
        notifyItemChanged(position + offset)
        // Callers that loop over ranges pass false and update the title once themselves.
        if(animate) {
            updateTitle()
        }

        // Clearing the last row ends the mode, which runs onDestroyActionMode.
        if (selectedIds.isEmpty()) {
            finishActionMode()
        }

        menu?.findItem(R.id.cab_rename)?.setVisible(selectedIds.size < 2)
    }

    /**
     * Reads selected over total, e.g. 3 of 10 playlists gives "3/10"; nothing changes while no
     * mode is showing.
     */
    private fun updateTitle() {
        val itemCount = playLists.size
        val selectedCount = selectedIds.size

        actionMode?.title = "${selectedCount}/${itemCount}"
    }

    /**
     * Clears the reference right away, so the next long press in startSelection opens a new mode.
     */
    fun closeActionMode() {
        actionMode?.finish()
        actionMode = null
    }

    /**
     * Leaves clearing actionMode to onDestroyActionMode.
     */
    private fun finishActionMode() {
        actionMode?.finish()
    }

    /**
     * Positions past the end of playLists are skipped; the callback applies the selection look
     * after bind has filled the row, and the holder is kept as the view's tag.
     */
    override fun onBindViewHolder(holder: PlaylistViewHolder, position: Int) {
        val song = playLists.getOrNull(position) ?: return
        holder.bind(playLists[position]) { view, adapterPosition ->
            updateSelectionState(view, song)
        }
        holder.itemView.tag = holder
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PlaylistViewHolder {
        val binding = ItemPlaylistBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return PlaylistViewHolder(binding)
    }

    override fun getItemCount(): Int {
        return playLists.size
    }

    /**
     * The diff is computed against the old contents before playLists is overwritten in place, so
     * the list passed to the constructor stays the backing store.
     */
    fun updatePlaylists(files: List<Playlist>) {
        val diffResult = DiffUtil.calculateDiff(PlaylistDiff(files, playLists))
        diffResult.dispatchUpdatesTo(this)
        playLists.clear()
        playLists.addAll(files)
    }

    /**
     * bind reruns on every rebind, reinstalling click handlers and restarting the cover load for
     * the new playlist.
     */
    inner class PlaylistViewHolder(binding: ItemPlaylistBinding) : RecyclerView.ViewHolder(binding.root){
        private val cover: ImageView = binding.playlistImage
        private val title: TextView = binding.playlistTitle
        private val trackCount:TextView = binding.playlistTracks

        /**
         * Returns itemView; the callback runs after the text is set and before the click listeners
         * are reassigned.
         */
        fun bind(song: Playlist, callback: (View, Int) -> Unit): View {
            // Deep copy through JSON before loading the cover in the background
            val playlist: Playlist? =  Gson().fromJson(Gson().toJson(song), object : TypeToken<Playlist>() {}.type)
            // loadCover's stillShown check guards against the row being reused for another
            // playlist before the load finishes.
            if(playlist!=null) runInBackground { loadCover(playlist) }
            title.text = song.name
            // A playlist with trackCount 12 shows "12 " followed by the R.string.tracks text.
            trackCount.text = "${song.trackCount} ${activity.getString(R.string.tracks)}"
            callback(itemView, adapterPosition)

            // Listeners are set again on each bind so they capture the playlist now bound.
            itemView.setOnClickListener { toggleSelection(song) }
            itemView.setOnLongClickListener { startSelection(); true }
            return itemView
        }

        /**
         * In action mode the row is flipped by its current adapter position minus offset rather
         * than by the bound song, so it follows the list as it is now.
         */
        private fun toggleSelection(song : Playlist) {
            if (actionModeCallback.isActive()) {
                val adapterPosition  = adapterPosition - offset
                val isSelected = selectedIds.contains(playLists.getOrNull(adapterPosition)?.id)
                setItemSelected(!isSelected, adapterPosition, true)
                // An empty selection ends the action mode.
                if(actionModeCallback.selectedPositions.size == 0){
                    actionMode?.finish()
                }
                menu?.findItem(R.id.cab_rename)?.setVisible(actionModeCallback.selectedPositions.size < 2)
                updateTitle()
                notifyItemChanged(this.adapterPosition)
            } else {
                val adCallback: AdManager.AdCallback = OpenPlaylistCallback(song)
                AdManager.getInstance().showInterstitial(activity, adCallback)
            }
            // Any tap drops the long-press anchor, so the next long press starts a new range
            // instead of extending to this row.
            dragStartPosition = -1
        }

        /**
         * Later long presses inside an open mode only add rows, and with an anchor from a previous
         * long press dragSelectTo fills every row in between.
         */
        private fun startSelection() {
            if (actionMode == null) {
                // The cast requires the host to be an AppCompatActivity; setActive(true) makes
                // later taps toggle rows instead of opening playlists.
                actionMode = (activity as AppCompatActivity).startSupportActionMode(actionModeCallback)
                actionModeCallback.setActive(true)
                updateTitle()
                notifyItemChanged(adapterPosition)
            }
            val adapterPosition = adapterPosition - offset
            setItemSelected(true, adapterPosition, true) // Chọn item đầu tiên
            dragSelectTo(adapterPosition) // Cho phép kéo chọn nhiều item
        }

        /**
         * Queries TrackRepository for the playlist's tracks, then posts the Glide call to the UI
         * thread: the first track's art, or the default drawable when there are none.
         */
        private fun loadCover(playlist: Playlist){
            val songs: List<Track> = TrackRepository.getInstance(activity).getTracksByPlaylistId(playlist.id)
            // A row rebound to another playlist meanwhile keeps that playlist's cover.
            val stillShown = { playLists.getOrNull(adapterPosition - offset)?.id == playlist.id }
            if(songs.isNotEmpty())
                activity.runOnUiThread { if (stillShown()) loadFirstTrackCover(songs) }
            else
                activity.runOnUiThread { if (stillShown()) loadDefaultCover() }
        }

        /**
         * The caller passes a non-empty list; the image is sized to 300x300 with the default
         * drawable as placeholder.
         */
        private fun loadFirstTrackCover(songs: List<Track>) {
            Glide.with(activity)
                .load(songs[0].albumArt)
                .apply(RequestOptions().override(300, 300))
                .placeholder(R.drawable.ic_bg_item_imgae)
                .into(cover)
        }

        /**
         * Loading the default explicitly keeps a reused row from showing the previous playlist's
         * art.
         */
        private fun loadDefaultCover() {
            Glide.with(activity)
                .load(R.drawable.ic_bg_item_imgae)
                .apply(RequestOptions().override(300, 300))
                .placeholder(R.drawable.ic_bg_item_imgae)
                .into(cover)
        }

        /**
         * The playlist goes to NewAllTrackActivity as Gson JSON under the "playlist" extra.
         */
        inner class OpenPlaylistCallback(private val song: Playlist) : AdManager.AdCallback {
            override fun onAdDismissed() {
                val intent = Intent(activity, NewAllTrackActivity::class.java)
                intent.putExtra("playlist", Gson().toJson(song))
                activity.startActivity(intent)
            }
        }
    }

    /**
     * Handles the contextual menu; onActionItemClicked returns false for every item.
     */
    inner class ActionCallback : SelectionCallback() {
        override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
            when (item?.itemId) {
                R.id.cab_rename -> {
                    // One RenameDialog opens per selected index; on completion it posts
                    // AdapterRefreshEvent and closes the mode on the UI thread.
                    for (position in selectedPositions) {
                        RenameDialog(activity, playLists[position]) { _ ->
                            activity.runOnUiThread {
                                EventBus.getDefault().post(AdapterRefreshEvent())
                                actionMode?.finish()
                                actionMode = null
                            }
                        }
                    }
                }

                R.id.cab_delete -> {
                    // When check is true the tracks and their files are deleted as well; either
                    // way the selected playlists are removed.
                    ConfirmDeleteDialog(activity) { check ->
                        val uriList = ArrayList<Uri>()
                        val pathList = ArrayList<String>()
                        launch {
                            // Descending order lets removeAt run without shifting indexes not yet
                            // handled: removing 1 then 4 would take the old row 5, while 4 then 1
                            // takes the right rows.
                            selectedPositions.sortDescending()
                            if (check) {
                                // A non-cancelable dialog, with its message hidden and loading
                                // view shown, stays up while tracks are deleted.
                                val binding: DialogMessageBinding = DialogMessageBinding.inflate(activity.layoutInflater)
                                val builder = AlertDialog.Builder(activity, R.style.MyAlertDialogTheme)
                                    .setView(binding.root)
                                    .setCancelable(false)
                                val alertDialog = builder.create()
                                alertDialog.show()

                                binding.ctrMessage.setVisibility(View.GONE)
                                binding.ctrLoadingDialog.setVisibility(View.VISIBLE)

                                // Each track's record is deleted and its content Uri and path
                                // collected; progress hops to Main and shows the zero-based index
                                // over the count, e.g. 0/5 through 4/5.
                                withContext(Dispatchers.IO) {
                                    for (position in selectedPositions) {
                                        val tracks = TrackRepository.getInstance(activity).getTracksByPlaylistId(playLists[position].id)
                                        if (tracks.isNotEmpty()) {
                                            val size = tracks.size

                                            for ((index, track) in tracks.withIndex()) {
                                                TrackRepository.getInstance(activity).deleteTrack(track.id)
                                                uriList.add(MediaFileUtils.getContentUri(activity, Uri.parse(track.path)))
                                                pathList.add(track.path)
                                                withContext(Dispatchers.Main) {
                                                    val progressText = alertDialog.findViewById<TextView>(R.id.tvFileLoading)
                                                    progressText.text = "$index/$size"
                                                }
                                            }
                                        }
                                    }
                                    // All collected files are deleted in one call after every
                                    // record has been removed.
                                    MediaFileUtils.deleteFiles(activity, uriList, pathList)
                                }
                                // Runs once the IO block returns, back on the launch context.
                                alertDialog.dismiss()
                            }

                            // Rows are removed in descending order and each removal is notified;
                            // the removed playlists are gathered for the repository.
                            val removePlaylistList: MutableList<Playlist> = ArrayList()
                            for (position in selectedPositions) {
                                removePlaylistList.add(playLists[position])
                                playLists.removeAt(position)
                                updateTitle()
                                notifyItemRemoved(position)
                            }
                            // Ending the mode runs onDestroyActionMode, which clears the
                            // selection.
                            closeActionMode()

                            // Playlist records are removed off the main thread, then
                            // AdapterRefreshEvent is posted for subscribers.
                            withContext(Dispatchers.IO) {
                                TrackRepository.getInstance(activity).removePlaylists(removePlaylistList)
                                EventBus.getDefault().post(AdapterRefreshEvent())
                            }
                        }
                    }
                }

                R.id.cab_select_all -> {
                    selectAllItems(true)
                }
            }
            return false
        }


        /**
         * Returning true lets the mode start with the cab_playlists menu.
         */
        override fun onCreateActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            mode?.menuInflater?.inflate(R.menu.cab_playlists, menu)
            return true
        }

        /**
         * Keeps the menu for setItemSelected; false tells the framework the menu was not changed
         * here.
         */
        override fun onPrepareActionMode(mode: ActionMode?, menu: Menu?): Boolean {
            this@PlaylistAdapter.menu = menu
            return false
        }

        /**
         * Runs however the mode ends: setActive(false) first, so taps open playlists again; then
         * the selected rows are rebound, all selection is cleared through selectAllItems(false),
         * and the index list is emptied.
         */
        override fun onDestroyActionMode(mode: ActionMode?) {
            setActive(false)
            actionMode = null
            for (position in selectedPositions) {
                notifyItemChanged(position)
            }
            selectAllItems(false)
            selectedPositions.clear()
        }
    }
}
