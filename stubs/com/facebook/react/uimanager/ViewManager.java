/* Stand-in for React Native's bridge (a host that can't run on a JVM): only what this project calls. */
package com.facebook.react.uimanager;

import android.view.View;

import com.facebook.react.bridge.NativeModule;

import java.util.Map;

public abstract class ViewManager<T extends View> implements NativeModule {
    protected abstract T createViewInstance(ThemedReactContext reactContext);

    /** The view gets the JavaScript side's tag as its id, which routes its events. */
    public T createView(int reactTag, ThemedReactContext reactContext) {
        // No event emitters are added and no initial props are applied here, unlike React Native's
        // createView.
        T view = createViewInstance(reactContext);
        view.setId(reactTag);
        return view;
    }

    public Map getExportedCustomBubblingEventTypeConstants() {
        return null;
    }
}
