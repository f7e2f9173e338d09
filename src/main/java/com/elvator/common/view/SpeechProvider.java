package com.elvator.common.view;

/** Text spoken when the list reaches an edge. */
public interface SpeechProvider {
	String getEdgeSpeech();
}
