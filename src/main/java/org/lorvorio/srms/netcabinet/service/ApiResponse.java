/*
 * Envelope that every API reply is parsed into: the JSON keys errcode and errmsg fill errCode and
 * errMsg, and the payload goes in data. A reply counts as a success only when errCode is exactly
 * "0"; a missing code counts as failure.
 */
package org.lorvorio.srms.netcabinet.service;

import com.alibaba.fastjson.annotation.JSONField;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.NoArgsConstructor;
import lombok.ToString;

@NoArgsConstructor
@ToString
@EqualsAndHashCode
public final class ApiResponse<T> {
    @Getter
    @JSONField(name = "errcode")
    private String errCode;

    @Getter
    @JSONField(name = "errmsg")
    private String errMsg;

    @Getter
    private T data;

    /**
     * 请求成功与否
     *
     * @return true/false
     */
    public boolean isSuccess() {
        return "0".equals(this.errCode);
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setErrCode(String errCode) {
        this.errCode = errCode;
    }

    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }
}
