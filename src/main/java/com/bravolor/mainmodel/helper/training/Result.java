/*
 * Shows the score at the end of a flashcard run as a line of text and a two-slice pie chart.
 * onCreate pulls the card list out of the fragment arguments set by newInstance. onCreateView
 * inflates the layout, finds the chart and text view, stops the parent player's speech and only
 * then calls initData, which needs both views and the list already in place. initData counts the
 * cards, turns the count into a percentage and a grade, and feeds both the text and the chart.
 */
package com.bravolor.mainmodel.helper.training;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.bravolor.mainmodel.helper.DatabaseHelper;
import com.bravolor.mainmodel.helper.Helper;
import com.bravolor.model.R;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.DefaultValueFormatter;
import com.github.mikephil.charting.utils.MPPointF;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class Result extends Fragment implements View.OnClickListener {
    public static final String TAG = "flashcard_preview";

    ArrayList<FlashcardItem> flashcardItems;
    DatabaseHelper databaseHelper;

    PieChart chart;
    TextView resultTextView;

    /**
     * Does nothing without a card list, so a fragment built without the "flashcard_items" argument
     * keeps its layout defaults.
     */
    private void initData() {
        if (flashcardItems == null) return;

        ArrayList<PieEntry> entries = new ArrayList<>();
        int totalShown = 0;
        int totalNotKnow = 0;
        // A card counts as not known only if it was opened and is not positive. It counts as shown
        // if it was displayed at all, and the two tests run independently.
        for (FlashcardItem item : flashcardItems) {
            if (!item.isPositive() && item.isOpened())
                totalNotKnow++;

            if (item.isShowed())
                totalShown++;
        }

        // Example: 10 shown and 2 not known give 8 known and a percent of 0.8. With nothing shown
        // the percent is 0 rather than a division by zero.
        float totalKnown = totalShown - totalNotKnow;
        float percent = totalShown > 0 ? totalKnown / totalShown : 0;
        // Picks the grade by the first threshold met, checked from the top: 0.96, 0.86, 0.76,
        // 0.46, else poor. The 0.8 from the example lands on the good grade. Every grade follows
        // the same finished line and uses the same font color.
        String resultText = (percent >= 0.96f ? (getString(R.string.flashcard_finished) + "<br>" + "<font color=\"#5BA845\">" + getString(R.string.flascard_excellent_result) + "</font>") :
                            (percent >= 0.86f ? (getString(R.string.flashcard_finished) + "<br>" + "<font color=\"#5BA845\">" + getString(R.string.flashcard_very_good_result) + "</font>") :
                            (percent >= 0.76f ? (getString(R.string.flashcard_finished) + "<br>" + "<font color=\"#5BA845\">" + getString(R.string.flashcard_good_result) + "</font>") :
                            (percent >= 0.46 ? (getString(R.string.flashcard_finished) + "<br>" + "<font color=\"#5BA845\">" + getString(R.string.flashcard_average_result) + "</font>") :
                                    (getString(R.string.flashcard_finished) + "<br>" + "<font color=\"#5BA845\">" + getString(R.string.flashcard_poor_result) + "</font>")))));
        resultTextView.setText(Html.fromHtml(resultText));

        DecimalFormat decimalFormat = new DecimalFormat("#.##");
        // Scales to a percentage with at most two decimals and no trailing zeros, so 0.8 shows as
        // "80%" and 2/3 as "66.67%".
        String totalPercent = decimalFormat.format(percent * 100);
        chart.setCenterText(Html.fromHtml(totalPercent + "%"));

        // Slice order matters: the first color in the list below goes to the known slice and the
        // second to the not-known slice.
        entries.add(new PieEntry(totalKnown, getString(R.string.flashcard_knew_it), 0));
        entries.add(new PieEntry(totalNotKnow, getString(R.string.flashcard_didn_t_know), 1));

        PieDataSet pieDataSet = new PieDataSet(entries, "");
        pieDataSet.setDrawIcons(false);
        pieDataSet.setSliceSpace(3f);
        pieDataSet.setIconsOffset(new MPPointF(0, 40));
        pieDataSet.setSelectionShift(5f);
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(ContextCompat.getColor(getContext(), R.color.primary_color_9));
        colors.add(ContextCompat.getColor(getContext(), R.color.primary_color_10));
        colors.add(Helper.getColorFromAttr(getContext(), R.attr.colorAccent));
        pieDataSet.setColors(colors);
        PieData pieData = new PieData(pieDataSet);
        // Shows the slice values as whole counts with no decimals.
        pieData.setValueFormatter(new DefaultValueFormatter(0));
        pieData.setValueTextSize(15f);
        pieData.setValueTextColor(0xffffffff);
        chart.setDrawEntryLabels(false);
        chart.setCenterTextSize(16f);
        chart.setData(pieData);
        chart.getDescription().setEnabled(false);
        chart.invalidate();
        chart.animateXY(2000, 2000);
    }

    /**
     * Puts the cards and an index in the argument bundle so they survive recreation; the keys must
     * match those read in onCreate.
     */
    public static Result newInstance(ArrayList<FlashcardItem> items, int currentIndex) {
        Result result = new Result();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("flashcard_items", items);
        bundle.putInt("current_index", currentIndex);
        result.setArguments(bundle);
        return result;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if (getArguments() != null) {
            flashcardItems = getArguments().getParcelableArrayList("flashcard_items");
            getArguments().getInt("current_index");
        }

        databaseHelper = DatabaseHelper.newInstance(getContext(), null);

        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.flashcard_player_2, container, false);

        chart = v.findViewById(R.id.chart);
        resultTextView = v.findViewById(R.id.result_text_view);

        // Any parent fragment must be a Player, or the cast fails; with no parent the speech
        // engine is left alone.
        if (getParentFragment() != null)
            ((Player) getParentFragment()).stopSpeakEngine();

        initData();

        return v;
    }

    @Override
    public void onClick(View view) {

    }
}
