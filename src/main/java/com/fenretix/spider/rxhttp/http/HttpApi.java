/*
 * Declares the Retrofit endpoints the app calls, each returning an RxJava 1 Observable that emits
 * the response converted to the declared type. Nine of the ten calls take their parameters through
 * a QueryMap, so each map entry becomes a query parameter. The identity-info PUT also sends a
 * RequestBody, and the captcha POST takes no arguments. Most responses come wrapped as HttpResult
 * around Result of a bean's ItemsBean. The captcha call returns a bare CaptchaBean. The channel
 * vest update and the home mission list return a raw String that callers must parse themselves.
 */
package com.fenretix.spider.rxhttp.http;

import com.fenretix.spider.bean.CaptchaBean;
import com.fenretix.spider.bean.ChannelListBean;
import com.fenretix.spider.bean.ChannelVetsBean;
import com.fenretix.spider.bean.ConsigneeBean;
import com.fenretix.spider.bean.KolInfoBean;
import com.fenretix.spider.bean.TaskDetailBean;
import com.fenretix.spider.rxhttp.entity.HttpResult;
import com.fenretix.spider.rxhttp.entity.Result;

import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.QueryMap;

import rx.Observable;

/**
 * Relative paths resolve against the base URL of the Retrofit instance that builds this interface.
 */
public interface HttpApi {
    //拉取频道信息列表
    @GET("api/channels/channel_list")
    Observable<HttpResult<Result<ChannelListBean.ItemsBean>>> getChannelList(@QueryMap Map<String, Object> maps);

    //获取个人信息数据
    @GET("api/kols/identity_info")
    Observable<HttpResult<Result<KolInfoBean.ItemsBean>>> getKolInfo(@QueryMap Map<String, Object> maps);

    //获取验证码
    @POST("api/captcha")
    Observable<CaptchaBean> getCaptcha();

    //认证数据保存
    @PUT("api/kols/identity_info")
    Observable<HttpResult<Result>> getPerfectInfo(@QueryMap Map<String, Object> maps, @Body RequestBody body);

    //拉取频道承接情况
    @GET("api/vests/channel_vests")
    Observable<HttpResult<Result<ChannelVetsBean.ItemsBean>>> getChannelVets(@QueryMap Map<String, Object> maps);

    //频道承接情况更改
    @POST("api/vests/update_vest_by_channel")
    Observable<String> updateChannelVets(@QueryMap Map<String, Object> maps);

    //认证任务拉取
    @GET("api/missions/info_by_id")
    Observable<HttpResult<Result<TaskDetailBean.ItemsBean>>> getMissionInfo(@QueryMap Map<String, Object> maps);

    //首页认证列表数据拉取
    @GET("api/categories/home_mission_state_list")
    Observable<String> getHomeMission(@QueryMap Map<String, Object> maps);

    //保存地址信息
    @POST("api/kols/add_shipping_address")
    Observable<HttpResult<Result>> getSaveAddress(@QueryMap Map<String, Object> maps);


    //获取当前KOL是否维护地址详细信息
    @GET("api/kols/whether_consignees")
    Observable<HttpResult<Result<ConsigneeBean.ItemsBean>>> getWhetherAddress(@QueryMap Map<String, Object> maps);


}
