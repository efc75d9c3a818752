/*
 * Owns one MediaPlayer and the audio effects attached to its session, and plays tracks from a
 * queue held in the static playbackState. Intents reach onStartCommand as actions that play,
 * pause, skip, load the queue, set the speed or run the sleep timer. Each change of track or play
 * state is posted on EventBus and pushed to the home-screen widgets. The companion exposes the
 * running instance's player and effects, which are null while no instance exists.
 */
package com.valledex.musicplayer.services

import android.app.Service
import android.content.Intent
import android.media.MediaPlayer
import android.media.PlaybackParams
import android.media.audiofx.BassBoost
import android.media.audiofx.Equalizer
import android.media.audiofx.PresetReverb
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import app.media.model.Flag
import app.media.model.Index
import app.media.model.Track
import app.media.model.TrackRef
import app.ui.TrackRepository
import com.google.gson.Gson
import com.valledex.musicplayer.activities.BandMapTypeToken
import com.valledex.musicplayer.widget.MusicWidgetProvider
import org.greenrobot.eventbus.EventBus
import java.io.IOException
import kotlin.math.ceil

/**
 * Plays the queue with a MediaPlayer, through the equalizer, bass boost and reverb that the
 * equalizer screen sets. Screens send it actions and read the playback state; it posts the changed
 * track (TrackRef), the play state (Flag) and the sleep timer's seconds left (Index).
 */
class MusicService : Service(), MediaPlayer.OnCompletionListener {

    /**
     * Lives in the companion, so the queue, current track and play flag outlast the service, and
     * they are what the widget reads.
     */
    class PlaybackState {
        val queue = ArrayList<Track>()
        var currentTrack: Track? = null
        var isPlaying = false
    }

    private lateinit var repository: TrackRepository
    private val player = MediaPlayer()
    /**
     * False until a source has been prepared; while false, play/pause reloads the current track
     * instead of resuming.
     */
    private var prepared = false
    private var equalizer: Equalizer? = null
    private var bassBoost: BassBoost? = null
    private var presetReverb: PresetReverb? = null
    private val handler = Handler(Looper.getMainLooper())
    private val sleepTimerTick = object : Runnable {
        override fun run() {
            // Rounds up so that a partial second still counts: 1500 ms left gives 2, and an end
            // time already past gives 0 rather than a negative number.
            val secondsLeft = ceil((repository.endTimeMillis - System.currentTimeMillis()) / 1000.0).toInt().coerceAtLeast(0)
            EventBus.getDefault().post(Index(secondsLeft))
            if (secondsLeft == 0) {
                // At zero the runnable stops reposting itself. playPause runs only if something is
                // playing, so a paused player is not restarted.
                if (playbackState.isPlaying) playPause()
            } else {
                handler.postDelayed(this, 1000)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Stored so that the companion getters can reach this instance's player and effects.
        service = this
        repository = TrackRepository.getInstance(this)
        player.setOnCompletionListener(this)
        setUpEffects()
    }

    /** The effects join the player's audio session with the saved settings. */
    private fun setUpEffects() {
        val session = player.audioSessionId
        try {
            // Each effect is created with priority 0 on the player's own audio session, so it
            // applies only to this player's output.
            equalizer = Equalizer(0, session).apply {
                enabled = true
                val preset = repository.getPreset()
                // A stored preset of 0 or more is used; -1, the default, means the custom band
                // levels stored as JSON.
                if (preset >= 0) {
                    usePreset(preset.toShort())
                } else {
                    val bands: HashMap<Short, Int>? = Gson().fromJson(repository.getBandsJson(), BandMapTypeToken().type)
                    val minLevel = bandLevelRange[0]
                    // Stored progress counts up from the lowest band level, so it is shifted back:
                    // with a minimum of -1500, progress 0 gives -1500 and progress 1500 gives 0.
                    // With no stored JSON the bands are left as they are.
                    bands?.forEach { (band, progress) -> setBandLevel(band, (progress + minLevel).toShort()) }
                }
            }
            bassBoost = BassBoost(0, session).apply {
                enabled = true
                setStrength(repository.getBassStrength().toShort())
            }
            presetReverb = PresetReverb(0, session).apply {
                enabled = true
                // Integer arithmetic maps the knob's 1 to 19 onto reverb presets 0 to 6: 19 gives
                // 6, 10 gives 60 / 19 = 3, and the unset value 0 gives 0.
                preset = (6 * repository.getReverbPreset() / 19).toShort()
            }
        } catch (e: RuntimeException) {
            // A device without these effects still plays.
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent or an unknown action does nothing. START_NOT_STICKY stops the system from
        // restarting the service with a null intent after it is killed.
        when (intent?.action) {
            ACTION_PLAYPAUSE -> playPause()
            ACTION_NEXT -> next()
            ACTION_INIT_QUEUE -> initQueue()
            // A missing extra gives 0, which playTrack ignores unless a queued track has that id.
            ACTION_PLAY_TRACK -> playTrack(intent.getLongExtra("track_id", 0L))
            ACTION_UPDATE_NEXT_TRACK -> repository.saveQueue(playbackState.queue)
            ACTION_SET_SPEED -> applySpeed()
            ACTION_START_SLEEP_TIMER -> {
                // Any pending tick is removed first so that only one chain runs. The direct run
                // posts the remaining seconds at once and schedules the next tick.
                handler.removeCallbacks(sleepTimerTick)
                sleepTimerTick.run()
            }
            ACTION_STOP_SLEEP_TIMER -> handler.removeCallbacks(sleepTimerTick)
        }
        return START_NOT_STICKY
    }

    /** The saved queue, or else the whole library, becomes the queue; nothing starts playing. */
    private fun initQueue() {
        // A saved queue is used if there is one; only an empty saved queue falls back to every
        // track in the library.
        val saved = repository.getQueue().ifEmpty { repository.getTracks() }
        playbackState.queue.clear()
        playbackState.queue.addAll(saved)
        // An existing current track is kept, so reloading the queue never changes what is playing.
        if (playbackState.currentTrack == null && saved.isNotEmpty()) {
            // The saved track id is looked up in the new queue, and the first track is used if
            // that id is absent.
            val current = saved.firstOrNull { it.id == repository.queueTrackId } ?: saved[0]
            playbackState.currentTrack = current
            EventBus.getDefault().post(TrackRef(current))
            MusicWidgetProvider.update(this)
        }
    }

    private fun playTrack(trackId: Long) {
        val index = playbackState.queue.indexOfFirst { it.id == trackId }
        if (index >= 0) play(playbackState.queue[index])
    }

    private fun play(track: Track) {
        playbackState.currentTrack = track
        // The track is marked current and saved before loading, so a file that fails to open still
        // becomes the current track.
        repository.queueTrackId = track.id
        try {
            // reset returns the player to idle, which setDataSource requires whether the player
            // was playing, paused or failed.
            player.reset()
            player.setDataSource(track.path)
            player.prepare()
            prepared = true
            player.start()
            // This runs after start because applySpeed only acts on a playing player.
            applySpeed()
            playbackState.isPlaying = true
        } catch (e: IOException) {
            prepared = false
            playbackState.isPlaying = false
        }
        // Listeners and widgets are told of the track and the play state whether or not the file
        // opened.
        EventBus.getDefault().post(TrackRef(track))
        EventBus.getDefault().post(Flag(playbackState.isPlaying))
        MusicWidgetProvider.update(this)
    }

    private fun playPause() {
        val track = playbackState.currentTrack ?: return
        when {
            // Nothing is prepared, e.g. after initQueue or a failed load, so the current track is
            // loaded and started from the beginning.
            !prepared -> return play(track)
            player.isPlaying -> player.pause()
            else -> {
                player.start()
                applySpeed()
            }
        }
        // The flag is read back from the player rather than toggled.
        playbackState.isPlaying = player.isPlaying
        EventBus.getDefault().post(Flag(playbackState.isPlaying))
        MusicWidgetProvider.update(this)
    }

    private fun next() {
        val queue = playbackState.queue
        if (queue.isEmpty()) return
        // A current track missing from the queue gives -1, so playback starts at the first track.
        // The modulo wraps the last track to the first, e.g. index 2 of 3 goes to 0.
        val index = queue.indexOfFirst { it.id == playbackState.currentTrack?.id }
        play(queue[(index + 1) % queue.size])
    }

    /** The speed saved by the playback-speed dialog. */
    private fun applySpeed() {
        // Called again after every start, so a speed saved while paused takes effect on resume.
        if (player.isPlaying) player.playbackParams = PlaybackParams().setSpeed(repository.playbackSpeed)
    }

    /**
     * Each finished track starts the next one, and the last wraps to the first, so the queue
     * repeats.
     */
    override fun onCompletion(mediaPlayer: MediaPlayer) = next()

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        // Pending timer ticks are removed before the player and effects are released, so no later
        // tick calls into a released player.
        handler.removeCallbacks(sleepTimerTick)
        equalizer?.release()
        bassBoost?.release()
        presetReverb?.release()
        player.release()
        playbackState.isPlaying = false
        // Cleared only if it still refers to this instance.
        if (service === this) service = null
        super.onDestroy()
    }

    companion object {
        const val ACTION_PLAYPAUSE = "com.valledex.musicplayer.action.PLAYPAUSE"
        const val ACTION_NEXT = "com.valledex.musicplayer.action.NEXT"
        const val ACTION_INIT_QUEUE = "com.valledex.musicplayer.action.INIT_QUEUE"
        const val ACTION_PLAY_TRACK = "com.valledex.musicplayer.action.PLAY_TRACK"
        const val ACTION_UPDATE_NEXT_TRACK = "com.valledex.musicplayer.action.UPDATE_NEXT_TRACK"
        const val ACTION_SET_SPEED = "com.valledex.musicplayer.action.SET_SPEED"
        const val ACTION_START_SLEEP_TIMER = "start_sleep_timer"
        const val ACTION_STOP_SLEEP_TIMER = "stop_sleep_timer"

        /**
         * JvmField exposes the state to Java as a plain static field.
         */
        @JvmField
        val playbackState = PlaybackState()

        val currentTrack: Track? get() = playbackState.currentTrack

        val isPlaying: Boolean get() = playbackState.isPlaying

        private var service: MusicService? = null

        fun getMediaPlayer(): MediaPlayer? = service?.player

        fun getEqualizer(): Equalizer? = service?.equalizer

        fun getBassBoost(): BassBoost? = service?.bassBoost

        fun getPresetReverb(): PresetReverb? = service?.presetReverb
    }
}
