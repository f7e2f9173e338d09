package com.elvator.common;

/** Receives the value a SelectorWidget settles on. */
public interface SelectorCallback {
	void onResult(int value);
}
