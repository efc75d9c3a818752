/*
 * Shows a list of artists in a RecyclerviewCustom, taken either from a list passed in the fragment
 * arguments (search mode) or from TrackRepository on a background thread. Loaded artists go into
 * the shared artists field and are sorted by sortArtists, using the mode and order saved in
 * SharedPreferences. They are then wrapped in a NewArtistsAdapter that gets this fragment's
 * coroutine context. When the direct repository query returns nothing, ArtistsLoadedHandler takes
 * the asynchronous load and repeats the same sort, adapter and post steps. The fragment listens on
 * EventBus between onStart and onStop, and cancels its Job in onDestroy.
 */
package app.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import adapter.NewArtistsAdapter;

import app.media.model.Artist;
import app.media.model.ActionModeClosedEvent;
import app.media.model.ArtistList;

import app.ui.TrackRepository;
import app.ui.ViewKt;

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
import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import kotlin.coroutines.CoroutineContext;

import theme.SortMode;
import theme.SortOrder;

public final class ArtistFragment extends Fragment implements CoroutineScope {
    public static final Companion Companion = new Companion(null);
    /**
     * Created in onViewCreated and cancelled in onDestroy; getCoroutineContext adds it to the main
     * dispatcher so the adapter's work shares the fragment's lifetime.
     */
    private Job job;

    /**
     * Shared with ArtistsLoadedHandler through getArtists; both the background load and
     * sortArtists replace the list object, so other code must read it again after a sort rather
     * than keep an old reference.
     */
    private List<Artist> artists = new ArrayList<>();

    private NewArtistsAdapter adapter;

    /**
     * Both values are read from the arguments once, on first access; they stay null when the
     * fragment has no arguments.
     */
    private final kotlin.Lazy searchFlag = kotlin.LazyKt.lazy(new SearchFlagProvider());
    private final kotlin.Lazy searchList = kotlin.LazyKt.lazy(new SearchListProvider());

    private final class SearchFlagProvider extends kotlin.jvm.internal.Lambda<Boolean> implements kotlin.jvm.functions.Function0<Boolean> {
        SearchFlagProvider() {
            super(0);
        }

        @Override
        public final Boolean invoke() {
            Bundle args = getArguments();
            // getBoolean yields false when the key is absent, so a bundle without the flag takes
            // the repository path in onViewCreated.
            return args == null ? null : args.getBoolean("is_search_value");
        }
    }

    private final Boolean getSearchFlag() {
        return (Boolean) searchFlag.getValue();
    }

    private final class SearchListProvider extends kotlin.jvm.internal.Lambda<ArrayList<Artist>> implements kotlin.jvm.functions.Function0<ArrayList<Artist>> {
        SearchListProvider() {
            super(0);
        }

        @Override
        public final ArrayList<Artist> invoke() {
            Bundle args = getArguments();
            return args == null ? null : args.getParcelableArrayList("search_list_value");
        }
    }

    private final List<Artist> getSearchList() {
        return (List<Artist>) searchList.getValue();
    }

    List<Artist> getArtists() {
        return artists;
    }

    NewArtistsAdapter getAdapter() {
        return adapter;
    }

    void setAdapter(NewArtistsAdapter adapter) {
        this.adapter = adapter;
    }

    /**
     * Static bridge so ArtistsLoadedHandler, in the same package, can run the private sort.
     */
    static void sortArtistsFor(ArtistFragment fragment) {
        fragment.sortArtists();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration is paired with the unregister in onStop, so onCloseActionMode only fires
        // while the fragment is started.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The uses of job in getCoroutineContext() and onDestroy assume this assignment has already run.
        this.job = JobKt.Job((Job) null);
        // No arguments at all: nothing is loaded and no adapter is created, so the list stays
        // empty.
        Boolean flag = getSearchFlag();
        if (flag == null) {
            return;
        }
        // Search mode uses only the passed list, never queries the repository and posts no
        // ArtistList event.
        if (flag) {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                List<Artist> searchList = getSearchList();
                if (searchList != null) {
                    this.artists.clear();
                    this.artists.addAll(searchList);
                    // An empty search result shows tv_no_result instead of an adapter; the
                    // repository path instead uses tv_no_data.
                    if (this.artists.size() != 0) {
                        sortArtists();
                        this.adapter = new NewArtistsAdapter(activity, this.artists, ((RecyclerviewCustom) view.findViewById(R.id.recyclerviewArtist)), getCoroutineContext());
                        ((RecyclerviewCustom) view.findViewById(R.id.recyclerviewArtist)).setAdapter(this.adapter);
                        view.findViewById(R.id.tvNoItem).setVisibility(View.GONE);
                    } else {
                        view.findViewById(R.id.tvNoItem).setVisibility(View.VISIBLE);
                        ((TextView) view.findViewById(R.id.tvNoItem)).setText(getString(R.string.tv_no_result));
                    }
                }
            }
        } else {
            FragmentActivity activity = getActivity();
            if (activity != null) {
                // The repository query runs off the main thread; sorting and view work are posted
                // back with runOnUiThread because views may only be touched on the UI thread.
                ViewKt.runInBackground(() -> {
                    this.artists = (ArrayList<Artist>) TrackRepository.getArtists(activity);
                    activity.runOnUiThread(() -> {
                        sortArtists();
                        this.adapter = new NewArtistsAdapter(activity, this.artists, ((RecyclerviewCustom) view.findViewById(R.id.recyclerviewArtist)), getCoroutineContext());
                        ((RecyclerviewCustom) view.findViewById(R.id.recyclerviewArtist)).setAdapter(this.adapter);
                        // Posted even when the list is empty, so subscribers always receive the
                        // direct query's outcome.
                        EventBus.getDefault().post(new ArtistList(this.artists));
                        // Nothing found by the direct query: fall back to the asynchronous loader
                        if (this.artists.size() == 0) {
                            // loadArtistsAsync reports through ArtistsLoadedHandler, which appends
                            // to the still-empty artists list and builds a new adapter that
                            // replaces the one set above.
                            ViewKt.runInBackground(() -> {
                                TrackRepository.loadArtistsAsync(activity, new ArtistsLoadedHandler(this, activity, view));
                                return Unit.INSTANCE;
                            });
                        }
                    });
                    return Unit.INSTANCE;
                });
            }
        }
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        // The main dispatcher plus this fragment's Job means cancelling the Job stops every
        // coroutine started in this context.
        return Dispatchers.getMain().plus(this.job);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onCloseActionMode(ActionModeClosedEvent event) {
        NewArtistsAdapter newArtistsAdapter = this.adapter;
        if (newArtistsAdapter != null) {
            newArtistsAdapter.finishActionMode();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_new_artist, container, false);
    }

    @Override
    public void onDestroy() {
        // Cancels any coroutine still running in getCoroutineContext() before the fragment is torn
        // down.
        this.job.cancel((java.util.concurrent.CancellationException) null);
        super.onDestroy();
    }

    /**
     * Reads the saved mode, picks the matching comparator for the saved order and replaces artists
     * with a newly sorted list. For example, mode TITLE with a stored order other than ASCENDING
     * (or no context, so order is null) selects ArtistNameDescComparator, and names B, A, C end up
     * as C, B, A.
     */
    private final void sortArtists() {
        Comparator<Artist> comparator;
        Integer sortMode = getSortMode();
        if (sortMode != null && sortMode.intValue() == SortMode.TITLE.getValue()) {
            kotlin.collections.CollectionsKt.sortWith(this.artists, (first, second) -> compareByName(first, second));
            Integer sortOrderMode = getSortOrder();
            if (sortOrderMode == null || sortOrderMode.intValue() != SortOrder.ASCENDING.getValue()) {
                comparator = new ArtistNameDescComparator<>();
            } else {
                comparator = new ArtistNameAscComparator<>();
            }
        } else if (sortMode != null && sortMode.intValue() == SortMode.ALBUM_COUNT.getValue()) {
            kotlin.collections.CollectionsKt.sortWith(this.artists, (first, second) -> compareByAlbumCount(first, second));
            Integer sortOrderMode = getSortOrder();
            if (sortOrderMode == null || sortOrderMode.intValue() != SortOrder.ASCENDING.getValue()) {
                comparator = new AlbumCountDescComparator<>();
            } else {
                comparator = new AlbumCountAscComparator<>();
            }
        } else if (sortMode != null && sortMode.intValue() == SortMode.TRACK_COUNT.getValue()) {
            kotlin.collections.CollectionsKt.sortWith(this.artists, (first, second) -> compareByTrackCount(first, second));
            Integer sortOrderMode = getSortOrder();
            if (sortOrderMode == null || sortOrderMode.intValue() != SortOrder.ASCENDING.getValue()) {
                comparator = new TrackCountDescComparator<>();
            } else {
                comparator = new TrackCountAscComparator<>();
            }
        } else {
            // Any other stored mode, including a null mode when there is no context, leaves the
            // list in its current order and unreplaced.
            return;
        }
        // sortedWith returns a new list in a stable order; toMutableList keeps the field mutable
        // so ArtistsLoadedHandler can still addAll to it.
        this.artists = kotlin.collections.CollectionsKt.toMutableList(kotlin.collections.CollectionsKt.sortedWith(this.artists, comparator));
    }

    private static final int compareByTrackCount(Artist first, Artist second) {
        return Integer.compare(first.getTrackCount(), second.getTrackCount());
    }

    /**
     * String.compareTo compares by character code, so uppercase names sort before lowercase ones.
     */
    private static final int compareByName(Artist first, Artist second) {
        return first.getName().compareTo(second.getName());
    }

    private static final int compareByAlbumCount(Artist first, Artist second) {
        return Integer.compare(first.getAlbumCount(), second.getAlbumCount());
    }

    private final Integer getSortMode() {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        // Returns 0 when no mode has been saved yet.
        return Integer.valueOf(context.getSharedPreferences("sort_mode_selected", Context.MODE_PRIVATE).getInt("artist_sort_mode", 0));
    }

    private final Integer getSortOrder() {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        // Uses the same key name as the mode, but in a separate preferences file, so the two
        // values do not overwrite each other.
        return Integer.valueOf(context.getSharedPreferences("sort_order_mode_selected", Context.MODE_PRIVATE).getInt("artist_sort_mode", 0));
    }

    public static final class Companion {
        /**
         * Public entry that accepts the Kotlin default-constructor marker and delegates to the
         * private constructor.
         */
        public Companion(kotlin.jvm.internal.DefaultConstructorMarker constructorMarker) {
            this();
        }

        private Companion() {
        }

        public final ArtistFragment newInstance(boolean isSearch, List<Artist> searchList) {
            ArtistFragment fragment = new ArtistFragment();
            // The keys must match the ones read by SearchFlagProvider and SearchListProvider, or
            // the fragment would see missing values.
            fragment.setArguments(BundleKt.bundleOf(TuplesKt.to("is_search_value", Boolean.valueOf(isSearch)), TuplesKt.to("search_list_value", searchList)));
            return fragment;
        }
    }
}
