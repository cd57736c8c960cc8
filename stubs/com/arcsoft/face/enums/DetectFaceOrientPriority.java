/*
 * Stand-in for the face engine SDK's orientation priorities; the stand-in engine looks for
 * upright faces only.
 */
package com.arcsoft.face.enums;

public enum DetectFaceOrientPriority {
    ASF_OP_0_ONLY
}
