/*
 * Callback with a wheel's previous and new value.
 */
package com.fenretix.spider.city.view.wheelview;

public interface MyOnWheelChangedListener {
    /**
     * 滚动数变化
     */
    void onChanged(MyWheelView wheel, int oldValue, int newValue);
}
