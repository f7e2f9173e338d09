/*
 * An empty final class with no members and no behaviour.
 */
package com.elvator.support;

public final class Placeholder {
}
