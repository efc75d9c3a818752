/*
 * Robolectric tests of the launch path and the main screen's tabs, search, menu actions, folder
 * picker, sleep timer, favourite button and back handling. setUp seeds Blue (artist Ann, album
 * Sea) and Red (artist Bob, album Fire). The field main holds the activity under test and is set
 * either by openMain or by taking the activity that the splash started; every helper reads through
 * it, so a test must set it first. Rows are read only when the adapter count and the laid-out
 * child count both match, and dialogs are taken as the latest one recorded.
 */
package com.valledex.musicplayer.activities

import android.app.AlertDialog
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.dialog.FeedBackDialog
import app.dialog.GetFolderDialogFragment
import app.ui.TrackRepository
import com.valledex.musicplayer.R
import com.valledex.musicplayer.TestHost
import com.valledex.musicplayer.first
import com.valledex.musicplayer.services.MusicService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import theme.PermissionHelper
import java.io.File
import java.time.Duration
import android.os.Looper

@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * Replaced whenever a test rebuilds the activity, as the folder-picker test does after a
     * saved-state restart.
     */
    private lateinit var main: MainViewActivity

    private fun list(id: Int) = main.findViewById<RecyclerView>(id)

    /** The titles of a tab's rows, once it shows the expected number. */
    private fun rows(listId: Int, titleId: Int, count: Int): List<String> {
        // Waiting for both counts means the data has loaded and the rows exist, so getChildAt
        // below finds every row.
        TestHost.waitUntil { list(listId)?.let { it.adapter?.itemCount == count && it.childCount == count } == true }
        return (0 until count).map { list(listId).getChildAt(it).findViewById<TextView>(titleId).text.toString() }
    }

    private fun openMain() {
        main = Robolectric.buildActivity(MainViewActivity::class.java).setup().get()
    }

    private fun nameAndConfirm(name: String) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        dialog.window!!.decorView.first(EditText::class.java)!!.setText(name)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Before
    fun setUp() {
        TestHost.start()
        TestHost.audio("Blue", artist = "Ann", album = "Sea")
        TestHost.audio("Red", artist = "Bob", album = "Fire")
    }

    @Test
    fun launchWithPermissionReachesTheLibraryTabs() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // Three seconds of main-looper time pass before the activity the splash started is taken.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        main = TestHost.next(splash, MainViewActivity::class.java)
        assertEquals(listOf("Ann", "Bob"), rows(R.id.recyclerviewArtist, R.id.tvTitleArtist, 2))
        // Album rows use the same tvTitleArtist view id as artist rows, and they list
        // alphabetically: Fire before Sea.
        assertEquals(listOf("Fire", "Sea"), rows(R.id.recyclerviewAlbum, R.id.tvTitleArtist, 2))
        assertEquals(listOf("Blue", "Red"), rows(R.id.recyclerviewTrack, R.id.tvTitleTrack, 2))
        // Reaching the tabs this way leaves the first track, Blue, as the service's current track.
        assertEquals("Blue", MusicService.currentTrack?.title)
    }

    @Test
    fun launchWithoutPermissionCloses() {
        // Only the media-audio permission is denied; the assertion below shows the older storage
        // permission still reads as granted.
        shadowOf(TestHost.app).denyPermissions(android.Manifest.permission.READ_MEDIA_AUDIO)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        val request = shadowOf(splash).lastRequestedPermission
        // The splash's own permission request is answered as denied, and the splash finishes.
        splash.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(splash.isFinishing)
        assertTrue(PermissionHelper.instance.hasPermission(splash, android.Manifest.permission.READ_EXTERNAL_STORAGE))

        // Denied before: the rationale, whose Cancel closes.
        val again = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // On the next launch the rationale is an appcompat AlertDialog, not the framework one the
        // other helpers cast to; its negative button also finishes the splash.
        val rationale = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        rationale.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        TestHost.waitUntil { again.isFinishing }
    }

    @Test
    fun searchNarrowsEveryTabAndClearingRestoresThem() {
        openMain()
        rows(R.id.recyclerviewTrack, R.id.tvTitleTrack, 2)
        val search = main.findViewById<EditText>(R.id.searchEditText)
        // BL matches Blue, so the match ignores case; the next query, ann, narrows the artists tab
        // to Ann.
        search.setText("BL")
        main.findViewById<View>(R.id.searchButton).performClick()
        assertEquals(listOf("Blue"), rows(R.id.recyclerviewTrack, R.id.tvTitleTrack, 1))
        search.setText("ann")
        main.findViewById<View>(R.id.searchButton).performClick()
        assertEquals(listOf("Ann"), rows(R.id.recyclerviewArtist, R.id.tvTitleArtist, 1))
        // With no match, tvNoResult becomes visible and tvEmpty shows the tv_no_result text.
        search.setText("zzz")
        main.findViewById<View>(R.id.searchButton).performClick()
        TestHost.waitUntil { main.findViewById<TextView>(R.id.tvNoResult)?.visibility == View.VISIBLE }
        assertEquals(main.getString(R.string.tv_no_result), main.findViewById<TextView>(R.id.tvEmpty).text)
        // Clearing the field restores both rows without pressing the search button.
        search.setText("")
        assertEquals(listOf("Blue", "Red"), rows(R.id.recyclerviewTrack, R.id.tvTitleTrack, 2))
    }

    @Test
    fun playlistsMadeFromTheMenuAppearInTheirTab() {
        openMain()
        shadowOf(main).clickMenuItem(R.id.create_new_playlist)
        nameAndConfirm("Empty")
        assertEquals(listOf("Empty"), rows(R.id.recyclerviewPlaylist, R.id.playlist_title, 1))

        shadowOf(main).clickMenuItem(R.id.create_playlist_from_folder)
        // The picker is assigned inside the wait, which returns false until the fragment's dialog
        // and its folder list exist and the list has rows.
        lateinit var picker: RecyclerView
        TestHost.waitUntil {
            val fragment = main.supportFragmentManager.findFragmentByTag("fragment_get_file_folder") as GetFolderDialogFragment?
            picker = fragment?.dialog?.findViewById(R.id.rvFolder) ?: return@waitUntil false
            picker.childCount > 0
        }
        (0 until picker.childCount).map { picker.getChildAt(it) }.first { it.findViewById<TextView>(R.id.textName).text == "Music" }.performClick()
        TestHost.waitUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        nameAndConfirm("Folder")
        assertEquals(listOf("Empty", "Folder"), rows(R.id.recyclerviewPlaylist, R.id.playlist_title, 2))
        // The Music folder holds the two seeded files, so the playlist made from it shows 2
        // followed by the tracks string.
        assertEquals("2 ${main.getString(R.string.tracks)}", list(R.id.recyclerviewPlaylist).getChildAt(1).findViewById<TextView>(R.id.playlist_tracks).text)
    }

    @Test
    fun folderPickerShowsSizesSurvivesATurnAndGivesTheFolderItShows() {
        // Deep sits two levels below the music directory, in Live/Inner.
        TestHost.audio("Deep", dir = File(TestHost.musicDir, "Live/Inner"))
        val controller = Robolectric.buildActivity(MainViewActivity::class.java).setup()
        main = controller.get()
        shadowOf(main).clickMenuItem(R.id.create_playlist_from_folder)
        // The lambda looks the fragment up through main on each call, so after the restart it
        // finds the fragment restored into the new activity.
        val picker = { main.supportFragmentManager.findFragmentByTag("fragment_get_file_folder") as GetFolderDialogFragment }
        // The picker's row of that name, once it is listed.
        fun row(name: String): View {
            lateinit var found: View
            TestHost.waitUntil {
                val rows = picker().dialog?.findViewById<RecyclerView>(R.id.rvFolder) ?: return@waitUntil false
                found = (0 until rows.childCount).map { rows.getChildAt(it) }
                    .firstOrNull { it.findViewById<TextView>(R.id.textName).text == name } ?: return@waitUntil false
                true
            }
            return found
        }
        // Music must be listed before the state is saved, so the restored picker has something to
        // show.
        row("Music")
        val state = android.os.Bundle()
        // The activity is torn down and rebuilt from the saved bundle; the picker fragment comes
        // back with it.
        controller.saveInstanceState(state).pause().stop().destroy()
        main = Robolectric.buildActivity(MainViewActivity::class.java).setup(state).get()
        row("Music").performClick()
        // The file row shows Blue.mp3's size in kilobytes, 1 kB.
        assertEquals("1 kB", row("Blue.mp3").findViewById<TextView>(R.id.textNumber).text)
        row("Live").performClick()
        row("Inner")
        // Back in the picker's dialog returns from Live to Music, where Blue.mp3 is listed, rather
        // than closing the picker.
        picker().dialog!!.onBackPressed()
        row("Blue.mp3")
        // Choosing the shown path takes Music; the playlist counts 3 tracks because Deep in the
        // nested Live/Inner folder is included.
        picker().requireView().findViewById<View>(R.id.tvChoosePath).performClick()
        TestHost.waitUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        nameAndConfirm("Music")
        TestHost.waitUntil { TrackRepository.getInstance(main).getPlaylists().singleOrNull()?.trackCount == 3 }
    }

    @Test
    fun sortChoiceReordersTheTab() {
        openMain()
        main.findViewById<ViewPager>(R.id.viewPager).currentItem = 3
        rows(R.id.recyclerviewTrack, R.id.tvTitleTrack, 2)
        shadowOf(main).clickMenuItem(R.id.sort)
        val dialog = ShadowDialog.getLatestDialog()
        // For the tracks tab the sort dialog hides the year option.
        assertEquals(View.GONE, dialog.findViewById<RadioButton>(R.id.rbYear).visibility)
        dialog.findViewById<RadioButton>(R.id.rbDescending).performClick()
        dialog.findViewById<View>(R.id.tvOkSort).performClick()
        // Descending title order puts Red ahead of Blue.
        TestHost.waitUntil { list(R.id.recyclerviewTrack)?.getChildAt(0)?.findViewById<TextView>(R.id.tvTitleTrack)?.text == "Red" }
    }

    @Test
    fun sleepTimerCountsDownInTheBanner() {
        openMain()
        shadowOf(main).clickMenuItem(R.id.sleep_timer)
        // The first sleep-timer choice shows 5:00 in the banner, stores 300 seconds and makes the
        // banner visible.
        shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).clickOnItem(0)
        TestHost.waitUntil { main.findViewById<TextView>(R.id.sleepTimerText).text == "5:00" }
        assertEquals(300, TrackRepository.getInstance(main).durationSeconds)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.constraintLayoutSleepTimer).visibility)
    }

    @Test
    fun heartMakesTheCurrentTrackAFavourite() {
        // The init-queue intent is delivered to the service before the screen opens, so a current
        // track exists for the heart button.
        TestHost.app.startService(android.content.Intent(TestHost.app, MusicService::class.java).setAction(MusicService.ACTION_INIT_QUEUE))
        TestHost.deliverServiceIntents()
        openMain()
        main.findViewById<View>(R.id.imgFavoriteTrackBar).performClick()
        TestHost.waitUntil { TrackRepository.getInstance(TestHost.app).favorites.isNotEmpty() }
        assertEquals(listOf("Blue"), TrackRepository.getInstance(TestHost.app).favorites.map { it.title })
        // The heart stores Blue as a favourite and shows itself as selected.
        assertTrue(main.findViewById<View>(R.id.imgFavoriteTrackBar).isSelected)
    }

    @Test
    fun backShowsFeedbackOnEvenLaunchesElseTheExitDialog() {
        // The stored launch count is 2, and with that count the first back press shows the
        // feedback dialog.
        TestHost.app.getSharedPreferences("login_time_count", 0).edit().putInt("login_time_count", 2).commit()
        openMain()
        main.onBackPressed()
        TestHost.waitUntil { main.supportFragmentManager.findFragmentByTag("feed_back_dialog") is FeedBackDialog }
        (main.supportFragmentManager.findFragmentByTag("feed_back_dialog") as DialogFragment).dismiss()
        // With the feedback dialog dismissed, the next back press shows the exit dialog, whose
        // exit view finishes the activity.
        main.onBackPressed()
        val exit = ShadowDialog.getLatestDialog()
        assertNotNull(exit.findViewById(R.id.native_exit))
        exit.findViewById<View>(R.id.tvExit).performClick()
        assertTrue(main.isFinishing)
    }
}
