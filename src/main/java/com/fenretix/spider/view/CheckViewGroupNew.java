/*
 * A row of sort tabs that lets one CheckViewNew child be picked at a time. The hierarchy listener
 * installed in init gives each CheckViewNew child an id if it lacks one and attaches the shared
 * click tracker to it. On a click, check(int) resets the previously picked child, steps the
 * clicked child's ascending/descending state, records its id, and then notifies the
 * OnClickShileListener. After inflation, the children at indexes 2 and 4 get their "next" default
 * style, and the first visible CheckViewNew becomes the picked child.
 */
package com.fenretix.spider.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

/**
 * 自定义多选框
 */
public class CheckViewGroupNew  extends LinearLayout {

    private AbsListView mListView;//与指示条目绑定的listview
    /**
     * Holds the id of the picked child. It starts at 0 and is replaced after inflation by the id
     * of the first visible CheckViewNew; check(int) treats -1 as "nothing picked" and ignores it
     * as a target.
     */
    private int mCheckedId = 0;//当前被选中的条目id
    /**
     * One listener instance is shared by every child, so the group routes every tab click through
     * the same check logic.
     */
    private CheckedStateTracker mChildItemClickListener;
    private PassThroughHierarchyChangeListener hierarchyChangeListener;
    private View view;
    private boolean isResetRecent;
    private FrameLayout frameLayout;
    private RadioGroup group;
    private boolean isClick;
    private OnClickShileListener onClickShileListener;
    /**
     * Child indexes that receive setDefaultStyleNext after inflation. Index 2 must hold a
     * CheckViewNew, while a failure at index 4 is tolerated.
     */
    private int mCHECKCHILDNEXTA = 2;
    private int mCHECKCHILDNEXTB = 4;
    public CheckViewGroupNew(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public CheckViewGroupNew(Context context) {
        this(context, null);
    }

    public CheckViewGroupNew(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

      public void setIsClick(boolean isClick){
        this.isClick = isClick;
    }
    public boolean getIsClick(){
        return isClick;
    }
    public  interface  OnClickShileListener{
        void onClick(int checkId);//checkId当前选中的id
    }

    //绑定listview
    public void bindView(AbsListView listView) {
        this.mListView = listView;
    }

    // 便于外界获取真实的状态
    public void check() {
        // Only records the current id again; no child's sort state changes.
        performClick(mCheckedId);
    }

    // 由外界做真正点击的逻辑
    public void check(int id) {
        if (id != -1) {
            // Clicking a new tab first resets the old one to state 0, then steps the new one.
            // Example: A is in state 2 and B is in state 0. Clicking B sets A to 0 and B to 1;
            // clicking B again moves B from 1 to 2.
            if (id != mCheckedId) {
                if (mCheckedId != -1) {
                    setCheckedStateForView(mCheckedId, true);
                }
                setCheckedStateForView(id, false);
                performClick(id);
            } else {
                setCheckedStateForView(id, false);
                performClick(id);
            }
        }
    }


    // 选中状态改变
    public void setCheckedStateForView(int viewId, boolean isReset) {
        // The id is looked up in this group's subtree; a missing id or a view that is not a
        // CheckViewNew is skipped without error.
        View checkedView = findViewById(viewId);
        if (checkedView != null && checkedView instanceof CheckViewNew) {
             ((CheckViewNew) checkedView).refresh(isReset);
            isResetRecent = ( ((CheckViewNew) checkedView).getSortcategory()!=2 && mCheckedId != viewId);
        }
    }


    // 真正点击
    private void performClick(int id) {
        // Only stores the id; no click is dispatched to the child view.
        mCheckedId = id;
        findViewById(mCheckedId);

    }

    public void setOnClickShileListener( OnClickShileListener onClickShileListener){
        this.onClickShileListener = onClickShileListener;
    }
    private void init() {
        mChildItemClickListener = new CheckedStateTracker();
        hierarchyChangeListener = new PassThroughHierarchyChangeListener();
        // Must run in the constructor, before inflation adds children, so that every inflated
        // child passes through onChildViewAdded and gets its listener.
        super.setOnHierarchyChangeListener(hierarchyChangeListener);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        inflateCheckView(true);
    }

    // 初始化每个Item
    private void inflateCheckView(boolean isDefaultStyle) {

        // 刷新默认状态
        if (isDefaultStyle) {
            // A null or non-CheckViewNew child at index 2 makes this cast or call throw, so the
            // layout needs a CheckViewNew there.
            isResetRecent = true;
            ((CheckViewNew) getChildAt(mCHECKCHILDNEXTA)).setDefaultStyleNext();
            try{
                ((CheckViewNew) getChildAt(mCHECKCHILDNEXTB)).setDefaultStyleNext();
            }catch (Exception e ){

            }
            // Only the first visible CheckViewNew is given the default style and becomes the
            // picked child; if there is none, mCheckedId stays 0.
            for (int i = 0; i < this.getChildCount(); i++) {
                if (getChildAt(i).getVisibility() == View.VISIBLE && getChildAt(i) instanceof CheckViewNew) {
                    ((CheckViewNew) (getChildAt(i))).setDefaultStyle();
                    mCheckedId = getChildAt(i).getId();
                    break;
                }
            }
        }
        performClick(mCheckedId);
    }



    // 监听每个Item的点击事件
    class CheckedStateTracker implements OnClickListener {

        public void onClick(View v) {
            // Marks that the change came from a user tap; the flag is cleared again in
            // onChildViewRemoved.
            setIsClick(true);
            check(v.getId());
            if (onClickShileListener != null) {
                // The listener runs after check(), so it sees the clicked tab's already updated
                // state.
                onClickShileListener.onClick(v.getId());
            }
        }
    }



    // 将事件下派。例如设置每个Item的监听事件
    private class PassThroughHierarchyChangeListener implements ViewGroup.OnHierarchyChangeListener {
        private ViewGroup.OnHierarchyChangeListener mOnHierarchyChangeListener;

        @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
        public void onChildViewAdded(View parent, View child) {

            // Only direct CheckViewNew children are wired, because check() looks tabs up by id;
            // View.generateViewId needs API 17, hence the annotation.
            if (parent == CheckViewGroupNew.this && (child instanceof CheckViewNew)) {
                int id = child.getId();
                // 没有id的子view生成一个
                if (id == View.NO_ID) {
                    id = View.generateViewId();
                    child.setId(id);
                }
                ((CheckViewNew) child)
                    .setOnClickListener(mChildItemClickListener);
            }

            if (mOnHierarchyChangeListener != null) {
                mOnHierarchyChangeListener.onChildViewAdded(parent, child);
            }
        }

        public void onChildViewRemoved(View parent, View child) {
            setIsClick(false);
            // Detaching the click listener keeps a removed tab from still driving this group.
            if (parent == CheckViewGroupNew.this && (child instanceof CheckViewNew)) {
                ((CheckViewNew) child).setOnClickListener(null);
            }

            if (mOnHierarchyChangeListener != null) {
                mOnHierarchyChangeListener.onChildViewRemoved(parent, child);
            }
        }
    }
}
