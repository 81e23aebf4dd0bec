/*
 * Feeds a RecyclerView with description toolbar items, each row inflated from one layout with an
 * icon, a progress bar and a caption. Binding swaps the icon for the spinner while an item is
 * running, applies or clears its tint, and attaches click, spinner-click and long-press handlers.
 * These handlers pass the bound item to the listener. The list is held by reference, so changes to
 * it appear only after the caller notifies the adapter.
 */
package com.bravolor.mainmodel.helper;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bravolor.model.R;

import java.util.List;

public class DescriptionToolbarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<DescriptionToolbarItem> items;
    private Context context;
    /**
     * May be null; every handler checks it before forwarding an event.
     */
    DescriptionToolbarAdapterListener listener;


    public DescriptionToolbarAdapter(Context context, DescriptionToolbarAdapterListener listener, List<DescriptionToolbarItem> items) {
        this.context = context;
        this.listener = listener;
        this.items = items;
    }

    @Override
    public int getItemCount() {
        // The list given to the constructor must not be null, since size() is called on it
        // directly.
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        DescriptionToolbarItem item = items.get(position);
        // The cast holds because onCreateViewHolder builds only ItemHolder instances.
        final ItemHolder itemHolder = (ItemHolder) holder;
        itemHolder.imageView.setImageResource(item.imageResourceId);
        // Icon and spinner are mutually exclusive. For example, isRunning true gives icon GONE and
        // progress bar VISIBLE, and false gives the reverse.
        itemHolder.imageView.setVisibility(item.isRunning() ? View.GONE : View.VISIBLE);
        itemHolder.progressBar.setVisibility(item.isRunning() ? View.VISIBLE : View.GONE);
        // The caption shows secondTitleResId, not titleResourceId.
        itemHolder.textView.setText(item.secondTitleResId);

        // -1 is the no-tint value. The filter is cleared explicitly because a recycled view may
        // still carry a tint from the item it showed before.
        if (item.colorFilter == -1) {
            itemHolder.imageView.clearColorFilter();
        } else {
            itemHolder.imageView.setColorFilter(item.colorFilter);
        }

        // Handlers are reattached on every bind, so a recycled row reports the item it currently
        // shows, captured here as item.
        itemHolder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onToolbarItemClick(item, itemHolder.itemView);
                }

            }
        });

        // Taps on the spinner of a running item go to their own callback, apart from icon clicks.
        itemHolder.progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onToolbarItemProgressBarClick(item);
                }
            }
        });


        // Long-click availability follows the item's isLongPressEnabled flag.
        itemHolder.imageView.setLongClickable(item.isLongPressEnabled);
        if (item.isLongPressEnabled) {
            itemHolder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    if (listener != null) {
                        listener.onToolbarItemLongClick(item);
                    }
                    // Returning true consumes the long press, so no ordinary click is delivered
                    // after it.
                    return true;
                }
            });
        }
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false, because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(context).inflate(R.layout.description_toolbar_item, parent, false);
        return new ItemHolder(view);
    }

    /**
     * Looks up the row's child views once when the row is created, so binding doesn't search the
     * view tree again.
     */
    private static class ItemHolder extends RecyclerView.ViewHolder {

        public ImageView imageView;
        public ProgressBar progressBar;
        public View layout;
        public TextView textView;

        public ItemHolder(View view) {
            super(view);
            imageView = (ImageView) view.findViewById(R.id.image_view);
            progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
            layout = view.findViewById(R.id.layout);
            textView = (TextView) view.findViewById(R.id.text_view);
        }
    }

    /**
     * Every callback receives the bound item, and the click callback also gets the row's root
     * view.
     */
    public interface DescriptionToolbarAdapterListener {
        public void onToolbarItemClick(DescriptionToolbarItem item, View view);

        public void onToolbarItemProgressBarClick(DescriptionToolbarItem item);

        public void onToolbarItemLongClick(DescriptionToolbarItem item);

    }


}
