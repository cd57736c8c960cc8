package org.lorvorio.srms.netcabinet.utils.face;

import lombok.AllArgsConstructor;
import lombok.Data;

/**
 * 人脸比对结果: the registered user's name, the similarity and the track id.
 */
@Data
@AllArgsConstructor
public class CompareResult {
    /**
     * The generated constructor takes userName, similar, trackId in this order.
     */
    private String userName;
    private float similar;
    private int trackId;
}
