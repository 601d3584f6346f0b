/* Stand-in for React Native's bridge (a host that can't run on a JVM): only what this project calls. */
package com.facebook.react.bridge;

public class WritableMap extends ReadableMap {
    public void putBoolean(String key, boolean value) {
        values.put(key, value);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public void putDouble(String key, double value) {
        values.put(key, value);
    }

    public void putMap(String key, ReadableMap value) {
        // Any ReadableMap is kept as is, while React Native's native map accepts only native maps.
        values.put(key, value);
    }
}
