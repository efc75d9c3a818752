/*
 * Runs the main library screen: a tabbed pager with a search box, a mini player, a sleep-timer bar
 * and the overflow menu. Other parts of the app feed it through EventBus: list events fill the
 * master lists, track, play-state and timer events drive the mini player and timer bar, and
 * refresh events make it call refresh on the pager adapter. A search copies matching items from
 * each master list into the filtered lists the adapter was built with, then calls refresh. Sort
 * choices and the feedback flag live in SharedPreferences and the sleep-timer length in the track
 * repository. The EventBus subscription opened in onCreate is closed in onDestroy.
 */
package com.valledex.musicplayer.activities

import adapter.LibraryPagerAdapter
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.animation.LinearInterpolator
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import com.valledex.musicplayer.R
import com.valledex.musicplayer.services.MusicService
import com.bumptech.glide.Glide
import com.google.android.material.tabs.TabLayout
import databinding.ActivityMainBinding
import app.binding.DialogExitConfirmBinding
import app.dialog.FeedBackDialog
import app.dialog.GetFolderDialogFragment
import dialog.PlaylistDialog
import dialogs.PresetDialog
import dialogs.SleepTimerDialog
import app.media.model.ActionModeClosedEvent
import app.media.model.AdapterRefreshEvent
import app.media.model.Album
import app.media.model.AlbumList
import app.media.model.Artist
import app.media.model.ArtistList
import app.media.model.Event
import app.media.model.Index
import app.media.model.Playlist
import app.media.model.PlaylistList
import app.media.model.PlaylistsUpdatedEvent
import app.media.model.RadioItem
import app.media.model.Track
import app.media.model.TrackRef
import app.media.model.SelectableTrack
import app.media.model.TrackList
import app.media.model.Flag
import app.nativeads.AdManager
import app.nativeads.NativeAdManager
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import theme.MediaFileUtils
import theme.SortMode
import theme.SortOrder
import app.ui.DurationFormatter
import app.ui.TrackRepository
import app.ui.TextViewKt.addAfterTextChangedListener
import app.ui.ViewKt.fadeIn
import app.ui.ViewKt.fadeOut
import app.ui.TextViewKt.hideKeyboard
import app.ui.ViewKt.runInBackground
import app.ui.TextViewKt.setOnEditorActionListener
import app.ui.ViewKt.show
import java.util.Locale

/**
 * Also acts as the folder picker's callback, so a picked folder comes back through
 * onFolderSelected and a dismissed picker through onCancel.
 */
class MainViewActivity : AppCompatActivity(), GetFolderDialogFragment.FolderCallback {

    private lateinit var binding: ActivityMainBinding

    /**
     * Each master list holds the latest data from an EventBus list event, and its filtered twin
     * holds the subset shown after a search.
     */
    private val playlists = mutableListOf<Playlist>()
    private val filteredPlaylists = mutableListOf<Playlist>()
    private val artists = mutableListOf<Artist>()
    private val filteredArtists = mutableListOf<Artist>()
    private val albums = mutableListOf<Album>()
    private val filteredAlbums = mutableListOf<Album>()
    /**
     * Starts at -1 so that the first qualifying back press raises it to 0, the only value that
     * lets the feedback dialog show.
     */
    private var feedBackShownCount = -1
    private val tracks = mutableListOf<Track>()
    private val filteredTracks = mutableListOf<Track>()
    /**
     * The adapter keeps references to the four filtered lists, so applySearchQuery must refill
     * those same instances in place, never swap them, and call refresh afterwards.
     */
    private val pagerAdapter =
        LibraryPagerAdapter(supportFragmentManager, this, filteredPlaylists, filteredArtists, filteredAlbums, filteredTracks)

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.create_new_playlist -> {
                // The dialog's callback only posts a refresh event, which playlistsUpdated turns
                // into a pager refresh.
                PlaylistDialog(this) {
                    EventBus.getDefault().post(AdapterRefreshEvent())
                }
                true
            }
            R.id.create_playlist_from_folder -> {
                showFolderPicker()
                true
            }
            R.id.sort -> {
                val builder = AlertDialog.Builder(this, R.style.MyAlertDialogTheme)
                val view = View.inflate(this, R.layout.dialog_sort_music, null)
                var saveKey: String
                // The current page picks which sort options make sense and which preference key
                // stores them, so each page keeps its own sort setting.
                when (binding.viewPager.currentItem) {
                    0 -> {
                        view.findViewById<RadioButton>(R.id.rbDuration).visibility = View.GONE
                        view.findViewById<RadioButton>(R.id.rbArtistName).visibility = View.GONE
                        view.findViewById<RadioButton>(R.id.rbYear).visibility = View.GONE
                        view.findViewById<RadioButton>(R.id.rbAlbumCount).visibility = View.GONE
                        saveKey = "playlist_sort_mode"
                    }
                    1 -> {
                        view.findViewById<RadioButton>(R.id.rbArtistName).visibility = View.GONE
                        view.findViewById<RadioButton>(R.id.rbDuration).visibility = View.GONE
                        view.findViewById<RadioButton>(R.id.rbYear).visibility = View.GONE
                        saveKey = "artist_sort_mode"
                    }
                    2 -> {
                        view.findViewById<RadioButton>(R.id.rbDuration).visibility = View.GONE
                        view.findViewById<RadioButton>(R.id.rbTrackCount).visibility = View.GONE
                        view.findViewById<RadioButton>(R.id.rbAlbumCount).visibility = View.GONE
                        saveKey = "album_sort_mode"
                    }
                    else -> {
                        view.findViewById<RadioButton>(R.id.rbAlbumCount).visibility = View.GONE
                        view.findViewById<RadioButton>(R.id.rbYear).visibility = View.GONE
                        view.findViewById<RadioButton>(R.id.rbTrackCount).visibility = View.GONE
                        saveKey = "track_sort_mode"
                    }
                }
                val group: RadioGroup = view.findViewById(R.id.radioGroupSortDialog)
                // A choice is written to preferences as soon as its button is checked, before OK
                // is pressed, so Cancel closes the dialog without undoing it.
                group.setOnCheckedChangeListener { _, checkedId ->
                    when (checkedId) {
                        R.id.rbTitle -> {
                            SortMode.TITLE
                        }
                        R.id.rbArtistName -> {
                            SortMode.ARTIST_NAME
                        }
                        R.id.rbDuration -> {
                            SortMode.DURATION
                        }
                        R.id.rbAlbumCount -> {
                            SortMode.ALBUM_COUNT
                        }
                        R.id.rbTrackCount -> {
                            SortMode.TRACK_COUNT
                        }
                        R.id.rbYear -> {
                            SortMode.YEAR
                        }

                        else -> {
                            // An id not listed here leaves the saved mode unchanged.
                            return@setOnCheckedChangeListener
                        }
                    }.let {
                        saveSortMode(saveKey, it.value)
                    }
                }
                // The stored mode is used as the index of a child of the group, so SortMode values
                // must match the button order in the layout; with nothing stored, the default 0
                // checks the first child.
                group.check(group.getChildAt(getSortMode(saveKey)).id)

                val groupOrder: RadioGroup = view.findViewById(R.id.radioGroupOrderSortDialog)
                groupOrder.setOnCheckedChangeListener { _, checkedId ->
                    when (checkedId) {
                        R.id.rbAscending -> {
                            SortOrder.ASCENDING
                        }
                        R.id.rbDescending -> {
                            SortOrder.DESCENDING
                        }
                        else -> {
                            return@setOnCheckedChangeListener
                        }
                    }.let {
                        saveSortOrder(saveKey, it.value)
                    }
                }
                // Same rule as for the mode group: the stored order value doubles as a child
                // index, so 0 selects the first button.
                groupOrder.check(groupOrder.getChildAt(getSortOrderMode(saveKey)).id)

                builder.setView(view)
                val dialog = builder.create()
                dialog.show()
                // The buttons are looked up on the dialog only after show(), when its content view
                // is attached; OK only refreshes the pager, because the choices were already
                // saved.
                dialog.findViewById<TextView>(R.id.tvOkSort).setOnClickListener {
                    pagerAdapter.refresh()
                    dialog.dismiss()
                }
                dialog.findViewById<TextView>(R.id.tvCancelSort).setOnClickListener {
                    dialog.dismiss()
                }
                true
            }
            R.id.favorite -> {
                startActivity(Intent(this, FavoriteActivity::class.java))
                true
            }
            R.id.equalizer -> {
                startActivity(Intent(this, EqualizerActivity::class.java))
                true
            }
            R.id.settings -> {
                startActivity(Intent(applicationContext, SettingsActivity::class.java))
                true
            }
            R.id.sleep_timer -> {
                showSleepTimerMenu()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun showSleepTimerMenu() {
        val min = getString(R.string.minutes_raw)
        val hour = resources.getQuantityString(R.plurals.hours, 1, 1)
        // Ids are durations in seconds, for example 60 * 20 = 1200 for the twenty-minute entry.
        val options = arrayListOf(
            RadioItem(60 * 5, "5 $min"),
            RadioItem(60 * 10, "10 $min"),
            RadioItem(60 * 20, "20 $min"),
            RadioItem(60 * 30, "30 $min"),
            RadioItem(60 * 60, "$hour"),
        )
        val secondsPref = TrackRepository.getInstance(this).durationSeconds
        // A stored length not among the presets gets its own entry, for example 2700 seconds shows
        // as 45 minutes; a stored 0 adds an entry with id 0 that the callback below ignores.
        if (options.none { it.id == secondsPref }) {
            val minutes = secondsPref / 60
            options.add(RadioItem(secondsPref, resources.getQuantityString(R.plurals.minutes, minutes, minutes)))
        }
        if (options.size > 1) {
            // Sorting by id keeps the entries in ascending length, so an added entry such as 2700
            // lands between 1800 and 3600.
            options.sortWith { lhs, rhs ->
                lhs.id.compareTo(rhs.id)
            }
        }
        // Add "custom" option
        options.add(RadioItem(-1, getString(R.string.custom)))
        // The value handed back is compared with the item ids and otherwise used directly as
        // seconds; -1 is the custom entry, appended after sorting so it always stays last.
        PresetDialog(this, options, TrackRepository.getInstance(this).durationSeconds) { selectedIndex ->
            if (selectedIndex as Int == -1) {
                // A custom length is applied only when the entered seconds are positive.
                SleepTimerDialog(this) { seconds ->
                    if (seconds > 0) {
                        setSleepTimerSeconds(seconds)
                    }
                }
            } else if (selectedIndex > 0) {
                setSleepTimerSeconds(selectedIndex)
            }
        }
    }

    override fun onDestroy() {
        // The cover's endless turn stops with the screen.
        binding.miniPlayer.imgCircleTrackBar.animate().cancel()
        super.onDestroy()
        // Ends the EventBus subscription that onCreate opened, so the bus stops delivering events
        // to this screen once it is destroyed.
        EventBus.getDefault().unregister(this)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onMessageEvent(event: Event) {
        // Any other Event string is ignored; this one rebuilds the activity, which runs onDestroy
        // and onCreate again.
        if (event.event == "event_refresh_activity") {
            this.recreate()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateFavoriteList(event: SelectableTrack) {
        // The favorite flag is flipped on the event's own Track object, then a copy with first
        // argument 0 and position FAVORITES_PLAYLIST_POSITION is added to or removed from the
        // repository. Only the icon update goes back to the UI thread.
        runInBackground {
            val track = event.track
            track.isFavorite = !track.isFavorite
            val favorite = Track(0, track.id, track.title, track.artist, track.albumId, track.album, track.duration, track.albumArt, FAVORITES_PLAYLIST_POSITION, track.isFavorite, track.dateAdded, track.path, track.trackNumber)
            if (track.isFavorite) {
                TrackRepository.getInstance(this).addFavorite(favorite)
            } else {
                TrackRepository.getInstance(this@MainViewActivity).removeTrack(favorite.id, FAVORITES_PLAYLIST_POSITION)
            }
            TrackRepository.getInstance(this@MainViewActivity).updateFavoriteFlag(track.isFavorite, track.id)
            runOnUiThread {
                binding.miniPlayer.imgFavoriteTrackBar.isSelected = track.isFavorite
            }
        }
        // This runs as soon as the background task is started, without waiting for it. Events from
        // the mini player carry isSelected false and so take the PlaylistsUpdatedEvent path.
        if (event.isSelected) {
            pagerAdapter.refresh()
        } else {
            EventBus.getDefault().post(PlaylistsUpdatedEvent())
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun playlistsUpdated(event: AdapterRefreshEvent) {
        pagerAdapter.refresh()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun trackChangedEvent(event: TrackRef) {
        updateMiniPlayer(event.track)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun trackStateChanged(event: Flag) {
        updatePlayPauseButton(event.flag)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun sleepTimerChanged(event: Index) {
        // The bar shows the remaining time from each tick; a value of 0 means the timer ran out
        // and closes the screen.
        binding.sleepTimerText.text = DurationFormatter.format(event.value)
        show(binding.constraintLayoutSleepTimer)
        if (event.value == 0) {
            finish()
        }
    }

    override fun onBackPressed() {
        showFeedbackOrExit()
    }

    private fun showFeedbackOrExit() {
        val prefs = getSharedPreferences("feed_back_dialog", MODE_PRIVATE)
        // The feedback dialog can appear only while this flag is true; otherwise the back press
        // always goes to the exit dialog.
        var showFeedbackDialog = prefs.getBoolean("key_feed_back_dialog", true)
        if (showFeedbackDialog) {
            // Counting happens only while the flag is true. Example: with a login count of 4, the
            // first back press gives count 0 and shows feedback, the second gives 1 and opens the
            // exit dialog; with a login count of 3 the exit dialog opens at once.
            feedBackShownCount++
            val prefs =
                getSharedPreferences("login_time_count", MODE_PRIVATE)
            val loginTimeCount = prefs.getInt("login_time_count", 0)
            if (loginTimeCount % 2 != 0 || feedBackShownCount != 0) {
                showFeedbackDialog = false
            }
        }
        if (showFeedbackDialog) {
            FeedBackDialog().show(supportFragmentManager, "feed_back_dialog")
            return
        }
        showExitDialog()
    }

    private fun showExitDialog() {
        val exitBuilder = Dialog(this)
        // This local binding shadows the activity's binding and belongs to the dialog layout only.
        val binding = DialogExitConfirmBinding.inflate(LayoutInflater.from(this))
        exitBuilder.requestWindowFeature(Window.FEATURE_NO_TITLE)
        exitBuilder.setContentView(binding.root)
        exitBuilder.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        }
        // The dialog is shown, and its native ad and buttons wired, only while the activity is
        // still alive; otherwise nothing happens.
        if (!isFinishing && !isDestroyed) {
            exitBuilder.show()
            NativeAdManager.getInstance().showNativeAd(this, binding.root.findViewById<View>(R.id.native_exit))
            binding.tvExit.setOnClickListener {
                // Closes every activity in this task, not just this screen.
                finishAffinity()
            }
            binding.tvCancel.setOnClickListener {
                exitBuilder.dismiss()
            }
        }
    }

    private fun showFolderPicker() {
        val bundle = Bundle()
        bundle.putBoolean("KEY_GET_FILE", false)
        // The activity is passed as both context and FolderCallback, which is how onFolderSelected
        // and onCancel get called.
        val fragment = GetFolderDialogFragment(this, this)
        fragment.arguments = bundle
        fragment.show(supportFragmentManager, "fragment_get_file_folder")
    }

    override fun onFolderSelected(
        path: String,
        isFile: Boolean,
    ) {
        // The overlay covers the screen during the scan and is hidden either here or in onCancel.
        binding.progressOverlay.visibility = View.VISIBLE

        runInBackground {
            TrackRepository.scanFolder(this, path, true) { tracks ->
                runOnUiThread {
                    // The scan result is shown on the UI thread, where the user picks or creates a
                    // playlist; its id is then stored as the position of every scanned track
                    // before the tracks are saved.
                    PlaylistDialog(this) { playlistId ->
                        tracks.forEach {
                            it.position = playlistId
                        }
                        runInBackground {
                            TrackRepository.getInstance(this@MainViewActivity).saveTracks(tracks)
                            EventBus.getDefault().post(AdapterRefreshEvent())
                        }
                    }
                }
            }
            // Posted to the main looper because this block runs off the UI thread; it is queued
            // after scanFolder returns.
            Handler(Looper.getMainLooper()).post {
                binding.progressOverlay.visibility = View.GONE
            }
        }
    }

    override fun onCancel() {
        binding.progressOverlay.visibility = View.GONE
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Registration must come before any event is posted, since the pager fragments and the
        // service reach this screen only through the default bus.
        val toast = Toast.makeText(this, getString(R.string.click_back), Toast.LENGTH_SHORT)
        EventBus.getDefault().register(this)
        setSupportActionBar(binding.toolbar)
        binding.viewPager.adapter = pagerAdapter
        binding.tabLayout.setupWithViewPager(binding.viewPager)
        // Keeps up to four pages on each side of the current one alive, so switching tabs does not
        // rebuild their fragments.
        binding.viewPager.offscreenPageLimit = 4
        binding.tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
                Log.d("TAG", "onTabUnselected: $tab")
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Any tab change tells listeners to close an open action mode, so a selection does
                // not carry over to another page.
                EventBus.getDefault().post(ActionModeClosedEvent())
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                Log.d("TAG", "onTabUnselected: $tab")
            }
        })

        setupClickListeners()
        setupSearch()
    }


    override fun onActivityResult(
        requestCode: Int,
        resultCode: Int,
        data: Intent?,
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result for the delete request closes action mode and refreshes the
        // pager; other results are ignored.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                RESULT_CODE_CALL_BACK_ACTION_MODE -> {
                    EventBus.getDefault().post(ActionModeClosedEvent())
                    pagerAdapter.refresh()
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reads the service's companion state directly, so the mini player matches playback after
        // returning to this screen, even if no new event was posted.
        val state = MusicService.Companion
        updateMiniPlayer(state.currentTrack)
        updatePlayPauseButton(state.isPlaying)
    }

    private fun updateMiniPlayer(track: Track?) {
        if (track != null) {
            // A null track hides the whole mini player; a non-null one fills it in.
            binding.miniPlayer.rootView.visibility = View.VISIBLE

            binding.miniPlayer.tvSongTrackBar.text = track.title
            binding.miniPlayer.tvSingerTrackBar.text = track.artist

            val glideRequest =
                Glide.with(this).load(track.albumArt).placeholder(R.drawable.ic_no_thumbnail_song)
            glideRequest.into(binding.miniPlayer.imgCircleTrackBar)
            binding.miniPlayer.imgFavoriteTrackBar.isSelected = track.isFavorite
            // The listener is set again on each update so it always refers to the track now shown.
            binding.miniPlayer.imgFavoriteTrackBar.setOnClickListener {
                EventBus.getDefault().post(SelectableTrack(track, false))
            }
        } else {
            binding.miniPlayer.rootView.visibility = View.GONE
        }
    }

    private fun updatePlayPauseButton(isPlaying: Boolean) {
        if (isPlaying) {
            binding.miniPlayer.imgPlayTrackBar.setImageResource(R.drawable.ic_pause_track_bar)
            startDiscRotation()
        } else {
            binding.miniPlayer.imgPlayTrackBar.setImageResource(R.drawable.ic_play_track_bar)
            // Cancelling also skips the pending end action, which is what ends the rotation loop
            // in startDiscRotation.
            binding.miniPlayer.imgCircleTrackBar.animate().cancel()
        }
    }

    private fun startDiscRotation() {
        // Each lap ends by starting the next through withEndAction(this), so the disc turns until
        // the animation is cancelled.
        val rotate: Runnable = object : Runnable {
            override fun run() {
                binding.miniPlayer.imgCircleTrackBar.animate()
                    .rotationBy(360f)
                    .withEndAction(this)
                    .setDuration(20000)
                    .setInterpolator(LinearInterpolator())
                    .start()
            }
        }

        // rotationBy is relative, so each lap adds 360 degrees to the current angle, one turn per
        // 20000 ms; the linear interpolator keeps the speed steady across laps.
        binding.miniPlayer.imgCircleTrackBar.animate()
            .rotationBy(360f)
            .withEndAction(rotate)
            .setDuration(20000)
            .setInterpolator(LinearInterpolator())
            .start()
    }

    private fun setupClickListeners() {
        with(binding.miniPlayer) {
            rootView.setOnClickListener {
                // TrackActivity is opened only from the ad's dismissal callback, so it depends on
                // AdManager calling onAdDismissed.
                AdManager.getInstance().showInterstitial(this@MainViewActivity, object : AdManager.AdCallback {
                    override fun onAdDismissed() {
                        val intent = Intent(this@MainViewActivity, TrackActivity::class.java)
                        startActivity(intent)
                    }
                })
            }

            imgPlayTrackBar.setOnClickListener {
                // Playback commands go out as action strings through the repository rather than by
                // calling the service directly.
                TrackRepository.sendAction(this@MainViewActivity, PLAYPAUSE)
            }

            imgNextTrackBar.setOnClickListener {
                TrackRepository.sendAction(this@MainViewActivity, NEXT)
            }
        }
        binding.sleepTimerCancel.setOnClickListener {
            // Stops the timer and hides the bar; the stored timer length is left as it was.
            TrackRepository.sendAction(this, STOP_SLEEP_TIMER)
            fadeOut(binding.constraintLayoutSleepTimer)
        }
    }

    private fun setupSearch() {
        val editText = binding.searchEditText
        // Text changes run a search only when the box becomes blank, which restores the full
        // lists. Otherwise the search waits for the button or the editor action, both registered
        // again on each change so they use the latest text.
        addAfterTextChangedListener(editText) { textData ->
            if (editText.text.toString().trim().isEmpty()) {
                // The ascending flag only ever changes here: false while the box is blank, true
                // while it holds text.
                pagerAdapter.setAscending(false)
                applySearchQuery(textData)
                pagerAdapter.refresh()
            } else {
                pagerAdapter.setAscending(true)
            }
            binding.searchButton.setOnClickListener {
                hideKeyboard(this)
                applySearchQuery(textData)
                pagerAdapter.refresh()
            }
            setOnEditorActionListener(editText, 3) {
                hideKeyboard(this)
                applySearchQuery(textData)
                pagerAdapter.refresh()
            }
        }
        // Registered once at setup; before any text is typed, the editor action only hides the
        // keyboard.
        setOnEditorActionListener(editText, 3) {
            hideKeyboard(this)
        }
    }

    private fun applySearchQuery(query: String) {
        filteredPlaylists.clear()
        // Matching is a case-insensitive substring test in the default locale, so an empty query
        // matches every item; playlists and artists match on name, albums and tracks on title.
        filteredPlaylists.addAll(playlists.filter { it.name.lowercase(Locale.getDefault()).contains(query.lowercase(Locale.getDefault())) })
        filteredArtists.clear()
        filteredArtists.addAll(artists.filter { it.name.lowercase(Locale.getDefault()).contains(query.lowercase(Locale.getDefault())) })
        filteredAlbums.clear()
        filteredAlbums.addAll(albums.filter { it.title.lowercase(Locale.getDefault()).contains(query.lowercase(Locale.getDefault())) })
        filteredTracks.clear()
        filteredTracks.addAll(tracks.filter { it.title.lowercase(Locale.getDefault()).contains(query.lowercase(Locale.getDefault())) })
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getDataPlayList(event: PlaylistList) {
        // The list events replace only the master lists; what the pager shows changes only after
        // the next applySearchQuery and refresh.
        playlists.clear()
        playlists.addAll(event.playlists)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getDataArtist(event: ArtistList) {
        artists.clear()
        artists.addAll(event.artists)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getDataAlbum(event: AlbumList) {
        albums.clear()
        albums.addAll(event.albums)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun getDataTrack(event: TrackList) {
        tracks.clear()
        tracks.addAll(event.tracks)
    }

    private fun setSleepTimerSeconds(seconds: Int) {
        // The length is kept as the preferred preset and the absolute end time is stored as well;
        // for example 1200 seconds puts the end time 1,200,000 ms from now.
        TrackRepository.getInstance(this).durationSeconds = seconds
        TrackRepository.getInstance(this).endTimeMillis =
            System.currentTimeMillis() + seconds * 1000
        fadeIn(binding.constraintLayoutSleepTimer)
        TrackRepository.sendAction(this, START_SLEEP_TIMER)
    }

    private fun saveSortMode(
        key: String,
        code: Int,
    ): SharedPreferences.Editor {
        // Sort modes and sort orders use separate preference files but the same per-page keys.
        val preferences = getSharedPreferences(SORT_MODE_SELECTED, MODE_PRIVATE)
        val editor = preferences.edit()
        editor.putInt(
            key,
            code
        )
        editor.apply()
        return editor
    }

    private fun saveSortOrder(
        key: String,
        code: Int,
    ): SharedPreferences.Editor {
        val pref = getSharedPreferences(SORT_ORDER_MODE_SELECTED, MODE_PRIVATE)
        val editor = pref.edit()
        editor.putInt(
            key,
            code
        )
        editor.apply()
        return editor
    }

    private fun getSortMode(sortType: String): Int {
        val preferences = getSharedPreferences(SORT_MODE_SELECTED, MODE_PRIVATE)
        // Returns 0 when nothing is stored for the page, which selects the first radio button.
        return preferences.getInt(sortType, SORT_MODE_DEFAULT)
    }

    private fun getSortOrderMode(sortType: String): Int {
        val preferences = getSharedPreferences(SORT_ORDER_MODE_SELECTED, MODE_PRIVATE)
        return preferences.getInt(sortType, SORT_ORDER_MODE_DEFAULT)
    }

    companion object {
        private const val RESULT_CODE_CALL_BACK_ACTION_MODE = MediaFileUtils.DELETE_REQUEST_CODE
        private const val SORT_MODE_SELECTED = "sort_mode_selected"
        private const val SORT_ORDER_MODE_SELECTED = "sort_order_mode_selected"
        private const val SORT_MODE_DEFAULT = 0
        private const val SORT_ORDER_MODE_DEFAULT = 0
        /**
         * Favorites are stored as tracks whose position is this value, which is how removeTrack
         * finds the favorite copy.
         */
        private const val FAVORITES_PLAYLIST_POSITION = 9999
        /**
         * These four strings are the actions passed to TrackRepository.sendAction.
         */
        private const val PLAYPAUSE = "com.valledex.musicplayer.action.PLAYPAUSE"
        private const val NEXT = "com.valledex.musicplayer.action.NEXT"
        private const val STOP_SLEEP_TIMER = "stop_sleep_timer"
        private const val START_SLEEP_TIMER = "start_sleep_timer"
    }
}
