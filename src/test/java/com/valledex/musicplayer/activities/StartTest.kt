package com.valledex.musicplayer.activities

import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.valledex.musicplayer.R
import com.valledex.musicplayer.TestHost
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Before
    fun setUp() = TestHost.start()

    @Test
    fun launchWithPermissionReachesTheLibrary() {
        TestHost.audio("Blue", artist = "Ann", album = "Sea")
        TestHost.audio("Red", artist = "Bob", album = "Fire")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        TestHost.waitUntil { shadowOf(splash).peekNextStartedActivity() != null }
        val main = TestHost.next(splash, MainViewActivity::class.java)
        val pager = main.findViewById<ViewPager>(R.id.viewPager)
        pager.currentItem = 3
        TestHost.waitUntil { (main.findViewById<RecyclerView>(R.id.recyclerviewTrack)?.adapter?.itemCount ?: 0) == 2 }
    }
}
