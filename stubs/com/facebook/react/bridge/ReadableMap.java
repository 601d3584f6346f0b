/* Stand-in for React Native's bridge (a host that can't run on a JVM): only what this project calls. */
package com.facebook.react.bridge;

import java.util.HashMap;
import java.util.Map;
import java.util.NoSuchElementException;

/** A JavaScript object: a getter on a missing key throws, and a JavaScript number is a double. */
public class ReadableMap {
    protected final Map<String, Object> values = new HashMap<>();

    public boolean hasKey(String name) {
        return values.containsKey(name);
    }

    private Object get(String name) {
        // This throws NoSuchElementException, where React Native throws its NoSuchKeyException.
        if (!values.containsKey(name)) throw new NoSuchElementException("No such key: " + name);
        return values.get(name);
    }

    public String getString(String name) {
        return (String) get(name);
    }

    public boolean getBoolean(String name) {
        return (Boolean) get(name);
    }

    public int getInt(String name) {
        return ((Double) get(name)).intValue();
    }

    public ReadableMap getMap(String name) {
        return (ReadableMap) get(name);
    }

    @Override
    public String toString() {
        return values.toString();
    }
}
