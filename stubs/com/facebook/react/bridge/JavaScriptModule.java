/* Stand-in for React Native's bridge (a host that can't run on a JVM): only what this project calls. */
package com.facebook.react.bridge;

/** A module whose calls go to the JavaScript side. */
public interface JavaScriptModule {
}
