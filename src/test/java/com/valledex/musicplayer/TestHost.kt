/*
 * Sets up the Android host for the tests and for Launch. start resets global state and registers
 * MediaLibraryProvider for MediaStore; audio and register add files and library rows; and
 * deliverServiceIntents runs MusicService as the system would. start must come first in each test,
 * and waitUntil combines looper time, real sleeps and service delivery so work on other threads
 * can finish.
 */
package com.valledex.musicplayer

import android.Manifest
import android.app.Activity
import android.app.Application
import android.content.ContentValues
import android.content.Intent
import android.content.pm.ProviderInfo
import android.os.Environment
import android.os.Looper
import android.provider.MediaStore
import androidx.appcompat.app.AppCompatDelegate
import com.valledex.musicplayer.services.MusicService
import org.greenrobot.eventbus.EventBus
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.util.DataSource
import standin.MediaLibraryProvider
import java.io.File
import java.time.Duration

/**
 * The host's part under Robolectric: the media library stand-in and its audio files, the granted
 * permission, the service that the system would run, and waiting for the app's threads.
 */
object TestHost {
    val app: Application get() = RuntimeEnvironment.getApplication()
    val musicDir: File get() = File(Environment.getExternalStorageDirectory(), "Music")
    /**
     * Created on the first service intent and dropped by start, so each test gets its own service.
     */
    private var service: ServiceController<MusicService>? = null

    /** Registers the media library stand-in and resets what the app keeps in memory. */
    fun start(grant: Boolean = true, pauseFrames: Boolean = true) {
        // Paused frames run only as the clock moves, so the endless cover rotation of a playing
        // track can't hold the looper.
        ShadowChoreographer.setPaused(pauseFrames)
        // Screens of earlier tests must not hear this test's events nor follow its night mode.
        EventBus::class.java.getDeclaredField("defaultInstance").apply { isAccessible = true }.set(null, null)
        (AppCompatDelegate::class.java.getDeclaredField("sActivityDelegates").apply { isAccessible = true }.get(null) as MutableCollection<*>).clear()
        // Registered under MediaStore.AUTHORITY, so MediaStore queries made through the app's
        // ContentResolver reach MediaLibraryProvider.
        Robolectric.buildContentProvider(MediaLibraryProvider::class.java).create(ProviderInfo().apply { authority = MediaStore.AUTHORITY })
        // MusicService keeps its playback state statically, so the state outlives a test unless
        // cleared here.
        MusicService.playbackState.queue.clear()
        MusicService.playbackState.currentTrack = null
        MusicService.playbackState.isPlaying = false
        service = null
        // Both the newer audio permission and the older storage one are granted; with grant false,
        // neither is.
        if (grant) shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    /** An audio file, told to the player with its duration and, unless not wanted, to the media library. */
    fun audio(title: String, artist: String = "Artist", album: String = "Album", durationMs: Int = 180_000, track: Int = 1, year: Int = 2020,
              dir: File = musicDir, inLibrary: Boolean = true, extension: String = "mp3"): File {
        // Each file holds 1024 zero bytes and is named after its title, so the same title in the
        // same folder reuses one file.
        val file = File(dir, "$title.$extension").apply { parentFile!!.mkdirs(); writeBytes(ByteArray(1024)) }
        return register(file, title, artist, album, durationMs, track, year, inLibrary)
    }

    /** A file that exists, told to the player and, unless not wanted, to the media library. */
    fun register(file: File, title: String, artist: String, album: String, durationMs: Int = 180_000, track: Int = 1, year: Int = 2020,
                 inLibrary: Boolean = true): File {
        // Lets a MediaPlayer given this path prepare and report durationMs, with no preparation
        // delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.path), ShadowMediaPlayer.MediaInfo(durationMs, 0))
        // Skipped when inLibrary is false, which leaves a file on disk with no library row.
        if (inLibrary) app.contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(MediaStore.Audio.Media.DATA, file.path)
            put(MediaStore.Audio.Media.TITLE, title)
            put(MediaStore.Audio.Media.ARTIST, artist)
            put(MediaStore.Audio.Media.ALBUM, album)
            put(MediaStore.Audio.Media.DURATION, durationMs)
            put(MediaStore.Audio.Media.TRACK, track)
            put(MediaStore.Audio.Media.YEAR, year)
        })
        return file
    }

    /** Runs the main looper, letting the app's background threads work, until the condition holds. */
    fun waitUntil(timeoutMs: Long = 10_000, condition: () -> Boolean) {
        // A deadline in real time: the default 10_000 ms is 10_000_000_000 ns from now.
        val end = System.nanoTime() + timeoutMs * 1_000_000
        while (true) {
            // Advances the looper clock by 20 ms and runs whatever became due.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            deliverServiceIntents()
            // The condition is checked after each round, so one that already holds returns after a
            // single round.
            if (condition()) return
            if (System.nanoTime() > end) throw AssertionError("timed out")
            // A real sleep gives background threads time to run between rounds.
            Thread.sleep(10)
        }
    }

    /** The service as the system runs it: every intent started so far reaches it, in order. */
    fun deliverServiceIntents(): MusicService? {
        while (true) {
            // Drains every pending startService intent, then returns the service, or null if none
            // was ever started.
            val intent = shadowOf(app).nextStartedService ?: return service?.get()
            // One controller, created on the first intent, serves all later ones.
            val controller = service ?: Robolectric.buildService(MusicService::class.java).create().also { service = it }
            // startId is 1 for every intent.
            controller.withIntent(intent).startCommand(0, 1)
        }
    }

    /** The activity that the given one started last, created and resumed. */
    fun <T : Activity> next(from: Activity, type: Class<T>): T {
        val intent: Intent = shadowOf(from).nextStartedActivity ?: throw AssertionError("nothing started")
        // A different activity class fails the test rather than being built.
        if (intent.component?.className != type.name) throw AssertionError("started ${intent.component}")
        return Robolectric.buildActivity(type, intent).setup().get()
    }
}

/** Clicks an item of the contextual action bar that the adapter opened. */
fun clickActionItem(adapter: Any, itemId: Int) {
    // Reads the adapter's private actionMode field by reflection; only fields declared in the
    // adapter's own class are found.
    val field = adapter.javaClass.getDeclaredField("actionMode").apply { isAccessible = true }
    (field.get(adapter) as androidx.appcompat.view.ActionMode).menu.performIdentifierAction(itemId, 0)
}

/** The first view of the type in the tree, depth first. */
fun <T : android.view.View> android.view.View.first(type: Class<T>): T? {
    // Pre-order: the view itself is checked before its children, and the first match in child
    // order wins.
    if (type.isInstance(this)) return type.cast(this)
    if (this is android.view.ViewGroup) for (i in 0 until childCount) getChildAt(i).first(type)?.let { return it }
    return null
}
