/*
 * Shows a tag picker and returns the chosen tags to the caller. On start it shows a loading view
 * and fetches a preset tag list from one of two endpoints, picked by the IS_TABLE extra, then
 * draws each preset as a coloured checkbox in fluidLayout. Presets named in the incoming "tags"
 * extra (joined with "、") are pre-checked, and the other incoming tags are put into addList.
 * Custom tags from AddSelfActivity are also appended to addList, and addList is drawn with delete
 * icons in fluidAdd. Checked presets live in tagList, and the two lists together are capped at 10
 * entries. Save returns result code 10011 with tagList followed by addList, joined with "、".
 */
package com.fenretix.spider.person;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenretix.spider.R;
import com.fenretix.spider.enmu.ErrorType;
import com.fenretix.spider.enmu.PageViewURL;
import com.fenretix.spider.http.task.DjHttpRespHandler;
import com.fenretix.spider.http.task.TaskMgr;
import com.fenretix.spider.tools.UIUtils;
import com.fenretix.spider.tools.ViewUtils;
import com.fenretix.spider.view.DeleteImageView;
import com.fenretix.spider.view.FluidLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks on the back button, the save text and the add-custom-tag icon through one onClick
 * switch.
 */
public class LabelActivity extends FragmentActivity implements View.OnClickListener {

    @BindView(R.id.iv_left)              ImageView      ivLeft;
    @BindView(R.id.rl_left_back)         RelativeLayout rlLeftBack;
    @BindView(R.id.tv_title)             TextView       tvTitle;
    @BindView(R.id.tv_right_text)        TextView       tvRightText;
    @BindView(R.id.rl_right_text)        RelativeLayout rlRightText;
    @BindView(R.id.fluid_layout)         FluidLayout    fluidLayout;
    @BindView(R.id.iv_add_self_tags)     ImageView      ivAddSelfTags;
    @BindView(R.id.fluid_add)            FluidLayout    fluidAdd;
    @BindView(R.id.ll_one)               LinearLayout   ll_one;
    @BindView(R.id.ll_parent)            LinearLayout   ll_parent;

    private List<String> tempList = new ArrayList<>();
    /**
     * Trimmed texts of the checked preset tags, in the order they were checked; remove-then-add
     * keeps one copy of each.
     */
    private List<String> tagList  = new ArrayList<>();
    /**
     * Custom tags (typed by the user or carried in from "tags" but not among the presets); null
     * until the first one arrives, so every reader checks for null.
     */
    private List<String> addList;
    private StringBuilder sb = new StringBuilder();
    private boolean isTemp = false;

    /**
     * 1 fetches LABEL_INFO and 2 fetches FANS_LABEL_INFO; with any other value, including 0 when
     * the extra or the whole bundle is missing, no request is sent and the loading view is not
     * removed.
     */
    private int labelType;

    /**
     * Preset tag texts parsed from the last successful response.
     */
    private String[] mDatas;

    private View loadingView;

    /**
     * Tags selected before this screen opened, joined with "、"; null when not passed.
     */
    private String tags;

    /**
     * ButterKnife.bind must run before getBundle, because getBundle adds the loading view to
     * ll_parent and initData uses the bound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label);
        ButterKnife.bind(this);
        getBundle();
        initData();
        initListener();
    }

    private void getBundle() {
        Bundle extras = getIntent().getExtras();
        if (extras!=null){
            tags = extras.getString("tags");
            labelType = extras.getInt("IS_TABLE");
        }
        // The loading view fills ll_parent until one of the request callbacks removes it.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
        loadingView = ViewUtils.getLoadingView();
        ll_parent.addView(loadingView,layoutParams);
        if (labelType == 1){
            requsetLabelInfo();
        }else if (labelType == 2){
            requsetFansLabelInfo();
        }
    }

    /**
     * Each callback (success, network error, server error) removes the loading view; only success
     * builds the tag rows.
     */
    private void requsetLabelInfo() {
        TaskMgr.doGet(this, PageViewURL.LABEL_INFO, null, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                ll_parent.removeView(loadingView);
                // Parses a JSON string array by stripping brackets and quotes and splitting on
                // commas, e.g. ["a","b"] gives {a, b}; an empty array "[]" gives a single empty
                // string.
                mDatas = response.replace("[", "").replace("]", "").replace("\"", "").split(",");
                genTag(mDatas);
            }

            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
                ll_parent.removeView(loadingView);
            }

            @Override
            public void onServerError() {
                super.onServerError();
                ll_parent.removeView(loadingView);
            }
        });
    }

    /**
     * Same flow as requsetLabelInfo but against FANS_LABEL_INFO.
     */
    private void requsetFansLabelInfo() {
        TaskMgr.doGet(this, PageViewURL.FANS_LABEL_INFO, null, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                ll_parent.removeView(loadingView);
                mDatas = response.replace("[", "").replace("]", "").replace("\"", "").split(",");
                genTag(mDatas);
            }

            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
                ll_parent.removeView(loadingView);
            }

            @Override
            public void onServerError() {
                super.onServerError();
                ll_parent.removeView(loadingView);
            }
        });
    }

    private void initListener() {
        rlLeftBack.setOnClickListener(this);
        rlRightText.setOnClickListener(this);
        ivAddSelfTags.setOnClickListener(this);

    }

    private void initData() {
        ivLeft.setImageResource(R.drawable.back_btn_black);
        tvTitle.setText(R.string.label);
        rlRightText.setVisibility(View.VISIBLE);
        tvRightText.setText(R.string.save);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.rl_left_back:
                finish();
                break;
            case R.id.rl_right_text:

                // A fresh builder on each save, so the text holds only the current selection.
                sb = new StringBuilder();
                // Moves each custom tag to the end of tagList, so the result lists checked presets
                // first and custom tags after them; remove-then-add prevents duplicates when a
                // text is in both lists.
                if (addList != null && addList.size() > 0) {
                    for (int i = 0; i < addList.size(); i++) {
                        String s = addList.get(i);
                        if (tagList == null) {
                            tagList = new ArrayList<>();
                        }
                        tagList.remove(s);
                        tagList.add(s);
                    }
                }
                // Joins with "、" and no trailing separator, e.g. [a, b, c] gives "a、b、c"; with no
                // tags the result is "".
                if (tagList != null && tagList.size() > 0) {
                    for (int i = 0; i < tagList.size() - 1; i++) {
                        sb.append(tagList.get(i)).append("、");
                    }
                    sb.append(tagList.get(tagList.size() - 1));
                }
                String s = sb.toString();
                Intent intent = new Intent();
                intent.putExtra("TAG_STR", s);
                intent.putExtra("IS_TABLE",labelType);
                // IS_TABLE is sent back unchanged, so the caller can tell which label list the
                // result belongs to.
                setResult(10011, intent);
                finish();
                break;
            case R.id.iv_add_self_tags:
                // Counts checked presets plus custom tags; when the total is exactly 10 (e.g. 7 +
                // 3) the add screen is not opened.
                int i = 0;
                if (tagList!=null){
                    i = tagList.size();
                }
                if ((addList!=null?addList.size():0)+i==10){
                    UIUtils.showToastSafe(R.string.most_label_num_tips);
                }else{
                    Intent intent1 = new Intent(this, AddSelfActivity.class);
                    intent1.putExtra("extra.add.type", 1);
                    // Request code 11100; the typed tag returns through onActivityResult.
                    startActivityForResult(intent1, 11100);
                }

                break;
        }
    }

    /**
     * Any non-null data Intent is taken as a new custom tag read from extra.add.content. The tag
     * is moved to the end of addList and the custom row is redrawn; the 10-tag cap was already
     * checked before the add screen opened.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            String add_content = data.getStringExtra("extra.add.content");
            if (addList == null) {
                addList = new ArrayList<>();
            }
            addList.remove(add_content);
            addList.add(add_content);
            genAddTag();
        }
    }

    /**
     * Rebuilds the preset row from scratch, then moves incoming tags that are not presets into
     * addList.
     */
    private void genTag(String[] mDatas) {
        fluidLayout.removeAllViews();
        fluidLayout.setGravity(R.attr.gravity);
        FluidLayout.LayoutParams params = new FluidLayout.LayoutParams(FluidLayout.LayoutParams.WRAP_CONTENT, FluidLayout.LayoutParams.WRAP_CONTENT);
        // setMargins takes pixels: 12 above and below each chip, and 20 to its right.
        params.setMargins(0, 12, 20, 12);
        // Colour cycle counter: indices 0–4 are yellowff, 5–9 green and 10–14 orange. At index 15
        // the counter resets to 0 and then becomes 1, so 15–19 are yellowff again, a 15-item
        // cycle.
        int temp = 0;
        // With tags null this is an empty array, so the custom-tag pass at the end is skipped; ""
        // splits to {""}, which that pass filters out.
        String[] tagsTemp = tags != null ? tags.split("、") : new String[0];

        //判断是否需要加入自定义标签
        boolean isAdd = true;

        for (int i = 0; i < mDatas.length; i++) {
            View inflate = LayoutInflater.from(this).inflate(R.layout.view_flow_layout, null);
            final CheckBox tv = (CheckBox) inflate.findViewById(R.id.cb_text);
            if (temp < 5) {
                tv.setTextColor(UIUtils.getColor(R.color.yellowff));
                tv.setBackgroundResource(R.drawable.white_and_orange_bg_selector);
                // Passes the chip's own colour so that unchecking can restore it.
                initCbClick(tv, R.color.yellowff);
            } else if (temp < 10) {
                tv.setTextColor(UIUtils.getColor(R.color.green));
                tv.setBackgroundResource(R.drawable.white_and_green_bg_selector);
                initCbClick(tv, R.color.green);
            } else if (temp < 15) {
                tv.setTextColor(UIUtils.getColor(R.color.orange));
                tv.setBackgroundResource(R.drawable.white_and_yellow_bg_selector);
                initCbClick(tv, R.color.orange);
            } else {
                temp = 0;
                tv.setTextColor(UIUtils.getColor(R.color.yellowff));
                tv.setBackgroundResource(R.drawable.white_and_orange_bg_selector);
                initCbClick(tv, R.color.yellowff);
            }
            temp++;
            tv.setText(mDatas[i]);
            fluidLayout.addView(inflate, params);
            //传入的标签与标签库进行匹配
            if (tags!=null){
                for (int j = 0; j < tagsTemp.length; j++) {
                    String selectorStr =tagsTemp[j];
                    String mData = mDatas[i];
                    // Exact match without trimming, while tagList stores trimmed text. The
                    // listener is already attached, so setChecked(true) adds the tag to tagList
                    // and turns the text white, subject to the 10-tag cap.
                    if (mData.equals(selectorStr)) {
                        tv.setChecked(true);
                        break;
                    }
                }
            }
        }

        // Incoming tags with no equal preset go to addList, e.g. tags "a、x" with presets {a, b}
        // checks a and adds x as a custom tag.
        if (tagsTemp!=null&&tagsTemp.length>0){
            for (int i=0;i<tagsTemp.length;i++){
                String tag = tagsTemp[i];
                if (!tag.equals("")){//防止空字符串执行到这里

                    isAdd = true;
                    for (int j=0;j<mDatas.length;j++){
                        String preset = mDatas[j];
                        if (tag.equals(preset)){
                            isAdd = false;
                            break;
                        }
                    }
                    if (isAdd){
                        if (addList == null) {
                            addList = new ArrayList<>();
                        }
                        addList.remove(tag);
                        addList.add(tag);
                    }
                }
            }
            // Runs only when tags was non-null; this redraws fluidAdd even if no custom tag was
            // added, which hides it when addList is still empty.
            genAddTag();
        }
    }
    /**
     * Checking a chip adds its trimmed text to tagList unless the combined count is already 10, in
     * which case the chip is unchecked again. Unchecking restores the chip's colour and removes
     * the text.
     */
    private void initCbClick(final CheckBox tv, final int color) {
        tv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String trim = tv.getText().toString().trim();
                if (isChecked) {
                    int size = tagList.size();
                    int i =0;
                    if (addList!=null){
                        i= addList.size();
                    }
                    // The cap counts tagList plus addList, e.g. 6 presets + 4 custom = 10 refuses
                    // the check.
                    if (size+i==10) {
                        // This re-enters the listener with isChecked false, which restores the
                        // colour; the remove is a no-op because the text was never added.
                        tv.setChecked(false);
                        UIUtils.showToastSafe(R.string.most_label_num_tips);
                    }else{
                        tv.setTextColor(UIUtils.getColor(R.color.white));
                        tagList.remove(trim);
                        tagList.add(trim);
                    }
                } else {
                    tv.setTextColor(UIUtils.getColor(color));
                    tagList.remove(trim);
                }
            }
        });
    }

    /**
     * Rebuilds the custom row from addList; when addList is empty, the row is hidden instead.
     */
    private void genAddTag(){
        fluidAdd.removeAllViews();
        if (addList!= null&&addList.size() > 0) {
            fluidAdd.setVisibility(View.VISIBLE);
            fluidAdd.setGravity(R.attr.gravity);
            FluidLayout.LayoutParams params = new FluidLayout.LayoutParams(FluidLayout.LayoutParams.WRAP_CONTENT, FluidLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 12, 20, 12);
            for (int i = 0; i < addList.size(); i++) {
                View inflate = LayoutInflater.from(this).inflate(R.layout.view_flow_layout, null);
                final CheckBox tv = (CheckBox) inflate.findViewById(R.id.cb_text);
                final DeleteImageView ivDelete = (DeleteImageView) inflate.findViewById(R.id.iv_delete);
                ivDelete.setVisibility(View.VISIBLE);
                final String text = addList.get(i);
                tv.setText(text);
                // Set before the listener is attached, so redrawing does not run the cap check or
                // change addList.
                tv.setChecked(true);
                tv.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        String trim = tv.getText().toString().trim();
                        // 被选中时
                        if (isChecked) {
                            int size = tagList.size();
                            int i = 0;
                            if (addList!=null){
                                i = addList.size();
                            }

                            // An unchecked custom chip is already gone from addList, so it is not
                            // counted when it is checked again. A refused check re-enters with
                            // false, and the remove is then a no-op.
                            if (size+i == 10) {
                                tv.setChecked(false);
                                UIUtils.showToastSafe(R.string.most_label_num_tips);
                            } else {
                                // 添加时，往自定义标签列表的最后添加这个标签
                                addList.remove(trim);
                                addList.add(trim);
                            }
                        } else {
                            // 取消选择时，从自定义标签列表移除这个标签
                            addList.remove(trim);
                        }

                    }
                });
                // The delete icon carries the chip's text. Clicking it removes that text from
                // addList and drops just this chip's view, without redrawing the row.
                ivDelete.setInfo(text);
                ivDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String info = ivDelete.getInfo();
                        // 删除集合和布局
                        addList.remove(info);
                        fluidAdd.removeView(inflate);
                    }
                });
                fluidAdd.addView(inflate, params);
            }
        }else{
            // Hidden when there are no custom tags; ll_parent is then invalidated so it redraws.
            fluidAdd.setVisibility(View.GONE);
            ll_parent.invalidate();
        }

    }
}
