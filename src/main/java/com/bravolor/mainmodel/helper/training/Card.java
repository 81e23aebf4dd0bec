/*
 * A fragment that shows one dictionary entry as a bold title followed by its HTML description.
 * onCreateView reads the item id from the arguments (1 when none was given), then calls loadItem.
 * loadItem fetches the entry from DatabaseHelper, turns its body into text and runs that text
 * through DslConverter. The resulting description is kept on the DictItem and rendered into the
 * single text view.
 */
package com.bravolor.mainmodel.helper.training;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.crashlytics.android.Crashlytics;
import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.DictItem;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.model.R;

import ja.lingo.readers.dsl.DslConverter;

public class Card extends Fragment implements View.OnClickListener {

    public static final String TAG = "card_fragment";
    View mainLayout;
    View mainLayoutSecondary;
    TextView descriptionView;
    private DictItem dictItem;
    private DatabaseHelper db;
    int itemId = 1;

    /**
     * Fills dictItem and its description from the database, so it must run after itemId is set.
     * When the compressor_support resource flag is on, the body is decompressed, and a failure
     * leaves the description as an empty string. When the flag is off, the body bytes are decoded
     * directly. A null item leaves dictItem null, and onCreateView then skips setting text.
     */
    private void loadItem() {
        db = DatabaseHelper.newInstance(getContext(), null);
        dictItem = db.getRandomItem(itemId);
        if (dictItem != null) {
            String value = "";
            boolean compression = getActivity().getResources().getBoolean(R.bool.compressor_support);
            if (compression) {
                try {
                    value = Helper.decompress(dictItem.body);
                } catch (Exception exc) {
                    exc.printStackTrace();
                    Crashlytics.logException(exc);
                }
            } else {
                value = new String(dictItem.body);
            }
            // Blank or whitespace-only bodies are stored as they are, without going through the
            // converter.
            if (!value.trim().isEmpty()) {
                value = new DslConverter(getActivity()).convertBody(dictItem.title, value);
            }
            dictItem.description = value;
        }
    }

    /**
     * The id is stored under "id" in the arguments and only read back in onCreateView.
     */
    public static Card newInstance(int id) {
        Card card = new Card();
        Bundle bundle = new Bundle();
        bundle.putInt("id", id);
        card.setArguments(bundle);
        return card;
    }

    public DictItem getItem() {
        return dictItem;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == mainLayout.getId()) {

        } else if (v.getId() == mainLayoutSecondary.getId()) {

        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The casts below require the layout's root to be a LinearLayout. Turning off clipping
        // lets children draw outside the card's bounds.
        View view = inflater.inflate(R.layout.simple_card, null);
        ((LinearLayout) view).setClipChildren(false);
        ((LinearLayout) view).setClipToPadding(false);
        descriptionView = view.findViewById(R.id.text_view);
        mainLayout = view.findViewById(R.id.main_layout);
        mainLayoutSecondary = view.findViewById(R.id.main_layout_1);
        mainLayout.setOnClickListener(this);
        mainLayoutSecondary.setOnClickListener(this);
        if (getArguments() != null) {
            // The default of 1 covers arguments that lack the key; with no arguments at all, the
            // field's initial 1 is kept.
            itemId = getArguments().getInt("id", 1);
        }
        loadItem();
        if (dictItem != null) {
            // The title in bold, then the description's HTML. If no item was found, the text view
            // keeps its layout default.
            descriptionView.setText(Html.fromHtml("<b>" + dictItem.title + "</b><br>" + dictItem.description));
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Clipping is switched off again on the created view, this time through the general
        // ViewGroup type.
        super.onViewCreated(view, savedInstanceState);
        ((ViewGroup) view).setClipChildren(false);
        ((ViewGroup) view).setClipToPadding(false);
    }
}
