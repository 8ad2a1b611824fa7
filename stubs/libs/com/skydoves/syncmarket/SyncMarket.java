/*
 * Stand-in for the SyncMarket library (not served by any registry here), which compares the
 * installed version with the app store's. The store can't be reached here, so the store's
 * version is taken to be the installed one, read from the package manager: no update is offered.
 */
package com.skydoves.syncmarket;

import android.content.Context;
import android.content.pm.PackageManager;

public class SyncMarket {
    private static String installedVersion;
    private static String marketVersion;

    public static void Initialize(Context context) {
        try {
            installedVersion = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            installedVersion = null;
        }
        marketVersion = installedVersion;
    }

    public static boolean isVersionEqual() {
        return installedVersion != null && installedVersion.equals(marketVersion);
    }

    public static String getMarketVersion() {
        return marketVersion;
    }
}
