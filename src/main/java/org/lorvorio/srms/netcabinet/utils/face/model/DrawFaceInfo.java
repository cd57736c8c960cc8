/*
 * Holds a rectangle, a color value and a name, with Lombok-generated accessors.
 */
package org.lorvorio.srms.netcabinet.utils.face.model;

import android.graphics.Rect;

import lombok.AllArgsConstructor;
import lombok.Data;

@Data
@AllArgsConstructor
public class DrawFaceInfo {
    private Rect rect;
    private int color;
    private String name;
}
