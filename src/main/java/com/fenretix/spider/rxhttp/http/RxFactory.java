/*
 * Lazily builds one shared HttpApi service. It uses an OkHttp client with 20-second connect, read
 * and write timeouts, an RxJava call adapter and three body converters. The middle converter wraps
 * the parsed body of any HttpResult<X> reply.
 */
package com.fenretix.spider.rxhttp.http;

import com.fenretix.spider.rxhttp.entity.HttpResult;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * The Retrofit services on http://admin.example/ (HttpApi paths start with "api/").
 */
public class RxFactory {

    private static final String BASE_URL = "http://admin.example/";
    private static final int TIMEOUT = 20;

    private static HttpApi httpApi;

    /**
     * Marked synchronized, so concurrent first callers cannot build two services.
     */
    public static synchronized HttpApi httpApi() {
        if (httpApi == null) {
            // The converter factories below are asked in the order they were added, and Gson's
            // factory accepts every type, so it must stay last.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(TIMEOUT, TimeUnit.SECONDS)
                    .readTimeout(TIMEOUT, TimeUnit.SECONDS)
                    .writeTimeout(TIMEOUT, TimeUnit.SECONDS)
                    .build();
            // Strings stay raw; an HttpResult<X> holds the body parsed as X by Gson.
            httpApi = new Retrofit.Builder()
                    .baseUrl(BASE_URL)
                    .client(client)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(new HttpResultConverterFactory())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(HttpApi.class);
        }
        return httpApi;
    }

    private static class HttpResultConverterFactory extends Converter.Factory {

        @Override
        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations, Retrofit retrofit) {
            // Returns null for anything but HttpResult<X>, a raw HttpResult included, so that
            // Retrofit asks the next factory.
            if (!(type instanceof ParameterizedType) || ((ParameterizedType) type).getRawType() != HttpResult.class) {
                return null;
            }
            // The search starts after this factory, so X skips the scalars converter and goes to
            // Gson, even for HttpResult<String>.
            final Converter<ResponseBody, ?> body = retrofit.nextResponseBodyConverter(this,
                    ((ParameterizedType) type).getActualTypeArguments()[0], annotations);
            return new Converter<ResponseBody, HttpResult<?>>() {
                @Override
                public HttpResult<?> convert(ResponseBody value) throws IOException {
                    // Exceptions from the delegate converter propagate unchanged.
                    return new HttpResult<>(body.convert(value));
                }
            };
        }
    }
}
