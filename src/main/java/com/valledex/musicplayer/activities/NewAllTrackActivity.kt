/*
 * Shows the tracks of one playlist, which arrives as JSON in the launching intent, and lets the
 * user add single files or whole folders to it and re-sort it. Tracks are read from
 * TrackRepository off the main thread, ordered by sortTracks from two preference files, and handed
 * to a TrackAdapter. Each later change goes through loadTracksFromDatabase, which re-reads the
 * tracks, re-sorts them and passes them to that adapter. A bottom bar mirrors the player: onResume
 * pulls MusicService state, and EventBus events (TrackRef, Flag, SelectableTrack) update the bar
 * in between. The Job and the EventBus registration both live from onCreate to onDestroy.
 */
package com.valledex.musicplayer.activities

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Handler
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager

import theme.SortMode
import theme.SortOrder

import com.valledex.musicplayer.R
import com.valledex.musicplayer.services.MusicService
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.util.ArrayList
import java.util.Comparator

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import adapter.TrackAdapter

import helpers.MediaFormatUtils
import app.ui.MediaPlaylistUtils
import app.ui.TrackRepository
import app.ui.ViewKt.runInBackground

import app.dialog.GetFolderDialogFragment

import app.media.model.AdapterRefreshEvent
import app.media.model.Flag
import app.media.model.Playlist
import app.media.model.SelectableTrack
import app.media.model.Track
import app.media.model.TrackRef


import app.binding.ActivityNewAllTrackBinding
import app.binding.DialogSortMusicBinding

import app.nativeads.AdManager

import playlist.PlaylistCreator

import kotlin.coroutines.CoroutineContext
import theme.MediaFileUtils

/**
 * Acts as its own coroutine scope and as the callback for the file/folder picker dialog.
 */
class NewAllTrackActivity : AppCompatActivity(), GetFolderDialogFragment.FolderCallback, CoroutineScope {

    private lateinit var binding: ActivityNewAllTrackBinding
    private lateinit var playlist: Playlist
    /**
     * sortTracks and loadTracksFromDatabase replace this list rather than only changing it, so the
     * adapter sees a new order only once updateTracks is given the current list.
     */
    private var tracks: MutableList<Track> = ArrayList()
    private lateinit var allTrackAdapter: TrackAdapter
    /**
     * Parent of every coroutine this activity launches; it is cancelled in onDestroy.
     */
    private lateinit var job: Job

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityNewAllTrackBinding.inflate(layoutInflater)
        setContentView(binding.root)
        job = Job()
        // Stays registered until onDestroy, so bar events also arrive while the activity is
        // stopped.
        EventBus.getDefault().register(this)
        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val startType = object : TypeToken<Playlist>() {}.type
        // The extra must hold a serialized Playlist. Its id selects the tracks this screen shows
        // and is stamped on every track it adds.
        playlist = Gson().fromJson(intent.getStringExtra("playlist"), startType)
        supportActionBar?.title = playlist.name
        invalidateOptionsMenu()

        // The repository read runs off the main thread, and the adapter is built afterwards on the
        // UI thread. Until that happens allTrackAdapter is uninitialized, and any earlier call
        // that touches it throws.
        runInBackground {
            val tempList = ArrayList<Track>()
            tracks.addAll(TrackRepository.getInstance(this@NewAllTrackActivity)
                .getTracksByPlaylistId(playlist.id))
            tempList.addAll(tracks)
            sortTracks()
            runOnUiThread {
                binding.rcvAllTrack.layoutManager =
                    LinearLayoutManager(this@NewAllTrackActivity, LinearLayoutManager.VERTICAL, false)
                // Built after sortTracks has replaced tracks, so the adapter starts with the
                // sorted list.
                allTrackAdapter = TrackAdapter(
                    activity = this@NewAllTrackActivity,
                    tracks = tracks,
                    recyclerView = binding.rcvAllTrack,
                    fastScroller = binding.fastScrollAllTrack,
                    coroutineContext = coroutineContext
                )
                binding.rcvAllTrack.adapter = allTrackAdapter
                binding.rcvAllTrack.scheduleLayoutAnimation()
            }
        }
    }

    /**
     * Main dispatcher plus job: launched work runs on the UI thread and is cancelled when
     * onDestroy cancels job.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_playlist, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
            }

            R.id.add_folder_to_playlist -> {
                openFilePicker(false)
            }

            R.id.add_file_to_playlist -> {
                openFilePicker(true)
            }

            R.id.sort -> {
                showSortDialog()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        // Cancels any coroutine started by onActivityResult that is still running.
        job.cancel()
        // The cover's endless turn stops with the screen.
        binding.bottomBar.imgCircleTrackBar.animate().cancel()
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onResume() {
        super.onResume()
        // MusicService state is read directly, so the bar is right after a resume even if no event
        // was sent.
        val playback = MusicService
        updateNowPlaying(playback.currentTrack)
        updatePlayState(playback.isPlaying)
    }

    /**
     * The picker was dismissed without a choice, so this hides the spinner that openFilePicker
     * showed.
     */
    override fun onCancel() {
        binding.progressLayout.visibility = View.GONE
    }

    override fun onFolderSelected(path: String, isFile: Boolean) {
        // A single file is checked against the supported formats on a background thread before it
        // is added.
        if (isFile) {
            runInBackground {
                if (MediaFormatUtils.isSupportedFormat(path)) {
                    addTrackFromPath(path, true)
                } else {
                    TrackRepository.showToast(this@NewAllTrackActivity, R.string.invalid_file_format)
                }
            }
        } else {
            // A folder scan can take long, so the spinner stays until the hide is posted back to
            // the main looper.
            binding.progressLayout.visibility = View.VISIBLE
            runInBackground {
                // Each scanned track gets this playlist's id in its position field before the
                // batch is saved, as addTrackFromPath does for single tracks. The list is then
                // reloaded.
                TrackRepository.scanFolder(this@NewAllTrackActivity, path, true) { tracks ->
                    tracks.forEach {
                        it.position = playlist.id
                    }
                    TrackRepository.getInstance(this@NewAllTrackActivity).saveTracks(tracks)
                    loadTracksFromDatabase()
                }
                Handler(mainLooper).post {
                    binding.progressLayout.visibility = View.GONE
                }
            }
        }
    }

    /**
     * The activity finishes only from the ad's onAdClosed callback. super is not called because it
     * would close the activity before the ad is closed.
     */
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
        AdManager.getInstance().showAd(this@NewAllTrackActivity, object : AdManager.AdCallback {
            override fun onAdClosed() {
                finish()
            }
        })
    }

    /**
     * All three subscribers run on the main thread because they touch views. The favorite heart
     * takes isFavorite from the track carried by the event.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateFavoriteList(event: SelectableTrack) {
        binding.bottomBar.imgFavoriteTrackBar.isSelected = event.track.isFavorite
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun trackChangedEvent(event: TrackRef) {
        updateNowPlaying(event.track)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun trackStateChanged(event: Flag) {
        updatePlayState(event.flag)
    }

    /**
     * Switches the play button icon. Stopping cancels the animator, which leaves the cover at its
     * current angle, and since end actions are skipped on cancel, this also ends the rotation
     * loop.
     */
    private fun updatePlayState(isPlay: Boolean) {
        if (isPlay) {
            binding.bottomBar.imgPlayTrackBar.setImageResource(R.drawable.ic_pause_track_bar)
            startThumbnailRotation()
        } else {
            binding.bottomBar.imgPlayTrackBar.setImageResource(R.drawable.ic_play_track_bar)
            binding.bottomBar.imgCircleTrackBar.animate().cancel()
        }
    }

    /**
     * A null track hides the whole bar. Otherwise the bar is filled in and every click listener is
     * rebound on each call, so the listeners act on the track passed last.
     */
    private fun updateNowPlaying(track: Track?) {
        if (track != null) {
            binding.bottomBar.rootView.visibility = View.VISIBLE
            binding.bottomBar.tvSongTrackBar.text = track.title
            binding.bottomBar.tvSingerTrackBar.text = track.artist
            // Glide shows the placeholder until albumArt has loaded.
            Glide.with(this)
                .load(track.albumArt)
                .placeholder(R.drawable.ic_no_thumbnail_song)
                .into(binding.bottomBar.imgCircleTrackBar)
            binding.bottomBar.imgFavoriteTrackBar.isSelected = track.isFavorite
            // Opening the full player waits for the ad to close, as onBackPressed does.
            binding.bottomBar.rootView.setOnClickListener {
                AdManager.getInstance().showAd(this, object : AdManager.AdCallback {
                    override fun onAdClosed() {
                        val intent = Intent(this@NewAllTrackActivity, TrackActivity::class.java)
                        startActivity(intent)
                    }
                })
            }
            binding.bottomBar.imgFavoriteTrackBar.setOnClickListener {
                // Posts to the bus. This activity's onUpdateFavoriteList also receives the event
                // and sets the heart from the track as posted.
                EventBus.getDefault().post(SelectableTrack(track, true))
            }
            binding.bottomBar.imgPlayTrackBar.setOnClickListener {
                // Play/pause and next are sent as action strings through
                // TrackRepository.sendAction. The icon changes only when a Flag event comes back
                // or on the next resume.
                TrackRepository.sendAction(this, "com.valledex.musicplayer.action.PLAYPAUSE")
            }
            binding.bottomBar.imgNextTrackBar.setOnClickListener {
                TrackRepository.sendAction(this, "com.valledex.musicplayer.action.NEXT")
            }
        } else {
            binding.bottomBar.rootView.visibility = View.GONE
        }
    }

    // Spins the thumbnail without end: each full turn queues the next one when it finishes.
    private fun startThumbnailRotation() {
        // One turn takes 20000 ms, which is 18 degrees per second, and the linear interpolator
        // keeps that speed steady across the joins between turns. withEndAction is not run after a
        // cancel, so cancelling the animator stops the loop.
        val rotate = object : Runnable {
            override fun run() {
                binding.bottomBar.imgCircleTrackBar.animate()
                    .rotationBy(360f)
                    .withEndAction(this)
                    .setDuration(20000L)
                    .setInterpolator(LinearInterpolator())
                    .start()
            }
        }

        // This starts the first turn; rotate only takes over at its end. rotationBy is relative,
        // so a stopped cover resumes from the angle where it stopped.
        binding.bottomBar.imgCircleTrackBar.animate()
            .rotationBy(360f)
            .withEndAction(rotate)
            .setDuration(20000L)
            .setInterpolator(LinearInterpolator())
            .start()
    }

    /**
     * A trackId of 0 means the path is not found by getTrackIdByPath. For a known id the Track
     * comes from the repository, or is built from the file if the repository has none; if both
     * return null, nothing is added.
     */
    private fun addTrackFromPath(path: String, isFromPicker: Boolean) {
        val trackId = TrackRepository.getTrackIdByPath(this, path)

        if (trackId == 0L) {
            // Not known yet: register the path, then try once more without retrying again.
            if (isFromPicker) {
                MediaPlaylistUtils.addPathsToPlaylist(
                    this,
                    arrayListOf(path)
                ) {
                    addTrackByPathAgain(path)
                }
            } else {
                // Reached on the retry from addTrackByPathAgain, when the path is still unknown
                // after being registered.
                TrackRepository.showToast(
                    this,
                    R.string.unknown_error_occurred
                )
            }
        } else {
            var track = TrackRepository.getInstance(this).getTrackById(trackId)
            if (track == null) {
                track = PlaylistCreator(this).createTrack(path)
            }
            if (track != null) {
                // The track is given order 0 and this playlist's id before the save, matching what
                // scanned folder tracks receive.
                track.order = 0L
                track.position = playlist.id

                TrackRepository.getInstance(this).saveTrack(track)
                // Runs on the caller's thread, which here is the background thread started in
                // onFolderSelected.
                loadTracksFromDatabase()
            }
        }
    }

    /**
     * Exists so that the retry passes isFromPicker as false; see addTrackFromPath.
     */
    private fun addTrackByPathAgain(path: String) {
        addTrackFromPath(path, false)
    }

    /**
     * Must run off the main thread because it reads the repository, and only after the initial
     * load has built allTrackAdapter. It replaces tracks with a fresh sorted list, then hands that
     * list to the adapter on the UI thread.
     */
    private fun loadTracksFromDatabase() {
        EventBus.getDefault().post(AdapterRefreshEvent())
        val tracksFromDb = TrackRepository.getInstance(this@NewAllTrackActivity)
            .getTracksByPlaylistId(playlist.id)
        tracks = tracksFromDb.toMutableList() as ArrayList<Track>
        sortTracks()
        runOnUiThread {
            updateAdapterTracks(this)
        }
    }

    private fun updateAdapterTracks(thisActivity: NewAllTrackActivity) {
        allTrackAdapter.updateTracks(thisActivity.tracks)
    }

    /**
     * Reads the field from sort_mode_selected and the direction from sort_order_mode_selected,
     * both under the key all_sort_mode with default 0. A field value that matches none of the
     * three modes leaves tracks untouched, and any direction other than ASCENDING sorts
     * descending. Example with TITLE: titles b, a, c become a, b, c ascending, or c, b, a
     * otherwise.
     */
    private fun sortTracks() {
        val sharePrefSortMode = getSharedPreferences("sort_mode_selected", MODE_PRIVATE)
        val sharePrefSortOrderMode = getSharedPreferences("sort_order_mode_selected", MODE_PRIVATE)

        when {
            sharePrefSortMode.getInt("all_sort_mode", 0) == SortMode.TITLE.value -> {
                // The in-place sort is followed by a sortedWith copy on the same key, and that
                // copy becomes tracks, so the copy's order is what the list ends up with.
                tracks.sortWith { track1, track2 ->
                    compareTitles(
                        track1,
                        track2
                    )
                }
                if (sharePrefSortOrderMode.getInt("all_sort_mode", 0) == SortOrder.ASCENDING.value) {
                    tracks = tracks.sortedWith(TitleComparator()).toMutableList()
                } else {
                    tracks = tracks.sortedWith(TitleDescendingComparator()).toMutableList()
                }
            }

            sharePrefSortMode.getInt("all_sort_mode", 0) == SortMode.ARTIST_NAME.value -> {
                tracks.sortWith { track1, track2 ->
                    compareArtists(
                        track1,
                        track2
                    )
                }
                if (sharePrefSortOrderMode.getInt("all_sort_mode", 0) == SortOrder.ASCENDING.value) {
                    tracks = tracks.sortedWith(ArtistComparator()).toMutableList()
                } else {
                    tracks = tracks.sortedWith(ArtistDescendingComparator()).toMutableList()
                }
            }

            sharePrefSortMode.getInt("all_sort_mode", 0) == SortMode.DURATION.value -> {
                tracks.sortWith { track1, track2 ->
                    compareDurations(
                        track1,
                        track2
                    )
                }
                if (sharePrefSortOrderMode.getInt("all_sort_mode", 0) == SortOrder.ASCENDING.value) {
                    tracks = tracks.sortedWith(DurationComparator()).toMutableList()
                } else {
                    tracks = tracks.sortedWith(DurationDescendingComparator()).toMutableList()
                }
            }
        }
    }

    /**
     * Plain compareTo, used only for the in-place pass in sortTracks.
     */
    private fun compareTitles(track1: Track, track2: Track) = track1.title.compareTo(track2.title)

    private fun compareArtists(track1: Track, track2: Track) = track1.artist.compareTo(track2.artist)

    private fun compareDurations(track1: Track, track2: Track) = track1.duration.compareTo(track2.duration)

    /**
     * The ascending comparators order tracks by the field through compareValues; the copy produced
     * with them is the order that sortTracks keeps.
     */
    private class TitleComparator : Comparator<Track> {
        override fun compare(o1: Track, o2: Track): Int {
            return compareValues(o1.title, o2.title)
        }
    }

    private class ArtistComparator : Comparator<Track> {
        override fun compare(o1: Track, o2: Track): Int {
            return compareValues(o1.artist, o2.artist)
        }
    }

    private class DurationComparator : Comparator<Track> {
        override fun compare(o1: Track, o2: Track): Int {
            return compareValues(o1.duration, o2.duration)
        }
    }

    /**
     * The descending comparators swap the arguments, which reverses the order: durations 3, 1, 2
     * become 3, 2, 1.
     */
    private class TitleDescendingComparator : Comparator<Track> {
        override fun compare(o1: Track, o2: Track): Int {
            return compareValues(o2.title, o1.title)
        }
    }

    private class ArtistDescendingComparator : Comparator<Track> {
        override fun compare(o1: Track, o2: Track): Int {
            return compareValues(o2.artist, o1.artist)
        }
    }

    private class DurationDescendingComparator : Comparator<Track> {
        override fun compare(o1: Track, o2: Track): Int {
            return compareValues(o2.duration, o1.duration)
        }
    }

    /**
     * When a delete request returns RESULT_OK, the selected tracks are processed and the list is
     * re-read on IO. The action mode is closed back on the main thread only after both steps
     * finish, and the coroutine is cancelled if the activity is destroyed first.
     */
    @Suppress("DEPRECATION", "OVERRIDE_DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, resultData: Intent?) {
        super.onActivityResult(requestCode, resultCode, resultData)
        if (requestCode == MediaFileUtils.DELETE_REQUEST_CODE && resultCode == RESULT_OK) {
            launch {
                withContext(Dispatchers.IO) {
                    allTrackAdapter.queueSelectedTracks()
                    loadTracksFromDatabase()
                }
                allTrackAdapter.finishActionMode()
            }
        }
    }

    /**
     * apply() updates the in-memory preferences at once, so the next sortTracks already sees the
     * value while the disk write happens asynchronously. The key name is the same as in
     * saveSortOrder, but the file is separate.
     */
    private fun saveSortField(sortMode: Int): SharedPreferences.Editor {
        val editor = getSharedPreferences("sort_mode_selected", MODE_PRIVATE).edit()
        editor.putInt("all_sort_mode", sortMode)
        editor.apply()
        return editor
    }

    private fun saveSortOrder(sortOrder: Int): SharedPreferences.Editor {
        val editor = getSharedPreferences("sort_order_mode_selected", MODE_PRIVATE).edit()
        editor.putInt("all_sort_mode", sortOrder)
        editor.apply()
        return editor
    }

    /**
     * The spinner is shown before the dialog appears. onCancel hides it, and so does the folder
     * branch of onFolderSelected after the scan. isFile reaches the dialog as KEY_GET_FILE.
     */
    private fun openFilePicker(isFile: Boolean) {
        binding.progressLayout.visibility = View.VISIBLE
        val bundle = Bundle().apply {
            putBoolean("KEY_GET_FILE", isFile)
        }
        val folderDialogFragment = GetFolderDialogFragment(this, this)
        folderDialogFragment.arguments = bundle
        folderDialogFragment.show(
            supportFragmentManager,
            "fragment_get_file_folder"
        )
    }

    /**
     * The listeners are attached before check() is called, so restoring the stored choice can fire
     * them and write the same value again.
     */
    private fun showSortDialog() {
        val dialogBuilder = AlertDialog.Builder(this, R.style.MyAlertDialogTheme)
        val bindingDialog = DialogSortMusicBinding.inflate(layoutInflater)

        // Sort options that this list does not offer
        bindingDialog.root.findViewById<RadioButton>(R.id.rbAlbumCount).visibility = View.GONE
        bindingDialog.root.findViewById<RadioButton>(R.id.rbTrackCount).visibility = View.GONE
        bindingDialog.root.findViewById<RadioButton>(R.id.rbYear).visibility = View.GONE
        bindingDialog.root.findViewById<RadioGroup>(R.id.radioGroupSortDialog).setOnCheckedChangeListener { group, checkedId ->
            handleSortFieldChecked(this, group, checkedId)
        }
        // The stored value is the index of the radio button to check
        bindingDialog.root.findViewById<RadioGroup>(R.id.radioGroupSortDialog).check(
            bindingDialog.root.findViewById<RadioGroup>(R.id.radioGroupSortDialog).getChildAt(
                getSharedPreferences(
                    "sort_mode_selected",
                    MODE_PRIVATE
                ).getInt("all_sort_mode", 0)
            ).id
        )

        bindingDialog.root.findViewById<RadioGroup>(R.id.radioGroupOrderSortDialog)
            .setOnCheckedChangeListener { group, checkedId ->
                handleSortOrderChecked(this, group, checkedId)
            }
        bindingDialog.root.findViewById<RadioGroup>(R.id.radioGroupOrderSortDialog).check(
            bindingDialog.root.findViewById<RadioGroup>(R.id.radioGroupOrderSortDialog).getChildAt(
                getSharedPreferences(
                    "sort_order_mode_selected",
                    MODE_PRIVATE
                ).getInt("all_sort_mode", 0)
            ).id
        )

        dialogBuilder.setView(bindingDialog.root)
        val dialog = dialogBuilder.create()
        dialog.show()

        // OK re-sorts using the stored choices. Cancel only closes the dialog, but any radio
        // change made while it was open has already been saved.
        dialog.findViewById<TextView>(R.id.tvOkSort).setOnClickListener{
            applySortFromDialog(this, dialog, it)
        }
        dialog.findViewById<TextView>(R.id.tvCancelSort).setOnClickListener {
            dismissDialog(dialog, it)
        }
    }

    /**
     * Saves the field as soon as a button is checked, before OK is pressed. Any id other than the
     * three shown buttons returns without saving.
     */
    private fun handleSortFieldChecked(
        thisActivity: NewAllTrackActivity,
        group: RadioGroup,
        checkedId: Int
    ) {
        val selectedSortMode = when (checkedId) {
            R.id.rbTitle -> SortMode.TITLE
            R.id.rbArtistName -> SortMode.ARTIST_NAME
            R.id.rbDuration -> SortMode.DURATION
            else -> return
        }
        thisActivity.saveSortField(selectedSortMode.value)
    }

    /**
     * Saves the direction the same way; only the ascending and descending buttons are stored.
     */
    private fun handleSortOrderChecked(
        thisActivity: NewAllTrackActivity,
        groupSortOrder: RadioGroup,
        checkedId: Int
    ) {
        val selectedSortOrder = when (checkedId) {
            R.id.rbAscending -> SortOrder.ASCENDING
            R.id.rbDescending -> SortOrder.DESCENDING
            else -> return
        }
        thisActivity.saveSortOrder(selectedSortOrder.value)
    }

    private fun applySortFromDialog(
        thisActivity: NewAllTrackActivity,
        dialog: AlertDialog,
        view: View
    ) {
        // Re-reads both stored choices. sortTracks sorts a copy, so the adapter only sees the new
        // order through updateTracks.
        thisActivity.tracks = thisActivity.tracks.toMutableList()
        thisActivity.sortTracks()
        thisActivity.allTrackAdapter.updateTracks(thisActivity.tracks)
        dialog.dismiss()
    }

    private fun dismissDialog(dialog: AlertDialog, view: View) {
        dialog.dismiss()
    }
}
