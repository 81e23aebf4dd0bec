package com.bravolor.mainmodel.helper.training;

/**
 * The flashcard player that hosts Flashcard and Result as child fragments.
 */
public interface Player {
    void listen(String text, int lang);

    void stopSpeakEngine();

    void onCardClicked();
}
