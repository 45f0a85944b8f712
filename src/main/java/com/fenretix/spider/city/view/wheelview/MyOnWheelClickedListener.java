package com.fenretix.spider.city.view.wheelview;

/**
 * 类说明：滚轮选择点击事件
 */

public interface MyOnWheelClickedListener {
    /**
     * 选择滚轮item
     */
    void onItemClicked(MyWheelView wheel, int itemIndex);
}
