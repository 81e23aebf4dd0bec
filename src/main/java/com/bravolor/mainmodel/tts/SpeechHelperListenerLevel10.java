package com.bravolor.mainmodel.tts;

import android.speech.tts.TextToSpeech;

/**
 * Completion hook for engines below API 15. It reports to the static SpeechEngine.processListener
 * as it stands when the callback fires, not the listener passed to hook.
 */
public class SpeechHelperListenerLevel10 implements TextToSpeech.OnUtteranceCompletedListener {

    private SpeechProcessListener delegate;

    public SpeechHelperListenerLevel10(SpeechProcessListener delegate) {
        this.delegate = delegate;
    }

    /**
     * Attaches a completion listener to the given TextToSpeech instance.
     */
    public static void hook(TextToSpeech tts, SpeechProcessListener speechProcessListener) {
        tts.setOnUtteranceCompletedListener(new SpeechHelperListenerLevel10(speechProcessListener));
    }

    /**
     * Forwards the completed utterance to the engine's process listener.
     *
     * Does not get invoked on the main Thread!
     */
    @Override
    public void onUtteranceCompleted(String utteranceId) {
        if (SpeechEngine.processListener != null) {
        	SpeechEngine.processListener.onCompleted(utteranceId);
        }
    }

}
