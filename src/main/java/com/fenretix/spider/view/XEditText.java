/*
 * Keeps the right compound drawable in step with focus and text. updateClearIcon shows the clear
 * icon only while the field is focused and non-empty, and runs from the constructor, on focus
 * change and on each text change. Releasing a touch over the icon's strip at the right edge clears
 * the text, and the text change then hides the icon again.
 */
package com.fenretix.spider.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.fenretix.spider.R;

/**
 * 带清除按钮的输入框：获得焦点且有文字时右侧出现x图标，点击图标清空文字
 */
public class XEditText extends EditText implements TextWatcher {

    private Drawable clearDrawable;

    public XEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearDrawable = getResources().getDrawable(R.drawable.close_little_btn_gray);
        // Bounds must be set here because setCompoundDrawables, unlike the WithIntrinsicBounds
        // variant, draws a drawable at the bounds it already has.
        clearDrawable.setBounds(0, 0, clearDrawable.getIntrinsicWidth(), clearDrawable.getIntrinsicHeight());
        addTextChangedListener(this);
        updateClearIcon();
    }

    /**
     * 清除文字
     */
    public void clearText() {
        setText("");
    }

    private void updateClearIcon() {
        Drawable[] drawables = getCompoundDrawables();
        Drawable right = isFocused() && length() > 0 ? clearDrawable : null;
        // Skips setCompoundDrawables when the icon already matches, so typing doesn't reset
        // drawables on each keystroke; the left, top and bottom drawables are kept.
        if (drawables[2] != right) {
            setCompoundDrawables(drawables[0], drawables[1], right, drawables[3]);
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - clearDrawable.getBounds().width()) {
            clearText();
        }
        // The event still goes to EditText so normal focus and cursor handling continue.
        return super.onTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        updateClearIcon();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
