// Stand-in for the Baidu speech synthesizer's error (SDK not served by any registry). The codes are
// this stand-in's own.
package com.baidu.speechsynthesizer.publicutility;

public class SpeechError {
	public static final int ENGINE_NOT_READY = 1;
	public static final int EMPTY_TEXT = 2;
	public static final int SPEAK_FAILED = 3;

	public String errorDescription;
	public int errorCode;

	public SpeechError(int errorCode) {
		this.errorCode = errorCode;
		this.errorDescription = errorDescription(errorCode);
	}

	public static String errorDescription(int errorCode) {
		switch (errorCode) {
		case ENGINE_NOT_READY:
			return "speech engine not ready";
		case EMPTY_TEXT:
			return "empty text";
		case SPEAK_FAILED:
			return "speech engine refused the text";
		default:
			return "unknown error";
		}
	}
}
