/*
 * Plain holder of settings handed to PopWindowController.init: the overlay view, an animation type
 * that should be one of that controller's ANIMATION_ constants, a resource id, and a share flag.
 * setAnimType and setPopView return this, so calls can be chained.
 */
package com.fenretix.spider.view;

import android.view.View;

/**
 * 动画类型属性
 */
public class DiaplayOptionsPop {
    public int animType;//动画类型
    public View popView;//加载view
    /**
     * Set only by the three-argument constructor that takes an int id.
     */
    public int popRsId;
    /**
     * Defaults to false; PopWindowController.dispatchTouchEvent does nothing unless this is true.
     */
    private boolean isWxShare;

    public DiaplayOptionsPop(){

    }

    public DiaplayOptionsPop(View popView, int animType, int id) {
        this.popView = popView;
        this.animType = animType;
        this.popRsId = id;

    }
    public DiaplayOptionsPop(View popView, int animType) {
        this.popView = popView;
        this.animType = animType;

    }
    public DiaplayOptionsPop(View popView, int animType, boolean isWxShare) {
        this.popView = popView;
        this.animType = animType;
        this.isWxShare = isWxShare;

    }

    public DiaplayOptionsPop setAnimType(int animType) {
        this.animType = animType;
        return this;
    }

    public DiaplayOptionsPop setPopView(View popView) {
        this.popView = popView;
        return this;
    }

    public boolean isWxShare() {
        return isWxShare;
    }

    public void setWxShare(boolean wxShare) {
        isWxShare = wxShare;
    }
}
