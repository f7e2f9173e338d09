package com.elvator.phonepackage;

/**
 * A run of stroke segments in one of the eight directions GestureClassifier uses (1 right, 2
 * up-right, 3 up, 4 up-left, 5 left, 6 down-left, 7 down, 8 down-right), with its summed x and y
 * travel.
 */
final class DirectionRun {
	int direction;
	int deltaX;
	int deltaY;

	DirectionRun(int direction, int deltaX, int deltaY) {
		this.direction = direction;
		this.deltaX = deltaX;
		this.deltaY = deltaY;
	}

	DirectionRun(DirectionRun other) {
		this(other.direction, other.deltaX, other.deltaY);
	}
}
