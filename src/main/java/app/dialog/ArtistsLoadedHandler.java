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

import ids.ViewIds;

import n9.t_2;

import na.c_2;

import y9.l_2;

import z9.i_2;

/**
 * Takes the result of the fallback load and fills the fragment's list and view. It holds the
 * fragment, activity and view until called.
 */
final class ArtistsLoadedHandler extends i_2 implements l_2 {
    final ArtistFragment fragment;
    final FragmentActivity activity;
    final View view;

    ArtistsLoadedHandler(ArtistFragment fragment, FragmentActivity activity, View view) {
        super(1);
        this.fragment = fragment;
        this.activity = activity;
        this.view = view;
    }

    /**
     * Touches views, so it must run on the main thread. An empty result shows tv_no_data, not the
     * search path's text. The ArtistList event is posted only when something was found.
     */
    private static final void applyArtistsOrEmpty(ArtistFragment fragment, FragmentActivity activity, View view) {
        if (fragment.getArtists().size() != 0) {
            ArtistFragment.sortArtistsFor(fragment);
            fragment.setAdapter(new NewArtistsAdapter(activity, fragment.getArtists(), (RecyclerviewCustom) view.findViewById(ViewIds.recyclerviewArtist), fragment.n()));
            ((RecyclerviewCustom) view.findViewById(ViewIds.recyclerviewArtist)).setAdapter(fragment.getAdapter());
            c_2.c().k(new ArtistList(fragment.getArtists()));
            return;
        }
        ((TextView) view.findViewById(ViewIds.tvNoItem)).setVisibility(0);
        ((TextView) view.findViewById(ViewIds.tvNoItem)).setText(fragment.W(R.string.tv_no_data));
    }

    public final void onArtistsLoaded(ArrayList<Artist> artistList) {
        // Appends to the fragment's current list before switching threads, so the view work sees
        // the new items.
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
    public Object g(Object p1) {
        onArtistsLoaded((ArrayList<Artist>) p1);
        return t_2.a;
    }
}
