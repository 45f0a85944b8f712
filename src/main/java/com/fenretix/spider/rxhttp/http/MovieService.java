/*
 * Sends the identity-info update as a multipart PUT to the same path that HttpApi.getPerfectInfo
 * targets.
 */
package com.fenretix.spider.rxhttp.http;

import com.fenretix.spider.rxhttp.entity.HttpResult;
import com.fenretix.spider.rxhttp.entity.Result;

import java.util.Map;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.http.Multipart;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.PartMap;

import rx.Observable;

public interface MovieService {
    /**
     * Each PartMap entry becomes a named part, and the extra Part is added as given; the reply is
     * wrapped like the other identity call.
     */
    @Multipart
    @PUT("api/kols/identity_info")
    Observable<HttpResult<Result>> getPerfectInfo(@PartMap Map<String, RequestBody> params, @Part MultipartBody.Part part);
}
