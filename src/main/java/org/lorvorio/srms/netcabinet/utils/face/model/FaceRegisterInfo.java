package org.lorvorio.srms.netcabinet.utils.face.model;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 用于记录人脸识别相关信息
 */
@Data
@AllArgsConstructor
public class FaceRegisterInfo {
    /**
     * 人脸特征
     */
    private byte[] featureData;

    /**
     * 用户名称
     */
    private String userId;
}
