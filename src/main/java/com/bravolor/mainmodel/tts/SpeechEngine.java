/*
 * Speaks text in one of two languages, each held in a SpeechHelperHolder, through a single
 * instance that getInstance builds once and reuses. speak picks the holder by Lang. The first
 * request on a holder creates its SpeechHelper, whose init callback sets the language and whose
 * set-language callback speaks the text, so that request waits on both steps. Availability starts
 * from whether the trimmed code is non-empty, and this class only lowers it afterwards. Results go
 * to a static SpeechProcessListener that the helpers and utterance listeners also read.
 */
package com.bravolor.mainmodel.tts;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.bravolor.mainmodel.helper.Configuration;

public class SpeechEngine  {

    private SpeechHelperHolder firstLangHolder, secondLangHolder;
    private static SpeechEngine instance;

    /**
     * Static, so one listener serves every holder and helper. setProcessListener replaces it on
     * each getInstance call, and callbacks read it when they fire, so events from an earlier
     * request reach whichever listener was set last.
     */
    public static SpeechProcessListener processListener = null;

    public enum Lang {
        FIRST_LANG, SECOND_LANG
    }

    /**
     * Language codes are cut at the first hyphen, so "en-US" becomes "en" while "de" stays "de". A
     * code that is empty, or that begins with a hyphen, leaves its holder unavailable from the
     * start.
     */
    public SpeechEngine(String firstLangCode, String secondLangCode) {
        // keep only the part before the first hyphen
        int index = firstLangCode.indexOf("-");
        if (index > -1) firstLangCode = firstLangCode.substring(0, index);
        index = secondLangCode.indexOf("-");
        if (index > -1) secondLangCode = secondLangCode.substring(0, index);

        firstLangHolder = new SpeechHelperHolder(firstLangCode, "First language");
        secondLangHolder = new SpeechHelperHolder(secondLangCode, "Second language");
        
        firstLangHolder.isAvailable = !firstLangCode.isEmpty() ? true : false;
        secondLangHolder.isAvailable = !secondLangCode.isEmpty() ? true : false;

        // Static flag shared by all holders, true only when both codes are non-empty and equal
        // after trimming, for example "en-US" with "en-GB".
        SpeechHelperHolder.isSameLanguage = (firstLangHolder.isAvailable && secondLangHolder.isAvailable && firstLangCode.equals(secondLangCode)) ? true : false;
    }

    /**
     * The codes only matter on the first call; later calls return the existing instance with its
     * original languages but always replace the listener.
     */
    public static SpeechEngine getInstance(String firstLangCode, String secondLangCode, SpeechProcessListener processListener) {
        if (SpeechEngine.instance == null) {
            SpeechEngine.instance = new SpeechEngine(firstLangCode, secondLangCode);
        }
        SpeechEngine.instance.setProcessListener(processListener);
        return SpeechEngine.instance;
    }

    public static boolean isInitialized() {
        return (SpeechEngine.instance != null);
    }

    /**
     * Frees both engines, those of languages since marked unavailable too, but keeps the instance.
     * A later getInstance call returns it unchanged rather than building one with new codes.
     */
    public static void shutdownService() {
        if (SpeechEngine.instance != null) {
            SpeechEngine.instance.firstLangHolder.shutdown();
            SpeechEngine.instance.secondLangHolder.shutdown();
        }
    }

    /**
     * Stops only holders still flagged available; a holder without a helper does nothing in its
     * own stop.
     */
    public static void stopService() {
        if (SpeechEngine.instance != null) {
            if (SpeechEngine.instance.firstLangHolder.isAvailable) {
                SpeechEngine.instance.firstLangHolder.stop();
            }
            if (SpeechEngine.instance.secondLangHolder.isAvailable) {
                SpeechEngine.instance.secondLangHolder.stop();
            }
        }
    }

    /**
     * Can only lower the flag: missing data or an unsupported language marks the holder
     * unavailable, and any other state returns the flag as it was.
     */
    public boolean isFirstLangAvailable(Context context) {
        int state = Configuration.getLanguageState(firstLangHolder.lang, context);
        if (state == TextToSpeech.LANG_MISSING_DATA || state == TextToSpeech.LANG_NOT_SUPPORTED) {
            this.firstLangHolder.isAvailable = false;
        }
        return this.firstLangHolder.isAvailable;
    }

    public boolean isSecondLangAvailable(Context context) {
        int state = Configuration.getLanguageState(secondLangHolder.lang, context);
        if (state == TextToSpeech.LANG_MISSING_DATA || state == TextToSpeech.LANG_NOT_SUPPORTED) {
            this.secondLangHolder.isAvailable = false;
        }
        return this.secondLangHolder.isAvailable;
    }

    /**
     * Holders flagged unavailable are not asked, even if their helper still exists.
     */
    public boolean isSpeaking() {
        if ((firstLangHolder.isAvailable && firstLangHolder.isSpeaking()) || (secondLangHolder.isAvailable && secondLangHolder.isSpeaking())) {
            return true;
        }
        return false;
    }

    public void setProcessListener(SpeechProcessListener processListener){
        SpeechEngine.processListener = processListener;
    }

    public void shutdown() {
        firstLangHolder.shutdown();
        secondLangHolder.shutdown();
    }

    public void speak(Lang lang, String text, Context context) {
        if (lang == Lang.FIRST_LANG)
            speakSpeechHolder(firstLangHolder, text, context);
        else
            speakSpeechHolder(secondLangHolder, text, context);

    }

    /**
     * The first call for an available holder creates its helper and defers speech until init and
     * language setting both succeed. Later calls speak straight away on the existing helper. An
     * unavailable holder only reports onAvailable(false, lang).
     */
    public void speakSpeechHolder(final SpeechHelperHolder speechHolder, final String text, Context context) {
                    if (speechHolder.isAvailable) {
                        if (speechHolder.speechHelper == null) {
                            // Only the text of this first call is spoken once setup finishes.
                            speechHolder.speechHelper = new SpeechHelper(context, new SpeechHelper.InitListener() {
                                @Override
                                public void onInitResult(int status) {
                                    if (status == TextToSpeech.SUCCESS) {
                                        speechHolder.speechHelper.setLanguage(speechHolder.lang);
                                    } else {
                                        speechHolder.isAvailable = false;
                                        if (SpeechEngine.processListener != null) {
                                            SpeechEngine.processListener.onInit(status, speechHolder.lang);
                                        }
                                    }
                                    speechHolder.langStatus = status;
                                }

                                @Override
                                public void onSetLanguage(int status) {
                                    speechHolder.langStatus = status;
                                    if (status == TextToSpeech.SUCCESS) {
                                        speechHolder.speechHelper.speak(text);
                                    } else {
                                        // Missing data keeps the holder available; because the
                                        // helper is kept, later calls go straight to speak without
                                        // setting the language again.
                                        if (status != TextToSpeech.LANG_MISSING_DATA) {
                                            speechHolder.isAvailable = false;
                                        }
                                    }
                                    if (SpeechEngine.processListener != null) {
                                        SpeechEngine.processListener.onInit(status, speechHolder.lang);
                                    }
                                }
                            }, SpeechEngine.processListener);
                        } else {
                            speechHolder.speechHelper.speak(text);
                        }
                    } else {
                        if (SpeechEngine.processListener != null) {
                            SpeechEngine.processListener.onAvailable(speechHolder.isAvailable, speechHolder.lang);
                        }
                    }
    }

    public void stop() {
        if (firstLangHolder.isAvailable)
            firstLangHolder.stop();
        if (secondLangHolder.isAvailable)
            secondLangHolder.stop();
    }

    public interface SpeakListener {
        void onFinish(int status);
    }

}
