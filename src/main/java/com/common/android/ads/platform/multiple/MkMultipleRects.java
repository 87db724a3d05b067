package com.common.android.ads.platform.multiple;

/**
 * The group a rect slot belongs to (SingleRect.Builder.setManager).
 */
public class MkMultipleRects {
}
