/*
 * Tests the Rx HTTP layer against the test server. The tests cover successful profile reads,
 * server refusals reported through the result message, JSON request bodies that round-trip into
 * the profile, and a rejected token that signs the user out and opens the login screen. With no
 * network, both the Rx path and the older TaskMgr path fail without sending anything. Requests
 * come from RxFactory.httpApi(), are adapted by DefaultTransformer or SchedulerTransformer and are
 * received by RxSubscriber. RxSubscriber shows a progress dialog when given an activity and only
 * the context, and it takes false as a second argument in the other calls. Results are collected
 * in lists and awaited, because delivery is asynchronous.
 */
package com.fenretix.spider.rxhttp;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.fenretix.spider.R;
import com.fenretix.spider.MainLooper;
import com.fenretix.spider.TestUsers;
import com.fenretix.spider.application.BaseApplication;
import com.fenretix.spider.bean.User;
import com.fenretix.spider.bean.BabyInfo;
import com.fenretix.spider.bean.CaptchaBean;
import com.fenretix.spider.bean.KolInfoBean;
import com.fenretix.spider.enmu.PageViewURL;
import com.fenretix.spider.http.task.DjHttpRespHandler;
import com.fenretix.spider.http.task.TaskMgr;
import com.fenretix.spider.login.LoginActivity;
import com.fenretix.spider.rxhttp.entity.Result;
import com.fenretix.spider.rxhttp.http.RxFactory;
import com.fenretix.spider.rxhttp.http.exception.ApiException;
import com.fenretix.spider.rxhttp.http.exception.ErrorType;
import com.fenretix.spider.rxhttp.subscribers.RxSubscriber;
import com.fenretix.spider.rxhttp.transformer.DefaultTransformer;
import com.fenretix.spider.rxhttp.transformer.SchedulerTransformer;
import com.fenretix.spider.tools.JSONUtils;
import com.fenretix.spider.tools.PackageUtils;
import com.fenretix.spider.tools.StringUtils;
import com.fenretix.spider.tools.UserUtils;
import com.loopj.android.http.RequestParams;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RxFactoryTest {

    /**
     * A fresh map on each call, so a test can add or override keys such as auth_token without
     * affecting other requests.
     */
    private static Map<String, Object> login() {
        Map<String, Object> map = new HashMap<>();
        map.put("auth_token", UserUtils.loadUserFromSp().getAuth_token());
        map.put("current_version", PackageUtils.getVersionName());
        return map;
    }

    @Test
    public void profileArrivesAndRefusalIsReadAsMessage() throws Exception {
        User user = TestUsers.login("13900000011");
        // A real activity is passed so that RxSubscriber has a window for its progress dialog.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final List<Result<KolInfoBean.ItemsBean>> got = new ArrayList<>();
        RxFactory.httpApi().getKolInfo(login())
                .compose(new DefaultTransformer<Result<KolInfoBean.ItemsBean>>())
                .subscribe(new RxSubscriber<Result<KolInfoBean.ItemsBean>>(activity) {
                    @Override
                    public void onNext(Result<KolInfoBean.ItemsBean> result) {
                        got.add(result);
                    }
                });
        // The dialog is already showing right after subscribe, before any response arrives.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        MainLooper.await(() -> !got.isEmpty());
        // The dialog is dismissed once the result has been delivered.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A null message marks a successful result.
        assertNull(got.get(0).getMessage());
        // As the screens read it.
        KolInfoBean.ItemsBean kol = JSONUtils.getObjectList(JSONUtils.toJson(got.get(0).getItems()), KolInfoBean.ItemsBean.class).get(0);
        assertEquals(user.getId(), kol.id);

        Map<String, Object> map = login();
        // An empty nick_name makes the server refuse the save. The refusal still arrives in
        // onNext, carrying the text in getMessage(), not as an error.
        map.put("nick_name", "");
        final List<Result> saved = new ArrayList<>();
        RxFactory.httpApi().getPerfectInfo(map, RequestBody.create(MediaType.parse("application/json"), "{}"))
                .compose(new DefaultTransformer<Result>())
                .subscribe(new RxSubscriber<Result>(activity, false) {
                    @Override
                    public void onNext(Result result) {
                        saved.add(result);
                    }
                });
        MainLooper.await(() -> !saved.isEmpty());
        assertEquals("昵称不能为空", saved.get(0).getMessage());
    }

    @Test
    public void captchaAndBabiesTravelAsPlainJson() throws Exception {
        TestUsers.login("13900000014");
        Context app = BaseApplication.getApplication();
        final List<Object> got = new ArrayList<>();
        // Only the scheduler transformer is applied here, and onNext receives a CaptchaBean
        // directly rather than a Result.
        RxFactory.httpApi().getCaptcha()
                .compose(SchedulerTransformer.getInstance())
                .subscribe(new RxSubscriber<Object>(app, false) {
                    @Override
                    public void onNext(Object data) {
                        got.add(data);
                    }
                });
        MainLooper.await(() -> !got.isEmpty());
        CaptchaBean captcha = (CaptchaBean) got.get(0);
        // The captcha image URL is on the admin host, and a non-empty key comes with it.
        assertTrue(captcha.getUrl().startsWith("http://admin.example/"));
        assertFalse(StringUtils.isEmpty(captcha.getCaptcha_key()));

        // The profile save sends the babies as its body; the profile then lists them.
        BabyInfo babyInfo = new BabyInfo();
        babyInfo.babies = new ArrayList<>();
        BabyInfo.BabiesBean baby = new BabyInfo.BabiesBean();
        baby.name = "大宝";
        baby.birthday = "2018-3-7";
        baby.gender = "男宝宝";
        babyInfo.babies.add(baby);
        Map<String, Object> map = login();
        map.put("nick_name", "小蛛");
        // The babies object is serialized with toJsonNew and sent as the JSON request body,
        // alongside the query map.
        RxFactory.httpApi().getPerfectInfo(map, RequestBody.create(MediaType.parse("application/json"), JSONUtils.toJsonNew(babyInfo, Modifier.PRIVATE)))
                .compose(new DefaultTransformer<Result>())
                .subscribe(new RxSubscriber<Result>(app, false) {
                    @Override
                    public void onNext(Result result) {
                        got.add(result);
                    }
                });
        // got is shared, so each wait is for one more entry: index 0 is the captcha, 1 the save
        // result and 2 the profile item.
        MainLooper.await(() -> got.size() > 1);
        assertNull(((Result) got.get(1)).getMessage());
        RxFactory.httpApi().getKolInfo(login())
                .compose(new DefaultTransformer<Result<KolInfoBean.ItemsBean>>())
                .subscribe(new RxSubscriber<Result<KolInfoBean.ItemsBean>>(app, false) {
                    @Override
                    public void onNext(Result<KolInfoBean.ItemsBean> result) {
                        got.add(result.getItems().get(0));
                    }
                });
        MainLooper.await(() -> got.size() > 2);
        KolInfoBean.ItemsBean kol = (KolInfoBean.ItemsBean) got.get(2);
        assertEquals("小蛛", kol.nick_name);
        // The birthday comes back exactly as sent, "2018-3-7", without zero padding.
        assertEquals("2018-3-7", kol.babies.get(0).birthday);
    }

    @Test
    public void rejectedTokenSignsOut() throws Exception {
        TestUsers.login("13900000012");
        Map<String, Object> map = login();
        // Overriding the token makes the server answer 401.
        map.put("auth_token", "expired");
        final List<ApiException> errors = new ArrayList<>();
        RxFactory.httpApi().getKolInfo(map)
                .compose(new DefaultTransformer<Result<KolInfoBean.ItemsBean>>())
                .subscribe(new RxSubscriber<Result<KolInfoBean.ItemsBean>>(BaseApplication.getApplication(), false) {
                    @Override
                    public void onNext(Result<KolInfoBean.ItemsBean> result) {
                    }

                    @Override
                    protected void onError(ApiException ex) {
                        // super.onError runs before recording, so the sign-out and login screen
                        // checked below come from the base handler.
                        super.onError(ex);
                        errors.add(ex);
                    }
                });
        MainLooper.await(() -> !errors.isEmpty());
        assertEquals(401, errors.get(0).code);
        assertTrue(UserUtils.isAny());
        // The login screen is started from the application context, since that is where the next
        // started activity is read.
        assertEquals(LoginActivity.class.getName(),
                shadowOf(BaseApplication.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void nothingIsSentWithoutNetwork() throws Exception {
        TestUsers.login("13900000013");
        Context app = BaseApplication.getApplication();
        // Clearing the active network makes the device appear offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        final List<ApiException> errors = new ArrayList<>();
        RxFactory.httpApi().getKolInfo(login())
                .compose(new DefaultTransformer<Result<KolInfoBean.ItemsBean>>())
                .subscribe(new RxSubscriber<Result<KolInfoBean.ItemsBean>>(app, false) {
                    @Override
                    public void onNext(Result<KolInfoBean.ItemsBean> result) {
                        // A null entry here would mean an unexpected success, and the error-code
                        // check below would then fail.
                        errors.add(null);
                    }

                    @Override
                    protected void onError(ApiException ex) {
                        super.onError(ex);
                        errors.add(ex);
                    }
                });
        // No wait is needed, because the offline error is delivered during subscribe itself.
        assertEquals(1, errors.size());
        assertEquals(ErrorType.NULL_NETWORD_ERROR, errors.get(0).code);

        // A one-element array lets the anonymous handler set a flag the test can read.
        final boolean[] offline = new boolean[1];
        DjHttpRespHandler handler = new DjHttpRespHandler(false) {
            @Override
            public void onCompleted() {
                offline[0] = true;
            }
        };
        // On the TaskMgr path offline, onCompleted runs during doGet and no request URI is ever
        // set.
        TaskMgr.doGet(app, PageViewURL.KOL_IDENTITY_INFO, new RequestParams(), handler);
        assertTrue(offline[0]);
        assertNull(handler.getRequestURI());
        // After the main looper runs, the Rx errors stay at one and the latest toast is the
        // net_error string.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, errors.size());
        assertEquals(app.getString(R.string.net_error), ShadowToast.getTextOfLatestToast());
    }
}
