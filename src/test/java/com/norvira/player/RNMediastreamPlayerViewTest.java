/*
 * Tests the view's own behaviour. It covers video playback and audio playback, where audio goes
 * through a foreground service started by intent. It also covers reloading new media into the same
 * view, the duration and time updaters, media errors reaching JavaScript, and the time formatting
 * helpers.
 */
package com.norvira.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerConfig;
import am.mediastre.mediastreamplatformsdkandroid.MediastreamPlayerService;

import android.app.Notification;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.FrameLayout;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

public class RNMediastreamPlayerViewTest extends ReactNativeTestBase {
    @Test
    public void srcConfigPlaysVideo() {
        setConfig("src", SRC, "audio", false);
        // On a normal start the events come in this order: ready, then the duration, then play.
        assertEquals(Arrays.asList("ready", "onDurationUpdate", "play"), eventNames());
        assertEquals(90500.0, resolve(module::getDuration));
    }

    @Test
    public void audioConfigPlaysThroughForegroundService() {
        // In audio mode the view only sends a start intent, so the test itself must start the
        // service before playback begins.
        setConfig("src", SRC, "audio", true, "miniPlayerConfig", map("name", "Song", "album", "Album",
                "hasWidgetNotifications", true, "setStateNext", true));
        module.setVolume(50);
        idle();
        MediastreamPlayerService service = startService();
        assertEquals(Arrays.asList("ready", "onDurationUpdate", "play"), eventNames());
        assertEquals(true, resolve(module::isPlaying));

        Notification notification = shadowOf(service).getLastForegroundNotification();
        // The miniPlayerConfig key name becomes the notification's title.
        assertEquals("Song", notification.extras.getString(Notification.EXTRA_TITLE));
        // Only setStateNext is set, so Next is the one action.
        assertEquals(1, notification.actions.length);
        // Delivering the action's saved intent to onStartCommand acts like a tap on Next, and it
        // reaches JavaScript as onNext.
        service.onStartCommand(shadowOf(notification.actions[0].actionIntent).getSavedIntent(), 0, 2);
        assertTrue(eventNames().contains("onNext"));

        ((FrameLayout) view.getParent()).removeView(view);
        Intent stop = shadowOf(activity.getApplication()).getNextStartedService();
        assertEquals(activity.getPackageName() + ".action.stopforeground", stop.getAction());
    }

    @Test
    public void reloadPutsNewMediaInTheSameView() {
        setConfig("src", SRC, "audio", false);
        addMedia("https://media.example/second.mp4", 30000);
        // With needReload true, the new src plays in the same view: the duration now reads the
        // second media's 30000 ms.
        setConfig("src", "https://media.example/second.mp4", "audio", false, "needReload", true);
        assertEquals(30000.0, resolve(module::getDuration));

        addMedia("https://media.example/third.mp4", 45000);
        module.reloadPlayer(map("src", "https://media.example/third.mp4"));
        idle();
        assertEquals(45000.0, resolve(module::getDuration));

        // After a map that carries miniPlayerConfig, the duration still reads the third media's
        // 45000 ms.
        module.reloadPlayer(map("src", SRC, "miniPlayerConfig", map("name", "Song")));
        idle();
        assertEquals(45000.0, resolve(module::getDuration));

        MediastreamPlayerConfig config = new MediastreamPlayerConfig();
        config.src = SRC;
        // A direct reload with an empty map plays config.src again, so the duration returns to
        // SRC's 90500 ms.
        view.reloadPlayer(config, map());
        idle();
        assertEquals(90500.0, resolve(module::getDuration));
    }

    @Test
    public void durationUpdaterSendsDurationOnEveryTick() throws InterruptedException {
        setConfig("src", SRC, "audio", false, "autoplay", false, "shouldSetDurationUpdater", true);
        // Clearing the events drops the onDurationUpdate sent at prepare, so the one found
        // afterwards comes from the updater after play.
        events.clear();
        module.play();
        idle();
        assertTrue(waitFor("onDurationUpdate"));
        ReadableMap value = events.get(eventNames().indexOf("onDurationUpdate")).getMap("value");
        // 90500 ms truncates to 90 whole seconds, which is 1 minute 30.
        assertEquals(90, value.getInt("val"));
        assertEquals("00:01:30", value.getString("str"));
    }

    @Test
    public void audioModeSendsEndOnceOnTheThirdTickInTheLastSecond() throws InterruptedException {
        addMedia("https://media.example/short.mp3", 1000);
        setConfig("src", "https://media.example/short.mp3", "audio", true, "shouldSetTimeUpdater", true,
                "miniPlayerConfig", map("hasWidgetNotifications", true));
        startService();
        assertTrue(waitFor("end"));
        // Exactly two onTimeUpdate events come before end on the 1000 ms media, so end goes out on
        // the third tick.
        assertEquals(2, Collections.frequency(eventNames().subList(0, eventNames().indexOf("end")), "onTimeUpdate"));

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // Two more seconds of the main looper must not bring a second end.
        assertEquals(1, Collections.frequency(eventNames(), "end"));
    }

    @Test
    public void mediaErrorsAndBufferingReachJavaScript() {
        // The media lasts 60000 ms with no preparation delay. It buffers for 500 ms at 1000 ms,
        // then fails at 2000 ms.
        ShadowMediaPlayer.MediaInfo media = new ShadowMediaPlayer.MediaInfo(60000, 0);
        media.scheduleBufferUnderrunAtOffset(1000, 500);
        media.scheduleErrorAtOffset(2000, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("https://media.example/broken.mp4"), media);
        setConfig("src", "https://media.example/broken.mp4", "audio", false);
        // Advancing 3 s carries playback past both scheduled offsets.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(eventNames().contains("onBuffering"));
        ReadableMap error = events.get(eventNames().indexOf("error")).getMap("value");
        // The error text holds what, MEDIA_ERROR_UNKNOWN (1), and extra, MEDIA_ERROR_IO (-1004).
        assertEquals("Media error 1 (-1004)", error.getString("error"));
        assertEquals(false, resolve(module::isPlaying));
    }

    @Test
    public void formatTimeTruncatesToWholeSecondsAndHoursDoNotWrap() {
        // formatTime takes milliseconds and truncates: 125999 gives 125 s, not 126, which is 2
        // minutes 5 seconds.
        WritableMap time = view.formatTime(125999);
        assertEquals(125, time.getInt("val"));
        assertEquals("00:02:05", time.getString("str"));
        // formatElapsedTime takes seconds: 90000 / 3600 is 25 hours, shown as 25 rather than
        // wrapping to 01.
        assertEquals("25:00:00", view.formatElapsedTime(90000));
    }

    /** Starts the service from the intent that the view sent, as Android would. */
    private MediastreamPlayerService startService() {
        // Robolectric only records started services, so the test builds the service from the
        // recorded start intent. It then runs onStartCommand with startId 1 and idles so that the
        // player prepares and plays.
        Intent start = shadowOf(activity.getApplication()).getNextStartedService();
        MediastreamPlayerService service = Robolectric.buildService(MediastreamPlayerService.class, start)
                .create().startCommand(0, 1).get();
        idle();
        return service;
    }
}
