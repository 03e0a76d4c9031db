/*
 * Stand-in for the Custom Tabs sample helper CustomTabActivityHelper (org.chromium.customtabsclient),
 * which is sample code and not a package to be had. Written from the app's calls only: opens a link
 * in a Custom Tab when an installed browser supports them, else hands it to the fallback.
 */
package org.chromium.customtabsclient;

import android.app.Activity;
import android.net.Uri;

import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;

public class CustomTabActivityHelper {

    /**
     * Opens a link when no browser supporting Custom Tabs is installed.
     */
    public interface CustomTabFallback {
        void openUri(Activity activity, Uri uri);
    }

    private CustomTabActivityHelper() { }

    public static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent, String url, CustomTabFallback fallback) {
        openCustomTab(activity, customTabsIntent, Uri.parse(url), fallback);
    }

    public static void openCustomTab(Activity activity, CustomTabsIntent customTabsIntent, Uri uri, CustomTabFallback fallback) {
        String packageName = CustomTabsClient.getPackageName(activity, null);
        if (packageName == null) {
            if (fallback != null) {
                fallback.openUri(activity, uri);
            }
        } else {
            customTabsIntent.intent.setPackage(packageName);
            customTabsIntent.launchUrl(activity, uri);
        }
    }
}
