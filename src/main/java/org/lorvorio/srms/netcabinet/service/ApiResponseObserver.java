/*
 * Unwraps the ApiResponse envelope: a success hands data to onSuccess, and any other code goes to
 * the two-argument onError with the server's code and message.
 */
package org.lorvorio.srms.netcabinet.service;

/**
 * Api 请求响应观察者
 * @param <T>
 */
public abstract class ApiResponseObserver<T> extends AbstractObserver<ApiResponse<T>> implements ResponseBody<T> {

    @Override
    public void onNext(ApiResponse<T> response) {
        // A null reply runs neither callback.
        if (response == null) return;
        if (response.isSuccess()) {
            this.onSuccess(response.getData());
        } else {
            this.onError(response.getErrCode(), response.getErrMsg());
        }
    }
}
