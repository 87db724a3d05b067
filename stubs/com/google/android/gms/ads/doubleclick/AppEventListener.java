/* Stand-in for the Google Mobile Ads SDK (see stubs/ in the README). */
package com.google.android.gms.ads.doubleclick;

public interface AppEventListener {
    void onAppEvent(String name, String data);
}
