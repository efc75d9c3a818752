/*
 * Shows the user's favorite tracks in a list, lets them add a file or a whole folder as favorites,
 * sorts the list by a saved mode and order, and runs a mini player bar for the current track.
 * Favorites are read from TrackRepository on the IO dispatcher and passed to FavoriteAdapter on
 * the main thread. All coroutines run under a Job that onCreate creates and onDestroy cancels. A
 * sort choice is saved to SharedPreferences as soon as its radio button changes, and sortFavorites
 * reads it back when the list is rebuilt. EventBus events update the mini player and reload the
 * list, and GetFolderDialogFragment reports back through onFolderSelected or onCancel.
 */
package com.valledex.musicplayer.activities

import android.app.AlertDialog
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.valledex.musicplayer.R
import adapter.FavoriteAdapter
import databinding.ActivityFavoriteBinding
import app.binding.DialogSortMusicBinding
import app.dialog.GetFolderDialogFragment
import app.media.model.Flag
import app.media.model.SelectableTrack
import app.media.model.Track
import app.media.model.TrackRef
import app.nativeads.AdManager
import helpers.MediaFormatUtils
import app.ui.MediaPlaylistUtils
import app.ui.TrackRepository
import callback.AdapterCallback
import playlist.PlaylistCreator
import com.valledex.musicplayer.services.MusicService
import theme.SortMode
import theme.SortOrder
import com.bumptech.glide.Glide
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.coroutines.CoroutineContext

/**
 * Acts as its own CoroutineScope, so every launch here is bound to the Main dispatcher and to the
 * Job made in onCreate.
 */
class FavoriteActivity : AppCompatActivity(), CoroutineScope,
    GetFolderDialogFragment.FolderCallback,
    AdapterCallback {
    /**
     * Backs the first adapter fill and the apply-sort path. sortFavorites(true) replaces this
     * reference with a new sorted list rather than changing it in place.
     */
    private var favoriteList: MutableList<Track> = ArrayList()
    /**
     * Holds the list reloaded after events and refresh calls. sortFavorites(false) sorts and
     * replaces this list.
     */
    private var reloadedFavorites: MutableList<Track> = ArrayList()
    private lateinit var binding: ActivityFavoriteBinding
    private lateinit var favoriteAdapter: FavoriteAdapter
    /**
     * Assigned in onCreate before the first launch. Reading coroutineContext before that throws,
     * because the field is lateinit.
     */
    private lateinit var job: Job

    /**
     * Comparators by title, artist and duration for favoriteList. The three below compare the same
     * keys for reloadedFavorites.
     */
    private val compareFavoriteTitles = Comparator { a: Track, b: Track ->
        a.title.compareTo(b.title)
    }
    private val compareFavoriteArtists = Comparator { a: Track, b: Track ->
        a.artist.compareTo(b.artist)
    }
    private val compareFavoriteDurations = Comparator { a: Track, b: Track ->
        a.duration.compareTo(b.duration)
    }

    private val compareAllTitles = Comparator { a: Track, b: Track ->
        a.title.compareTo(b.title)
    }
    private val compareAllArtists = Comparator { a: Track, b: Track ->
        a.artist.compareTo(b.artist)
    }
    private val compareAllDurations = Comparator { a: Track, b: Track ->
        a.duration.compareTo(b.duration)
    }

    /**
     * Main plus job means work resumes on the UI thread and stops as soon as job is cancelled.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    /**
     * Order matters here: the binding must be in place before the toolbar setup and the launch,
     * and job must exist before launch reads coroutineContext.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityFavoriteBinding.inflate(layoutInflater)
        setContentView(binding.root)
        job = Job()
        // Registering happens before the adapter exists, so the handlers that touch the adapter
        // check isInitialized first.
        EventBus.getDefault().register(this)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        launch {
            withContext(Dispatchers.IO) {
                favoriteList.clear()
                favoriteList.addAll(TrackRepository.getInstance(this@FavoriteActivity).favorites)
                // Runs on IO and may swap favoriteList for a new sorted list. The adapter below is
                // given that final reference, because it is built only after withContext returns.
                sortFavorites(true)
            }
            // The empty-state text is shown only when no favorites were loaded.
            binding.emptyText.visibility = if (favoriteList.size != 0) View.GONE else View.VISIBLE
            // The adapter gets this activity as its callback and this scope's context, so any work
            // it starts is also cancelled in onDestroy.
            favoriteAdapter = FavoriteAdapter(
                this@FavoriteActivity,
                favoriteList,
                binding.rcvFavorite,
                this@FavoriteActivity, this@FavoriteActivity.coroutineContext
            )
            binding.rcvFavorite.adapter = favoriteAdapter
        }
    }

    /**
     * Builds the sort dialog and keeps only title, duration and artist, because the other three
     * options are hidden. The saved mode and order are pre-checked.
     */
    private fun showSortDialog() {
        val builder = AlertDialog.Builder(this, R.style.MyAlertDialogTheme)
        val bindingDialog = DialogSortMusicBinding.inflate(layoutInflater)
        val sortMode =
            bindingDialog.root.findViewById<RadioGroup>(R.id.radioGroupSortDialog)
        bindingDialog.root.findViewById<RadioButton>(R.id.rbAlbumCount).visibility =
            View.GONE
        bindingDialog.root.findViewById<RadioButton>(R.id.rbTrackCount).visibility =
            View.GONE
        bindingDialog.root.findViewById<RadioButton>(R.id.rbYear).visibility =
            View.GONE
        // Each change is saved at once, so pressing Cancel does not undo a choice. The list is
        // re-sorted only on OK or at the next refresh.
        sortMode.setOnCheckedChangeListener { group, checkedId ->
            onSortModeChecked(group, checkedId)
        }
        val sharedPreferences = getSharedPreferences(
            "sort_mode_selected",
            MODE_PRIVATE
        )
        // The saved value is used as a child index in the RadioGroup. This needs the child order
        // to match the SortMode values. With nothing saved, the first child is checked.
        val modeChecked = sharedPreferences.getInt("favorite_sort_mode", 0)
        // The listener is already attached, so this check call fires it and saves the same value
        // again.
        sortMode.check(sortMode.getChildAt(modeChecked).id)

        val sortOrderMode =
            bindingDialog.root.findViewById<RadioGroup>(R.id.radioGroupOrderSortDialog)
        sortOrderMode.setOnCheckedChangeListener { group, checkedId ->
            onSortOrderChecked(group, checkedId)
        }
        // Mode and order are stored in separate preference files under the same key name, so the
        // two values do not overwrite each other.
        val sharedOrderPreferences = getSharedPreferences(
            "sort_order_mode_selected",
            MODE_PRIVATE
        )
        val orderModeChecked =
            sharedOrderPreferences.getInt("favorite_sort_mode", 0)
        sortOrderMode.check(sortOrderMode.getChildAt(orderModeChecked).id)


        builder.setView(bindingDialog.root)

        val dialog = builder.create()
        dialog.show()
        // The button lookups run only after show(), once the dialog's content view is in place.
        dialog.findViewById<TextView>(R.id.tvOkSort).setOnClickListener { v ->
            onApplySort(dialog, v)
        }
        dialog.findViewById<TextView>(R.id.tvCancelSort).setOnClickListener { v ->
            dismissDialog(dialog, v)
        }
    }

    private fun dismissDialog(dialog: AlertDialog, v: View?) {
        dialog.dismiss()
    }

    /**
     * Rereads favorites from the repository, sorts them with the saved mode and order, and then
     * replaces the adapter's data.
     */
    private fun onApplySort(dialog: AlertDialog, v: View?) {
        favoriteList = loadFavorites()
        sortFavorites(true)
        favoriteAdapter.updateFavorites(favoriteList)
        dialog.dismiss()
    }

    /**
     * Maps the checked button to a SortMode. Any other id returns without saving anything.
     */
    private fun onSortModeChecked(group: RadioGroup, checkedId: Int) {
        val selectedMode = when (checkedId) {
            R.id.rbTitle -> SortMode.TITLE
            R.id.rbDuration -> SortMode.DURATION
            R.id.rbArtistName -> SortMode.ARTIST_NAME
            else -> return
        }
        saveSortMode(selectedMode.value)
    }

    /**
     * Maps the checked button to a SortOrder. An unknown id leaves the stored order unchanged.
     */
    private fun onSortOrderChecked(
        group: RadioGroup,
        checkedId: Int
    ) {
        val selectedOrder = when (checkedId) {
            R.id.rbAscending -> SortOrder.ASCENDING
            R.id.rbDescending -> SortOrder.DESCENDING
            else -> return
        }
        saveSortOrder(selectedOrder.value)
    }

    /**
     * Turns the cover 360 degrees every 20000 ms at a steady linear speed. The end action starts
     * the next turn, so the rotation repeats until the animation is cancelled.
     */
    private fun startAlbumRotation() {
        val rotateRunnable = object : Runnable {
            override fun run() {
                // Passing this as the end action makes each finished turn start another one.
                binding.miniPlayer.imgCircleTrackBar.animate().rotationBy(360f).withEndAction(this).setDuration(20000)
                    .setInterpolator(LinearInterpolator()).start()
            }
        }
        binding.miniPlayer.imgCircleTrackBar.animate().rotationBy(360f).withEndAction(rotateRunnable).setDuration(20000)
            .setInterpolator(LinearInterpolator()).start()
    }

    /**
     * Updates the bar from MusicService on each resume, because events posted while the screen was
     * away would be missed.
     */
    override fun onResume() {
        super.onResume()
        val state = MusicService
        updateMiniPlayer(state.currentTrack)
        updatePlayPause(state.isPlaying)
    }

    /**
     * A null track hides the whole bar. Otherwise it fills in the text, cover and favorite state
     * and attaches the click listeners again.
     */
    private fun updateMiniPlayer(track: Track?) {
        if (track != null) {
            binding.miniPlayer.rootView.visibility = View.VISIBLE
            binding.miniPlayer.tvSongTrackBar.text = track.title
            binding.miniPlayer.tvSingerTrackBar.text = track.artist
            val requestOptions = Glide.with(this)
                .load(track.albumArt)
                .placeholder(R.drawable.ic_no_thumbnail_song)
            requestOptions.into(binding.miniPlayer.imgCircleTrackBar)
            binding.miniPlayer.imgFavoriteTrackBar.isSelected = track.isFavorite
            // Tapping the bar opens TrackActivity only after the ad callback reports that the ad
            // was closed.
            binding.miniPlayer.rootView.setOnClickListener {
                AdManager.getInstance().showAd(this, object : AdManager.AdCallback {
                    override fun onAdClosed() {
                        startActivity(Intent(this@FavoriteActivity, TrackActivity::class.java))
                    }
                })
            }
            // Posts a SelectableTrack built from the displayed track and the current track's
            // favorite flag. This activity's own onUpdateFavoriteList also receives it.
            binding.miniPlayer.imgFavoriteTrackBar.setOnClickListener {
                EventBus.getDefault().post(MusicService.currentTrack?.let { current ->
                    SelectableTrack(
                        track, current.isFavorite)
                })
            }
            // Play/pause and next send action strings through TrackRepository and do not change
            // the bar here. The bar changes when the Flag and TrackRef events come back.
            binding.miniPlayer.imgPlayTrackBar.setOnClickListener {
                playPauseClicked(it)
            }
            binding.miniPlayer.imgNextTrackBar.setOnClickListener {
                nextClicked(it)
            }
        } else {
            binding.miniPlayer.rootView.visibility = View.GONE
        }
    }

    private fun playPauseClicked(view: View) {
        TrackRepository.sendAction(this, "com.valledex.musicplayer.action.PLAYPAUSE")
    }

    private fun nextClicked(view: View) {
        TrackRepository.sendAction(this, "com.valledex.musicplayer.action.NEXT")
    }

    /**
     * Swaps the play icon and starts or stops the cover rotation. Cancelling the animation stops
     * the repeating chain, because no end action runs after that.
     */
    private fun updatePlayPause(isPlaying: Boolean) {
        if (isPlaying) {
            binding.miniPlayer.imgPlayTrackBar.setImageResource(R.drawable.ic_pause_track_bar)
            startAlbumRotation()
        } else {
            binding.miniPlayer.imgPlayTrackBar.setImageResource(R.drawable.ic_play_track_bar)
            binding.miniPlayer.imgCircleTrackBar.animate().cancel()
        }
    }

    /**
     * Delivered on the main thread so the views can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun trackChangedEvent(event: TrackRef) {
        updateMiniPlayer(event.track)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun trackStateChanged(event: Flag) {
        updatePlayPause(event.flag)
    }

    /**
     * Flips the favorite flag of the track at path and then reloads the adapter from the
     * repository. A path that is already a favorite is therefore removed.
     */
    private fun addTrackFromPath(path: String, getFileActionType: Boolean) {
        launch(Dispatchers.Main) {
            withContext(Dispatchers.IO) {
                val trackId = TrackRepository.getTrackIdByPath(this@FavoriteActivity, path)
                // A track id of 0 means the repository does not know the path. With
                // getFileActionType true, the path is first added through MediaPlaylistUtils.
                if (trackId == 0L) {
                    if (getFileActionType) {
                        MediaPlaylistUtils.addPathsToPlaylist(
                            this@FavoriteActivity,
                            arrayListOf(path)
                        ) {
                            // This retry passes false, so a second miss shows the error toast
                            // instead of adding the path again. The path is retried at most once.
                            addTrackFromPath(path, false)
                        }
                    } else {
                        // The toast has to be shown on the main thread, so the call switches back
                        // from IO.
                        withContext(Dispatchers.Main) {
                            TrackRepository.showToast(
                                this@FavoriteActivity,
                                R.string.unknown_error_occurred
                            )
                        }
                    }
                } else {
                    // Uses the stored track if one exists, or else builds one from the path. If
                    // both give null, nothing is changed.
                    val track =
                        TrackRepository.getInstance(this@FavoriteActivity).getTrackById(trackId)
                            ?: PlaylistCreator(this@FavoriteActivity).createTrack(path)
                    track?.apply {
                        isFavorite = !isFavorite
                        TrackRepository.getInstance(this@FavoriteActivity)
                            .updateFavorite(isFavorite, path)
                    }
                }
            }
            // Reloads on IO, waits for the result, and then updates the adapter and the empty text
            // on the main thread.
            val favoriteAdded = async(Dispatchers.IO) {
                loadFavorites()
            }
            favoriteAdapter.updateFavorites(favoriteAdded.await())
            binding.emptyText.visibility = if (favoriteAdapter.itemCount != 0) View.GONE else View.VISIBLE
        }
    }

    /**
     * toMutableList always builds a new ArrayList, so the cast holds and the caller gets its own
     * copy of the repository's list.
     */
    private fun loadFavorites(): ArrayList<Track> {
        return TrackRepository.getInstance(this@FavoriteActivity).favorites.toMutableList() as ArrayList<Track>
    }

    /**
     * apply() writes in the background. The returned editor is not used by any caller shown here.
     */
    private fun saveSortMode(mode: Int): SharedPreferences.Editor {
        val editor = getSharedPreferences("sort_mode_selected", MODE_PRIVATE).edit()
        editor.putInt("favorite_sort_mode", mode)
        editor.apply()
        return editor
    }

    private fun saveSortOrder(mode: Int): SharedPreferences.Editor {
        val editor = getSharedPreferences("sort_order_mode_selected", MODE_PRIVATE).edit()
        editor.putInt("favorite_sort_mode", mode)
        editor.apply()
        return editor
    }

    /**
     * Shows the progress view and opens the picker. The boolean tells the fragment whether a
     * single file or a folder is being picked, and it comes back in onFolderSelected.
     */
    private fun showFolderDialog(getFileActionType: Boolean) {
        binding.progressView.visibility = View.VISIBLE
        val bundle = Bundle()
        bundle.putBoolean("KEY_GET_FILE", getFileActionType)
        val fragmentManager = supportFragmentManager
        val fragment = GetFolderDialogFragment(this, this)
        fragment.arguments = bundle
        fragment.show(fragmentManager, "fragment_get_file_folder")
    }

    /**
     * Reuses the playlist menu and renames the add-file and add-folder items for favorites.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_playlist, menu)
        val addFile = menu?.findItem(R.id.add_file_to_playlist)
        addFile?.title = getString(R.string.add_file_to_favorites)
        val addFolder = menu?.findItem(R.id.add_folder_to_playlist)
        addFolder?.title = getString(R.string.add_folder_to_favorites)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The Up button goes through onBackPressed, so it also waits for the ad before
            // finishing.
            android.R.id.home -> onBackPressed()
            R.id.add_file_to_playlist -> showFolderDialog(true)
            R.id.add_folder_to_playlist -> showFolderDialog(false)
            R.id.sort -> showSortDialog()
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * With favorite true it sorts favoriteList, and with false it sorts reloadedFavorites. A saved
     * mode that matches no SortMode leaves the list in repository order.
     */
    private fun sortFavorites(favorite: Boolean) {
        val sortSharePrf = getSharedPreferences(
            "sort_mode_selected",
            MODE_PRIVATE
        )
        val sortOrderSharePrf = getSharedPreferences(
            "sort_order_mode_selected",
            MODE_PRIVATE
        )

        if (favorite) {
            when (sortSharePrf.getInt("favorite_sort_mode", 0)) {
                SortMode.TITLE.value -> {
                    // The first in-place sort is followed by a sort on the same key in the saved
                    // direction. Any stored order other than ASCENDING sorts descending. For
                    // example, durations 3, 1, 2 become 3, 2, 1.
                    favoriteList.sortWith { a, b -> compareFavoriteTitles.compare(a, b) }
                    if (sortOrderSharePrf.getInt("favorite_sort_mode", 0) == SortOrder.ASCENDING.value) {
                        favoriteList =
                            favoriteList.sortedWith { a, b -> compareValues(a.title, b.title) }
                                .toMutableList()
                    } else {
                        favoriteList =
                            favoriteList.sortedWith { a, b -> compareValues(b.title, a.title) }
                                .toMutableList()
                    }
                }
                SortMode.ARTIST_NAME.value -> {
                    favoriteList.sortWith { a, b -> compareFavoriteArtists.compare(a, b) }
                    if (sortOrderSharePrf.getInt("favorite_sort_mode", 0) == SortOrder.ASCENDING.value) {
                        favoriteList =
                            favoriteList.sortedWith { a, b -> compareValues(a.artist, b.artist) }
                                .toMutableList()
                    } else {
                        favoriteList =
                            favoriteList.sortedWith { a, b -> compareValues(b.artist, a.artist) }
                                .toMutableList()
                    }
                }
                SortMode.DURATION.value -> {
                    favoriteList.sortWith { a, b -> compareFavoriteDurations.compare(a, b) }
                    if (sortOrderSharePrf.getInt("favorite_sort_mode", 0) == SortOrder.ASCENDING.value) {
                        favoriteList =
                            favoriteList.sortedWith { a, b -> compareValues(a.duration, b.duration) }
                                .toMutableList()
                    } else {
                        favoriteList =
                            favoriteList.sortedWith { a, b -> compareValues(b.duration, a.duration) }
                                .toMutableList()
                    }
                }
            }
        } else {
            // Same logic as the branch above, applied to reloadedFavorites with the comparators
            // for that list.
            when (sortSharePrf.getInt("favorite_sort_mode", 0)) {
                SortMode.TITLE.value -> {
                    reloadedFavorites.sortWith { a, b -> compareAllTitles.compare(a, b) }
                    if (sortOrderSharePrf.getInt("favorite_sort_mode", 0) == SortOrder.ASCENDING.value) {
                        reloadedFavorites =
                            reloadedFavorites.sortedWith { a, b -> compareValues(a.title, b.title) }
                                .toMutableList()
                    } else {
                        reloadedFavorites =
                            reloadedFavorites.sortedWith { a, b -> compareValues(b.title, a.title) }
                                .toMutableList()
                    }
                }
                SortMode.ARTIST_NAME.value -> {
                    reloadedFavorites.sortWith { a, b -> compareAllArtists.compare(a, b) }
                    if (sortOrderSharePrf.getInt("favorite_sort_mode", 0) == SortOrder.ASCENDING.value) {
                        reloadedFavorites =
                            reloadedFavorites.sortedWith { a, b -> compareValues(a.artist, b.artist) }
                                .toMutableList()
                    } else {
                        reloadedFavorites =
                            reloadedFavorites.sortedWith { a, b -> compareValues(b.artist, a.artist) }
                                .toMutableList()
                    }
                }
                SortMode.DURATION.value -> {
                    reloadedFavorites.sortWith { a, b -> compareAllDurations.compare(a, b) }
                    if (sortOrderSharePrf.getInt("favorite_sort_mode", 0) == SortOrder.ASCENDING.value) {
                        reloadedFavorites =
                            reloadedFavorites.sortedWith { a, b -> compareValues(a.duration, b.duration) }
                                .toMutableList()
                    } else {
                        reloadedFavorites =
                            reloadedFavorites.sortedWith { a, b -> compareValues(b.duration, a.duration) }
                                .toMutableList()
                    }
                }
            }
        }

    }

    /**
     * Reloads favorites after a favorite toggle and shows them in repository order, without
     * calling sortFavorites. It also updates the mini player's heart.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateFavoriteList(event: SelectableTrack) {
        // Events can arrive before onCreate's launch has built the adapter. Until then they are
        // ignored.
        if (::favoriteAdapter.isInitialized) {
            launch {
                // Cleared on the main thread before the IO fill. The adapter is given the list
                // only after withContext returns.
                reloadedFavorites.clear()
                withContext(Dispatchers.IO) {
                    reloadedFavorites.addAll(TrackRepository.getInstance(this@FavoriteActivity).favorites)
                }
                reloadedFavorites.forEach { track ->
                    val uniqueIds = HashSet<Long>()
                    val uniqueAlbums = ArrayList<Track>()
                    reloadedFavorites.forEach {
                        if (uniqueIds.add(it.albumId)) {
                            uniqueAlbums.add(it)
                        }
                    }
                }
                // Ending the adapter's action mode drops any selection made on the old list.
                favoriteAdapter.updateFavorites(reloadedFavorites)
                favoriteAdapter.finishActionMode()
                binding.emptyText.visibility =
                    if (reloadedFavorites.size != 0) View.GONE else View.VISIBLE
                // Sets the heart from the event's track, whichever track is currently playing.
                binding.miniPlayer.imgFavoriteTrackBar.isSelected = event.track.isFavorite
            }
        }
    }

    /**
     * Called back by the adapter. Unlike onUpdateFavoriteList, it sorts the reloaded list before
     * showing it.
     */
    override fun refresh() {
        if (::favoriteAdapter.isInitialized) {
            launch {
                reloadedFavorites.clear()
                withContext(Dispatchers.IO) {
                    reloadedFavorites.addAll(TrackRepository.getInstance(this@FavoriteActivity).favorites)
                }
                sortFavorites(false)
                favoriteAdapter.updateFavorites(reloadedFavorites)
                favoriteAdapter.finishActionMode()
                binding.emptyText.visibility =
                    if (reloadedFavorites.size != 0) View.GONE else View.VISIBLE
            }
        }
    }

    /**
     * Picker dismissed without a choice, so the progress view shown in showFolderDialog is hidden.
     */
    override fun onCancel() {
        binding.progressView.visibility = View.GONE
    }

    /**
     * A file is added only if MediaFormatUtils accepts its format. A folder is scanned and every
     * track found in it is marked as a favorite, not toggled.
     */
    override fun onFolderSelected(path: String, getFileActionType: Boolean) {
        if (getFileActionType) {
            if (MediaFormatUtils.isSupportedFormat(path)) {
                addTrackFromPath(path, true)
            } else {
                TrackRepository.showToast(this, R.string.invalid_file_format)
            }
        } else {
            binding.progressView.visibility = View.VISIBLE
            launch(Dispatchers.Main) {
                withContext(Dispatchers.IO) {
                    // The callback marks each scanned path as a favorite. The reload below starts
                    // after withContext returns.
                    TrackRepository.scanFolder(this@FavoriteActivity, path, true) { tracks ->
                        tracks.forEach {
                            TrackRepository.getInstance(this@FavoriteActivity)
                                .updateFavorite(true, it.path)
                        }
                    }
                }
                // Loads the list again on IO and waits for it, then hides the progress view.
                val listFavorite = async(Dispatchers.IO) {
                    loadFavorites()
                }
                favoriteAdapter.updateFavorites(listFavorite.await())
                binding.progressView.visibility = View.GONE
                // The empty text is hidden here whatever the scan found.
                binding.emptyText.visibility = View.GONE
            }
        }
    }

    /**
     * Finishes only from the ad's close callback, so the screen stays open until the ad is closed.
     */
    override fun onBackPressed() {
        AdManager.getInstance().showAd(this, object :
            AdManager.AdCallback {
            override fun onAdClosed() {
                finish()
            }
        })
    }

    override fun onDestroy() {
        job.cancel()
        // The cover's endless turn stops with the screen.
        binding.miniPlayer.imgCircleTrackBar.animate().cancel()
        super.onDestroy()
        // Unregisters after super.onDestroy, so events stop reaching this activity only after it
        // has been torn down.
        EventBus.getDefault().unregister(this)
    }


}
