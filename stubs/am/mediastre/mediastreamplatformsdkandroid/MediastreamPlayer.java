/*
 * Stand-in for the media SDK's player, which no registry serves: it plays through Android's own
 * MediaPlayer. In id mode it has no platform to resolve the id against, so the id is its source.
 */
package am.mediastre.mediastreamplatformsdkandroid;

import android.app.Activity;
import android.app.AlertDialog;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.ui.PlayerView;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class MediastreamPlayer {
    private final Activity activity;
    private final MediastreamPlayerConfig config;
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final List<MediastreamPlayerCallback> callbacks = new ArrayList<>();
    public final MsPlayer msPlayer = new MsPlayer();

    public MediastreamPlayer(Activity activity, MediastreamPlayerConfig config, FrameLayout container,
                             PlayerView playerView) {
        this.activity = activity;
        this.config = config;
        mediaPlayer.setOnPreparedListener(mp -> onPrepared());
        mediaPlayer.setOnCompletionListener(mp -> {
            msPlayer.playWhenReady = false;
            notifyCallbacks(MediastreamPlayerCallback::onEnd);
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            error("Media error " + what + " (" + extra + ")");
            return true;
        });
        mediaPlayer.setOnInfoListener((mp, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                notifyCallbacks(MediastreamPlayerCallback::onBuffering);
            }
            return false;
        });
        // Prepared once the caller has added its callbacks, so that they hear a bad source too.
        new Handler(Looper.getMainLooper()).post(this::prepare);
    }

    private void prepare() {
        try {
            mediaPlayer.setDataSource(config.src != null ? config.src : config.id);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            error(e.getMessage());
        }
    }

    private void onPrepared() {
        notifyCallbacks(MediastreamPlayerCallback::onReady);
        if (config.startAt > 0) seekTo(config.startAt * 1000L);
        if (config.mute) msPlayer.setVolume(0);
        if (config.autoplay) play();
    }

    private void error(String message) {
        msPlayer.playWhenReady = false;
        notifyCallbacks(callback -> callback.onError(message));
    }

    private void notifyCallbacks(Consumer<MediastreamPlayerCallback> event) {
        for (MediastreamPlayerCallback callback : new ArrayList<>(callbacks)) event.accept(callback);
    }

    public void addPlayerCallback(MediastreamPlayerCallback callback) {
        callbacks.add(callback);
    }

    public void play() {
        mediaPlayer.start();
        msPlayer.playWhenReady = true;
        notifyCallbacks(MediastreamPlayerCallback::onPlay);
    }

    public void pause() {
        mediaPlayer.pause();
        msPlayer.playWhenReady = false;
        notifyCallbacks(MediastreamPlayerCallback::onPause);
    }

    public void seekTo(long positionMs) {
        mediaPlayer.seekTo((int) positionMs);
    }

    public long getDuration() {
        return mediaPlayer.getDuration();
    }

    public long getCurrentPosition() {
        return mediaPlayer.getCurrentPosition();
    }

    public void enterFullscreen() {
        notifyCallbacks(MediastreamPlayerCallback::onFullscreen);
    }

    public void exitFullscreen() {
        notifyCallbacks(MediastreamPlayerCallback::offFullscreen);
    }

    /** A single-choice list of the media's tracks, the given one checked. */
    public void showSelectorPopup(int selectedIndex) {
        MediaPlayer.TrackInfo[] tracks = mediaPlayer.getTrackInfo();
        String[] items = new String[tracks.length];
        for (int i = 0; i < tracks.length; i++) items[i] = tracks[i].getLanguage();
        new AlertDialog.Builder(activity)
                .setSingleChoiceItems(items, selectedIndex, (dialog, which) -> dialog.dismiss())
                .show();
    }

    public void releasePlayer() {
        msPlayer.playWhenReady = false;
        mediaPlayer.release();
    }

    /** The player's own state: its volume and whether playback is wanted. */
    public class MsPlayer {
        private float volume = 1F;
        private boolean playWhenReady = false;

        public float getVolume() {
            return volume;
        }

        public void setVolume(float volume) {
            this.volume = volume;
            mediaPlayer.setVolume(volume, volume);
        }

        public boolean getPlayWhenReady() {
            return playWhenReady;
        }
    }
}
