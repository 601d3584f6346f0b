/*
 * Embeds a media player in a React Native view and forwards its state to JavaScript as events.
 * configure must run first: it finds the player view and container in the inflated layout. It then
 * either hands setup to MediastreamPlayerService and starts that service in the foreground (audio
 * mode) or builds a MediastreamPlayer directly, and creates two update timers. Player callbacks
 * and timer tasks all reach JavaScript through the dispatchEvent overloads and sendEvent. Commands
 * from JavaScript are wrapped in Runnables, posted to a main-looper handler, and act on the shared
 * mdstrm field.
 */
package com.norvira.player;

import am.mediastre.mediastreamplatformsdkandroid.MediastreamMiniPlayerConfig;
import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayer;
import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerCallback;
import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerConfig;
import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerService;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.google.android.exoplayer2.ui.PlayerView;

import java.util.Locale;
import java.util.TimerTask;

import org.json.JSONObject;

public class RNMediastreamPlayerView extends RelativeLayout {
    private static final String TAG = "RNMediastreamPlayerView";
    /**
     * Looked up from the inflated layout in configure; the player draws into it, and reloadPlayer
     * passes it to the new player it builds.
     */
    private PlayerView playerView;

    /**
     * Single event name for every message; the kind of event travels in the map's "name" field.
     */
    protected static String EVENT_NAME = "topChange";

    private FrameLayout container;

    /**
     * Player in use. In non-audio mode configure and reloadPlayer create it; in audio mode it
     * stays null until onReady takes the service's player, so commands sent before then reach a
     * null reference and their try blocks log the exception.
     */
    public MediastreamPlayer mdstrm;
    protected ReactContext mReactContext;
    public boolean isPlaying = false;
    public boolean hasWidget = false;

    /**
     * Bound to the main looper, so every posted command runs on the main thread whatever thread
     * called the public method.
     */
    protected Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Created by startTimers in configure and started only by onPlay; both are null until
     * configure has run.
     */
    private CustomTimer timeUpdateTimer = null;
    private CustomTimer durationUpdateTimer = null;

    /**
     * Set when the time-update task reports the end itself; it stops onEnd and later ticks from
     * reporting end again, and reloadPlayer clears it.
     */
    private boolean finished = false;
    /**
     * Number of ticks seen inside the final second of the media, used by OnTimeUpdate.
     */
    private int count = 0;
    /**
     * Audio mode, on by default; configure overwrites it only when the widget config holds an
     * "audio" key, so a later configure without the key keeps the previous value.
     */
    private boolean audio = true;
    /**
     * Set after onEnd reports the end so repeated onEnd calls report it once; onReady clears it.
     */
    private boolean end = false;
    private MediastreamMiniPlayerConfig miniPlayerConfig;

    /**
     * The layout must contain the video_frame and main_media_frame views that configure looks up.
     */
    public RNMediastreamPlayerView(ReactContext context) {
        super(context);
        mReactContext = context;
        inflate(mReactContext,  R.layout.ms_player_layout, this);
    }

    /**
     * In audio mode, tells the service to leave the foreground when this view leaves the window,
     * through an intent whose action is the package name plus a suffix. Any exception is logged,
     * not thrown.
     */
    protected void onDetachedFromWindow() {
        try {
            super.onDetachedFromWindow();
            if (audio) {
                Intent intent = new Intent(mReactContext, MediastreamPlayerService.class);
                intent.setAction(mReactContext.getPackageName() + ".action.stopforeground");
                ContextCompat.startForegroundService(mReactContext, intent);
            }
        } catch (Exception e) {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * Receives player events in both modes: configure and reloadPlayer register it on a directly
     * built player, and audio mode passes it to setupService.
     */
    protected final MediastreamPlayerCallback playerCallback = new MediastreamPlayerCallback() {
        // Timers start here rather than in configure, so time and duration updates flow only while
        // playing.
        @Override
        public void onPlay() {
            isPlaying = true;
            timeUpdateTimer.startTimer();
            durationUpdateTimer.startTimer();
            dispatchEvent("play", isPlaying);
        }

        @Override
        public void onPause() {
            isPlaying = false;
            dispatchEvent("pause", isPlaying);
            stopTimers();
        }

        @Override
        public void onReady() {
            dispatchEvent("ready");
            // In audio mode the player lives in the service, so mdstrm is taken from it here; end
            // is then reset so the next onEnd can report again.
            if (audio) {
                mdstrm = MediastreamPlayerService.getMsPlayer();
            }
            end = false;
            dispatchDurationUpdate();
        }

        @Override
        public void onBuffering() {
            dispatchEvent("onBuffering");
        }

        @Override
        public void onEnd () {
            isPlaying = false;
            stopTimers();
            // Reports end only if the time-update task has not already done so and onEnd has not
            // fired since the last onReady.
            if (!finished && !end) {
                dispatchEvent("end", isPlaying);
                finished = false;
                end = true;
            }
        }

        @Override
        public void onNext() {
            dispatchEvent("onNext");
        }

        @Override
        public void onPrevious() {
            dispatchEvent("onPrevious");
        }

        @Override
        public void onFullscreen() {
            dispatchEvent("onFullscreen");
        }

        @Override
        public void offFullscreen() {
            dispatchEvent("offFullscreen");
        }

        @Override
        public void onAdPlay() {
            dispatchEvent("onAdPlay");
        }

        @Override
        public void onAdPause() {
            dispatchEvent("onAdPause");
        }

        @Override
        public void onAdLoaded() {
            dispatchEvent("onAdLoaded");
        }

        @Override
        public void onAdResume() {
            dispatchEvent("onAdResume");
        }

        // After an ad ends or fails, the content duration is sent to JavaScript again.
        @Override
        public void onAdEnded() {
            dispatchEvent("onAdEnded");
            dispatchDurationUpdate();
        }

        @Override
        public void onAdError() {
            dispatchEvent("onAdError");
            dispatchDurationUpdate();
        }

        @Override
        public void onAdBuffering() {
            dispatchEvent("onAdBuffering");
        }

        // The error text is wrapped in a nested map, giving JavaScript {name: "error", value:
        // {error: text}}.
        @Override
        public void onError(String error) {
            isPlaying = false;
            WritableMap map = Arguments.createMap();
            map.putString("error", error);
            dispatchEvent("error", map);
            stopTimers();
        }

        // The JSON object is sent as its string form under "error", not as a nested map.
        @Override
        public void onPlaybackErrors(JSONObject value) {
            WritableMap map = Arguments.createMap();
            map.putString("error", value.toString());
            dispatchEvent("playbackErrors", map);
        }

        @Override
        public void onEmbedErrors(JSONObject value) {
            WritableMap map = Arguments.createMap();
            map.putString("error", value.toString());
            dispatchEvent("embedError", map);
        }

        @Override
        public void onConfigChange(MediastreamMiniPlayerConfig config) {

        }

        @Override
        public void onNewSourceAdded() {

        }

        @Override
        public void onLocalSourceAdded() {

        }
        @Override
        public void onCastAvailable(Boolean value) {

        }

        @Override
        public void onCastSessionStarting() {

        }

        @Override
        public void onCastSessionStarted() {

        }

        @Override
        public void onCastSessionStartFailed() {

        }
        @Override
        public void onCastSessionEnded() {

        }
        @Override
        public void onCastSessionResuming() {

        }

        @Override
        public void onCastSessionResumed() {

        }
        @Override
        public void onCastSessionResumeFailed() {

        }
        @Override
        public void onCastSessionSuspended() {

        }
        @Override
        public void onCastSessionEnding() {

        }
    };

    /**
     * Does nothing while mdstrm is null, such as in audio mode before onReady.
     */
    protected void dispatchDurationUpdate() {
        if (mdstrm != null) dispatchEvent("onDurationUpdate", formatTime(mdstrm.getDuration()));
    }

    /**
     * Integer division drops the sub-second part: 3725400 ms gives val 3725 and str "01:02:05".
     */
    protected WritableMap formatTime(long elapsedMillis) {
        long elapsedSeconds = elapsedMillis / 1000;
        WritableMap payload = Arguments.createMap();
        payload.putDouble("val", elapsedSeconds);
        payload.putString("str", formatElapsedTime(elapsedSeconds));
        return payload;
    }

    /**
     * Builds a zero-padded hours:minutes:seconds string with hours not wrapped at 24. For 3725
     * seconds: 3725/3600 = 1 hour, 3725%3600 = 125 and 125/60 = 2 minutes, 3725%60 = 5 seconds,
     * giving "01:02:05".
     */
    protected String formatElapsedTime(long elapsedSeconds) {
        int secondsInt = (int)elapsedSeconds;
        int hours = secondsInt / 3600;
        int minutes = (int) (elapsedSeconds % 3600) / 60;
        int seconds = secondsInt % 60;

        return String.format(Locale.ENGLISH,"%02d:%02d:%02d", hours, minutes, seconds);
    }



    /**
     * The three overloads build a map with "name" and, where given, "value", then hand it to
     * sendEvent.
     */
    protected void dispatchEvent(String name) {
        WritableMap event = Arguments.createMap();
        event.putString("name", name);
        sendEvent(event);
    }

    protected void dispatchEvent(String name, boolean isPlaying) {
        WritableMap event = Arguments.createMap();
        event.putString("name", name);
        event.putBoolean("value", isPlaying);
        sendEvent(event);
    }

    protected void dispatchEvent(String name, WritableMap value) {
        WritableMap event = Arguments.createMap();
        event.putString("name", name);
        event.putMap("value", value);
        sendEvent(event);
    }

    /**
     * The cast holds because the constructor takes a ReactContext. The event is tagged with this
     * view's id so JavaScript routes it to this component.
     */
    protected void sendEvent(WritableMap event) {
        ReactContext reactContext = (ReactContext) getContext();
        reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(
                getId(),
                EVENT_NAME,
                event);
    }
    

    /**
     * Function to Config Media Data
     *
     * @param msPlayerConfig    All data of media
     * @param widgetConfig      background player configuration
     */
    public void configure(MediastreamPlayerConfig msPlayerConfig,  WritableMap widgetConfig) {
        Activity activity = mReactContext.getCurrentActivity();
        // Resets the end-detection tick count for the new media.
        this.count = 0;

        playerView = findViewById(R.id.video_frame);
        // Without the video_frame view nothing is configured and no timers are created.
        if (playerView != null) {
            container = findViewById(R.id.main_media_frame);

            if (widgetConfig.hasKey("audio")) this.audio = widgetConfig.getBoolean("audio");
            if (audio) {
                // setupService is called only when the hasWidgetNotifications key is present: with
                // true it gets a notification config, with false it gets null. The foreground
                // start below is sent in either case.
                if(widgetConfig.hasKey("hasWidgetNotifications") ) {
                    if (widgetConfig.getBoolean("hasWidgetNotifications")) {
                        miniPlayerConfig = getMiniPlayerConfig(widgetConfig);
                        MediastreamPlayerService.setupService(activity, msPlayerConfig, container,
                                playerView, miniPlayerConfig, true, msPlayerConfig.accountID, playerCallback);
                    } else {
                        MediastreamPlayerService.setupService(activity, msPlayerConfig, container,
                                playerView, null, true, msPlayerConfig.accountID, playerCallback);
                    }
                }


                Intent intent = new Intent(activity, MediastreamPlayerService.class);
                intent.setAction(activity.getPackageName() + ".action.startforeground");
                ContextCompat.startForegroundService(activity, intent);
            } else {
                // Non-audio mode: the player is built here on this view's container and player
                // view, with no service involved.
                mdstrm = new MediastreamPlayer(activity, msPlayerConfig, container, playerView);
                mdstrm.addPlayerCallback(playerCallback);
            }
            
            // Timers are created in both modes but started later by onPlay.
            startTimers(widgetConfig);
        }
    }

    /**
     * Missing or null text fields become empty strings and missing flags become false; the icon is
     * always the app's notification drawable.
     */
    private MediastreamMiniPlayerConfig getMiniPlayerConfig(WritableMap eventData){

        MediastreamMiniPlayerConfig miniPlayerConfig  = new MediastreamMiniPlayerConfig();

        miniPlayerConfig.songName = eventData.getString("name") != null ? eventData.getString("name") : "";
        miniPlayerConfig.albumName = eventData.getString("album") != null ? eventData.getString("album") : "";
        miniPlayerConfig.description = eventData.getString("description") != null ? eventData.getString("description") : "";
        miniPlayerConfig.imageUrl = eventData.getString("image") != null ? eventData.getString("image") : "" ;
        miniPlayerConfig.imageIconUrl = R.drawable.ic_notification_icon;
        miniPlayerConfig.setStateNext = eventData.hasKey("setStateNext") ? eventData.getBoolean("setStateNext") : false;
        miniPlayerConfig.setStatePrev = eventData.hasKey("setStatePrev") ? eventData.getBoolean("setStatePrev") : false;

        return miniPlayerConfig;
    }

    /**
     * Each timer is built with a task factory and a flag read from the config, false when the key
     * is absent.
     */
    private void startTimers(WritableMap msPlayerConfigData) {
        timeUpdateTimer = new CustomTimer(new OnTimeUpdate(), msPlayerConfigData.hasKey("shouldSetTimeUpdater") ? msPlayerConfigData.getBoolean("shouldSetTimeUpdater") : false);
        durationUpdateTimer = new CustomTimer(new OnDurationUpdate(), msPlayerConfigData.hasKey("shouldSetDurationUpdater") ? msPlayerConfigData.getBoolean("shouldSetDurationUpdater") : false);
    }

    /**
     * Both timers are created together in startTimers, so checking one covers the other; before
     * configure this does nothing.
     */
    private void stopTimers() {
        if(timeUpdateTimer != null){
            timeUpdateTimer.endTimer();
            durationUpdateTimer.endTimer();
        }
    }

    /**
     * Class for Set Duration Update
     */
    private class OnDurationUpdate implements ICustomTaskFactory {
        @Override
        public TimerTask getNewTask() {
            // Each call returns a fresh task that sends the current duration.
            return new TimerTask() {
                @Override
                public void run() {
                    dispatchDurationUpdate();
                }
            };
        }
    }

    /**
     * Class for Set Time Update
    */
    private class OnTimeUpdate implements ICustomTaskFactory {
        @Override
        public TimerTask getNewTask() {
            // Each tick sends the current position; in audio mode it also watches for the end.
            return new TimerTask() {
                @Override
                public void run() {
                    if (mdstrm != null) {
                        long currentPosition = mdstrm.getCurrentPosition();
                        // In audio mode, report the end once the position has stayed in the last second for a few ticks
                        if (currentPosition >= mdstrm.getDuration()-1000 && !finished && audio) {
                            // count is checked before it is raised: the first two ticks in the
                            // last second bring it to 2, and the third reports end. For a 180000
                            // ms track the window starts at 179000 ms.
                            if (count == 2) {
                                finished = true;
                                // Stopping the timers and setting finished here keeps onEnd from
                                // sending a second end.
                                stopTimers();
                                count = 0;
                                dispatchEvent("end", isPlaying);
                            }
                            count += 1;
                        }

                        // The position is sent on every tick, including the one that reports end.
                        dispatchEvent("onTimeUpdate", formatTime(currentPosition));
                    }
                }
            };
        }
    }

    /**
     * Function to Configure the Play action
    */
    public  void play() {
        // Play is called only if the player is not already set to play when ready, so repeated
        // calls add nothing.
        playPlayerCallBack = new Runnable() {
            @Override
            public void run() {
                try {
                    if (!mdstrm.msPlayer.getPlayWhenReady()) {
                        mdstrm.play();
                    }

                }catch (Exception e) {
                    Log.d("MDSTRM play ERROR", e.getMessage());
                }
                handler.removeCallbacks(playPlayerCallBack);
            }
        };

        handler.post(playPlayerCallBack);
    }

    /**
     * Function to Configure the Pause action
     */
    public  void pause() {
        // Mirrors play: pause is called only while the player is set to play when ready.
        pausePlayerCallBack = new Runnable() {
            @Override
            public void run() {
                try {
                    if (mdstrm.msPlayer.getPlayWhenReady()) {
                        mdstrm.pause();
                    }

                }catch (Exception e) {
                    Log.d("MDSTRM pause ERROR", e.getMessage());
                }
                handler.removeCallbacks(pausePlayerCallBack);
            }
        };
        handler.post(pausePlayerCallBack);
    }

    /**
     * Function to Configure the playPause action
     */
    public  void togglePlayer() {
        // Chooses pause or play from the play-when-ready state at the moment the Runnable runs,
        // not when togglePlayer was called.
        togglePlayerCallBack = new Runnable() {
            @Override
            public void run() {
                try {
                    if (mdstrm.msPlayer.getPlayWhenReady()) {
                        mdstrm.pause();
                    }  else {
                        mdstrm.play();
                    }

                }catch (Exception e) {
                    Log.d("MDSTRM toogle ERROR", e.getMessage());
                }
                handler.removeCallbacks(togglePlayerCallBack);
            }
        };
        handler.post(togglePlayerCallBack);
    }

    /**
     * Function to Configure the reload action
     *
     * @param config    All data of media
     * @param extraData audio and widget notification settings
    */
    public void reloadPlayer(MediastreamPlayerConfig config, WritableMap extraData) {
        reloadCallback = new Runnable() {
            @Override
            public void run() {
                Activity activity = mReactContext.getCurrentActivity();
                // count and finished are reset so the end check starts over for the new media.
                count  = 0;
                finished = false;
                // Audio mode is read from extraData's "audio" key when present, else from the
                // current field, which this does not update.
                if (extraData.hasKey("audio") ? extraData.getBoolean("audio") : audio) {
                    // When hasWidgetNotifications is missing or false, the miniPlayerConfig from
                    // an earlier call, or null, goes to updatePlayerData unchanged.
                    if (extraData.hasKey("hasWidgetNotifications")) {
                        hasWidget = extraData.getBoolean("hasWidgetNotifications");
                        if (hasWidget)  {
                            miniPlayerConfig = getMiniPlayerConfig(extraData);
                        }
                    }
                    MediastreamPlayerService.updatePlayerData(config, miniPlayerConfig);
                } else {
                    // Timers stop and the old player is released before a new one is built on the
                    // same container and view. The callback must be added again because the
                    // instance is new, and its onPlay starts the timers again.
                    stopTimers();
                    mdstrm.releasePlayer();
                    mdstrm = new MediastreamPlayer(activity, config, container, playerView);
                    mdstrm.addPlayerCallback(playerCallback);
                }
                handler.removeCallbacks(reloadCallback);
            }
        };

        handler.post(reloadCallback);
    }

    /**
    * Function to Configure setVolume action
    *
    * @param volume value between 0 and 1
    */

    public void setVolume(Float volume) {
        setVolumeCallback = new Runnable() {
            @Override
            public void run() {
                try {
                    // The value is passed to the player as given, with no clamping here.
                    mdstrm.msPlayer.setVolume(volume);
                } catch (Exception e) {
                    Log.d("MDSTRM setVolume ERROR", e.getMessage());
                }
                handler.removeCallbacks(setVolumeCallback);
            }
        };

        handler.post(setVolumeCallback);
    }

    /**
     * Function to Configure seekTo action
     *
     * @param val value between 0 and Duration
    */
    public void seekTo(double val) {
        seekToCallback = new Runnable() {
            @Override
            public void run() {
                try {
                    // The double is truncated toward zero, so 12.7 becomes 12.
                    mdstrm.seekTo((long) val);
                    handler.removeCallbacks(seekToCallback);
                } catch (Exception e) {
                    Log.d("MDSTRM ERROR", e.getMessage());
                }
            }
        };

        handler.post(seekToCallback);
    }

    /**
     * Function to Configure enterFullscreen action
     */
    public void enterFullscreen() {
        enterFullscreenCallback = new Runnable() {
            @Override
            public void run() {
                try {
                    // Throws and logs while mdstrm is null; the same holds for exitFullscreen.
                    mdstrm.enterFullscreen();
                    handler.removeCallbacks(enterFullscreenCallback);
                } catch (Exception e) {
                    Log.d("MDSTRM ERROR", e.getMessage());
                }
            }
        };

        handler.post(enterFullscreenCallback);
    }

    /**
     * Function to Configure exitFullscreen action
     */
    public void exitFullscreen() {
        exitFullscreenCallback = new Runnable() {
            @Override
            public void run() {
                try {
                    mdstrm.exitFullscreen();
                    handler.removeCallbacks(exitFullscreenCallback);
                } catch (Exception e) {
                    Log.d("MDSTRM ERROR", e.getMessage());
                }
            }
        };

        handler.post(exitFullscreenCallback);
    }

    /**
     * Function to Configure the releasePlayer action
     */
    public void releasePlayer() {
        try {
            if (mdstrm != null) {
                // Timers stop before the player is released so their tasks stop polling it; mdstrm
                // keeps its reference afterwards.
                stopTimers();
                mdstrm.releasePlayer();
            }
        } catch (Exception e) {
            Log.d("MDSTRM ERROR", e.getMessage());
        }
    }

    /**
     * Each command stores its latest Runnable here so that Runnable's run body can name it in
     * handler.removeCallbacks.
     */
    public Runnable playPlayerCallBack;
    public Runnable pausePlayerCallBack;
    public Runnable togglePlayerCallBack;
    public Runnable reloadCallback;
    public Runnable setVolumeCallback;
    public Runnable seekToCallback;
    public Runnable enterFullscreenCallback;
    public Runnable exitFullscreenCallback;
}
