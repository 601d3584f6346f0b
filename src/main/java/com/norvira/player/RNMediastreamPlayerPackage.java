/*
 * Registers the player with React Native. createNativeModules supplies the object whose methods
 * JavaScript calls, and createViewManagers supplies the object that creates the view and applies
 * its config prop. Each call builds its own instance, so neither role holds a reference to the
 * other.
 */
package com.norvira.player;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Added to the app's package list. The view manager and the commands' module are two instances of
 * RNMediastreamPlayerViewManager, joined by its static mdstrmView.
 */
public class RNMediastreamPlayerPackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.<NativeModule>singletonList(new RNMediastreamPlayerViewManager());
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.<ViewManager>singletonList(new RNMediastreamPlayerViewManager());
    }
}
