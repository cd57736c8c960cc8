/*
 * Maps the numeric position stored on a user to its display name.
 */
package org.lorvorio.srms.netcabinet.common;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 用户职位: User.position holds the id.
 */
@Getter
@AllArgsConstructor
public enum UserPositionEnum {
    OPERATOR(0, "操作员"),
    AUDITOR(1, "审核员");

    private final int id;
    private final String name;
}
