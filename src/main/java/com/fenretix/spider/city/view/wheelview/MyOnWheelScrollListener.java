package com.fenretix.spider.city.view.wheelview;

/**
 * 滚轮滚动事件
 */
public interface MyOnWheelScrollListener {
    /**
     * 滚动开始
     */
    void onScrollingStarted(MyWheelView wheel);

    /**
     * 滚动结束
     */
    void onScrollingFinished(MyWheelView wheel);
}
