package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import adapter.NewAlbumAdapter;

import theme.SortMode;
import theme.SortOrder;

import com.valledex.musicplayer.R;
import com.valledex.musicplayer.views.RecyclerviewCustom;

import ha.j0_2;
import ha.k1_2;
import ha.o1_2;
import ha.u0_2;

import i0.b_2;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import resources.ViewIds;

import n9.q_2;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.ui.TrackRepository;
import app.ui.ViewKt;

import app.media.model.ActionModeClosedEvent;
import app.media.model.Album;
import app.media.model.AlbumList;
import app.media.model.Artist;

public class AlbumListFragment extends Fragment implements j0_2 {
    public static final Factory factory = new Factory(null);
    private List<Album> albums;
    private NewAlbumAdapter adapter;
    private k1_2 job;

    private final n9.h_2 isSearch$delegate;
    private final n9.h_2 searchList$delegate;


    /**
     * Indicate search function
     *
     * @return Boolean
     */
    private Boolean isSearch() {
        return (Boolean) this.isSearch$delegate.getValue();
    }

    /**
     * Get the list of albums search
     *
     * @return List<Album>
     */
    private List<Album> getSearchList() {
        return (List) this.searchList$delegate.getValue();
    }

    /**
     * Sorts the albums by the saved sort mode (title, artist name or year),
     * ascending or descending by the saved sort order.
     * Unknown sort modes leave the list as it is.
     */
    private void sortAlbums() {
        Integer valueOf = this.getAlbumSortMode();
        int i = SortMode.TITLE.getMode();
        if (valueOf != null && valueOf == i) {
            o9.h_2.j(this.albums, (a, b) -> a.getTitle().compareTo(b.getTitle()));
            final Integer order = this.getSortOrderMode();
            final int j = SortOrder.ASCENDING.getMode();
            // Only an exact match with ASCENDING sorts ascending. A null order, or any other
            // value, takes the descending branch.
            if (order != null && order == j) {
                // The field is reassigned here, so sorting has to run before the list is handed to
                // the adapter or posted in an AlbumList event.
                this.albums = o9.h_2.K(o9.h_2.F(this.albums, new TitleAscending<>()));
            } else {
                this.albums = o9.h_2.K(o9.h_2.F(this.albums, new TitleDescending<>()));
            }
        } else {
            final int k = SortMode.ARTIST_NAME.getMode();
            if (valueOf != null && valueOf == k) {
                o9.h_2.j(this.albums, (a, b) -> a.getArtistName().compareTo(b.getArtistName()));
                final Integer order = this.getSortOrderMode();
                final int j = SortOrder.ASCENDING.getMode();
                if (order != null && order == j) {
                    this.albums = o9.h_2.K(o9.h_2.F(this.albums, new ArtistAscending<>()));
                } else {
                    this.albums = o9.h_2.K(o9.h_2.F(this.albums, new ArtistDescending<>()));
                }
            } else {
                final int l = SortMode.YEAR.getMode();
                if (valueOf != null && valueOf == l) {
                    o9.h_2.j(this.albums, (a, b) -> Integer.compare(a.getYear(), b.getYear()));
                    final Integer order = this.getSortOrderMode();
                    final int j = SortOrder.ASCENDING.getMode();
                    if (order != null && order == j) {
                        this.albums = o9.h_2.K(o9.h_2.F(this.albums, new YearAscending<>()));
                    } else {
                        this.albums = o9.h_2.K(o9.h_2.F(this.albums, new YearDescending<>()));
                    }
                } else {
                    // An unknown or null sort mode keeps the current order.
                    return;
                }
            }
        }
    }

    /**
     * Get the current album sort mode
     *
     * @return Integer, or null without a context
     */
    private Integer getAlbumSortMode() {
        Context context = this.w();
        // A mode that was never saved reads as 0. Without a context this returns null, which
        // matches no mode, so sortAlbums leaves the list unchanged.
        return context != null ? context.getSharedPreferences("sort_mode_selected", 0).getInt("album_sort_mode", 0) : null;
    }

    /**
     * Get the current album sort order mode
     *
     * @return Integer, or null without a context
     */
    private Integer getSortOrderMode() {
        Context context = this.w();
        // The order is read under the key "album_sort_mode", the same key the sort mode uses, but
        // from the separate "sort_order_mode_selected" preferences file. A value that was never
        // saved reads as 0.
        return context != null ? context.getSharedPreferences("sort_order_mode_selected", 0).getInt("album_sort_mode", 0) : null;
    }

    public AlbumListFragment() {
        this.albums = new ArrayList<>();
        this.isSearch$delegate = n9.i_2.a(new y9.a_2<Boolean>() {
            @Override
            public final Boolean a() {
                final Bundle arguments = u();
                return (arguments == null) ? null : arguments.getBoolean("is_search_value");
            }
        });
        this.searchList$delegate = n9.i_2.a(new y9.a_2<ArrayList<Album>>() {
            @Override
            public final ArrayList<Album> a() {
                final Bundle arguments = u();
                return (arguments == null) ? null : arguments.getParcelableArrayList("search_list_value");
            }
        });
    }

    /**
     * Register the eventbus
     */
    @Override
    public void Q0() {
        super.Q0();
        // Registration here is paired with the unregistration in R0. Events are therefore
        // delivered only between these two calls.
        na.c_2.c().o(this);
    }

    /**
     * Unregister event bus
     */
    @Override
    public void R0() {
        super.R0();
        na.c_2.c().q(this);
    }

    /**
     * Initialize view
     *
     * @param view View
     * @param savedInstanceState Bundle
     */
    @Override
    public void S0(View view, Bundle savedInstanceState) {
        z9.h_2.g(view, "view");
        super.S0(view, savedInstanceState);
        // The job is created before any early return. n() and y0() both depend on it once the view
        // exists.
        this.job = o1_2.b(null, 1, null);
        // Null only when the fragment has no arguments. In that case nothing is loaded and the
        // view stays as inflated.
        if (this.isSearch() == null) {
            return;
        }
        if (this.isSearch()) {
            final FragmentActivity it = this.p();
            if (it == null) {
                return;
            }
            final List<Album> list = this.getSearchList();
            if (list == null) {
                return;
            }
            // The list starts empty in the constructor, so after this it holds exactly the search
            // results.
            this.albums.addAll(list);
            // An empty result builds no adapter and shows the no-result text instead.
            if (this.albums.size() != 0) {
                this.sortAlbums();
                final List<Album> albums = this.albums;
                final RecyclerviewCustom recyclerView_album_list = view.findViewById(ViewIds.recyclerviewAlbum);
                z9.h_2.f(recyclerView_album_list, "recyclerviewAlbum");
                final q9.g_2 coroutineContext = this.n();
                this.adapter = new NewAlbumAdapter(it, albums, recyclerView_album_list, coroutineContext);
                final RecyclerviewCustom recyclerView_album_list2 = view.findViewById(ViewIds.recyclerviewAlbum);
                recyclerView_album_list2.setAdapter(this.adapter);
                view.findViewById(ViewIds.tvEmpty).setVisibility(View.GONE);
            } else {
                view.findViewById(ViewIds.tvEmpty).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(ViewIds.tvEmpty)).setText(this.W(R.string.tv_no_result));
            }
        } else {
            // Load all albums off the main thread; if none are found, collect them per artist instead
            ViewKt.runInBackground(
                    () -> {
                        // This runs off the main thread, so the activity may already be gone.
                        // Without it, nothing is queried or shown.
                        final FragmentActivity it = this.p();
                        if (it != null) {
                            // The field is replaced, not appended to. The cast assumes the
                            // repository returns an ArrayList.
                            this.albums = (ArrayList) TrackRepository.queryAlbums(it).a();
                            it.runOnUiThread(
                                    () -> {
                                        this.sortAlbums();
                                        final List<Album> albumList = this.albums;
                                        final RecyclerviewCustom recyclerView = view.findViewById(ViewIds.recyclerviewAlbum);
                                        z9.h_2.f(recyclerView, "recyclerviewAlbum");
                                        final q9.g_2 coroutineContext = this.n();
                                        this.adapter = new NewAlbumAdapter(it, albumList, recyclerView, coroutineContext);
                                        final RecyclerviewCustom recyclerViewForAdapter = view.findViewById(ViewIds.recyclerviewAlbum);
                                        recyclerViewForAdapter.setAdapter(this.adapter);
                                        // The list is posted only after it is sorted, so
                                        // subscribers receive the same order the adapter shows.
                                        na.c_2.c().k(new AlbumList(this.albums));
                                        // When the album query finds nothing, albums are gathered
                                        // artist by artist in a second background pass. They are
                                        // appended to the same, still empty, list.
                                        if (this.albums.size() == 0) {
                                            ViewKt.runInBackground(
                                                    () -> {
                                                        final Context context = view.getContext();
                                                        z9.h_2.f(context, "context");
                                                        for (final Artist artist : TrackRepository.getArtists(context)) {
                                                            final List<Album> currentAlbums = this.albums;
                                                            final Context artistContext = view.getContext();
                                                            z9.h_2.f(artistContext, "context");
                                                            currentAlbums.addAll(TrackRepository.getAlbumsByArtist(artistContext, artist));
                                                        }
                                                        it.runOnUiThread(
                                                                () -> {
                                                                    // If the per-artist pass also finds nothing, no
                                                                    // adapter is set and the no-data text is shown.
                                                                    if (this.albums.size() != 0) {
                                                                        this.sortAlbums();
                                                                        final List<Album> artistAlbums = this.albums;
                                                                        final RecyclerviewCustom artistRecyclerView = view.findViewById(ViewIds.recyclerviewAlbum);
                                                                        z9.h_2.f(artistRecyclerView, "recyclerviewAlbum");
                                                                        final q9.g_2 artistCoroutineContext = this.n();
                                                                        this.adapter = new NewAlbumAdapter(it, artistAlbums, artistRecyclerView, artistCoroutineContext);
                                                                        final RecyclerviewCustom artistRecyclerViewForAdapter = view.findViewById(ViewIds.recyclerviewAlbum);
                                                                        artistRecyclerViewForAdapter.setAdapter(this.adapter);
                                                                        na.c_2.c().k(new AlbumList(this.albums));
                                                                    } else {
                                                                        view.findViewById(ViewIds.tvEmpty).setVisibility(View.VISIBLE);
                                                                        ((TextView) view.findViewById(ViewIds.tvEmpty)).setText(this.W(R.string.tv_no_data));
                                                                    }
                                                                }
                                                        );
                                                        return n9.t_2.a;
                                                    }
                                            );
                                        }
                                    }
                            );
                        }
                        return n9.t_2.a;
                    }
            );
        }
    }


    @Override
    public q9.g_2 n() {
        // The job is set only in S0, so calling this before the view is created finds no job.
        k1_2 job = this.job;
        if (job == null) {
            z9.h_2.r("job");
        }
        // The returned context includes the job, so cancelling the job in y0 reaches work started
        // with this context, including the adapters'.
        return u0_2.c().plus(job);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseActionMode(final ActionModeClosedEvent event) {
        z9.h_2.g(event, "event");
        // The adapter stays null until albums are shown, so a close event before then is ignored.
        if (this.adapter != null) {
            this.adapter.finishActionMode();
        }
    }

    @Override
    public View x0(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        z9.h_2.g(inflater, "inflater");
        return inflater.inflate(R.layout.fragment_new_album, container, false);
    }

    /**
     * Cancel the coroutine job
     */
    @Override
    public void y0() {
        // The job cancelled here is the one created in S0. Work started through n() does not
        // outlive the view.
        k1_2 job = this.job != null ? this.job : null;

        if (this.job == null) {
            z9.h_2.r("job");
        }

        k1_2.a_2.a(job, null, 1, null);

        super.y0();
    }

    /**
     * Creates album list fragments with their search arguments
     */
    public static final class Factory {
        /**
         * Create a fragment that shows either the given search results or all albums
         *
         * @param isSearch whether the fragment shows search results
         * @param listSearch albums found by the search
         * @return AlbumListFragment
         */
        public final AlbumListFragment newInstance(final boolean isSearch, final List<Album> listSearch) {
            z9.h_2.g(listSearch, "listSearch");
            final AlbumListFragment fragment = new AlbumListFragment();
            // These keys must match the ones read by the isSearch and searchList delegates in the
            // constructor.
            final Bundle arguments = b_2.a(q_2.a("is_search_value", isSearch), q_2.a("search_list_value", listSearch));
            fragment.B1(arguments);
            return fragment;
        }

        private Factory() {
        }

        /**
         * The marker argument is ignored. This constructor exists only to build the static factory
         * field.
         */
        public Factory(z9.f_2 marker) {
            this();
        }
    }

    public static final class TitleAscending<T> implements Comparator {
        /**
         * @return a negative integer, zero, or a positive integer as this object
         *          is less than, equal to, or greater than the specified object.
         * @throws NullPointerException if the specified object is null
         */
        @Override
        public final int compare(final Object a, final Object b) {
            return p9.a_2.c(((Album) a).getTitle(), ((Album) b).getTitle());
        }
    }

    public static final class ArtistAscending<T> implements Comparator {
        /**
         * @return a negative integer, zero, or a positive integer as this object
         *          is less than, equal to, or greater than the specified object.
         * @throws NullPointerException if the specified object is null
         */
        @Override
        public final int compare(final Object a, final Object b) {
            return p9.a_2.c(((Album) a).getArtistName(), ((Album) b).getArtistName());
        }
    }

    public static final class YearAscending<T> implements Comparator {
        /**
         * @return a negative integer, zero, or a positive integer as this object
         *          is less than, equal to, or greater than the specified object.
         * @throws NullPointerException if the specified object is null
         */
        @Override
        public final int compare(final Object a, final Object b) {
            return p9.a_2.c(((Album) a).getYear(), ((Album) b).getYear());
        }
    }

    /**
     * The descending comparators pass b before a, which reverses the ascending order. For example,
     * years 2001 and 1999 sort as 2001, 1999.
     */
    public static final class TitleDescending<T> implements Comparator {
        /**
         * @return a negative integer, zero, or a positive integer as this object
         *          is less than, equal to, or greater than the specified object.
         * @throws NullPointerException if the specified object is null
         */
        @Override
        public final int compare(final Object a, final Object b) {
            return p9.a_2.c(((Album) b).getTitle(), ((Album) a).getTitle());
        }
    }

    public static final class ArtistDescending<T> implements Comparator {
        /**
         * @return a negative integer, zero, or a positive integer as this object
         *          is less than, equal to, or greater than the specified object.
         * @throws NullPointerException if the specified object is null
         */
        @Override
        public final int compare(final Object a, final Object b) {
            return p9.a_2.c(((Album) b).getArtistName(), ((Album) a).getArtistName());
        }
    }

    public static final class YearDescending<T> implements Comparator {
        /**
         * @return a negative integer, zero, or a positive integer as this object
         *          is less than, equal to, or greater than the specified object.
         * @throws NullPointerException if the specified object is null
         */
        @Override
        public final int compare(final Object a, final Object b) {
            return p9.a_2.c(((Album) b).getYear(), ((Album) a).getYear());
        }
    }
}
