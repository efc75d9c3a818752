/*
 * Builds the home-screen widget's views from the stored colours and the player's static state, and
 * hands them to AppWidgetManager. onUpdate covers the system's own refreshes, while update lets
 * the service and the colour screen redraw every instance after a change. The buttons send
 * play/pause and next actions to MusicService through pending intents.
 */
package com.valledex.musicplayer.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import app.ui.AppPreferences
import app.ui.RemoteViewsKt
import com.valledex.musicplayer.R
import com.valledex.musicplayer.services.MusicService

/**
 * The home-screen widget: the current track with play/pause and next, in the colours stored by
 * WidgetConfigureActivity.
 */
class MusicWidgetProvider : AppWidgetProvider() {

    /**
     * Every instance gets the same views.
     */
    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) =
        appWidgetManager.updateAppWidget(appWidgetIds, views(context))

    companion object {
        /** Redraws every widget of the app. */
        @JvmStatic
        fun update(context: Context) {
            val manager = AppWidgetManager.getInstance(context)
            // Looks up every placed instance of this provider, so callers need no widget ids.
            manager.updateAppWidget(manager.getAppWidgetIds(ComponentName(context, MusicWidgetProvider::class.java)), views(context))
        }

        fun views(context: Context): RemoteViews {
            val preferences = AppPreferences(context)
            val views = RemoteViews(context.packageName, R.layout.widget_music)
            views.setInt(R.id.widgetRoot, "setBackgroundColor", preferences.backgroundColor)
            // Falls back to the app name when no track is current, e.g. before the queue has been
            // loaded.
            views.setTextViewText(R.id.widgetTitle, MusicService.currentTrack?.title ?: context.getString(R.string.app_name))
            views.setTextColor(R.id.widgetTitle, preferences.textColor)
            // Shows the pause icon while playing and the play icon otherwise, following the static
            // play flag.
            views.setImageViewResource(R.id.widgetPlayPause, if (MusicService.isPlaying) R.drawable.ic_pause_track_bar else R.drawable.ic_play_track_bar)
            RemoteViewsKt.setTint(views, R.id.widgetPlayPause, preferences.textColor)
            RemoteViewsKt.setTint(views, R.id.widgetNext, preferences.textColor)
            views.setOnClickPendingIntent(R.id.widgetPlayPause, serviceAction(context, MusicService.ACTION_PLAYPAUSE))
            views.setOnClickPendingIntent(R.id.widgetNext, serviceAction(context, MusicService.ACTION_NEXT))
            return views
        }

        // The action's hash is used as the request code, so the two buttons get separate pending
        // intents. FLAG_IMMUTABLE keeps the intent fixed once it is created.
        private fun serviceAction(context: Context, action: String): PendingIntent =
            PendingIntent.getService(context, action.hashCode(), Intent(context, MusicService::class.java).setAction(action), PendingIntent.FLAG_IMMUTABLE)
    }
}
