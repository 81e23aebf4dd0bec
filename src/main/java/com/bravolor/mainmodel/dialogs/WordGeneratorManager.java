package com.bravolor.mainmodel.dialogs;

/**
 * Holds the kinds of navigation the word generator serves. DatabaseHelper.generateId picks the
 * next id from the chosen sources by this type: the one after the last id, the one before it, or
 * a random one.
 */
public class WordGeneratorManager {

    public enum ACTION_TYPE {
        TYPE_NEXT, TYPE_PREVIOUS, TYPE_RANDOM
    }
}
