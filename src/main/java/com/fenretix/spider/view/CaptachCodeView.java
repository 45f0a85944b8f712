/*
 * Shows a row of CODE_LENGTH boxes with a transparent, cursorless EditText stretched over them, so
 * the user types into the hidden field while each box mirrors one character. Every text change
 * goes through afterTextChanged. It redraws the boxes via updateBoxes, then tells the listener
 * either that a character was removed or, when the field holds CODE_LENGTH characters without
 * having shrunk, gives it the full code. lastLength is the only state kept between changes.
 * showPopView focuses the field and raises the keyboard, and clearEditText empties it.
 */
package com.fenretix.spider.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 图形验证码输入框：一格一个字符，输满后回调inputComplete
 */
public class CaptachCodeView extends FrameLayout implements TextWatcher {

    /**
     * Both the number of boxes and the EditText's LengthFilter limit come from this value, so
     * typed text fits the boxes.
     */
    private static final int CODE_LENGTH = 4;
    private static final int BOX_COLOR = Color.parseColor("#CCCCCC");
    private static final int BOX_FOCUS_COLOR = Color.parseColor("#FF8C00");

    private final TextView[] boxes = new TextView[CODE_LENGTH];
    private final EditText editText;
    private InputCompleteListener inputCompleteListener;
    /**
     * Length seen at the previous afterTextChanged; comparing the new length with it tells a
     * deletion from an insertion.
     */
    private int lastLength;

    public CaptachCodeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        LinearLayout boxLayout = new LinearLayout(context);
        boxLayout.setGravity(Gravity.CENTER);
        for (int i = 0; i < CODE_LENGTH; i++) {
            TextView box = new TextView(context);
            box.setGravity(Gravity.CENTER);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            box.setTextColor(Color.parseColor("#333333"));
            // Each box is 40dp square with 6dp margins, converted to px with the screen density;
            // at density 2 a box is 80px with 12px margins.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams((int) (40 * density), (int) (40 * density));
            lp.setMargins((int) (6 * density), (int) (6 * density), (int) (6 * density), (int) (6 * density));
            boxLayout.addView(box, lp);
            boxes[i] = box;
        }
        addView(boxLayout, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The EditText is added after the boxes and fills the whole FrameLayout, so it lies on top
        // and receives touches and key input while its text, cursor and highlight are transparent.
        editText = new EditText(context);
        editText.setBackgroundColor(Color.TRANSPARENT);
        editText.setTextColor(Color.TRANSPARENT);
        editText.setCursorVisible(false);
        editText.setLongClickable(false);
        editText.setHighlightColor(Color.TRANSPARENT);
        editText.setPadding(0, 0, 0, 0);
        editText.setMinHeight(0);
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        editText.addTextChangedListener(this);
        addView(editText, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Draws the empty boxes once so the first box already has the highlight stroke before
        // anything is typed.
        updateBoxes();
    }

    /**
     * 获取焦点并弹出软键盘
     */
    public void showPopView() {
        editText.requestFocus();
        // The keyboard request is delayed 200ms after requestFocus so that showSoftInput runs
        // after the focus change has been handled.
        editText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 200);
    }

    public void setInputCompleteListener(InputCompleteListener inputCompleteListener) {
        this.inputCompleteListener = inputCompleteListener;
    }

    /**
     * 清空已输入的验证码
     */
    public void clearEditText() {
        editText.setText("");
    }

    private void updateBoxes() {
        Editable text = editText.getText();
        for (int i = 0; i < CODE_LENGTH; i++) {
            // Box i shows character i if the text is that long, otherwise it is blank.
            boxes[i].setText(i < text.length() ? String.valueOf(text.charAt(i)) : "");
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            background.setCornerRadius(4 * getResources().getDisplayMetrics().density);
            // The stroke is 1dp wide. The highlighted box is the next one to fill, capped at the
            // last: with 2 characters box 2 is highlighted, and with 4 characters box 3 stays
            // highlighted.
            background.setStroke((int) getResources().getDisplayMetrics().density,
                    i == Math.min(text.length(), CODE_LENGTH - 1) ? BOX_FOCUS_COLOR : BOX_COLOR);
            boxes[i].setBackground(background);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Boxes are refreshed before the listener runs, so they already show the new text during
        // the callback.
        updateBoxes();
        int length = s.length();
        boolean isDelete = length < lastLength;
        // lastLength is updated even when no listener is set, so the delete check stays correct
        // for a listener attached later.
        lastLength = length;
        if (inputCompleteListener == null) {
            return;
        }
        if (isDelete) {
            inputCompleteListener.deleteContent(true);
        } else if (length == CODE_LENGTH) {
            inputCompleteListener.inputComplete(s.toString());
        }
    }

    public interface InputCompleteListener {
        /**
         * 输满后回调输入的验证码
         */
        void inputComplete(String code);

        /**
         * 删除了字符
         */
        void deleteContent(boolean isDelete);
    }
}
