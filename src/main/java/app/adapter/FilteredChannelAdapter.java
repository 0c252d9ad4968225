/*
 * Shows ChannelEntry rows and narrows them by a case-insensitive name query. items is the full
 * list that queries search, and filteredItems is the list that getCount, getItem and getView read.
 * getFilter copies items before creating ItemFilter. ItemFilter's performFiltering builds the
 * matching sublist, and its publishResults swaps filteredItems and rewrites ArrayAdapter's own
 * list to hold the same entries. Rows are recycled through ViewHolder, and each bind sets four
 * images, eight texts and a progress bar.
 */
package app.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.weldatia.R;

import java.util.ArrayList;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import model.ChannelEntry;

/**
 * Adapter class: it is used in order to store data to the listview
 */

public class FilteredChannelAdapter extends ArrayAdapter<ChannelEntry> {

    int resource;
    LayoutInflater inflater;

    ItemFilter filter;
    ViewHolder holder;
    /**
     * Both fields start as the constructor's list; filteredItems changes only in publishResults.
     */
    ArrayList<ChannelEntry> items, filteredItems;

    public FilteredChannelAdapter(Context context, int resource, ArrayList<ChannelEntry> clientList) {
        super(context, resource, clientList);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resource = resource;
        this.items = clientList;
        this.filteredItems = clientList;
    }

    @Override
    public ChannelEntry getItem(int position) {
        // Positions index filteredItems, so after a query position 0 is the first match.
        return this.filteredItems.get(position);
    }

    @Override
    public int getCount() {
        return this.filteredItems.size();
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            // From the first filter on, items is the adapter's own copy of the full list:
            // publishResults clears and refills ArrayAdapter's list while the filter thread reads
            // items.
            items = new ArrayList<>(items);
            filter = new ItemFilter();
        }
        return filter;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position in the filtered list, so it changes when a query removes rows.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        // Inflation and view lookup happen only for a new row; a recycled row brings its
        // ViewHolder in the tag.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(this.resource, null);

            holder.logoImage =  view.findViewById(R.id.logo);
            holder.starImage =  view.findViewById(R.id.image_star);
            holder.lockImage =  view.findViewById(R.id.image_lock);
            holder.idText =  view.findViewById(R.id.id);
            holder.nameText =   view.findViewById(R.id.name);
            holder.parentText =  view.findViewById(R.id.parent);
            holder.channelText =  view.findViewById(R.id.ch);
            holder.epgText = view.findViewById(R.id.epg_channel);
            holder.progressBar = view.findViewById(R.id.progressBar_channel);
            holder.replayImage =   view.findViewById(R.id.replay);
            holder.kidsText =  view.findViewById(R.id.kids);
            holder.sportText = view.findViewById(R.id.sport);
            holder.lockedText = view.findViewById(R.id.locked);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The logo is center-cropped, then given 50-pixel rounded corners, with both source and
        // result cached on disk.
        Glide.with(getContext())
                .load(filteredItems.get(position).getLogo())
                .transform(new CenterCrop(), new RoundedCorners(50))
                .placeholder(R.drawable.logo)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.logoImage);

        Glide.with(getContext())
                .load(filteredItems.get(position).getStarImage())
                .placeholder(R.drawable.star_empty)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.starImage);

        Glide.with(getContext())
                .load(filteredItems.get(position).getLockIcon())
                .placeholder(R.drawable.lock_empty)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.lockImage);

        Glide.with(getContext())
                .load(filteredItems.get(position).getReplayImage())
                .placeholder(R.drawable.replay)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.replayImage);

        // Texts are set on every bind, replacing what a recycled row showed.
        holder.idText.setText(filteredItems.get(position).getId());
        holder.nameText.setText(filteredItems.get(position).getName());
        holder.parentText.setText(filteredItems.get(position).getParent());
        holder.channelText.setText(filteredItems.get(position).getChannel());
        holder.epgText.setText(filteredItems.get(position).getEpgId());
        holder.kidsText.setText(filteredItems.get(position).getKids());
        holder.sportText.setText(filteredItems.get(position).getSport());
        holder.lockedText.setText(filteredItems.get(position).getLocked());

        try {
            // setProgress with an animate flag exists only from API 24, so on older versions the
            // bar keeps whatever value it had. An exception here is ignored, which leaves the bar
            // unchanged.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                holder.progressBar.setProgress(filteredItems.get(position).getProgress(), true);
            }
        } catch (Exception e) {

        }

        return view;
    }

    class ItemFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            ArrayList<ChannelEntry> filterList = new ArrayList<>();
            // A null or empty query returns items, the full list, which restores every row.
            if (constraint != null && constraint.toString().length() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    final ChannelEntry channel = items.get(i);
                    // Case-insensitive substring match on the name: the query "Fo" matches "BeIN
                    // Sport Four" because "bein sport four" contains "fo".
                    if (items.get(i).getName().toLowerCase().contains(constraint.toString().toLowerCase())) {
                        // Matches are the same ChannelEntry objects held in items, not copies.
                        filterList.add(channel);
                    }
                }
                results.count = filterList.size();
                results.values = filterList;
            } else {
                // The full-list branch reads items while holding the filter object's monitor.
                synchronized (this) {
                    results.count = items.size();
                    results.values = items;
                }
            }
            return results;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // filteredItems is set first so getCount already reports the new size when the view
            // redraws.
            filteredItems = (ArrayList<ChannelEntry>) results.values;
            notifyDataSetChanged();
            // clear and add change the list given to the ArrayAdapter superclass, not items, which
            // getFilter replaced with a copy. After the loop, that list holds the entries of
            // filteredItems in the same order.
            clear();
            for (int i = 0; i < filteredItems.size(); i++) {
                add(filteredItems.get(i));
                notifyDataSetChanged();
            }
        }
    }

    static class ViewHolder {
        public TextView idText, nameText, parentText, channelText, epgText, kidsText,
                sportText, lockedText;
        public ProgressBar progressBar;
        public ImageView logoImage, lockImage, replayImage, starImage;
    }
}
