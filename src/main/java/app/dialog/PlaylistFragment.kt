/*
 * Shows a list of playlists, either from a search result passed in the arguments or loaded from
 * TrackRepository, with each playlist's tracks filled in. Either way, the list is sorted by the
 * sort mode and order saved in shared preferences, then handed to a PlaylistAdapter on the
 * RecyclerviewCustom. Between onStart and onStop the fragment is subscribed to EventBus: a
 * PlaylistsUpdatedEvent reloads and re-sorts the list in a coroutine, and an ActionModeClosedEvent
 * closes the adapter's action mode. The coroutines run on the main dispatcher under a Job that is
 * created in onViewCreated and cancelled in onDestroy.
 */
package app.dialog

import adapter.PlaylistAdapter
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import com.valledex.musicplayer.R
import com.valledex.musicplayer.views.RecyclerviewCustom
import theme.SortMode
import theme.SortOrder
import app.ui.TrackRepository
import app.ui.ViewKt.runInBackground
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.media.model.ActionModeClosedEvent
import app.media.model.Playlist
import app.media.model.PlaylistList
import app.media.model.PlaylistsUpdatedEvent
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import kotlin.coroutines.CoroutineContext

class PlaylistFragment :  Fragment(),CoroutineScope{
    /**
     * Null only when there are no arguments, and then onViewCreated neither shows results nor
     * loads; a missing key reads as false, which means load from the repository.
     */
    private val isSearch: Boolean? by lazy {
        arguments?.getBoolean("is_search_value")
    }
    private val searchList: ArrayList<Playlist>? by lazy {
        arguments?.getParcelableArrayList("search_list_value")
    }

    private lateinit var job: Job
    private var playlistAdapter: PlaylistAdapter? = null
    private var playlists: MutableList<Playlist> = mutableListOf()
    /**
     * Read fresh on each access, so a newly saved preference applies at the next sort; 0 is
     * returned when nothing is stored, and null when the fragment has no context.
     */
    private val sortMode: Int?
        get() {
            val sharedPref =
                context?.getSharedPreferences("sort_mode_selected", Context.MODE_PRIVATE)
            return sharedPref?.getInt("playlist_sort_mode", 0)
        }

    /**
     * Uses the same key as sortMode, but in a different preferences file.
     */
    private val sortOrderMode: Int?
        get() {
            val sharedPref =
                context?.getSharedPreferences("sort_order_mode_selected", Context.MODE_PRIVATE)
            return sharedPref?.getInt("playlist_sort_mode", 0)
        }
    /**
     * Reading this before onViewCreated has set job throws, because job is lateinit.
     */
    override val coroutineContext: CoroutineContext
        get() = Dispatchers.Main + job
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_new_playlist, container, false)
    }
    companion object Factory{
        /**
         * Builds the argument bundle that isSearch and searchList read, using the same keys.
         */
        fun newInstance(isSearch: Boolean, listSearch: List<Playlist>) =
            PlaylistFragment().apply {
                arguments = bundleOf(
                    "is_search_value" to isSearch,
                    "search_list_value" to listSearch
                )
            }
    }
    private class TitleAscComparator : Comparator<Playlist> {
        /**
         * compareValues orders a null name before any non-null name.
         */
        override fun compare(a: Playlist, b: Playlist): Int = compareValues(a.name, b.name)
    }

    private class TitleDescComparator : Comparator<Playlist> {
        override fun compare(a: Playlist, b: Playlist): Int = compareValues(b.name, a.name)
    }
    private class TrackCountAscComparator : Comparator<Playlist> {
        override fun compare(a: Playlist, b: Playlist): Int = compareValues(a.trackCount, b.trackCount)
    }

    private class TrackCountDescComparator : Comparator<Playlist> {
        override fun compare(a: Playlist, b: Playlist): Int = compareValues(b.trackCount, a.trackCount)
    }
    /**
     * Fetches the playlists, then one track query per playlist, inside runInBackground, and only
     * touches the field and the views inside runOnUiThread; if the activity is gone by then, the
     * result is dropped.
     */
    private fun loadPlaylists(view: View) {
        runInBackground {
            val loaded = TrackRepository.getInstance(view.context).getPlaylists() as ArrayList<Playlist>
            loaded.forEach {
                it.songs = TrackRepository.getInstance(view.context).getTracksByPlaylistId(it.id)
            }
            activity?.run {
                runOnUiThread {
                    // The field is set on the main thread only, where it is read.
                    playlists = loaded
                    sortPlaylists()
                    // Sticky, so a subscriber that registers later still receives the latest
                    // sorted list.
                    EventBus.getDefault().postSticky(PlaylistList(playlists))
                    playlistAdapter = PlaylistAdapter(
                        this,
                        playlists,
                        view.findViewById<RecyclerviewCustom>(R.id.recyclerviewPlaylist),
                        coroutineContext
                    )
                    view.findViewById<RecyclerviewCustom>(R.id.recyclerviewPlaylist).adapter = playlistAdapter
                }
            }
        }
    }

    /**
     * Sorts in place ascending, then replaces playlists with a new sorted list in the chosen
     * order; any other mode value, or null, leaves the order as it is. For example, mode TITLE
     * with a non-ascending order turns names B, A, C into C, B, A.
     */
    private fun sortPlaylists() {
        when (sortMode) {
            SortMode.TITLE.value -> {
                playlists.sortWith { a, b -> compareByTitle(a, b) }
                when (sortOrderMode) {
                    SortOrder.ASCENDING.value -> {
                        // Any order value other than ASCENDING, including null, falls through to
                        // descending.
                        playlists = playlists.sortedWith(TitleAscComparator()).toMutableList()
                    }
                    else -> {
                        playlists = playlists.sortedWith(TitleDescComparator()).toMutableList()
                    }
                }
            }
            SortMode.TRACK_COUNT.value -> {
                playlists.sortWith { a, b -> compareByTrackCount(a, b) }
                when (sortOrderMode) {
                    SortOrder.ASCENDING.value -> {
                        playlists = playlists.sortedWith(TrackCountAscComparator()).toMutableList()
                    }
                    else -> {
                        playlists = playlists.sortedWith(TrackCountDescComparator()).toMutableList()
                    }
                }
            }
        }
    }

    private fun compareByTitle(a: Playlist, b: Playlist) = a.name.compareTo(b.name)


    private fun compareByTrackCount(a: Playlist, b: Playlist) = a.trackCount.compareTo(b.trackCount)


    /**
     * Events reach the subscriber methods only while the fragment is started.
     */
    override fun onStart() {
        super.onStart()
        EventBus.getDefault().register(this)
    }

    override fun onStop() {
        super.onStop()
        EventBus.getDefault().unregister(this)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must be set before coroutineContext is used by the adapter or by playlistsUpdated.
        job = Job()
        isSearch?.let {
            if (it){
                // show fragment search
                activity?.let { act ->
                    searchList?.let {list->
                        playlists.clear()
                        playlists.addAll(list)

                        // An empty search result shows the no-result text and creates no adapter,
                        // so the action-mode and update handlers do nothing.
                        if(playlists.size != 0){
                            sortPlaylists()
                            playlistAdapter = PlaylistAdapter(
                                act,
                                playlists,
                                view.findViewById<RecyclerviewCustom>(R.id.recyclerviewPlaylist),
                                coroutineContext
                            )
                            view.findViewById<RecyclerviewCustom>(R.id.recyclerviewPlaylist).adapter = playlistAdapter
                            this.view?.findViewById<TextView>(R.id.tvNoResult)?.visibility = View.GONE
                        }else{
                            this.view?.findViewById<TextView>(R.id.tvNoResult)?.visibility = View.VISIBLE
                            this.view?.findViewById<TextView>(R.id.tvNoResult)?.text = getString(R.string.tv_no_result)
                        }
                    }
                }

            }else{
                loadPlaylists(view)
            }
        }

    }

    /**
     * Cancelling the job also cancels a reload still running in playlistsUpdated, so that it never
     * sorts or updates the adapter afterwards.
     */
    override fun onDestroy() {
        job.cancel()
        super.onDestroy()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onCloseActionMode(event: ActionModeClosedEvent) {
        playlistAdapter?.closeActionMode()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun playlistsUpdated(event: PlaylistsUpdatedEvent) {
        launch {
            // A fragment that has lost its context by then keeps its list.
            playlists = withContext(Dispatchers.IO) {
                // The cast gives null when the context is missing, and the elvis return below then
                // skips the update.
                val loaded = context?.let { TrackRepository.getInstance(it).getPlaylists() } as ArrayList<Playlist>?
                loaded?.forEach { playlist ->
                    context?.let { TrackRepository.getInstance(it) }?.let { dao ->
                        playlist.songs = dao.getTracksByPlaylistId(playlist.id)
                    }
                }
                loaded
            } ?: return@launch
            // Sorts the freshly loaded list, which replaces the field, before the adapter receives
            // it.
            sortPlaylists()
            playlistAdapter?.updatePlaylists(playlists)
        }
    }
}
