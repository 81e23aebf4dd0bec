/*
 * Runs a set of ids as FlashcardItem records, with currentIndex pointing at the current card. Each
 * step replaces the child in player_card_container with either a Flashcard for the current item
 * or, once the index has passed the last item, a Result built from all items. The items and the
 * index go into the saved state and are restored in onCreate, so a recreated player resumes at the
 * same card and keeps each card's marks. Answer buttons and card taps change the current item and
 * then call showCard. The done button asks the parent TrainingPage to close the player, and speech
 * stops whenever the fragment pauses.
 */
package com.bravolor.mainmodel.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bravolor.mainmodel.helper.training.Flashcard;
import com.bravolor.mainmodel.helper.training.FlashcardItem;
import com.bravolor.mainmodel.helper.training.Player;
import com.bravolor.mainmodel.helper.training.Result;
import com.bravolor.mainmodel.tts.SpeechEngine;
import com.bravolor.model.R;

import java.util.ArrayList;

/**
 * Plays a set of entries as flashcards: each shows as a Flashcard child (front, back on tap), the
 * user marks it known or not, and the run ends with the Result child. Child of TrainingPage.
 */
public class FlashcardPlayer extends Fragment implements Player, View.OnClickListener {

    public static final String TAG = "flashcard_player";

    private ArrayList<FlashcardItem> items;
    /**
     * Ranges from 0 to items.size(); a value equal to the size means the run is finished.
     */
    private int currentIndex;
    /**
     * Used only when a new card is shown; flipping a card never speaks automatically.
     */
    private boolean automaticallyTTS;

    private TextView progressView;
    private View answerLayout, doneButton;

    public static FlashcardPlayer newInstance(int[] ids, boolean automaticallyTTS) {
        FlashcardPlayer player = new FlashcardPlayer();
        Bundle bundle = new Bundle();
        bundle.putIntArray("ids", ids);
        bundle.putBoolean("automatically_tts", automaticallyTTS);
        player.setArguments(bundle);
        return player;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read from the arguments in both branches because it is not put in the saved state, and
        // the arguments survive recreation.
        automaticallyTTS = getArguments().getBoolean("automatically_tts");
        if (savedInstanceState != null) {
            items = savedInstanceState.getParcelableArrayList("flashcard_items");
            currentIndex = savedInstanceState.getInt("current_index");
        } else {
            items = new ArrayList<>();
            // newInstance always supplies this array; without it the loop would throw.
            for (int id : getArguments().getIntArray("ids")) {
                items.add(new FlashcardItem(id));
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_training_player, container, false);
        progressView = view.findViewById(R.id.player_progress);
        answerLayout = view.findViewById(R.id.player_answer_layout);
        view.findViewById(R.id.player_knew_it).setOnClickListener(this);
        view.findViewById(R.id.player_didnt_know).setOnClickListener(this);
        doneButton = view.findViewById(R.id.player_done);
        doneButton.setOnClickListener(this);
        // A fresh start shows the first card. On recreation only the controls are refreshed,
        // because the child fragment manager restores the card itself.
        if (savedInstanceState == null) {
            showCard(automaticallyTTS);
        } else {
            updateControls();
        }
        return view;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelableArrayList("flashcard_items", items);
        outState.putInt("current_index", currentIndex);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.player_done) {
            ((TrainingPage) getParentFragment()).closePlayer();
            return;
        }
        // The answer buttons are hidden after the last card, but this check still keeps a stray
        // tap from reading past the list.
        if (currentIndex >= items.size()) return;
        FlashcardItem item = items.get(currentIndex);
        if (v.getId() == R.id.player_knew_it) {
            item.setPositive();
        } else {
            // not knowing it counts as a card seen from both sides
            item.setNegative();
            item.setOpened(true);
        }
        // With 3 items, answering the third moves the index to 3, so showCard shows the Result.
        currentIndex++;
        showCard(automaticallyTTS);
    }

    /**
     * Shows the current card on its current side, or the result after the last one.
     */
    private void showCard(boolean listenTitle) {
        // The controls are updated first so that the progress text matches the new index.
        updateControls();
        Fragment fragment;
        String tag;
        if (currentIndex >= items.size()) {
            fragment = Result.newInstance(items, currentIndex);
            tag = Result.TAG;
        } else {
            FlashcardItem item = items.get(currentIndex);
            item.setShowed(true);
            // The card opens on the side the item records; listenTitle is true only for a new card
            // when automaticallyTTS is on.
            fragment = Flashcard.newInstance(item.getId(), item.isShowBack(), listenTitle);
            tag = Flashcard.TAG;
        }
        getChildFragmentManager().beginTransaction().replace(R.id.player_card_container, fragment, tag).commit();
    }

    private void updateControls() {
        boolean finished = currentIndex >= items.size();
        answerLayout.setVisibility(finished ? View.GONE : View.VISIBLE);
        doneButton.setVisibility(finished ? View.VISIBLE : View.GONE);
        // The progress is 1-based: with an index of 0 and 5 items, the string is formatted with 1
        // and 5.
        progressView.setText(finished ? "" : getString(R.string.training_page_progress, currentIndex + 1, items.size()));
    }

    @Override
    public void onCardClicked() {
        if (currentIndex >= items.size()) return;
        FlashcardItem item = items.get(currentIndex);
        // Only turning a card to its back marks it as opened; turning it back to the front leaves
        // that mark as it was.
        item.backStateChanged();
        if (item.isShowBack()) {
            item.setOpened(true);
        }
        showCard(false);
    }

    @Override
    public void listen(String text, int lang) {
        // A lang of 0 selects the first language; any other value selects the second.
        SpeechEngine.getInstance(getString(R.string.config_first_language_code), getString(R.string.config_second_language_code), SpeechEngine.processListener)
                .speak(lang == 0 ? SpeechEngine.Lang.FIRST_LANG : SpeechEngine.Lang.SECOND_LANG, text, getContext());
    }

    @Override
    public void stopSpeakEngine() {
        SpeechEngine.stopService();
    }

    @Override
    public void onPause() {
        // Stopping on pause keeps speech from going on while the player is not in the foreground.
        stopSpeakEngine();
        super.onPause();
    }
}
