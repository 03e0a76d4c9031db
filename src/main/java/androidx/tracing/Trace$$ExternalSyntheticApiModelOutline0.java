/*
 * Static helpers that each forward one call to a platform method on the object passed in, or set
 * one field on it. They keep no state between calls, so they can be called in any order.
 */
package androidx.tracing;

import android.view.View;
import android.view.WindowInsets;
import android.view.inputmethod.EditorInfo;

import androidx.drawerlayout.widget.DrawerLayout;

import br.gov.miterio.receita.eprocesso.fcm.ProcessoMessagingService;
import br.gov.miterio.receita.eprocesso.ui.activity.SplashActivity;
import br.gov.miterio.receita.rfb.ui.widget.ExpandableCardView;

public final /* synthetic */ class Trace$$ExternalSyntheticApiModelOutline0 {
    /**
     * Resolves the resource id against the service's own context and returns the packed ARGB color
     * int.
     */
    public static int m(ProcessoMessagingService processoMessagingService, int id) {
        return processoMessagingService.getColor(id);
    }

    /**
     * Returns null when the drawer is not attached to a window.
     */
    public static WindowInsets m(DrawerLayout drawerLayout) {
        return drawerLayout.getRootWindowInsets();
    }

    /**
     * The outcome arrives later in the activity's permission-result callback, tagged with this
     * requestCode.
     */
    public static void m(SplashActivity splashActivity, String[] permissions, int requestCode) {
        splashActivity.requestPermissions(permissions, requestCode);
    }

    public static void m(ExpandableCardView expandableCardView, float elevation) {
        expandableCardView.setElevation(elevation);
    }

    public static void m(DrawerLayout drawerLayout, View.OnApplyWindowInsetsListener onApplyWindowInsetsListener) {
        drawerLayout.setOnApplyWindowInsetsListener(onApplyWindowInsetsListener);
    }

    /**
     * Stores the caller's array reference itself, so later edits to that array show up in the
     * editor info.
     */
    public static void m(EditorInfo editorInfo, String[] contentMimeTypes) {
        editorInfo.contentMimeTypes = contentMimeTypes;
    }
}
