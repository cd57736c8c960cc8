/*
 * Stand-in for the image util SDK's clockwise rotations.
 */
package com.arcsoft.imageutil;

public enum ArcSoftRotateDegree {
    DEGREE_90,
    DEGREE_180,
    DEGREE_270
}
