/*
 * Drives phone-number login with an SMS code. Pressing get-code checks the number and opens a
 * dialog holding an image captcha fetched from the server. Completing that captcha posts the phone
 * number, captcha key and answer to request an SMS code; on success the handler runs a 60-second
 * countdown on the get-code button. Pressing login checks the inputs, the agreement box and the
 * phone-state permission, then posts the phone number, IMEI and SMS code. A successful response
 * stores the user, registers the push ID and alias, and picks the next screen from flags in the
 * response; btnLogin's enabled state doubles as the guard against duplicate login requests.
 */
package com.fenretix.spider.login;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.jpush.android.api.JPushInterface;

import com.bumptech.glide.Glide;
import com.fenretix.spider.R;
import com.fenretix.spider.activity.MainActivity;
import com.fenretix.spider.bean.CaptchaBean;
import com.fenretix.spider.constant.BottleConstant;
import com.fenretix.spider.constant.CDLog;
import com.fenretix.spider.enmu.ErrorType;
import com.fenretix.spider.enmu.PageViewURL;
import com.fenretix.spider.http.task.DjHttpRespHandler;
import com.fenretix.spider.http.task.TaskMgr;
import com.fenretix.spider.person.BindSocialAccountActivity;
import com.fenretix.spider.person.PerfectInfoThreeActivity;
import com.fenretix.spider.person.UserAgreementActivity;
import com.fenretix.spider.rxhttp.http.RxFactory;
import com.fenretix.spider.rxhttp.http.exception.ApiException;
import com.fenretix.spider.rxhttp.subscribers.RxSubscriber;
import com.fenretix.spider.rxhttp.transformer.SchedulerTransformer;
import com.fenretix.spider.tools.DialogUtils;
import com.fenretix.spider.tools.PermissionUtils;
import com.fenretix.spider.tools.StringUtils;
import com.fenretix.spider.tools.UIHelper;
import com.fenretix.spider.tools.UIUtils;
import com.fenretix.spider.tools.UserUtils;
import com.fenretix.spider.view.CaptachCodeView;
import com.fenretix.spider.view.EditLengthFilter;
import com.fenretix.spider.view.MaterialDialog;
import com.fenretix.spider.view.XEditText;
import com.loopj.android.http.RequestParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends FragmentActivity implements View.OnClickListener {
    @BindView(R.id.iv_close)
    ImageView ivClose;
    @BindView(R.id.xedt_input_phone_number)
    XEditText xedtInputPhoneNumber;
    @BindView(R.id.btn_get_code)
    Button btnGetCode;
    @BindView(R.id.xedt_input_msg_code)
    XEditText xedtInputMsgCode;
    @BindView(R.id.rb_user_protocol)
    RadioButton rbUserProtocol;
    @BindView(R.id.tv_user_protocol)
    TextView tvUserProtocol;
    @BindView(R.id.tv_privacy)
    TextView tvPrivacy;
    @BindView(R.id.btn_login)
    Button btnLogin;
    @BindView(R.id.tv_weixin_login)
    TextView tvWeixinLogin;
    @BindView(R.id.tv_weibo_login)
    TextView tvWeiboLogin;
    /**
     * Captcha dialog from the most recent get-code press; each press builds a new one and replaces
     * this reference, and startTokenTask dismisses it when the SMS code is sent.
     */
    private MaterialDialog materialDialog;

    /**
     * 是否同意用户协议标识
     */
    private boolean isSelect = true;
    /**
     * phoneNumber is re-read from the input field at the start of every click, so
     * getCaptchaImgTask and loginByToken use the value current at the latest click.
     */
    private String phoneNumber, msgCode;
    /**
     * Seconds left on the get-code countdown; the handler lowers it by one per tick.
     */
    private int time = 60;
    /**
     * Key of the last captcha image fetched; it is sent with the user's answer in startTokenTask
     * and only changes when a fetch returns a non-empty URL.
     */
    private String captcha_key;
    private String captchaUrl;
    /**
     * Both views live inside the captcha dialog and are reassigned every time showCaptachDialog
     * builds a new dialog.
     */
    private ImageView iv_captcha_picture;
    private CaptachCodeView ccv_code_view;
    /**
     * Flags and count copied from the login response; login() uses has_channel_data and
     * has_information to choose the next screen.
     */
    private boolean is_first_regist;
    private boolean has_channel_data;
    private boolean has_information;
    private int signCount;

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // what == 1 starts a new countdown from 60 and disables the button until it ends. The
            // self-posted ticks use what == 0, so they keep counting down instead of resetting.
            if (msg.what == 1) {
                time = 60;
                btnGetCode.setEnabled(false);
            }
            // Worked trace: a what == 1 message sets time to 60, shows 60 and posts a tick; the
            // ticks then show 59 down to 1, and the tick that finds time at 0 restores the label
            // and colour and re-enables the button, about 60 seconds after the start.
            if (time == 0) {
                btnGetCode.setText(getString(R.string.check_code));
                btnGetCode.setTextColor(getResources().getColor(R.color.black21));
                btnGetCode.setEnabled(true);
            } else {
                btnGetCode.setText(String.format(getString(R.string.token_get_time), time));
                btnGetCode.setTextColor(getResources().getColor(R.color.blackb5));
                time--;
                handler.sendEmptyMessageDelayed(0, 1000);
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        // Limits the phone field with EditLengthFilter(11, this); the click handlers separately
        // reject numbers shorter than 11.
        xedtInputPhoneNumber.setFilters(new InputFilter[]{new EditLengthFilter(11, this)});


        // Only the six views in initListener get this activity as click listener; the WeChat and
        // Weibo views are bound but get no listener here.
        initListener();
    }

    private void initListener() {
        btnGetCode.setOnClickListener(this);
        rbUserProtocol.setOnClickListener(this);
        btnLogin.setOnClickListener(this);
        ivClose.setOnClickListener(this);
        tvUserProtocol.setOnClickListener(this);
        tvPrivacy.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        phoneNumber = xedtInputPhoneNumber.getText().toString().trim();
        switch (v.getId()) {
            case R.id.iv_close:
                finish();
                break;

            case R.id.btn_get_code:

                // A number must start with "1" and have at least 11 characters before a captcha is
                // requested.
                if (phoneNumber == null || !phoneNumber.startsWith("1")) {
                    UIUtils.showToastSafe(R.string.please_input_phone_num);
                } else if (phoneNumber.length() < 11) {
                    UIUtils.showToastSafe(R.string.please_input_phone_eleven);
                } else {
                    // The dialog is built before the fetch so that iv_captcha_picture exists when
                    // the asynchronous image load completes.
                    showCaptachDialog(this, phoneNumber);
                    getCaptchaImgTask(this);
                }
                break;

            // The checked state is toggled by hand, and isSelect is kept in step, so a second tap
            // can uncheck the box; the login branch tests rbUserProtocol.isChecked().
            case R.id.rb_user_protocol:
                if (isSelect) {
                    isSelect = false;
                    rbUserProtocol.setChecked(false);
                } else {
                    isSelect = true;
                    rbUserProtocol.setChecked(true);
                }
                break;

            case R.id.tv_user_protocol:
                // The same agreement screen serves both links: isUserAgreement is true here and
                // false for the privacy link below.
                Bundle bundle = new Bundle();
                bundle.putBoolean("isUserAgreement", true);
                UIUtils.startActivity(this, UserAgreementActivity.class, false, bundle);
                break;

            case R.id.tv_privacy:
                Bundle bundle2 = new Bundle();
                bundle2.putBoolean("isUserAgreement", false);
                UIUtils.startActivity(this, UserAgreementActivity.class, false, bundle2);
                break;

            case R.id.btn_login:
                msgCode = xedtInputMsgCode.getText().toString().trim();
                // Checks run in order (prefix, length, agreement, non-empty code), and only the
                // first one that fails shows its toast.
                if (phoneNumber == null || !phoneNumber.startsWith("1")) {
                    UIUtils.showToastSafe(R.string.please_input_phone_num);
                } else if (phoneNumber.length() < 11) {
                    UIUtils.showToastSafe(R.string.please_input_phone_eleven);
                } else if (!rbUserProtocol.isChecked()) {
                    UIUtils.showToastSafe(R.string.please_agree_user_protocol);
                } else if (StringUtils.isEmpty(msgCode)) {

                    UIUtils.showToastSafe(R.string.please_msg_code);
                } else {
                    loginByToken(msgCode);
                }
                break;

        }

    }


    /**
     * Fills the materialDialog, iv_captcha_picture and ccv_code_view fields from a fresh layout.
     * Finishing the captcha input calls startTokenTask with the typed code, and the refresh icon
     * fetches a new image.
     */
    private void showCaptachDialog(final Activity activity, final String phoneNumber) {
        View inflate = LayoutInflater.from(activity).inflate(R.layout.show_captach_dialog, null);
        materialDialog = new MaterialDialog(activity).setContentView(inflate, true);
        iv_captcha_picture = (ImageView) inflate.findViewById(R.id.iv_captcha_picture);
        ImageView iv_refrsh_captach = (ImageView) inflate.findViewById(R.id.iv_refrsh_captach);
        ccv_code_view = (CaptachCodeView) inflate.findViewById(R.id.ccv_code_view);
        ccv_code_view.showPopView();
        ccv_code_view.setInputCompleteListener(new CaptachCodeView.InputCompleteListener() {
            @Override
            public void inputComplete(String code) {
                //输入完成验证码正确进行发送验证码操作
                startTokenTask(activity, phoneNumber, code);
            }

            @Override
            public void deleteContent(boolean isDelete) {

            }
        });
        //刷新验证码
        iv_refrsh_captach.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getCaptchaImgTask(activity);
            }
        });

        materialDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Any dismissal, including a tap outside the dialog, re-enables the login button.
                btnLogin.setEnabled(true);
            }
        });
        materialDialog.setCanceledOnTouchOutside(true);
        materialDialog.show();
    }

    /**
     * Length is checked again here because this is also called from the refresh icon and after a
     * wrong captcha, without going through onClick's checks.
     */
    private void getCaptchaImgTask(final Activity activity) {

        if (phoneNumber.length() < 11) {
            UIUtils.showToastSafe(R.string.please_input_phone_eleven);
            return;
        } else {
            RxFactory.httpApi().getCaptcha()
                    .compose(SchedulerTransformer.getInstance())
                    .subscribe(new RxSubscriber<Object>(this) {
                        @Override
                        public void onNext(Object data) {
                            final CaptchaBean captchaBean = (CaptchaBean) data;
                            captchaUrl = captchaBean.getUrl();
                            // If the URL is empty, the previous captcha_key and image are kept.
                            if (!StringUtils.isEmpty(captchaUrl)) {
                                captcha_key = captchaBean.getCaptcha_key();
                                //设置验证码图片
                                Glide.with(activity).load(captchaUrl).asBitmap().into(iv_captcha_picture);
                            }
                        }

                        @Override
                        protected void onError(ApiException ex) {
                            super.onError(ex);
                            UIUtils.showToastSafe(R.string.load_captcha_fail);
                        }
                    });


        }
    }

    /**
     * Requests the SMS code. The captcha_key field supplies the key that matches the image the
     * user answered.
     */
    private void startTokenTask(final Activity activity, String phone, String captcha) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("phone", phone);
        requestParams.put("captcha_key", captcha_key);
        requestParams.put("captcha", captcha);
        requestParams.put("verify_code", "YOUR_VERIFY_CODE");
        TaskMgr.doPost(activity, PageViewURL.GET_MSG_CODE, requestParams, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);

                try {
                    JSONObject jo = new JSONObject(response);
                    // Codes 0 and 200 both close the dialog and send what == 1 to start the
                    // countdown. Codes 603 and 690 only show the message and leave the dialog
                    // open. Codes 606 and 611 show the message, load a new captcha and clear the
                    // typed answer so the user answers the new image.
                    if (jo.has("code")) {
                        if (jo.optInt("code") == 0) {
                            materialDialog.dismiss();
                            handler.sendEmptyMessage(1);

                        } else if (jo.optInt("code") == 200) {
                            materialDialog.dismiss();
                            handler.sendEmptyMessage(1);

                        } else if (jo.optInt("code") == 603) {
                            UIUtils.showToastSafe(jo.optString("message"));
                            return;
                        } else if (jo.optInt("code") == 690) {
                            UIUtils.showToastSafe(jo.optString("message"));
                            return;
                        } else if (jo.optInt("code") == 606 || jo.optInt("code") == 611) {
                            //验证码错误重新请求刷新验证码
                            UIUtils.showToastSafe(jo.optString("message"));
                            getCaptchaImgTask(activity);
                            ccv_code_view.clearEditText();
                            return;
                        }
                    }
                    // Also reached after codes 0 and 200, which do not return; optString gives ""
                    // when "error" is absent, so nothing happens then. A non-empty error is
                    // handled like a wrong captcha.
                    if (!jo.optString("error").equals("") && jo.optString("error") != null) {
                        UIUtils.showToastSafe(jo.optString("error"));
                        //验证码错误重新请求刷新验证码
                        getCaptchaImgTask(activity);
                        ccv_code_view.clearEditText();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(final Throwable ex) {
                super.onFailure(ex);
                Log.i("123456", "onFailure: 失败" + ex.toString());

            }

            @Override
            public void onServerError() {
                super.onServerError();

            }

            @Override
            public void onFailureResult(byte[] bytes) {
                super.onFailureResult(bytes);
                try {
                    // The failure body is parsed as JSON and its "error" text shown; a body that
                    // does not parse is only printed.
                    String body = new String(bytes);
                    JSONObject jsonObject = new JSONObject(body);
                    UIUtils.showToastSafe(jsonObject.optString("error"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }


    private void loginByToken(String token) {

        // Without the phone-state permission, no request is sent; the dialog only offers to open
        // the app settings page.
        boolean isPermission = PermissionUtils
                .isGrantedAllPermission(this, BottleConstant.readPhonePer, "获取手机设备信息", false);
        if (!isPermission) {
            DialogUtils.showMdDialog(LoginActivity.this,
                    UIUtils.getString(R.string.read_phone_title),
                    UIUtils.getString(R.string.read_phone_msg),
                    UIUtils.getString(R.string.cancel_ed),
                    UIUtils.getString(R.string.confirm_ing),
                    new DialogUtils.OnClickConfirmListener() {
                        @Override
                        public void onConfirm() {
                            PermissionUtils.setmActivity(LoginActivity.this);
                            PermissionUtils.startAppSettings();
                        }

                        @Override
                        public void onCancel() {
                        }
                    });
            return;
        }
        // A disabled button means a login request is still in flight, so repeated taps are ignored
        // until a failure path re-enables it.
        if (!btnLogin.isEnabled())
            return;
        btnLogin.setEnabled(false);
        RequestParams requestParams = new RequestParams();
        requestParams.put("device_type", "android");
        requestParams.put("imei", StringUtils.getImei(this));
        requestParams.put("phone", phoneNumber);
        requestParams.put("token", token);

        // Every failure path in this handler re-enables btnLogin so the user can retry; only the
        // success path leaves it disabled.
        TaskMgr.doPost(this, PageViewURL.LOGIN_BY_TOKEN, requestParams, new DjHttpRespHandler(false) {
            @Override
            public void onNetworkError(final Context mContext, ErrorType error) {
                super.onNetworkError(mContext, error);
                btnLogin.setEnabled(true);

            }

            @Override
            public void onFailure(Throwable ex) {
                super.onFailure(ex);
                UIUtils.showToastSafe(R.string.login_failed);
                btnLogin.setEnabled(true);
            }

            @Override
            public void onSuccess(String result) {
                try {
                    JSONObject jo = new JSONObject(result);
                    // Any response carrying "code" is treated as a failure: 612, 610 and 410 show
                    // the message and clear the SMS field, while 4000 and other codes only
                    // re-enable the button.
                    if (jo.has("code")) {
                        if (jo.optInt("code") == 612) {
                            UIUtils.showToastSafe(jo.optString("message"));
                            xedtInputMsgCode.clearText();
                        } else if (jo.optInt("code") == 610) {
                            UIUtils.showToastSafe(jo.optString("message"));
                            xedtInputMsgCode.clearText();
                        } else if (jo.optInt("code") == 410) {
                            UIUtils.showToastSafe(jo.optString("message"));
                            xedtInputMsgCode.clearText();
                        } else if (jo.optInt("code") == 4000) {
                        }
                        btnLogin.setEnabled(true);

                    } else if (jo != null && jo.has("error")) {
                        UIUtils.showToastSafe(jo.optString("error"));
                        xedtInputMsgCode.clearText();
                        btnLogin.setEnabled(true);
                    } else {
                        // A successful login carries its user object as the first element of
                        // "items".
                        JSONArray ja = jo.optJSONArray("items");
                        if (ja == null) {
                            UIUtils.showToastSafe(R.string.token_error);
                            xedtInputMsgCode.clearText();
                            btnLogin.setEnabled(true);
                        } else {
                            btnLogin.setEnabled(false);
                            // If "items" is empty, optJSONObject(0) returns null, the next call
                            // throws, and the catch below re-enables the button.
                            jo = ja.optJSONObject(0);
                            String count = jo.optString("sign_in_count");
                            is_first_regist = jo.optBoolean("is_first_regist");
                            has_channel_data = jo.optBoolean("has_channel_data");
                            has_information = jo.optBoolean("has_information");
                            // parseInt throws on an empty or non-numeric sign_in_count. The catch
                            // below logs it and re-enables the button; the user is not saved.
                            signCount = Integer.parseInt(count);
                            // beforeLogin runs only after the user JSON is stored, and it reads
                            // the id from UserUtils.user.
                            UserUtils.saveUserToSp(jo.toString());
                            beforeLogin();
                        }
                    }

                } catch (Exception e) {
                    CDLog.debug("login decodeResp::JSONException" + e);
                    btnLogin.setEnabled(true);
                }
            }
        });
    }

    /**
     * Returns true when this device's IMEI equals any entry of BottleConstant.IMEI, by linear
     * comparison.
     */
    private boolean getImei() {
        String imei = StringUtils.getImei(this);
        for (int i = 0; i < BottleConstant.IMEI.size(); i++) {
            if (imei.equals(BottleConstant.IMEI.get(i)))
                return true;
        }
        return false;
    }

    /**
     * 登录之前操作:上传推送注册ID并设置别名,成功后再进行登录
     */
    public synchronized void beforeLogin() {
        RequestParams params = new RequestParams();
        params.put("registration_id", JPushInterface.getRegistrationID(this));
        // The alias is the user id as a string, and it is set before the PUT, whatever the PUT's
        // outcome.
        JPushInterface.setAlias(this, "" + UserUtils.user.getId(), null);
        TaskMgr.doPut(this, PageViewURL.JPUSH_ID, params, new DjHttpRespHandler(false) {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                try {
                    // An exception from login() is only printed, and the login button stays
                    // disabled.
                    login();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(final Throwable ex) {
                super.onFailure(ex);
                Log.i("123456", "onSuccess: " + ex.toString());
                UIUtils.showToastSafe(R.string.login_failed);
                btnLogin.setEnabled(true);
            }
        });
    }

    /**
     * 登录
     */
    private synchronized void login() {
        // Clears the flag and sends the login broadcast before routing.
        UserUtils.setAny(false);
        UIHelper.sendLoginBroad(this);
        Bundle bundle = new Bundle();
        // Routes on the response flags: has_information true only finishes. Otherwise no channel
        // data opens the social-account binding step with is_first_register, and channel data
        // present opens PerfectInfoThreeActivity with personal "complete". Example:
        // has_information false with has_channel_data true ends on PerfectInfoThreeActivity.
        if (has_information) {
            finish();
        } else if (!has_channel_data) {
            //绑定渠道数据
            if (MainActivity.instance != null)
                MainActivity.instance.finish();
            bundle.putBoolean("is_first_register", true);
            UIUtils.startActivity(this, BindSocialAccountActivity.class, false, bundle);
            finish();
        } else if (!has_information) {
            //完善资料
            if (MainActivity.instance != null)
                MainActivity.instance.finish();
            bundle.putString("personal", "complete");
            UIUtils.startActivity(this, PerfectInfoThreeActivity.class, false, bundle);
            finish();
        } else {
            finish();
        }
    }

}
