/*
 * Shows one album's tracks under a summary header, with a mini player bar for the current track.
 * onCreate reads the album from the "album" intent extra as JSON, using AlbumTypeToken for the
 * type. The track load happens inside runInBackground, and the adapter is built on the UI thread.
 * The bar's state comes from MusicService in onResume and from EventBus events (TrackRef, Flag,
 * SelectableTrack) in between. The EventBus registration made in onCreate is undone in onDestroy.
 * Opening the player screen and leaving this screen both wait for AdManager's onAdClosed callback.
 */
package com.valledex.musicplayer.activities

import android.content.ContentUris
import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import app.binding.AlbumTrackBinding
import app.media.model.AlbumHeader
import app.media.model.Album
import app.media.model.AdapterRefreshEvent
import app.media.model.Header
import app.media.model.Track
import app.media.model.TrackRef
import app.media.model.SelectableTrack
import app.media.model.Flag
import app.nativeads.AdManager
import app.ui.TrackRepository
import app.ui.ViewKt.runInBackground
import adapter.NewAlbumTrackAdapter
import com.valledex.musicplayer.R
import com.valledex.musicplayer.services.MusicService
import media.artworkUri
import com.bumptech.glide.Glide
import com.google.gson.Gson
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.coroutines.CoroutineContext
import theme.MediaFileUtils

class NewAlbumTrackActivity : AppCompatActivity(), CoroutineScope {

    /**
     * The context combines the main dispatcher with job, so job must be assigned before anything
     * reads coroutineContext. The adapter receives it at creation, and onDestroy cancels it.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job
    private lateinit var job: Job

    private lateinit var binding: AlbumTrackBinding
    private lateinit var albumTrackAdapter: NewAlbumTrackAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AlbumTrackBinding.inflate(layoutInflater)
        setContentView(binding.root)

        job = Job()

        // Registration comes after binding is set because all three subscriber methods write to
        // binding.bar.
        EventBus.getDefault().register(this)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)


        val type = AlbumTypeToken().type
        val albumJson = intent.getStringExtra("album")
        val album = Gson().fromJson<Album>(albumJson, type)

        runInBackground {
            val songs = ArrayList<Track>()
            val albumTracksList = ArrayList<Header>()

            // Load the album's tracks
            val infoAlbum = TrackRepository.getTracksByAlbum(this, album.id)

            // Sorting is by track number, then by title ignoring case. For example, (2,"Beta"),
            // (1,"Zed"), (1,"alpha") become (1,"alpha"), (1,"Zed"), (2,"Beta").
            infoAlbum.sortWith(compareBy<Track> { it.trackNumber }.thenBy { it.title.lowercase() })
            songs.addAll(infoAlbum)


            // The album id is appended as the last path segment of artworkUri, so id 42 gives
            // artworkUri followed by "/42".
            val art = ContentUris.withAppendedId(artworkUri, album.id).toString()
            val albumTitle = album.title
            val year = album.year
            val songsNumber = songs.size
            // This is the plain Int sum of every track's duration, for example 180000 + 240000 =
            // 420000, in whatever unit Track.duration holds.
            var duration = 0
            for (track in songs) {
                duration += track.duration
            }
            val artist = album.artist


            // The header sits at index 0 and the tracks follow from index 1, so the list holds
            // songsNumber + 1 rows. The adapter also receives the header-free songs list.
            albumTracksList.add(AlbumHeader(albumTitle, art, year, songsNumber, duration, artist))
            albumTracksList.addAll(songs)


            // albumTrackAdapter is assigned only inside this block, so any code that reads it must
            // run after this block has executed.
            runOnUiThread {
                binding.rcvAlbums.layoutManager = LinearLayoutManager(this@NewAlbumTrackActivity, LinearLayoutManager.VERTICAL, false)
                albumTrackAdapter = NewAlbumTrackAdapter(this@NewAlbumTrackActivity, albumTracksList, songs, binding.rcvAlbums, coroutineContext)
                binding.rcvAlbums.adapter = albumTrackAdapter
                binding.rcvAlbums.scheduleLayoutAnimation()
            }
        }
    }

    /**
     * Each pass turns the cover 360 degrees in 20000 ms at constant speed, and its end action
     * re-runs the same Runnable, so the turning repeats. Cancelling the view's animator stops it,
     * because an end action does not run on cancel.
     */
    private fun startArtRotation() {
        val rotate = object : Runnable {
            override fun run() {
                binding.bar.imgCircleTrackBar.animate()
                    .rotationBy(360f)
                    .withEndAction(this)
                    .setDuration(20000)
                    .setInterpolator(LinearInterpolator())
                    .start()
            }
        }
        binding.bar.imgCircleTrackBar.animate()
            .rotationBy(360f)
            .withEndAction(rotate)
            .setDuration(20000)
            .setInterpolator(LinearInterpolator())
            .start()
    }

    /**
     * A null track hides the bar. The click listeners are rebound on every call, so the favorite
     * button always posts the most recently shown track.
     */
    private fun updateNowPlaying(track: Track?) {
        if (track != null) {
            binding.bar.rootView.visibility = View.VISIBLE
            binding.bar.tvSongTrackBar.text = track.title
            binding.bar.tvSingerTrackBar.text = track.artist
            Glide.with(this)
                .load(track.albumArt)
                .placeholder(R.drawable.ic_no_thumbnail_song)
                .into(binding.bar.imgCircleTrackBar)

            binding.bar.imgFavoriteTrackBar.isSelected = track.isFavorite

            binding.bar.rootView.setOnClickListener {
                // Inside this lambda, "this" is still the activity, because a lambda does not
                // rebind it.
                openTrackActivity(this, it)
            }

            binding.bar.imgFavoriteTrackBar.setOnClickListener {
                onFavoriteClick(track, it)
            }
            binding.bar.imgPlayTrackBar.setOnClickListener {
                onPlayPauseClick(this, it)
            }
            binding.bar.imgNextTrackBar.setOnClickListener {
                onNextClick(this, it)
            }
        } else {
            binding.bar.rootView.visibility = View.GONE
        }
    }

    /**
     * TrackActivity is started only from onAdClosed, so opening it depends on AdManager invoking
     * that callback.
     */
    private fun openTrackActivity(activity: NewAlbumTrackActivity, view: View) {
        AdManager.getInstance()
            .showAd(activity, object : AdManager.AdCallback {
                override fun onAdClosed() {
                    val intent = Intent(activity, TrackActivity::class.java)
                    activity.startActivity(intent)
                }
            })
    }

    private fun onFavoriteClick(track: Track, view: View) {
        // This activity is itself subscribed to SelectableTrack, so its own post also reaches
        // onUpdateFavoriteList. That handler sets the heart from track.isFavorite, which this
        // method does not change.
        EventBus.getDefault().post(SelectableTrack(track, true))
    }

    private fun onPlayPauseClick(activity: NewAlbumTrackActivity, view: View) {
        TrackRepository.sendAction(activity, "com.valledex.musicplayer.action.PLAYPAUSE")
    }

    private fun onNextClick(activity: NewAlbumTrackActivity, view: View) {
        TrackRepository.sendAction(activity, "com.valledex.musicplayer.action.NEXT")
    }

    /**
     * The play button shows the pause icon while playing. Stopping playback cancels the rotation,
     * leaving the cover at its current angle.
     */
    private fun setPlayingState(playing: Boolean) {
        if (playing) {
            binding.bar.imgPlayTrackBar.setImageResource(R.drawable.ic_pause_track_bar)
            startArtRotation()
        } else {
            binding.bar.imgPlayTrackBar.setImageResource(R.drawable.ic_play_track_bar)
            binding.bar.imgCircleTrackBar.animate().cancel()
        }
    }

    /**
     * finish runs only once the ad callback reports the ad closed.
     */
    override fun onBackPressed() {
        AdManager.getInstance()
            .showAd(this, object : AdManager.AdCallback {
                override fun onAdClosed() {
                    finish()
                }
            })
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow takes the same ad-gated exit path as the back button.
            android.R.id.home -> onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Each time the screen returns to the front, the bar is refreshed from MusicService's current
     * values rather than from events.
     */
    override fun onResume() {
        super.onResume()
        val musicService = MusicService
        updateNowPlaying(musicService.currentTrack)
        setPlayingState(musicService.isPlaying)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            // After a confirmed delete, the selected rows are removed locally and
            // AdapterRefreshEvent is posted for any other subscribers.
            if (requestCode == MediaFileUtils.DELETE_REQUEST_CODE) {
                albumTrackAdapter.deleteSelected()
                EventBus.getDefault().post(AdapterRefreshEvent())
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateFavoriteList(event: SelectableTrack) {
        binding.bar.imgFavoriteTrackBar.isSelected = event.track.isFavorite
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun trackChangedEvent(event: TrackRef) {
        updateNowPlaying(event.track)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun trackStateChanged(event: Flag) {
        setPlayingState(event.flag)
    }

    override fun onDestroy() {
        // Cancelling job also cancels work the adapter started with this activity's
        // coroutineContext.
        job.cancel()
        // The cover's endless turn stops with the screen.
        binding.bar.imgCircleTrackBar.animate().cancel()
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
