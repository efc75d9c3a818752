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

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.Dispatchers;

import androidx.core.os.BundleKt;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;


import kotlin.TuplesKt;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.ui.TrackRepository;
import app.ui.ViewKt;

import app.media.model.ActionModeClosedEvent;
import app.media.model.Album;
import app.media.model.AlbumList;
import app.media.model.Artist;

public class AlbumListFragment extends Fragment implements CoroutineScope {
    public static final Factory factory = new Factory(null);
    private List<Album> albums;
    private NewAlbumAdapter adapter;
    private Job job;

    private final kotlin.Lazy searchFlag;
    private final kotlin.Lazy searchList;


    /**
     * Indicate search function
     *
     * @return Boolean
     */
    private Boolean isSearch() {
        return (Boolean) this.searchFlag.getValue();
    }

    /**
     * Get the list of albums search
     *
     * @return List<Album>
     */
    private List<Album> getSearchList() {
        return (List) this.searchList.getValue();
    }

    /**
     * Sorts the albums by the saved sort mode (title, artist name or year),
     * ascending or descending by the saved sort order.
     * Unknown sort modes leave the list as it is.
     */
    private void sortAlbums() {
        Integer sortMode = this.getAlbumSortMode();
        if (sortMode != null && sortMode == SortMode.TITLE.getValue()) {
            kotlin.collections.CollectionsKt.sortWith(this.albums, (a, b) -> a.getTitle().compareTo(b.getTitle()));
            final Integer order = this.getSortOrderMode();
            // Only an exact match with ASCENDING sorts ascending. A null order, or any other
            // value, takes the descending branch.
            if (order != null && order == SortOrder.ASCENDING.getValue()) {
                // The field is reassigned here, so sorting has to run before the list is handed to
                // the adapter or posted in an AlbumList event.
                this.albums = kotlin.collections.CollectionsKt.toMutableList(kotlin.collections.CollectionsKt.sortedWith(this.albums, new TitleAscending<>()));
            } else {
                this.albums = kotlin.collections.CollectionsKt.toMutableList(kotlin.collections.CollectionsKt.sortedWith(this.albums, new TitleDescending<>()));
            }
        } else {
            if (sortMode != null && sortMode == SortMode.ARTIST_NAME.getValue()) {
                kotlin.collections.CollectionsKt.sortWith(this.albums, (a, b) -> a.getArtist().compareTo(b.getArtist()));
                final Integer order = this.getSortOrderMode();
                if (order != null && order == SortOrder.ASCENDING.getValue()) {
                    this.albums = kotlin.collections.CollectionsKt.toMutableList(kotlin.collections.CollectionsKt.sortedWith(this.albums, new ArtistAscending<>()));
                } else {
                    this.albums = kotlin.collections.CollectionsKt.toMutableList(kotlin.collections.CollectionsKt.sortedWith(this.albums, new ArtistDescending<>()));
                }
            } else {
                if (sortMode != null && sortMode == SortMode.YEAR.getValue()) {
                    kotlin.collections.CollectionsKt.sortWith(this.albums, (a, b) -> Integer.compare(a.getYear(), b.getYear()));
                    final Integer order = this.getSortOrderMode();
                    if (order != null && order == SortOrder.ASCENDING.getValue()) {
                        this.albums = kotlin.collections.CollectionsKt.toMutableList(kotlin.collections.CollectionsKt.sortedWith(this.albums, new YearAscending<>()));
                    } else {
                        this.albums = kotlin.collections.CollectionsKt.toMutableList(kotlin.collections.CollectionsKt.sortedWith(this.albums, new YearDescending<>()));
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
        Context context = this.getContext();
        // A mode that was never saved reads as 0. Without a context this returns null, which
        // matches no mode, so sortAlbums leaves the list unchanged.
        return context != null ? context.getSharedPreferences("sort_mode_selected", Context.MODE_PRIVATE).getInt("album_sort_mode", 0) : null;
    }

    /**
     * Get the current album sort order mode
     *
     * @return Integer, or null without a context
     */
    private Integer getSortOrderMode() {
        Context context = this.getContext();
        // The order is read under the key "album_sort_mode", the same key the sort mode uses, but
        // from the separate "sort_order_mode_selected" preferences file. A value that was never
        // saved reads as 0.
        return context != null ? context.getSharedPreferences("sort_order_mode_selected", Context.MODE_PRIVATE).getInt("album_sort_mode", 0) : null;
    }

    public AlbumListFragment() {
        this.albums = new ArrayList<>();
        this.searchFlag = kotlin.LazyKt.lazy(new kotlin.jvm.functions.Function0<Boolean>() {
            @Override
            public final Boolean invoke() {
                final Bundle arguments = getArguments();
                return (arguments == null) ? null : arguments.getBoolean("is_search_value");
            }
        });
        this.searchList = kotlin.LazyKt.lazy(new kotlin.jvm.functions.Function0<ArrayList<Album>>() {
            @Override
            public final ArrayList<Album> invoke() {
                final Bundle arguments = getArguments();
                return (arguments == null) ? null : arguments.getParcelableArrayList("search_list_value");
            }
        });
    }

    /**
     * Register the eventbus
     */
    @Override
    public void onStart() {
        super.onStart();
        // Registration here is paired with the unregistration in onStop. Events are therefore
        // delivered only between these two calls.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    /**
     * Unregister event bus
     */
    @Override
    public void onStop() {
        super.onStop();
        org.greenrobot.eventbus.EventBus.getDefault().unregister(this);
    }

    /**
     * Initialize view
     *
     * @param view View
     * @param savedInstanceState Bundle
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // The job is created before any early return. getCoroutineContext() and onDestroy() both depend on it once the view
        // exists.
        this.job = JobKt.Job((Job) null);
        // Null only when the fragment has no arguments. In that case nothing is loaded and the
        // view stays as inflated.
        if (this.isSearch() == null) {
            return;
        }
        if (this.isSearch()) {
            final FragmentActivity it = this.getActivity();
            if (it == null) {
                return;
            }
            final List<Album> list = this.getSearchList();
            if (list == null) {
                return;
            }
            // Emptied first, so after this it holds exactly the search results, however often the
            // view is made.
            this.albums.clear();
            this.albums.addAll(list);
            // An empty result builds no adapter and shows the no-result text instead.
            if (this.albums.size() != 0) {
                this.sortAlbums();
                final List<Album> albums = this.albums;
                final RecyclerviewCustom recyclerView_album_list = view.findViewById(R.id.recyclerviewAlbum);
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(recyclerView_album_list, "recyclerviewAlbum");
                final kotlin.coroutines.CoroutineContext coroutineContext = this.getCoroutineContext();
                this.adapter = new NewAlbumAdapter(it, albums, recyclerView_album_list, coroutineContext);
                final RecyclerviewCustom recyclerView_album_list2 = view.findViewById(R.id.recyclerviewAlbum);
                recyclerView_album_list2.setAdapter(this.adapter);
                view.findViewById(R.id.tvEmpty).setVisibility(View.GONE);
            } else {
                view.findViewById(R.id.tvEmpty).setVisibility(View.VISIBLE);
                ((TextView) view.findViewById(R.id.tvEmpty)).setText(this.getString(R.string.tv_no_result));
            }
        } else {
            // Load all albums off the main thread; if none are found, collect them per artist instead
            ViewKt.runInBackground(
                    () -> {
                        // This runs off the main thread, so the activity may already be gone.
                        // Without it, nothing is queried or shown.
                        final FragmentActivity it = this.getActivity();
                        if (it != null) {
                            // The field is replaced, not appended to. The cast assumes the
                            // repository returns an ArrayList.
                            this.albums = (ArrayList) TrackRepository.getAlbums(it);
                            it.runOnUiThread(
                                    () -> {
                                        this.sortAlbums();
                                        final List<Album> albumList = this.albums;
                                        final RecyclerviewCustom recyclerView = view.findViewById(R.id.recyclerviewAlbum);
                                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(recyclerView, "recyclerviewAlbum");
                                        final kotlin.coroutines.CoroutineContext coroutineContext = this.getCoroutineContext();
                                        this.adapter = new NewAlbumAdapter(it, albumList, recyclerView, coroutineContext);
                                        final RecyclerviewCustom recyclerViewForAdapter = view.findViewById(R.id.recyclerviewAlbum);
                                        recyclerViewForAdapter.setAdapter(this.adapter);
                                        // The list is posted only after it is sorted, so
                                        // subscribers receive the same order the adapter shows.
                                        org.greenrobot.eventbus.EventBus.getDefault().post(new AlbumList(this.albums));
                                        // When the album query finds nothing, albums are gathered
                                        // artist by artist in a second background pass. They are
                                        // appended to the same, still empty, list on the main
                                        // thread, which the shown adapter reads.
                                        if (this.albums.size() == 0) {
                                            ViewKt.runInBackground(
                                                    () -> {
                                                        final Context context = view.getContext();
                                                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(context, "context");
                                                        final List<Album> currentAlbums = new ArrayList<>();
                                                        for (final Artist artist : TrackRepository.getArtists(context)) {
                                                            final Context artistContext = view.getContext();
                                                            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(artistContext, "context");
                                                            currentAlbums.addAll(TrackRepository.getAlbumsByArtist(artistContext, artist));
                                                        }
                                                        it.runOnUiThread(
                                                                () -> {
                                                                    this.albums.addAll(currentAlbums);
                                                                    // If the per-artist pass also finds nothing, no
                                                                    // adapter is set and the no-data text is shown.
                                                                    if (this.albums.size() != 0) {
                                                                        this.sortAlbums();
                                                                        final List<Album> artistAlbums = this.albums;
                                                                        final RecyclerviewCustom artistRecyclerView = view.findViewById(R.id.recyclerviewAlbum);
                                                                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(artistRecyclerView, "recyclerviewAlbum");
                                                                        final kotlin.coroutines.CoroutineContext artistCoroutineContext = this.getCoroutineContext();
                                                                        this.adapter = new NewAlbumAdapter(it, artistAlbums, artistRecyclerView, artistCoroutineContext);
                                                                        final RecyclerviewCustom artistRecyclerViewForAdapter = view.findViewById(R.id.recyclerviewAlbum);
                                                                        artistRecyclerViewForAdapter.setAdapter(this.adapter);
                                                                        org.greenrobot.eventbus.EventBus.getDefault().post(new AlbumList(this.albums));
                                                                    } else {
                                                                        view.findViewById(R.id.tvEmpty).setVisibility(View.VISIBLE);
                                                                        ((TextView) view.findViewById(R.id.tvEmpty)).setText(this.getString(R.string.tv_no_data));
                                                                    }
                                                                }
                                                        );
                                                        return kotlin.Unit.INSTANCE;
                                                    }
                                            );
                                        }
                                    }
                            );
                        }
                        return kotlin.Unit.INSTANCE;
                    }
            );
        }
    }


    @Override
    public kotlin.coroutines.CoroutineContext getCoroutineContext() {
        // The job is set only in onViewCreated, so calling this before the view is created finds no job.
        Job job = this.job;
        if (job == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("job");
        }
        // The returned context includes the job, so cancelling the job in onDestroy reaches work started
        // with this context, including the adapters'.
        return Dispatchers.getMain().plus(job);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseActionMode(final ActionModeClosedEvent event) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(event, "event");
        // The adapter stays null until albums are shown, so a close event before then is ignored.
        if (this.adapter != null) {
            this.adapter.finishActionMode();
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(inflater, "inflater");
        return inflater.inflate(R.layout.fragment_new_album, container, false);
    }

    /**
     * Cancel the coroutine job
     */
    @Override
    public void onDestroy() {
        // The job cancelled here is the one created in onViewCreated. Work started through getCoroutineContext() does not
        // outlive the view.
        Job job = this.job != null ? this.job : null;

        if (this.job == null) {
            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("job");
        }

        job.cancel((java.util.concurrent.CancellationException) null);

        super.onDestroy();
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
            kotlin.jvm.internal.Intrinsics.checkNotNullParameter(listSearch, "listSearch");
            final AlbumListFragment fragment = new AlbumListFragment();
            // These keys must match the ones read by the isSearch and searchList delegates in the
            // constructor.
            final Bundle arguments = BundleKt.bundleOf(TuplesKt.to("is_search_value", isSearch), TuplesKt.to("search_list_value", listSearch));
            fragment.setArguments(arguments);
            return fragment;
        }

        private Factory() {
        }

        /**
         * The marker argument is ignored. This constructor exists only to build the static factory
         * field.
         */
        public Factory(kotlin.jvm.internal.DefaultConstructorMarker marker) {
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
            return kotlin.comparisons.ComparisonsKt.compareValues(((Album) a).getTitle(), ((Album) b).getTitle());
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
            return kotlin.comparisons.ComparisonsKt.compareValues(((Album) a).getArtist(), ((Album) b).getArtist());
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
            return kotlin.comparisons.ComparisonsKt.compareValues(((Album) a).getYear(), ((Album) b).getYear());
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
            return kotlin.comparisons.ComparisonsKt.compareValues(((Album) b).getTitle(), ((Album) a).getTitle());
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
            return kotlin.comparisons.ComparisonsKt.compareValues(((Album) b).getArtist(), ((Album) a).getArtist());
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
            return kotlin.comparisons.ComparisonsKt.compareValues(((Album) b).getYear(), ((Album) a).getYear());
        }
    }
}
