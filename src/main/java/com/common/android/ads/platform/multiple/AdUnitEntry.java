/*
 * Maps vendor numbers to names for logs: 1, 2, 4 and 5 have names, and any other number, such as
 * 3, gives UNKNOWN.
 */
package com.common.android.ads.platform.multiple;

public class AdUnitEntry {

    /**
     * The vendor's name for logs.
     */
    public static String getVendorKey(int vendor) {
        switch (vendor) {
            case 1:
                return "DFP";
            case 2:
                return "FAN";
            case 4:
                return "FAN_NATIVE";
            case 5:
                return "MOPUB";
            default:
                return "UNKNOWN";
        }
    }
}
