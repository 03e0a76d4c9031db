/*
 * Gives the showcase library a screen point tied to a view. The point is the view's window
 * position, plus optional horizontal centering and fixed pixel offsets, and it is recomputed on
 * each getPoint call.
 */
package br.gov.miterio.receita.eprocesso.util;

import android.graphics.Point;
import android.view.View;

import com.github.amlcurran.showcaseview.targets.Target;

public class CustomViewTarget implements Target {
    private final View mView;
    private int offsetX;
    private int offsetY;
    private boolean centerTargetInX;

    public CustomViewTarget(View view) {
        mView = view;
    }

    public CustomViewTarget(View view, int offsetX, int offsetY) {
        this(view, true, offsetX, offsetY);
    }

    public CustomViewTarget(View view, boolean centerTargetInX, int offsetX, int offsetY) {
        this(view);
        this.centerTargetInX = centerTargetInX;
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    @Override
    public Point getPoint() {
        int[] location = new int[2];
        mView.getLocationInWindow(location);
        // With centering on, a view at x=100, 80 wide, with offsetX 10, gives 100 + 40 + 10 = 150.
        // The one-argument constructor leaves centering off and both offsets at zero, so x is the
        // left edge.
        int x = location[0] + (centerTargetInX ? mView.getWidth() / 2 : 0) + this.offsetX;
        // y is always the vertical center plus offsetY.
        int y = location[1] + mView.getHeight() / 2 + this.offsetY;
        return new Point(x, y);
    }
}
