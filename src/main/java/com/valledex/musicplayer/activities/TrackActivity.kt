/*
 * Shows the playing track's title, artist and art and the play/pause state, and sends button taps
 * to MusicService as actions. The first track comes from the "track" extra, else from
 * MusicService.currentTrack. After that the screen keeps up through EventBus: TrackRef events
 * redraw the track and Flag events redraw the play icon. It registers in onCreate and unregisters
 * in onDestroy, so a destroyed screen receives no events.
 */
package com.valledex.musicplayer.activities

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import app.dialog.PlaybackSpeedDialog
import app.media.model.Flag
import app.media.model.Track
import app.media.model.TrackRef
import app.ui.TrackRepository
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.valledex.musicplayer.R
import com.valledex.musicplayer.services.MusicService
import listeners.PlaybackSpeedListener
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * The now-playing screen. With RESTART_PLAYER it has the service play the "track" extra from the
 * start; it opens the playback-speed sheet and the queue.
 */
class TrackActivity : AppCompatActivity(), PlaybackSpeedListener {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_track)
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        EventBus.getDefault().register(this)

        // Only a first opening takes the "track" extra: a screen recreated with saved state shows what plays.
        val track = intent.getStringExtra("track")?.takeIf { savedInstanceState == null }?.let { Gson().fromJson(it, Track::class.java) }
        // RESTART_PLAYER without a track does nothing. A recreated screen never restarts playback,
        // since track is then null. The service gets only the track's id.
        if (track != null && intent.getBooleanExtra("RESTART_PLAYER", false)) {
            startService(Intent(this, MusicService::class.java).setAction(MusicService.ACTION_PLAY_TRACK).putExtra("track_id", track.id))
        }
        // The intent's track is shown at once, before any TrackRef event arrives.
        showTrack(track ?: MusicService.currentTrack)
        showPlayState(MusicService.isPlaying)

        findViewById<ImageView>(R.id.playPause).setOnClickListener { TrackRepository.sendAction(this, MusicService.ACTION_PLAYPAUSE) }
        findViewById<ImageView>(R.id.next).setOnClickListener { TrackRepository.sendAction(this, MusicService.ACTION_NEXT) }
        findViewById<TextView>(R.id.playbackSpeed).setOnClickListener {
            // Passing this activity as listener routes the chosen speed to onPlaybackSpeedChanged.
            PlaybackSpeedDialog().apply { setPlaybackSpeedListener(this@TrackActivity) }.show(supportFragmentManager, "playback_speed")
        }
        findViewById<TextView>(R.id.queue).setOnClickListener { startActivity(Intent(this, NewQueueActivity::class.java)) }
    }

    private fun showTrack(track: Track?) {
        findViewById<TextView>(R.id.title).text = track?.title
        findViewById<TextView>(R.id.artist).text = track?.artist
        Glide.with(this).load(track?.albumArt).placeholder(R.drawable.ic_no_thumbnail_song).into(findViewById(R.id.albumArt))
    }

    private fun showPlayState(isPlaying: Boolean) {
        findViewById<ImageView>(R.id.playPause).setImageResource(if (isPlaying) R.drawable.ic_pause_track_bar else R.drawable.ic_play_track_bar)
    }

    /** The speed that the sheet saved reaches the player. */
    override fun onPlaybackSpeedChanged(speed: Float) = TrackRepository.sendAction(this, MusicService.ACTION_SET_SPEED)

    /**
     * ThreadMode.MAIN delivers on the main thread, so events posted from any thread can update
     * views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun trackChangedEvent(event: TrackRef) = showTrack(event.track)

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun trackStateChanged(event: Flag) = showPlayState(event.flag)

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Up finishes this screen instead of navigating to a parent.
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register call in onCreate.
        EventBus.getDefault().unregister(this)
    }
}
