/*
 * Empty interface with no methods, usable as a type tag.
 */
package com.elvator.common;

public interface Marker {

}
