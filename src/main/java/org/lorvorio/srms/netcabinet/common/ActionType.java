/*
 * Tells whether the current operation stores reagents or takes them out.
 */
package org.lorvorio.srms.netcabinet.common;

/**
 * 当前操作: 存入或取出
 */
public enum ActionType {
    SAVE,
    TAKE
}
