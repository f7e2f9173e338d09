// Stand-in for the handwriting engine of the speech host (com.elvator.phoneapp.InputService, native
// code that reads the Data.atpl.2710.bin and GrfP3TDLE32.dic data). This plain version recognises
// nothing.
package com.elvator.phoneapp;

public final class InputService {
	private InputService() {
	}

	/** Starts the engine for a screen of width x height with its template and dictionary files. */
	public static void JniStokeInit(int width, int height, String atpl, String dic) {
	}

	/** The character written by the stroke of count points (xs, ys); 0 when none is recognised. */
	public static char JniStokeProcess(int[] xs, int[] ys, int count, int mode) {
		return 0;
	}
}
