/*
 * Keeps one language's state: code, label for toString, lazily built SpeechHelper, availability
 * flag and last init or language status (-1 before any). shutdown drops the helper so the next
 * speak builds a new one; stop and isSpeaking tolerate a missing helper.
 */
package com.bravolor.mainmodel.tts;

public class SpeechHelperHolder {

    public SpeechHelper speechHelper;

    public int langStatus;
    public String lang, name;

    public boolean isAvailable = false;

    public static boolean isSameLanguage = false;

    public SpeechHelperHolder(String lang, String name) {
        this.lang = lang;
        this.name = name;
        this.langStatus = -1;
    }
    
    public boolean isSpeaking() {
    	if (speechHelper == null) {
    		return false;
    	} else {
    		return speechHelper.isSpeaking();
    	}
    }

    public void shutdown() {
        if (speechHelper != null) {
            speechHelper.shutdown();
            speechHelper = null;
        }
    }

    public void stop() {
        if (speechHelper != null) {
            speechHelper.stop();
        }
    }

    @Override
    public String toString() {
        return name;
    }
}
