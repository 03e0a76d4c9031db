/*
 * Stand-in for the showcase library's ShowcaseView (com.github.amlcurran.showcaseview), which is not
 * usable in this build (the served release lacks withMaterialRectShowcase). Written from the app's
 * calls only: a tour step laid over the activity's content. It darkens the screen except the
 * target's area, shows the step's text beside that area and a button; by default the button hides
 * the step, and the app's click listener (setOnClickListener / overrideButtonClick) usually moves
 * the tour on. Other touches are blocked, or hide the step with hideOnTouchOutside. The look comes
 * from a style with the attrs of the ShowcaseView styleable (stubs/res/values/attrs.xml).
 */
package com.github.amlcurran.showcaseview;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.github.amlcurran.showcaseview.targets.Target;

public class ShowcaseView extends RelativeLayout {

    public static final int UNDEFINED = -1;
    public static final int LEFT_OF_SHOWCASE = 0;
    public static final int ABOVE_SHOWCASE = 1;
    public static final int RIGHT_OF_SHOWCASE = 2;
    public static final int BELOW_SHOWCASE = 3;

    private static final int DEFAULT_BACKGROUND_COLOR = Color.argb(0xDD, 0x21, 0x21, 0x21);
    private static final String DEFAULT_BUTTON_TEXT = "OK";
    private static final int TEXT_MARGIN_DIP = 16;
    private static final int BUTTON_MARGIN_DIP = 12;

    private final Activity activity;
    private final LinearLayout textContainer;
    private final TextView textView;
    private final Button endButton;
    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private final RectF area = new RectF();
    private final int textMargin;

    private Target target;
    private ShowcaseDrawer drawer;
    private boolean hasArea;
    private boolean hideOnTouchOutside;
    private boolean showing;
    private int forcedTextPosition = UNDEFINED;
    private OnShowcaseEventListener listener = OnShowcaseEventListener.NONE;

    protected ShowcaseView(Activity activity) {
        super(activity);
        this.activity = activity;
        textMargin = dipToPixels(TEXT_MARGIN_DIP);
        drawer = new MaterialShowcaseDrawer(getResources());
        backgroundPaint.setColor(DEFAULT_BACKGROUND_COLOR);
        setWillNotDraw(false);

        textContainer = new LinearLayout(activity);
        textContainer.setOrientation(LinearLayout.VERTICAL);
        textView = new TextView(activity);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        textContainer.addView(textView);
        addView(textContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        endButton = new Button(activity);
        endButton.setText(DEFAULT_BUTTON_TEXT);
        endButton.setOnClickListener(v -> hide());
        LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonParams.addRule(ALIGN_PARENT_BOTTOM);
        buttonParams.addRule(ALIGN_PARENT_RIGHT);
        int buttonMargin = dipToPixels(BUTTON_MARGIN_DIP);
        buttonParams.setMargins(buttonMargin, buttonMargin, buttonMargin, buttonMargin);
        addView(endButton, buttonParams);

        setVisibility(GONE);
    }

    /**
     * Adds the step over the activity's content, if it is not there yet, and shows it.
     */
    public void show() {
        if (showing) {
            return;
        }
        if (getParent() == null) {
            ViewGroup content = activity.findViewById(android.R.id.content);
            content.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        showing = true;
        setVisibility(VISIBLE);
        listener.onShowcaseViewShow(this);
    }

    /**
     * Hides the step and takes it off the activity's content; show puts it back.
     */
    public void hide() {
        if (!showing) {
            return;
        }
        showing = false;
        listener.onShowcaseViewHide(this);
        setVisibility(GONE);
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        listener.onShowcaseViewDidHide(this);
    }

    public boolean isShowing() {
        return showing;
    }

    public void setTarget(Target target) {
        this.target = target;
        requestLayout();
        invalidate();
    }

    public void setShowcaseDrawer(ShowcaseDrawer drawer) {
        this.drawer = drawer;
        requestLayout();
        invalidate();
    }

    public void setContentText(CharSequence text) {
        textView.setText(text);
    }

    public void setButtonPosition(RelativeLayout.LayoutParams layoutParams) {
        endButton.setLayoutParams(layoutParams);
    }

    /**
     * Replaces the button's default action (hiding the step).
     */
    public void overrideButtonClick(View.OnClickListener listener) {
        endButton.setOnClickListener(listener);
    }

    /**
     * One of LEFT_OF_SHOWCASE, ABOVE_SHOWCASE, RIGHT_OF_SHOWCASE, BELOW_SHOWCASE; UNDEFINED puts
     * the text above or below the area, on the side with more room.
     */
    public void forceTextPosition(int textPosition) {
        this.forcedTextPosition = textPosition;
        requestLayout();
    }

    public void setHideOnTouchOutside(boolean hideOnTouchOutside) {
        this.hideOnTouchOutside = hideOnTouchOutside;
    }

    public void setOnShowcaseEventListener(OnShowcaseEventListener listener) {
        this.listener = listener != null ? listener : OnShowcaseEventListener.NONE;
    }

    /**
     * Reads sv_backgroundColor, sv_buttonText and sv_detailTextAppearance from the style.
     */
    public void setStyle(int theme) {
        TypedArray styled = getContext().obtainStyledAttributes(theme, R.styleable.ShowcaseView);
        backgroundPaint.setColor(styled.getColor(R.styleable.ShowcaseView_sv_backgroundColor, DEFAULT_BACKGROUND_COLOR));
        CharSequence buttonText = styled.getText(R.styleable.ShowcaseView_sv_buttonText);
        endButton.setText(buttonText != null ? buttonText : DEFAULT_BUTTON_TEXT);
        int detailAppearance = styled.getResourceId(R.styleable.ShowcaseView_sv_detailTextAppearance, 0);
        styled.recycle();

        if (detailAppearance != 0) {
            TextViewCompat.setTextAppearance(textView, detailAppearance);
        }
        invalidate();
    }

    /**
     * Works out the target's area in this view's coordinates.
     */
    private void updateArea() {
        hasArea = false;
        if (target == null || drawer == null) {
            return;
        }
        Point point = target.getPoint();
        RectF windowArea = point != null ? drawer.getShowcaseArea(point) : null;
        if (windowArea == null) {
            return;
        }
        int[] location = new int[2];
        getLocationInWindow(location);
        area.set(windowArea);
        area.offset(-location[0], -location[1]);
        hasArea = true;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        updateArea();
        int width = r - l;
        int height = b - t;

        int position = forcedTextPosition;
        if (!hasArea) {
            position = UNDEFINED;
        } else if (position == UNDEFINED) {
            position = area.centerY() > height / 2f ? ABOVE_SHOWCASE : BELOW_SHOWCASE;
        }

        int left = textMargin;
        int right = width - textMargin;
        if (position == LEFT_OF_SHOWCASE) {
            right = (int) area.left - textMargin;
        } else if (position == RIGHT_OF_SHOWCASE) {
            left = (int) area.right + textMargin;
        }
        int textWidth = Math.max(right - left, 0);
        textContainer.measure(MeasureSpec.makeMeasureSpec(textWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
        int textHeight = textContainer.getMeasuredHeight();

        int top;
        switch (position) {
            case ABOVE_SHOWCASE:
                top = (int) area.top - textMargin - textHeight;
                break;
            case BELOW_SHOWCASE:
                top = (int) area.bottom + textMargin;
                break;
            case LEFT_OF_SHOWCASE:
            case RIGHT_OF_SHOWCASE:
                top = (int) area.centerY() - textHeight / 2;
                break;
            default:
                top = textMargin;
                break;
        }
        top = Math.max(0, Math.min(top, height - textHeight));
        textContainer.layout(left, top, left + textWidth, top + textHeight);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        updateArea();
        path.reset();
        path.setFillType(Path.FillType.EVEN_ODD);
        path.addRect(0, 0, getWidth(), getHeight(), Path.Direction.CW);
        if (hasArea) {
            drawer.addShowcaseShape(path, area);
        }
        canvas.drawPath(path, backgroundPaint);
        super.dispatchDraw(canvas);
    }

    /**
     * Touches that reach the overlay itself (not its button) are blocked; with hideOnTouchOutside,
     * one outside the highlighted area also hides the step.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            listener.onShowcaseViewTouchBlocked(event);
            if (hideOnTouchOutside && !(hasArea && area.contains(event.getX(), event.getY()))) {
                hide();
            }
        }
        return true;
    }

    private int dipToPixels(int dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, getResources().getDisplayMetrics());
    }

    public static class Builder {

        private final Activity activity;
        private final ShowcaseView showcaseView;

        public Builder(Activity activity) {
            this.activity = activity;
            this.showcaseView = new ShowcaseView(activity);
        }

        public Builder setTarget(Target target) {
            showcaseView.setTarget(target);
            return this;
        }

        /**
         * A round highlight around the target.
         */
        public Builder withMaterialShowcase() {
            showcaseView.setShowcaseDrawer(new MaterialShowcaseDrawer(activity.getResources()));
            return this;
        }

        /**
         * A rectangular highlight the size of the view: its bounds in its parent moved by offsetX
         * and offsetY into window coordinates.
         */
        public Builder withMaterialRectShowcase(View view, int offsetY, int offsetX) {
            showcaseView.setShowcaseDrawer(new RectShowcaseDrawer(view, offsetY, offsetX));
            return this;
        }

        public Builder setShowcaseDrawer(ShowcaseDrawer drawer) {
            showcaseView.setShowcaseDrawer(drawer);
            return this;
        }

        public Builder setStyle(int theme) {
            showcaseView.setStyle(theme);
            return this;
        }

        public Builder hideOnTouchOutside() {
            showcaseView.setHideOnTouchOutside(true);
            return this;
        }

        public Builder setContentText(int resId) {
            return setContentText(activity.getString(resId));
        }

        public Builder setContentText(CharSequence text) {
            showcaseView.setContentText(text);
            return this;
        }

        public Builder setShowcaseEventListener(OnShowcaseEventListener listener) {
            showcaseView.setOnShowcaseEventListener(listener);
            return this;
        }

        /**
         * The button's action instead of hiding the step.
         */
        public Builder setOnClickListener(View.OnClickListener listener) {
            showcaseView.overrideButtonClick(listener);
            return this;
        }

        /**
         * Puts the step over the activity's content and shows it.
         */
        public ShowcaseView build() {
            showcaseView.show();
            return showcaseView;
        }
    }
}
