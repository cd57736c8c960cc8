package org.lorvorio.srms.netcabinet.utils.face;

/**
 * RGB活体检测结果类型
 */
public class RequestLivenessStatus {
    /**
     * 分析中
     */
    public static final int ANALYZING = 10;
}
