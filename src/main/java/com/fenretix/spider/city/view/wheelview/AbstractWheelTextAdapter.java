/*
 * Gives a wheel one single-line, centred TextView per item, showing getItemText(index), and holds
 * the DataSetObserver list the wheel registers with. Subclasses call notifyDataChangedEvent after
 * changing data so the registered observers re-read the items.
 */
package com.fenretix.spider.city.view.wheelview;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * 类说明：文字滚轮adapter基类；每一项是一个显示getItemText(index)的TextView
 */
public abstract class AbstractWheelTextAdapter implements MyWheelViewAdapter {

    private static final int TEXT_SIZE_SP = 16;
    private static final int TEXT_COLOR = Color.parseColor("#333333");

    protected Context context;

    private List<DataSetObserver> observers;

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    /**
     * 第index项显示的文字
     */
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        // An index outside 0..count-1 returns null; MyWheelView then asks getEmptyItem for a blank
        // row instead.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        TextView textView = getTextView(convertView);
        CharSequence text = getItemText(index);
        textView.setText(text == null ? "" : text);
        return textView;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        TextView textView = getTextView(convertView);
        textView.setText("");
        return textView;
    }

    private TextView getTextView(View convertView) {
        // A recycled TextView is reused as is, keeping the style set when it was built.
        if (convertView instanceof TextView) {
            return (TextView) convertView;
        }
        TextView textView = new TextView(context);
        textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        textView.setGravity(Gravity.CENTER);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, TEXT_SIZE_SP);
        textView.setTextColor(TEXT_COLOR);
        textView.setSingleLine(true);
        // Padding is 10dp above and below, e.g. 20 px each at density 2.0, so a row is the text
        // line height plus 40 px.
        int padding = (int) (context.getResources().getDisplayMetrics().density * 10);
        textView.setPadding(0, padding, 0, padding);
        return textView;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        // The list is made on first registration, so an adapter no wheel observes holds none.
        if (observers == null) {
            observers = new ArrayList<>();
        }
        observers.add(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        if (observers != null) {
            observers.remove(observer);
        }
    }

    /**
     * 数据改变后通知滚轮
     */
    protected void notifyDataChangedEvent() {
        if (observers != null) {
            // Looping over a copy lets an observer unregister itself during onChanged without a
            // ConcurrentModificationException.
            for (DataSetObserver observer : new ArrayList<>(observers)) {
                observer.onChanged();
            }
        }
    }
}
