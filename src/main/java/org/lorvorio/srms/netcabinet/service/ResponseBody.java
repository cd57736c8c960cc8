package org.lorvorio.srms.netcabinet.service;

/**
 * 请求成功回调
 * @param <T> data 类型
 */
public interface ResponseBody<T> {

    /**
     * Called with the response data when the request succeeds.
     */
    void onSuccess(T data);
}
