/*
 * Listener for one equalizer band's vertical seek bar. User drags are snapped to steps of 100 and
 * applied to the service's equalizer, or to the one passed in when the service has none, and the
 * result is recorded in the activity's level map. Touch start switches the screen to the custom
 * preset, and touch end saves all band levels as JSON.
 */
package com.valledex.musicplayer.activities;

import com.valledex.musicplayer.R;

import android.media.audiofx.Equalizer;
import android.view.View;
import android.widget.SeekBar;

import com.valledex.musicplayer.services.MusicService;
import com.google.gson.Gson;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;


import app.ui.TrackRepository;

import config.PrefsEditor;

import kotlin.jvm.internal.Intrinsics;

public final class BandSeekListener implements SeekBar.OnSeekBarChangeListener {

    final View bandView;
    /**
     * Lowest band level of the equalizer. Bar progress is an offset from it, so progress 0 means
     * this level.
     */
    final short minLevel;
    final Equalizer equalizer;

    final int bandIndex;
    final EqualizerActivity activity;

    BandSeekListener(View bandView, short minLevel, Equalizer equalizer, int bandIndex, EqualizerActivity activity) {
        this.bandView = bandView;
        this.minLevel = minLevel;
        this.equalizer = equalizer;
        this.bandIndex = bandIndex;
        this.activity = activity;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        Intrinsics.checkNotNullParameter(seekBar, "seekBar");
        if (fromUser) {
            // Integer division snaps down to a multiple of 100, so 1250 becomes 1200, and the bar
            // is reset to that snapped value.
            progress = progress / 100 * 100;
            ((VerticalSeekBar) bandView.findViewById(R.id.bandSeekBar)).setProgress(progress);
            // Turns the offset into an absolute level. With minLevel -1500, progress 1200 gives
            // -300, and that absolute value is what goes into the map.
            progress += minLevel;

            try {
                short newLevel = (short) progress;
                MusicService.Companion companion = MusicService.Companion;
                Equalizer equalizer = companion.getEqualizer();
                if (equalizer == null) {
                    equalizer = this.equalizer;
                }

                // Writes only when the level actually changes. Any exception thrown while reading
                // or setting the level is ignored.
                if (equalizer.getBandLevel((short) bandIndex) != newLevel) {
                    equalizer = companion.getEqualizer();
                    if (equalizer == null) {
                        equalizer = this.equalizer;
                    }

                    equalizer.setBandLevel((short) bandIndex, newLevel);
                    EqualizerActivity.getBandLevels(activity).put((short) bandIndex, progress);
                }
            } catch (Exception e) {
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        Intrinsics.checkNotNullParameter(seekBar, "seekBar");
        EqualizerActivity.syncBandsFromEqualizer(activity, this.equalizer);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        Intrinsics.checkNotNullParameter(seekBar, "seekBar");
        // Records the raw bar progress for this band, then serializes the whole map and persists
        // it for the next time the screen is built.
        EqualizerActivity.getBandLevels(activity).put((short) bandIndex, ((VerticalSeekBar) bandView.findViewById(R.id.bandSeekBar)).getProgress());
        PrefsEditor prefs = TrackRepository.getInstance(activity);
        String json = new Gson().toJson(EqualizerActivity.getBandLevels(activity));
        Intrinsics.checkNotNullExpressionValue(json, "Gson().toJson(bands)");
        prefs.saveBandsJson(json);
    }
}
