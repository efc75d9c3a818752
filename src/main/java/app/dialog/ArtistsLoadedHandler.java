/*
 * Handles the result of TrackRepository.loadArtistsAsync for ArtistFragment. The loaded artists
 * are appended to the fragment's shared list on the calling thread. A Runnable on the UI thread
 * then either sorts them, installs a new NewArtistsAdapter and posts an ArtistList event, or shows
 * the tv_no_data message when nothing was loaded. The fragment, activity and root view are
 * captured at construction so the callback can reach them later.
 */
package app.dialog;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.valledex.musicplayer.R;
import com.valledex.musicplayer.views.RecyclerviewCustom;

import java.util.ArrayList;

import adapter.NewArtistsAdapter;

import app.media.model.Artist;
import app.media.model.ArtistList;


import kotlin.Unit;

import org.greenrobot.eventbus.EventBus;

import kotlin.jvm.functions.Function1;

import kotlin.jvm.internal.Lambda;

/**
 * Implements Kotlin's one-argument function type so it can be passed directly as the load
 * callback.
 */
final class ArtistsLoadedHandler extends Lambda implements Function1 {
    final ArtistFragment fragment;
    final FragmentActivity activity;
    final View view;

    ArtistsLoadedHandler(ArtistFragment fragment, FragmentActivity activity, View view) {
        super(1);
        this.fragment = fragment;
        this.activity = activity;
        this.view = view;
    }

    private static final void applyArtistsOrEmpty(ArtistFragment fragment, FragmentActivity activity, View view) {
        // Reads getArtists again after sortArtistsFor, because sorting replaces the list object
        // held by the fragment.
        if (fragment.getArtists().size() != 0) {
            ArtistFragment.sortArtistsFor(fragment);
            fragment.setAdapter(new NewArtistsAdapter(activity, fragment.getArtists(), (RecyclerviewCustom) view.findViewById(R.id.recyclerviewArtist), fragment.getCoroutineContext()));
            ((RecyclerviewCustom) view.findViewById(R.id.recyclerviewArtist)).setAdapter(fragment.getAdapter());
            EventBus.getDefault().post(new ArtistList(fragment.getArtists()));
            return;
        }
        // An empty result shows tv_no_data, unlike the search path's tv_no_result.
        view.findViewById(R.id.tvNoItem).setVisibility(View.VISIBLE);
        ((TextView) view.findViewById(R.id.tvNoItem)).setText(fragment.getString(R.string.tv_no_data));
    }

    public final void onArtistsLoaded(ArrayList<Artist> artistList) {
        // Appends instead of replacing; the fragment only starts this load when its list was
        // empty, so the list ends up holding just the loaded artists.
        fragment.getArtists().addAll(artistList);
        final FragmentActivity hostActivity = activity;
        final ArtistFragment artistFragment = fragment;
        final View rootView = view;
        hostActivity.runOnUiThread(new Runnable() {
            @Override
            public final void run() {
                ArtistsLoadedHandler.applyArtistsOrEmpty(artistFragment, hostActivity, rootView);
            }
        });
    }

    @Override
    public Object invoke(Object p1) {
        // The argument must be an ArrayList of Artist, otherwise the cast throws
        // ClassCastException.
        onArtistsLoaded((ArrayList<Artist>) p1);
        return Unit.INSTANCE;
    }
}
