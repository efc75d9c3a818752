/*
 * Screen that edits playback audio effects. It builds one vertical seek bar per band of the
 * service's equalizer, or of a new one on a fresh player's session when the service has none, plus
 * rotary controllers for bass-boost strength and reverb. Band levels live in bandLevels, keyed by
 * band index, and are loaded from and saved as JSON through TrackRepository. The chosen preset
 * index is also saved there, with -1 meaning custom. onCreate runs setupEqualizer, which builds
 * the bars and controllers before applying the saved preset, because applying a preset writes into
 * the bars.
 */
package com.valledex.musicplayer.activities;

import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.media.model.RadioItem;
import app.nativeads.AdManager;
import app.ui.TrackRepository;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import kotlin.collections.IntIterator;

import com.valledex.musicplayer.R;
import com.valledex.musicplayer.services.MusicService;
import com.valledex.musicplayer.views.AnalogController;
import com.google.gson.Gson;
import com.h6ah4i.android.widget.verticalseekbar.VerticalSeekBar;

import kotlin.Unit;

import dialogs.PresetDialog;

import kotlin.jvm.functions.Function1;


import java.io.IOException;
import java.lang.reflect.Type;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import kotlin.ranges.RangesKt;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class EqualizerActivity extends AppCompatActivity {
   private AnalogController bassController;
   private AnalogController reverbController;
   /**
    * Band index to level. It is filled from saved JSON in createEqualizer, by BandSeekListener,
    * and from bar progress when switching to custom.
    */
   private HashMap<Short, Integer> bandLevels = new HashMap<>();
   /**
    * Bars are kept in band order, so index i is band i; the preset and custom paths rely on this.
    */
   private ArrayList<VerticalSeekBar> bandSeekBars = new ArrayList<>();
   /**
    * Overwritten from TrackRepository in initialize and by the reverb controller's listener.
    */
   private short presetPref = 3;
   /**
    * Overwritten from TrackRepository in initialize and by the bass controller's listener.
    */
   private short bassStrength = 3;

   static {
      new Companion(null);
   }

   /**
    * These static bridges let BandSeekListener and the listener classes reach private state and
    * methods.
    */
   public static final void syncBandsFromEqualizer(EqualizerActivity activity, Equalizer equalizer) {
      activity.saveCustomBandLevels(equalizer);
   }

   public static final HashMap getBandLevels(EqualizerActivity activity) {
      return activity.bandLevels;
   }

   public static final short getBassStrength(EqualizerActivity activity) {
      return activity.bassStrength;
   }

   public static final short getPresetPref(EqualizerActivity activity) {
      return activity.presetPref;
   }

   public static final void applyPreset(EqualizerActivity activity, int preset, Equalizer equalizer) {
      activity.applyPresetProfile(preset, equalizer);
   }

   public static final void setBassStrength(EqualizerActivity activity, short value) {
      activity.bassStrength = value;
   }

   public static final void setPresetPref(EqualizerActivity activity, short value) {
      activity.presetPref = value;
   }

   /**
    * Switches to custom. It shows the custom label, saves preset -1 and copies each bar's progress
    * into bandLevels for bands 0 to numberOfBands-1, so there must be at least that many bars.
    */
   private final void saveCustomBandLevels(Equalizer equalizer) {
      ((TextView) this.findViewById(R.id.presetValue)).setText(this.getString(R.string.custom));
      TrackRepository.getInstance(this).savePreset(-1);
      short numberOfBands = equalizer.getNumberOfBands();
      if (numberOfBands > 0) {
         int i = 0;

         while (true) {
            int next = i + 1;
            this.bandLevels.put((short) i, this.bandSeekBars.get(i).getProgress());
            if (next >= numberOfBands) {
               return;
            }

            i = next;
         }
      }
   }

   private final String formatFrequency(int frequency) {
      // Zero or negative input is answered directly, because log10 of such values is not finite.
      if (frequency <= 0) {
         return "0 Hz";
      }

      String[] units = new String[]{"Hz", "kHz", "gHz"};
      double value = frequency;
      // Picks a unit by powers of 1000. For 2500, log10 is about 3.4, divided by 3 gives 1.13, so
      // group 1 and the result is 2.5 kHz. For 60 the group is 0, giving 60 Hz.
      int digitGroup = (int) (Math.log10(value) / Math.log10(1000.0));
      return new DecimalFormat("#,##0.#").format(value / Math.pow(1000.0, digitGroup)) + " " + units[digitGroup];
   }

   /**
    * Binds the bass and reverb rotary controllers and restores their saved positions. It then
    * attaches listeners that save each change and apply it to the service's BassBoost or
    * PresetReverb; when that effect is null, the value is only saved.
    */
   private final void initialize() {
      MusicService.Companion companion = MusicService.Companion;
      BassBoost bassBoost = companion.getBassBoost();
      PresetReverb presetReverb = companion.getPresetReverb();
      View bassView = this.findViewById(R.id.controllerBass);
      Intrinsics.checkNotNullExpressionValue(bassView, "findViewById(R.id.controllerBass)");
      this.bassController = (AnalogController) bassView;
      View reverbView = this.findViewById(R.id.controller3D);
      Intrinsics.checkNotNullExpressionValue(reverbView, "findViewById(R.id.controller3D)");
      this.reverbController = (AnalogController) reverbView;
      AnalogController bass = this.bassController;
      // The field was just set from a view checked non-null, so this guard does not fire here.
      if (bass == null) {
         Intrinsics.throwUninitializedPropertyAccessException("bassController");
         bass = null;
      }

      bass.invalidate();
      AnalogController reverb = this.reverbController;
      if (reverb == null) {
         Intrinsics.throwUninitializedPropertyAccessException("reverbController");
         reverb = null;
      }

      reverb.invalidate();
      this.bassStrength = (short) TrackRepository.getInstance(this).getBassStrength();
      // The saved reverb value is the controller position written by the reverb listener, so
      // presetPref briefly holds a position here rather than a preset number.
      this.presetPref = (short) TrackRepository.getInstance(this).getReverbPreset();
      // Maps the stored strength to controller progress: 500 * 19 / 950 = 10. Below 50 the integer
      // result is 0, and the controller is set to 1 instead.
      int bassProgress = this.bassStrength * 19 / 950;
      if (bassProgress == 0) {
         AnalogController controller = this.bassController;
         if (controller == null) {
            Intrinsics.throwUninitializedPropertyAccessException("bassController");
            controller = null;
         }

         controller.setProgress(1.0);
      } else {
         AnalogController controller = this.bassController;
         if (controller == null) {
            Intrinsics.throwUninitializedPropertyAccessException("bassController");
            controller = null;
         }

         controller.setProgress(bassProgress);
      }

      if (this.presetPref == 0) {
         this.presetPref = 1;
      }

      AnalogController reverbProgress = this.reverbController;
      if (reverbProgress == null) {
         Intrinsics.throwUninitializedPropertyAccessException("reverbController");
         reverbProgress = null;
      }

      reverbProgress.setProgress(this.presetPref);
      AnalogController bassListenerTarget = this.bassController;
      if (bassListenerTarget == null) {
         Intrinsics.throwUninitializedPropertyAccessException("bassController");
         bassListenerTarget = null;
      }

      bassListenerTarget.setOnProgressChangedListener(new AnalogController.OnProgressChangedListener() {
         @Override
         public void onProgressChanged(double progress) {
            // Progress times 52 becomes the strength, so position 10 gives 520. It is saved first
            // and then applied if a BassBoost exists; on reload 520 * 19 / 950 truncates back to
            // 10.
            EqualizerActivity.setBassStrength(EqualizerActivity.this, (short) (int) (52 * progress));
            TrackRepository.getInstance(EqualizerActivity.this).saveBassStrength(EqualizerActivity.getBassStrength(EqualizerActivity.this));

            try {
               // keeps the IOException handler compilable
               if (false) {
                  throw (IOException) null;
               }

               BassBoost boost = bassBoost;
               if (boost != null) {
                  boost.setStrength(EqualizerActivity.getBassStrength(EqualizerActivity.this));
               }
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
      });
      AnalogController reverbListenerTarget = this.reverbController;
      if (reverbListenerTarget == null) {
         Intrinsics.throwUninitializedPropertyAccessException("reverbController");
         reverbListenerTarget = null;
      }

      reverbListenerTarget.setOnProgressChangedListener(new AnalogController.OnProgressChangedListener() {
         @Override
         public void onProgressChanged(double progress) {
            // Scales the position to a preset number: 10 * 6 / 19 = 3.16, which truncates to 3.
            // The raw position, not this number, is what gets saved.
            EqualizerActivity.setPresetPref(EqualizerActivity.this, (short) (int) (6 * progress / 19));
            TrackRepository.getInstance(EqualizerActivity.this).saveReverbPreset((int) progress);

            try {
               // keeps the IOException handler compilable
               if (false) {
                  throw (IOException) null;
               }

               PresetReverb reverbEffect = presetReverb;
               if (reverbEffect != null) {
                  reverbEffect.setPreset(EqualizerActivity.getPresetPref(EqualizerActivity.this));
               }
            } catch (IOException e) {
               e.printStackTrace();
            }
         }
      });
   }

   /**
    * Prefers the service's player and equalizer. Without them it creates a new MediaPlayer and an
    * Equalizer on that player's audio session at priority 0. Enabling can throw
    * IllegalStateException, which is ignored so the screen is still built.
    */
   private final void setupEqualizer() {
      MusicService.Companion companion = MusicService.Companion;
      MediaPlayer mediaPlayer = companion.getMediaPlayer();
      if (mediaPlayer == null) {
         mediaPlayer = new MediaPlayer();
      }

      Equalizer equalizer = companion.getEqualizer();
      if (equalizer == null) {
         equalizer = new Equalizer(0, mediaPlayer.getAudioSessionId());
      }

      try {
         if (!equalizer.getEnabled()) {
            equalizer.setEnabled(true);
         }
      } catch (IllegalStateException e) {
      }

      // Bars must exist before the preset selector runs, because applying a preset sets their
      // progress by index.
      this.createEqualizer(equalizer);
      this.initPresetSelector(equalizer);
   }

   /**
    * Preset -1 restores custom levels: each band takes its saved bandLevels value, or half the
    * level range when none is saved. That value becomes the bar progress and, with the minimum
    * added, the band level. Any other value is an equalizer preset index, whose resulting levels
    * are read back into the bars.
    */
   private final void applyPresetProfile(int preset, Equalizer equalizer) {
      if (preset == -1) {
         ((TextView) this.findViewById(R.id.presetValue)).setText(this.getString(R.string.custom));
         short numberOfBands = equalizer.getNumberOfBands();
         if (numberOfBands > 0) {
            int i = 0;

            while (true) {
               int next = i + 1;
               short bandLevelMin = equalizer.getBandLevelRange()[0];
               HashMap<Short, Integer> levels = this.bandLevels;
               short band = (short) i;
               Integer eqMidVal;
               if (levels.containsKey(band)) {
                  eqMidVal = this.bandLevels.get(band);
               } else {
                  // Half the range is used as an offset. A -1500..1500 range gives 1500, which
                  // puts the band at level 0.
                  eqMidVal = (equalizer.getBandLevelRange()[1] - bandLevelMin) / 2;
               }

               VerticalSeekBar seekBar = this.bandSeekBars.get(i);
               Intrinsics.checkNotNull(eqMidVal);
               seekBar.setProgress(eqMidVal.intValue());
               int newLevel = eqMidVal.intValue() + bandLevelMin;
               Equalizer targetEq = MusicService.Companion.getEqualizer();
               if (targetEq == null) {
                  targetEq = equalizer;
               }

               targetEq.setBandLevel(band, (short) newLevel);
               if (next >= numberOfBands) {
                  return;
               }

               i = next;
            }
         }
      } else {
         MusicService.Companion companion = MusicService.Companion;
         Equalizer eq = companion.getEqualizer();
         short presetIndex = (short) preset;
         CharSequence presetName = (eq == null ? equalizer : eq).getPresetName(presetIndex);
         Intrinsics.checkNotNullExpressionValue(presetName, "presetName");
         // An empty preset name shows the custom label and saves -1, but the preset is still
         // applied below.
         if (presetName.length() == 0) {
            TrackRepository.getInstance(this).savePreset(-1);
            ((TextView) this.findViewById(R.id.presetValue)).setText(this.getString(R.string.custom));
         } else {
            ((TextView) this.findViewById(R.id.presetValue)).setText(presetName);
         }

         Equalizer presetEq = companion.getEqualizer();
         (presetEq == null ? equalizer : presetEq).usePreset(presetIndex);
         Equalizer rangeEq = companion.getEqualizer();
         short[] bandLevelRange = (rangeEq == null ? equalizer : rangeEq).getBandLevelRange();
         Short bandLevelMin;
         // A null range leaves the minimum null, and the band loop rejects that with its null
         // check.
         if (bandLevelRange == null) {
            bandLevelMin = null;
         } else {
            bandLevelMin = bandLevelRange[0];
         }

         Equalizer bandsEq = companion.getEqualizer();
         short numberOfBands = (bandsEq == null ? equalizer : bandsEq).getNumberOfBands();
         if (numberOfBands > 0) {
            int bandIdx = 0;

            while (true) {
               int next = bandIdx + 1;
               Equalizer levelEq = MusicService.Companion.getEqualizer();
               if (levelEq == null) {
                  levelEq = equalizer;
               }

               short bandLevel = levelEq.getBandLevel((short) bandIdx);
               Intrinsics.checkNotNull(bandLevelMin);
               // Bar progress is the band level minus the minimum, so level 300 with minimum -1500
               // gives 1800.
               int progress = bandLevel - bandLevelMin.shortValue();
               this.bandSeekBars.get(bandIdx).setProgress(progress);
               if (next >= numberOfBands) {
                  return;
               }

               bandIdx = next;
            }
         }
      }
   }

   /**
    * Rebuilds the band UI from scratch. It clears the bars and views, sets up the rotary
    * controllers and loads the saved band levels, turning a null parse result into an empty map.
    * It then inflates one band view per band, each with a frequency label, a maximum and a
    * BandSeekListener.
    */
   private final void createEqualizer(Equalizer equalizer) {
      short minEq = equalizer.getBandLevelRange()[0];
      short maxEq = equalizer.getBandLevelRange()[1];
      this.bandSeekBars.clear();
      ((LinearLayout) this.findViewById(R.id.bandsContainer)).removeAllViews();
      this.initialize();
      Type type = new BandMapTypeToken().getType();
      HashMap map = (HashMap) new Gson().fromJson(TrackRepository.getInstance(this).getBandsJson(), type);
      this.bandLevels = map == null ? new HashMap<>() : map;
      short numberOfBands = equalizer.getNumberOfBands();
      if (numberOfBands > 0) {
         int i = 0;

         while (true) {
            int next = i + 1;
            // getCenterFreq is in milliHertz, so dividing by 1000 gives Hz before formatting;
            // 60000 becomes 60 Hz.
            String label = this.formatFrequency(equalizer.getCenterFreq((short) i) / 1000);
            LayoutInflater layoutInflater = this.getLayoutInflater();
            int containerId = R.id.bandsContainer;
            View bundleView = layoutInflater.inflate(R.layout.equalizer_band,
                    (LinearLayout) this.findViewById(containerId), false);
            ((LinearLayout) this.findViewById(containerId)).addView(bundleView);
            ArrayList<VerticalSeekBar> seekBars = this.bandSeekBars;
            int seekBarId = R.id.bandSeekBar;
            seekBars.add((VerticalSeekBar) bundleView.findViewById(seekBarId));
            int labelId = R.id.bandLabel;
            ((TextView) bundleView.findViewById(labelId)).setText(label);
            ((TextView) bundleView.findViewById(labelId)).setTextColor(TrackRepository.getInstance(this).getTextColor());
            ((VerticalSeekBar) bundleView.findViewById(seekBarId)).setMax(maxEq - minEq);
            ((VerticalSeekBar) bundleView.findViewById(seekBarId))
                    .setOnSeekBarChangeListener(new BandSeekListener(bundleView, minEq, equalizer, i, this));
            if (next >= numberOfBands) {
               return;
            }

            i = next;
         }
      }
   }

   /**
    * If applying the saved preset fails, the preset is reset to custom (-1) instead of aborting
    * setup. A tap on the preset label then opens the chooser.
    */
   private final void initPresetSelector(Equalizer equalizer) {
      try {
         this.applyPresetProfile(TrackRepository.getInstance(this).getPreset(), equalizer);
      } catch (Exception e) {
         TrackRepository.getInstance(this).savePreset(-1);
      }

      EqualizerActivity activity = this;
      ((TextView) this.findViewById(R.id.presetValue)).setOnClickListener(view -> showPresetDialog(equalizer, activity, view));
   }

   /**
    * Lists every equalizer preset by index and name, adds a custom entry with id -1 and opens
    * PresetDialog with the saved selection. Choosing an entry saves its id and applies it; on any
    * exception the saved preset falls back to -1.
    */
   private static final void showPresetDialog(Equalizer equalizer, EqualizerActivity activity, View view) {
      Intrinsics.checkNotNullParameter(equalizer, "$equalizer");
      Intrinsics.checkNotNullParameter(activity, "this$0");
      ArrayList entries = new ArrayList<>();
      Iterator iterator = RangesKt.until(0, equalizer.getNumberOfPresets()).iterator();

      while (iterator.hasNext()) {
         int presetIndex = ((IntIterator) iterator).nextInt();
         String presetName = equalizer.getPresetName((short) presetIndex);
         Intrinsics.checkNotNullExpressionValue(presetName, "equalizer.getPresetName(it.toShort())");
         entries.add(new RadioItem(presetIndex, presetName, null, 4, null));
      }

      String custom = activity.getString(R.string.custom);
      Intrinsics.checkNotNullExpressionValue(custom, "getString(R.string.custom)");
      entries.add(new RadioItem(-1, custom, null, 4, null));
      int selectedPreset = TrackRepository.getInstance(activity).getPreset();

      final class OnPresetSelected extends Lambda implements Function1 {
         OnPresetSelected() {
            super(1);
         }

         public final void onSelected(Object presetId) {
            Intrinsics.checkNotNullParameter(presetId, "presetId");

            try {
               TrackRepository.getInstance(activity).savePreset((Integer) presetId);
               EqualizerActivity.applyPreset(activity, ((Number) presetId).intValue(), equalizer);
            } catch (Exception e) {
               TrackRepository.getInstance(activity).savePreset(-1);
            }
         }

         @Override
         public Object invoke(Object value) {
            onSelected(value);
            return Unit.INSTANCE;
         }
      }

      OnPresetSelected onPresetSelected = new OnPresetSelected();
      new PresetDialog(activity, entries, selectedPreset, 0, false, null, onPresetSelected);
   }

   /**
    * Shows an ad before leaving, and the activity finishes from the ad's dismissal callback.
    */
   @Override
   public void onBackPressed() {
      AdManager.Companion.getInstance().showAd(this, new AdManager.AdCallback() {
         @Override
         public void onAdDismissed() {
            EqualizerActivity.this.finish();
         }
      });
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.activity_equalizer);
      this.setSupportActionBar((Toolbar) this.findViewById(R.id.toolbar));
      ActionBar actionBar = this.getSupportActionBar();
      if (actionBar != null) {
         actionBar.setDisplayHomeAsUpEnabled(true);
      }

      this.setupEqualizer();
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      Intrinsics.checkNotNullParameter(item, "item");
      // Up navigation goes through the ad-gated back path, then still falls through to the
      // superclass handler.
      if (item.getItemId() == android.R.id.home) {
         this.onBackPressed();
      }

      return super.onOptionsItemSelected(item);
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(DefaultConstructorMarker marker) {
         this();
      }
   }
}
