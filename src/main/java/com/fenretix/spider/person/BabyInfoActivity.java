/*
 * Lets the user fill in, edit or clear up to three baby entries, each with a gender and a birth
 * date, and hands them back to the calling activity as JSON. getBundle reads the item passed under
 * "extra.kol.info", adopts its babies list and routes each entry to slot one, two or three by its
 * name field. From then on the slot fields hold the live state. Tapping a slot row opens a dialog
 * that edits that slot's bean in place, with a nested date picker for the birthday. On back,
 * saveData rebuilds the list from the non-null slots in slot order, and the result is serialized
 * and returned before the activity finishes.
 */
package com.fenretix.spider.person;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.qqtheme.framework.picker.DatePicker;
import cn.qqtheme.framework.util.ConvertUtils;

import com.fenretix.spider.R;
import com.fenretix.spider.bean.BabyInfo;
import com.fenretix.spider.bean.KolInfoBean;
import com.fenretix.spider.tools.JSONUtils;
import com.fenretix.spider.tools.StringUtils;
import com.fenretix.spider.tools.UIUtils;
import com.fenretix.spider.tools.Utils;
import com.fenretix.spider.view.MaterialDialog;

import java.lang.reflect.Modifier;
import java.util.ArrayList;

/**
 * 完善宝宝的信息
 */
public class BabyInfoActivity extends Activity implements  View.OnClickListener {
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.rl_left_back)
    RelativeLayout rlLeftBack;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.tv_one_baby)
    TextView tvOneBaby;
    @BindView(R.id.rl_one_baby)
    RelativeLayout rlOneBaby;
    @BindView(R.id.tv_two_baby)
    TextView tvTwoBaby;
    @BindView(R.id.rl_two_baby)
    RelativeLayout rlTwoBaby;
    @BindView(R.id.tv_three_baby)
    TextView tvThreeBaby;
    @BindView(R.id.rl_three_baby)
    RelativeLayout rlThreeBaby;

    /**
     * Per-slot beans. Null means the slot is empty and is left out of the returned list. onClick
     * creates a bean on first tap, and the dialog's dismiss listener can set it back to null.
     */
    private BabyInfo.BabiesBean infoOne;
    private BabyInfo.BabiesBean infoTwo;
    private BabyInfo.BabiesBean infoThree;
    /**
     * Drawables are created on first use and then reused. setBounds is needed because
     * setCompoundDrawables draws with the bounds already set on the drawable.
     */
    private Drawable imgBoy;
    private Drawable imgGirl;
    private Drawable imgRight;
    /**
     * Holds the most recently built dialog. The save and clear handlers dismiss through this field
     * rather than through a local reference.
     */
    private MaterialDialog materialDialog;
    /**
     * Reset to false each time a dialog is built. It becomes true when the bean already has one of
     * the two known genders or when the user picks one.
     */
    private boolean isRg;//是否已选择宝宝性别
    /**
     * Its babies list is cleared and refilled by saveData, then serialized as the activity result.
     */
    private BabyInfo babyInfo;
    private boolean isBoy;
    private String birthDate;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baby_info);
        ButterKnife.bind(this);
        // Must run after ButterKnife.bind, because initBabyShowInfo writes into the bound slot
        // TextViews.
        getBundle();
        initView();
        initListener();
    }

    private void initListener() {
        rlLeftBack.setOnClickListener(this);
        rlOneBaby.setOnClickListener(this);
        rlTwoBaby.setOnClickListener(this);
        rlThreeBaby.setOnClickListener(this);
    }

    private void initView() {
        ivLeft.setImageResource(R.drawable.back_btn_black);
        tvTitle.setText(R.string.baby_info_title);

    }

    /**
     * The slot rows pass their number 1 to 3. That number decides the name written on save and
     * which slot field the dismiss listener may null.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_left_back:
                // saveData runs first so the serialized list matches the current slot fields.
                saveData();
                Intent intent = new Intent();
                intent.putExtra("BABY_KEY", JSONUtils.toJsonNew(babyInfo, Modifier.PRIVATE));
                // The result goes back with code 10011, and the JSON sits in the "BABY_KEY" extra.
                this.setResult(10011, intent);
                finish();
                break;

            case R.id.rl_one_baby:
                if (infoOne == null) {
                    infoOne = new BabyInfo.BabiesBean();
                }
                showBabyInfoDialog(tvOneBaby, infoOne,1);
                break;
            case R.id.rl_two_baby:
                if (infoTwo == null) {
                    infoTwo = new BabyInfo.BabiesBean();
                }
                showBabyInfoDialog(tvTwoBaby, infoTwo,2);
                break;

            case R.id.rl_three_baby:
                if (infoThree == null) {
                    infoThree = new BabyInfo.BabiesBean();
                }
                showBabyInfoDialog(tvThreeBaby, infoThree,3);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            saveData();
            Intent intent = new Intent();
            intent.putExtra("BABY_KEY", JSONUtils.toJsonNew(babyInfo, Modifier.PRIVATE));
            this.setResult(10011, intent);
            finish();
        }
        return false;
    }



    /**
     * 最后回传的数据保存
     */
    private void saveData() {
        // Rebuilds the list from scratch in slot order. For example, if slots one and three are
        // filled and slot two is null, the list becomes [infoOne, infoThree].
        babyInfo.babies.clear();
        if (infoOne != null) {
            babyInfo.babies.add(infoOne);
        }
        if (infoTwo != null) {
            babyInfo.babies.add(infoTwo);
        }

        if (infoThree != null) {
            babyInfo.babies.add(infoThree);
        }
    }

    /**
     * 显示设置宝宝的信息 dialog
     *
     * @param tvBaby
     */
    private void showBabyInfoDialog(final TextView tvBaby, final BabyInfo.BabiesBean info , final int type) {
        // A fresh dialog view is inflated for each call, so no state carries over between dialogs
        // except the activity fields.
        View inflate = LayoutInflater.from(this).inflate(R.layout.show_baby_info_dialog, null);
        RadioGroup rg_baby_sex = (RadioGroup) inflate.findViewById(R.id.rg_baby_sex);

        RadioButton rbBoy = (RadioButton) inflate.findViewById(R.id.rb_boy);
        RadioButton rbGirl = (RadioButton) inflate.findViewById(R.id.rb_girl);
        final TextView tv_baby_birth_date = (TextView) inflate.findViewById(R.id.tv_baby_birth_date);
        TextView tv_save = (TextView) inflate.findViewById(R.id.tv_save);
        TextView tv_clear = (TextView) inflate.findViewById(R.id.tv_clear);
        // The radio group is preset from the bean's gender. The first literal checks rb_boy and
        // sets isBoy, and the second checks rb_girl. Any other value, including null, leaves
        // nothing checked and isRg false.
        isRg = false;
        if ("\u7537\u5b9d\u5b9d".equals(info.gender)) {
            isRg = true;
            isBoy = true;
            rg_baby_sex.check(R.id.rb_boy);
        } else if ("\u5973\u5b9d\u5b9d".equals(info.gender)) {
            isRg = true;
            isBoy = false;
            rg_baby_sex.check(R.id.rb_girl);
        }

        // Registered after the preset check, so only the user's later picks go through it. Either
        // way, isRg ends up true.
        rg_baby_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                isRg = true;
                switch (checkedId) {
                    case R.id.rb_boy:
                        isBoy = true;
                        break;

                    case R.id.rb_girl:
                        isBoy = false;
                        break;
                }
            }
        });

        // Each dash-separated part is parsed as an int, which drops leading zeros: "2018-03-07"
        // shows as "2018-3-7". A stored value without three numeric parts makes parseInt or the
        // array index throw.
        String birthday = info.birthday;
        if (birthday != null && !StringUtils.isEmpty(birthday)) {
            String[] split = birthday.split("-");
            tv_baby_birth_date.setText(Integer.parseInt(split[0]) + "-" + Integer.parseInt(split[1]) + "-" + Integer.parseInt(split[2]));
        }

        tv_baby_birth_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onYearMonthDayPicker(tv_baby_birth_date);
            }
        });

        tv_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both gender and date are required. With neither, the no_baby_info toast appears.
                // With a gender only, the date toast appears, and with a date only, the sex toast
                // appears. In every toast case the dialog stays open and the bean is unchanged.
                if (isRg || !StringUtils.isEmpty(tv_baby_birth_date.getText().toString().trim())) {
                    if (isRg){
                        if (!StringUtils.isEmpty(tv_baby_birth_date.getText().toString().trim())){
                            birthDate = tv_baby_birth_date.getText().toString().trim();
                            // The name literal is chosen by slot number, so initBabyShowInfo
                            // routes this entry back to the same slot the next time the screen
                            // opens.
                            switch (type) {
                                case 1:
                                    info.name = "\u5927\u5b9d";
                                    break;
                                case 2:
                                    info.name = "\u4e8c\u5b9d";
                                    break;
                                case 3:
                                    info.name = "\u4e09\u5b9d";
                                    break;
                            }
                            // The birthday is stored as the text shown in the dialog, in whatever
                            // format the reformatting above or the picker produced.
                            info.birthday =  birthDate;
                            if (isBoy) {
                                info.gender = "\u7537\u5b9d\u5b9d";

                                if (imgBoy == null) {
                                    imgBoy = getResources().getDrawable(R.drawable.boy_icon_little);
                                    imgBoy.setBounds(0, 0, imgBoy.getMinimumWidth(), imgBoy.getMinimumHeight());
                                }

                                // The row shows the boy_baby string, two spaces and the date, with
                                // the icon on the left.
                                tvBaby.setText(getResources().getString(R.string.boy_baby) + "  " + birthDate);
                                tvBaby.setCompoundDrawables(imgBoy, null, null, null);


                            } else {
                                info.gender = "\u5973\u5b9d\u5b9d";

                                if (imgGirl == null) {
                                    imgGirl = getResources().getDrawable(R.drawable.girl_icon_little);
                                    imgGirl.setBounds(0, 0, imgGirl.getMinimumWidth(), imgGirl.getMinimumHeight());
                                }

                                tvBaby.setText(getResources().getString(R.string.girl_baby) + "  " + birthDate);
                                tvBaby.setCompoundDrawables(imgGirl, null, null, null);

                            }
                            // Dismissing fires the dismiss listener. The row text has just
                            // changed, so this slot is kept.
                            materialDialog.dismiss();
                        }else{
                            UIUtils.showToastSafe(R.string.please_select_baby_birth_date);
                        }
                    }else{
                        UIUtils.showToastSafe(R.string.please_select_baby_sex);
                    }

                } else {
                    UIUtils.showToastSafe(R.string.no_baby_info);
                }
            }
        });

        // Clear nulls all three bean fields, resets the row to the complete_baby_info text with a
        // right-hand arrow, and dismisses. The slot bean itself stays in its field unless the
        // dismiss listener's text check matches.
        tv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imgRight == null) {
                    imgRight = getResources().getDrawable(R.drawable.arrows_btn_down);
                    imgRight.setBounds(0, 0, imgRight.getMinimumWidth(), imgRight.getMinimumHeight());
                }
                info.name = null;
                info.birthday = null;
                info.gender = null;

                tvBaby.setText(R.string.complete_baby_info);
                tvBaby.setCompoundDrawables(null, null, imgRight, null);
                materialDialog.dismiss();
            }
        });

        materialDialog = new MaterialDialog(this).setContentView(inflate, true);
        // Runs on every dismissal: save, clear, or a tap outside. When the row text equals the
        // fixed literal, that slot's field is nulled, so saveData leaves it out.
        materialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                /**
                 * 文本仍为“完善宝宝信息”时，清除对应位置的宝宝数据
                 */
                String text = tvBaby.getText().toString().trim();
                if ("\u5b8c\u5584\u5b9d\u5b9d\u4fe1\u606f".equals(text)) {
                    switch (type) {
                        case 1:
                            infoOne = null;
                            break;
                        case 2:
                            infoTwo = null;
                            break;
                        case 3:
                            infoThree = null;
                            break;

                    }
                }
            }
        });
        // A tap outside closes the dialog without saving. Only the save handler writes gender and
        // date into the bean.
        materialDialog.setCanceledOnTouchOutside(true);
        materialDialog.show();
    }

    /**
     * 年 —> 月 -> 日
     *
     * @param tv_baby_birth_date
     */
    private void onYearMonthDayPicker(final TextView tv_baby_birth_date) {
        // Dates are limited to the range from 2000-01-01 to today's date from Utils. The current
        // text, if any, is parsed into ints to preselect the wheels.
        final DatePicker picker = new DatePicker(this);
        picker.setCanceledOnTouchOutside(true);
        picker.setUseWeight(true);
        picker.setTopPadding(ConvertUtils.toPx(this, 10));
        picker.setRangeEnd(Utils.getYear(), Utils.getMonth(), Utils.getDay());
        picker.setRangeStart(2000, 1, 1);

        String birthday = tv_baby_birth_date.getText().toString().trim();
        if (birthday != null && !StringUtils.isEmpty(birthday)) {
            String[] split = birthday.split("-");
            picker.setSelectedItem(Integer.parseInt(split[0]), Integer.parseInt(split[1]), Integer.parseInt(split[2]));
        }

        picker.setResetWhileWheel(false);
        picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                // Writes only to the dialog's date TextView. The bean is updated later, by the
                // save handler.
                tv_baby_birth_date.setText(year + "-" + month + "-" + day);
            }
        });
        // While the wheels move, the title shows the wheeled value combined with the other two
        // current selections.
        picker.setOnWheelListener(new DatePicker.OnWheelListener() {
            @Override
            public void onYearWheeled(int index, String year) {
                picker.setTitleText(year + "-" + picker.getSelectedMonth() + "-" + picker.getSelectedDay());
            }

            @Override
            public void onMonthWheeled(int index, String month) {
                picker.setTitleText(picker.getSelectedYear() + "-" + month + "-" + picker.getSelectedDay());
            }

            @Override
            public void onDayWheeled(int index, String day) {
                picker.setTitleText(picker.getSelectedYear() + "-" + picker.getSelectedMonth() + "-" + day);
            }
        });

        picker.show();
    }
    /**
     * When there are extras, babyInfo is created and its list is either adopted from the passed
     * item or replaced with an empty ArrayList. The cast in the call below requires the adopted
     * list to be an ArrayList at runtime.
     */
    public void getBundle() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            KolInfoBean.ItemsBean itemsBean = (KolInfoBean.ItemsBean) bundle.getSerializable("extra.kol.info");

            if (babyInfo == null) {
                babyInfo = new BabyInfo();
            }
            if (itemsBean != null) {
                babyInfo.babies = itemsBean.babies;
                if (babyInfo.babies != null && babyInfo.babies.size() > 0) {
                    initBabyShowInfo((ArrayList<BabyInfo.BabiesBean>) babyInfo.babies);
                } else {
                    babyInfo.babies = new ArrayList<>();
                }
            } else {
                babyInfo.babies = new ArrayList<>();
            }
        }
    }

    /**
     * 展示传入的宝宝信息
     *
     * @param babies
     */
    private void initBabyShowInfo(ArrayList<BabyInfo.BabiesBean> babies) {
        // Entries are routed by the name literal. Entries with a null or unknown name get no slot,
        // so saveData drops them. A later entry with the same name overwrites the earlier one in
        // that slot.
        if (babies != null && babies.size() > 0) {
            for (BabyInfo.BabiesBean info : babies) {
                if (info.name != null) {
                    String name = info.name;
                    switch (name) {
                        case "\u5927\u5b9d":
                            infoOne = info;
                            initInfoShow(tvOneBaby, info);
                            break;
                        case "\u4e8c\u5b9d":
                            infoTwo = info;
                            initInfoShow(tvTwoBaby, info);
                            break;
                        case "\u4e09\u5b9d":
                            infoThree = info;
                            initInfoShow(tvThreeBaby, info);

                            break;
                    }
                }
            }
        }
    }

    /**
     * 展示宝宝的 信息
     *
     * @param tvBaby
     * @param info
     */
    private void initInfoShow(TextView tvBaby, BabyInfo.BabiesBean info) {
        // Renders the row the same way the save handler does. A gender matching neither literal
        // leaves the row's default text and icon unchanged.
        String gender = info.gender;
        if ("\u7537\u5b9d\u5b9d".equals(gender)) {
            if (imgBoy == null) {
                imgBoy = getResources().getDrawable(R.drawable.boy_icon_little);
                imgBoy.setBounds(0, 0, imgBoy.getMinimumWidth(), imgBoy.getMinimumHeight());
            }
            tvBaby.setText(getResources().getString(R.string.boy_baby) + "  " + info.birthday);
            tvBaby.setCompoundDrawables(imgBoy, null, null, null);

        } else if ("\u5973\u5b9d\u5b9d".equals(gender)) {

            if (imgGirl == null) {
                imgGirl = getResources().getDrawable(R.drawable.girl_icon_little);
                imgGirl.setBounds(0, 0, imgGirl.getMinimumWidth(), imgGirl.getMinimumHeight());
            }
            tvBaby.setText(getResources().getString(R.string.girl_baby) + "  " + info.birthday);
            tvBaby.setCompoundDrawables(imgGirl, null, null, null);
        }
    }
}
