package com.fenretix.spider.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.fenretix.spider.R;
import com.fenretix.spider.tools.StringUtils;
import com.fenretix.spider.tools.UIUtils;

/**
 * 自定义Edittext;有文字时右侧出现一个x图标;除此之外可以按照需求限制输入.
 */
public class LimitTextNameEditText extends EditText implements TextWatcher,View.OnFocusChangeListener {

    private OnTextEmptyAndWrongListener listener;

    /**
     * Indexes into getCompoundDrawables(), whose array order is left, top, right, bottom.
     */
    private final  int DRAWABLE_LEFT = 0;

    private final  int DRAWABLE_TOP = 1;

    private final  int DRAWABLE_RIGHT = 2;

    private final  int DRAWABLE_BOTTOM = 3;


    public LimitTextNameEditText(Context context) {
        super(context);
        init();
    }

    public LimitTextNameEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LimitTextNameEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * 设置内边距及监听
     */
    private void init() {
        // The 18dp right padding also counts toward the tap strip in dispatchTouchEvent.
        setPadding(UIUtils.dip2px(8),0,UIUtils.dip2px(18),0);
        addTextChangedListener(this);
        setOnFocusChangeListener(this);
    }




    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {


    }

    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        if(StringUtils.isEmpty(charSequence.toString())){
            // The compound drawables are rebuilt on every change; left, top and bottom are kept,
            // and only the right one switches between null and the close icon.
            this.setCompoundDrawablesWithIntrinsicBounds(getCompoundDrawables()[DRAWABLE_LEFT],
                    getCompoundDrawables()[DRAWABLE_TOP], null, getCompoundDrawables()[DRAWABLE_BOTTOM]);
        }else{
            this.setCompoundDrawablesWithIntrinsicBounds(getCompoundDrawables()[DRAWABLE_LEFT],
                    getCompoundDrawables()[DRAWABLE_TOP], getDrawable(R.drawable.close_little_btn_gray), getCompoundDrawables()[DRAWABLE_BOTTOM]);

        }
        // Called on every change, so the listener hears true for non-empty text and false for
        // empty text, including after clearText.
        if (!StringUtils.isEmpty(charSequence.toString())) {
            if (listener != null)
                listener.onCheckInput(true);
        } else {
            if (listener != null)
                listener.onCheckInput(false);
        }

    }

    @Override
    public void afterTextChanged(Editable editable) {
    }


    public void setNoFocuse() {
        // The icon is removed only while the view lacks focus; a focused field keeps the icon
        // onTextChanged just set.
        if (!this.isFocused()){
            this.setCompoundDrawablesWithIntrinsicBounds(getCompoundDrawables()[DRAWABLE_LEFT],
                    getCompoundDrawables()[DRAWABLE_TOP], null, getCompoundDrawables()[DRAWABLE_BOTTOM]);
        }

    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // super.setText triggers onTextChanged, which may add the close icon; setNoFocuse then
        // takes it away again for an unfocused field.
        super.setText(text, type);
        setNoFocuse();

    }


    private Drawable getDrawable( int resId ) {
        // Always loads close_little_btn_gray, whatever id is passed in.
        return getContext().getResources().getDrawable(R.drawable.close_little_btn_gray);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // A release whose x in this view reaches the strip of the right drawable plus the right
        // padding clears the text. The event is still passed to super.
        switch(event.getAction()){
            case MotionEvent.ACTION_UP:
                Drawable right = getCompoundDrawables()[DRAWABLE_RIGHT];
                if (right != null) {
                    // Example: width 300, icon width 40 and right padding 54 (18dp at density 3)
                    // give a threshold of 206, so a release at x of 206 or more clears the text.
                    if (event.getX() >= (getWidth() - right.getBounds().width() - getPaddingRight())) {
                        clearText();
                    }
                }
        }

        return super.dispatchTouchEvent(event);
    }
    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // Every InputConnection the IME receives passes through the wrapper, with mutable set to
        // false.
        return new ChineseInputConnecttion(super.onCreateInputConnection(outAttrs), false);

    }

    /**
     * 清除文字
     */
    private void clearText() {
        // Passes through the setText override, so the icon is dropped when unfocused and the
        // listener receives false.
        setText("");
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (hasFocus){
            InputMethodManager imm = UIUtils.getInputManger(getContext());
            imm.showSoftInput(this, 0);
        }else{
            InputMethodManager imm = UIUtils.getInputManger(getContext());
            imm.hideSoftInputFromWindow(getWindowToken(), 0);
        }

        // Losing focus strips the right icon when one is present; in the other cases the icon is
        // restored whenever the text is non-empty.
        if (!hasFocus && getCompoundDrawables()[DRAWABLE_RIGHT] != null) {

            this.setCompoundDrawablesWithIntrinsicBounds(getCompoundDrawables()[DRAWABLE_LEFT], getCompoundDrawables()[DRAWABLE_TOP], null, getCompoundDrawables()[DRAWABLE_BOTTOM]);

        }else{
            if (getText().toString().length()>0){
                this.setCompoundDrawablesWithIntrinsicBounds(getCompoundDrawables()[DRAWABLE_LEFT], getCompoundDrawables()[DRAWABLE_TOP], getDrawable(R.drawable.close_little_btn_gray), getCompoundDrawables()[DRAWABLE_BOTTOM]);
            }
        }
    }


    /**
     * 自定义接口
     *
     */
    public interface OnTextEmptyAndWrongListener {
        void onCheckInput(boolean isWrite);
    }




    public void setOnCheckInputListener(OnTextEmptyAndWrongListener  listener) {
        this.listener = listener;
    }


    public OnTextEmptyAndWrongListener getListener() {
        return listener;
    }


    /**
     * 目前只针对名字的限制。如果想扩展,需要调用方适当扩展业务逻辑
     */
    class ChineseInputConnecttion extends InputConnectionWrapper implements InputConnection {
        public ChineseInputConnecttion(InputConnection target, boolean mutable) {
            super(target, mutable);
        }


        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            // Only commitText is checked; key events and selection changes pass through unchanged.
            // Any committed text containing a character outside the range, or an empty text, is
            // refused with a toast and false.
            if (!text.toString().matches("[\u4e00-\u9fa5]+")){
                UIUtils.showToastSafe("请输入10个字以内的中文");
                return false;
            }else{
                return super.commitText(text, newCursorPosition);
            }
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            return super.sendKeyEvent(event);
        }

        @Override
        public boolean setSelection(int start, int end) {
            return super.setSelection(start, end);
        }
    }

}
