/*
 * Pairs an engine FaceInfo with an integer track id, with Lombok-generated accessors.
 */
package org.lorvorio.srms.netcabinet.utils.face.model;

import com.arcsoft.face.FaceInfo;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class FacePreviewInfo {
    private FaceInfo faceInfo;
    private int trackId;
}
