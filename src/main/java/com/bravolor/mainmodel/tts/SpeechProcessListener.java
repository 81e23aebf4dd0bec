package com.bravolor.mainmodel.tts;

/**
 * Receives the speech engine's events. Completion and error callbacks arrive off the main thread.
 */
public interface SpeechProcessListener {
    void onInit(int status, String lang);

    void onAvailable(boolean isAvailable, String lang);

    void onStart(String utteranceId);

    void onSpeakingStart(String utteranceId);

    void onCompleted(String utteranceId);

    void onError(String utteranceId);

    void onError(String utteranceId, int errorCode);
}
