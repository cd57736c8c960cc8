package org.lorvorio.srms.netcabinet.common;

import lombok.AllArgsConstructor;
import lombok.Getter;

/**
 * 用户类型: User.type holds the id; an AUDITOR user's code is sent with the "database/" prefix,
 * every other one with "cas/".
 */
@Getter
@AllArgsConstructor
public enum TypePositionEnum {
    /**
     * The ids are stored in User.type, so changing them changes how stored users are read.
     */
    CAS(0, "普通用户"),
    AUDITOR(1, "审核用户");

    private final int id;
    private final String name;
}
