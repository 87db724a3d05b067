/* Stand-in for the Audience Network SDK (see stubs/ in the README). */
package com.facebook.ads;

public class AdSettings {
    public static void addTestDevice(String deviceHash) {
        // The stand-in serves every device alike.
    }
}
