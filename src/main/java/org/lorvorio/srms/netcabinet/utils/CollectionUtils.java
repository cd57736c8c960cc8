/*
 * Null-tolerant helpers for collections: a null collection is treated as an empty one, so callers
 * can skip their own null checks.
 */
package org.lorvorio.srms.netcabinet.utils;

import java.util.Collection;

/**
 * 集合工具类
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    /**
     * Null and empty count the same, so isEmpty(null) is true.
     */
    public static boolean isEmpty(Collection<?> collection) {
        return collection == null || collection.isEmpty();
    }

    public static boolean isNotEmpty(Collection<?> collection) {
        return !isEmpty(collection);
    }

    /**
     * A null collection has size 0.
     */
    public static int size(Collection<?> collection) {
        return collection == null ? 0 : collection.size();
    }
}
