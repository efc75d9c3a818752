/*
 * Shows tracks in a RecyclerView. In search mode the tracks come from a list passed in the
 * arguments; otherwise the fragment walks every artist's albums through TrackRepository.
 * Factory.newInstance writes the search flag and list into the arguments bundle, and two lazy
 * fields read them back. onViewCreated creates the coroutine Job first and then picks a path. The
 * search path fills the list on the calling thread; the library path loads in the background and
 * returns to updateTrackList on the UI thread. Both paths sort with sortTracks, using the mode and
 * order saved in shared preferences, and then build a NewTrackAdapter.
 */
package app.dialog;

import com.valledex.musicplayer.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import theme.SortMode;
import theme.SortOrder;

import com.valledex.musicplayer.views.MyLinearLayoutManager;
import com.valledex.musicplayer.views.RecyclerviewCustom;

import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.Job;
import kotlinx.coroutines.JobKt;

import androidx.core.os.BundleKt;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;


import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.TuplesKt;
import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;

import kotlin.collections.CollectionsKt;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import adapter.NewTrackAdapter;

import app.ui.TrackRepository;
import app.ui.ViewKt;

import app.media.model.ActionModeClosedEvent;
import app.media.model.Album;
import app.media.model.Artist;
import app.media.model.Track;
import app.media.model.TrackList;

import kotlin.coroutines.CoroutineContext;

import kotlin.jvm.functions.Function0;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class TrackListFragment extends Fragment implements CoroutineScope {
    /**
     * Public entry point for newInstance; it is built through the constructor that takes a
     * DefaultConstructorMarker, passing null.
     */
    public static final Factory FACTORY = new Factory(null);


    /**
     * Evaluated on the first getSearchFlag call. With no arguments bundle it yields null; a
     * missing key yields false.
     */
    private final Lazy searchFlag = LazyKt.lazy(new Function0<Boolean>() {
        @Override
        public Boolean invoke() {
            Bundle bundle = getArguments();
            return bundle == null ? null : Boolean.valueOf(bundle.getBoolean("is_search_value"));
        }
    });

    /**
     * Evaluated on the first getSearchList call; it is null when there is no bundle or no list
     * under the key.
     */
    private final Lazy searchList = LazyKt.lazy(new Function0<ArrayList<Track>>() {
        @Override
        public ArrayList<Track> invoke() {
            Bundle bundle = getArguments();
            return bundle == null ? null : bundle.getParcelableArrayList("search_list_value");
        }
    });

    /**
     * Stays null until a non-empty list is shown, which is why onCloseActionMode checks it.
     */
    private NewTrackAdapter adapter;
    /**
     * Set in onViewCreated; getCoroutineContext and onDestroy throw if it is still unset.
     */
    private Job job;
    /**
     * Filled by one of the two load paths, then replaced with a new sorted list by sortTracks.
     */
    private List<Track> tracks = new ArrayList();


    public TrackListFragment() {
    }

    private final List<Track> getSearchList() {
        return (List) this.searchList.getValue();
    }

    /**
     * Null when the fragment has no context; otherwise the saved int, or 0 if none was saved.
     */
    private final Integer getTrackSortMode() {
        Integer num;
        Context context = getContext();
        if (context == null) {
            num = null;
        } else {
            SharedPreferences sharedPreferences = context.getSharedPreferences("sort_mode_selected", Context.MODE_PRIVATE);
            Intrinsics.checkNotNullExpressionValue(sharedPreferences, "it.getSharedPreferences(…ED, Context.MODE_PRIVATE)");
            num = Integer.valueOf(sharedPreferences.getInt("track_sort_mode", 0));
        }
        return num;
    }

    private final Boolean getSearchFlag() {
        return (Boolean) this.searchFlag.getValue();
    }

    /**
     * Reads the "track_sort_mode" key from the "sort_order_mode_selected" preferences file.
     * Returns null with no context and 0 when nothing is saved.
     */
    private final Integer getSortOrderMode() {
        Context context = getContext();
        if (context == null) {
            return null;
        }
        SharedPreferences sharedPreferences = context.getSharedPreferences("sort_order_mode_selected", Context.MODE_PRIVATE);
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "it.getSharedPreferences(…ED, Context.MODE_PRIVATE)");
        return Integer.valueOf(sharedPreferences.getInt("track_sort_mode", 0));
    }

    /**
     * A mode equal to TITLE, ARTIST_NAME or DURATION picks that field; any other value, or null,
     * returns at once and leaves tracks untouched. The order is ascending only when the stored
     * order equals SortOrder.ASCENDING's value; anything else, including null, gives descending.
     */
    private final void sortTracks() {
        Integer trackSortMode = getTrackSortMode();
        List<Track> content;
        Comparator comparator;
        if (trackSortMode == null || trackSortMode != SortMode.TITLE.getValue()) {
            if (trackSortMode == null || trackSortMode != SortMode.ARTIST_NAME.getValue()) {
                if (trackSortMode == null || trackSortMode != SortMode.DURATION.getValue()) {
                    return;
                }
                // Sorts tracks in place by ascending duration; the final order comes from the
                // comparator applied at the end.
                CollectionsKt.sortWith(tracks, (s1, s2) -> compareByDuration((Track) s1, (Track) s2));
                Integer sortOrderMode = getSortOrderMode();
                if (sortOrderMode == null || sortOrderMode != SortOrder.ASCENDING.getValue()) {
                    content = tracks;
                    comparator = new DurationDescendingComparator();
                } else {
                    content = tracks;
                    comparator = new DurationAscendingComparator();
                }
            } else {
                CollectionsKt.sortWith(tracks, (s1, s2) -> compareByArtist((Track) s1, (Track) s2));
                Integer sortOrderMode = getSortOrderMode();
                if (sortOrderMode == null || sortOrderMode != SortOrder.ASCENDING.getValue()) {
                    content = tracks;
                    comparator = new ArtistDescendingComparator();
                } else {
                    content = tracks;
                    comparator = new ArtistAscendingComparator();
                }
            }
        } else {
            CollectionsKt.sortWith(tracks, (s1, s2) -> compareByTitle((Track) s1, (Track) s2));
            Integer sortOrderMode = getSortOrderMode();
            if (sortOrderMode == null || sortOrderMode != SortOrder.ASCENDING.getValue()) {
                content = tracks;
                comparator = new TitleDescendingComparator();
            } else {
                content = tracks;
                comparator = new TitleAscendingComparator();
            }
        }
        // sortedWith returns a new list, and toMutableList copies it, so tracks ends up as a fresh
        // list. For example, durations 300, 120, 200 sorted descending give 300, 200, 120.
        tracks = CollectionsKt.toMutableList(CollectionsKt.sortedWith(content, comparator));
    }

    private static final int compareByDuration(Track track1, Track track2) {
        // Numeric comparison that returns -1, 0 or 1.
        return Intrinsics.compare(track1.getDuration(), track2.getDuration());
    }

    private static final int compareByTitle(Track track1, Track track2) {
        return track1.getTitle().compareTo(track2.getTitle());
    }

    private static final int compareByArtist(Track track1, Track track2) {
        return track1.getArtist().compareTo(track2.getArtist());
    }

    // Shows the loaded tracks, or the empty message when none were found
    private static void updateTrackList(TrackListFragment fragment, View view, FragmentActivity activity) {
        // An empty list shows tvEmpty with tv_no_data. Otherwise the tracks are sorted, the
        // adapter is built with this fragment's coroutine context, and the sorted list is posted.
        if (fragment.tracks.size() != 0) {
            fragment.sortTracks();
            RecyclerView recyclerView = (RecyclerviewCustom) view.findViewById(R.id.recyclerviewTrack);
            Context context = view.getContext();
            // Vertical orientation and no reverse layout, so the first sorted track appears at the
            // top.
            recyclerView.setLayoutManager(new MyLinearLayoutManager(context, RecyclerView.VERTICAL, false));
            List<Track> sortedTracks = fragment.tracks;
            RecyclerviewCustom trackView = (RecyclerviewCustom) view.findViewById(R.id.recyclerviewTrack);
            fragment.adapter = new NewTrackAdapter(activity, sortedTracks, trackView, fragment.getCoroutineContext());
            ((RecyclerviewCustom) view.findViewById(R.id.recyclerviewTrack)).setAdapter(fragment.adapter);
            // EventBus subscribers receive the list in the same order it is shown here.
            EventBus.getDefault().post(new TrackList(fragment.tracks));
        } else {
            ((TextView) view.findViewById(R.id.tvEmpty)).setVisibility(View.VISIBLE);
            ((TextView) view.findViewById(R.id.tvEmpty))
                    .setText(fragment.getString(com.valledex.musicplayer.R.string.tv_no_data));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fragment is subscribed only between onStart and onStop, so onCloseActionMode
        // receives nothing outside that span.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the register call in onStart, so events stop once the fragment is stopped.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onViewCreated(final View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        // Must come before any adapter is created, because getCoroutineContext() reads job and the adapters receive
        // getCoroutineContext().
        job = JobKt.Job((Job) null);
        // A null flag, meaning no arguments bundle, runs neither branch, and the view stays as it
        // was inflated.
        Boolean searchFlag = getSearchFlag();
        if (searchFlag != null) {
            if (searchFlag.booleanValue()) {
                final FragmentActivity context = getActivity();
                // With no activity, or no search list, nothing is shown.
                if (context != null) {
                    List<Track> list = getSearchList();
                    if (list != null) {
                        // Clearing first makes tracks hold exactly the search results.
                        tracks.clear();
                        tracks.addAll(list);
                        // An empty search shows tv_no_result, a different message from the
                        // tv_no_data used by the library path.
                        if (tracks.size() != 0) {
                            sortTracks();
                            List<Track> sortedTracks = tracks;
                            RecyclerviewCustom trackView = (RecyclerviewCustom) view.findViewById(R.id.recyclerviewTrack);
                            adapter = new NewTrackAdapter(context, sortedTracks, trackView, getCoroutineContext());
                            ((RecyclerviewCustom) view.findViewById(R.id.recyclerviewTrack)).setAdapter(adapter);
                            ((TextView) view.findViewById(R.id.tvEmpty)).setVisibility(View.GONE);
                        } else {
                            ((TextView) view.findViewById(R.id.tvEmpty)).setVisibility(View.VISIBLE);
                            ((TextView) view.findViewById(R.id.tvEmpty)).setText(getString(com.valledex.musicplayer.R.string.tv_no_result));
                        }
                    }
                }
            } else {
                // The library scan goes to ViewKt.runInBackground, and the view update comes back
                // through runOnUiThread.
                ViewKt.runInBackground(new Function0() {
                    @Override
                    public Object invoke() {
                        loadTracks();
                        return Unit.INSTANCE;
                    }

                    public final void loadTracks() {
                        final FragmentActivity activity = getActivity();
                        if (activity != null) {
                            // Collects the albums of every artist, then the tracks of every album
                            // in that order, and appends them to tracks.
                            ArrayList arrayList = new ArrayList();
                            Iterator<Artist> it = TrackRepository.getArtists(activity).iterator();
                            while (it.hasNext()) {
                                arrayList.addAll(TrackRepository.getAlbumsByArtist(activity, it.next()));
                            }
                            Iterator<Album> it2 = arrayList.iterator();
                            while (it2.hasNext()) {

                                tracks.addAll(TrackRepository.getTracksByAlbum(activity, it2.next().getId()));
                            }
                            // view is captured from onViewCreated. The update touches views,
                            // so it must run on the UI thread.
                            activity.runOnUiThread(() -> updateTrackList(TrackListFragment.this, view, activity));
                        }
                    }
                });
            }
        }
    }

    @Override
    public CoroutineContext getCoroutineContext() {
        // The main dispatcher plus the job, so coroutines launched with this context run on the
        // main thread and all end when the job is cancelled in onDestroy.
        kotlinx.coroutines.MainCoroutineDispatcher dispatcher = Dispatchers.getMain();
        Job job2 = job;
        if (job2 == null) {
            // This call always throws, so the assignment after it is never reached; calling before
            // onViewCreated fails here.
            Intrinsics.throwUninitializedPropertyAccessException("job");
            job2 = null;
        }
        return dispatcher.plus(job2);
    }

    /**
     * MAIN delivery lets the adapter end its action mode on the UI thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public final void onCloseActionMode(ActionModeClosedEvent actionModeClosedEvent) {
        Intrinsics.checkNotNullParameter(actionModeClosedEvent, "event");
        if (adapter != null) {
            adapter.finishActionMode();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        return inflater.inflate(com.valledex.musicplayer.R.layout.fragment_new_track, container, false);
    }

    @Override
    public void onDestroy() {
        Job job2 = job;
        if (job2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("job");
            job2 = null;
        }
        // Cancels every coroutine started with getCoroutineContext, including those in the
        // adapter.
        job2.cancel((java.util.concurrent.CancellationException) null);
        super.onDestroy();
    }

    public static final class Factory {
        private Factory() {
        }

        public Factory(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }

        public final TrackListFragment newInstance(boolean isSearch, List<Track> listSearch) {
            // listSearch must be non-null even when isSearch is false; in that case the list is
            // stored but never read.
            Intrinsics.checkNotNullParameter(listSearch, "listSearch");
            TrackListFragment trackListFragment = new TrackListFragment();
            trackListFragment.setArguments(BundleKt.bundleOf(TuplesKt.to("is_search_value", Boolean.valueOf(isSearch)), TuplesKt.to("search_list_value", listSearch)));
            return trackListFragment;
        }
    }


}
