/*
 * Shows one artist's albums and tracks in a single list, with a now-playing bar at the bottom. The
 * artist arrives as JSON in the launching intent. TrackRepository loads the albums, and their
 * tracks are collected into one list, which is handed to ArtistTrackAdapter on the UI thread. The
 * bar is driven from two sides: onResume reads MusicService directly, and EventBus events
 * (SelectableTrack, TrackRef, Flag) update it while the activity is registered, from onCreate to
 * onDestroy. Bar buttons send play and next actions through TrackRepository, and the back button
 * and the bar's tap both wait for an ad callback before navigating.
 */
package com.valledex.musicplayer.activities

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.animation.LinearInterpolator
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import com.valledex.musicplayer.adapter.ArtistTrackAdapter
import app.nativeads.AdManager
import com.valledex.musicplayer.R
import com.valledex.musicplayer.services.MusicService
import com.bumptech.glide.Glide
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import app.binding.ActivityNewArtistBinding
import app.ui.TrackRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import app.media.model.AdapterRefreshEvent
import app.media.model.Artist
import app.media.model.Header
import app.media.model.Flag
import app.media.model.SectionHeader
import app.media.model.SelectableTrack
import app.media.model.Track
import app.media.model.TrackRef
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.coroutines.CoroutineContext
import theme.MediaFileUtils

class NewArtistTrackActivity : AppCompatActivity(), CoroutineScope {
    private lateinit var binding: ActivityNewArtistBinding
    private lateinit var artistTrackAdapter: ArtistTrackAdapter

    private lateinit var job: Job
    /**
     * Coroutines in this scope run on the main thread and are children of job, so cancelling job
     * in onDestroy stops them; job is only assigned in onCreate, so nothing may launch before
     * that.
     */
    override val coroutineContext: CoroutineContext get() = Dispatchers.Main + job

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityNewArtistBinding.inflate(layoutInflater)
        setContentView(binding.root)
        job = Job()

        EventBus.getDefault().register(this)

        setSupportActionBar(binding.toolbarArtist)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        val type = ArtistTypeToken().type
        // Expects the Artist serialized as JSON under the "artist" extra; the TypeToken subclass
        // below supplies the type to Gson.
        val artist = Gson().fromJson<Artist>(intent.getStringExtra("artist"), type)
        supportActionBar?.title = artist.name

        // The result list is laid out as: album-count header, the albums, track-count header, then
        // every track of every album.
        TrackRepository.loadAlbums(context = this, artist = artist) { albums ->
            val listItems = ArrayList<Header>().apply {
                // The count is passed both as the plural quantity and as the format argument, so 3
                // albums selects the plural form and fills in 3.
                add(SectionHeader(resources.getQuantityString(R.plurals.albums_plural, albums.size, albums.size)))
                addAll(albums)
            }

            val allTracks = ArrayList<Track>()

            albums.forEach { album ->
                val tracksInAlbum = TrackRepository.getTracksByAlbum(this, album.id).apply {
                    // Sorting is done per album, so albums keep the order loadAlbums gave them;
                    // inside an album, tracks go by track number and ties fall back to the
                    // case-insensitive title, e.g. "Alpha" before "beta" when both are number 0.
                    sortWith(compareBy<Track>({ it.trackNumber }, { it.title.lowercase() }))
                }
                allTracks.addAll(tracksInAlbum)
            }

            listItems.add(SectionHeader(resources.getQuantityString(R.plurals.tracks_plural, allTracks.size, allTracks.size)))
            listItems.addAll(allTracks)

            // The list is handed to the adapter on the UI thread because views may only be touched
            // there.
            runOnUiThread {
                showArtistContent(listItems, allTracks)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val service = MusicService
        // Brings the bar up to date with the service each time the screen returns to the
        // foreground, including on first open, before any event has arrived.
        showTrackInfo(service.currentTrack)
        updatePlayState(service.isPlaying)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        job.cancel()
        // The cover's endless turn stops with the screen.
        binding.trackArtist.imgCircleTrackBar.animate().cancel()
        super.onDestroy()
        EventBus.getDefault().unregister(this)
    }

    override fun onBackPressed() {
        // finish runs only after the ad is closed; super.onBackPressed is never called, so the
        // default back handling is skipped.
        AdManager.getInstance()
            .showAd(this, object : AdManager.AdCallback {
                override fun onAdClosed() {
                    finish()
                }
            })
    }

    private fun startDiscRotation() {
        // Restarts itself as its own end action so the thumbnail keeps spinning
        val runnable = object : Runnable {
            override fun run() {
                binding.trackArtist.imgCircleTrackBar.animate()
                    .rotationBy(360f)
                    .withEndAction(this)
                    .setDuration(20000L)
                    .setInterpolator(LinearInterpolator())
                    .start()
            }
        }

        // Each turn is a full 360 degrees over 20 seconds with a linear interpolator, so the speed
        // stays constant across restarts.
        binding.trackArtist.imgCircleTrackBar.animate()
            .rotationBy(360f)
            .withEndAction(runnable)
            .setDuration(20000L)
            .setInterpolator(LinearInterpolator())
            .start()
    }

    private fun showTrackInfo(track: Track?) {
        if (track != null) {
            binding.trackArtist.rootView.visibility = View.VISIBLE
            binding.trackArtist.tvSongTrackBar.text = track.title
            binding.trackArtist.tvSingerTrackBar.text = track.artist
            Glide.with(this)
                .load(track.albumArt)
                .placeholder(R.drawable.ic_no_thumbnail_song)
                .into(binding.trackArtist.imgCircleTrackBar)
            binding.trackArtist.imgFavoriteTrackBar.isSelected = track.isFavorite

            // Listeners are reattached on every track change, so the favourite button always acts
            // on the track currently shown.
            binding.trackArtist.rootView.setOnClickListener { showAdThenOpenTrack(it) }
            binding.trackArtist.imgFavoriteTrackBar.setOnClickListener { onFavoriteClick(track, it) }
            binding.trackArtist.imgPlayTrackBar.setOnClickListener { playOrPause(it) }
            binding.trackArtist.imgNextTrackBar.setOnClickListener { skipToNext(it) }
        } else {
            binding.trackArtist.rootView.visibility = View.GONE
        }
    }

    private fun showAdThenOpenTrack(view: View) {
        AdManager.getInstance().showAd(this, object : AdManager.AdCallback {
            override fun onAdClosed() {
                val intent = Intent(this@NewArtistTrackActivity, TrackActivity::class.java)
                startActivity(intent)
            }
        })
    }

    private fun onFavoriteClick(track: Track, view: View) {
        // This activity is itself subscribed to SelectableTrack, so the post also reaches
        // onUpdateFavoriteList here.
        EventBus.getDefault().post(SelectableTrack(track, true))
    }

    private fun playOrPause(view: View) {
        TrackRepository.sendAction(this, "com.valledex.musicplayer.action.PLAYPAUSE")
    }

    private fun skipToNext(view: View) {
        TrackRepository.sendAction(this, "com.valledex.musicplayer.action.NEXT")
    }

    private fun updatePlayState(isPlaying: Boolean) {
        // While playing, the button shows the pause icon and the cover spins; otherwise it shows
        // play and the spin animation is cancelled.
        if (isPlaying) {

            binding.trackArtist.imgPlayTrackBar.setImageResource(R.drawable.ic_pause_track_bar)
            startDiscRotation()
        } else {
            binding.trackArtist.imgPlayTrackBar.setImageResource(R.drawable.ic_play_track_bar)

            binding.trackArtist.imgCircleTrackBar.animate().cancel()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onUpdateFavoriteList(event: SelectableTrack) {
        binding.trackArtist.imgFavoriteTrackBar.isSelected = event.track.isFavorite
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun trackChangedEvent(event: TrackRef) {
        showTrackInfo(event.track)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun trackStateChanged(event: Flag) {
        updatePlayState(event.flag)
    }

    private fun showArtistContent(listItems: ArrayList<Header>, tracks: ArrayList<Track>) {
        binding.rcvArtist.layoutManager = LinearLayoutManager(this)
        // The adapter receives this activity's coroutine context, so its work is cancelled
        // together with job.
        artistTrackAdapter = ArtistTrackAdapter(this, listItems, tracks, binding.rcvArtist, coroutineContext)
        binding.rcvArtist.adapter = artistTrackAdapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (resultCode == RESULT_OK && requestCode == MediaFileUtils.DELETE_REQUEST_CODE) {
            // Action mode is cleared on the current adapter before recreate replaces it; recreate
            // then reruns onCreate, which reloads the list without the deleted files.
            artistTrackAdapter.clearActionMode()
            EventBus.getDefault().post(AdapterRefreshEvent())
            recreate()
        }
    }

    /**
     * Subclassing TypeToken keeps the Artist type at runtime for Gson.
     */
    class ArtistTypeToken : TypeToken<Artist>()
}
