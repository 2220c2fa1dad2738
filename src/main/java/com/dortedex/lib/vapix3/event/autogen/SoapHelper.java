/*
 * Reverse lookup from a value to its key over a map's entries.
 */
package com.dortedex.lib.vapix3.event.autogen;

import java.util.Map;

public class SoapHelper {

	/**
	 * Returns the first key whose value equals the argument, or null if there is none.
	 */
	public static <T,E> T getKeyByValue(Map<T, E> map, E value) {
        // A linear scan, and when several keys match, the one returned depends on the map's
        // iteration order.
        for (Map.Entry<T, E> entry : map.entrySet()) {
            if (value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }
}
