package com.elvator.common.gesture;

/** A recognised gesture: the listener id it was dispatched under and DeviceInfo's gesture code. */
public final class GestureEvent {
	public final int id;
	public final int code;

	public GestureEvent(int id, int code) {
		this.id = id;
		this.code = code;
	}
}
