/*
 * Converts a parsed JSON element to a given type, for classes it supports.
 */
package com.melvabex.dualapp;

import java.lang.reflect.Type;

public interface JsonConverter {
    Object deserialize(Object srcJSONElement, Type dstType);

    boolean canDeserialize(Class<?> clazz);
}
