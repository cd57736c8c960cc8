/*
 * Turns any RxJava failure into a code-and-message pair and passes it to the two-argument onError
 * that subclasses implement; subclasses also supply onNext. Connection failures and timeouts, HTTP
 * errors, and every other throwable each take a separate branch, and each branch picks its message
 * from app string resources. The Disposable received in onSubscribe is kept, so the observer can
 * also stand in as the subscription's Disposable.
 */
package org.lorvorio.srms.netcabinet.service;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeoutException;

import org.lorvorio.srms.netcabinet.App;
import org.lorvorio.srms.netcabinet.R;

import retrofit2.HttpException;
import retrofit2.Response;

/**
 * 抽象的响应处理器，实现通用的错误处理
 * @param <T>
 */
public abstract class AbstractObserver<T> implements Observer<T>, Disposable, ResponseError {

    /**
     * Set only by onSubscribe, and dispose and isDisposed forward to it, so both may be called
     * only after the observer has been subscribed.
     */
    private Disposable disposable;

    @Override
    public void onSubscribe(Disposable d) {
        this.disposable = d;
    }

    @Override
    public void onComplete() {
    }

    @Override
    public void onError(Throwable e) {
        // The application context lets the messages be resolved without any Activity being alive.
        final Context context = App.getAppContext();

        // All three exception types give the same result, code "9999" with the network-unavailable
        // message, whatever the server might have said.
        if (e instanceof ConnectException || e instanceof SocketTimeoutException
                || e instanceof TimeoutException) {
            this.onError("9999", context.getString(R.string.network_unavailable));
        } else if (e instanceof HttpException) {
            Response<?> response = ((HttpException) e).response();
            try {
                // HTTP errors report the error body's code and message; an empty or missing body
                // reports the HTTP status with the unknown-error message.
                okhttp3.ResponseBody errorBody = response.errorBody();
                String responseString = errorBody != null ? errorBody.string() : null;
                if (!TextUtils.isEmpty(responseString)) {
                    ApiResponse apiResponse = JSON.parseObject(responseString, ApiResponse.class);
                    // An error body whose errCode is "9999" shows the local gateway message
                    // instead of the server's text; any other code passes the server's errCode and
                    // errMsg through unchanged.
                    if ("9999".equals(apiResponse.getErrCode())){
                        this.onError(apiResponse.getErrCode(), context.getString(R.string.gateway_unavailable));
                    } else {
                        this.onError(apiResponse.getErrCode(), apiResponse.getErrMsg());
                    }
                } else {
                    this.onError(String.valueOf(response.code()), context.getString(R.string.unknown_exception));
                }
            } catch (Exception ex) {
                // Reading the body or parsing it as an ApiResponse can throw; the original HTTP
                // exception is logged and the result falls back to code "-9999".
                Log.e(AbstractObserver.class.getSimpleName(), ex.getLocalizedMessage(), e);
                this.onError("-9999", context.getString(R.string.unknown_exception));
            }
        } else {
            // Any other failure, e.g. an unknown host or a reply that does not parse.
            this.onError("-9999", context.getString(R.string.unknown_exception));
        }
    }

    @Override
    public void dispose() {
        this.disposable.dispose();
    }

    @Override
    public boolean isDisposed() {
        return this.disposable.isDisposed();
    }
}
