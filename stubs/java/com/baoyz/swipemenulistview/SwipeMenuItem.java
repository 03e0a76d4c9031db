/*
 * Stand-in for the swipe menu list library's SwipeMenuItem (com.baoyz.swipemenulistview), which is
 * not available to this build. Written from the app's calls only: one button of a row's swipe menu
 * (background, width in pixels, icon, title with its size in sp and color).
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {

    private final Context context;
    private Drawable background;
    private int width;
    private Drawable icon;
    private String title;
    private int titleSize;
    private int titleColor;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    /**
     * A drawable or color resource.
     */
    public void setBackground(int resId) {
        this.background = context.getDrawable(resId);
    }

    public Drawable getBackground() {
        return background;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    /**
     * The drawable is mutated, so tinting it leaves other users of the resource alone.
     */
    public void setIcon(int resId) {
        Drawable drawable = context.getDrawable(resId);
        this.icon = drawable != null ? drawable.mutate() : null;
    }

    public Drawable getIcon() {
        return icon;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public int getTitleSize() {
        return titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public int getTitleColor() {
        return titleColor;
    }
}
