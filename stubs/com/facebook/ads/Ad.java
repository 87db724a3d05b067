/* Stand-in for the Audience Network SDK (see stubs/ in the README). */
package com.facebook.ads;

/** A loaded or loading ad, as the listeners receive it. */
public interface Ad {
}
