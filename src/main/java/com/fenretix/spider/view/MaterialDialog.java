/*
 * Wraps a title-less Dialog whose view comes from one inflated layout. The constructor finds the
 * title, message, custom content area, button row and two buttons once and keeps them. Each
 * builder-style setter fills one of these and makes it visible, so parts never set keep whatever
 * visibility the layout gives them. show() displays the dialog and sizes its window to 85% of the
 * screen width. Buttons only run the given listener, so the caller decides when to dismiss.
 */
package com.fenretix.spider.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenretix.spider.R;

/**
 * 卡片样式的对话框：标题、内容、左右两个按钮，或整块自定义内容；只显示设置过的部分。
 * 按钮只回调监听，关闭由调用方决定。
 */
public class MaterialDialog {

    private static final float WIDTH_PERCENT = 0.85f;

    private final Context context;
    private final Dialog dialog;
    private final TextView tvTitle;
    private final TextView tvMessage;
    private final FrameLayout contentLayout;
    private final View buttonLayout;
    private final TextView btnPositive;
    private final TextView btnNegative;

    public MaterialDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        // The window feature is requested before setContentView, as Dialog only accepts feature
        // requests before content is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View root = LayoutInflater.from(context).inflate(R.layout.layout_material_dialog, null);
        tvTitle = (TextView) root.findViewById(R.id.md_title);
        tvMessage = (TextView) root.findViewById(R.id.md_message);
        contentLayout = (FrameLayout) root.findViewById(R.id.md_content);
        buttonLayout = root.findViewById(R.id.md_buttons);
        btnPositive = (TextView) root.findViewById(R.id.md_positive);
        btnNegative = (TextView) root.findViewById(R.id.md_negative);
        dialog.setContentView(root);
        // The transparent window background lets the layout's own card shape show instead of the
        // default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    public MaterialDialog setTitle(CharSequence title) {
        tvTitle.setText(title);
        tvTitle.setVisibility(View.VISIBLE);
        return this;
    }

    public MaterialDialog setMessage(CharSequence message) {
        tvMessage.setText(message);
        tvMessage.setVisibility(View.VISIBLE);
        return this;
    }

    public MaterialDialog setPositiveButton(String text, View.OnClickListener listener) {
        setButton(btnPositive, text, listener);
        return this;
    }

    public MaterialDialog setNegativeButton(String text, View.OnClickListener listener) {
        setButton(btnNegative, text, listener);
        return this;
    }

    private void setButton(TextView button, String text, View.OnClickListener listener) {
        button.setText(text);
        button.setOnClickListener(listener);
        button.setVisibility(View.VISIBLE);
        // Showing either button also shows the shared button row, so a dialog with only one button
        // still displays it.
        buttonLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 自定义内容；返回键不能关闭，由内容里的按钮关闭
     */
    public MaterialDialog setContentView(View view) {
        return setContentView(view, false);
    }

    /**
     * 自定义内容；cancelable为true时返回键可以关闭
     */
    public MaterialDialog setContentView(View view, boolean cancelable) {
        // Any earlier custom view is removed first, so calling this again replaces the content
        // instead of stacking it.
        contentLayout.removeAllViews();
        contentLayout.addView(view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        contentLayout.setVisibility(View.VISIBLE);
        // This overrides any cancelable setting made earlier on the dialog.
        dialog.setCancelable(cancelable);
        return this;
    }

    /**
     * 为true时同时允许返回键关闭
     */
    public void setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
    }

    public void setOnKeyListener(DialogInterface.OnKeyListener listener) {
        dialog.setOnKeyListener(listener);
    }

    public void show() {
        dialog.show();
        // The width is applied after show() so it takes effect on the window now showing; a
        // 1080px-wide screen gives 918px.
        int width = (int) (context.getResources().getDisplayMetrics().widthPixels * WIDTH_PERCENT);
        dialog.getWindow().setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
