/*
 * Marker interface with no members, used as the type of MenuItem.extra.
 */
package com.elvator.common;

public interface ItemExtra {
}
