/*
 * Groups small view and link helpers. servidor rewrites the host of a service address from a
 * system property, and two methods read a view's position in its window. One method converts dp to
 * pixels with integer math, and openLink shows a page in a Custom Tab themed with the app colors
 * through CustomTabActivityHelper.
 */
package br.gov.miterio.receita.eprocesso.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import androidx.browser.customtabs.CustomTabColorSchemeParams;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;

import br.gov.miterio.receita.eprocesso.R;

import org.chromium.customtabsclient.CustomTabActivityHelper;
import org.chromium.customtabsclient.WebviewFallback;

public final class Utils {

    private static final String TAG = Utils.class.getSimpleName();

    private Utils() { }

    /**
     * The system property servicos.rfb.url (scheme, host and port, such as https://localhost:8443)
     * replaces those of the given address; without it the address stays as it is.
     */
    public static String servidor(String url) {
        String servidor = System.getProperty("servicos.rfb.url");
        // Only lowercase schemes match, and the match stops at the first slash after the
        // authority, so path and query are kept.
        return servidor == null || servidor.isEmpty() ? url : url.replaceFirst("^[a-z]+://[^/]+", servidor);
    }

    /**
     * getLocationInWindow fills x then y; index 1 is the top edge relative to the window, not the
     * screen. getLocationLeft below makes the same call and reads index 0.
     */
    public static int getLocationTop(View view){
        int[] location = new int[]{0, 0};

        view.getLocationInWindow(location);

        return location[1];
    }

    public static int getLocationLeft(View view){
        int[] location = new int[]{0, 0};

        view.getLocationInWindow(location);

        return location[0];
    }

    /**
     * Integer division truncates: 1 dp at 240 dpi gives 1 px, not 1.5.
     */
    public static int convertDpToPixel(int dp, Context context){
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();

        // Multiplies before dividing, so at 240 dpi 10 dp yields 15 px.
        return dp * metrics.densityDpi / DisplayMetrics.DENSITY_DEFAULT;
    }

    public static void openLink(Context context, String link) {

        // The same colors are used for the default and dark schemes, so the toolbar looks the same
        // in dark mode.
        CustomTabColorSchemeParams params = new CustomTabColorSchemeParams.Builder()
                .setToolbarColor(ContextCompat.getColor(context, R.color.ColorPrimary))
                .setSecondaryToolbarColor(ContextCompat.getColor(context, R.color.ColorPrimaryDark))
                .build();

        CustomTabsIntent.Builder intentBuilder = new CustomTabsIntent.Builder();
        intentBuilder.setDefaultColorSchemeParams(params);
        intentBuilder.setColorSchemeParams(CustomTabsIntent.COLOR_SCHEME_DARK, params);
        intentBuilder.setShowTitle(true);

        try {
            // context is cast to Activity; a non-Activity context throws ClassCastException, which
            // the catch logs along with any other failure, and no page opens.
            CustomTabActivityHelper.openCustomTab(
                    (Activity) context, intentBuilder.build(), link, new WebviewFallback());
        } catch (Exception e) {

            Log.e(TAG, (e.getMessage() != null ? e.getMessage() : ""));
        }
    }
}
