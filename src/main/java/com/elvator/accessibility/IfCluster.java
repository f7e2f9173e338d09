package com.elvator.accessibility;

/** A test on a found node; the value given with it is what the test looks for. */
public enum IfCluster {
	descContains, textContains, isChecked
}
