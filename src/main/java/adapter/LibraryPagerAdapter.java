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
    private boolean ascending;
    private final Context context;
    private final List<Playlist> playlists;
    private final List<Track> tracks;

    /**
     * Must match the branches in getPageTitle and getItem.
     */
    @Override
    public int getCount() {
        return 4;
    }

    /**
     * Returns the same value for every page object, whatever obj is.
     */
    public int getItemPosition(Object obj) {
        Intrinsics.checkNotNullParameter(obj, "obj");
        return -2;
    }

    public LibraryPagerAdapter(FragmentManager fragmentManager, Context context2, List<Playlist> list, List<Artist> list2, List<Album> list3, List<Track> list4) {
        super(fragmentManager, 1);
        Intrinsics.checkNotNullParameter(fragmentManager, "fragmentManager");
        Intrinsics.checkNotNullParameter(context2, "context");
        Intrinsics.checkNotNullParameter(list, "playListSearch");
        Intrinsics.checkNotNullParameter(list2, "artistListSearch");
        Intrinsics.checkNotNullParameter(list3, "albumListSearch");
        Intrinsics.checkNotNullParameter(list4, "trackListSearch");
        this.context = context2;
        this.playlists = list;
        this.artists = list2;
        this.albums = list3;
        this.tracks = list4;
    }

    /**
     * Index 0 is playlists, 1 artists, 2 albums; 3 and any other index fall through to tracks.
     */
    public CharSequence getPageTitle(int i) {
        String str;
        if (i == 0) {
            String string = this.context.getString(R.string.playlists);
            str = "context.getString(R.string.playlists)";
            Intrinsics.checkNotNullExpressionValue(string, str);
            return string;
        } else if (i == 1) {
            String string2 = this.context.getString(R.string.artists);
            str = "context.getString(R.string.artists)";
            Intrinsics.checkNotNullExpressionValue(string2, str);
            return string2;
        } else if (i != 2) {
            String string3 = this.context.getString(R.string.tracks);
            str = "context.getString(R.string.tracks)";
            Intrinsics.checkNotNullExpressionValue(string3, str);
            return string3;
        } else {
            String string4 = this.context.getString(R.string.albums);
            str = "context.getString(R.string.albums)";
            Intrinsics.checkNotNullExpressionValue(string4, str);
            return string4;
        }
    }

    /**
     * Same index order as getPageTitle; every call builds a new fragment with the current sort
     * flag and the stored lists.
     */
    public Fragment getItem(int i) {
        if (i == 0) {
            return PlaylistFragment.Factory.newInstance(this.ascending, this.playlists);
        }
        if (i == 1) {
            return ArtistFragment.Companion.newInstance(this.ascending, this.artists);
        }
        if (i != 2) {
            return TrackListFragment.FACTORY.newInstance(this.ascending, this.tracks);
        }
        return AlbumListFragment.factory.newInstance(this.ascending, this.albums);
    }

    /**
     * Only fragments built after this call by getItem see the new order; fragments already created
     * keep the old flag.
     */
    public final void setAscending(boolean z) {
        this.ascending = z;
    }

    /**
     * Every page is built again from the current lists and flag.
     */
    public final void refresh() {
        notifyDataSetChanged();
    }
}
