/*
 * Shows a success screen whose two buttons depend on the integer extra LOGIN_SUCCESS_TYPE. For
 * types 1 to 3 the primary button opens social-account binding, certification or the profile form,
 * and for type 4 it closes the screen. The secondary button always closes the screen and is hidden
 * for type 4. For type 3, the profile form opens only after the profile is fetched from the server
 * and passed along.
 */
package com.fenretix.spider.login;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.fenretix.spider.R;
import com.fenretix.spider.bean.KolInfoBean;
import com.fenretix.spider.person.BindSocialAccountActivity;
import com.fenretix.spider.person.CertificationWebActivity;
import com.fenretix.spider.person.PerfectInfoThreeActivity;
import com.fenretix.spider.rxhttp.entity.Result;
import com.fenretix.spider.rxhttp.http.RxFactory;
import com.fenretix.spider.rxhttp.http.exception.ApiException;
import com.fenretix.spider.rxhttp.subscribers.RxSubscriber;
import com.fenretix.spider.rxhttp.transformer.DefaultTransformer;
import com.fenretix.spider.tools.JSONUtils;
import com.fenretix.spider.tools.PackageUtils;
import com.fenretix.spider.tools.UIUtils;
import com.fenretix.spider.tools.UserUtils;

import java.util.HashMap;

public class RegisterSuccessNewActivity extends FragmentActivity {
    @BindView(R.id.tv_login_success)
    TextView tvLoginSuccess;
    @BindView(R.id.tv_login_inof)
    TextView tvLoginInof;
    @BindView(R.id.btn_success)
    Button btnSuccess;
    @BindView(R.id.btn_no_lock)
    Button btnNoLock;


    /**
     * 标记当前从哪个任务跳转过来(1-4),决定按钮文案与点击后的跳转目标
     */
    private int type;
    /**
     * First profile item from the getKolInfo response; it is handed to PerfectInfoThreeActivity
     * under "extra.kol.info".
     */
    private KolInfoBean.ItemsBean kolInfo;

    private void getBundle() {
        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            // getInt yields 0 when the key is absent; then neither switch matches, the layout's
            // default texts stay, and only btn_no_lock does anything.
            type = bundle.getInt("LOGIN_SUCCESS_TYPE");
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_success);
        ButterKnife.bind(this);

        getBundle();
        initView();
    }

    private void initView() {
        switch (type) {
            case 1:
                btnSuccess.setText(R.string.bind_task_one);
                btnNoLock.setText(R.string.no_bind_task_one);
                break;
            case 2:
                btnSuccess.setText(R.string.bind_task_two);
                btnNoLock.setText(R.string.no_bind_task_two);
                break;
            case 3:
                btnSuccess.setText(R.string.bind_task_three);
                btnNoLock.setText(R.string.no_bind_task_three);
                break;
            case 4:
                btnSuccess.setText(R.string.bind_task_four);
                btnNoLock.setVisibility(View.GONE);
                break;
        }
    }

    private void startKolInfo() {
        HashMap<String, Object> map = new HashMap<>();
        // The auth token comes from the user saved in shared preferences at login, sent together
        // with the app's version name.
        map.put("auth_token", UserUtils.loadUserFromSp().getAuth_token());
        map.put("current_version", PackageUtils.getVersionName());
        RxFactory.httpApi().getKolInfo(map).compose(new DefaultTransformer<>())
                .subscribe(new RxSubscriber<Result<KolInfoBean.ItemsBean>>(this) {
                    @Override
                    public void onNext(Result<KolInfoBean.ItemsBean> itemsBeanResult) {
                        if (itemsBeanResult != null) {
                            // Items are serialised to JSON and parsed back as a list of ItemsBean,
                            // so the first element can be taken in the typed form the next screen
                            // expects.
                            String json = JSONUtils.toJson(itemsBeanResult.getItems());
                            kolInfo = JSONUtils.getObjectList(json, KolInfoBean.ItemsBean.class).get(0);
                            Bundle bundle = new Bundle();
                            bundle.putString("personal", "info");
                            bundle.putSerializable("extra.kol.info", kolInfo);
                            UIUtils.startActivity(RegisterSuccessNewActivity.this, PerfectInfoThreeActivity.class, true, bundle);
                        }
                    }

                    // Errors only reach the base subscriber; no screen is opened and this activity
                    // stays open.
                    @Override
                    protected void onError(ApiException ex) {
                        super.onError(ex);
                    }
                });
    }


    /**
     * ButterKnife wires both buttons to this method, so it needs no listener setup in onCreate.
     */
    @OnClick({R.id.btn_success, R.id.btn_no_lock})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_success:
                switch (type) {
                    case 1:
                        UIUtils.startActivity(RegisterSuccessNewActivity.this, BindSocialAccountActivity.class, true, null);
                        break;
                    case 2:
                        UIUtils.startActivity(RegisterSuccessNewActivity.this, CertificationWebActivity.class, true, null);
                        break;
                    case 3:
                        startKolInfo();
                        break;
                    case 4:
                        finish();
                        break;
                }
                break;
            case R.id.btn_no_lock:
                finish();
                break;
        }
    }
}
