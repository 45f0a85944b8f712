/*
 * An ImageView that carries one string, set by setInfo and read back by getInfo, so code handling
 * the view can tell which item it stands for.
 */
package com.fenretix.spider.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 删除按钮；记住它要删除的那一项（如标签文字）
 */
public class DeleteImageView extends ImageView {

    private String info;

    public DeleteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }
}
