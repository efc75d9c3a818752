/*
 * Checks how MusicService answers its intent actions by sending each one through startService.
 * Each test records, in order, what the service posts on the default EventBus: track titles from
 * TrackRef, flags from Flag and numbers from Index. The test object subscribes itself in setUp and
 * unsubscribes in tearDown, so posted holds only this test's events. The tracks One, Two and Three
 * are added before each test.
 */
package com.valledex.musicplayer.services

import android.content.Intent
import android.os.Looper
import app.media.model.Flag
import app.media.model.Index
import app.media.model.TrackRef
import app.ui.TrackRepository
import com.valledex.musicplayer.TestHost
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MusicServiceTest {
    /**
     * One log shared by all three event types, so the tests can assert how they interleave.
     */
    private val posted = ArrayList<Any>()

    @Subscribe
    fun onTrack(event: TrackRef) { posted.add(event.track!!.title) }

    @Subscribe
    fun onFlag(event: Flag) { posted.add(event.flag) }

    @Subscribe
    fun onSeconds(event: Index) { posted.add(event.value) }

    private fun send(action: String, trackId: Long? = null) {
        TestHost.app.startService(Intent(TestHost.app, MusicService::class.java).setAction(action).apply { trackId?.let { putExtra("track_id", it) } })
        // Under Robolectric startService only records the intent, so the intents must be delivered
        // before any assertion.
        TestHost.deliverServiceIntents()
    }

    @Before
    fun setUp() {
        TestHost.start()
        TestHost.audio("One")
        TestHost.audio("Two")
        TestHost.audio("Three")
        EventBus.getDefault().register(this)
    }

    @After
    fun tearDown() = EventBus.getDefault().unregister(this)

    @Test
    fun initQueueRestoresTheSavedQueueWithoutPlaying() {
        val repository = TrackRepository.getInstance(TestHost.app)
        // The asserts imply that getTracks() is One, Three, Two here, so the saved queue is Two,
        // Three, One and the saved track is One.
        repository.saveQueue(repository.getTracks().reversed())
        repository.queueTrackId = repository.getTracks()[0].id
        send(MusicService.ACTION_INIT_QUEUE)
        assertEquals(listOf("Two", "Three", "One"), MusicService.playbackState.queue.map { it.title })
        assertEquals("One", MusicService.currentTrack?.title)
        assertFalse(MusicService.isPlaying)
        // Restoring posts the current track once and no play flag, since nothing starts playing.
        assertEquals(listOf<Any>("One"), posted)
    }

    @Test
    fun playsPausesAndMovesToTheNextTrack() {
        send(MusicService.ACTION_INIT_QUEUE)
        val two = MusicService.playbackState.queue.first { it.title == "Two" }
        send(MusicService.ACTION_PLAY_TRACK, two.id)
        assertTrue(MusicService.getMediaPlayer()!!.isPlaying)
        send(MusicService.ACTION_PLAYPAUSE)
        assertFalse(MusicService.isPlaying)
        send(MusicService.ACTION_PLAYPAUSE)
        assertTrue(MusicService.isPlaying)
        send(MusicService.ACTION_NEXT)
        assertEquals("One", MusicService.currentTrack?.title)
        // Reading the log: One from init; Two and true when Two plays; false, then true, for the
        // two toggles; One and true for next.
        assertEquals(listOf<Any>("One", "Two", true, false, true, "One", true), posted)
    }

    @Test
    fun sleepTimerCountsDownAndStopsPlayback() {
        send(MusicService.ACTION_INIT_QUEUE)
        send(MusicService.ACTION_PLAYPAUSE)
        posted.clear()
        // endTimeMillis is wall-clock time three seconds ahead, so the countdown posts 3, 2, 1, 0
        // and then false when playback stops.
        TrackRepository.getInstance(TestHost.app).endTimeMillis = System.currentTimeMillis() + 3000
        send(MusicService.ACTION_START_SLEEP_TIMER)
        // The timer's end is wall-clock time: both clocks move on each second.
        repeat(3) {
            Thread.sleep(1000)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        }
        assertEquals(listOf<Any>(3, 2, 1, 0, false), posted)
        assertFalse(MusicService.getMediaPlayer()!!.isPlaying)

        send(MusicService.ACTION_PLAYPAUSE)
        posted.clear()
        TrackRepository.getInstance(TestHost.app).endTimeMillis = System.currentTimeMillis() + 3000
        send(MusicService.ACTION_START_SLEEP_TIMER)
        // Stopping right after starting leaves only the first 3 in the log, even after four more
        // seconds, and playback goes on.
        send(MusicService.ACTION_STOP_SLEEP_TIMER)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        assertEquals(listOf<Any>(3), posted)
        assertTrue(MusicService.isPlaying)
    }
}
