/*
 * Draws count copies of one Drawable in a row, spaced interval pixels apart. The dot at index
 * selection uses the drawable's selected state and the others its empty state. The setters store a
 * value and request layout and/or a redraw. onMeasure sizes the view from the same dot size and
 * spacing that onDraw uses, so the two must stay in step.
 */
package com.fenretix.spider.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * 引导页圆点指示器；选中的点用Drawable的selected状态画
 */
public class IndicatorView extends View {

    private static final int[] STATE_SELECTED = {android.R.attr.state_selected};
    /**
     * An empty state set has no state flags, so a state-list drawable falls back to its default
     * item.
     */
    private static final int[] STATE_NORMAL = {};

    private Drawable indicatorDrawable;
    private int count;
    private int selection;
    private int interval;

    public IndicatorView(Context context) {
        super(context);
    }

    /**
     * 点与点之间的距离（px）
     */
    public void setInterval(int interval) {
        this.interval = interval;
        requestLayout();
        invalidate();
    }

    public void setIndicatorDrawable(Drawable drawable) {
        // mutate() keeps the state changes made while drawing from spreading to other drawables
        // loaded from the same resource.
        indicatorDrawable = drawable == null ? null : drawable.mutate();
        requestLayout();
        invalidate();
    }

    public void setCount(int count) {
        this.count = count;
        requestLayout();
        invalidate();
    }

    public void setSelection(int selection) {
        this.selection = selection;
        // Only a redraw is needed, since the selection does not change the size.
        invalidate();
    }

    private int getDotWidth() {
        if (indicatorDrawable == null) {
            return 0;
        }
        int width = indicatorDrawable.getIntrinsicWidth();
        // Drawables without an intrinsic size, such as a plain colour, fall back to 8dp.
        return width > 0 ? width : (int) (getResources().getDisplayMetrics().density * 8);
    }

    private int getDotHeight() {
        if (indicatorDrawable == null) {
            return 0;
        }
        int height = indicatorDrawable.getIntrinsicHeight();
        return height > 0 ? height : (int) (getResources().getDisplayMetrics().density * 8);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Three 16px dots with interval 10 give 3*16 + 2*10 = 68px plus padding; a zero or
        // negative count gives padding only.
        int width = count > 0 ? count * getDotWidth() + (count - 1) * interval : 0;
        width += getPaddingLeft() + getPaddingRight();
        int height = getDotHeight() + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (indicatorDrawable == null) {
            return;
        }
        int dotWidth = getDotWidth();
        int dotHeight = getDotHeight();
        int left = getPaddingLeft();
        int top = getPaddingTop();
        for (int i = 0; i < count; i++) {
            // A selection outside 0..count-1 leaves every dot unselected.
            indicatorDrawable.setState(i == selection ? STATE_SELECTED : STATE_NORMAL);
            indicatorDrawable.setBounds(left, top, left + dotWidth, top + dotHeight);
            indicatorDrawable.draw(canvas);
            // Dots start at the left padding with no gravity applied, so any extra width is left
            // on the right.
            left += dotWidth + interval;
        }
    }
}
