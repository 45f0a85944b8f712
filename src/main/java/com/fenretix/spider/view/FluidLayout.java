/*
 * Lays children out left to right and wraps to a new line when the next one would exceed the width
 * inside the padding. onMeasure groups the visible children into lines and records each line's
 * total width and tallest height in three parallel lists. onLayout reads those lists from the
 * latest measure pass and only positions children, so it depends on onMeasure having run. Gravity
 * chooses where each line sits horizontally and where each child sits vertically within its line.
 */
package com.fenretix.spider.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.fenretix.spider.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 流式布局：子view从左到右排列，一行放不下时换行；gravity决定每行的水平位置和行内的竖直位置
 */
public class FluidLayout extends ViewGroup {

    /**
     * Bits a gravity value may use; any bit outside this set means the value is not a Gravity
     * combination.
     */
    private static final int GRAVITY_MASK = Gravity.HORIZONTAL_GRAVITY_MASK | Gravity.VERTICAL_GRAVITY_MASK
            | Gravity.RELATIVE_LAYOUT_DIRECTION;

    private int gravity = Gravity.LEFT | Gravity.TOP;

    /**
     * lines, lineHeights and lineWidths share indices, so entry i of each describes line i; all
     * three are rebuilt on every measure.
     */
    private final List<List<View>> lines = new ArrayList<>();
    private final List<Integer> lineHeights = new ArrayList<>();
    private final List<Integer> lineWidths = new ArrayList<>();

    public FluidLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FluidLayout);
        // The XML attribute defaults to the current LEFT|TOP when absent.
        setGravity(a.getInt(R.styleable.FluidLayout_gravity, gravity));
        a.recycle();
    }

    /**
     * 取值为Gravity的组合；不是Gravity组合的值（如资源id）按左上处理
     */
    public void setGravity(int gravity) {
        if ((gravity & ~GRAVITY_MASK) != 0) {
            gravity = Gravity.LEFT | Gravity.TOP;
        }
        // RELATIVE_HORIZONTAL_GRAVITY_MASK includes the left/right bits, so a plain LEFT passes
        // this check and only a value with no horizontal part gets START.
        if ((gravity & Gravity.RELATIVE_HORIZONTAL_GRAVITY_MASK) == 0) {
            gravity |= Gravity.START;
        }
        if ((gravity & Gravity.VERTICAL_GRAVITY_MASK) == 0) {
            gravity |= Gravity.TOP;
        }
        // Layout is requested only when the normalised value really changes.
        if (this.gravity != gravity) {
            this.gravity = gravity;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // With an unspecified width the limit is Integer.MAX_VALUE, so nothing wraps and all
        // children go on one line.
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        lines.clear();
        lineHeights.clear();
        lineWidths.clear();

        List<View> line = new ArrayList<>();
        int lineWidth = 0;
        int lineHeight = 0;
        int contentWidth = 0;
        int contentHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            // Children are measured with no width used, so each may be as wide as the whole
            // content area and is not squeezed by what is already on the line.
            measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
            LayoutParams lp = (LayoutParams) child.getLayoutParams();
            int childWidth = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
            // The first child of a line is placed even if it alone is too wide, so an oversized
            // child gets a line of its own instead of leaving an empty one.
            if (!line.isEmpty() && lineWidth + childWidth > maxLineWidth) {
                lines.add(line);
                lineWidths.add(lineWidth);
                lineHeights.add(lineHeight);
                contentWidth = Math.max(contentWidth, lineWidth);
                contentHeight += lineHeight;
                line = new ArrayList<>();
                lineWidth = 0;
                lineHeight = 0;
            }
            line.add(child);
            lineWidth += childWidth;
            lineHeight = Math.max(lineHeight, childHeight);
        }
        // The last line is closed here because the loop only closes a line when the next child
        // overflows it.
        if (!line.isEmpty()) {
            lines.add(line);
            lineWidths.add(lineWidth);
            lineHeights.add(lineHeight);
            contentWidth = Math.max(contentWidth, lineWidth);
            contentHeight += lineHeight;
        }
        // resolveSize fits the content size to the parent's spec: it is capped for AT_MOST and
        // replaced by the given size for EXACTLY.
        setMeasuredDimension(
                resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Width inside the padding is taken from the final bounds, which may differ from the
        // measured width.
        int available = r - l - getPaddingLeft() - getPaddingRight();
        // START and END are turned into LEFT and RIGHT for the current layout direction, so the
        // checks below only need LEFT, RIGHT and CENTER_HORIZONTAL.
        int absoluteGravity = Gravity.getAbsoluteGravity(gravity, getLayoutDirection());
        int horizontal = absoluteGravity & Gravity.HORIZONTAL_GRAVITY_MASK;
        int vertical = absoluteGravity & Gravity.VERTICAL_GRAVITY_MASK;
        int top = getPaddingTop();
        for (int i = 0; i < lines.size(); i++) {
            int lineHeight = lineHeights.get(i);
            int left = getPaddingLeft();
            if (horizontal == Gravity.CENTER_HORIZONTAL) {
                // With 200px available and a 160px line the offset is 20px; a line wider than the
                // available space gets a negative offset.
                left += (available - lineWidths.get(i)) / 2;
            } else if (horizontal == Gravity.RIGHT) {
                left += available - lineWidths.get(i);
            }
            for (View child : lines.get(i)) {
                LayoutParams lp = (LayoutParams) child.getLayoutParams();
                int childHeight = child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin;
                int childTop = top + lp.topMargin;
                // Each child is aligned within its own line's height using its margin box: in a
                // 40px line, a 20px child with CENTER_VERTICAL moves down 10px.
                if (vertical == Gravity.CENTER_VERTICAL) {
                    childTop += (lineHeight - childHeight) / 2;
                } else if (vertical == Gravity.BOTTOM) {
                    childTop += lineHeight - childHeight;
                }
                int childLeft = left + lp.leftMargin;
                child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
                left += child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
            }
            top += lineHeight;
        }
    }

    /**
     * Together with the generate methods this gives every child margin-aware LayoutParams, which
     * the casts in onMeasure and onLayout require.
     */
    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof LayoutParams;
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        // Margins are copied when the source already has them; other params keep only width and
        // height.
        return p instanceof MarginLayoutParams ? new LayoutParams((MarginLayoutParams) p) : new LayoutParams(p);
    }

    public static class LayoutParams extends ViewGroup.MarginLayoutParams {

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

        public LayoutParams(ViewGroup.LayoutParams source) {
            super(source);
        }

        public LayoutParams(MarginLayoutParams source) {
            super(source);
        }
    }
}
