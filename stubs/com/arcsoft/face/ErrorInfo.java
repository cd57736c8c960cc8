/*
 * Stand-in for the face engine SDK's error codes (the vendor's engine cannot be had here).
 */
package com.arcsoft.face;

public class ErrorInfo {
    public static final int MOK = 0;
    public static final int MERR_INVALID_PARAM = 2;
    public static final int MERR_BAD_STATE = 5;
}
