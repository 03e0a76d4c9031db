/*
 * Builds items for the swipe menu library. Action items get the primary color background, a
 * white-tinted icon and a small white title, and separators are plain white strips; widths are
 * converted from dp to pixels.
 */
package br.gov.miterio.receita.eprocesso.util;

import android.content.Context;
import android.util.TypedValue;

import br.gov.miterio.receita.eprocesso.R;

import com.baoyz.swipemenulistview.SwipeMenuItem;

public final class SwipeMenuUtil {

    private SwipeMenuUtil() { }

    public static SwipeMenuItem getSwipeMenuItem(Context context, int idIcon, String titulo) {
        SwipeMenuItem swipeMenuItem = new SwipeMenuItem(context.getApplicationContext());
        swipeMenuItem.setBackground(R.color.ColorPrimary);
        // 60 dp becomes 90 px on a screen with density 1.5.
        swipeMenuItem.setWidth(dp2px(context, 60));
        swipeMenuItem.setIcon(idIcon);
        swipeMenuItem.getIcon().setTint(context.getResources().getColor(android.R.color.white, null));
        swipeMenuItem.setTitle(titulo);
        swipeMenuItem.setTitleSize(10);
        swipeMenuItem.setTitleColor(context.getResources().getColor(android.R.color.white, null));
        return swipeMenuItem;
    }

    public static SwipeMenuItem getSwipeMenuItemSeparator(Context context) {
        SwipeMenuItem swipeMenuItem = new SwipeMenuItem(context.getApplicationContext());
        swipeMenuItem.setBackground(android.R.color.white);
        // One dp wide, so the separator stays a thin line at any density.
        swipeMenuItem.setWidth(dp2px(context, 1));
        return swipeMenuItem;
    }

    /**
     * applyDimension scales by display density and returns a float; the cast truncates, so 1 dp at
     * density 1.5 gives 1 px.
     */
    private static int dp2px(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }
}
