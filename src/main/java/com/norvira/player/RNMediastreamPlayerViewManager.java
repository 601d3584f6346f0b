/*
 * Bridges a native media player view into React Native. The "config" prop is parsed into a
 * MediastreamPlayerConfig plus an "extra" map, which are then handed to the view's configure or
 * reloadPlayer. The last view configured is kept in a static field, and every @ReactMethod command
 * (play, pause, seek, volume, fullscreen and so on) acts on that view, doing nothing or resolving
 * a default when no view has been configured yet. Exceptions are caught and logged in each entry
 * point, and promise methods resolve a fallback value instead of rejecting. Native "topChange"
 * events reach JavaScript as the bubbling onChange prop.
 */
package com.norvira.player;

import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerConfig;

import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

import java.util.Map;

public class RNMediastreamPlayerViewManager extends SimpleViewManager<RNMediastreamPlayerView> {
    /**
     * Component name that JavaScript uses to look up this native view; getName returns it.
     */
    public static final String REACT_CLASS = "RNMediastreamPlayer";
    /**
     * Shared by all instances and only assigned in setPlayerConfig, so with several player views
     * on screen every command targets whichever view received a config most recently.
     */
    public static RNMediastreamPlayerView mdstrmView;

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    public RNMediastreamPlayerView createViewInstance(ThemedReactContext context) {
        return new RNMediastreamPlayerView(context);
    }

    @Override
    public Map getExportedCustomBubblingEventTypeConstants() {
        // Registers the native event "topChange" so it is delivered to the JavaScript onChange
        // handler in the bubble phase.
        return MapBuilder.builder()
                .put(
                        "topChange",
                        MapBuilder.of(
                                "phasedRegistrationNames",
                                MapBuilder.of("bubbled", "onChange")))
                .build();
    }

    /**
     * A null map yields a default-constructed config. Otherwise there are two modes: when "src"
     * holds a string, only src and startAt are read after the shared flags. Without it, the
     * id-based keys are read instead. Defaults differ per flag: showControls, autoplay and
     * denyAdaptativeMode default to true, the rest to false or null.
     */
    private MediastreamPlayerConfig preparePlayerConfig(ReadableMap config) {
        // Get config
        final MediastreamPlayerConfig mdstrmConfig = new MediastreamPlayerConfig();
        if (config != null) {
            // In id mode this value can be replaced by appName further down.
            mdstrmConfig.referer    = config.hasKey("referer") ? config.getString("referer") : null;
            mdstrmConfig.debug      = config.hasKey("debug") ? config.getBoolean("debug") : false;

            mdstrmConfig.showControls           = config.hasKey("showControls") ? config.getBoolean("showControls") : true;
            mdstrmConfig.autoplay               = config.hasKey("autoplay") ? config.getBoolean("autoplay") : true;
            mdstrmConfig.mute                   = config.hasKey("mute") ? config.getBoolean("mute") : false;
            mdstrmConfig.showDismissButton      = config.hasKey("showDismissButton") ? config.getBoolean("showDismissButton") : false;
            mdstrmConfig.initPlayerOnFullScreenMode = config.hasKey("initPlayerOnFullScreenMode") ? config.getBoolean("initPlayerOnFullScreenMode") : false;
            mdstrmConfig.castAvailable          = config.hasKey("castAvailable") ? config.getBoolean("castAvailable") : false;

            mdstrmConfig.needReload             = config.hasKey("needReload") ? config.getBoolean("needReload") : false;

            // Adaptative mode
            mdstrmConfig.denyAdaptativeMode     = config.hasKey("denyAdaptativeMode") ? config.getBoolean("denyAdaptativeMode") : true;

            // DVR
            mdstrmConfig.dvr                    = config.hasKey("dvr") ? config.getBoolean("dvr") : false;
            mdstrmConfig.windowDvr              = config.hasKey("windowDvr") ? config.getInt("windowDvr") : 0;

            // SRC MODE
            if(config.hasKey("src") && config.getString("src") != null) {
                mdstrmConfig.src = config.getString("src");
                if(config.hasKey("startAt")) {
                    int startAt = config.getInt("startAt");
                    // Zero or negative offsets are ignored, which leaves the library's default
                    // start position.
                    if(startAt > 0)
                        mdstrmConfig.startAt = startAt;
                }

            } else {
                mdstrmConfig.id             = config.hasKey("id") ? config.getString("id") : null;
                mdstrmConfig.accountID      = config.hasKey("accountID") ? config.getString("accountID") : null;
                mdstrmConfig.distributorId  = config.hasKey("distributorId") ? config.getString("distributorId") : null;
                mdstrmConfig.appName        = config.hasKey("appName") ? config.getString("appName") : null;
                mdstrmConfig.appVersion     = config.hasKey("appVersion") ? config.getString("appVersion") : null;
                // appName takes precedence over an explicit referer; for example referer "web"
                // with appName "myapp" ends with referer "myapp".
                if (mdstrmConfig.appName !=  null) {
                    mdstrmConfig.referer = mdstrmConfig.appName;
                }
                mdstrmConfig.customerID     = config.hasKey("customerID") ? config.getString("customerID") : null;
                mdstrmConfig.analyticsCustom    = config.hasKey("analyticsCustom") ? config.getString("analyticsCustom") : null;
                mdstrmConfig.maxProfile         = config.hasKey("maxProfile") ? config.getString("maxProfile") : null;
                mdstrmConfig.accessToken        = config.hasKey("accessToken") ? config.getString("accessToken") : null;

                // Any string other than "dev", null included, selects PRODUCTION; when the key is
                // absent the library default stays.
                if(config.hasKey("environment")) {
                    String env = config.getString("environment");
                    if ("dev".equals(env))
                        mdstrmConfig.environment = MediastreamPlayerConfig.Environment.DEV;
                    else
                        mdstrmConfig.environment = MediastreamPlayerConfig.Environment.PRODUCTION;
                }

                // When "live" is absent, type keeps the library default rather than becoming VOD.
                if(config.hasKey("live")) {
                    if(config.getBoolean("live"))
                        mdstrmConfig.type = MediastreamPlayerConfig.VideoTypes.LIVE;
                    else
                        mdstrmConfig.type = MediastreamPlayerConfig.VideoTypes.VOD;
                }

                // Only the exact strings "M4A" and "MP3" are recognised; any other value leaves
                // videoFormat untouched.
                if(config.hasKey("audioVideoFormat")) {
                    String format = config.getString("audioVideoFormat");
                    if("M4A".equals(format)) {
                        mdstrmConfig.videoFormat = MediastreamPlayerConfig.AudioVideoFormat.M4A;
                    }
                    if("MP3".equals(format)) {
                        mdstrmConfig.videoFormat = MediastreamPlayerConfig.AudioVideoFormat.MP3;
                    }
                }

                if(config.hasKey("startAt")) {
                    int startAt = config.getInt("startAt");
                    if(startAt > 0)
                        mdstrmConfig.startAt = startAt;
                }

                if(config.hasKey("dvrStart")) {
                    mdstrmConfig.dvrStart = config.getString("dvrStart");
                }

                if(config.hasKey("dvrEnd")) {
                    mdstrmConfig.dvrEnd= config.getString("dvrEnd");
                }
            }
        }
        return mdstrmConfig;
    }

    /**
     * React calls this whenever the config prop changes. Flags go into "extra" only when present,
     * so the view can tell "absent" apart from false. Missing mini-player fields default to "" or
     * false, and "audio" is always written.
     */
    @ReactProp(name="config")
    public void setPlayerConfig(RNMediastreamPlayerView view, ReadableMap playerConfig) {
        // A removed or null config prop leaves the player as it is.
        if (playerConfig == null) return;
        // Configure extra data
        WritableMap extra = Arguments.createMap();
        if(playerConfig.hasKey("shouldSetTimeUpdater"))
            extra.putBoolean("shouldSetTimeUpdater", playerConfig.getBoolean("shouldSetTimeUpdater"));
        if(playerConfig.hasKey("shouldSetDurationUpdater"))
            extra.putBoolean("shouldSetDurationUpdater", playerConfig.getBoolean("shouldSetDurationUpdater"));
        if(playerConfig.hasKey("miniPlayerConfig")) {
            ReadableMap miniPlayerConfig = playerConfig.getMap("miniPlayerConfig");
            extra.putString("name", miniPlayerConfig.hasKey("name") ? miniPlayerConfig.getString("name") : "");
            extra.putString("description", miniPlayerConfig.hasKey("description") ? miniPlayerConfig.getString("description") : "");
            extra.putString("album", miniPlayerConfig.hasKey("album") ? miniPlayerConfig.getString("album") : "");
            extra.putString("image", miniPlayerConfig.hasKey("image") ? miniPlayerConfig.getString("image") : "");
            extra.putString("imageIconUrl", miniPlayerConfig.hasKey("imageIconUrl") ? miniPlayerConfig.getString("imageIconUrl") : "");
            extra.putBoolean("hasWidgetNotifications", miniPlayerConfig.hasKey("hasWidgetNotifications") ? miniPlayerConfig.getBoolean("hasWidgetNotifications") : false);
            extra.putBoolean("setStateNext", miniPlayerConfig.hasKey("setStateNext") ? miniPlayerConfig.getBoolean("setStateNext") : false);
            extra.putBoolean("setStatePrev", miniPlayerConfig.hasKey("setStatePrev") ? miniPlayerConfig.getBoolean("setStatePrev") : false);
        }
        extra.putBoolean("audio", playerConfig.hasKey("audio") ? playerConfig.getBoolean("audio") : false);

        // Get config
        final MediastreamPlayerConfig mdstrmConfig = preparePlayerConfig(playerConfig);

        // Set before the try block, so later commands target this view even if configure or reload
        // throws.
        mdstrmView = view;
        try {
            // needReload picks between a full reload and an in-place configure with the same
            // config and extra data.
            if(mdstrmConfig.needReload){
                mdstrmView.reloadPlayer(mdstrmConfig, extra);
            } else {
                mdstrmView.configure(mdstrmConfig, extra);
            }
        } catch (Exception e) {
            // Failures are only logged; JavaScript receives no error for a bad config.
            Log.d("MDSTRM config ERROR", e.getMessage());
        }
    }

    @ReactMethod
    public void play() {
        try {
            if(mdstrmView != null) {
                mdstrmView.play();
            }
        } catch (Exception e) {
            Log.d("MDSTRM play ERROR", e.getMessage());
        }
    }

    @ReactMethod
    public void pause() {
        try {
            if(mdstrmView != null) {
                mdstrmView.pause();
            }
        } catch (Exception e) {
            Log.d("MDSTRM pause ERROR", e.getMessage());
        }
    }

    /**
     * Unlike the prop setter, this always reloads, whatever needReload says. Mini-player fields
     * are read without hasKey checks, so a missing one throws. A null map also throws, on hasKey.
     * Either way the exception is caught and logged, and no reload happens.
     */
    @ReactMethod
    public void reloadPlayer(final ReadableMap playerConfig) {
        // Configure extra data
        WritableMap extra = Arguments.createMap();
        try {
            if(playerConfig.hasKey("shouldSetTimeUpdater"))
                extra.putBoolean("shouldSetTimeUpdater", playerConfig.getBoolean("shouldSetTimeUpdater"));
            if(playerConfig.hasKey("shouldSetDurationUpdater"))
                extra.putBoolean("shouldSetDurationUpdater", playerConfig.getBoolean("shouldSetDurationUpdater"));
            if(playerConfig.hasKey("miniPlayerConfig")) {
                ReadableMap miniPlayerConfig = playerConfig.getMap("miniPlayerConfig");
                extra.putString("name", miniPlayerConfig.getString("name"));
                extra.putString("description", miniPlayerConfig.getString("description"));
                extra.putString("album", miniPlayerConfig.getString("album"));
                extra.putString("image", miniPlayerConfig.getString("image"));
                extra.putString("imageIconUrl", miniPlayerConfig.getString("imageIconUrl"));
                extra.putBoolean("hasWidgetNotifications", miniPlayerConfig.getBoolean("hasWidgetNotifications"));
                extra.putBoolean("setStateNext", miniPlayerConfig.getBoolean("setStateNext"));
                extra.putBoolean("setStatePrev", miniPlayerConfig.getBoolean("setStatePrev"));
            }
            extra.putBoolean("audio", playerConfig.hasKey("audio") ? playerConfig.getBoolean("audio") : false);


            // Get config
            final MediastreamPlayerConfig mdstrmConfig = preparePlayerConfig(playerConfig);

            // Reload
            if (mdstrmView != null) mdstrmView.reloadPlayer(mdstrmConfig, extra);
        } catch (Exception e) {
            Log.d("MDSTRM reload ERROR", e.getMessage());
        }
    }

    @ReactMethod
    public void toggle() {
        try {
            if(mdstrmView != null) {
                mdstrmView.togglePlayer();
            }
        } catch (Exception e) {
            Log.d("MDSTRM toggle ERROR", e.getMessage());
        }
    }

    /**
     * Resolves with whatever unit the player's getDuration returns. It resolves 0.0 when there is
     * no view. If the call throws, it still resolves with 0 rather than rejecting.
     */
    @ReactMethod
    public void getDuration(Promise promise){
        double duration = 0;

        try {
            if(mdstrmView != null) {
                duration = mdstrmView.mdstrm.getDuration();
                promise.resolve(duration);
            } else {
                promise.resolve(0.0);
            }

        } catch (Exception e) {
            Log.d("MDSTRM duration ERROR", e.getMessage());
            promise.resolve(duration);
        }
    }

    @ReactMethod
    public void getVolume(Promise promise){
        int volumeCalc = 0;

        try {
            if(mdstrmView != null){
                // The player volume is a float scaled to a 0–100 integer by truncation; 0.75 gives
                // 75 and 0.999 gives 99.
                volumeCalc = (int) (mdstrmView.mdstrm.msPlayer.getVolume() * 100);
                promise.resolve(volumeCalc);
            } else {
                promise.resolve(0);
            }
        } catch (Exception e) {
            Log.d("MDSTRM getVolume ERROR", e.getMessage());
            // Resolves 0 on failure because volumeCalc is only updated after a successful read.
            promise.resolve(volumeCalc);
        }
    }

    @ReactMethod
    public void setVolume(int volume) {
        try {
            if(mdstrmView != null) {
                // The inverse of getVolume's scaling: 50 becomes 0.5F. The float literal makes
                // this a float division, since integer division would turn every value below 100
                // into 0.
                mdstrmView.setVolume(volume / 100F);
            }
        } catch (Exception e) {
            Log.d("MDSTRM setVolume ERROR", e.getMessage());
        }
    }

    @ReactMethod
    public void seekTo(double time) {
        try {
            if(mdstrmView != null) {
                // Seconds from JavaScript become milliseconds, truncated toward zero; 12.5 gives
                // 12500 and 0.0009 gives 0.
                mdstrmView.seekTo((long) (time * 1000));
            }
        } catch (Exception e) {
            Log.d("MDSTRM seekTo ERROR", e.getMessage());
        }
    }

    @ReactMethod
    public void enterFullscreen() {
        try {
            if(mdstrmView != null) {
                mdstrmView.enterFullscreen();
            }
        } catch (Exception e) {
            // enterFullscreen and exitFullscreen share this log tag, so the log alone does not
            // tell which one failed.
            Log.d("MDSTRM fullscreen ERROR", e.getMessage());
        }
    }

    @ReactMethod
    public void exitFullscreen() {
        try {
            if(mdstrmView != null) {
                mdstrmView.exitFullscreen();
            }
        } catch (Exception e) {
            Log.d("MDSTRM fullscreen ERROR", e.getMessage());
        }
    }

    @ReactMethod
    public void showSelectorPopup(int selectedIndex) {
        try {
            if(mdstrmView != null) {
                // Goes straight to the view's underlying player object rather than through a
                // wrapper method on the view.
                mdstrmView.mdstrm.showSelectorPopup(selectedIndex);
            }
        } catch (Exception e) {
            Log.d("MDSTRM popup ERROR", e.getMessage());
        }
    }

    @ReactMethod
    public void dismissMediastreamPlayer() {
        try {
            if(mdstrmView != null) {
                // After release, mdstrmView still refers to this view, so later commands are still
                // sent to it.
                mdstrmView.releasePlayer();
            }
        } catch (Exception e) {
            Log.d("MDSTRM dismiss ERROR", e.getMessage());
        }
    }

    @ReactMethod
    public void isPlaying(Promise promise) {
        // Reads the view's isPlaying field as it is when called, and resolves false when no view
        // is set or the read throws.
        Boolean isPlaying = false;

        try {
            if(mdstrmView != null){
                isPlaying = mdstrmView.isPlaying;
                promise.resolve(isPlaying);
            } else {
                promise.resolve(isPlaying);
            }
        } catch (Exception e) {
            Log.d("MDSTRM isPlaying ERROR", e.getMessage());
            promise.resolve(isPlaying);
        }
    }
}
