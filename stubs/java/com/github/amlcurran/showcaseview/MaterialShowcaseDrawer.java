/*
 * Stand-in for the showcase library's MaterialShowcaseDrawer (com.github.amlcurran.showcaseview),
 * which is not usable in this build. Written from the app's use only: a round highlight of
 * showcase_radius_material around the target's point. The radius is kept in the field "radius",
 * which the app sets by reflection for a smaller highlight.
 */
package com.github.amlcurran.showcaseview;

import android.content.res.Resources;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;

public class MaterialShowcaseDrawer implements ShowcaseDrawer {

    private float radius;

    public MaterialShowcaseDrawer(Resources resources) {
        this.radius = resources.getDimension(R.dimen.showcase_radius_material);
    }

    @Override
    public RectF getShowcaseArea(Point target) {
        return new RectF(target.x - radius, target.y - radius, target.x + radius, target.y + radius);
    }

    @Override
    public void addShowcaseShape(Path path, RectF area) {
        path.addOval(area, Path.Direction.CW);
    }
}
