/*
 * Stand-in for the image util SDK's formats; the stand-in handles NV21.
 */
package com.arcsoft.imageutil;

public enum ArcSoftImageFormat {
    NV21
}
