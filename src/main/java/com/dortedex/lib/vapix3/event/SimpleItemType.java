/*
 * Kinds of value a simple item can have: boolean, integer or string.
 */
package com.dortedex.lib.vapix3.event;

public enum SimpleItemType {
    BOOLEAN,
    INTEGER,
    STRING
}
