/* Stand-in for the Audience Network SDK (see stubs/ in the README). */
package com.facebook.ads;

import java.util.HashSet;
import java.util.Set;

public class AdSettings {
    private static final Set<String> sTestDevices = new HashSet<>();

    public static void addTestDevice(String deviceHash) {
        sTestDevices.add(deviceHash);
    }
}
