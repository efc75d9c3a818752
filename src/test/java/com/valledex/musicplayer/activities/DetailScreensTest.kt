/*
 * Robolectric tests that drive the favourites, playlist, artist and album screens and the main
 * screen's selection bar, then check both the rows on screen and what the repository stores. setUp
 * seeds three tracks: Ash and Bay by Ann on album Sea, with track numbers 2 and 1, and Cove by Bob
 * on Sky. The row helpers read a list only once its adapter count and its laid-out child count
 * both equal the expected number, so assertions do not race the screens' loading. Dialogs are
 * fetched as the latest one Robolectric recorded, so each dialog helper must run right after the
 * action that opened its dialog.
 */
package com.valledex.musicplayer.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import app.media.model.Playlist
import app.ui.TrackRepository
import com.google.gson.Gson
import com.valledex.musicplayer.R
import com.valledex.musicplayer.TestHost
import com.valledex.musicplayer.clickActionItem
import com.valledex.musicplayer.first
import com.valledex.musicplayer.services.MusicService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

@RunWith(RobolectricTestRunner::class)
class DetailScreensTest {
    /**
     * A getter rather than a stored value, so every use asks TrackRepository for the instance of
     * the app that TestHost.start set up for the current test.
     */
    private val repository get() = TrackRepository.getInstance(TestHost.app)

    /** The texts of a list's rows, once it shows the expected number. */
    private fun rows(activity: Activity, listId: Int, titleId: Int, count: Int): List<String> {
        // The lambda looks the list up again at each check, so a wait that starts before the list
        // exists sees null instead of failing.
        val list = { activity.findViewById<RecyclerView>(listId) }
        // Both counts must match: the adapter count shows the data arrived, and the child count
        // shows the rows were laid out, which getChildAt below needs.
        TestHost.waitUntil { list()?.let { it.adapter?.itemCount == count && it.childCount == count } == true }
        // The safe call turns a row without the title view into the text "null" instead of
        // throwing; the artist check passes 0 as the view id and reads its rows itself.
        return (0 until count).map { list().getChildAt(it).findViewById<TextView>(titleId)?.text.toString() }
    }

    /**
     * The index is a laid-out child, which equals the adapter position only while every row is on
     * screen, so callers first wait through rows().
     */
    private fun row(activity: Activity, listId: Int, index: Int) = activity.findViewById<RecyclerView>(listId).getChildAt(index)

    /**
     * When a name is given, it is typed into the first EditText in the latest AlertDialog before
     * the positive button is pressed; with null, only the button is pressed.
     */
    private fun confirm(name: String? = null) {
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        name?.let { dialog.window!!.decorView.first(EditText::class.java)!!.setText(it) }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /**
     * Opens the sort dialog from the menu, picks descending and confirms, so the order change
     * applies to whichever list this activity shows.
     */
    private fun sortDescending(activity: Activity) {
        shadowOf(activity).clickMenuItem(R.id.sort)
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<RadioButton>(R.id.rbDescending).performClick()
        dialog.findViewById<View>(R.id.tvOkSort).performClick()
    }

    @Before
    fun setUp() {
        TestHost.start()
        // Track numbers run opposite to titles here, so album order (Bay, then Ash) can be told
        // apart from title order (Ash, then Bay).
        TestHost.audio("Ash", artist = "Ann", album = "Sea", track = 2)
        TestHost.audio("Bay", artist = "Ann", album = "Sea", track = 1)
        TestHost.audio("Cove", artist = "Bob", album = "Sky")
    }

    @Test
    fun favouritesListSortAddRejectAndRemove() {
        // The first two tracks in repository order, Ash and Bay, are marked as favourites by path
        // before the screen opens.
        repository.getTracks().take(2).forEach { repository.updateFavorite(true, it.path) }
        val favorites = Robolectric.buildActivity(FavoriteActivity::class.java).setup().get()
        assertEquals(listOf("Ash", "Bay"), rows(favorites, R.id.rcvFavorite, R.id.tvTitleItemFavorite, 2))
        sortDescending(favorites)
        assertEquals(listOf("Bay", "Ash"), rows(favorites, R.id.rcvFavorite, R.id.tvTitleItemFavorite, 2))

        // This file is not in the library, so the screen adds it by path; the true flag is the one
        // the favourites screen is given here.
        val loose = TestHost.audio("Dune", inLibrary = false)
        favorites.onFolderSelected(loose.path, true)
        // After the add, the rows read Ash, Bay, Dune rather than in the descending order chosen
        // just before.
        assertEquals(listOf("Ash", "Bay", "Dune"), rows(favorites, R.id.rcvFavorite, R.id.tvTitleItemFavorite, 3))
        // The stored favourite keeps the path of the file outside the library.
        assertEquals(loose.path, repository.favorites.first { it.title == "Dune" }.path)

        // A .txt file is turned away: the only visible result awaited is the invalid_file_format
        // toast, and the row count stays at three.
        favorites.onFolderSelected(TestHost.audio("Memo", extension = "txt", inLibrary = false).path, true)
        TestHost.waitUntil { ShadowToast.getTextOfLatestToast() == favorites.getString(R.string.invalid_file_format) }

        val list = favorites.findViewById<RecyclerView>(R.id.rcvFavorite)
        // A long click on row 0 (Ash) starts selection mode, and the bar's remove item then acts
        // on that one row.
        row(favorites, R.id.rcvFavorite, 0).performLongClick()
        clickActionItem(list.adapter!!, R.id.cab_remove)
        // The screen shows Dune, Bay while the store holds Bay, Dune, so the screen's order is
        // checked apart from the stored order.
        assertEquals(listOf("Dune", "Bay"), rows(favorites, R.id.rcvFavorite, R.id.tvTitleItemFavorite, 2))
        assertEquals(listOf("Bay", "Dune"), repository.favorites.map { it.title })
        // A sort after the removal sorts the favourites as they are now.
        sortDescending(favorites)
        assertEquals(listOf("Dune", "Bay"), rows(favorites, R.id.rcvFavorite, R.id.tvTitleItemFavorite, 2))
    }

    @Test
    fun playlistScreenListsAddsAFolderAndSorts() {
        // Cove is tied to the new playlist by saving a copy whose position is the playlist id;
        // later the count of getTracksByPlaylistId shows it.
        val id = repository.createPlaylist("Mix")
        repository.saveTracks(listOf(repository.getTracks()[2].copy(position = id)))
        // The screen gets its playlist as Gson JSON under the "playlist" extra, and the playlist's
        // name becomes the action bar title.
        val intent = Intent(TestHost.app, NewAllTrackActivity::class.java).putExtra("playlist", Gson().toJson(Playlist(id, "Mix")))
        val screen = Robolectric.buildActivity(NewAllTrackActivity::class.java, intent).setup().get()
        assertEquals("Mix", screen.supportActionBar!!.title)
        assertEquals(listOf("Cove"), rows(screen, R.id.rcvAllTrack, R.id.tvTitleAllTrack, 1))

        // A subfolder of the music directory holds Echo, which is in the library, and Fern, which
        // is not; adding the folder with false brings in both.
        val folder = File(TestHost.musicDir, "more")
        TestHost.audio("Echo", dir = folder)
        TestHost.audio("Fern", dir = folder, inLibrary = false)
        screen.onFolderSelected(folder.path, false)
        assertEquals(listOf("Cove", "Echo", "Fern"), rows(screen, R.id.rcvAllTrack, R.id.tvTitleAllTrack, 3))
        // Descending order of Cove, Echo, Fern gives Fern, Echo, Cove, and the store still counts
        // three tracks for the playlist.
        sortDescending(screen)
        assertEquals(listOf("Fern", "Echo", "Cove"), rows(screen, R.id.rcvAllTrack, R.id.tvTitleAllTrack, 3))
        assertEquals(3, repository.getTracksByPlaylistId(id).size)

        // After the sort, row 1 is Echo; it is selected and deleted, and the yes button of the
        // confirmation dialog is clicked.
        row(screen, R.id.rcvAllTrack, 1).performLongClick()
        clickActionItem(screen.findViewById<RecyclerView>(R.id.rcvAllTrack).adapter!!, R.id.cab_delete)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvYesDialog).performClick()
        // Deletion waits on a system intent-sender request; only after it is answered with
        // RESULT_OK does the row leave the list, giving Fern, Cove.
        TestHost.waitUntil { shadowOf(screen).lastIntentSenderRequest != null }
        shadowOf(screen).callOnActivityResult(310, Activity.RESULT_OK, null)
        assertEquals(listOf("Fern", "Cove"), rows(screen, R.id.rcvAllTrack, R.id.tvTitleAllTrack, 2))
    }

    @Test
    fun albumAndArtistScreensListTheirTracksAndATapPlaysOne() {
        val main = Robolectric.buildActivity(MainViewActivity::class.java).setup().get()
        // Artists are Ann and Bob, so row 0 opens Ann's screen.
        rows(main, R.id.recyclerviewArtist, R.id.tvTitleArtist, 2)
        row(main, R.id.recyclerviewArtist, 0).performClick()
        val artist = TestHost.next(main, NewArtistTrackActivity::class.java)
        // Ann's screen mixes row kinds: an album-count header, the album Sea, a track-count
        // header, then Bay and Ash in track-number order. Since the layouts differ, rows() is
        // given view id 0 just to wait for five rows, and each title is read as the row's first
        // TextView.
        assertEquals(listOf("1 album", "Sea", "2 tracks", "Bay", "Ash"), rows(artist, R.id.rcvArtist, 0, 5).let { _ ->
            val list = artist.findViewById<RecyclerView>(R.id.rcvArtist)
            (0 until 5).map { i -> list.getChildAt(i).first(TextView::class.java)!!.text.toString() }
        })
        // Row 1 is the album Sea, whose tap opens the album screen.
        row(artist, R.id.rcvArtist, 1).performClick()
        TestHost.waitUntil { shadowOf(artist).peekNextStartedActivity() != null }
        val album = TestHost.next(artist, NewAlbumTrackActivity::class.java)
        // Row 0 of the album screen is the album header, with its own title view; rows 1 and 2 are
        // tracks read through trackTitle.
        assertEquals(listOf("Sea", "Bay", "Ash"), rows(album, R.id.rcvAlbums, R.id.albumTitle, 3).take(1) +
            (1..2).map { row(album, R.id.rcvAlbums, it).findViewById<TextView>(R.id.trackTitle).text.toString() })
        // Row 2 is Ash, shown with its track number 2.
        assertEquals("2", row(album, R.id.rcvAlbums, 2).findViewById<TextView>(R.id.trackNumber).text)
        // Tapping Ash plays it, and the queue becomes the album's tracks in screen order, Bay then
        // Ash.
        row(album, R.id.rcvAlbums, 2).performClick()
        TestHost.waitUntil { shadowOf(album).peekNextStartedActivity() != null }
        TestHost.next(album, TrackActivity::class.java)
        TestHost.waitUntil { MusicService.isPlaying }
        assertEquals("Ash", MusicService.currentTrack?.title)
        assertEquals(listOf("Bay", "Ash"), MusicService.playbackState.queue.map { it.title })
    }

    @Test
    fun aClosedArtistScreenStopsTurningTheCover() {
        // Playback state is set directly with no player running, so the artist screen's track bar
        // shows a playing track and turns its cover.
        MusicService.playbackState.currentTrack = repository.getTracks()[0]
        MusicService.playbackState.isPlaying = true
        val intent = Intent(TestHost.app, NewArtistTrackActivity::class.java)
            .putExtra("artist", Gson().toJson(TrackRepository.getArtists(TestHost.app)[0]))
        val screen = Robolectric.buildActivity(NewArtistTrackActivity::class.java, intent).setup()
        val cover = screen.get().findViewById<View>(R.id.imgCircleTrackBar)
        TestHost.waitUntil { cover.rotation > 0f }
        // After the screen is torn down, 30 seconds of main-looper time pass and the recorded
        // angle must stay exactly the same.
        screen.pause().stop().destroy()
        val angle = cover.rotation
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30))
        assertEquals(angle, cover.rotation, 0f)
    }

    @Test
    fun twoSelectedTracksGoToAPlaylistAndTheQueueThenAreDeleted() {
        val main = Robolectric.buildActivity(MainViewActivity::class.java).setup().get()
        // Page index 3 of the pager holds the tracks list that these steps use.
        main.findViewById<ViewPager>(R.id.viewPager).currentItem = 3
        // Selects the first two rows of the tracks tab, as it is now, and clicks the bar's item.
        fun selectTwoAnd(itemId: Int) {
            rows(main, R.id.recyclerviewTrack, R.id.tvTitleTrack, 3)
            // A long click starts selection on row 0, and a plain click while selecting adds row
            // 1.
            row(main, R.id.recyclerviewTrack, 0).performLongClick()
            row(main, R.id.recyclerviewTrack, 1).performClick()
            clickActionItem(main.findViewById<RecyclerView>(R.id.recyclerviewTrack).adapter!!, itemId)
        }

        // Adding Ash and Bay to the queue gives a queue of exactly those two, in row order.
        selectTwoAnd(R.id.cab_add_to_queue)
        TestHost.waitUntil { MusicService.playbackState.queue.size == 2 }
        assertEquals(listOf("Ash", "Bay"), MusicService.playbackState.queue.map { it.title })

        selectTwoAnd(R.id.cab_add_to_playlist)
        TestHost.waitUntil { ShadowDialog.getLatestDialog() is AlertDialog }
        // The first entry of the list dialog leads to a name dialog, which is confirmed as Picked;
        // the first stored playlist then counts both tracks.
        shadowOf(ShadowDialog.getLatestDialog() as AlertDialog).clickOnItem(0)
        confirm("Picked")
        TestHost.waitUntil { repository.getPlaylists().firstOrNull()?.trackCount == 2 }

        // The bar action ended the earlier selection, so rows are waited for and Ash is selected
        // again for the properties dialog.
        rows(main, R.id.recyclerviewTrack, R.id.tvTitleTrack, 3)
        row(main, R.id.recyclerviewTrack, 0).performLongClick()
        clickActionItem(main.findViewById<RecyclerView>(R.id.recyclerviewTrack).adapter!!, R.id.cab_properties)
        // The properties container is waited for, because its details show later than the dialog
        // itself.
        TestHost.waitUntil { ShadowDialog.getLatestDialog().findViewById<View>(R.id.ctrProperties).visibility == View.VISIBLE }
        val properties = ShadowDialog.getLatestDialog()
        assertEquals("Ash.mp3", properties.findViewById<TextView>(R.id.tvNameDetailProperties).text)
        assertEquals("Sea", properties.findViewById<TextView>(R.id.tvAlbumDetailProperties).text)
        assertEquals("3:00", properties.findViewById<TextView>(R.id.tvDurationDetailProperties).text)
        properties.dismiss()

        // Ash is still selected from the properties step, so this click adds Bay, and the delete
        // removes both, leaving only Cove.
        row(main, R.id.recyclerviewTrack, 1).performClick()
        clickActionItem(main.findViewById<RecyclerView>(R.id.recyclerviewTrack).adapter!!, R.id.cab_delete)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvYesDialog).performClick()
        TestHost.waitUntil { shadowOf(main).lastIntentSenderRequest != null }
        shadowOf(main).callOnActivityResult(310, Activity.RESULT_OK, null)
        assertEquals(listOf("Cove"), rows(main, R.id.recyclerviewTrack, R.id.tvTitleTrack, 1))
        assertEquals(listOf("Cove"), repository.getTracks().map { it.title })
        // The delete also removes the audio file from the music directory.
        assertFalse(File(TestHost.musicDir, "Ash.mp3").exists())
    }

    @Test
    fun albumScreenDeletesASelectedTrack() {
        // Ash's album id picks Sea out of getAlbums, which the screen gets as Gson JSON under
        // "album".
        val album = repository.getTracks().first { it.title == "Ash" }.albumId
        val intent = Intent(TestHost.app, NewAlbumTrackActivity::class.java)
            .putExtra("album", Gson().toJson(TrackRepository.getAlbums(TestHost.app).first { it.id == album }))
        val screen = Robolectric.buildActivity(NewAlbumTrackActivity::class.java, intent).setup().get()
        // Three rows: the album header, then Bay and Ash.
        rows(screen, R.id.rcvAlbums, R.id.trackTitle, 3)
        // Row 1 is Bay, which is selected and deleted through the same system request flow as the
        // other delete tests.
        row(screen, R.id.rcvAlbums, 1).performLongClick()
        clickActionItem(screen.findViewById<RecyclerView>(R.id.rcvAlbums).adapter!!, R.id.cab_delete)
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvYesDialog).performClick()
        TestHost.waitUntil { shadowOf(screen).lastIntentSenderRequest != null }
        shadowOf(screen).callOnActivityResult(310, Activity.RESULT_OK, null)
        // After the delete, row 1 holds Ash, and the library keeps Ash and Cove.
        assertEquals("Ash", rows(screen, R.id.rcvAlbums, R.id.trackTitle, 2)[1])
        assertEquals(listOf("Ash", "Cove"), repository.getTracks().map { it.title })
        // The track left plays without the deleted one.
        row(screen, R.id.rcvAlbums, 1).performClick()
        TestHost.waitUntil { repository.getQueue().isNotEmpty() }
        assertEquals(listOf("Ash"), repository.getQueue().map { it.title })
    }

    @Test
    fun deletingAPlaylistWithItsTracksDeletesTheirFiles() {
        // Gone holds Cove through its position field, and Kept is empty.
        val id = repository.createPlaylist("Gone")
        repository.saveTracks(listOf(repository.getTracks()[2].copy(position = id)))
        repository.createPlaylist("Kept")
        val main = Robolectric.buildActivity(MainViewActivity::class.java).setup().get()
        // Row 0 is Gone.
        rows(main, R.id.recyclerviewPlaylist, R.id.playlist_title, 2)
        row(main, R.id.recyclerviewPlaylist, 0).performLongClick()
        clickActionItem(main.findViewById<RecyclerView>(R.id.recyclerviewPlaylist).adapter!!, R.id.cab_delete)
        val confirm = ShadowDialog.getLatestDialog() as AlertDialog
        // The first CheckBox in the confirmation is ticked, and with it the delete also removes
        // Cove from the library and from disk.
        confirm.window!!.decorView.first(android.widget.CheckBox::class.java)!!.isChecked = true
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The wait covers both the system delete request and the store dropping to one playlist.
        TestHost.waitUntil { shadowOf(main).lastIntentSenderRequest != null && repository.getPlaylists().size == 1 }
        assertEquals(listOf("Kept"), rows(main, R.id.recyclerviewPlaylist, R.id.playlist_title, 1))
        assertEquals(listOf("Ash", "Bay"), repository.getTracks().map { it.title })
        assertFalse(File(TestHost.musicDir, "Cove.mp3").exists())
    }

    @Test
    fun aPlaylistIsRenamedFromItsTab() {
        repository.createPlaylist("Old")
        val main = Robolectric.buildActivity(MainViewActivity::class.java).setup().get()
        rows(main, R.id.recyclerviewPlaylist, R.id.playlist_title, 1)
        row(main, R.id.recyclerviewPlaylist, 0).performLongClick()
        // The rename item opens a name dialog; New replaces the name in the tab and in the store.
        clickActionItem(main.findViewById<RecyclerView>(R.id.recyclerviewPlaylist).adapter!!, R.id.cab_rename)
        confirm("New")
        assertEquals(listOf("New"), rows(main, R.id.recyclerviewPlaylist, R.id.playlist_title, 1))
        assertEquals("New", repository.getPlaylists().single().name)
    }
}
