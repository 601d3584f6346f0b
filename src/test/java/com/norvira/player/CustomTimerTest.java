/*
 * Checks the time updater end to end through the view. With shouldSetTimeUpdater true,
 * onTimeUpdate events arrive from the timer thread and pause stops them. With it false, none
 * arrive.
 */
package com.norvira.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CustomTimerTest extends ReactNativeTestBase {
    @Test
    public void enabledTimerTicksWhilePlaying() throws InterruptedException {
        setConfig("src", SRC, "audio", false, "shouldSetTimeUpdater", true);
        assertTrue(waitFor("onTimeUpdate"));
        // The last event is the tick that waitFor has just seen, and its position formats in whole
        // seconds.
        assertEquals("00:00:00", events.get(events.size() - 1).getMap("value").getString("str"));

        module.pause();
        idle();
        assertTimeUpdatesStopped();
    }

    @Test
    public void disabledTimerSendsNothing() throws InterruptedException {
        setConfig("src", SRC, "audio", false, "shouldSetTimeUpdater", false);
        assertTrue(eventNames().contains("play"));
        // 300 ms is room for the zero-delay first tick that an enabled timer would send at once,
        // so its absence shows no timer was started.
        Thread.sleep(300);
        assertFalse(eventNames().contains("onTimeUpdate"));
    }
}
