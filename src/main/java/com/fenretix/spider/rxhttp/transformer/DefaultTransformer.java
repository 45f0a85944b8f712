package com.fenretix.spider.rxhttp.transformer;

import com.fenretix.spider.rxhttp.entity.HttpResult;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Requests on the io thread, results on the main thread, unwrapped from HttpResult. Failures go on
 * to the subscriber's onError as they are.
 */
public class DefaultTransformer<T> implements Observable.Transformer<HttpResult<T>, T> {

    @Override
    public Observable<T> call(Observable<HttpResult<T>> observable) {
        return observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Func1<HttpResult<T>, T>() {
                    @Override
                    public T call(HttpResult<T> httpResult) {
                        return httpResult.getData();
                    }
                });
    }
}
