/*
 * Tests how the view manager turns the config map into the player's config, how its commands reach
 * the view's player, and what commands do with no view. playerConfig applies a map and reads back,
 * by reflection, the config the current player was built with. Each assertion therefore checks
 * what reached the player, not what was in the map.
 */
package com.norvira.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerConfig;
import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerConfig.AudioVideoFormat;
import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerConfig.Environment;
import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerConfig.VideoTypes;

import android.app.AlertDialog;
import android.media.MediaPlayer;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

public class RNMediastreamPlayerViewManagerTest extends ReactNativeTestBase {
    /** The config that the view's player was built with. */
    private MediastreamPlayerConfig playerConfig(Object... keysAndValues) {
        setConfig(keysAndValues);
        return ReflectionHelpers.getField(view.mdstrm, "config");
    }

    @Test
    public void idConfigReachesThePlayer() {
        // In id mode the id itself becomes the data source, so "media-id" must be registered for
        // the player to prepare and send ready and play.
        addMedia("media-id", DURATION_MS);
        MediastreamPlayerConfig config = playerConfig("id", "media-id", "accountID", "account", "environment", "dev",
                "live", true, "audioVideoFormat", "MP3", "appName", "app", "referer", "web", "startAt", 12,
                "dvrStart", "2026-12-01T00:00:00Z", "audio", false);
        assertEquals("media-id", config.id);
        assertEquals("account", config.accountID);
        assertEquals(Environment.DEV, config.environment);
        assertEquals(VideoTypes.LIVE, config.type);
        assertEquals(AudioVideoFormat.MP3, config.videoFormat);
        // In id mode, config.referer carries the appName value, app, not the referer key's value,
        // web.
        assertEquals("app", config.referer);
        assertEquals(12, config.startAt);
        assertEquals("2026-12-01T00:00:00Z", config.dvrStart);
        // The map has no autoplay key, yet play follows ready, so playback starts without one.
        assertEquals(Arrays.asList("ready", "onDurationUpdate", "play"), eventNames());
        // startAt is in seconds and is applied once the player is prepared: 12 becomes a 12000 ms
        // position.
        assertEquals(12000, view.mdstrm.getCurrentPosition());
    }

    @Test
    public void idConfigRules() {
        MediastreamPlayerConfig config = playerConfig("id", "media-id", "environment", "Dev", "audioVideoFormat", "OGG",
                "startAt", 0, "audio", false);
        // "Dev" differs from "dev" only in case and still gives PRODUCTION, while an absent
        // environment key gives null.
        assertEquals(Environment.PRODUCTION, config.environment);
        // With no live key the type stays null, while live false gives VOD; an unknown format such
        // as OGG leaves videoFormat null.
        assertNull(config.type);
        assertNull(config.videoFormat);
        assertEquals(0, config.startAt);
        assertEquals(VideoTypes.VOD, playerConfig("id", "media-id", "live", false, "audio", false).type);
        assertNull(playerConfig("id", "media-id", "audio", false).environment);

        MediastreamPlayerConfig kept = ReflectionHelpers.getField(view.mdstrm, "config");
        // A null config is ignored: the view keeps the same player, and that player keeps the same
        // config object.
        viewManager.setPlayerConfig(view, null);
        assertEquals(kept, ReflectionHelpers.getField(view.mdstrm, "config"));
    }

    @Test
    public void srcConfigIgnoresIdKeys() {
        MediastreamPlayerConfig config = playerConfig("src", SRC, "id", "media-id", "appName", "app", "referer", "web",
                "live", true, "startAt", -5, "audio", false);
        // In src mode, id, appName and live are dropped, while referer is kept as given.
        assertEquals(SRC, config.src);
        assertNull(config.id);
        assertNull(config.appName);
        assertNull(config.type);
        assertEquals("web", config.referer);
        // A negative startAt of -5 ends up as 0.
        assertEquals(0, config.startAt);
    }

    @Test
    public void playPauseToggleSeekAndVolume() {
        setConfig("src", SRC, "autoplay", false, "audio", false);
        // With autoplay false, the player is prepared but not playing.
        assertEquals(false, resolve(module::isPlaying));
        module.play();
        idle();
        assertEquals(true, resolve(module::isPlaying));
        module.pause();
        idle();
        module.toggle();
        idle();
        module.toggle();
        idle();
        // Starting from pause, the first toggle plays and the second pauses, each sending its own
        // event.
        assertEquals(Arrays.asList("ready", "onDurationUpdate", "play", "pause", "play", "pause"), eventNames());
        assertEquals(false, resolve(module::isPlaying));

        // seekTo takes seconds: 12.5 becomes 12500 ms.
        module.seekTo(12.5);
        idle();
        assertEquals(12500, view.mdstrm.getCurrentPosition());
        module.setVolume(50);
        idle();
        // The volume reads back as the same number that was set, 50.
        assertEquals(50, resolve(module::getVolume));
        assertEquals(90500.0, resolve(module::getDuration));
    }

    @Test
    public void fullscreenSelectorAndDismiss() throws InterruptedException {
        setConfig("src", SRC, "audio", false, "shouldSetTimeUpdater", true);
        // Both commands are queued before a single idle, and both events still arrive.
        module.enterFullscreen();
        module.exitFullscreen();
        idle();
        assertTrue(eventNames().containsAll(Arrays.asList("onFullscreen", "offFullscreen")));

        module.showSelectorPopup(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // Item 1 of the track list is the checked one, as passed to showSelectorPopup.
        assertEquals(1, dialog.getListView().getCheckedItemPosition());

        // Read before dismissing, so the check is made on the player that was live.
        MediaPlayer mediaPlayer = ReflectionHelpers.getField(view.mdstrm, "mediaPlayer");
        module.dismissMediastreamPlayer();
        // Dismissal releases the player at once, with no idle needed, and also stops the time
        // updater.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(mediaPlayer).getState());
        assertTimeUpdatesStopped();
    }

    @Test
    public void commandsWithNoViewResolveDefaults() {
        // Clearing the static link between module and view leaves the commands with no view.
        RNMediastreamPlayerViewManager.mdstrmView = null;
        module.play();
        module.seekTo(3);
        module.dismissMediastreamPlayer();
        // resolve gives null when a command never resolves, so 0.0, 0 and false show that each
        // query still answered with a default.
        assertEquals(0.0, resolve(module::getDuration));
        assertEquals(0, resolve(module::getVolume));
        assertEquals(false, resolve(module::isPlaying));
    }
}
