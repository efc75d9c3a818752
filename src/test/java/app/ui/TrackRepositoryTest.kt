/*
 * Tests TrackRepository against media rows made by TestHost: library queries; the persistence of
 * playlists, favourites, queue and audio settings; folder scans; and the sort codes and
 * comparators. Before each test, setUp fills the library with four tracks: three by Ann on two
 * albums and one by Bob.
 */
package app.ui

import app.dialog.AlbumCountDescComparator
import app.dialog.ArtistNameAscComparator
import app.dialog.DurationDescendingComparator
import app.dialog.TitleAscendingComparator
import app.dialog.TrackCountAscComparator
import app.media.model.Artist
import com.valledex.musicplayer.TestHost
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import theme.SortMode
import theme.SortOrder
import java.io.File

@RunWith(RobolectricTestRunner::class)
class TrackRepositoryTest {
    /**
     * A getter, so every use calls getInstance again.
     */
    private val repository get() = TrackRepository.getInstance(TestHost.app)

    @Before
    fun setUp() {
        TestHost.start()
        // Dawn and Dusk share Sea with track numbers 2 and 1; Fire is on Ann's second album.
        TestHost.audio("Dawn", artist = "Ann", album = "Sea", track = 2)
        TestHost.audio("Dusk", artist = "Ann", album = "Sea", track = 1)
        TestHost.audio("Fire", artist = "Ann", album = "Heat")
        TestHost.audio("Rain", artist = "Bob", album = "Sky")
    }

    @Test
    fun libraryComesFromTheMediaRows() {
        assertEquals(listOf("Dawn", "Dusk", "Fire", "Rain"), repository.getTracks().map { it.title })
        val ann = TrackRepository.getArtists(TestHost.app).first { it.name == "Ann" }
        // Ann has two albums, Sea and Heat, and three tracks.
        assertEquals(2, ann.albumCount)
        assertEquals(3, ann.trackCount)
        val albums = TrackRepository.getAlbumsByArtist(TestHost.app, ann)
        // Heat sorts before Sea, so albums[1] is Sea.
        assertEquals(listOf("Heat", "Sea"), albums.map { it.title })
        val sea = TrackRepository.getTracksByAlbum(TestHost.app, albums[1].id)
        assertEquals(setOf("Dawn", "Dusk"), sea.map { it.title }.toSet())
        // These are sets, so the order within the album is not checked.
        assertEquals(setOf(1, 2), sea.map { it.trackNumber }.toSet())
        // An unknown path yields id 0 rather than an error.
        assertEquals(0L, TrackRepository.getTrackIdByPath(TestHost.app, "/nowhere.mp3"))
    }

    @Test
    fun playlistsFavouritesQueueAndEqualizerSurviveANewInstance() {
        val tracks = repository.getTracks()
        val playlistId = repository.createPlaylist("Mix")
        // position carries the playlist id, so the first two tracks, Dawn and Dusk, join Mix.
        repository.saveTracks(tracks.take(2).map { it.copy(position = playlistId) })
        repository.addFavorite(tracks[3])
        repository.saveQueue(tracks.reversed())
        repository.savePreset(2)
        repository.saveBassStrength(520)
        repository.saveReverbPreset(10)

        // The reads below go through a separate getInstance call.
        val again = TrackRepository.getInstance(TestHost.app)
        assertEquals(listOf("Mix" to 2), again.getPlaylists().map { it.name to it.trackCount })
        assertEquals(listOf("Dawn", "Dusk"), again.getTracksByPlaylistId(playlistId).map { it.title })
        assertEquals(listOf("Rain"), again.favorites.map { it.title })
        assertTrue(again.getTrackById(tracks[3].id)!!.isFavorite)
        // The queue keeps the saved order, which here is reversed.
        assertEquals(listOf("Rain", "Fire", "Dusk", "Dawn"), again.getQueue().map { it.title })
        assertEquals(listOf(2, 520, 10), listOf(again.getPreset(), again.getBassStrength(), again.getReverbPreset()))

        // Favourite removal is keyed by path, and the track's flag follows it.
        again.updateFavorite(false, tracks[3].path)
        assertTrue(TrackRepository.getInstance(TestHost.app).favorites.isEmpty())
        assertFalse(again.getTrackById(tracks[3].id)!!.isFavorite)
    }

    @Test
    fun folderScanMakesTracksOfTheSupportedFiles() {
        val folder = File(TestHost.musicDir, "new")
        TestHost.audio("Known", dir = folder)
        // Loose sits in a subfolder and has no library row, so only the recursive scan can reach
        // it.
        TestHost.audio("Loose", dir = File(folder, "sub"), inLibrary = false)
        // The .txt file is skipped even though it is inside the folder.
        TestHost.audio("Notes", dir = folder, inLibrary = false, extension = "txt")
        var found = emptyList<String>()
        // true includes subfolders; the callback receives the tracks found.
        TrackRepository.scanFolder(TestHost.app, folder.path, true) { tracks -> found = tracks.map { it.title } }
        assertEquals(listOf("Known", "Loose"), found)
        // Without recursion only Known, in the top folder, remains.
        TrackRepository.scanFolder(TestHost.app, folder.path, false) { tracks -> found = tracks.map { it.title } }
        assertEquals(listOf("Known"), found)
    }

    @Test
    fun sortCodesAndComparatorsOrderAsTheySay() {
        assertEquals(listOf(0, 1, 2, 3, 4, 5), SortMode.values().map { it.value })
        assertEquals(listOf(0, 1), SortOrder.values().map { it.value })
        // Durations become 0, 1000, 2000 and 0 ms for Dawn, Dusk, Fire and Rain, from each index
        // modulo 3.
        val tracks = repository.getTracks().mapIndexed { i, t -> t.copy(duration = 1000 * (i % 3)) }
        assertEquals(listOf("Dawn", "Dusk", "Fire", "Rain"), tracks.sortedWith(TitleAscendingComparator<Any>()).map { it.title })
        // Fire's 2000 leads, and the two zeros tie at the end.
        assertEquals(listOf(2000, 1000, 0, 0), tracks.sortedWith(DurationDescendingComparator<Any>()).map { it.duration })
        // The names run opposite to the list order, so a passing sort really reorders the list.
        val artists = listOf(Artist(1, "b", 1, 5, 0), Artist(2, "a", 3, 2, 0))
        assertEquals(listOf("a", "b"), artists.sortedWith(ArtistNameAscComparator<Any>()).map { it.name })
        // Each of these comparators is expected to put a before b.
        assertEquals(listOf("a", "b"), artists.sortedWith(AlbumCountDescComparator<Any>()).map { it.name })
        assertEquals(listOf("a", "b"), artists.sortedWith(TrackCountAscComparator<Any>()).map { it.name })
    }
}
