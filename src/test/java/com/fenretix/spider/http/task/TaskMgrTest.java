/*
 * Sends GET and POST requests through TaskMgr and checks the query each carries, how
 * DjHttpRespHandler decodes replies, and how it reacts to a rejected token, a 502 status and a
 * reply without a body. Handler records the decoded result, the server-error callback and
 * completion, and the tests wait on these with MainLooper.await. Tests that change ApiServer's
 * status or a PageViewURL's URL restore it in finally, because both are shared by later tests.
 */
package com.fenretix.spider.http.task;

import android.content.Context;

import com.fenretix.spider.R;
import com.fenretix.spider.MainLooper;
import com.fenretix.spider.TestUsers;
import com.fenretix.spider.application.BaseApplication;
import com.fenretix.spider.bean.User;
import com.fenretix.spider.enmu.PageViewURL;
import com.fenretix.spider.login.LoginActivity;
import com.fenretix.spider.tools.UserUtils;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apistub.ApiServer;
import cz.msebera.android.httpclient.Header;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TaskMgrTest {

    private static class Handler extends DjHttpRespHandler {
        JSONObject result;
        boolean done;
        boolean serverError;

        Handler() {
            super(false);
        }

        @Override
        public void onSuccess(JSONObject result) {
            this.result = result;
        }

        @Override
        public void onServerError() {
            // super runs first so the base handler's reaction still happens, including the toast
            // checked in badGatewayIsAServerError.
            super.onServerError();
            serverError = true;
        }

        @Override
        public void onCompleted() {
            done = true;
        }
    }

    @Test
    public void getAndPostCarryTheLoginAndDecodeTheReply() throws Exception {
        User user = TestUsers.login("13900000001");
        String token = user.getAuth_token();
        Context app = BaseApplication.getApplication();

        // GET: token and version on the URL; an "items" reply decodes to items[0].
        final Handler get = new Handler();
        TaskMgr.doGet(app, PageViewURL.KOL_IDENTITY_INFO, new RequestParams(), get);
        MainLooper.await(() -> get.result != null);
        // The query order is fixed: auth_token first, then current_version.
        assertEquals("auth_token=" + token + "&current_version=2.1.0", get.getRequestURI().getQuery());
        // The items array is unwrapped, so result is items[0], the user's own record.
        assertEquals(user.getId(), get.result.getInt("id"));

        // POST: the token alone; a reply without "items" or "code" decodes to itself.
        final Handler post = new Handler();
        TaskMgr.doPost(app, PageViewURL.CAPTCHA, new RequestParams(), post);
        MainLooper.await(() -> post.result != null);
        // Unlike GET, no version is added to a POST's query.
        assertEquals("auth_token=" + token, post.getRequestURI().getQuery());
        assertTrue(post.result.has("captcha_key"));

        // A {"code":…} reply is handed on whole.
        final Handler sms = new Handler();
        RequestParams params = new RequestParams();
        params.put("phone", "123");
        TaskMgr.doPost(app, PageViewURL.GET_MSG_CODE, params, sms);
        MainLooper.await(() -> sms.result != null);
        // The object with its code field reaches onSuccess whole; it is not turned into a failure.
        assertEquals(603, sms.result.getInt("code"));
    }

    @Test
    public void rejectedTokenSignsOut() throws Exception {
        ApiServer.start();
        // A stored user whose token the server rejects.
        UserUtils.saveUserToSp("{\"id\":1,\"auth_token\":\"expired\"}");
        UserUtils.setAny(false);
        final Handler handler = new Handler();
        TaskMgr.doGet(BaseApplication.getApplication(), PageViewURL.KOL_IDENTITY_INFO, new RequestParams(), handler);
        MainLooper.await(() -> handler.done);
        // setAny(false) before and isAny() true after: the rejected token flips this flag.
        assertTrue(UserUtils.isAny());
        assertEquals(LoginActivity.class.getName(),
                shadowOf(BaseApplication.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void badGatewayIsAServerError() throws Exception {
        ApiServer.start();
        // Every reply from the stub is 502 until finally sets it back to 200.
        ApiServer.setServiceStatus(502);
        try {
            final Handler handler = new Handler();
            TaskMgr.doGet(BaseApplication.getApplication(), PageViewURL.SERVE_STATE, new RequestParams(), handler);
            MainLooper.await(() -> handler.done);
            assertTrue(handler.serverError);
            // The server-error toast comes from the base handler's onServerError.
            assertEquals(BaseApplication.getApplication().getString(R.string.server_error), ShadowToast.getTextOfLatestToast());
        } finally {
            ApiServer.setServiceStatus(200);
        }
    }

    @Test
    public void idParameterFillsTheUrlPlaceholder() throws Exception {
        ApiServer.start();
        PageViewURL pvu = PageViewURL.SCREENSHOT_BY_ID;
        String url = pvu.getUrl();
        // A URL with an {id} placeholder; the enum constant's URL is shared mutable state, hence
        // the restore in finally.
        pvu.setUrl("http://admin.example/api/missions/{id}/screenshot");
        try {
            RequestParams params = new RequestParams();
            params.put("id", 101);
            params.put("type", "sm");
            final Handler handler = new Handler();
            TaskMgr.doGet(BaseApplication.getApplication(), pvu, params, handler);
            MainLooper.await(() -> handler.done);
            // id 101 fills {id} in the path.
            assertEquals("/api/missions/101/screenshot", handler.getRequestURI().getPath());
            // id is taken out of the query while type stays, placed after current_version.
            assertTrue(handler.getRequestURI().getQuery().endsWith("&current_version=2.1.0&type=sm"));
        } finally {
            pvu.setUrl(url);
        }
    }

    @Test
    public void replyWithNoBodyIsNoResult() {
        Handler handler = new Handler();
        // loopj hands a bodiless success, such as 204 No Content, over with no bytes.
        handler.onSuccess(204, new Header[0], null);
        assertNull(handler.result);
    }
}
