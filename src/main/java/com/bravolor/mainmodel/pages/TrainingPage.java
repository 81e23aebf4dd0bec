/*
 * Turns a tap on a set button into a Set, draws up to its count of entry ids from that set's
 * source, and plays them in a FlashcardPlayer child fragment found by its tag. showPlayer swaps
 * between the sets layout and the player container. onCreateView chooses the view by whether a
 * player fragment already exists, so a recreated view keeps showing a running player. Back and
 * closePlayer remove that child and show the sets again.
 */
package com.bravolor.mainmodel.pages;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bravolor.mainmodel.dialogs.WordGeneratorManager;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.WordGenerator;
import com.bravolor.mainmodel.helper.training.Set;
import com.bravolor.model.R;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * Training page (10): offers the flashcard sets (random, favourites, history, bookmarks) and
 * plays the chosen one in a FlashcardPlayer child.
 */
public class TrainingPage extends Page implements View.OnClickListener {

    /**
     * Cards per set; getItemIds makes at most three times this many draws.
     */
    private static final int CARD_COUNT = 10;

    private View setsLayout, playerContainer;

    @Override
    public int getFragmentId() {
        return 10;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_training, container, false);
        setsLayout = view.findViewById(R.id.training_sets);
        playerContainer = view.findViewById(R.id.training_player_container);
        view.findViewById(R.id.training_set_random).setOnClickListener(this);
        view.findViewById(R.id.training_set_favorite).setOnClickListener(this);
        view.findViewById(R.id.training_set_history).setOnClickListener(this);
        view.findViewById(R.id.training_set_bookmark).setOnClickListener(this);
        // Restores the player view when a player child survived, for example after the view is
        // recreated.
        showPlayer(getChildFragmentManager().findFragmentByTag(FlashcardPlayer.TAG) != null);
        return view;
    }

    /**
     * A set button: the set is described in the Bundle keys Set.loadFromBundle reads.
     */
    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        // Every set is dynamic, randomly ordered and asks for CARD_COUNT cards.
        bundle.putInt("type", Set.TYPE_DYNAMIC);
        bundle.putInt("order", Set.ORDER_RANDOM);
        bundle.putInt("count", CARD_COUNT);
        if (v.getId() == R.id.training_set_favorite) {
            bundle.putInt("source", Set.SOURCE_FAVORITE);
            bundle.putString("title", getString(R.string.flashcard_set_favorite));
        } else if (v.getId() == R.id.training_set_history) {
            bundle.putInt("source", Set.SOURCE_HISTORY);
            bundle.putString("title", getString(R.string.flashcard_set_history));
            bundle.putInt("history_type", Set.HistorySet.TYPE_ALL);
        } else if (v.getId() == R.id.training_set_bookmark) {
            bundle.putInt("source", Set.SOURCE_BOOKMARK);
            bundle.putString("title", getString(R.string.flashcard_set_bookmark));
            // no bookmark_<i> keys: an empty bookmark list means all bookmarks
        } else {
            // Any other view, including the random button, falls through to the random set.
            bundle.putInt("source", Set.SOURCE_RANDOM);
            bundle.putString("title", getString(R.string.flashcard_set_random));
        }
        // The Bundle is turned into a Set by Set.loadFromBundle.
        play(Set.loadFromBundle(bundle));
    }

    private void play(Set set) {
        int[] ids = getItemIds(set);
        // With no ids, only a toast appears and no player starts.
        if (ids.length == 0) {
            Toast.makeText(getContext(), R.string.training_page_no_cards, Toast.LENGTH_SHORT).show();
            return;
        }
        // replace under the same tag keeps at most one player in the container.
        getChildFragmentManager().beginTransaction()
                .replace(R.id.training_player_container, FlashcardPlayer.newInstance(ids, set.isAutomaticallyTTSEnabled()), FlashcardPlayer.TAG)
                .commit();
        showPlayer(true);
    }

    /**
     * Up to set.count distinct entry ids, picked at random from the set's source.
     */
    private int[] getItemIds(Set set) {
        List<WordGenerator.SourceItem> sourceItems = new ArrayList<>();
        // Favourites are matched by their source constant, the other kinds by their Set subclass.
        if (set.getSource() == Set.SOURCE_FAVORITE) {
            sourceItems.add(new WordGenerator.SourceItem(WordGenerator.SOURCE_TYPE.FAVORITE));
        } else if (set instanceof Set.HistorySet) {
            WordGenerator.HistorySourceItem historySourceItem = new WordGenerator.HistorySourceItem();
            int historyType = ((Set.HistorySet) set).historyType;
            // Day, week and month map to their own types; anything else, such as the TYPE_ALL that
            // onClick sets, maps to ALL.
            historySourceItem.historySelectType = historyType == Set.HistorySet.TYPE_DAY ? WordGenerator.HISTORY_SELECT_TYPE.DAY
                    : historyType == Set.HistorySet.TYPE_WEEK ? WordGenerator.HISTORY_SELECT_TYPE.WEEK
                    : historyType == Set.HistorySet.TYPE_MONTH ? WordGenerator.HISTORY_SELECT_TYPE.MONTH
                    : WordGenerator.HISTORY_SELECT_TYPE.ALL;
            sourceItems.add(historySourceItem);
        } else if (set instanceof Set.BookmarkSet) {
            WordGenerator.CustomSourceItem customSourceItem = new WordGenerator.CustomSourceItem(WordGenerator.SOURCE_TYPE.BOOKMARK);
            // The set's bookmark ids are copied into the source item.
            customSourceItem.set.addAll(((Set.BookmarkSet) set).bookmarks);
            sourceItems.add(customSourceItem);
        } else if (set instanceof Set.RandomSet) {
            // as the reminders pick random words: categories in category mode, else a language
            if (Configuration.isCategoryModeEnabled(getContext())) {
                WordGenerator.CustomSourceItem customSourceItem = new WordGenerator.CustomSourceItem(WordGenerator.SOURCE_TYPE.CATEGORY);
                // With null categories, the category source is left empty.
                if (((Set.RandomSet) set).categories != null)
                    customSourceItem.set.addAll(((Set.RandomSet) set).categories);
                sourceItems.add(customSourceItem);
            } else {
                WordGenerator.SourceItem sourceItem = new WordGenerator.SourceItem(WordGenerator.SOURCE_TYPE.ALL);
                // Outside category mode, random words come from the set's language.
                sourceItem.language = ((Set.RandomSet) set).language;
                sourceItems.add(sourceItem);
            }
        }

        DatabaseHelper databaseHelper = DatabaseHelper.newInstance(getContext(), null);
        // A LinkedHashSet drops repeated draws and keeps the order of the draws.
        LinkedHashSet<Integer> ids = new LinkedHashSet<>();
        int lastId = -1;
        // Draws stop at count * 3 tries. With count 10, there are 30 tries to find 10 distinct
        // ids, so a small source gives fewer cards instead of an endless loop.
        for (int i = 0; i < set.count * 3 && ids.size() < set.count; i++) {
            // Each draw is given the previous id, starting from -1.
            lastId = databaseHelper.generateId(sourceItems, WordGeneratorManager.ACTION_TYPE.TYPE_RANDOM, lastId);
            // A negative id ends the drawing early.
            if (lastId < 0) break;
            ids.add(lastId);
        }
        // The ids are copied to an array in draw order.
        int[] result = new int[ids.size()];
        int i = 0;
        for (int id : ids) result[i++] = id;
        return result;
    }

    private void showPlayer(boolean show) {
        // The sets layout and the player are never shown together.
        setsLayout.setVisibility(show ? View.GONE : View.VISIBLE);
        playerContainer.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Ends the player and shows the sets again.
     */
    void closePlayer() {
        // Removed only if present, so calling this without a player just shows the sets.
        Fragment player = getChildFragmentManager().findFragmentByTag(FlashcardPlayer.TAG);
        if (player != null) {
            getChildFragmentManager().beginTransaction().remove(player).commit();
        }
        showPlayer(false);
    }

    /**
     * Back closes a running player (false: handled here); otherwise true.
     */
    @Override
    public boolean onBackPressed() {
        // With no player running, back is left to the caller.
        if (getChildFragmentManager().findFragmentByTag(FlashcardPlayer.TAG) == null) {
            return true;
        }
        closePlayer();
        return false;
    }
}
