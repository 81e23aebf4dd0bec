/*
 * A fragment that shows one side of a flashcard for a dictionary item and lets the user hear it.
 * onCreate loads the item by id and converts its body with DslConverter. onCreateView then shows
 * either the front (the title) or the back (an optional category line plus the description),
 * depending on showBack, and sets the listen button's visibility from the text-to-speech settings.
 * Card clicks and speech requests go to the parent fragment, which must be a Player. The
 * listenTitle flag makes the front title play automatically once, and it is kept across recreation
 * through the saved state.
 */
package com.bravolor.mainmodel.helper.training;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.crashlytics.android.Crashlytics;
import com.bravolor.mainmodel.helper.Configuration;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.DictItem;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.model.R;

import ja.lingo.readers.dsl.DslConverter;

public class Flashcard extends Fragment implements View.OnClickListener {

    public static final String TAG = "flashcard_fragment";
    TextView titleView, descriptionView;
    View mainLayout;
    View mainLayoutSecondary;
    View listenButton;
    private DictItem dictItem;
    private DatabaseHelper db;
    private int itemId;
    /**
     * True until the title has been played automatically; it is set from the arguments (default
     * true) and overridden by the saved state.
     */
    private boolean listenTitle = true;

    /**
     * Set only from the "show_back" argument and fixed for the fragment's life.
     */
    private boolean showBack;


    /**
     * Speaks whichever side is visible. The front uses the item's language. The back uses the
     * other one: lang 0 gives 1, and any other value gives 0, so an item with lang 1 has its back
     * voiced as 0. Nothing is spoken when there is no parent fragment.
     */
    private void listen() {
        if (dictItem == null)
            return;

        String text = titleView.getVisibility() == View.VISIBLE ?
                titleView.getText().toString() : descriptionView.getText().toString();

        int lang = titleView.getVisibility() == View.VISIBLE ? dictItem.lang :
                (dictItem.lang == 0 ? 1 : 0);

        if (getParentFragment() != null)
            ((Player) getParentFragment()).listen(text, lang);

    }

    /**
     * Stops any current speech on every call, even when nothing new will play. It then plays the
     * front title if the flag is still set, and clears the flag so a later view recreation does
     * not repeat it.
     */
    private void listenTitle() {
        if (getParentFragment() == null)
            return;

        ((Player) getParentFragment()).stopSpeakEngine();

        if (dictItem != null && this.listenTitle && titleView.getVisibility() == View.VISIBLE) {
            ((Player) getParentFragment()).listen(titleView.getText().toString(), dictItem.lang);
            this.listenTitle = false;
        }
    }

    /**
     * Without a "listen_title" argument, onCreate falls back to true, so the title plays
     * automatically.
     */
    public static Flashcard newInstance(int id, boolean showBack) {
        Flashcard card = new Flashcard();
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        bundle.putBoolean("show_back", showBack);
        card.setArguments(bundle);
        return card;
    }

    public static Flashcard newInstance(int id, boolean showBack, boolean listenTitle) {
        Flashcard card = new Flashcard();
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        bundle.putBoolean("show_back", showBack);
        bundle.putBoolean("listen_title", listenTitle);
        card.setArguments(bundle);
        return card;
    }

    @Override
    public void onClick(View v) {
        // Both card layouts act as a single target, so a tap anywhere on the card is reported to
        // the parent.
        if (v.getId() == mainLayout.getId() || v.getId() == mainLayoutSecondary.getId()) {
            if (getParentFragment() != null)
                ((Player) getParentFragment()).onCardClicked();
        } else if (v.getId() == listenButton.getId()) {
            listen();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Missing keys give an id of 0 and a showBack of false.
        if (getArguments() != null) {
            itemId = getArguments().getInt("id");
            showBack = getArguments().getBoolean("show_back");
            listenTitle = getArguments().getBoolean("listen_title", true);
        }
        // The saved value wins over the argument, so a title already played is not played again
        // after recreation.
        if (savedInstanceState != null) {
            listenTitle = savedInstanceState.getBoolean("listen_title", listenTitle);
        }

        db = DatabaseHelper.newInstance(getContext(), null);
        dictItem = db.getItem(itemId, false, false);
        if (dictItem != null) {
            String value = "";

            boolean compression = getActivity().getResources().getBoolean(R.bool.compressor_support);
            // Edited or added items are decoded directly even when compression is on; only the
            // other items go through decompress, and a failure there leaves an empty description.
            if (compression && !dictItem.isEdited && !dictItem.isAdded) {
                try {
                    value = Helper.decompress(dictItem.body);
                } catch (Exception exc) {
                    exc.printStackTrace();
                    Crashlytics.logException(exc);
                }
            } else {
                value = new String(dictItem.body);
            }
            DslConverter converter = new DslConverter(getActivity());
            // Blank bodies are not converted.
            if (!value.trim().isEmpty()) {
                value = converter.convertBody(dictItem.title, value);
            }
            dictItem.description = value;
        }
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.flash_card, null);
        titleView = view.findViewById(R.id.title_text_view);
        descriptionView = view.findViewById(R.id.description_text_view);
        mainLayout = view.findViewById(R.id.main_layout);
        mainLayoutSecondary = view.findViewById(R.id.main_layout_1);
        listenButton = view.findViewById(R.id.listen_button);
        mainLayout.setOnClickListener(this);
        mainLayoutSecondary.setOnClickListener(this);
        listenButton.setOnClickListener(this);

        if (dictItem != null) {
            // Exactly one of the two text views is visible, chosen by showBack.
            titleView.setVisibility(showBack ? View.GONE : View.VISIBLE);
            descriptionView.setVisibility(showBack ? View.VISIBLE : View.GONE);

            if (showBack) {
                String text = "";
                // In category mode, the category title goes first in italics, followed by a blank
                // line, when the item has a category.
                if (Configuration.isCategoryModeEnabled(getContext()) && dictItem.categoryItem != null)
                    text = "<i>" + dictItem.categoryItem.title + "</i><br><br>";

                text += dictItem.description;
                descriptionView.setText(Html.fromHtml(text));
                // The back side is voiced in the other language than the item's, as listen() does,
                // so its button follows that language's TTS support.
                listenButton.setVisibility((dictItem.lang == 0 ? Configuration.isTtsSupportSecondLang(getActivity()) : Configuration.isTtsSupportFirstLang(getActivity())) ? View.VISIBLE : View.GONE);
            } else {
                titleView.setText(Html.fromHtml(dictItem.title));

                // With two languages, lang 0 maps to the first language's TTS support and any
                // other value to the second. With one language, the first language is always used.
                if (Configuration.isTwoLanguageSupport(getActivity())) {
                    if (dictItem.lang == 0)
                        listenButton.setVisibility(Configuration.isTtsSupportFirstLang(getActivity()) ? View.VISIBLE : View.GONE);
                    else
                        listenButton.setVisibility(Configuration.isTtsSupportSecondLang(getActivity()) ? View.VISIBLE : View.GONE);
                } else {
                    listenButton.setVisibility(Configuration.isTtsSupportFirstLang(getActivity()) ? View.VISIBLE : View.GONE);
                }

            }


        } else {
            // For a missing item, the front shows a fixed message, and the listen button keeps
            // whatever visibility the layout gives it.
            titleView.setVisibility(View.VISIBLE);
            descriptionView.setVisibility(View.GONE);
            titleView.setText("Item not found.");
        }

        // Runs on every view creation; once the flag is cleared, or when there is no item, it only
        // stops the speech engine.
        listenTitle();

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the flag so that onCreate can restore it.
        outState.putBoolean("listen_title", listenTitle);
    }

}
