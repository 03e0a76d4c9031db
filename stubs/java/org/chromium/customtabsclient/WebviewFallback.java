/*
 * Stand-in for the Custom Tabs sample's WebviewFallback (org.chromium.customtabsclient), which is
 * sample code and not a package to be had. Written from the app's calls only: opens the link with a
 * plain ACTION_VIEW intent, for whatever browser is installed.
 */
package org.chromium.customtabsclient;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class WebviewFallback implements CustomTabActivityHelper.CustomTabFallback {

    @Override
    public void openUri(Activity activity, Uri uri) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
