/*
 * Holds a single int flag and a fixed two-entry int array as constants.
 */
package com.elvator.common;

@SuppressWarnings("UnusedDeclaration")
public final class ResourceIds {
    public static final int defaultFlag = 0x00000001;
    public static final int[] themeAttrs = {0x7f010000, 0x7f010001};
}
