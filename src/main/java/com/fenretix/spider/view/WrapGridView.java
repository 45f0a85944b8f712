/*
 * A GridView that is measured with a very large AT_MOST height, so it reports the full height of
 * all its rows instead of a scrolling window. The width spec is passed through unchanged.
 */
package com.fenretix.spider.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

public class WrapGridView extends GridView {

    public WrapGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WrapGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapGridView(Context context) {
        super(context);
    }

    /**
     * 在onMeasure方法中，能获取到GridView的父布局传过来的有关当前视图的测量模式（确切的值或者是全屏等等），
     * 我们能根据该模式来调整宽高；根据传递过来的（int）widthMeasureSpec 和 int heightMeasureSpec来
     * 表示的宽和高的模式
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // MeasureSpec keeps the mode in the top two bits, so the size must fit in 30 bits;
        // Integer.MAX_VALUE >> 2 is 536870911, which fits.
        int expandSpec = View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                View.MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);

    }
}
