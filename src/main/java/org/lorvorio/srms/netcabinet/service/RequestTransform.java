package org.lorvorio.srms.netcabinet.service;

import io.reactivex.ObservableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * 请求线程切换
 */
public final class RequestTransform {

    private RequestTransform() {
    }

    /**
     * Requests run on the io scheduler, results arrive on the main thread.
     */
    public static <T> ObservableTransformer<T, T> defaultSchedulers() {
        // subscribeOn puts the request on io wherever it sits in the chain; observeOn moves only
        // what follows to the main thread.
        return upstream -> upstream.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
    }
}
