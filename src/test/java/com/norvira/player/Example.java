/*
 * Runs a session with autoplay off and startAt 5: play, query, pause, query, then dismiss,
 * printing the events and query answers in order.
 */
package com.norvira.player;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.WritableMap;

import org.junit.Test;

/**
 * The README's example: an app's JavaScript sets the config prop of RNMediastreamPlayer, listens
 * to onChange and calls the player's commands. It asserts nothing, so the normal test run leaves
 * it out: mvn -q test -Dtest=Example
 */
public class Example extends ReactNativeTestBase {
    @Override
    protected void onChange(WritableMap event) {
        // This override does not call the base method, so events is never filled and eventNames
        // sees nothing in this class.
        System.out.println("onChange " + event);
    }

    @Test
    public void run() {
        setConfig("src", SRC, "autoplay", false, "audio", false, "startAt", 5);
        // Every query resolves this one lambda, so the printed lines follow the order of the
        // calls.
        Promise print = value -> System.out.println("promise " + value);
        module.play();
        // play and pause take effect for isPlaying only after the main looper runs, so idle
        // separates each command from the next query.
        idle();
        module.getDuration(print);
        module.isPlaying(print);
        module.pause();
        idle();
        module.isPlaying(print);
        module.dismissMediastreamPlayer();
    }
}
