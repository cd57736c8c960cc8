package org.lorvorio.srms.netcabinet.utils;

import java.util.UUID;

/**
 * UUID 工具类
 */
public final class UUIDUtils {

    private UUIDUtils() {
    }

    /**
     * A random UUID without dashes.
     */
    public static String generateUuid() {
        // 36-character form minus its four dashes: 32 lowercase hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }
}
