/*
 * Callback for a failed request, with an error code and message.
 */
package org.lorvorio.srms.netcabinet.service;

/**
 * 请求失败回调
 */
public interface ResponseError {

    void onError(String errCode, String errMsg);
}
