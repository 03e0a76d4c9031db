/*
 * Stand-in for the showcase library's Target (com.github.amlcurran.showcaseview.targets), which is
 * not usable in this build. Written from the app's use only: the point, in window coordinates, a
 * ShowcaseView highlights.
 */
package com.github.amlcurran.showcaseview.targets;

import android.graphics.Point;

public interface Target {

    Point getPoint();
}
