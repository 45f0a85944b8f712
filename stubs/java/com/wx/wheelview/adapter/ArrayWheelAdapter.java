package com.wx.wheelview.adapter;

import android.content.Context;

/**
 * Stand-in for the WheelView library's ArrayWheelAdapter (the library is not on Maven Central).
 * Here it gives the text a WheelView shows for each item: the item's own string form.
 */
public class ArrayWheelAdapter<T> {

    public ArrayWheelAdapter(Context context) {
    }

    public String getItemText(T item) {
        return String.valueOf(item);
    }
}
