/*
 * Stand-in for the view badge library's BadgeView (com.readystatesoftware.viewbadger), which is not
 * available to this build. Written from the app's calls only: a small rounded TextView laid over the
 * top right corner of a target view (the one position the app asks for), within the badge margins.
 * The target is put, in its place in its parent, inside a FrameLayout that also holds the badge.
 * The badge starts hidden; show, hide and toggle change that.
 */
package com.readystatesoftware.viewbadger;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public class BadgeView extends TextView {

    private static final int DEFAULT_MARGIN_DIP = 5;
    private static final int DEFAULT_CORNER_RADIUS_DIP = 8;
    private static final int DEFAULT_PADDING_DIP = 5;
    /**
     * Above a raised button even while it is pressed, so the badge is drawn over its target.
     */
    private static final int ELEVATION_DIP = 10;
    private static final int DEFAULT_BADGE_COLOR = Color.parseColor("#CCFF0000");

    private int horizontalBadgeMargin;
    private int verticalBadgeMargin;

    public BadgeView(Context context, View target) {
        super(context);

        horizontalBadgeMargin = dipToPixels(DEFAULT_MARGIN_DIP);
        verticalBadgeMargin = horizontalBadgeMargin;

        float radius = dipToPixels(DEFAULT_CORNER_RADIUS_DIP);
        float[] radii = new float[]{radius, radius, radius, radius, radius, radius, radius, radius};
        ShapeDrawable background = new ShapeDrawable(new RoundRectShape(radii, null, null));
        background.getPaint().setColor(DEFAULT_BADGE_COLOR);
        setBackground(background);

        setTypeface(Typeface.DEFAULT_BOLD);
        int padding = dipToPixels(DEFAULT_PADDING_DIP);
        setPadding(padding, 0, padding, 0);
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
        setElevation(dipToPixels(ELEVATION_DIP));
        setOutlineProvider(null);
        setVisibility(View.GONE);

        attachTo(target);
    }

    private void attachTo(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        int index = parent.indexOfChild(target);
        ViewGroup.LayoutParams targetParams = target.getLayoutParams();

        parent.removeView(target);
        FrameLayout container = new FrameLayout(getContext());
        parent.addView(container, index, targetParams);
        container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(this, createLayoutParams());
    }

    private FrameLayout.LayoutParams createLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.RIGHT | Gravity.TOP;
        params.setMargins(horizontalBadgeMargin, verticalBadgeMargin, horizontalBadgeMargin, verticalBadgeMargin);
        return params;
    }

    /**
     * The badge sits at the top right corner (2), the one position the app asks for.
     */
    public void setBadgePosition(int badgePosition) {
    }

    public void setBadgeMargin(int horizontal, int vertical) {
        this.horizontalBadgeMargin = horizontal;
        this.verticalBadgeMargin = vertical;
        setLayoutParams(createLayoutParams());
    }

    public int getHorizontalBadgeMargin() {
        return horizontalBadgeMargin;
    }

    public int getVerticalBadgeMargin() {
        return verticalBadgeMargin;
    }

    public void show() {
        setVisibility(View.VISIBLE);
    }

    public void hide() {
        setVisibility(View.GONE);
    }

    public void toggle() {
        if (getVisibility() == View.VISIBLE) {
            hide();
        } else {
            show();
        }
    }

    private int dipToPixels(int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
    }
}
