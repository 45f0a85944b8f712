/*
 * Lets the user pick hobby tags from a server-supplied row and a row of custom tags, then returns
 * the choice to the caller. onCreate reads the incoming hobby string, starts the label request,
 * and wires the title bar; when the labels arrive, genTag draws the preset row and pre-checks
 * entries already in that string. Custom tags come back from AddSelfActivity through
 * onActivityResult into addList, and genAddTag redraws their row from that list. Saving gathers
 * checked boxes from both rows, joins them with "、" and sets result code 10011 with a "hobby"
 * extra.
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

/**
 * 爱好界面
 */

public class HobbyActivity extends Activity implements View.OnClickListener {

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
     * genTag is called only from the label request's success path, which overwrites this array
     * first, so these defaults are replaced before any row is drawn.
     */
    private String[] mDatas = {"书法", "跳舞", "写作", "收藏", "买买买", "游戏迷", "时尚达人", "手工制作"};
    private String hobby;
    /**
     * Custom tags in the order they were added; genAddTag rebuilds its row from this list on every
     * change, so list index equals child index.
     */
    private List<String> addList = new ArrayList<>();
    private StringBuilder sb = new StringBuilder();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hobby);
        ButterKnife.bind(this);
        // Must precede the label request, because genTag reads hobby to pre-check matching tags.
        getBundle();
        requsetLabelInfo();
        initData();
        initListener();
    }

    private void getBundle() {
        if (getIntent().getExtras() != null) {
            hobby = getIntent().getExtras().getString("hobby");
        }
    }


    /**
     * 请求标签信息
     */
    private void requsetLabelInfo() {
        TaskMgr.doGet(this, PageViewURL.HOBBY_INFO, null, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                // Turns a JSON-style array into plain names by stripping brackets and quotes, e.g.
                // ["书法","跳舞"] becomes 书法,跳舞 and splits to two tags; a reply of [] leaves one empty
                // tag, and a comma inside a name splits it in two.
                String s = response.replace("[", "").replace("]", "").replace("\"", "");
                //利用String提供的字符串分割方法，返回一个字符串数组，移除逗号
                mDatas = s.split(",");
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
        tvTitle.setText(hobby);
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
                // 此刻选中的标签，预设的在前，自定义的在后
                sb = new StringBuilder();
                // Preset row first, custom row second, so the joined string lists presets before
                // custom tags.
                for (FluidLayout row : new FluidLayout[]{fluidLayout, fluidAdd}) {
                    for (int i = 0; i < row.getChildCount(); i++) {
                        // Each child is an inflated view_flow_layout item, so the checkbox is
                        // found by id inside it rather than the child being cast directly.
                        CheckBox cb = (CheckBox) row.getChildAt(i).findViewById(R.id.cb_text);
                        if (cb.isChecked()) {
                            sb.append(cb.getText().toString().trim()).append("、");
                        }
                    }
                }
                // 去掉末尾的分隔符
                String hobbyStr = sb.length() > 0 ? sb.toString().substring(0, sb.toString().length() - 1) : "";
                // For checked 书法 and 写作 the builder holds "书法、写作、" and dropping the last character
                // gives "书法、写作"; nothing checked yields an empty string.
                Intent hobbyIntent = new Intent();
                hobbyIntent.putExtra("hobby", hobbyStr);
                // Result code 10011 with the "hobby" extra is what this screen reports on save.
                this.setResult(10011, hobbyIntent);
                finish();
                break;
            case R.id.iv_add_self_tags:
                Intent intent = new Intent(this, AddSelfActivity.class);
                intent.putExtra("extra.add.type", 3);
                startActivityForResult(intent, 11100);
                break;
        }
    }

    /**
     * 请求保存的接口
     *
     * @param hobbyStr
     */
    private void startSaveInfo(final String hobbyStr) {
        // Sends the hobby string with PUT to the identity-info endpoint; on success it reports the
        // same result code and extra as the save button.
        RequestParams params = new RequestParams();
        params.put("hobby", hobbyStr);
        TaskMgr.doPut(this, PageViewURL.KOL_IDENTITY_INFO, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                JSONObject jo = null;
                try {
                    jo = new JSONObject(response);
                    // A reply carrying an "error" key only shows that message as a toast and
                    // leaves the screen open.
                    if (jo != null && jo.has("error")) {
                        UIUtils.showToastSafe(jo.optString("error"));
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("hobby", hobbyStr);
                        HobbyActivity.this.setResult(10011, intent);
                        finish();
                    }
                } catch (JSONException e) {
                    // A reply that is not valid JSON is only logged; no result is set and the
                    // activity stays open.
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
        // Any returned data is taken as a new custom tag, whatever the request or result code.
        if (data != null) {
            String content = data.getStringExtra("extra.add.content");
            addList.add(content);
            genAddTag();
        }
    }

    /**
     * 生成自定义标签
     */
    private void genAddTag() {
        // The row is cleared and rebuilt in full so each delete button captures the current index
        // of its tag.
        fluidAdd.removeAllViews();
        fluidAdd.setGravity(android.R.attr.gravity);

        for (int i = 0; i < addList.size(); i++) {
            View inflate = LayoutInflater.from(HobbyActivity.this).inflate(R.layout.view_flow_layout, null);
            final CheckBox tv = (CheckBox) inflate.findViewById(R.id.cb_text);
            final ImageView ivDelete = (ImageView) inflate.findViewById(R.id.iv_delete);
            ivDelete.setVisibility(View.VISIBLE);

            tv.setText(addList.get(i));
            tv.setChecked(true);

            // Colours follow the index: i = 0 and i = 8 keep the layout's own colour, i = 28 turns
            // green, and other values such as i = 1 or i = 27 are grey.
            if (i % 8 != 0) {
                if (i % 28 == 0) {
                    tv.setTextColor(Color.parseColor("#66CD00"));
                } else {
                    tv.setTextColor(Color.parseColor("#666666"));
                }
            }
            FluidLayout.LayoutParams params = new FluidLayout.LayoutParams(FluidLayout.LayoutParams.WRAP_CONTENT, FluidLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 12, 20, 12);
            fluidAdd.addView(inflate, params);

            // Removing by this index is valid only because genAddTag runs right after, recreating
            // every listener with fresh indices.
            final int finalI = i;
            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addList.remove(finalI);
                    genAddTag();
                }
            });
        }
    }

    /**
     * 生成
     *
     * @param mDatas
     */
    private void genTag(String[] mDatas) {
        fluidLayout.removeAllViews();
        fluidLayout.setGravity(android.R.attr.gravity);

        for (int i = 0; i < mDatas.length; i++) {
            View inflate = LayoutInflater.from(HobbyActivity.this).inflate(R.layout.view_flow_layout, null);
            final CheckBox tv = (CheckBox) inflate.findViewById(R.id.cb_text);
            tv.setText(mDatas[i]);
            FluidLayout.LayoutParams params = new FluidLayout.LayoutParams(FluidLayout.LayoutParams.WRAP_CONTENT, FluidLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 12, 20, 12);
            fluidLayout.addView(inflate, params);

            // Tags are pre-checked by exact match against the "、"-separated parts of hobby, e.g.
            // hobby "书法、游戏迷" checks those two; parts matching no preset appear in neither row.
            if (hobby != null) {
                String[] tagsTemp = hobby.split("、");
                for (int j = 0; j < tagsTemp.length; j++) {
                    if (mDatas[i].equals(tagsTemp[j])) {
                        tv.setChecked(true);
                    }
                }
            }
        }
    }
}
