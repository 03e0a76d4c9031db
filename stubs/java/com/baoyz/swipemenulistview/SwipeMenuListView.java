/*
 * Stand-in for the swipe menu list library's SwipeMenuListView (com.baoyz.swipemenulistview), which
 * is not available to this build. Written from the app's calls only: a ListView whose rows are
 * wrapped in SwipeMenuLayouts. Swiping a row left (or smoothOpenMenu(position)) shows the items the
 * SwipeMenuCreator made for the row's view type; a tap on one is reported to the
 * OnMenuItemClickListener, and the menu closes unless the listener returns true. Only one menu is
 * open at a time; a touch elsewhere closes it.
 */
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        /**
         * @return true to keep the menu open, false to close it
         */
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private OnSwipeListener onSwipeListener;

    private int touchSlop;
    private float downX;
    private float downY;
    private int touchPosition;
    private SwipeMenuLayout touchLayout;
    private SwipeMenuLayout openLayout;
    private boolean swiping;
    private boolean ignoringGesture;
    private float startOffset;

    public SwipeMenuListView(Context context) {
        super(context);
        init();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener onMenuItemClickListener) {
        this.onMenuItemClickListener = onMenuItemClickListener;
    }

    public void setOnSwipeListener(OnSwipeListener onSwipeListener) {
        this.onSwipeListener = onSwipeListener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // getAdapter() returns this wrapper rather than the app's adapter. The library's
        // SwipeMenuAdapter is a WrapperListAdapter whose getWrappedAdapter() gives the app's
        // adapter back; this wrapper only implements ListAdapter, so that method is not there.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    /**
     * Opens the menu of the row at this adapter position, if the row is on screen and has a menu.
     */
    public void smoothOpenMenu(int position) {
        View child = getChildAt(position - getFirstVisiblePosition());
        if (child instanceof SwipeMenuLayout) {
            ((SwipeMenuLayout) child).smoothOpenMenu();
        }
    }

    /**
     * Closes the open menu, if any.
     */
    public void smoothCloseMenu() {
        if (openLayout != null) {
            openLayout.smoothCloseMenu();
        }
    }

    void onMenuOpened(SwipeMenuLayout layout) {
        if (openLayout != null && openLayout != layout) {
            openLayout.smoothCloseMenu();
        }
        openLayout = layout;
    }

    void onMenuClosed(SwipeMenuLayout layout) {
        if (openLayout == layout) {
            openLayout = null;
        }
    }

    void onMenuItemClick(SwipeMenuLayout layout, int index) {
        boolean keepOpen = onMenuItemClickListener != null
                && onMenuItemClickListener.onMenuItemClick(layout.getPosition(), layout.getMenu(), index);
        if (!keepOpen) {
            layout.smoothCloseMenu();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                swiping = false;
                ignoringGesture = false;
                downX = ev.getX();
                downY = ev.getY();
                touchPosition = pointToPosition((int) downX, (int) downY);
                View child = getChildAt(touchPosition - getFirstVisiblePosition());
                touchLayout = child instanceof SwipeMenuLayout ? (SwipeMenuLayout) child : null;
                // A touch anywhere but on the open menu's items only closes that menu.
                if (openLayout != null && !(openLayout == touchLayout && touchLayout.isOnMenu(downX))) {
                    openLayout.smoothCloseMenu();
                    ignoringGesture = true;
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (ignoringGesture) {
                    return true;
                }
                if (!swiping && touchLayout != null && touchLayout.hasMenu()) {
                    float dx = ev.getX() - downX;
                    float dy = ev.getY() - downY;
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy) && (dx < 0 || touchLayout.isOpen())) {
                        swiping = true;
                        startOffset = touchLayout.getOffset();
                        // The list and the row stop treating the gesture as a press or a scroll.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        if (getParent() != null) {
                            getParent().requestDisallowInterceptTouchEvent(true);
                        }
                        if (onSwipeListener != null) {
                            onSwipeListener.onSwipeStart(touchPosition);
                        }
                    }
                }
                if (swiping) {
                    touchLayout.drag(startOffset + downX - ev.getX());
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (ignoringGesture) {
                    ignoringGesture = false;
                    return true;
                }
                if (swiping) {
                    swiping = false;
                    touchLayout.settle();
                    if (onSwipeListener != null) {
                        onSwipeListener.onSwipeEnd(touchPosition);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Wraps each of the app adapter's views in a SwipeMenuLayout carrying the menu for its view
     * type.
     */
    private class MenuAdapter implements ListAdapter {

        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            SwipeMenuLayout layout = convertView instanceof SwipeMenuLayout ? (SwipeMenuLayout) convertView : null;
            View oldContent = layout != null ? layout.getContentView() : null;
            View content = adapter.getView(position, oldContent, parent);
            if (layout == null) {
                layout = new SwipeMenuLayout(SwipeMenuListView.this);
            }
            if (content != oldContent) {
                layout.setContentView(content);
            }
            int viewType = adapter.getItemViewType(position);
            if (layout.getMenu() == null || layout.getMenu().getViewType() != viewType
                    || layout.getMenuCreator() != menuCreator) {
                SwipeMenu menu = new SwipeMenu();
                menu.setViewType(viewType);
                if (menuCreator != null) {
                    menuCreator.create(menu);
                }
                layout.setMenu(menu, menuCreator);
            } else {
                layout.closeMenuNow();
            }
            layout.setPosition(position);
            return layout;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }
    }
}
