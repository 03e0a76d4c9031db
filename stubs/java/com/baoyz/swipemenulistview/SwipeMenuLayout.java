/*
 * Stand-in for the swipe menu list library's SwipeMenuLayout (com.baoyz.swipemenulistview), which
 * is not available to this build. Written from the app's calls only: one row of a
 * SwipeMenuListView, holding the adapter's view and, off its right edge, the row's menu. Swiping
 * (or smoothOpenMenu) slides the content left to uncover the menu; a tap on a menu item is reported
 * to the list.
 */
package com.baoyz.swipemenulistview;

import android.animation.ValueAnimator;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SwipeMenuLayout extends ViewGroup {

    private static final int ANIMATION_DURATION = 200;

    private final SwipeMenuListView listView;
    private final LinearLayout menuView;
    private View contentView;
    private SwipeMenu menu;
    private SwipeMenuCreator menuCreator;
    private int menuWidth;
    private int position;
    private boolean open;
    private float offset;
    private ValueAnimator animator;

    SwipeMenuLayout(SwipeMenuListView listView) {
        super(listView.getContext());
        this.listView = listView;
        setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        menuView = new LinearLayout(getContext());
        menuView.setOrientation(LinearLayout.HORIZONTAL);
        addView(menuView);
    }

    public View getContentView() {
        return contentView;
    }

    /**
     * The view that holds one child per menu item, in the menu's order.
     */
    public ViewGroup getMenuView() {
        return menuView;
    }

    public SwipeMenu getMenu() {
        return menu;
    }

    public int getPosition() {
        return position;
    }

    public boolean isOpen() {
        return open;
    }

    public void smoothOpenMenu() {
        if (!hasMenu()) {
            return;
        }
        open = true;
        listView.onMenuOpened(this);
        animateTo(menuWidth);
    }

    public void smoothCloseMenu() {
        open = false;
        listView.onMenuClosed(this);
        animateTo(0);
    }

    void setContentView(View view) {
        if (contentView != null) {
            removeView(contentView);
        }
        contentView = view;
        addView(view, 0);
    }

    void setMenu(SwipeMenu menu, SwipeMenuCreator creator) {
        this.menu = menu;
        this.menuCreator = creator;
        menuView.removeAllViews();
        menuWidth = 0;
        for (SwipeMenuItem item : menu.getMenuItems()) {
            menuView.addView(createItemView(item, menuView.getChildCount()), new LinearLayout.LayoutParams(item.getWidth(), LayoutParams.MATCH_PARENT));
            menuWidth += item.getWidth();
        }
        closeMenuNow();
    }

    SwipeMenuCreator getMenuCreator() {
        return menuCreator;
    }

    void setPosition(int position) {
        this.position = position;
    }

    boolean hasMenu() {
        return menuWidth > 0;
    }

    float getOffset() {
        return offset;
    }

    /**
     * Whether x (in the list's coordinates) falls on the uncovered part of the menu.
     */
    boolean isOnMenu(float x) {
        return offset > 0 && x - getLeft() >= getWidth() - offset;
    }

    /**
     * Follows a finger: the content is moved left by the given distance, within the menu's width.
     */
    void drag(float distance) {
        if (animator != null) {
            animator.cancel();
        }
        setOffset(distance);
    }

    /**
     * Ends a drag: the menu opens when more than half of it is showing, else it closes.
     */
    void settle() {
        // In this stub only the distance counts: the menu opens when more than half of its width
        // is showing. The library's layout also opens the menu on a fast fling in the opening
        // direction, even when less than half is showing.
        if (offset > menuWidth / 2f) {
            smoothOpenMenu();
        } else {
            smoothCloseMenu();
        }
    }

    void closeMenuNow() {
        if (animator != null) {
            animator.cancel();
        }
        if (open) {
            open = false;
            listView.onMenuClosed(this);
        }
        setOffset(0);
    }

    private void animateTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(ANIMATION_DURATION);
        animator.addUpdateListener(animation -> setOffset((Float) animation.getAnimatedValue()));
        animator.start();
    }

    /**
     * This stub slides only to the left, uncovering a menu on the right edge. The library can also
     * be set to swipe the other way, with the menu on the left.
     */
    private void setOffset(float value) {
        offset = Math.max(0, Math.min(value, menuWidth));
        if (contentView != null) {
            contentView.setTranslationX(-offset);
        }
        menuView.setTranslationX(-offset);
        invalidate();
    }

    private View createItemView(SwipeMenuItem item, final int index) {
        LinearLayout itemView = new LinearLayout(getContext());
        itemView.setOrientation(LinearLayout.VERTICAL);
        itemView.setGravity(Gravity.CENTER);
        itemView.setBackground(copy(item.getBackground()));
        if (item.getIcon() != null) {
            ImageView icon = new ImageView(getContext());
            icon.setImageDrawable(copy(item.getIcon()));
            itemView.addView(icon, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        if (item.getTitle() != null) {
            TextView title = new TextView(getContext());
            title.setText(item.getTitle());
            title.setGravity(Gravity.CENTER);
            if (item.getTitleSize() > 0) {
                title.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
            }
            title.setTextColor(item.getTitleColor());
            itemView.addView(title, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        itemView.setOnClickListener(v -> listView.onMenuItemClick(this, index));
        return itemView;
    }

    /**
     * A drawable can serve only one view, so each row gets its own copy of the item's.
     */
    private static Drawable copy(Drawable drawable) {
        if (drawable == null || drawable.getConstantState() == null) {
            return drawable;
        }
        return drawable.getConstantState().newDrawable().mutate();
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = 0;
        if (contentView != null) {
            LayoutParams lp = contentView.getLayoutParams();
            contentView.measure(getChildMeasureSpec(widthMeasureSpec, 0, lp.width),
                    getChildMeasureSpec(heightMeasureSpec, 0, lp.height));
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                width = contentView.getMeasuredWidth();
            }
            height = contentView.getMeasuredHeight();
        }
        menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        if (contentView != null) {
            contentView.layout(0, 0, width, height);
        }
        menuView.layout(width, 0, width + menuWidth, height);
    }
}
