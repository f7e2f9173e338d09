package com.elvator.phonepackage;

/**
 * Where SingleSimContactOperate's detection of the single SIM's phone book stands.
 */
final class SimDetectState {
	static final int NOT_CHECKED = 0;
	static final int DETECTED = 1;
	static final int UNSUPPORTED = 2;
	static final int SIM_EMPTY = 3;
	static final int UNDETECTED = 4;

	private SimDetectState() {
	}
}
