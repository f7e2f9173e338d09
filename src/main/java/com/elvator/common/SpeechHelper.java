package com.elvator.common;

/** The list screens' slot for a per-screen speech helper; no screen fills it. */
public class SpeechHelper {
}
