/*
 * Part of the stand-in for the showcase library (com.github.amlcurran.showcaseview), which is not
 * usable in this build; made by ShowcaseView.Builder.withMaterialRectShowcase. A rectangular
 * highlight the size of a view: its bounds in its parent, moved by offsetX and offsetY into window
 * coordinates (the app passes, e.g., the toolbar and status bar heights as offsetY and a tab
 * strip's negated scroll as offsetX).
 */
package com.github.amlcurran.showcaseview;

import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.view.View;

class RectShowcaseDrawer implements ShowcaseDrawer {

    private final View view;
    private final int offsetY;
    private final int offsetX;

    RectShowcaseDrawer(View view, int offsetY, int offsetX) {
        this.view = view;
        this.offsetY = offsetY;
        this.offsetX = offsetX;
    }

    @Override
    public RectF getShowcaseArea(Point target) {
        return new RectF(view.getLeft() + offsetX, view.getTop() + offsetY,
                view.getRight() + offsetX, view.getBottom() + offsetY);
    }

    @Override
    public void addShowcaseShape(Path path, RectF area) {
        path.addRect(area, Path.Direction.CW);
    }
}
