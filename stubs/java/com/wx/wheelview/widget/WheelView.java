package com.wx.wheelview.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import com.wx.wheelview.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the WheelView library's WheelView (the library is not on Maven Central).
 * Here it is a one-column wheel over a list of items, handed on to the platform's NumberPicker:
 * it shows the adapter's texts, takes a selection, and tells its listener the item in the middle
 * each time it changes (and at once when the listener is set). Skins Holo and Common draw lines
 * round the middle row in the style's holoBorderColor (Common also a light background). The
 * platform wheel fades the outer rows itself; the style's selected text colour and size are
 * applied where the platform allows it (API 29 and up). It can be inflated from XML.
 */
public class WheelView<T> extends FrameLayout {

    public enum Skin {
        Common, Holo, None
    }

    public static class WheelViewStyle {
        public int holoBorderColor = -1;
        public int textColor = -1;
        public int selectedTextColor = -1;
        public int textSize = -1;
        public int selectedTextSize = -1;
        public float textAlpha = -1;
        public float selectedTextZoom = -1;
    }

    public interface OnWheelItemSelectedListener<T> {
        void onItemSelected(int position, T t);
    }

    private final NumberPicker picker;
    private final Paint borderPaint = new Paint();
    private final List<T> data = new ArrayList<>();
    private ArrayWheelAdapter<T> adapter;
    private Skin skin = Skin.None;
    private WheelViewStyle style = new WheelViewStyle();
    private OnWheelItemSelectedListener<T> listener;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        picker = new NumberPicker(context);
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setWrapSelectorWheel(false);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker p, int oldVal, int newVal) {
                notifySelected();
            }
        });
        addView(picker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        borderPaint.setStrokeWidth(Math.max(1, sp(1)));
    }

    public void setWheelAdapter(ArrayWheelAdapter<T> adapter) {
        this.adapter = adapter;
        showData();
    }

    public void setWheelData(List<T> list) {
        data.clear();
        if (list != null) {
            data.addAll(list);
        }
        showData();
    }

    public void setSkin(Skin skin) {
        this.skin = skin;
        setBackgroundColor(skin == Skin.Common ? Color.rgb(0xF5, 0xF5, 0xF5) : Color.TRANSPARENT);
        invalidate();
    }

    public void setStyle(WheelViewStyle style) {
        this.style = style;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            if (style.selectedTextColor != -1) {
                picker.setTextColor(style.selectedTextColor);
            }
            if (style.selectedTextSize != -1) {
                picker.setTextSize(sp(style.selectedTextSize));
            }
            picker.setSelectionDividerHeight(0);
        }
        invalidate();
    }

    /** Makes the wheel as tall as the given number of rows. */
    public void setWheelSize(int rows) {
        int textSize = style.selectedTextSize != -1 ? style.selectedTextSize : 18;
        picker.getLayoutParams().height = rows * (int) sp(textSize * 2);
        picker.requestLayout();
    }

    public void setSelection(int position) {
        picker.setValue(position);
        notifySelected();
    }

    public void setOnWheelItemSelectedListener(OnWheelItemSelectedListener<T> listener) {
        this.listener = listener;
        notifySelected();
    }

    private void showData() {
        String[] texts = new String[Math.max(1, data.size())];
        texts[0] = "";
        for (int i = 0; i < data.size(); i++) {
            texts[i] = adapter != null ? adapter.getItemText(data.get(i)) : String.valueOf(data.get(i));
        }
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(texts.length - 1);
        picker.setDisplayedValues(texts);
        picker.setWrapSelectorWheel(false);
    }

    private void notifySelected() {
        int position = picker.getValue();
        if (listener != null && position < data.size()) {
            listener.onItemSelected(position, data.get(position));
        }
    }

    /** The platform wheel shows three rows; the middle third is the selected one. */
    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (skin == Skin.None) {
            return;
        }
        borderPaint.setColor(style.holoBorderColor != -1 ? style.holoBorderColor : Color.LTGRAY);
        float row = picker.getHeight() / 3f;
        float top = picker.getTop() + row;
        canvas.drawLine(0, top, getWidth(), top, borderPaint);
        canvas.drawLine(0, top + row, getWidth(), top + row, borderPaint);
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }
}
