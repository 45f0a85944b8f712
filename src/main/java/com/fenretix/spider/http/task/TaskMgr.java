/*
 * Static entry points that send one HTTP request for a PageViewURL. Each one first fills the URL
 * template from the params, then tags the handler with the group, the task id and the PageViewURL,
 * reads the stored user's auth token, and hands the final URL to the RestClient singleton with the
 * matching verb. GET, DELETE and PUT add a current_version query parameter. POST calls the version
 * lookup but sends only auth_token. The generated URL is written onto the PageViewURL object
 * itself and read back right away, so that object carries per-request state.
 */
package com.fenretix.spider.http.task;

import android.content.Context;
import android.net.Uri;

import com.fenretix.spider.bean.User;
import com.fenretix.spider.enmu.PageViewURL;
import com.fenretix.spider.http.RestClient;
import com.fenretix.spider.tools.PackageUtils;
import com.fenretix.spider.tools.UserUtils;
import com.loopj.android.http.RequestParams;

public class TaskMgr {

    private static final String TAG = TaskMgr.class.getSimpleName();
    public static final String LOGIN_URL = null;


    public static void doPost(Context context, PageViewURL pvu, RequestParams params, DjHttpRespHandler dcrh) {
        // parsePVU must run first, because getGenUrl below reads the URL it produces, and the
        // handler receives the same pvu object.
        parsePVU(pvu, params);
        dcrh.setGroup(pvu.getGroup());
        dcrh.setTaskId(pvu.getName());
        dcrh.setPageViewURL(pvu);
        User user = UserUtils.loadUserFromSp();
        // If no user is stored, the token stays null, and string concatenation writes it into the
        // URL as the text "null".
        String token = null;
        if (user != null) {
            token = user.getAuth_token();
        }
        // The returned version name is not used, so the POST URL carries only the auth_token
        // parameter.
        PackageUtils.getVersionName();
        RestClient.getInstance(context).doPostRq(context, pvu.getGenUrl() + "?auth_token=" + token, params, dcrh);
    }

    private static void doReq(Context context, PageViewURL pvu, RequestParams params, DjHttpRespHandler dcrh) {

    }

    public static void doGet(Context context, PageViewURL pvu, RequestParams params, DjHttpRespHandler dcrh) {
        parsePVU(pvu, params);
        dcrh.setGroup(pvu.getGroup());
        dcrh.setTaskId(pvu.getName());
        dcrh.setPageViewURL(pvu);
        User user = UserUtils.loadUserFromSp();
        String token = null;
        if (user != null) {
            token = user.getAuth_token();
        }
        String versionName = PackageUtils.getVersionName();

        // For example, a URL "/t/{id}" with id "7" becomes "/t/7?auth_token=T&current_version=V",
        // where T is the token and V the version name.
        RestClient.getInstance(context).doGetRq(context, pvu.getGenUrl() + "?auth_token=" + token + "&current_version=" + versionName, params, dcrh);
    }

    /**
     * Built the same way as doGet; only the RestClient verb differs.
     */
    public static void doDelete(Context context, PageViewURL pvu, RequestParams params, DjHttpRespHandler dcrh) {
        parsePVU(pvu, params);
        dcrh.setGroup(pvu.getGroup());
        dcrh.setTaskId(pvu.getName());
        dcrh.setPageViewURL(pvu);
        User user = UserUtils.loadUserFromSp();
        String token = null;
        if (user != null) {
            token = user.getAuth_token();
        }
        String versionName = PackageUtils.getVersionName();

        RestClient.getInstance(context).doDeleteRq(context, pvu.getGenUrl() + "?auth_token=" + token + "&current_version=" + versionName, params, dcrh);
    }

    /**
     * Built the same way as doGet, sent with the PUT verb.
     */
    public static void doPut(Context context, PageViewURL pvu, RequestParams params, DjHttpRespHandler dcrh) {
        parsePVU(pvu, params);
        dcrh.setGroup(pvu.getGroup());
        dcrh.setTaskId(pvu.getName());
        dcrh.setPageViewURL(pvu);
        User user = UserUtils.loadUserFromSp();
        String token = null;
        if (user != null) {
            token = user.getAuth_token();
        }
        String versionName = PackageUtils.getVersionName();

        RestClient.getInstance(context).doPutRq(context, pvu.getGenUrl() + "?auth_token=" + token + "&current_version=" + versionName, params, dcrh);
    }

    /**
     * Substitutes at most one placeholder, and {id} is checked before {type}, so in a URL
     * containing both, {type} is left as it is. The value is found by turning params into a query
     * string and parsing it with Uri. That key is then removed from params so it is not also sent
     * as a parameter. For example, "/missions/{type}" with type=hot becomes "/missions/hot". With
     * null params the URL is used unchanged.
     */
    private static void parsePVU(PageViewURL pvu, RequestParams params) {
        if (params != null && pvu.getUrl().indexOf("{id}") > -1) {
            pvu.setGenUrl(pvu.getUrl().replace("{id}", Uri.parse("?" + params).getQueryParameter("id")));
            params.remove("id");
        } else {
            if (params != null && pvu.getUrl().indexOf("{type}") > -1) {
                pvu.setGenUrl(pvu.getUrl().replace("{type}", Uri.parse("?" + params).getQueryParameter("type")));
                params.remove("type");
            } else {
                pvu.setGenUrl(pvu.getUrl());
            }
        }
    }
}
