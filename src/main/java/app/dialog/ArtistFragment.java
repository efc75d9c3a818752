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

import ha.j0_2;
import ha.k1_2;
import ha.o1_2;
import ha.u0_2;

import i0.b_2;

import ids.ViewIds;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import n9.q_2;
import n9.t_2;

import na.c_2;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import q9.g_2;

import theme.SortMode;
import theme.SortOrder;

/**
 * Artist list screen. It shows either a search result supplied by the caller or the full library,
 * sorted by the saved artist sort preferences.
 */
public final class ArtistFragment extends Fragment implements j0_2 {
    public static final Companion Companion = new Companion(null);
    private k1_2 job;

    /**
     * Both the library load and sortArtists replace this list rather than only changing it, so
     * keep no reference to it across those calls.
     */
    private List<Artist> artists = new ArrayList<>();

    private NewArtistsAdapter adapter;

    private final n9.h_2 searchFlag = n9.i_2.a(new SearchFlagProvider());
    private final n9.h_2 searchList = n9.i_2.a(new SearchListProvider());

    /**
     * Yields null when the fragment has no arguments. A missing key reads as false, which selects
     * the library path.
     */
    private final class SearchFlagProvider extends z9.i_2<Boolean> implements y9.a_2<Boolean> {
        SearchFlagProvider() {
            super(0);
        }

        @Override
        public final Boolean a() {
            Bundle args = u();
            return args == null ? null : args.getBoolean("is_search_value");
        }
    }

    private final Boolean getSearchFlag() {
        return (Boolean) searchFlag.getValue();
    }

    /**
     * Yields null when there are no arguments or no list under the key. The search path then shows
     * nothing, not even the empty text.
     */
    private final class SearchListProvider extends z9.i_2<ArrayList<Artist>> implements y9.a_2<ArrayList<Artist>> {
        SearchListProvider() {
            super(0);
        }

        @Override
        public final ArrayList<Artist> a() {
            Bundle args = u();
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
     * Lets ArtistsLoadedHandler run the private sort from outside this class.
     */
    static void sortArtistsFor(ArtistFragment fragment) {
        fragment.sortArtists();
    }

    @Override
    public void Q0() {
        super.Q0();
        c_2.c().o(this);
    }

    @Override
    public void R0() {
        super.R0();
        c_2.c().q(this);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The uses of job in n() and y0 assume this assignment has already run.
        this.job = o1_2.b(null, 1, null);
        Boolean flag = getSearchFlag();
        if (flag == null) {
            return;
        }
        if (flag) {
            FragmentActivity activity = p();
            if (activity != null) {
                List<Artist> searchList = getSearchList();
                if (searchList != null) {
                    this.artists.addAll(searchList);
                    // An empty search result shows the no-result text instead of building an
                    // adapter.
                    if (this.artists.size() != 0) {
                        sortArtists();
                        // Sort before building the adapter. Sorting swaps in a new list object,
                        // and the adapter keeps whichever list it is given.
                        this.adapter = new NewArtistsAdapter(activity, this.artists, ((RecyclerviewCustom) view.findViewById(ViewIds.recyclerviewArtist)), n());
                        ((RecyclerviewCustom) view.findViewById(ViewIds.recyclerviewArtist)).setAdapter(this.adapter);
                        ((TextView) view.findViewById(ViewIds.tvNoItem)).setVisibility(8);
                    } else {
                        ((TextView) view.findViewById(ViewIds.tvNoItem)).setVisibility(0);
                        ((TextView) view.findViewById(ViewIds.tvNoItem)).setText(W(R.string.tv_no_result));
                    }
                }
            }
        } else {
            FragmentActivity activity = p();
            if (activity != null) {
                ViewKt.runInBackground(() -> {
                    // The field is assigned on a background thread and read only inside the
                    // runOnUiThread block that follows.
                    this.artists = (ArrayList<Artist>) TrackRepository.loadArtists(activity).a();
                    activity.runOnUiThread(() -> {
                        sortArtists();
                        this.adapter = new NewArtistsAdapter(activity, this.artists, ((RecyclerviewCustom) view.findViewById(ViewIds.recyclerviewArtist)), n());
                        ((RecyclerviewCustom) view.findViewById(ViewIds.recyclerviewArtist)).setAdapter(this.adapter);
                        // Posted even when the list is empty, before the fallback load has run.
                        c_2.c().k(new ArtistList(this.artists));
                        // Nothing found by the direct query: fall back to the asynchronous loader
                        if (this.artists.size() == 0) {
                            ViewKt.runInBackground(() -> {
                                TrackRepository.loadArtistsAsync(activity, new ArtistsLoadedHandler(this, activity, view));
                                return t_2.a;
                            });
                        }
                    });
                    return t_2.a;
                });
            }
        }
    }

    @Override
    public g_2 n() {
        return u0_2.c().plus(this.job);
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
        return inflater.inflate(R.layout.fragment_new_artist, container, false);
    }

    @Override
    public void y0() {
        k1_2.a_2.a(this.job, null, 1, null);
        super.y0();
    }

    /**
     * With no context or an unrecognised stored mode, the list is left untouched. A null or
     * non-ascending stored order picks the descending comparator.
     */
    private final void sortArtists() {
        Comparator<Artist> comparator;
        Integer sortMode = getSortMode();
        if (sortMode != null && sortMode.intValue() == SortMode.TITLE.getValue()) {
            o9.h_2.j(this.artists, (first, second) -> compareByName(first, second));
            Integer sortOrderMode = getSortOrder();
            if (sortOrderMode == null || sortOrderMode.intValue() != SortOrder.ASCENDING.getValue()) {
                comparator = new ArtistNameDescComparator<>();
            } else {
                comparator = new ArtistNameAscComparator<>();
            }
        } else if (sortMode != null && sortMode.intValue() == SortMode.ALBUM_COUNT.getValue()) {
            o9.h_2.j(this.artists, (first, second) -> compareByAlbumCount(first, second));
            Integer sortOrderMode2 = getSortOrder();
            if (sortOrderMode2 == null || sortOrderMode2.intValue() != SortOrder.ASCENDING.getValue()) {
                comparator = new AlbumCountDescComparator<>();
            } else {
                comparator = new AlbumCountAscComparator<>();
            }
        } else if (sortMode != null && sortMode.intValue() == SortMode.TRACK_COUNT.getValue()) {
            o9.h_2.j(this.artists, (first, second) -> compareByTrackCount(first, second));
            Integer sortOrderMode3 = getSortOrder();
            if (sortOrderMode3 == null || sortOrderMode3.intValue() != SortOrder.ASCENDING.getValue()) {
                comparator = new TrackCountDescComparator<>();
            } else {
                comparator = new TrackCountAscComparator<>();
            }
        } else {
            return;
        }
        this.artists = o9.h_2.K(o9.h_2.F(this.artists, comparator));
    }

    private static final int compareByTrackCount(Artist first, Artist second) {
        return Integer.compare(first.getTrackCount(), second.getTrackCount());
    }

    /**
     * Case-sensitive, so "Zed" sorts before "abba" because 'Z' is 90 and 'a' is 97. A null name
     * throws NullPointerException.
     */
    private static final int compareByName(Artist first, Artist second) {
        return first.getName().compareTo(second.getName());
    }

    private static final int compareByAlbumCount(Artist first, Artist second) {
        return Integer.compare(first.getAlbumCount(), second.getAlbumCount());
    }

    private final Integer getSortMode() {
        Context context = w();
        if (context == null) {
            return null;
        }
        // An absent preference reads as 0, which is used only if it equals one of the SortMode
        // values.
        return Integer.valueOf(context.getSharedPreferences("sort_mode_selected", 0).getInt("artist_sort_mode", 0));
    }

    private final Integer getSortOrder() {
        Context context = w();
        if (context == null) {
            return null;
        }
        return Integer.valueOf(context.getSharedPreferences("sort_order_mode_selected", 0).getInt("artist_sort_mode", 0));
    }

    public static final class Companion {
        public Companion(z9.f_2 constructorMarker) {
            this();
        }

        private Companion() {
        }

        /**
         * These keys must match the ones read by SearchFlagProvider and SearchListProvider.
         */
        public final ArtistFragment newInstance(boolean isSearch, List<Artist> searchList) {
            ArtistFragment fragment = new ArtistFragment();
            fragment.B1(b_2.a(q_2.a("is_search_value", Boolean.valueOf(isSearch)), q_2.a("search_list_value", searchList)));
            return fragment;
        }
    }
}
