/*
 * Stand-in for the showcase library's ViewTarget (com.github.amlcurran.showcaseview.targets), which
 * is not usable in this build. Written from the app's use only: targets the centre of a view, in
 * window coordinates.
 */
package com.github.amlcurran.showcaseview.targets;

import android.graphics.Point;
import android.view.View;

public class ViewTarget implements Target {

    private final View view;

    public ViewTarget(View view) {
        this.view = view;
    }

    @Override
    public Point getPoint() {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return new Point(location[0] + view.getWidth() / 2, location[1] + view.getHeight() / 2);
    }
}
