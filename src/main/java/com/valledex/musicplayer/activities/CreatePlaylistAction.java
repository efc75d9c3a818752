/*
 * Wraps a snapshot of queue tracks and the activity as a no-argument Kotlin function. When
 * invoked, it hands the list to PlaylistCreator. NewQueueActivity passes it to
 * ViewKt.runInBackground.
 */
package com.valledex.musicplayer.activities;

import java.util.ArrayList;

import app.media.model.Track;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import playlist.PlaylistCreator;

final class CreatePlaylistAction extends Lambda implements Function0 {
   final NewQueueActivity activity;
   final ArrayList<Track> list;

   CreatePlaylistAction(NewQueueActivity activity, ArrayList<Track> list) {
      // Arity 0 matches Function0; invoke returns Unit because the call only saves and has no
      // result.
      super(0);
      this.activity = activity;
      this.list = list;
   }

   @Override
   public Object invoke() {
      this.saveQueueAsPlaylist();
      return Unit.INSTANCE;
   }

   public final void saveQueueAsPlaylist() {
      new PlaylistCreator(this.activity).createPlaylist(this.list);
   }
}
