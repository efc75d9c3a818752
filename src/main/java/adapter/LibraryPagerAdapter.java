/*
 * Supplies a four-page library pager for playlists, artists, albums and tracks. Each page is built
 * by a fragment factory from the lists given at construction and the shared ascending flag.
 * getItem and getPageTitle map positions the same way: 0 is playlists, 1 is artists, 2 is albums,
 * and any other position is tracks. Because getItemPosition always returns POSITION_NONE, calling
 * setAscending and then refresh makes the pager drop its pages and call getItem again, so the new
 * order takes effect.
 */
package adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.valledex.musicplayer.R;

import java.util.List;

import app.dialog.TrackListFragment;
import app.dialog.AlbumListFragment;
import app.dialog.ArtistFragment;
import app.dialog.PlaylistFragment;

import app.media.model.Album;
import app.media.model.Artist;
import app.media.model.Playlist;
import app.media.model.Track;

import kotlin.jvm.internal.Intrinsics;

public final class LibraryPagerAdapter extends FragmentStatePagerAdapter {
    private final List<Album> albums;
    private final List<Artist> artists;
    /**
     * Starts false and is read only when a page fragment is created.
     */
    private boolean ascending;
    private final Context context;
    private final List<Playlist> playlists;
    private final List<Track> tracks;

    @Override
    public int getCount() {
        // This fixed count must stay in step with the position branches in getItem and
        // getPageTitle.
        return 4;
    }

    public int getItemPosition(Object obj) {
        Intrinsics.checkNotNullParameter(obj, "obj");
        // Marking every existing fragment as gone makes notifyDataSetChanged destroy and recreate
        // all pages instead of keeping stale ones.
        return POSITION_NONE;
    }

    public LibraryPagerAdapter(FragmentManager fragmentManager, Context context, List<Playlist> playlists, List<Artist> artists, List<Album> albums, List<Track> tracks) {
        // Only the visible page is moved to RESUMED, while off-screen pages stay at most STARTED.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        Intrinsics.checkNotNullParameter(fragmentManager, "fragmentManager");
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(playlists, "playListSearch");
        Intrinsics.checkNotNullParameter(artists, "artistListSearch");
        Intrinsics.checkNotNullParameter(albums, "albumListSearch");
        Intrinsics.checkNotNullParameter(tracks, "trackListSearch");
        this.context = context;
        this.playlists = playlists;
        this.artists = artists;
        this.albums = albums;
        this.tracks = tracks;
    }

    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return this.context.getString(R.string.playlists);
        } else if (position == 1) {
            return this.context.getString(R.string.artists);
        } else if (position != 2) {
            return this.context.getString(R.string.tracks);
        } else {
            return this.context.getString(R.string.albums);
        }
    }

    public Fragment getItem(int position) {
        if (position == 0) {
            return PlaylistFragment.Factory.newInstance(this.ascending, this.playlists);
        }
        if (position == 1) {
            return ArtistFragment.Companion.newInstance(this.ascending, this.artists);
        }
        // As with the titles, every position other than 0, 1 and 2 yields the tracks page.
        if (position != 2) {
            return TrackListFragment.FACTORY.newInstance(this.ascending, this.tracks);
        }
        return AlbumListFragment.factory.newInstance(this.ascending, this.albums);
    }

    /**
     * This only stores the flag, and existing pages keep their order until refresh rebuilds them.
     */
    public final void setAscending(boolean ascending) {
        this.ascending = ascending;
    }

    /**
     * Every page is built again from the current lists and flag.
     */
    public final void refresh() {
        notifyDataSetChanged();
    }
}
