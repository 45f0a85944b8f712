/*
 * A focusable PopupWindow showing the inflated image menu layout at the given width and height. It
 * has a transparent background and touches outside the window enabled. getView looks up one menu
 * item by id so the caller can attach handlers to it.
 */
package com.fenretix.spider.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.fenretix.spider.R;

/**
 * 网页长按弹出的菜单；type为WebView.HitTestResult的类型，目前只有图片菜单（复制图片链接、保存图片）
 */
public class ItemLongClickedPopWindow extends PopupWindow {

    public ItemLongClickedPopWindow(Context context, int type, int width, int height) {
        super(LayoutInflater.from(context).inflate(R.layout.pop_item_longclicked_image, null), width, height, true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
    }

    /**
     * 菜单里的view，如R.id.item_longclicked_viewImage
     */
    public View getView(int id) {
        return getContentView().findViewById(id);
    }
}
