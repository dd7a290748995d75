// Stand-in for the Baidu cloud speech synthesizer (SDK not served by any registry). It hands on to
// android.speech.tts.TextToSpeech and reports to the listener as the SDK's callers expect:
// speak answers 0 when the text was queued, and the listener hears start, finish or error.
package com.baidu.speechsynthesizer;

import java.util.concurrent.atomic.AtomicInteger;

import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import com.baidu.speechsynthesizer.publicutility.SpeechError;

public class SpeechSynthesizer {
	private final SpeechSynthesizerListener listener;
	private final TextToSpeech tts;
	private final AtomicInteger utterances = new AtomicInteger();
	private volatile boolean ready;
	private int streamType = -1;
	private float volume = 1f;

	public SpeechSynthesizer(Context context, String license, SpeechSynthesizerListener listener) {
		this.listener = listener;
		tts = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
			@Override
			public void onInit(int status) {
				ready = status == TextToSpeech.SUCCESS;
			}
		});
		tts.setOnUtteranceProgressListener(new UtteranceProgressListener() {
			@Override
			public void onStart(String id) {
				SpeechSynthesizer.this.listener.onSpeechStart(SpeechSynthesizer.this);
			}

			@Override
			public void onDone(String id) {
				SpeechSynthesizer.this.listener.onSpeechFinish(SpeechSynthesizer.this);
			}

			@Override
			public void onError(String id) {
				SpeechSynthesizer.this.listener.onError(SpeechSynthesizer.this, new SpeechError(SpeechError.SPEAK_FAILED));
			}
		});
	}

	/** The cloud key and secret have no use with the local engine. */
	public void setApiKey(String apiKey, String secretKey) {
	}

	public void setAudioStreamType(int streamType) {
		this.streamType = streamType;
	}

	/** spd (speed) and pit (pitch) run 0 to 9 with 5 as normal; vol runs 0 to 9. */
	public void setParam(String key, String value) {
		try {
			int v = Integer.parseInt(value);
			if ("spd".equals(key)) {
				tts.setSpeechRate(Math.max(v, 1) / 5f);
			} else if ("pit".equals(key)) {
				tts.setPitch(Math.max(v, 1) / 5f);
			} else if ("vol".equals(key)) {
				volume = Math.min(v, 9) / 9f;
			}
		} catch (NumberFormatException e) {
			// other parameters only concern the cloud engine
		}
	}

	public int speak(String text) {
		if (text == null || text.length() == 0) {
			return SpeechError.EMPTY_TEXT;
		}
		if (!ready) {
			return SpeechError.ENGINE_NOT_READY;
		}
		listener.onStartWorking(this);
		Bundle params = new Bundle();
		if (streamType >= 0) {
			params.putInt(TextToSpeech.Engine.KEY_PARAM_STREAM, streamType);
		}
		params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, volume);
		int r = tts.speak(text, TextToSpeech.QUEUE_ADD, params, "u" + utterances.incrementAndGet());
		return r == TextToSpeech.SUCCESS ? 0 : SpeechError.SPEAK_FAILED;
	}
}
