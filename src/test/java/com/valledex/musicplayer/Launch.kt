/*
 * Runs the whole app once under Robolectric and prints what a user would see, optionally filling
 * the library from a real folder. The launcher activity is found through the package manager and
 * created, and the looper is advanced so timed work can run. The activity that the first screen
 * started, if any, is then built in its place and reported.
 */
package com.valledex.musicplayer

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.time.Duration

/**
 * Starts the app as its host does, under Robolectric: the media library holds the audio files of
 * the folder given as -Dmusic=<folder> (or three short files made here), the permission is
 * granted, the manifest's launcher activity starts, its splash runs and the service gets the
 * intents it is sent. It reports the screen it
 * reached, each tab's items, and saves target/screenshots/launch.png where the native graphics
 * run. Run: mvn -q test -Dtest=Launch [-Dmusic=/path/to/music]
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class Launch {
    @Test
    fun launch() {
        // Frames are not paused, so animations run as the looper idles.
        TestHost.start(pauseFrames = false)
        val folder = System.getProperty("music")?.let(::File)
        if (folder != null) {
            // The folder is walked recursively; the title is the file name, the artist is empty
            // and the album is the parent folder's name.
            folder.walk().filter { it.isFile && helpers.MediaFormatUtils.isSupportedFormat(it.path) }
                .forEach { TestHost.register(it, it.nameWithoutExtension, "", it.parentFile!!.name) }
        } else {
            TestHost.audio("Morning", artist = "Ann", album = "Days")
            TestHost.audio("Evening", artist = "Ann", album = "Days", track = 2)
            TestHost.audio("Rain", artist = "Bob", album = "Weather")
        }
        val app = TestHost.app
        // Throws if the manifest declares no launcher activity.
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var screen: Activity = Robolectric.buildActivity(Class.forName(intent.component!!.className).asSubclass(Activity::class.java), intent).setup().get()
        // Four seconds of looper time, not wall time, let delayed work such as the splash run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        TestHost.deliverServiceIntents()
        // Only the activity that the first screen started is followed; with none, the first screen
        // is reported.
        shadowOf(screen).nextStartedActivity?.let { next ->
            screen = Robolectric.buildActivity(Class.forName(next.component!!.className).asSubclass(Activity::class.java), next).setup().get()
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        println("Reached ${screen.javaClass.name}")
        for ((tab, list) in listOf("Playlists" to R.id.recyclerviewPlaylist, "Artists" to R.id.recyclerviewArtist, "Albums" to R.id.recyclerviewAlbum, "Tracks" to R.id.recyclerviewTrack)) {
            // Reads the first TextView of each attached child, so only rows already laid out
            // appear, not the whole adapter.
            val rows = screen.findViewById<RecyclerView>(list)?.let { view -> (0 until view.childCount).map { view.getChildAt(it).first(TextView::class.java)?.text } }
            println("$tab: ${rows ?: "(no list)"}")
        }
        // Maps the JVM's architecture names to the folder names used for the native runtime
        // library.
        val arch = System.getProperty("os.arch").let { if (it == "amd64") "x86_64" else if (it == "arm64") "aarch64" else it }
        // Without the library for this machine the run still passes, only without an image.
        if (javaClass.classLoader!!.getResource("native/linux/$arch/librobolectric-nativeruntime.so") == null) {
            println("No native graphics runtime for $arch here, so no screenshot")
            return
        }
        val root = screen.window.decorView
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val png = File("target/screenshots/launch.png").apply { parentFile!!.mkdirs() }
        // PNG is lossless, so the quality of 100 has no effect.
        png.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen saved to ${png.absolutePath}")
    }

    companion object {
        /** The same, as a program. */
        @JvmStatic
        fun main(args: Array<String>) {
            // Exits with 0 on success and 1 otherwise, for scripts.
            kotlin.system.exitProcess(if (JUnitCore.runClasses(Launch::class.java).wasSuccessful()) 0 else 1)
        }
    }
}
