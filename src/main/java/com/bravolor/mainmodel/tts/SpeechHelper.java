package com.bravolor.mainmodel.tts;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.speech.tts.TextToSpeech;

import java.util.HashMap;
import java.util.Locale;
import java.util.UUID;

/**
 * Wraps one TextToSpeech engine and reports init and language results through InitListener.
 */
public class SpeechHelper implements TextToSpeech.OnInitListener {

    private TextToSpeech textToSpeech;
    private InitListener listener;
    public boolean isStopped = false;
    private SpeechProcessListener processListener;

    public SpeechHelper(Context context, InitListener listener, SpeechProcessListener processListener) {
        this.listener = listener;
        this.processListener = processListener;
        // Init is asynchronous: onInit arrives later and is forwarded to the listener.
        textToSpeech = new TextToSpeech(context, this);
    }

    /**
     * Tie in the progress listener depending on the API level
     */
    @SuppressWarnings("deprecation")
    public void hook(TextToSpeech tts) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            SpeechHelperListenerLevel15.hook(tts, this.processListener);
        } else {
            SpeechHelperListenerLevel10.hook(tts, this.processListener);
        }
    }

    /**
     * This method is called after the TextToSpeech engine is initialised.
     *
     */
    @Override
    public void onInit(int status) {
        listener.onInitResult(status);
    }

    public boolean isSpeaking() {
        if (textToSpeech == null) {
            return false;
        } else {
            return textToSpeech.isSpeaking();
        }
    }

    @SuppressWarnings("deprecation")
    public void setLanguage(String lang) {
        // new Handler() binds to the calling thread's Looper, so setLanguage must be called on a
        // thread that has one. The language check runs 50 ms later.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
            	int result;
            	int state = textToSpeech.isLanguageAvailable(new Locale(lang));
		        // Only LANG_AVAILABLE leads to setLanguage. Any other state, including
		        // country-level matches, is passed on unchanged as the result.
		        if (state == TextToSpeech.LANG_AVAILABLE) {
		        	result = textToSpeech.setLanguage(new Locale(lang));
		        } else {
		        	result = state;
		        }
                // The progress hook is attached before the result is reported, so callbacks are in
                // place before onSetLanguage can start speaking.
                hook(textToSpeech);
                listener.onSetLanguage(result);
            }
        }, 50);
    }


    /**
     * Frees the resources used by TextToSpeech engine
     */
    public void shutdown() {
        if (this.textToSpeech != null) {
            this.textToSpeech.shutdown();
        }
    }

    /**
     * Speaks the given text, replacing anything queued before it.
     */
    @SuppressWarnings("deprecation")
    public void speak(String toSpeak) {
        if (textToSpeech == null)
            return;

        if (SpeechEngine.processListener != null) {
            SpeechEngine.processListener.onStart("");
        }

        // Below API 15 there is no start callback, so the speaking start is reported here when the
        // request is made.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            if (SpeechEngine.processListener != null) {
                SpeechEngine.processListener.onSpeakingStart("");
            }
        }

        // For each utterance, we'll set an id for the purpose of the
        // OnUtteranceCompletedListener
        HashMap<String, String> params = new HashMap<String, String>();
        // Each call gets a fresh id. Engines before API 21 take it through params, and later ones
        // take it as the fourth argument.
        String uttId = UUID.randomUUID().toString();
        params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, uttId);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.textToSpeech.speak(toSpeak, TextToSpeech.QUEUE_FLUSH, null, uttId);
        } else {
            this.textToSpeech.speak(toSpeak, TextToSpeech.QUEUE_FLUSH, params);
        }
    }

    /**
     * Interface for interaction between the TextToSpeech engine initialization
     * and the SpeechHelper
     *
     */
    public interface InitListener {

        /**
         * Invoked by the SpeechHelper when the engine is initialized
         */
        void onInitResult(int status);

        /**
         * after set language
         */
        void onSetLanguage(int status);
    }

    /**
     * Stops the speech currently running.
     */
    public void stop() {
        if (textToSpeech != null) {
            textToSpeech.stop();
        }
    }

}
