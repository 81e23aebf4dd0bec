/*
 * RecyclerView adapter that shows a list of AppItem entries as cards, each with an icon loaded by
 * Picasso, a title, a description, an action button and a star rating. Clicks on the button or
 * anywhere on the row pass the bound AppItem to the Listener given through setListener, so that
 * listener must be set before rows can be clicked. The title text appearance is cached from
 * Configuration and refreshed by updateStyle.
 */
package com.bravolor.mainmodel.helper;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.crashlytics.android.Crashlytics;
import com.bravolor.mainmodel.appads.AppItem;
import com.bravolor.model.R;
import com.squareup.picasso.Picasso;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Random;

public class AppsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    /**
     * Public and used as given, so rows follow any changes a caller makes once the adapter is
     * notified.
     */
    public List<AppItem> appItems;

    private Listener listener;
    private int textAppereance;

    public AppsAdapter(Context context, List<AppItem> appItems) {
        super();
        this.context = context;
        this.appItems = appItems;
        textAppereance = Configuration.getTextAppearance(context);
    }

    public interface Listener{
        void onAppItemClick(AppItem appItem);
    }
    @Override
    public int getItemCount() {
        return appItems.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final AppItem appItem = appItems.get(position);
        // If the icon fails to load, Picasso shows the grey Android drawable instead.
        Picasso.get().load(appItem.icon).error(R.drawable.ic_android_grey600_36dp).into(((ItemViewHolder) holder).icon);
        ((ItemViewHolder) holder).title.setText(appItem.title);
        ((ItemViewHolder) holder).updateTitleAppereance(context, textAppereance);
        ((ItemViewHolder) holder).description.setText(appItem.description);
        ((ItemViewHolder) holder).button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAppItemClick(appItem);
            }
        });

        // The rating is not read from appItem. nextFloat returns a value in [0, 1), so the rating
        // falls in [4.4, 4.9); for example 0.47 gives 4.87, shown as 4.9 by the #.# pattern. A new
        // value is drawn on every bind, so a row can show a different rating each time it is
        // rebound.
        Random rand = new Random();
        float rating = (rand.nextFloat() * (0.5f)) + 4.4f;
        ((ItemViewHolder) holder).ratingBar.setRating(rating);
        DecimalFormat df = new DecimalFormat("#.#");
        ((ItemViewHolder) holder).ratingText.setText("" + df.format(rating));

        ((ItemViewHolder) holder).itemView.setClickable(true);
        ((ItemViewHolder) holder).itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAppItemClick(appItem);
            }
        });
    }


    private static class ItemViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public ImageView icon;
        public TextView description;
        public Button button;
        public RatingBar ratingBar;
        public TextView ratingText;

        /**
         * -1 marks a holder that has not had an appearance applied.
         */
        int appearanceId = -1;

        public ItemViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.app_title);
            icon = (ImageView) v.findViewById(R.id.app_icon);
            description = (TextView) v.findViewById(R.id.app_description);
            button = (Button) v.findViewById(R.id.app_button);
            ratingBar = (RatingBar) v.findViewById(R.id.app_rating);
            ratingText = (TextView) v.findViewById(R.id.app_rating_text);
        }

        /**
         * Saves the typeface and text colors before setTextAppearance, which can replace them, and
         * restores them afterwards; returns early when the same style id was already applied.
         */
        public void updateTitleAppereance(Context context,int appearanceId){
            if(this.appearanceId == appearanceId){
                return;
            }

            Typeface typeface = null;
            try {
                typeface = title.getTypeface();
            }catch (Exception e){
                Crashlytics.logException(e);
            }
            ColorStateList colorStateList = title.getTextColors();
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                title.setTextAppearance(appearanceId);
            }else{
                title.setTextAppearance(context,appearanceId);
            }
            title.setTextColor(colorStateList);

            if(typeface != null){
                title.setTypeface(typeface);
            }

            this.appearanceId = appearanceId;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // One layout is used for every row; viewType is ignored.
        View v = LayoutInflater.from(context).inflate(R.layout.list_app_item_v2, parent, false);
        return new ItemViewHolder(v);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Affects only rows bound after this call.
     */
    public void updateStyle(){
        textAppereance = Configuration.getTextAppearance(context);
    }
}
