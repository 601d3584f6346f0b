/*
 * Drives a repeating callback. startTimer asks the factory for a fresh TimerTask and schedules it
 * on a new java.util.Timer, and endTimer cancels that Timer. Both methods are synchronized on the
 * instance, so the timer field is only read or swapped under that lock.
 */
package com.norvira.player;

import java.util.Timer;

/**
 * Runs the factory's task once a second, starting at once, while started. A disabled timer runs
 * nothing.
 */
public class CustomTimer {
    private static final long PERIOD_MS = 1000;

    private final ICustomTaskFactory factory;
    private final boolean enabled;
    private Timer timer = null;

    public CustomTimer(ICustomTaskFactory factory, boolean enabled) {
        this.factory = factory;
        this.enabled = enabled;
    }

    /**
     * A second start replaces the running timer, so only one ever runs.
     */
    public synchronized void startTimer() {
        if (!enabled) return;
        endTimer();
        timer = new Timer();
        // Ticks run on the Timer's own background thread, never on the caller's, so the task must
        // not assume it runs on the thread that started it.
        timer.scheduleAtFixedRate(factory.getNewTask(), 0, PERIOD_MS);
    }

    public synchronized void endTimer() {
        if (timer != null) {
            timer.cancel();
            // Clearing the field makes a repeated endTimer, or one called before any start, do
            // nothing.
            timer = null;
        }
    }
}
