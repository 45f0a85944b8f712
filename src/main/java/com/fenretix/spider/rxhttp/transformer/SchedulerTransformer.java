/*
 * Moves subscription work onto the io scheduler and delivery onto the Android main thread, passing
 * every item through unchanged.
 */
package com.fenretix.spider.rxhttp.transformer;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Requests on the io thread, results on the main thread, items unchanged.
 */
public class SchedulerTransformer<T> implements Observable.Transformer<T, T> {

    /**
     * One raw-typed instance serves every element type, since call keeps no state.
     */
    private static final SchedulerTransformer INSTANCE = new SchedulerTransformer();

    @SuppressWarnings("unchecked")
    public static <T> SchedulerTransformer<T> getInstance() {
        // The unchecked cast holds because the transformer never touches items, so it behaves the
        // same for any T.
        return (SchedulerTransformer<T>) INSTANCE;
    }

    @Override
    public Observable<T> call(Observable<T> observable) {
        return observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
