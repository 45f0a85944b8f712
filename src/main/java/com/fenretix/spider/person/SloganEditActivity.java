/*
 * Edits a short introduction text, limited to 30 characters by a length filter, and keeps a
 * counter label in step with the length. The text is first taken from the "slogan_info" extra, and
 * an attached "extra.kol.info" profile's introduction replaces it. The "SLOGAN_KEY" flag chooses
 * how the complete button finishes. When it is true, the trimmed text goes back to the caller as a
 * result. When it is false, the whole profile is sent to the server with the new introduction; on
 * success a local "ACTION_PERSONAL_EDIT_SLOGAN_SUCCESS" broadcast is sent and the screen closes.
 */
package com.fenretix.spider.person;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.fenretix.spider.R;
import com.fenretix.spider.bean.BabyInfo;
import com.fenretix.spider.bean.KolInfoBean;
import com.fenretix.spider.rxhttp.entity.Result;
import com.fenretix.spider.rxhttp.http.RxFactory;
import com.fenretix.spider.rxhttp.http.exception.ApiException;
import com.fenretix.spider.rxhttp.subscribers.RxSubscriber;
import com.fenretix.spider.rxhttp.transformer.DefaultTransformer;
import com.fenretix.spider.tools.JSONUtils;
import com.fenretix.spider.tools.KeyboardUtil;
import com.fenretix.spider.tools.PackageUtils;
import com.fenretix.spider.tools.StringUtils;
import com.fenretix.spider.tools.UIUtils;
import com.fenretix.spider.tools.UserUtils;
import com.fenretix.spider.view.ContainsEmojiEditText;
import com.fenretix.spider.view.EditLengthFilter;

import java.lang.reflect.Modifier;
import java.util.HashMap;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class SloganEditActivity extends FragmentActivity implements View.OnClickListener {

    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.rl_left_back)
    RelativeLayout rlLeftBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_title_num)
    TextView tvTitleNum;
    @BindView(R.id.iv_set_icon)
    ImageView ivSetIcon;
    @BindView(R.id.rl_right)
    RelativeLayout rlRight;
    @BindView(R.id.tv_right_text)
    TextView tvRightText;
    @BindView(R.id.rl_right_text)
    RelativeLayout rlRightText;
    @BindView(R.id.ed_slogan)
    ContainsEmojiEditText edSlogan;
    @BindView(R.id.tv_ed_info)
    TextView tvEdInfo;
    /**
     * Text used to fill the editor; it defaults to "", so initView leaves the editor empty when no
     * extra is given.
     */
    private String slogan_info = "";
    @BindView(R.id.rl_one)
    RelativeLayout rlOne;
    /**
     * Chooses the complete-button path; it stays false when there are no extras or the key is
     * absent.
     */
    private boolean isKey;
    /**
     * Used only to carry kolInfo.babies into the JSON request body.
     */
    private BabyInfo babyInfo = new BabyInfo();
    /**
     * Profile whose fields saveSloganInfo copies into the request parameters.
     */
    private KolInfoBean.ItemsBean kolInfo;

    private void getBundle() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isKey = bundle.getBoolean("SLOGAN_KEY");
            slogan_info = bundle.getString("slogan_info", "");
            // When a profile is attached, its introduction replaces any "slogan_info" extra, even
            // if that introduction is null; initView's null check covers the null case.
            if (null != bundle.getSerializable("extra.kol.info")) {
                kolInfo = (KolInfoBean.ItemsBean) bundle.getSerializable("extra.kol.info");
                slogan_info = kolInfo.introduction;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slogan_edit);
        ButterKnife.bind(this);
        // Extras must be read before initView so the fill text and mode are known.
        getBundle();
        initView();
        initListener();
    }

    private void initView() {
        ivLeft.setImageResource(R.drawable.back_btn_black);
        tvTitle.setText(R.string.slogan_title);
        rlRightText.setVisibility(View.VISIBLE);
        tvRightText.setText(R.string.complete);
        // setFilters replaces the editor's whole filter array, so only this 30-character filter
        // applies.
        edSlogan.setFilters(new InputFilter[]{new EditLengthFilter(30, this)});
        if (null != slogan_info && !"".equals(slogan_info)) {
            edSlogan.setText(slogan_info);
            // Puts the cursor at the end of the text and sets the counter to its length, so a
            // 12-character slogan formats thirty_num with 12.
            edSlogan.setSelection(slogan_info.length());
            tvEdInfo.setText(String.format(getString(R.string.thirty_num), slogan_info.length()));
        }
    }

    private void initListener() {
        rlLeftBack.setOnClickListener(this);
        rlRightText.setOnClickListener(this);
        rlOne.setOnClickListener(this);
        // After every edit the counter is recomputed from the whole current text, so typing "d"
        // after "abc" shows 4.
        edSlogan.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String content = s.toString();
                int len = content.length();
                tvEdInfo.setText(String.format(getString(R.string.thirty_num), len));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        edSlogan.callOnClick();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // A tap anywhere on the surrounding row opens the keyboard for the editor.
            case R.id.rl_one:
                KeyboardUtil.openInputMethod(edSlogan);
                break;
            case R.id.rl_left_back:
                finish();
                break;
            case R.id.rl_right_text:
                // In key mode nothing is sent to the server: the trimmed text, which may be empty,
                // is returned under "introduction" with result code 10011.
                if (isKey) {
                    String slogan = edSlogan.getText().toString().trim();
                    Intent intent = new Intent();
                    intent.putExtra("introduction", slogan);
                    setResult(10011, intent);
                    finish();
                } else {
                    saveSloganInfo();
                }
                break;

        }
    }

    /**
     * Most optional profile fields are added to the query parameters only when they are non-empty,
     * and the district code is added only when an address exists. The education and business ids
     * are always read from their nested objects and added.
     */
    private void saveSloganInfo() {
        HashMap<String, Object> params = new HashMap<>();
        // The auth token comes from the user saved in preferences.
        params.put("auth_token", UserUtils.loadUserFromSp().getAuth_token());
        params.put("current_version", PackageUtils.getVersionName());
        if (!StringUtils.isEmpty(kolInfo.nick_name)) {
            params.put("nick_name", kolInfo.nick_name);
        }

        if (!StringUtils.isEmpty(kolInfo.age)) {
            params.put("age", kolInfo.age);
        }

        if (!StringUtils.isEmpty(kolInfo.gender)) {
            params.put("gender", kolInfo.gender);
        }

        if (!StringUtils.isEmpty(kolInfo.marriage)) {
            params.put("marriage", kolInfo.marriage);
        }

        params.put("education_category_id", kolInfo.education_category.id);
        params.put("business_category_id", kolInfo.business_category.id);

        if (!StringUtils.isEmpty(kolInfo.good_at)) {
            params.put("good_at", kolInfo.good_at);
        }
        if (null != kolInfo.address) {
            params.put("district_code", kolInfo.address.district_code);
        }

        if (!StringUtils.isEmpty(kolInfo.contact_email)) {
            params.put("contact_email", kolInfo.contact_email);
        }

        if (!StringUtils.isEmpty(kolInfo.tags)) {
            params.put("tags", kolInfo.tags);
        }
        if (!StringUtils.isEmpty(kolInfo.fans_tags)) {
            params.put("fans_tags", kolInfo.fans_tags);
        }
        String slogan = edSlogan.getText().toString().trim();
        if (null == slogan) {
            slogan = "";
        }
        // Text that is empty after trimming gives a prompt toast, and no request is sent.
        if (StringUtils.isEmpty(slogan)) {
            UIUtils.showToastSafe(R.string.please_input_person_slogan);
        } else {
            params.put("introduction", slogan);
            // The babies list goes in the JSON body rather than in the parameter map.
            babyInfo.babies = kolInfo.babies;
            String strEntity = JSONUtils.toJsonNew(babyInfo, Modifier.PRIVATE);
            // The body is labelled as application/json.
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), strEntity);
            RxFactory.httpApi()
                    .getPerfectInfo(params, body)
                    .compose(new DefaultTransformer<Result>())
                    .subscribe(new RxSubscriber<Result>(this) {

                        @Override
                        protected void onError(ApiException ex) {
                            super.onError(ex);
                            UIUtils.showToastSafe("保存失败！");
                        }

                        @Override
                        public void onNext(Result result) {
                            // Any non-null message is shown and the screen stays open. Only a null
                            // message leads to the success broadcast, the toast and finish.
                            if (result.getMessage() != null) {
                                UIUtils.showToastSafe(result.getMessage());
                            } else {
                                Intent intent = new Intent();
                                // The broadcast is local, so only receivers in this process that
                                // are registered for this action get it.
                                intent.setAction("ACTION_PERSONAL_EDIT_SLOGAN_SUCCESS");
                                LocalBroadcastManager.getInstance(SloganEditActivity.this).sendBroadcast(intent);
                                UIUtils.showToastSafe(R.string.save_success);
                                SloganEditActivity.this.finish();
                            }
                        }
                    });
        }
    }
}
