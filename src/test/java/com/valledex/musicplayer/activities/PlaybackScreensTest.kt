/*
 * Robolectric tests of the now-playing screen, the playback speed dialog and the queue screen.
 * ParamsMediaPlayer, enabled through @Config, stands in for the framework media player and records
 * the last PlaybackParams given, so a chosen speed can be checked where the player receives it.
 * setUp seeds One, Two and Three, and tapTrack opens the main tracks tab, taps a title and returns
 * the TrackActivity it starts. The queue tests follow both the service's playback queue and the
 * queue stored in the repository.
 */
package com.valledex.musicplayer.activities

import adapter.QueueAdapter
import android.app.AlertDialog
import android.content.DialogInterface
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.os.Bundle
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.ui.TrackRepository
import com.valledex.musicplayer.R
import com.valledex.musicplayer.TestHost
import com.valledex.musicplayer.clickActionItem
import com.valledex.musicplayer.first
import com.valledex.musicplayer.services.MusicService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer

/** Robolectric's MediaPlayer, which also keeps the playback parameters it is given. */
@Implements(MediaPlayer::class)
class ParamsMediaPlayer : ShadowMediaPlayer() {
    /**
     * Null until the first setPlaybackParams call; each later call replaces it.
     */
    var params: PlaybackParams? = null

    /**
     * Under Robolectric this replaces the framework method, so a call only records its argument.
     */
    @Implementation
    fun setPlaybackParams(params: PlaybackParams) {
        this.params = params
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ParamsMediaPlayer::class])
class PlaybackScreensTest {
    @Before
    fun setUp() {
        TestHost.start()
        TestHost.audio("One")
        TestHost.audio("Two")
        TestHost.audio("Three")
    }

    /**
     * Taps the row whose title matches, then returns the now-playing screen started from the main
     * screen.
     */
    private fun tapTrack(title: String): TrackActivity {
        val main = Robolectric.buildActivity(MainViewActivity::class.java).setup().get()
        main.findViewById<ViewPager>(R.id.viewPager).currentItem = 3
        lateinit var list: RecyclerView
        TestHost.waitUntil {
            list = main.findViewById(R.id.recyclerviewTrack)
            (list.adapter?.itemCount ?: 0) == 3 && list.childCount == 3
        }
        (0 until 3).map { list.getChildAt(it) }.first { it.findViewById<TextView>(R.id.tvTitleTrack).text == title }.performClick()
        TestHost.waitUntil { shadowOf(main).peekNextStartedActivity() != null }
        return TestHost.next(main, TrackActivity::class.java)
    }

    @Test
    fun tappingATrackPlaysItOnTheNowPlayingScreen() {
        val player = tapTrack("Two")
        TestHost.waitUntil { MusicService.isPlaying }
        assertEquals("Two", MusicService.currentTrack?.title)
        // The queue is the tracks tab's order, One, Three, Two, with the tapped Two as the current
        // track.
        assertEquals(listOf("One", "Three", "Two"), MusicService.playbackState.queue.map { it.title })
        assertEquals("Two", player.findViewById<TextView>(R.id.title).text)

        // A turned device recreates the screen with saved state: it shows what plays and restarts nothing.
        player.findViewById<android.view.View>(R.id.next).performClick()
        TestHost.waitUntil { MusicService.currentTrack?.title == "One" }
        // The screen is rebuilt from its intent and a Bundle; after service intents are delivered,
        // both the service and the new screen show One.
        val turned = Robolectric.buildActivity(TrackActivity::class.java, player.intent).setup(Bundle()).get()
        TestHost.deliverServiceIntents()
        assertEquals(listOf("One", "One"), listOf(MusicService.currentTrack?.title, turned.findViewById<TextView>(R.id.title).text))
    }

    @Test
    fun chosenSpeedReachesThePlayer() {
        val player = tapTrack("One")
        TestHost.waitUntil { MusicService.isPlaying }
        player.findViewById<TextView>(R.id.playbackSpeed).performClick()
        TestHost.waitUntil { ShadowDialog.getLatestDialog() != null }
        // The fast choice sets speed 1.05 on the player and stores the same value in the
        // repository.
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.playback_speed_fast).performClick()
        TestHost.waitUntil { Shadow.extract<ParamsMediaPlayer>(MusicService.getMediaPlayer()).params != null }
        assertEquals(1.05f, Shadow.extract<ParamsMediaPlayer>(MusicService.getMediaPlayer()).params!!.speed, 0.001f)
        assertEquals(1.05f, TrackRepository.getInstance(TestHost.app).playbackSpeed, 0.001f)

        // A speed chosen while paused is the one the player resumes at.
        player.findViewById<android.view.View>(R.id.playPause).performClick()
        TestHost.waitUntil { !MusicService.isPlaying }
        ShadowDialog.getLatestDialog().findViewById<android.view.View>(R.id.playback_speed_slow).performClick()
        player.findViewById<android.view.View>(R.id.playPause).performClick()
        TestHost.waitUntil { MusicService.isPlaying }
        assertEquals(1.0f, Shadow.extract<ParamsMediaPlayer>(MusicService.getMediaPlayer()).params!!.speed, 0.001f)
    }

    @Test
    fun queueScreenReordersRemovesAndSavesAPlaylist() {
        val player = tapTrack("One")
        TestHost.waitUntil { MusicService.isPlaying }
        player.findViewById<TextView>(R.id.queue).performClick()
        val queue = TestHost.next(player, NewQueueActivity::class.java)
        val list = queue.findViewById<RecyclerView>(R.id.rcvTrackQueue)
        val adapter = list.adapter as QueueAdapter
        // A row dragged across the playing one leaves the mark on the playing track.
        val playing = queue.getColor(R.color.orange_flamingo)
        // Each call first waits on an already-met condition, then reports, per adapter position,
        // whether the row's title has the playing colour.
        val marks = {
            TestHost.waitUntil { true }
            (0 until adapter.itemCount).map { list.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.tvTitleTrackQueue).currentTextColor == playing }
        }
        // The queue was One, Three, Two; moving position 2 to 0 gives Two, One, Three, with One,
        // the playing track, marked at position 1 and the order also stored.
        adapter.onItemMove(2, 0)
        assertEquals(listOf("Two", "One", "Three"), MusicService.playbackState.queue.map { it.title })
        assertEquals(listOf(false, true, false), marks())
        assertEquals(listOf("Two", "One", "Three"), TrackRepository.getInstance(TestHost.app).getQueue().map { it.title })

        // A selected row that is dragged stays the one that is deleted.
        list.findViewHolderForAdapterPosition(2)!!.itemView.performLongClick()
        adapter.onItemMove(2, 0)
        clickActionItem(adapter, R.id.cab_delete)
        assertEquals(listOf("Two", "One"), MusicService.playbackState.queue.map { it.title })
        assertEquals(listOf(false, true), marks())

        // The queue is saved as the playlist Road, keeping the queue order Two, One.
        shadowOf(queue).clickMenuItem(R.id.create_playlist_from_queue)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.window!!.decorView.first(EditText::class.java)!!.setText("Road")
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        val repository = TrackRepository.getInstance(TestHost.app)
        TestHost.waitUntil { repository.getPlaylists().any { it.trackCount == 2 } }
        val saved = repository.getPlaylists().single()
        assertEquals("Road", saved.name)
        assertEquals(listOf("Two", "One"), repository.getTracksByPlaylistId(saved.id).map { it.title })

        // The next track takes the mark.
        player.findViewById<android.view.View>(R.id.next).performClick()
        TestHost.waitUntil { MusicService.currentTrack?.title == "Two" }
        assertEquals(listOf(true, false), marks())

        // With the playing row removed, no row is marked.
        list.findViewHolderForAdapterPosition(0)!!.itemView.performLongClick()
        clickActionItem(adapter, R.id.cab_delete)
        assertEquals(listOf(false), marks())
    }
}
