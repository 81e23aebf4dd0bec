/*
 * Passes utterance progress from the TextToSpeech engine to SpeechEngine.processListener: onStart
 * becomes onSpeakingStart, onDone becomes onCompleted, and both onError forms become onError. Each
 * event reads the static listener when it fires, not the delegate stored at hook time. So it goes
 * to whichever listener getInstance set last, and is dropped while that is null.
 */
package com.bravolor.mainmodel.tts;

import android.os.Build;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;

import androidx.annotation.RequiresApi;

@RequiresApi(api = Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
public class SpeechHelperListenerLevel15 extends UtteranceProgressListener {

    private SpeechProcessListener delegate;

    public SpeechHelperListenerLevel15(SpeechProcessListener delegate) {
        this.delegate = delegate;
    }

    /**
     * Attaches a progress listener to the given TextToSpeech instance.
     */
    public static void hook(TextToSpeech tts, SpeechProcessListener speechProcessListener) {
        tts.setOnUtteranceProgressListener(new SpeechHelperListenerLevel15(speechProcessListener));
    }

    /**
     * Forwards the completed utterance to the engine's process listener.
     *
     * Does not get invoked on the main Thread!
     */
    @Override
    public void onDone(String utteranceId) {
        if (SpeechEngine.processListener != null) {
            SpeechEngine.processListener.onCompleted(utteranceId);
        }
    }

    @Override
    public void onError(String utteranceId) {
        if (SpeechEngine.processListener != null) {
            SpeechEngine.processListener.onError(utteranceId);
        }
    }

    @Override
    public void onStart(String utteranceId) {
        if (SpeechEngine.processListener != null) {
            SpeechEngine.processListener.onSpeakingStart(utteranceId);
        }
    }

    /**
     * The platform calls this overload, with an error code, from API 21 on.
     */
    @Override
    public void onError(String utteranceId, int errorCode) {
        if (SpeechEngine.processListener != null) {
            SpeechEngine.processListener.onError(utteranceId, errorCode);
        }
    }
}
