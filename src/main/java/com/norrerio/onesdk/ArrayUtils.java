/*
 * Linear membership test over an object array using Objects.equals, so a null target matches null
 * elements.
 */
package com.norrerio.onesdk;

import java.util.Objects;

public class ArrayUtils {
    public static boolean contain(Object[] array, Object obj) {
        if (array == null) return false;

        for(Object element : array) {
            if (Objects.equals(element, obj)) return true;
        }

        return false;
    }
}
