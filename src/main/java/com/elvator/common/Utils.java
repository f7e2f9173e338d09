/*
 * Empty final class with no members.
 */
package com.elvator.common;

public final class Utils {

	
}
