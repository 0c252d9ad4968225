/*
 * Lists video items with a thumbnail, watched and new icons and a long set of text fields, and
 * narrows the list by name through a Filter. Two lists are kept: items, the full set passed in,
 * and filteredItems, which starts as that same list and is replaced each time a filter result is
 * published. getCount, getItem and getView all read filteredItems, so positions refer to the
 * subset currently shown. Each row keeps its VideoHolder in its tag, and every bind resets both
 * icons.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.weldatia.R;

import java.util.ArrayList;

import model.VideoItem;

public class VideoListAdapter extends ArrayAdapter<VideoItem> {

    int resourceId;
    /**
     * items is never reassigned here; filteredItems is what the list displays, and VideoFilter
     * swaps it.
     */
    ArrayList<VideoItem> items, filteredItems;
    LayoutInflater inflater;
    VideoHolder holder;
    /**
     * Created lazily by getFilter and reused afterwards.
     */
    VideoFilter filter;

    public VideoListAdapter(Context context, int resourceId, ArrayList<VideoItem> items) {
        super(context, resourceId, items);

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resourceId = resourceId;
        this.items = items;
        this.filteredItems = items;
    }

    /**
     * Reads from the filtered list. With a filter showing two matches, getItem(1) is the second
     * match, not the second video overall.
     */
    public VideoItem getItem(int position) {
        return filteredItems.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            this.holder = new VideoHolder();
            convertView = this.inflater.inflate(this.resourceId, null);
            this.holder.thumbImage = convertView.findViewById(R.id.thumb);
            this.holder.idText = convertView.findViewById(R.id.id);
            this.holder.nameText = convertView.findViewById(R.id.name);
            this.holder.channelText = convertView.findViewById(R.id.ch);
            this.holder.parentText = convertView.findViewById(R.id.parent);
            this.holder.genreText = convertView.findViewById(R.id.genre);
            this.holder.actorsText = convertView.findViewById(R.id.actors);
            this.holder.descText = convertView.findViewById(R.id.desc);
            this.holder.dateText = convertView.findViewById(R.id.date);
            this.holder.dateAddedText = convertView.findViewById(R.id.datea);
            this.holder.logoText = convertView.findViewById(R.id.logo);
            this.holder.trailerText = convertView.findViewById(R.id.trailer);
            this.holder.rateText = convertView.findViewById(R.id.rate);
            this.holder.multiLangText = convertView.findViewById(R.id.multi_lang);
            this.holder.multiSubText = convertView.findViewById(R.id.multi_sub);
            this.holder.watchedImage = convertView.findViewById(R.id.watched_);
            this.holder.newImage = convertView.findViewById(R.id.new_);
            this.holder.durationText = convertView.findViewById(R.id.dur);
            this.holder.resolutionText = convertView.findViewById(R.id.res);
            this.holder.sizeText = convertView.findViewById(R.id.size);

            convertView.setTag(this.holder);
        } else {
            this.holder = (VideoHolder)convertView.getTag();
        }

        // Loading the thumbnail replaces any earlier Glide request for this reused view; the load
        // drawable shows until the image arrives.
        Glide.with(getContext()).load(filteredItems.get(position).getThumb())
                .placeholder(R.drawable.load).diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(this.holder.thumbImage);

        // Both branches set the watched icon, so a recycled row cannot keep the previous video's
        // icon.
        if (filteredItems.get(position).isWatched()) {
            Glide.with(getContext()).load(R.drawable.watched_classic)
                    .into(this.holder.watchedImage);
        } else {
            Glide.with(getContext()).load(R.drawable.watched_empty)
                    .into(this.holder.watchedImage);
        }

        // The new icon comes from the item, and new_empty_ is the placeholder shown while it
        // loads.
        Glide.with(getContext()).load(filteredItems.get(position).getNewIcon())
                .placeholder(R.drawable.new_empty_).diskCacheStrategy(DiskCacheStrategy.ALL).into(this.holder.newImage);

        // Every text view is rewritten from the filtered item at this position on each call.
        this.holder.idText.setText(filteredItems.get(position).getId());
        this.holder.nameText.setText(filteredItems.get(position).getName());
        this.holder.channelText.setText(filteredItems.get(position).getChannel());
        this.holder.parentText.setText(filteredItems.get(position).getParent());
        this.holder.genreText.setText(filteredItems.get(position).getGenre());
        this.holder.descText.setText(filteredItems.get(position).getDesc());
        this.holder.actorsText.setText(filteredItems.get(position).getActors());
        this.holder.dateText.setText(filteredItems.get(position).getDate());
        this.holder.dateAddedText.setText(filteredItems.get(position).getDateAdded());
        this.holder.logoText.setText(filteredItems.get(position).getLogo());
        this.holder.rateText.setText(filteredItems.get(position).getRate());
        this.holder.trailerText.setText(filteredItems.get(position).getTrailer());
        this.holder.multiLangText.setText(filteredItems.get(position).getMultiLang());
        this.holder.multiSubText.setText(filteredItems.get(position).getMultiSub());
        this.holder.durationText.setText(filteredItems.get(position).getDuration());
        this.holder.resolutionText.setText(filteredItems.get(position).getResolution());
        this.holder.sizeText.setText(filteredItems.get(position).getSize());

        return convertView;
    }

    public int getCount() {
        // Uses the filtered size, so an empty filter result shows an empty list while items stays
        // untouched.
        return this.filteredItems.size();
    }

    public Filter getFilter() {
        // One instance serves the adapter. The Filter base class runs performFiltering on a worker
        // thread and publishResults on the UI thread.
        if (this.filter == null) {
            this.filter = new VideoFilter();
        }
        return this.filter;
    }

    // Filters the items by name, case-insensitively
    class VideoFilter extends Filter {
        VideoFilter() {
        }

        /**
         * Builds a new match list on each call and leaves items untouched; a null or empty query
         * returns items itself. Example: the query "Man" becomes "man", which matches "Batman" and
         * "The Mandalorian" but not "Cars", giving a count of 2.
         */
        protected FilterResults performFiltering(CharSequence charSequence) {
            FilterResults filterResults = new FilterResults();
            if (charSequence == null || charSequence.length() <= 0) {
                filterResults.count = items.size();
                filterResults.values = items;
            } else {
                ArrayList<VideoItem> filterList = new ArrayList<VideoItem>();
                for (int i = 0; i < items.size(); i++) {
                    VideoItem video= items.get(i);
                    if (items.get(i).getName().toLowerCase().contains(charSequence.toString().toLowerCase())) {
                        filterList.add(video);
                    }
                }
                filterResults.count = filterList.size();
                filterResults.values = filterList;
            }
            return filterResults;
        }

        protected void publishResults(CharSequence charSequence, FilterResults filterResults) {
            // Swapping the reference and calling notifyDataSetChanged makes getCount and getView
            // use the new subset on the next layout pass. The raw cast holds because both branches
            // of performFiltering store an ArrayList of VideoItem.
            filteredItems = (ArrayList) filterResults.values;
            notifyDataSetChanged();
        }
    }

    static class VideoHolder {
        public TextView nameText;
        public TextView idText;
        public TextView channelText;
        public TextView genreText;
        public TextView descText;
        public TextView actorsText;
        public TextView dateText;
        public TextView dateAddedText;
        public TextView logoText;
        public ImageView thumbImage;
        public TextView trailerText;
        public TextView rateText;
        public TextView parentText;
        public ImageView watchedImage;
        public ImageView newImage;
        public TextView multiLangText;
        public TextView multiSubText;
        public TextView durationText;
        public TextView resolutionText;
        public TextView sizeText;

    }

}
