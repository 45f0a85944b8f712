/*
 * Lets the user type one short custom entry and returns it to the caller as an activity result.
 * The extra.add.type value from the starting intent picks the title, label and hint: 1, 2 or 3,
 * while any other value leaves them as laid out. A length filter caps the input, and a counter
 * shows the current length as the user types. The right text action returns the trimmed text under
 * extra.add.content with result code 10011, or shows a toast if the text is empty. Tapping rl_one
 * opens the keyboard, and the left back button finishes without setting a result.
 */
package com.fenretix.spider.person;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
import com.fenretix.spider.tools.KeyboardUtil;
import com.fenretix.spider.tools.StringUtils;
import com.fenretix.spider.tools.UIUtils;
import com.fenretix.spider.view.ContainsEmojiEditText;
import com.fenretix.spider.view.EditLengthFilter;

/**
 * 新建标签、爱好专长
 */
public class AddSelfActivity extends Activity implements View.OnClickListener {

    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_self_title)
    TextView tvSelfTitle;
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.rl_left_back)
    RelativeLayout rlLeftBack;
    @BindView(R.id.tv_right_text)
    TextView tvRightText;
    @BindView(R.id.rl_right_text)
    RelativeLayout rlRightText;
    @BindView(R.id.edt_content)
    ContainsEmojiEditText edtContent;
    @BindView(R.id.tv_num)
    TextView tvNum;
    @BindView(R.id.rl_one)
    RelativeLayout rl_one;


    /**
     * Chooses which texts initView shows. Only 1, 2 and 3 have branches.
     */
    private int addType;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_self);
        ButterKnife.bind(this);
        // setFilters replaces any filters the field had with this single EditLengthFilter, which
        // is given 8 and this activity.
        edtContent.setFilters(new InputFilter[]{new EditLengthFilter(8, this)});
        // Must run before initView, which reads addType.
        getBundle();
        initView();
        initListener();
    }

    private void getBundle(){
        Bundle bundle = getIntent().getExtras();
        // The starting intent must carry extras. getInt returns 0 for a missing key, and 0 matches
        // no branch in initView.
        addType = bundle.getInt("extra.add.type");
    }

    private void initListener(){
        rlLeftBack.setOnClickListener(this);
        rlRightText.setOnClickListener(this);
        rl_one.setOnClickListener(this);

        edtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The loop adds one per char, so the count equals content.length(). For
                    // example, "abc" gives 3, and a character stored as a surrogate pair counts as
                    // 2.
                    int charSequenceCount = 0;//字单词数
                    String content = s.toString();
                    for (int i = 0; i < content.length(); i++) {
                        charSequenceCount++;

                    }
                    // Re-formats the counter from the whole current text on every change, not from
                    // the change range.
                    tvNum.setText(String.format(getString(R.string.eight_num),charSequenceCount));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    private void initView(){
        ivLeft.setImageResource(R.drawable.back_btn_black);
        if (addType == 1) {
            tvTitle.setText(R.string.self_defined_tags);
            tvSelfTitle.setText(R.string.self_defined_tags);
            edtContent.setHint(R.string.self_defined_tags);
        } else if (addType == 2) {
            tvTitle.setText(R.string.self_defined_special);
            tvSelfTitle.setText(R.string.self_defined_special);
            edtContent.setHint(R.string.self_defined_special);
        }else if(addType == 3){
            tvTitle.setText(R.string.self_defined_hobby);
            tvSelfTitle.setText(R.string.self_defined_hobby);
            edtContent.setHint(R.string.self_defined_hobby);
        }

        rlRightText.setVisibility(View.VISIBLE);
        tvRightText.setText(R.string.complete);
        // Sets the counter to 0 before any typing, since the watcher fires only on changes.
        tvNum.setText(String.format(getString(R.string.eight_num),0));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_one:
                KeyboardUtil.openInputMethod(edtContent);
                break;

            case R.id.rl_left_back:
                finish();
                break;
            case R.id.rl_right_text:
                // Trimming makes input of only spaces count as empty. For example, "  ab " is
                // returned as "ab".
                String content = edtContent.getText().toString().trim();
                if (!StringUtils.isEmpty(content)) {
                    Intent intent = new Intent();
                    intent.putExtra("extra.add.content", content);
                    // The caller must check for result code 10011 to read extra.add.content.
                    setResult(10011, intent);
                    finish();
                }else{
                    UIUtils.showToastSafe("请输入自定义内容");
                }
                break;
            default:
                break;
        }
    }

}
