/*
 * One sort tab inside CheckViewGroupNew. It inflates check_item into itself, reads its title and
 * sortcategory from the CheckView styleable attributes, and keeps a three-value sort state shown
 * through the drawable on mImageDown. refresh(true) resets the state to 0; refresh(false) steps
 * 0→1, 1→2 and 2→1, so state 0 comes back only through a reset.
 */
package com.fenretix.spider.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenretix.spider.R;

/**
 * 自定义多选框中的某一个筛选框
 */
public class CheckViewNew extends LinearLayout {


    /**
     * Set from the cv_title attribute; it becomes null when that attribute is absent.
     */
    private String mTitle = "";

    public TextView mText;


    /**
     * Stays 0 until a default-style call or a refresh(false) changes it; the group reads it
     * through getCurrState and getSortOrder.
     */
    public int mCurrState;//0、1、2表明当前是升序还是降序，1表示升序，2表示降序

    public final int ORIENTATION_DEFAULT = 0;
    public final int ORIENTATION_UP = 1;
    public final int ORIENTATION_DOWN = 2;


    public ImageView mImageUp;

    /**
     * The only image this class swaps; mImageUp is looked up but never changed here.
     */
    private ImageView mImageDown;

    /**
     * Read from cv_sortcategory with 0 as the fallback; CheckViewGroupNew compares it with 2.
     */
    private int sortcategory = 0;

    public CheckViewNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.CheckView);
        sortcategory = typedArray.getInt(R.styleable.CheckView_cv_sortcategory, 0);
        mTitle = typedArray.getString(R.styleable.CheckView_cv_title);
        // The TypedArray has to be recycled once both values are read.
        typedArray.recycle();
        init();
    }

    public CheckViewNew(Context context) {
        this(context, null);
    }

    public CheckViewNew(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void init() {

        // Passing this as the root attaches check_item to this view, so the lookups below search
        // this tab's own children.
        View view = View.inflate(getContext(), R.layout.check_item, this);
        mText = (TextView) view.findViewById(R.id.tv_style);
        mText.setText(mTitle);

        mImageUp = (ImageView) view.findViewById(R.id.iv_arrow_target_up);
        mImageDown = (ImageView) view.findViewById(R.id.iv_arrow_target_down);

    }

    /**
     * 设置默认样式
     */
    public void setDefaultStyle() {
        // The state is set to 1 and refresh(false) then steps it, so the tab ends in state 2
        // (descending) showing arrows_btn_down.
        mCurrState = ORIENTATION_UP;
        refresh(false);
    }

    /**
     * 设置默认样式
     */
    public void setDefaultStyleNext() {
        // Ends in state 2 like setDefaultStyle, and sets arrows_btn_down a second time.
        mCurrState = ORIENTATION_UP;
        refresh(false);
        if (mImageDown != null) {
            mImageDown.setImageResource(R.drawable.arrows_btn_down);
        }
    }

    /**
     * 设置默认文字
     */
    public void setText(String text) {
        if (mText != null) {
            mTitle = text;
            mText.setText(mTitle);
        }
    }

    public void setText(int resId) {
        // The empty string is passed as a format argument to the resource string.
        String text = getResources().getString(resId, "");
        setText(text);
    }


    /**
     * 刷新图片
     *
     * @param isReset 是否恢复默认样式
     */
    public void refresh(boolean isReset) {
        // 重置状态,恢复默认样式
        if (isReset) {

            if (mImageDown != null) {
                mImageDown.setImageResource(R.drawable.arrows_btn_down);
            }
            mCurrState = ORIENTATION_DEFAULT;
        } else {// 切换状态，升序和降序样式交替
            if (mCurrState == ORIENTATION_DEFAULT) {
                if (mImageDown != null) {
                    mImageDown.setImageResource(R.drawable.arrows_btn_up);
                }
                mCurrState = ORIENTATION_UP;
            } else if (mCurrState == ORIENTATION_DOWN) {
                if (mImageDown != null) {
                    mImageDown.setImageResource(R.drawable.arrows_btn_up);
                }
                mCurrState = ORIENTATION_UP;
            } else if (mCurrState == ORIENTATION_UP) {
                if (mImageDown != null) {
                    mImageDown.setImageResource(R.drawable.arrows_btn_down);
                }
                mCurrState = ORIENTATION_DOWN;
            }
        }
    }

    /**
     * 当前的状态,由外界来获取;即:当前是按照什么来排序的;升序,降序,还是默认
     *
     * @return 当前状态
     */
    public int getCurrState() {
        return mCurrState;
    }


    public int getSortcategory() {
        return sortcategory;
    }

    //1表示升序，-1表示其他
    public int getSortOrder() {
        // Both state 0 (default) and state 2 (descending) map to -1.
        if (mCurrState == ORIENTATION_UP) {
            return 1;
        } else {
            return -1;
        }
    }

}
