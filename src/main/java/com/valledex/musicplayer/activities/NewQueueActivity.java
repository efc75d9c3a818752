/*
 * Shows the music service's current playback queue as a vertical list, and lets the user save that
 * queue as a playlist from the menu. onCreate inflates the binding, registers with EventBus, sets
 * the toolbar and builds the list once. The adapter reads the queue and the current track straight
 * from MusicService.playbackState. EventBus delivers TrackRef events on the main thread to move
 * the current-track mark, and onDestroy unregisters to match onCreate. Leaving by back or by the
 * home arrow waits for the interstitial ad to be dismissed before the activity finishes.
 */
package com.valledex.musicplayer.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.binding.ActivityNewQueueBinding;
import app.media.model.Track;
import app.media.model.TrackRef;
import app.nativeads.AdManager;
import app.ui.ViewKt;

import adapter.QueueAdapter;

import com.valledex.musicplayer.R;
import com.valledex.musicplayer.services.MusicService;
import com.valledex.musicplayer.views.RecyclerviewCustom;

import dialog.PlaylistDialog;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class NewQueueActivity extends AppCompatActivity {
   /**
    * Set in onCreate; each read checks it and throws the Kotlin uninitialized-property exception,
    * so no method here may run before onCreate.
    */
   private ActivityNewQueueBinding binding;
   /**
    * Null until setupQueueList first runs; once it is non-null, the list is never rebuilt.
    */
   private QueueAdapter adapter;

   /**
    * Opens PlaylistDialog with a callback; the dialog passes back an int that is stamped on every
    * queued track before the save runs.
    */
   private final void showCreatePlaylistDialog() {
      class PositionPickerCallback extends Lambda implements Function1 {
         PositionPickerCallback() {
            super(1);
         }

         public final void createPlaylistAt(int position) {
            ArrayList<Track> list = new ArrayList<>();
            // Every track from the queue gets the same position; for position 2, a three-track
            // queue yields three entries, all set to 2.
            Iterator iterator = MusicService.playbackState.getQueue().iterator();
            while (iterator.hasNext()) {
               Track track = (Track) iterator.next();
               track.setPosition(position);
               list.add(track);
            }
            // The list is built on the calling thread; only the save is handed to
            // ViewKt.runInBackground through CreatePlaylistAction.
            ViewKt.runInBackground(new CreatePlaylistAction(NewQueueActivity.this, list));
         }

         @Override
         public Object invoke(Object o) {
            // The dialog delivers a boxed Number, which is unboxed here to an int.
            this.createPlaylistAt(((Number) o).intValue());
            return Unit.INSTANCE;
         }
      }

      new PlaylistDialog(this, null, new PositionPickerCallback());
   }

   private final void setupQueueList() {
      // Does its work once per activity instance; later calls, such as the one from
      // trackChangedEvent, leave the existing adapter in place.
      if (this.adapter == null) {
         ActivityNewQueueBinding activityNewQueueBinding = binding;
         ActivityNewQueueBinding activityNewQueueBinding1 = null;
         if (activityNewQueueBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            activityNewQueueBinding = null;
         }
         activityNewQueueBinding.rcvTrackQueue.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
         MusicService.PlaybackState playbackState = MusicService.playbackState;
         ArrayList<Track> queue = playbackState.getQueue();
         Track currentTrack = playbackState.getCurrentTrack();
         ActivityNewQueueBinding activityNewQueueBinding2 = binding;
         if (activityNewQueueBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            activityNewQueueBinding2 = null;
         }
         RecyclerviewCustom recyclerviewCustom = activityNewQueueBinding2.rcvTrackQueue;
         Intrinsics.checkNotNullExpressionValue(recyclerviewCustom, "binding.rcvTrackQueue");
         // The adapter gets the queue, the current track and the RecyclerView itself, all read
         // once at this point.
         this.adapter = new QueueAdapter(this, queue, currentTrack, recyclerviewCustom);
         ActivityNewQueueBinding activityNewQueueBinding3 = binding;
         if (activityNewQueueBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            activityNewQueueBinding3 = null;
         }
         activityNewQueueBinding3.rcvTrackQueue.setAdapter(this.adapter);
         ActivityNewQueueBinding activityNewQueueBinding4 = binding;
         if (activityNewQueueBinding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
         } else {
            activityNewQueueBinding1 = activityNewQueueBinding4;
         }
         // Starts the view group's layout animation on the next layout pass, after the adapter is
         // attached.
         activityNewQueueBinding1.rcvTrackQueue.scheduleLayoutAnimation();
      }
   }

   @Override
   public void onBackPressed() {
      // Back does not call super; the activity finishes only inside onAdDismissed.
      AdManager.instance.getAdController().showInterstitialAd(this, new AdManager.AdCallback() {
         @Override
         public void onAdDismissed() {
            NewQueueActivity.this.finish();
         }
      });
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      ActivityNewQueueBinding activityNewQueueBinding = ActivityNewQueueBinding.inflate(getLayoutInflater());
      Intrinsics.checkNotNullExpressionValue(activityNewQueueBinding, "inflate(layoutInflater)");
      binding = activityNewQueueBinding;
      if (binding == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         activityNewQueueBinding = null;
      }
      setContentView(activityNewQueueBinding.getRoot());
      // Registration pairs with the unregister in onDestroy; trackChangedEvent receives events
      // between the two.
      EventBus.getDefault().register(this);
      ActivityNewQueueBinding activityNewQueueBinding1 = binding;
      if (activityNewQueueBinding1 == null) {
         Intrinsics.throwUninitializedPropertyAccessException("binding");
         activityNewQueueBinding1 = null;
      }
      setSupportActionBar(activityNewQueueBinding1.toolbarTrackQueue);
      ActionBar actionBar = getSupportActionBar();
      if (actionBar != null) {
         // Shows the up arrow, whose android.R.id.home selection onOptionsItemSelected routes to
         // onBackPressed.
         actionBar.setDisplayHomeAsUpEnabled(true);
      }
      setupQueueList();
   }

   @Override
   public boolean onCreateOptionsMenu(Menu menu) {
      Intrinsics.checkNotNullParameter(menu, "menu");
      MenuInflater menuInflater = getMenuInflater();
      Intrinsics.checkNotNullExpressionValue(menuInflater, "menuInflater");
      menuInflater.inflate(R.menu.menu_queue, menu);
      return true;
   }

   @Override
   protected void onDestroy() {
      super.onDestroy();
      EventBus.getDefault().unregister(this);
   }

   @Override
   public boolean onOptionsItemSelected(MenuItem item) {
      Intrinsics.checkNotNullParameter(item, "item");
      int itemId = item.getItemId();
      if (itemId == android.R.id.home) {
         onBackPressed();
      } else if (itemId == R.id.create_playlist_from_queue) {
         showCreatePlaylistDialog();
      } else {
         super.onOptionsItemSelected(item);
      }
      // Returns true for every item, including items passed to super, whose result is ignored.
      return true;
   }

   @Subscribe(threadMode = ThreadMode.MAIN)
   public final void trackChangedEvent(TrackRef event) {
      Intrinsics.checkNotNullParameter(event, "event");
      // A list that is already shown moves its mark to the new track.
      if (this.adapter != null) {
         this.adapter.setCurrentTrack(event.getTrack());
      }
      // Builds the list if it does not exist yet; otherwise this call does nothing.
      setupQueueList();
   }
}
