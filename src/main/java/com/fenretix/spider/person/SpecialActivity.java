/*
 * Lets the user pick specialty tags from a server-supplied list plus custom entries, and hands the
 * joined choice back to the calling screen. onCreate reads the current value from the "special"
 * extra and shows it as the title, then requests the preset list. When that list arrives, genTag
 * builds one checkbox chip per entry in fluidLayout and pre-checks those already in the value.
 * Custom entries come back from AddSelfActivity into addList, and genAddTag redraws fluidAdd from
 * that list. Tapping save joins the checked chips of both rows and returns them under "specialty"
 * with result code 10011.
 */
package com.fenretix.spider.person;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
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
import com.fenretix.spider.view.FluidLayout;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SpecialActivity extends Activity implements View.OnClickListener {

    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.rl_left_back)
    RelativeLayout rlLeftBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_right_text)
    TextView tvRightText;
    @BindView(R.id.rl_right_text)
    RelativeLayout rlRightText;
    @BindView(R.id.fluid_layout)
    FluidLayout fluidLayout;
    @BindView(R.id.iv_add_self_tags)
    ImageView ivAddSelfTags;
    @BindView(R.id.fluid_add)
    FluidLayout fluidAdd;
    /**
     * Preset labels from the latest response, in server order.
     */
    private String[] mDatas;
    /**
     * Incoming "、"-separated value; stays null when the intent has no extras.
     */
    private String special;
    /**
     * Custom entries in the order they were added; fluidAdd is always rebuilt from this list.
     */
    private List<String> addList = new ArrayList<>();
    private StringBuilder sb = new StringBuilder();

    /**
     * Binding must come first because initData and initListener use the bound views. getBundle
     * runs before the request, so special is already set whenever genTag reads it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_special);
        ButterKnife.bind(this);
        getBundle();
        requsetLabelInfo();
        initData();
        initListener();
    }

    private void getBundle() {
        if (getIntent().getExtras() != null) {
            special = getIntent().getExtras().getString("special");
        }
    }

    private void requsetLabelInfo() {
        TaskMgr.doGet(SpecialActivity.this, PageViewURL.SPECIAL_INFO, null, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // The response is a JSON string array; strip brackets and quotes and split on commas
                String strings = response.replace("[", "").replace("]", "").replace("\"", "");
                // An empty array "[]" becomes "", which splits into one empty string and so gives
                // one blank chip. A label that itself contains a comma is split into two chips.
                mDatas = strings.split(",");
                genTag(mDatas);
            }

            @Override
            public void onNetworkError(Context context, ErrorType error) {
                super.onNetworkError(context, error);
            }

            @Override
            public void onServerError() {
                super.onServerError();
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
        tvTitle.setText(special);
        rlRightText.setVisibility(View.VISIBLE);
        tvRightText.setText(R.string.save);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_left_back:
                finish();
                break;
            case R.id.rl_right_text:
                // The chips ticked at this moment, preset ones first, then the added custom entries,
                // so [a,b,c] gives "a、b、c". The trailing "、" is dropped.
                sb = new StringBuilder();
                for (FluidLayout row : new FluidLayout[]{fluidLayout, fluidAdd}) {
                    for (int i = 0; i < row.getChildCount(); i++) {
                        // Each child is an inflated view_flow_layout, so the checkbox is found by
                        // its id inside that child.
                        CheckBox cb = (CheckBox) row.getChildAt(i).findViewById(R.id.cb_text);
                        if (cb.isChecked()) {
                            sb.append(cb.getText().toString().trim() + "、");
                        }
                    }
                }
                // Only one trailing separator is removed; with nothing checked the result is an
                // empty string.
                String specialStr = sb.toString().replaceAll("、$", "");
                Intent specialIntent = new Intent();
                specialIntent.putExtra("specialty", specialStr);
                setResult(10011, specialIntent);
                finish();
                break;
            case R.id.iv_add_self_tags:
                // Type 2 is passed to AddSelfActivity, and its reply arrives in onActivityResult.
                Intent intent = new Intent(this, AddSelfActivity.class);
                intent.putExtra("extra.add.type",2);
                startActivityForResult(intent,11100);
                break;
            default:
                break;
        }
    }

    /**
     * Sends the value as "specialty" with a PUT request. A JSON reply with an "error" key shows
     * that message and keeps the screen open. Any other JSON reply returns the value the same way
     * the save button does. A reply that is not JSON is only printed, so the screen also stays
     * open.
     */
    private void startSaveInfo(String specialStr) {
        RequestParams params = new RequestParams();
        params.put("specialty", specialStr);
        TaskMgr.doPut(SpecialActivity.this, PageViewURL.KOL_IDENTITY_INFO, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    JSONObject jo = new JSONObject(response);
                    if (jo != null && jo.has("error")) {
                        UIUtils.showToastSafe(jo.optString("error"));
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("specialty", specialStr);
                        setResult(10011, intent);
                        finish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                Log.i("123456", "onFailure: " + ex.toString());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any reply that carries an intent is accepted, whatever its request or result code. Its
        // "extra.add.content" value is appended, and the custom row is redrawn.
        if (data!=null){
            String content =  data.getStringExtra("extra.add.content");
            addList.add(content);
            genAddTag();
        }
    }

    /**
     * Clears and rebuilds the whole custom row on every change, so each chip's position always
     * matches its index in addList.
     */
    private void genAddTag() {
        fluidAdd.removeAllViews();
        fluidAdd.setGravity(android.R.attr.gravity);
        for (int j = 0; j < addList.size(); j++) {
            View inflate = LayoutInflater.from(this).inflate(R.layout.view_flow_layout, null);
            final CheckBox tv = (CheckBox) inflate.findViewById(R.id.cb_text);
            final ImageView ivDelete = (ImageView) inflate.findViewById(R.id.iv_delete);
            ivDelete.setVisibility(View.VISIBLE);
            tv.setText(addList.get(j));
            // New custom chips start checked, so they are saved unless the user unticks them.
            tv.setChecked(true);
            FluidLayout.LayoutParams params = new FluidLayout.LayoutParams(FluidLayout.LayoutParams.WRAP_CONTENT, FluidLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 12, 20, 12);
            fluidAdd.addView(inflate, params);
            // The captured index is valid because each deletion triggers a full rebuild. For
            // example, deleting index 0 of [x, y] redraws [y], and y's delete button now holds
            // index 0.
            final int finalI = j;
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addList.remove(finalI);
                    genAddTag();
                }
            });
        }

    }

    private void genTag(String[] mDatas) {
        fluidLayout.removeAllViews();
        fluidLayout.setGravity(android.R.attr.gravity);
        for (int i = 0; i < mDatas.length; i++) {
            View inflate = LayoutInflater.from(this).inflate(R.layout.view_flow_layout, null);
            final CheckBox tv = (CheckBox) inflate.findViewById(R.id.cb_text);
            tv.setText(mDatas[i]);
            // Indices 0, 8, 16 and so on keep the layout's own text color. Index 28 is not a
            // multiple of 8, so it turns green, as do 84 and 140, while 56 stays default. Every
            // other index, such as 1 or 27, turns grey.
            if (i % 8 != 0) {
                if (i % 28 == 0) {
                    tv.setTextColor(Color.parseColor("#66CD00"));
                } else {
                    tv.setTextColor(Color.parseColor("#666666"));
                }
            }
            FluidLayout.LayoutParams params = new FluidLayout.LayoutParams(FluidLayout.LayoutParams.WRAP_CONTENT, FluidLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 12, 20, 12);
            fluidLayout.addView(inflate, params);
            // Pre-check tags already contained in the passed-in specialty string
            if (special != null) {
                // A tag is checked when it equals one whole "、"-separated part of special. For
                // example, special "a、b" checks the chips "a" and "b" but not "ab".
                String[] s_temp = special.split("、");
                for (int j = 0; j < s_temp.length; j++) {
                    if (mDatas[i].equals(s_temp[j])) {
                        tv.setChecked(true);
                    }
                }
            }
        }

    }
}
