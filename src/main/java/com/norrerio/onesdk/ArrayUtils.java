/*
 * Linear membership test over an object array using Objects.equals, so a null target matches null
 * elements.
 */
package com.norrerio.onesdk;

import java.util.Objects;

public class ArrayUtils {
    public static boolean contain(Object[] strings, Object obj) {
        if (strings == null) return false;

        for(Object s : strings) {
            if (Objects.equals(s, obj)) return true;
        }

        return false;
    }
}
