// Stands in for com.flexganttfx.core.FlexGanttFX: only keeps the licence key the program sets; this stand-in has nothing to unlock.
package com.flexganttfx.core;

public final class FlexGanttFX {
    private static String licenseKey;

    private FlexGanttFX() {
    }

    public static boolean isLicenseKeySet() {
        return licenseKey != null;
    }

    public static void setLicenseKey(String key) {
        licenseKey = key;
    }
}
