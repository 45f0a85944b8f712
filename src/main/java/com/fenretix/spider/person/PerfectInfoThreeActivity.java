/*
 * Shows and edits a user's profile (avatar, age, gender, marriage, education, industry, address,
 * email, tags, fan tags, slogan and baby details) and saves it to the server. onCreate binds the
 * views, reads the launch extras, builds the address wheel from a bundled asset, prefetches the
 * age, education, industry and marriage option lists, and sets the screen mode from the "personal"
 * extra. The profile (kolInfo) comes from the extras or a fetch, and setInitData renders it
 * through handler message 1. Wheel pickers, child activities and the avatar crop-and-upload flow
 * write their choices into the TextViews. startSaveInfo then reads everything back from those
 * views, validates it and posts it with the baby JSON as the request body.
 */
package com.fenretix.spider.person;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.fenretix.spider.R;
import com.fenretix.spider.activity.MainActivity;
import com.fenretix.spider.bean.BabyInfo;
import com.fenretix.spider.bean.CategoriesBean;
import com.fenretix.spider.bean.KolInfoBean;
import com.fenretix.spider.city.model.AddressDtailsEntity;
import com.fenretix.spider.city.view.ChooseAddressWheel;
import com.fenretix.spider.city.view.listener.OnAddressChangeListener;
import com.fenretix.spider.constant.BottleConstant;
import com.fenretix.spider.enmu.ErrorType;
import com.fenretix.spider.enmu.PageViewURL;
import com.fenretix.spider.http.task.DjHttpRespHandler;
import com.fenretix.spider.http.task.TaskMgr;
import com.fenretix.spider.rxhttp.entity.Result;
import com.fenretix.spider.rxhttp.http.RxFactory;
import com.fenretix.spider.rxhttp.http.exception.ApiException;
import com.fenretix.spider.rxhttp.subscribers.RxSubscriber;
import com.fenretix.spider.rxhttp.transformer.DefaultTransformer;
import com.fenretix.spider.tools.DialogUtils;
import com.fenretix.spider.tools.FileUtils;
import com.fenretix.spider.tools.JSONUtils;
import com.fenretix.spider.tools.PackageUtils;
import com.fenretix.spider.tools.PermissionUtils;
import com.fenretix.spider.tools.SPUtils;
import com.fenretix.spider.tools.StringUtils;
import com.fenretix.spider.tools.UIHelper;
import com.fenretix.spider.tools.UIUtils;
import com.fenretix.spider.tools.UserUtils;
import com.fenretix.spider.tools.ViewUtils;
import com.fenretix.spider.view.CircleImageView;
import com.fenretix.spider.view.ContainsEmojiEditText;
import com.fenretix.spider.view.EditLengthFilter;
import com.loopj.android.http.RequestParams;
import com.wx.wheelview.adapter.ArrayWheelAdapter;
import com.wx.wheelview.widget.WheelView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 完善个人信息
 */
public class PerfectInfoThreeActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * These fields are filled by ButterKnife.bind in onCreate, so no view field may be used before
     * that call returns.
     */
    @BindView(R.id.tv_complete_tips)
    TextView tvCompleteTips;
    @BindView(R.id.tv_title_num)
    TextView tvTitleNum;
    @BindView(R.id.tv_title)
    TextView tvTitle;
    @BindView(R.id.iv_left)
    ImageView ivLeft;
    @BindView(R.id.rl_left_back)
    RelativeLayout rlLeftBack;
    @BindView(R.id.rl_bind)
    RelativeLayout rlBind;
    @BindView(R.id.iv_tab_line)
    ImageView ivTabLine;
    @BindView(R.id.iv_personal_img)
    CircleImageView ivPersonalImg;
    @BindView(R.id.rl_picture)
    RelativeLayout rlPicture;
    @BindView(R.id.tv_age)
    TextView tvAge;
    @BindView(R.id.rl_select_age)
    RelativeLayout rlSelectAge;
    @BindView(R.id.tv_sex)
    TextView tvSex;
    @BindView(R.id.rl_select_sex)
    RelativeLayout rlSelectSex;
    @BindView(R.id.tv_marry_state)
    TextView tvMarryState;
    @BindView(R.id.rl_select_marry_state)
    RelativeLayout rlSelectMarryState;
    @BindView(R.id.tv_education)
    TextView tvEducation;
    @BindView(R.id.rl_select_education)
    RelativeLayout rlSelectEducation;
    @BindView(R.id.edt_nickname)
    ContainsEmojiEditText edtNickname;
    @BindView(R.id.tv_industry)
    TextView tvIndustry;
    @BindView(R.id.rl_select_industry)
    RelativeLayout rlSelectIndustry;
    @BindView(R.id.tv_address)
    TextView tvAddress;
    @BindView(R.id.rl_select_address)
    RelativeLayout rlSelectAddress;
    @BindView(R.id.edt_email)
    ContainsEmojiEditText edtEmail;
    @BindView(R.id.tv_label)
    TextView tvLabel;
    @BindView(R.id.rl_label)
    RelativeLayout rlLabel;
    @BindView(R.id.tv_fans_label)
    TextView tvFansLabel;
    @BindView(R.id.rl_fans_label)
    RelativeLayout rlFansLabel;
    @BindView(R.id.tv_baby_info)
    TextView tvBabyInfo;
    @BindView(R.id.rl_baby_info)
    RelativeLayout rlBabyInfo;
    @BindView(R.id.tv_personal_slogan)
    TextView tvPersonalSlogan;
    @BindView(R.id.rl_person_slogan)
    RelativeLayout rlPersonSlogan;
    @BindView(R.id.btn_save)
    Button btnSave;
    @BindView(R.id.sv)
    ScrollView sv;
    @BindView(R.id.rl_personal_info)
    RelativeLayout rlPersonalInfo;
    @BindView(R.id.rl_phone)
    RelativeLayout rl_phone;
    @BindView(R.id.tv_phone)
    TextView tv_phone;
    /**
     * Screen mode taken from the "personal" extra: "info" shows the profile with no save button,
     * and "complete" shows the step header and a save button. Any other value leaves the title
     * unset.
     */
    private String personal;
    private RelativeLayout relative_chose_camera;
    private RelativeLayout relative_chose_photo;
    private PopupWindow popupChooseWindow;
    private PopupWindow popupWindow;
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult. Tags and fan
     * tags share TAGS_REQUEST_CODE and are told apart by the IS_TABLE extra.
     */
    private static final int IMAGE_REQUEST_CODE = 0;
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int RESULT_REQUEST_CODE = 2;
    private static final int TAGS_REQUEST_CODE = 3;
    private static final int SPECIAL_REQUEST_CODE = 4;
    private static final int HOBBY_REQUEST_CODE = 5;
    private static final int SLOGAN_REQUEST_CODE = 6;
    private static final int BABY_REQUEST_CODE = 7;
    /**
     * Name of the camera output file in external storage. The same name rebuilds the file's URI
     * after capture, and prefixed with the user id it names the cached avatar deleted after
     * upload.
     */
    private static final String IMAGE_FILE_NAME = "faceImage" + ".jpg";
    private TextView tv_sure;
    private TextView tv_cancel;
    private RelativeLayout rl_shade;
    private WheelView wheelView;
    private String nickName;
    private String age;
    private String gender;
    private String marryState;
    private String edcation;
    private String industry;
    private String address;
    private String email;
    private String tag;
    private String tagFans;
    private String slogan;
    private RelativeLayout.LayoutParams layoutParams;
    private View loadingView;
    private KolInfoBean.ItemsBean kolInfo;
    /**
     * Counts back presses in "complete" mode: the first press shows a toast, a second one within
     * the MSG_EXIT delay kills the process, and MSG_EXIT resets the count to zero.
     */
    private int count = 0;//控制点击次数的变量
    private int MSG_EXIT = 2;
    /**
     * Built as an activity field, so it runs on the main thread. Message 0 returns the crop result
     * to the caller, 1 renders kolInfo into the views, and 2 resets the back-press counter.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 0:
                    if (mDataAvatar != null) {
                        // Result code 10011 carries the crop Intent back to whichever activity
                        // started this one for a result.
                        setResult(10011, mDataAvatar);
                    }
                    break;
                case 1:
                    setInitData();
                    break;
                case 2:
                    count = 0;
                    break;
            }
        }
    };
    /**
     * Last crop result. It is kept so handler message 0 can pass it to setResult.
     */
    private Intent mDataAvatar;
    private WheelView.WheelViewStyle style = new WheelView.WheelViewStyle();
    /**
     * Option lists for the wheel pickers. Each stays empty until its request succeeds, and onClick
     * uses that emptiness to decide whether to fetch the list or show the picker.
     */
    private List<String> educationList = new ArrayList<String>() {
    };
    /**
     * Full education response. It is kept because save and preselection need each item's id, while
     * educationList holds only the names at the same indexes.
     */
    private CategoriesBean educationBean;
    private List<String> businessList = new ArrayList<String>() {
    };
    private CategoriesBean businessBean;
    private List<String> marriageList = new ArrayList<String>() {
    };
    private List<String> ageList = new ArrayList<String>() {
    };
    private String json;
    /**
     * Province/city/district tree parsed from pca.json. It feeds chooseAddressWheel, which exists
     * only when parsing succeeded.
     */
    private AddressDtailsEntity.Data area;
    private ChooseAddressWheel chooseAddressWheel;
    /**
     * eduSelect is true once an education item has been confirmed in the wheel. startSaveInfo then
     * takes the id at eduPostion instead of the one stored in kolInfo.
     */
    private boolean eduSelect = false;
    private int eduPostion;
    /**
     * Set when an industry item is confirmed, together with its wheel index.
     */
    private boolean indSelect = false;
    private int indPostion;
    /**
     * True once the address wheel has reported a choice. Only then is district_code sent on save,
     * so an address shown from the loaded profile alone sends no code.
     */
    private boolean addSelect = false;
    private String district_code;
    /**
     * Wrapper used to serialize kolInfo.babies when the profile is loaded.
     */
    private BabyInfo babyInfo = new BabyInfo();
    /**
     * Baby data as a JSON string, built in setInitData or after BabyInfoActivity returns. When it
     * is non-empty, it replaces "{}" as the body of the save request.
     */
    private String babyStr;
    private BabyInfo babyBean;
    private ArrayList<BabyInfo.BabiesBean> babyArrayList;
    /**
     * Read from the launch extras. In "info" mode the profile is fetched from the server only when
     * this is true.
     */
    private boolean notification = false;

    /**
     * Current custom-industry dialog. It is held in a field so the dialog's own click listeners
     * can dismiss it.
     */
    private AlertDialog alertDialog;
    private Bitmap photo;

    /**
     * 获取Bundle数据
     */
    private void getBundle() {
        // Reads the launch extras. A serialized profile in the extras is rendered through handler
        // message 1, which runs after onCreate returns, once initView has run.
        Bundle bd = getIntent().getExtras();
        personal = bd.getString("personal");
        if (bd.getSerializable("extra.kol.info") != null) {
            kolInfo = (KolInfoBean.ItemsBean) bd.getSerializable("extra.kol.info");
            if (kolInfo != null) {
                handler.sendEmptyMessage(1);
            }
        }
        // A missing "notification" extra reads as false.
        if (bd != null) {
            notification = bd.getBoolean("notification");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_perfect_info_three);
        // Binding must come before getBundle, because the profile render it queues writes into the
        // bound views.
        ButterKnife.bind(this);
        getBundle();
        initView();
        setData();
        // The loading view and its full-size layout params are ready before any request callback
        // or tap can attach or remove the loading view.
        loadingView = ViewUtils.getLoadingView();
        layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // Prefetches pass a null view, so a successful response only fills the list and never
        // opens a picker.
        requstEducationInfo(null);
        requstBusinessInfo(null);
        requstMarriageInfo(null);
        requstAgeInfo(null);
        // Runs after getBundle, which sets personal and notification, both of which this method
        // reads.
        initTitleData();
        initListener();
    }

    /**
     * Fetches the current profile. The items in the response are turned to JSON and parsed as a
     * list, and the first entry becomes kolInfo, which handler message 1 then renders.
     */
    private void startKolInfo() {
        HashMap<String, Object> map = new HashMap<>();
        map.put("auth_token", UserUtils.loadUserFromSp().getAuth_token());
        map.put("current_version", PackageUtils.getVersionName());
        RxFactory.httpApi().getKolInfo(map).compose(new DefaultTransformer<>()).subscribe(new RxSubscriber<Result<KolInfoBean.ItemsBean>>(PerfectInfoThreeActivity.this) {
            @Override
            protected void onError(ApiException ex) {
                super.onError(ex);
                ViewUtils.removeSelfFromParent(loadingView);
            }

            @Override
            public void onNext(Result<KolInfoBean.ItemsBean> itemsResult) {
                ViewUtils.removeSelfFromParent(loadingView);
                if (itemsResult != null) {
                    String jsonObjectArray = JSONUtils.toJson(itemsResult.getItems());
                    // get(0) needs the response to hold at least one item.
                    kolInfo = JSONUtils.getObjectList(jsonObjectArray, KolInfoBean.ItemsBean.class).get(0);
                    handler.sendEmptyMessage(1);
                }
            }
        });
    }

    /**
     * Loads the education options. When v is the tapped row, a successful response replays the
     * tap: onClick finds the list filled and opens the picker. The replay is skipped while the
     * shared popup is already showing.
     */
    private void requstEducationInfo(View v) {
        TaskMgr.doGet(this, PageViewURL.EDUCATION_LIST, null, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                ViewUtils.removeSelfFromParent(loadingView);
                try {
                    Gson gson = new Gson();
                    // Items are kept in response order, so an index in educationList equals the
                    // index of the same item in educationBean.items.
                    educationBean = gson.fromJson(result, CategoriesBean.class);
                    educationList.clear();// a prefetch and a tap may both answer
                    for (int i = 0; i < educationBean.items.size(); i++) {
                        educationList.add(educationBean.items.get(i).name);
                    }
                    if (popupWindow != null && !popupWindow.isShowing()) {
                        if (v != null) {
                            PerfectInfoThreeActivity.this.onClick(v);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onNetworkError(Context context, ErrorType tip) {
                super.onNetworkError(context, tip);
                ViewUtils.removeSelfFromParent(loadingView);
            }

            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                ViewUtils.removeSelfFromParent(loadingView);
            }

            @Override
            public void onServerError() {
                super.onServerError();
                ViewUtils.removeSelfFromParent(loadingView);
            }
        });
    }

    /**
     * Loads the industry options as a JSON string array and re-dispatches the tap as
     * requstEducationInfo does.
     */
    private void requstBusinessInfo(View v) {
        TaskMgr.doGet(this, PageViewURL.GOOD_AT_INFO, null, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                ViewUtils.removeSelfFromParent(loadingView);
                // The array is flattened by removing brackets and quotes and then split on commas.
                // For example, ["A","B"] becomes "A,B" and then [A, B]. An item holding a comma
                // becomes two entries, and "[]" gives a list with one empty string.
                String substring = result.replace("[", "").replace("]", "").replace("\"", "");
                String[] split = substring.split(",");
                businessList.clear();// a prefetch and a tap may both answer
                for (String x : split) {
                    businessList.add(x);
                }
                if (popupWindow != null && !popupWindow.isShowing()) {
                    if (v != null) {
                        PerfectInfoThreeActivity.this.onClick(v);
                    }
                }
            }

            @Override
            public void onNetworkError(Context context, ErrorType tip) {
                super.onNetworkError(context, tip);
                ViewUtils.removeSelfFromParent(loadingView);
            }

            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                ViewUtils.removeSelfFromParent(loadingView);
            }

            @Override
            public void onServerError() {
                super.onServerError();
                ViewUtils.removeSelfFromParent(loadingView);
            }
        });
    }

    /**
     * Loads the marriage options with the same string-array parsing and tap replay as
     * requstBusinessInfo.
     */
    private void requstMarriageInfo(View v) {
        TaskMgr.doGet(this, PageViewURL.MARRIAGE_ARR, null, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                ViewUtils.removeSelfFromParent(loadingView);
                String substring = result.replace("[", "").replace("]", "").replace("\"", "");
                String[] split = substring.split(",");
                marriageList.clear();// a prefetch and a tap may both answer
                for (String x : split) {
                    marriageList.add(x);
                }
                if (popupWindow != null && !popupWindow.isShowing()) {
                    if (v != null) {
                        PerfectInfoThreeActivity.this.onClick(v);
                    }
                }
            }

            @Override
            public void onNetworkError(Context context, ErrorType tip) {
                super.onNetworkError(context, tip);
                ViewUtils.removeSelfFromParent(loadingView);
            }

            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                ViewUtils.removeSelfFromParent(loadingView);
            }

            @Override
            public void onServerError() {
                super.onServerError();
                ViewUtils.removeSelfFromParent(loadingView);
            }
        });
    }

    /**
     * Loads the age options with the same string-array parsing and tap replay as
     * requstBusinessInfo.
     */
    private void requstAgeInfo(View v) {
        TaskMgr.doGet(this, PageViewURL.AGE_ARR, null, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String result) {
                super.onSuccess(result);
                ViewUtils.removeSelfFromParent(loadingView);
                String substring = result.replace("[", "").replace("]", "").replace("\"", "");
                String[] split = substring.split(",");
                ageList.clear();// a prefetch and a tap may both answer
                for (String x : split) {
                    ageList.add(x);
                }
                if (popupWindow != null && !popupWindow.isShowing()) {
                    if (v != null) {
                        PerfectInfoThreeActivity.this.onClick(v);
                    }
                }
            }

            @Override
            public void onNetworkError(Context context, ErrorType tip) {
                super.onNetworkError(context, tip);
                ViewUtils.removeSelfFromParent(loadingView);
            }

            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);
                ViewUtils.removeSelfFromParent(loadingView);
            }

            @Override
            public void onServerError() {
                super.onServerError();
                ViewUtils.removeSelfFromParent(loadingView);
            }
        });
    }

    /**
     * Reads the bundled pca.json asset in full and builds the three-level address wheel from it.
     * If reading or parsing fails, chooseAddressWheel stays null.
     */
    public void setData() {
        //将json数据变成字符串

        AssetManager asset = this.getAssets();
        InputStream input = null;
        try {
            //通过管理器打开文件并读取
            input = asset.open("pca.json");
            // The buffer is sized from available(), and a single read fills it with the whole
            // asset.
            int length = input.available();
            byte[] buffer = new byte[length];
            input.read(buffer);
            json = new String(buffer, "utf-8");

            input.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        area = JSONUtils.fromJson(json, AddressDtailsEntity.Data.class);
        if (area != null) {
            //设置三级联动
            chooseAddressWheel = new ChooseAddressWheel(this);
            if (area != null && area.province != null) {
                chooseAddressWheel.setProvince(area.province);
            }
            // A choice writes the joined names into tvAddress and records the numeric district id
            // as text. For example, id 110101 becomes "110101". It also sets addSelect so the code
            // is submitted on save.
            chooseAddressWheel.setOnAddressChangeListener(new OnAddressChangeListener() {
                @Override
                public void onAddressChange(String province, String city, String district, int districtID) {
                    tvAddress.setText(province + city + district);
                    district_code = districtID + "";
                    addSelect = true;
                }
            });
        }
    }

    /**
     * Copies every non-null profile field into its view. Needs kolInfo to be non-null, which both
     * callers ensure before posting message 1.
     */
    private void setInitData() {
        // Without an avatar, the default header image is shown.
        if (kolInfo.avatar != null) {
            Glide.with(getApplicationContext()).load(kolInfo.avatar.large_url).into(ivPersonalImg);
        } else {
            ivPersonalImg.setImageResource(R.drawable.queued_header);
        }
        if (kolInfo.good_at != null) {
            tvIndustry.setText(kolInfo.good_at);
        }
        if (kolInfo.education_category != null) {
            tvEducation.setText(kolInfo.education_category.name);
        }
        if (kolInfo.address != null) {
            tvAddress.setText(kolInfo.address.province_name + kolInfo.address.city_name + kolInfo.address.district_name);
        }
        if (kolInfo.nick_name != null) {
            edtNickname.setText(kolInfo.nick_name);
            edtNickname.setSelection(kolInfo.nick_name.length());
        }
        if (kolInfo.age != null) {
            tvAge.setText(kolInfo.age);
        }
        if (kolInfo.gender != null) {
            tvSex.setText(kolInfo.gender);
        }
        if (kolInfo.marriage != null) {
            tvMarryState.setText(kolInfo.marriage);
        } else {

            // A missing marriage value is replaced in kolInfo itself, so the marriage picker also
            // preselects "保密".
            kolInfo.marriage = "保密";
            tvMarryState.setText(kolInfo.marriage);
        }
        if (kolInfo.contact_email != null) {
            edtEmail.setText(kolInfo.contact_email);
        }
        if (kolInfo.tags != null) {
            tvLabel.setText(kolInfo.tags);
        }
        if (kolInfo.fans_tags != null) {
            tvFansLabel.setText(kolInfo.fans_tags);
        }
        if (kolInfo.introduction != null) {
            tvPersonalSlogan.setText(kolInfo.introduction);
        }

        // Babies are serialized now, so a save without visiting the baby screen still sends the
        // existing list as the request body.
        if (kolInfo.babies != null && kolInfo.babies.size() > 0) {
            babyInfo.babies = kolInfo.babies;
            babyStr = JSONUtils.toJsonNew(babyInfo, Modifier.PRIVATE);
            //家有大二宝
            initBabyShowInfo((ArrayList<BabyInfo.BabiesBean>) kolInfo.babies);
        }
        // The phone number comes from the stored user record, not from the profile.
        if (UserUtils.loadUserFromSp().getPhone() != null) {

            tv_phone.setText(UserUtils.loadUserFromSp().getPhone());
        }
    }

    /**
     * Creates the popup shared by every wheel picker once. showListDialog replaces its content on
     * each use.
     */
    private void initView() {

        if (popupWindow == null) {
            popupWindow = new PopupWindow(this);
            popupWindow.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
            popupWindow.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
            popupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.transparent)));
        }
        // EditLengthFilter caps the nickname with a limit of 12. The custom-industry input uses
        // the same filter with 10.
        edtNickname.setFilters(new InputFilter[]{new EditLengthFilter(12, PerfectInfoThreeActivity.this)});

    }

    /**
     * 监听事件
     */
    private void initListener() {
        // Every row and the save button route to the single onClick switch. The camera and gallery
        // rows are hooked up later, when the picture popup is built.
        btnSave.setOnClickListener(this);
        rlPicture.setOnClickListener(this);
        rlSelectAge.setOnClickListener(this);
        rlSelectSex.setOnClickListener(this);
        rlSelectMarryState.setOnClickListener(this);
        rlSelectEducation.setOnClickListener(this);
        rlSelectIndustry.setOnClickListener(this);
        rlSelectAddress.setOnClickListener(this);
        rlLeftBack.setOnClickListener(this);
        rlLabel.setOnClickListener(this);
        rlPersonSlogan.setOnClickListener(this);
        rlBabyInfo.setOnClickListener(this);
        rlFansLabel.setOnClickListener(this);

        // After each edit the nickname field recomputes its scroll, so the caret stays visible
        // while typing.
        edtNickname.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                edtNickname.computeScroll();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Sets the header for the mode. "info" hides the save button and fetches the profile only when
     * launched with notification. "complete" shows the step header and the save button and always
     * fetches.
     */
    private void initTitleData() {
        if (personal.equals("info")) {
            ivTabLine.setVisibility(View.GONE);
            rlBind.setVisibility(View.GONE);
            tvCompleteTips.setText(getString(R.string.complete_tips));
            tvTitle.setText(getString(R.string.person_info));
            ivLeft.setImageResource(R.drawable.back_btn_black);
            btnSave.setVisibility(View.GONE);
            if (notification) {
                startKolInfo();
            }
        } else if (personal.equals("complete")) {
            ivTabLine.setVisibility(View.VISIBLE);
            rlBind.setVisibility(View.VISIBLE);
            tvCompleteTips.setText(getString(R.string.perfect_three_info_tips));
            tvTitle.setText(getString(R.string.perfect_info));
            tvTitleNum.setText(getString(R.string.three_and_three));
            startKolInfo();
            btnSave.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 点击事件
     *
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Single click handler for the rows, the save button, the back row and the two rows inside
        // the picture popup.
        switch (v.getId()) {
            case R.id.rl_picture:
                showPictureDialog();
                break;
            // The age, education, marriage and industry rows share one pattern. Any stale loading
            // view is removed first. An empty list shows the loading view and fetches the list,
            // passing v so the response reopens the picker. Otherwise the picker opens at once
            // with its index.
            case R.id.rl_select_age:
                ViewUtils.removeSelfFromParent(loadingView);
                if (ageList == null || ageList.size() <= 0) {
                    rlPersonalInfo.addView(loadingView, layoutParams);
                    requstAgeInfo(v);
                } else {
                    showListDialog(1);
                }
                break;
            // Sex options come from a constant list, so no fetch is needed.
            case R.id.rl_select_sex:
                showListDialog(2);
                break;
            case R.id.rl_select_education:
                ViewUtils.removeSelfFromParent(loadingView);
                if (educationList == null || educationList.size() <= 0) {
                    rlPersonalInfo.addView(loadingView, layoutParams);
                    requstEducationInfo(v);
                } else {
                    showListDialog(4);
                }
                break;
            case R.id.rl_select_marry_state:
                ViewUtils.removeSelfFromParent(loadingView);
                if (marriageList == null || marriageList.size() <= 0) {
                    rlPersonalInfo.addView(loadingView, layoutParams);
                    requstMarriageInfo(v);
                } else {
                    showListDialog(3);
                }
                break;
            case R.id.rl_select_industry:
                ViewUtils.removeSelfFromParent(loadingView);
                if (businessList == null || businessList.size() <= 0) {
                    rlPersonalInfo.addView(loadingView, layoutParams);
                    requstBusinessInfo(v);
                } else {
                    showListDialog(5);
                }
                break;
            // trim() never returns null, so the current tags and IS_TABLE 1 are always sent.
            // IS_TABLE comes back with the result and selects tvLabel.
            case R.id.rl_label:
                String label = tvLabel.getText().toString().trim();
                Intent intent = new Intent(this, LabelActivity.class);
                if (label != null) {
                    intent.putExtra("tags", label);
                    intent.putExtra("IS_TABLE", 1);
                }
                startActivityForResult(intent, TAGS_REQUEST_CODE);
                break;
            // Same screen as the tags row, with IS_TABLE 2 so the result goes to tvFansLabel.
            case R.id.rl_fans_label:
                String labelFans = tvFansLabel.getText().toString().trim();
                Intent intentFans = new Intent(this, LabelActivity.class);
                if (labelFans != null) {
                    intentFans.putExtra("tags", labelFans);
                    intentFans.putExtra("IS_TABLE", 2);
                }
                startActivityForResult(intentFans, TAGS_REQUEST_CODE);
                break;
            // Needs setData to have parsed the address asset, since that is what creates the
            // wheel.
            case R.id.rl_select_address:
                chooseAddressWheel.show();
                break;
            case R.id.rl_person_slogan:
                String slogan = tvPersonalSlogan.getText().toString().trim();
                Intent sloganIntent = new Intent(this, SloganEditActivity.class);
                if (slogan != null) {
                    sloganIntent.putExtra("slogan_info", slogan);
                    sloganIntent.putExtra("SLOGAN_KEY", true);
                }
                startActivityForResult(sloganIntent, SLOGAN_REQUEST_CODE);
                break;
            // Passes the whole profile, which may be null, so the baby screen can start from the
            // current babies.
            case R.id.rl_baby_info:
                Intent babyIntent = new Intent(this, BabyInfoActivity.class);
                Bundle bundleBaby = new Bundle();
                bundleBaby.putSerializable("extra.kol.info", kolInfo);
                babyIntent.putExtras(bundleBaby);
                startActivityForResult(babyIntent, BABY_REQUEST_CODE);
                break;
            // Saving from the button passes isSkip true, so a successful save also marks the
            // profile complete and opens MainActivity.
            case R.id.btn_save:
                startSaveInfo(true); //保存资料
                break;

            // Without camera permission, a dialog offers the app settings, and the picture popup
            // stays open. With it, the camera writes to faceImage.jpg in external storage when
            // storage is available.
            case R.id.relative_chose_camera:


                if (!PermissionUtils.isGrantedAllPermission(PerfectInfoThreeActivity.this, BottleConstant.cameraPer, "摄像", false)) {

                    DialogUtils.showMdDialog(PerfectInfoThreeActivity.this, UIUtils.getString(R.string.camera_access_title), UIUtils.getString(R.string.camera_access_msg), UIUtils.getString(R.string.cancel_ed), UIUtils.getString(R.string.confirm_ing)
                            , new DialogUtils.OnClickConfirmListener() {
                                @Override
                                public void onConfirm() {
                                    PermissionUtils.setmActivity(PerfectInfoThreeActivity.this);
                                    PermissionUtils.startAppSettings();
                                }

                                @Override
                                public void onCancel() {
                                }
                            });

                } else {
                    Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    if (FileUtils.isSDCardAvailable()) {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            intentFromCapture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            //由于Android7.0中 Uri的改变，需要使用FileProvider获取Uri
                            Uri imageUri = FileProvider.getUriForFile(
                                    PerfectInfoThreeActivity.this,
                                    "com.fenretix.spider.provider",
                                    new File(Environment.getExternalStorageDirectory(),
                                            IMAGE_FILE_NAME));
                            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                                    imageUri);
                        } else {
                            // When storage is unavailable, no output extra is set at all, and
                            // onActivityResult then shows the no-storage toast.
                            intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
                                    Uri.fromFile(new File(Environment
                                            .getExternalStorageDirectory(), IMAGE_FILE_NAME)));
                        }
                    }
                    startActivityForResult(intentFromCapture,
                            CAMERA_REQUEST_CODE);
                    popupChooseWindow.dismiss();
                }
                break;
            // Opens an image picker. The chosen URI goes to the cropper in onActivityResult.
            case R.id.relative_chose_photo:
                Intent intentFromGallery = new Intent();
                // 设置文件类型
                intentFromGallery.setType("image/*");
                intentFromGallery.setAction(Intent.ACTION_PICK);
                startActivityForResult(intentFromGallery,
                        IMAGE_REQUEST_CODE);
                popupChooseWindow.dismiss();
                break;
            // The back row saves, and it marks the profile complete only in "complete" mode.
            case R.id.rl_left_back:
                startSaveInfo(personal.equals("complete")); //保存资料
                break;
            default:
                break;
        }
    }

    /**
     * 更换头像
     */
    private void showPictureDialog() {
        // Builds a new full-screen popup on each tap. A tap on the outer layout dismisses it, and
        // the camera and photo rows route to onClick.
        popupChooseWindow = new PopupWindow(this);
        popupChooseWindow.setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
        popupChooseWindow.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        popupChooseWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupChooseWindow.setFocusable(true);
        popupChooseWindow.setOutsideTouchable(true);
        View view = getLayoutInflater()
                .inflate(R.layout.chose_pics_view, null);
        relative_chose_camera = (RelativeLayout) view.findViewById(R.id.relative_chose_camera);
        relative_chose_photo = (RelativeLayout) view.findViewById(R.id.relative_chose_photo);
        relative_chose_camera.setOnClickListener(this);
        relative_chose_photo.setOnClickListener(this);
        view.findViewById(R.id.ll_whole_chose_view)
                .setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        popupChooseWindow.dismiss();
                    }
                });
        popupChooseWindow.setContentView(view);
        popupChooseWindow.setOutsideTouchable(true);
        popupChooseWindow.setFocusable(true);
        // Shown over the whole window, anchored at the bottom start.
        popupChooseWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.START, -1, -1);
    }

    /**
     * 保存个人信息
     *
     * @param isSkip
     */
    private void startSaveInfo(boolean isSkip) {
        // The saved values are read back from the views, not from kolInfo, so whatever the pickers
        // and child screens wrote there is what gets sent.
        nickName = edtNickname.getText().toString().trim();
        age = tvAge.getText().toString().trim();
        gender = tvSex.getText().toString().trim();
        marryState = tvMarryState.getText().toString().trim();
        edcation = tvEducation.getText().toString().trim();
        industry = tvIndustry.getText().toString().trim();
        address = tvAddress.getText().toString().trim();
        email = edtEmail.getText().toString().trim();
        tag = tvLabel.getText().toString().trim();
        tagFans = tvFansLabel.getText().toString().trim();
        slogan = tvPersonalSlogan.getText().toString().trim();
        // Used as the request body when no baby data exists.
        String json = "{}";
        //创建Map集合使用RxFactory发送请求
        HashMap<String, Object> map = new HashMap<>();
        map.put("auth_token", UserUtils.loadUserFromSp().getAuth_token());
        map.put("current_version", PackageUtils.getVersionName());
        // An empty nickname stops the save with a toast, before any other check.
        if (!StringUtils.isEmpty(nickName)) {
            map.put("nick_name", nickName);
            if (!StringUtils.isEmpty(age)) {
                map.put("age", age);
            }
            if (!StringUtils.isEmpty(gender)) {
                map.put("gender", gender);
            }
            if (!StringUtils.isEmpty(marryState)) {
                map.put("marriage", marryState);
            }
            // The education id comes from educationBean at the confirmed wheel index. When no pick
            // was made, it comes from the loaded profile. Without a profile, eduPostion is still
            // 0, so the first item's id is sent.
            if (!StringUtils.isEmpty(edcation)) {
                if (kolInfo != null) {
                    if (eduSelect) {
                        map.put("education_category_id", educationBean.items.get(eduPostion).id + "");
                    } else {
                        map.put("education_category_id", kolInfo.education_category.id + "");
                    }
                } else {
                    map.put("education_category_id", educationBean.items.get(eduPostion).id + "");
                }
            }
            // Checks run in order and each failure returns with a toast, so no request goes out:
            // industry is required first, then a well-formed email if one is given, then tags.
            if (!StringUtils.isEmpty(industry)) {
                map.put("good_at", industry);
            } else {
                UIUtils.showToastSafe(R.string.please_select_industry);
                return;
            }
            //选择过地区时提交地区编码
            if (!StringUtils.isEmpty(address) && addSelect) {
                // Only a district chosen in this session is submitted. An address shown from the
                // profile sends no code.
                map.put("district_code", district_code);
            }
            // An empty email is still sent, as an empty contact_email. A non-empty one must pass
            // StringUtils.isEmail.
            if (StringUtils.isEmpty(email)) {
                map.put("contact_email", email);
            } else if (StringUtils.isEmail(email)) {
                if (!StringUtils.isEmpty(email)) {
                    map.put("contact_email", email);
                }
            } else {
                UIUtils.showToastSafe(R.string.please_input_correct_email);
                return;
            }
            if (!StringUtils.isEmpty(tag)) {
                map.put("tags", tag);
            } else {
                UIUtils.showToastSafe(R.string.please_select_label);
                return;
            }
            if (!StringUtils.isEmpty(tagFans)) {
                map.put("fans_tags", tagFans);
            }
            if (!StringUtils.isEmpty(slogan)) {
                map.put("introduction", slogan);
            }
            // The baby JSON goes in the body, and all other fields go through the map.
            if (!StringUtils.isEmpty(babyStr)) {
                json = babyStr;

            }
            RequestBody body = RequestBody.create(MediaType.parse("application/json"), json);
            // A non-null message in the result is treated as a failure and shown as a toast. A
            // null message means success.
            RxFactory.httpApi().getPerfectInfo(map, body).compose(new DefaultTransformer<>()).subscribe(new RxSubscriber<Result>(PerfectInfoThreeActivity.this) {
                @Override
                protected void onError(ApiException ex) {
                    super.onError(ex);
                    UIUtils.showToastSafe("保存失败！");
                }

                @Override
                public void onNext(Result result) {
                    // On success, a local ACTION_PERSONAL_EDIT_SUCCESS broadcast goes out and this
                    // screen finishes.
                    if (result.getMessage() != null) {
                        UIUtils.showToastSafe(result.getMessage());
                    } else {
                        //接口请求成功
                        Intent intent = new Intent();
                        intent.setAction("ACTION_PERSONAL_EDIT_SUCCESS");
                        LocalBroadcastManager.getInstance(PerfectInfoThreeActivity.this).sendBroadcast(intent);
                        //完成信息跳转到首页
                        UIUtils.showToastSafe(R.string.save_success);
                        PerfectInfoThreeActivity.this.finish();
                        // When isSkip is true, has_information is set to true in the stored user
                        // JSON. MainActivity is then opened with is_first_register true. An
                        // exception here is only printed.
                        if (isSkip) {
                            try {
                                String value = SPUtils.getString("com.fenretix.userutils.user", "{}");
                                JSONObject jo = new JSONObject(value);
                                jo.put("has_information", true);
                                UserUtils.saveUserToSp(jo.toString());
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("is_first_register", true);
                                UIUtils.startActivity(PerfectInfoThreeActivity.this, MainActivity.class, false, bundle);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            });

        } else {
            UIUtils.showToastSafe(R.string.nickname_cannot_empty);
        }
    }

    /**
     * In "complete" mode, back cannot save or leave normally. The first press warns and arms a
     * 2000 ms reset, and a second press within that window kills the process.
     */
    @Override
    public void onBackPressed() {
        if (personal.equals("complete")) {
            count++;
            if (count < 2) {
                UIUtils.showToastSafe(UIUtils.getString(R.string.key_stop));
                handler.sendEmptyMessageDelayed(MSG_EXIT, 2000);
            } else {
                android.os.Process.killProcess(android.os.Process.myPid());
                handler.removeMessages(MSG_EXIT);
                super.onBackPressed();
            }
        } else {
            // In every other mode, back closes an open picker and then saves.
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            // This branch runs only when personal is not "complete", so isSkip is false here.
            startSaveInfo(personal.equals("complete")); //保存资料
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker, camera or child screen changes nothing. This return also keeps the
        // cases below from reading a possibly null data.
        if (resultCode == RESULT_CANCELED) {
            return;//如果用户取消了操作那么返回
        }

        switch (requestCode) {
            // Both the gallery and the camera results are handed to the cropper, whose output
            // returns under RESULT_REQUEST_CODE.
            case IMAGE_REQUEST_CODE:
                startPhotoZoom(data.getData());
                break;
            // The camera returns no URI, so the URI of the known output file is rebuilt the same
            // way the capture intent built it.
            case CAMERA_REQUEST_CODE:
                if (FileUtils.isSDCardAvailable()) {
                    File tempFile = new File(
                            Environment.getExternalStorageDirectory(),
                            IMAGE_FILE_NAME);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        Uri contentUri = FileProvider.getUriForFile(PerfectInfoThreeActivity.this,
                                "com.fenretix.spider.provider", tempFile);
                        startPhotoZoom(contentUri);
                    } else {

                        startPhotoZoom(Uri.fromFile(tempFile));
                    }
                } else {
                    UIUtils.showToastSafe("未找到存储卡，无法存储照片！");
                }
                break;
            //剪切图片返回
            case RESULT_REQUEST_CODE:
                // The crop result holds the bitmap in its extras because the crop intent asked for
                // return-data.
                if (data != null) {
                    setImageToView(data);
                }
                break;
            //标签信息
            case TAGS_REQUEST_CODE:
                // IS_TABLE is echoed back by LabelActivity and routes the tags: 1 goes to tvLabel,
                // 2 to tvFansLabel, and any other value is ignored.
                String tagStr = data.getStringExtra("TAG_STR");
                int is_table = data.getIntExtra("IS_TABLE", 0);
                if (is_table == 1) {
                    tvLabel.setText(tagStr);
                } else if (is_table == 2) {
                    tvFansLabel.setText(tagStr);
                }
                break;
            //个人签名
            case SLOGAN_REQUEST_CODE:
                String introduction = data.getStringExtra("introduction");
                tvPersonalSlogan.setText(introduction);
                break;
            //家庭信息
            case BABY_REQUEST_CODE:
                // The returned baby JSON is parsed, re-serialized in the same form setInitData
                // uses, and kept for the next save. The babies are also copied into kolInfo, which
                // is created if absent, so reopening the baby screen passes them back.
                babyStr = data.getStringExtra("BABY_KEY");
                babyBean = JSONUtils.fromJson(babyStr, BabyInfo.class);
                babyArrayList = (ArrayList<BabyInfo.BabiesBean>) babyBean.babies;
                babyStr = JSONUtils.toJsonNew(babyBean, Modifier.PRIVATE);
                if (kolInfo == null) {
                    kolInfo = new KolInfoBean.ItemsBean();
                }
                kolInfo.babies = babyBean.babies;
                initBabyShowInfo(babyArrayList);

            default:
                break;
        }
    }

    /**
     * Describes the number of babies: 0 clears the text, 1 to 3 get a fixed phrase, and more than
     * 3 leaves the previous text in place.
     */
    private void initBabyShowInfo(ArrayList<BabyInfo.BabiesBean> babyArrayList) {
        int size = babyArrayList.size();
        switch (size) {
            case 0:
                tvBabyInfo.setText("");
                break;
            case 1:
                tvBabyInfo.setText("家有大宝");
                break;
            case 2:
                tvBabyInfo.setText("家有大宝和二宝");
                break;
            case 3:
                tvBabyInfo.setText("家有大宝、二宝和三宝");
                break;
            default://多于三个不显示

                break;
        }
    }

    /**
     * 裁剪图片
     *
     * @param uri
     */
    public void startPhotoZoom(Uri uri) {

        if (uri == null) {
            Log.i("tag", "The uri is not exist.");
        }

        // Asks a crop activity for a square image at 120 dp converted to pixels, returned as a
        // bitmap in the result extras rather than written to a file.
        Intent intent = new Intent("com.android.camera.action.CROP");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // The size goes through dip2px, so the output pixel size depends on the screen density.
        intent.putExtra("outputX", UIUtils.dip2px(120));
        intent.putExtra("outputY", UIUtils.dip2px(120));
        intent.putExtra("return-data", true);
        startActivityForResult(intent, RESULT_REQUEST_CODE);
    }

    /**
     * Extras of the last crop result. The bitmap is read from its "data" entry.
     */
    private Bundle extras;

    /**
     * 保存裁剪之后的图片数据
     *
     * @param picdata
     */
    private void setImageToView(Intent picdata) {
        // The crop Intent is stored before message 0 is sent, because the handler reads
        // mDataAvatar when it sets the result.
        mDataAvatar = picdata;
        handler.sendEmptyMessage(0);
        extras = picdata.getExtras();
        if (extras != null) {
            photo = extras.getParcelable("data");
            // The upload starts only when the crop returned extras. photo holds the bitmap that
            // startTask encodes.
            startTask(PageViewURL.UPLOAD_AVATAR);
        }
    }

    /**
     * 上传头像
     *
     * @param pageViewUrl
     */
    public void startTask(PageViewURL pageViewUrl) {
        // Uploads the cropped bitmap as Base64 text. The file name is the current epoch in
        // seconds, so 1234567890123 ms gives "1234567890.jpg".
        RequestParams rps = new RequestParams();
        rps.put("file_name", (System.currentTimeMillis() / 1000) + ".jpg");
        rps.put("file_data", UserUtils.Bitmap2StrByBase64(photo));

        TaskMgr.doPost(this, pageViewUrl, rps, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(JSONObject result) {
                super.onSuccess(result);
                // An "error" key in the response is shown as a toast, and the avatar view is left
                // unchanged.
                if (result != null && result.has("error")) {
                    UIUtils.showToastSafe(result.optString("error"));

                } else {
                    try {
                        // A returned avatar object is merged into the stored user JSON. An update
                        // broadcast then goes out, and the new bitmap is shown.
                        if (result.has("avatar")) {
                            JSONObject avatar = result.optJSONObject("avatar");
                            String value = SPUtils.getString("com.fenretix.userutils.user", "{}");
                            JSONObject user = new JSONObject(value);
                            user.put("avatar", avatar);
                            UserUtils.saveUserToSp(user.toString());
                        }
                        UIHelper.sendUpdateAvatarBroad(PerfectInfoThreeActivity.this);//发送广播更新头像
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    if (photo == null) {
                        ivPersonalImg.setImageResource(R.drawable.queued_header);
                    } else {
                        ivPersonalImg.setImageBitmap(photo);
                    }
                }
                //删除本地缓存的头像文件
                File currentFile = new File(BottleConstant.PRIVATE_CACHE_DIR, UserUtils.loadUserFromSp().getId() + IMAGE_FILE_NAME);
                // The cached avatar file, named with the user id before faceImage.jpg, is deleted
                // after every successful response, including one that carries an error.
                if (currentFile.exists()) {
                    currentFile.delete();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                super.onFailure(t);

            }
        });
    }


    /**
     * Fills the shared popup with a wheel for list i: 1 age, 2 sex, 3 marriage, 4 education, 5
     * industry. The wheel preselects the profile's current value and writes the confirmed item
     * into the matching view.
     */
    private void showListDialog(int i) {
        View view = getLayoutInflater()
                .inflate(R.layout.select_view, null);
        // The style is reapplied before each show, and the wheel takes it through setStyle.
        setWheelStyle();
        wheelView = (WheelView) view.findViewById(R.id.wheelView);
        tv_cancel = (TextView) view.findViewById(R.id.tv_cancel);
        tv_sure = (TextView) view.findViewById(R.id.tv_sure);
        rl_shade = (RelativeLayout) view.findViewById(R.id.rl_shade);
        wheelView.setWheelAdapter(new ArrayWheelAdapter(this));
        if (i == 1) {
            wheelView.setWheelData(ageList);
        } else if (i == 2) {
            wheelView.setWheelData(BottleConstant.SEX_LIST);
        } else if (i == 3) {
            wheelView.setWheelData(marriageList);
        } else if (i == 4) {
            wheelView.setWheelData(educationList);
        } else if (i == 5) {
            wheelView.setWheelData(businessList);
        }
        wheelView.setSkin(WheelView.Skin.Holo);
        wheelView.setStyle(style);

        wheelView.setWheelSize(5);
        //按已保存的信息定位选中项
        if (kolInfo != null) {
            // Age, sex, marriage and industry are matched by text. Education is matched by id
            // against educationBean, so a renamed category still finds its row. A value missing
            // from the list keeps the wheel's default position.
            if (i == 1) {
                if (!StringUtils.isEmpty(kolInfo.age)) {
                    for (int j = 0; j < ageList.size(); j++) {
                        if (kolInfo.age.equals(ageList.get(j))) {
                            wheelView.setSelection(j);
                            break;
                        }
                    }
                }
            } else if (i == 2) {
                if (!StringUtils.isEmpty(kolInfo.gender)) {
                    List<String> sexList = BottleConstant.SEX_LIST;
                    for (int j = 0; j < sexList.size(); j++) {
                        if (kolInfo.gender.equals(sexList.get(j))) {
                            wheelView.setSelection(j);
                            break;
                        }
                    }
                }
            } else if (i == 3) {
                if (!StringUtils.isEmpty(kolInfo.marriage)) {
                    for (int j = 0; j < marriageList.size(); j++) {
                        if (kolInfo.marriage.equals(marriageList.get(j))) {
                            wheelView.setSelection(j);
                            break;
                        }
                    }
                }
            } else if (i == 4) {
                if (kolInfo.education_category != null && kolInfo.education_category.id != 0) {
                    for (int j = 0; j < educationBean.items.size(); j++) {
                        if (kolInfo.education_category.id == educationBean.items.get(j).id) {
                            wheelView.setSelection(j);
                            break;
                        }
                    }
                }
            } else if (i == 5) {
                if (!StringUtils.isEmpty(kolInfo.good_at)) {
                    for (int j = 0; j < businessList.size(); j++) {
                        if (kolInfo.good_at.equals(businessList.get(j))) {
                            wheelView.setSelection(j);
                            break;
                        }
                    }
                }
            } else {
                // Only reachable for an index outside 1 to 5. Without a profile, the wheel also
                // starts at the first row.
                wheelView.setSelection(0);
            }
        } else {
            wheelView.setSelection(0);
        }
        // The confirm button gets its handler only inside this callback. Each reported selection
        // replaces it, so confirming applies the position and item from the wheel's latest report.
        wheelView.setOnWheelItemSelectedListener(new WheelView.OnWheelItemSelectedListener() {
            @Override
            public void onItemSelected(int position, Object o) {

                tv_sure.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String item = (String) o;
                        if (i == 1) {
                            tvAge.setText(item);
                        } else if (i == 2) {
                            tvSex.setText(item);
                        } else if (i == 3) {
                            tvMarryState.setText(item);
                        } else if (i == 4) {
                            // The index is kept so save can look up the education id at the same
                            // position in educationBean.items.
                            eduSelect = true;
                            eduPostion = position;
                            tvEducation.setText(item);
                        } else if (i == 5) {
                            indSelect = true;
                            indPostion = position;
                            // Choosing "其他" opens free-text input instead of storing the word. For
                            // example, a current value that is a list item such as "A" opens a
                            // blank dialog, while a custom value already in tvIndustry is
                            // prefilled for editing.
                            if (item.equals("其他")) {
                                //显示输入界面
                                String currentIndustry = tvIndustry.getText().toString().trim();
                                boolean isListed = false;
                                for (int x = 0; x < businessList.size(); x++) {
                                    if (currentIndustry.equals(businessList.get(x))) {
                                        isListed = true;
                                        break;
                                    }
                                }
                                if (isListed) {
                                    showGoodAtDialog(PerfectInfoThreeActivity.this, null);
                                    popupWindow.dismiss();
                                } else {
                                    showGoodAtDialog(PerfectInfoThreeActivity.this, currentIndustry);
                                }
                            } else {
                                tvIndustry.setText(item);
                            }
                        }
                        popupWindow.dismiss();
                    }
                });
            }
        });
        // Cancel and a tap on the shade both just close the popup, so the views keep their
        // previous values.
        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        rl_shade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        popupWindow.setFocusable(true);
        popupWindow.setContentView(view);
        popupWindow.setOutsideTouchable(true);
        // Shown at the top start of the decor view, and sized by the wrap and match settings from
        // initView.
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.START | Gravity.TOP, 0, 0);
    }

    /**
     * Sets the colours, sizes, alpha and zoom for normal and selected wheel rows on the shared
     * style object.
     */
    public void setWheelStyle() {
        style.holoBorderColor = getResources().getColor(R.color.background_color);
        style.textColor = getResources().getColor(R.color.black72);
        style.selectedTextColor = getResources().getColor(R.color.black21);
        style.textSize = 16;
        style.selectedTextSize = 19;
        style.textAlpha = 0.5f;
        style.selectedTextZoom = 1.5f;
    }

    /**
     * 输入其他擅长领域
     * param
     */
    private void showGoodAtDialog(Activity activity, String currentIndustry) {
        // Builds the custom-industry dialog. Confirming writes non-empty trimmed input into
        // tvIndustry, and empty input only shows a hint toast and keeps the dialog open.
        final AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.progress_dialog);
        View view = LayoutInflater.from(activity).inflate(R.layout.view_good_at, null);
        ImageView iv_close_btn = (ImageView) view.findViewById(R.id.iv_close_btn);
        final ContainsEmojiEditText edt_input = (ContainsEmojiEditText) view.findViewById(R.id.edt_input);
        // Custom industry entries use a limit of 10 in EditLengthFilter.
        edt_input.setFilters(new InputFilter[]{new EditLengthFilter(10, activity)});
        Button btn_bind_now = (Button) view.findViewById(R.id.btn_bind_now);
        if (!StringUtils.isEmpty(currentIndustry)) {
            edt_input.setText(currentIndustry);
            edt_input.setSelection(currentIndustry.length());
        }
        btn_bind_now.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = edt_input.getText().toString().trim();
                if (StringUtils.isEmpty(input)) {
                    UIUtils.showToastSafe(R.string.good_at_hint);
                } else {
                    tvIndustry.setText(input);
                    alertDialog.dismiss();
                }
            }
        });
        iv_close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        // The dialog is stored in the field so both buttons can dismiss it.
        alertDialog = builder.create();
        alertDialog.show();
        // setContentView is called after show(), so it replaces the content the AlertDialog sets
        // up when first shown.
        alertDialog.setContentView(view);
        WindowManager.LayoutParams lp = alertDialog.getWindow().getAttributes();
        lp.dimAmount = 0.6f; //0.0-1.0
        // The window is sized to 80% of the screen width and 50% of its height, and dimmed at 0.6.
        lp.width = (int) (UIUtils.getScreenWidth(activity) * 0.8);
        lp.height = (int) (UIUtils.getScreenHeight(activity) * 0.5);
        alertDialog.getWindow().setAttributes(lp);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets the dialog's input field take focus and raise the
        // soft keyboard, which the next line requests.
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        //设置弹出软件盘
        alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        //背景变暗
        alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        activity.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    }

    /**
     * Colours the first subStr.length() characters of s in one colour and the rest in another. For
     * example, subStr "ab" with s "abcd" colours 0 to 2 and 2 to 4. subStr must not be longer than
     * s.
     */
    private void setDifferenceTextColor(String subStr, String s, TextView textView) {
        SpannableString styledText = new SpannableString(s);
        styledText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.purple7b)), 0, subStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        styledText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blackb5)), subStr.length(), s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(styledText, TextView.BufferType.SPANNABLE);
    }
}
