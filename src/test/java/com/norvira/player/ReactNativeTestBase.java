/*
 * Every test class extends this one. Before each test it registers SRC with ShadowMediaPlayer,
 * builds an activity, and sets up a React context whose event emitter feeds onChange. It then gets
 * the package's view manager and module, and creates a view set as the activity's content. Tests
 * drive the view through setConfig and module calls, run queued main-thread work with idle, and
 * read events back by name.
 */
package com.norvira.player;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Does React Native's part: the app's package list, the view on an activity, the JavaScript side
 * that receives each onChange event, prop updates and command calls.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ReactNativeTestBase {
    static final String SRC = "https://media.example/video.mp4";
    /**
     * The duration registered for SRC; queries report it as 90500.0 ms.
     */
    static final int DURATION_MS = 90500;

    /**
     * Timer ticks add events from the Timer thread while the test thread reads them, so the list
     * copies on write.
     */
    protected final List<WritableMap> events = new CopyOnWriteArrayList<>();
    protected Activity activity;
    protected RNMediastreamPlayerViewManager viewManager;
    protected RNMediastreamPlayerViewManager module;
    protected RNMediastreamPlayerView view;

    @Before
    public void startReactNative() {
        // Registered before the view exists, so that the player can prepare SRC and report its
        // duration.
        addMedia(SRC, DURATION_MS);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ReactApplicationContext reactContext = new ReactApplicationContext(activity.getApplication());
        // Every event JavaScript would receive goes to onChange with its tag and event name
        // dropped, so tests tell events apart by the map's name entry.
        reactContext.registerJSModule(RCTEventEmitter.class, (tag, eventName, event) -> onChange(event));
        RNMediastreamPlayerPackage reactPackage = new RNMediastreamPlayerPackage();
        viewManager = (RNMediastreamPlayerViewManager) reactPackage.createViewManagers(reactContext).get(0);
        module = (RNMediastreamPlayerViewManager) reactPackage.createNativeModules(reactContext).get(0);
        view = viewManager.createView(7, new ThemedReactContext(reactContext, activity));
        // Attaching gives the view a parent; removing it from that parent is how the audio test
        // stops the service.
        activity.setContentView(view);
    }

    /**
     * A subclass that overrides this without calling it leaves events empty.
     */
    protected void onChange(WritableMap event) {
        events.add(event);
    }

    static void addMedia(String src, int durationMs) {
        // The MediaInfo's second argument is the preparation delay; zero lets prepare complete on
        // the next idle.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(src), new ShadowMediaPlayer.MediaInfo(durationMs, 0));
    }

    /** A JavaScript object: numbers become doubles, as they cross the bridge. */
    static WritableMap map(Object... keysAndValues) {
        WritableMap map = Arguments.createMap();
        // Arguments come in key, value pairs, so an odd count runs past the array's end.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String key = (String) keysAndValues[i];
            Object value = keysAndValues[i + 1];
            if (value instanceof Boolean) map.putBoolean(key, (Boolean) value);
            else if (value instanceof Number) map.putDouble(key, ((Number) value).doubleValue());
            else if (value instanceof WritableMap) map.putMap(key, (WritableMap) value);
            else map.putString(key, (String) value);
        }
        return map;
    }

    protected void setConfig(Object... keysAndValues) {
        // This is the config prop's setter. The idle that follows lets the player prepare and
        // autoplay, so ready and play are already recorded when it returns.
        viewManager.setPlayerConfig(view, map(keysAndValues));
        idle();
    }

    protected static void idle() {
        // Runs everything posted to the main looper, including the player's posted prepare; timer
        // ticks run on their own thread and do not wait for this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected List<String> eventNames() {
        List<String> names = new ArrayList<>();
        // Rebuilt on each call by iterating a snapshot, so it cannot fail while the timer thread
        // adds events.
        for (WritableMap event : events) names.add(event.getString("name"));
        return names;
    }

    /** Waits for a timer's event, which comes from the timer's own thread. */
    protected boolean waitFor(String name) throws InterruptedException {
        // Polls every 10 ms for at most 300 rounds, about 3 s, then checks once more.
        for (int i = 0; i < 300 && !eventNames().contains(name); i++) Thread.sleep(10);
        return eventNames().contains(name);
    }

    /** A tick already running may still land; after it, none comes. */
    protected void assertTimeUpdatesStopped() throws InterruptedException {
        // The first 100 ms lets an in-flight tick land before clearing. The next 1200 ms is longer
        // than the 1000 ms period, so a live timer would tick again within it.
        Thread.sleep(100);
        events.clear();
        Thread.sleep(1200);
        assertFalse(eventNames().contains("onTimeUpdate"));
    }

    protected static Object resolve(Consumer<Promise> command) {
        Object[] result = new Object[1];
        // Works only for commands that resolve on the calling thread, because result[0] is read
        // right after accept; a later resolution, or none, leaves null.
        command.accept(value -> result[0] = value);
        return result[0];
    }
}
