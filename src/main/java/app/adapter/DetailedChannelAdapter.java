/*
 * Shows ChannelItem rows in a list and narrows them by a case-insensitive name query. allItems
 * keeps the list given to the constructor, and items is the list currently shown. getCount,
 * getItem and getView all read items, so once ChannelFilter publishes a result, every position
 * refers to the filtered list. A filter pass reads allItems on a worker thread, and publishResults
 * swaps items on the UI thread and asks the view to redraw.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.weldatia.R;

import java.util.ArrayList;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import model.ChannelItem;

/**
 * Adapter class: it is used in order to store data to the listview
 */

public class DetailedChannelAdapter extends ArrayAdapter<ChannelItem> {

    /**
     * Belongs to the row being bound; getView reassigns it on every call before reading it, so
     * nothing carries over between rows.
     */
    ViewHolder holder;
    int resource;
    LayoutInflater inflater;

    /**
     * Created lazily by getFilter and reused afterwards, so every query goes through the same
     * filter instance.
     */
    ChannelFilter filter;
    /**
     * Holds the list that is currently shown. The filter replaces it in publishResults, and each
     * filter pass searches allItems.
     */
    ArrayList<ChannelItem> items;
    /**
     * The list handed in, which the filter never replaces: every query searches all of it.
     */
    ArrayList<ChannelItem> allItems;

    /**
     * The ArrayAdapter superclass also receives clientList, but the rows shown come from items
     * because getItem and getCount are overridden; items and allItems start as the same list
     * object.
     */
    public DetailedChannelAdapter(Context context, int resource, ArrayList<ChannelItem> clientList) {
        super(context, resource, clientList);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resource = resource;
        this.items = clientList;
        this.allItems = clientList;
    }


    @Override
    public ChannelItem getItem(int position) {
        // Positions index the shown list: if a query leaves two matches, position 1 is the second
        // match, not the second channel overall.
        return this.items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new ChannelFilter();
        }
        return filter;
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so the same channel gets a different id after a query
        // removes rows above it.
        return position;
    }


    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // A null view means no recycled row is available, so the layout is inflated and its child
        // views are looked up once and stored as the tag; recycled rows skip findViewById.
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(this.resource, null);

            holder.logoImage =  view.findViewById(R.id.logo);
            holder.homeLogoImage =  view.findViewById(R.id.logo_home);
            holder.lockImage =  view.findViewById(R.id.lock_b);
            holder.switchImage =  view.findViewById(R.id.logo_switch);
            holder.autoIdText =  view.findViewById(R.id.id_auto);
            holder.idText =  view.findViewById(R.id.id);
            holder.nameText =    view.findViewById(R.id.name);
            holder.typeText =  view.findViewById(R.id.type);
            holder.parentText =  view.findViewById(R.id.parent);
            holder.kidsText =  view.findViewById(R.id.kids);
            holder.sportText =  view.findViewById(R.id.sport);
            holder.lockedText =  view.findViewById(R.id.locked);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The logo is center-cropped first and then given 25-pixel rounded corners; ALL caches
        // both the source and the transformed image on disk.
        Glide.with(getContext())
                .load(items.get(position).getLogo())
                .transform(new CenterCrop(), new RoundedCorners(25))
                .placeholder(R.drawable.logo)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.logoImage);

        // Every image and text is set on each bind, overwriting whatever a recycled row showed for
        // an earlier channel.
        Glide.with(getContext())
                .load(items.get(position).getHomeImage())
                .placeholder(R.drawable.home_empty)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.homeLogoImage);

        Glide.with(getContext())
                .load(items.get(position).getLockImage())
                .placeholder(R.drawable.lock_empty)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.lockImage);

        Glide.with(getContext())
                .load(items.get(position).getSwitchImage())
                .placeholder(R.drawable.switch_empty)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.switchImage);

        holder.autoIdText.setText(items.get(position).getAutoId());
        holder.idText.setText(items.get(position).getId());
        holder.nameText.setText(items.get(position).getName());
        holder.typeText.setText(items.get(position).getType());
        holder.parentText.setText(items.get(position).getParent());
        holder.kidsText.setText(items.get(position).getKids());
        holder.sportText.setText(items.get(position).getSport());
        holder.lockedText.setText(items.get(position).getLocked());

        return view;
    }

    class ChannelFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults results = new FilterResults();
            ArrayList<ChannelItem> filterList = new ArrayList<>();
            // Searches and returns the whole list, not the one shown after an earlier query.
            ArrayList<ChannelItem> items = allItems;
            // A null or empty query returns allItems itself, which restores the full list.
            if ((charSequence != null) && charSequence.toString().length() > 0) {
                for (int i = 0; i < items.size(); i++) {
                    // Case-insensitive substring test on the name: the query "Sp" matches "ESPN"
                    // because "espn" contains "sp".
                    if (items.get(i).getName().toLowerCase().contains
                            (charSequence.toString().toLowerCase())) {
                        // Each match is added as a new ChannelItem built from the original's
                        // fields, so the filtered list holds copies, not the entries of allItems.
                        filterList.add(new ChannelItem(items.get(i).getAutoId(), items.get(i).getId(),
                                items.get(i).getName(), items.get(i).getLogo(),
                                items.get(i).getType(), items.get(i).getParent(),
                                items.get(i).getHomeImage(), items.get(i).getLockImage(),
                                items.get(i).getSwitchImage(), items.get(i).getKids(),
                                items.get(i).getSport(), items.get(i).getLocked()));
                    }
                }
                results.count = filterList.size();
                results.values = filterList;

            } else {

                results.count = items.size();
                results.values = items;
            }

            return results;

        }

        @Override
        protected void publishResults(CharSequence charSequence, FilterResults results) {
            // Runs after performFiltering; items must be replaced before notifyDataSetChanged so
            // the view reads the new count and rows.
            items = (ArrayList<ChannelItem>) results.values;
            notifyDataSetChanged();
        }
    }

    /**
     * Caches the child views of one inflated row; getView stores it as that row's tag.
     */
    static class ViewHolder {
        public ImageView logoImage, homeLogoImage, lockImage, switchImage;
        public TextView autoIdText, idText, nameText, typeText,
                parentText, kidsText, sportText, lockedText;

    }
}
