/* Stand-in for React Native's bridge (a host that can't run on a JVM): only what this project calls. */
package com.facebook.react.bridge;

public class Arguments {
    public static WritableMap createMap() {
        // A plain map is built here, where React Native's createMap gives a native-backed map.
        return new WritableMap();
    }
}
