/* Stand-in for React Native's bridge (a host that can't run on a JVM): only what this project calls. */
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;

import java.util.HashMap;
import java.util.Map;

/** The app's context, plus the current activity and the JavaScript side's modules. */
public class ReactContext extends ContextWrapper {
    private final Map<Class<?>, JavaScriptModule> jsModules;

    public ReactContext(Context base) {
        super(base);
        this.jsModules = new HashMap<>();
    }

    /** A context on another base that shares the JavaScript side of reactContext. */
    protected ReactContext(Context base, ReactContext reactContext) {
        super(base);
        this.jsModules = reactContext.jsModules;
    }

    public Activity getCurrentActivity() {
        // This returns the base context when it is an activity, while React Native returns the
        // current activity it tracks through host resume.
        return getBaseContext() instanceof Activity ? (Activity) getBaseContext() : null;
    }

    /** Where the JavaScript side registers what receives the calls of a module. */
    public <T extends JavaScriptModule> void registerJSModule(Class<T> type, T module) {
        jsModules.put(type, module);
    }

    public <T extends JavaScriptModule> T getJSModule(Class<T> type) {
        // An unregistered type gives null here, where React Native hands back a proxy that sends
        // the calls to JavaScript.
        return type.cast(jsModules.get(type));
    }
}
