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
import app.media.model.RefreshAlbumTracksEvent
import model.Track
import model.TrackChangedEvent
import model.TrackFavoriteEvent
import model.TrackStateEvent
import app.nativeads.AdManager
import utils.getTracksForAlbum
import utils.runInBackground
import utils.sendAction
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

class NewAlbumTrackActivity : AppCompatActivity(), CoroutineScope {

    /**
     * Background work runs on Default and is bound to job, so cancelling job in onDestroy stops
     * it. The getter reads job, so it must not be used before onCreate assigns it.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Default + job
    private lateinit var job: Job

    private lateinit var binding: AlbumTrackBinding
    private lateinit var albumTrackAdapter: NewAlbumTrackAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = AlbumTrackBinding.inflate(layoutInflater)
        setContentView(binding.root)

        job = Job()

        // Paired with unregister in onDestroy; the subscribers below update views, hence
        // ThreadMode.MAIN.
        EventBus.getDefault().register(this)

        setSupportActionBar(binding.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)


        // The token supplies the generic Album type that Gson needs to parse the "album" extra.
        val type = AlbumTypeToken().type
        val albumJson = intent.getStringExtra("album")
        val album = Gson().fromJson<Album>(albumJson, type)

        runInBackground {
            val songs = ArrayList<Track>()
            val albumTracksList = ArrayList<Any>()

            // Load the album's tracks
            val infoAlbum = getTracksForAlbum(this, album.id)

            // Sorts by track number, breaking ties by case-insensitive title.
            infoAlbum.sortWith(compareBy<Track> { it.trackNumber }.thenBy { it.title.lowercase() })
            songs.addAll(infoAlbum)


            val art = ContentUris.withAppendedId(artworkUri, album.id).toString()
            val albumTitle = album.title
            val year = album.year
            val songsNumber = songs.size
            // Sum of track durations, e.g. tracks of 1000 and 2500 give 3500.
            var duration = 0
            for (track in songs) {
                duration += track.duration
            }
            val artist = album.artist


            // The header sits at index 0 and the tracks follow, while songs keeps the tracks alone
            // for the adapter.
            albumTracksList.add(AlbumHeader(albumTitle, art, year, songsNumber, duration, artist))
            albumTracksList.addAll(songs)


            // Views and the adapter may only be touched on the UI thread.
            runOnUiThread {
                binding.rcvAlbums.layoutManager = LinearLayoutManager(this@NewAlbumTrackActivity, LinearLayoutManager.VERTICAL, false)
                albumTrackAdapter = NewAlbumTrackAdapter(this@NewAlbumTrackActivity, albumTracksList, songs, binding.rcvAlbums, coroutineContext)
                binding.rcvAlbums.adapter = albumTrackAdapter
                binding.rcvAlbums.scheduleLayoutAnimation()
            }
        }
    }

    private fun startArtRotation() {
        // Re-queues itself as its own end action, so the art keeps spinning one turn per 20 s
        // until the animation is cancelled.
        val rotate = object : Runnable {
            override fun run() {
                binding.bar.artView.animate()
                    .rotationBy(360f)
                    .withEndAction(this)
                    .setDuration(20000)
                    .setInterpolator(LinearInterpolator())
                    .start()
            }
        }
        binding.bar.artView.animate()
            .rotationBy(360f)
            .withEndAction(rotate)
            .setDuration(20000)
            .setInterpolator(LinearInterpolator())
            .start()
    }

    private fun updateNowPlaying(track: Track?) {
        if (track != null) {
            binding.bar.container.visibility = View.VISIBLE
            binding.bar.titleText.text = track.title
            binding.bar.artistText.text = track.artist
            Glide.with(this)
                .load(track.artUri)
                .placeholder(R.drawable.ic_no_thumbnail_song)
                .into(binding.bar.artView)

            binding.bar.favoriteButton.isSelected = track.isFavorite

            binding.bar.container.setOnClickListener {
                openTrackActivity(this, it)
            }

            binding.bar.favoriteButton.setOnClickListener {
                onFavoriteClick(track, it)
            }
            binding.bar.playPauseButton.setOnClickListener {
                onPlayPauseClick(this, it)
            }
            binding.bar.nextButton.setOnClickListener {
                onNextClick(this, it)
            }
        } else {
            // With no current track, the now-playing bar is hidden entirely.
            binding.bar.container.visibility = View.GONE
        }
    }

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
        EventBus.getDefault().post(TrackFavoriteEvent(track, true))
    }

    private fun onPlayPauseClick(activity: NewAlbumTrackActivity, view: View) {
        sendAction(activity, "com.valledex.musicplayer.action.PLAYPAUSE")
    }

    private fun onNextClick(activity: NewAlbumTrackActivity, view: View) {
        sendAction(activity, "com.valledex.musicplayer.action.NEXT")
    }

    private fun setPlayingState(playing: Boolean) {
        if (playing) {
            binding.bar.playPauseButton.setImageResource(R.drawable.ic_pause_track_bar)
            startArtRotation()
        } else {
            binding.bar.playPauseButton.setImageResource(R.drawable.ic_play_track_bar)
            // A cancelled animation does not run its end action, which breaks the rotation loop.
            binding.bar.artView.animate().cancel()
        }
    }

    /**
     * Finishing waits until the ad callback reports closure.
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
            // Up navigation goes through the same ad-gated back path.
            android.R.id.home -> onBackPressed()
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Re-reads the service state so the bar matches playback when returning to this screen.
        val musicService = MusicService
        updateNowPlaying(musicService.track)
        setPlayingState(musicService.isPlaying)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            // Only an OK result for request 310 deletes the selected tracks and tells listeners to
            // refresh.
            if (requestCode == 310) {
                albumTrackAdapter.deleteSelected()
                EventBus.getDefault().post(RefreshAlbumTracksEvent())
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateFavoriteList(event: TrackFavoriteEvent) {
        binding.bar.favoriteButton.isSelected = event.track.isFavorite
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun trackChangedEvent(event: TrackChangedEvent) {
        updateNowPlaying(event.track)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun trackStateChanged(event: TrackStateEvent) {
        setPlayingState(event.playing)
    }

    override fun onDestroy() {
        // Cancels background work before teardown so no callback touches destroyed views.
        job.cancel()
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }
}
