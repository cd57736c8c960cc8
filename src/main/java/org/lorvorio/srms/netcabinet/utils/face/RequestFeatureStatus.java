package org.lorvorio.srms.netcabinet.utils.face;

/**
 * 提取人脸特征的提取结果类型
 */
public class RequestFeatureStatus {
    /**
     * 搜索中
     */
    public static final int SEARCHING = 0;
    /**
     * 成功
     */
    public static final int SUCCEED = 1;
    /**
     * 失败
     */
    public static final int FAILED = 2;
    /**
     * 延迟一定时间申请人脸特征
     */
    public static final int TO_RETRY = 3;
}
