/*
 * Stand-in for the showcase library's ShowcaseDrawer (com.github.amlcurran.showcaseview), which is
 * not usable in this build. Written for the app's use of setShowcaseDrawer: gives the area a
 * ShowcaseView leaves uncovered and its shape.
 */
package com.github.amlcurran.showcaseview;

import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;

public interface ShowcaseDrawer {

    /**
     * The highlighted area, in window coordinates, for a target at this point.
     */
    RectF getShowcaseArea(Point target);

    /**
     * Adds the area's shape to the path; the area is already in the overlay's coordinates.
     */
    void addShowcaseShape(Path path, RectF area);
}
