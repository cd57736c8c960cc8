package org.lorvorio.srms.netcabinet.utils.face;

import android.graphics.Color;

/**
 * 对比结果
 */
public class RecognizeColor {
    /**
     * 对比失败
     */
    public static final int COLOR_FAILED = Color.RED;
    /**
     * 对比成功
     */
    public static final int COLOR_SUCCESS = Color.GREEN;
    /**
     * 未知，尚未进行对比为止
     */
    public static final int COLOR_UNKNOWN = Color.BLUE;
}
