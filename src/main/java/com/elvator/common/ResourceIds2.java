/*
 * Holds one fixed integer resource id, set in a static initializer.
 */
package com.elvator.common;

public final class ResourceIds2 {
	
    public static final int resId;

    static {
    	resId = 2131034114;
    }
}
