/*
 * Builds the module and view manager through the package, as React Native would, and checks that a
 * config set on the view is seen by a command sent to the module.
 */
package com.norvira.player;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

public class RNMediastreamPlayerPackageTest extends ReactNativeTestBase {
    @Test
    public void registersViewManagerAndCommandsOnOneView() {
        assertEquals("RNMediastreamPlayer", viewManager.getName());
        setConfig("src", SRC, "audio", false);
        // 90500.0 is DURATION_MS as a double, read through the module although only the view
        // manager received the config.
        assertEquals(90500.0, resolve(module::getDuration));

        Map<?, ?> topChange = (Map<?, ?>) viewManager.getExportedCustomBubblingEventTypeConstants().get("topChange");
        Map<?, ?> names = (Map<?, ?>) topChange.get("phasedRegistrationNames");
        assertEquals("onChange", names.get("bubbled"));
    }
}
