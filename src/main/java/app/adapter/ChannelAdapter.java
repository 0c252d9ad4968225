/*
 * Lists ReplayChannelItem records in an adapter-backed view, one row per item. Rows follow the
 * view-holder pattern: a new row is inflated from the stored layout id and its nine child views
 * are cached in a ChannelViewHolder kept as the view's tag, while a recycled row takes that holder
 * back from its tag. Each getView call then writes the item's logo through Glide and eight text
 * values, including vbb and epgId, into the cached views.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.weldatia.R;

import java.util.ArrayList;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import model.ReplayChannelItem;

public class ChannelAdapter extends ArrayAdapter<ReplayChannelItem> {

    LayoutInflater inflater;
    /**
     * Shared by all getView calls and set afresh in each one before any view is written.
     */
    ChannelViewHolder holder;

    ArrayList<ReplayChannelItem> items;
    int resource;



    /**
     * The layout id is given to ArrayAdapter and also kept, because getView inflates rows itself.
     */
    public ChannelAdapter(Context context, int resource, ArrayList<ReplayChannelItem> items) {
        super(context, resource, items);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resource = resource;
        this.items = items;
    }

    /**
     * Holds one row's looked-up views so that binding a recycled row needs no findViewById calls.
     */
    static class ChannelViewHolder {
        public ImageView logo;
        public TextView id;
        public TextView name;
        public TextView vbb;
        public TextView epgId;
        public TextView parent;
        public TextView kids;
        public TextView sport;
        public TextView locked;
    }

    @Override
    public ReplayChannelItem getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The position is returned as the id, so ids are not stable when the list changes order or
        // size.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        if (convertView == null) {

            holder = new ChannelAdapter.ChannelViewHolder();
            convertView = inflater.inflate(resource, null);
            holder.logo = convertView.findViewById(R.id.logo);
            holder.id = convertView.findViewById(R.id.id);
            holder.name = convertView.findViewById(R.id.name);
            holder.vbb = convertView.findViewById(R.id.vbb);
            holder.epgId = convertView.findViewById(R.id.epgid);
            holder.parent = convertView.findViewById(R.id.parent);
            holder.kids = convertView.findViewById(R.id.kids);
            holder.sport = convertView.findViewById(R.id.sport);
            holder.locked = convertView.findViewById(R.id.locked);
            convertView.setTag(holder);
        } else {
            // The tag was set on first inflation, so the cast always finds a ChannelViewHolder on
            // rows this adapter made.
            holder = (ChannelViewHolder) convertView.getTag();
        }


        // Crop to fill, then round the corners by 25 px. The logo placeholder covers the view
        // while loading, and the disk cache stores both the fetched and the transformed image.
        Glide.with(getContext()).load(items.get(position).getLogo())
                .transform(new CenterCrop(), new RoundedCorners(25))
                .placeholder(R.drawable.logo)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.logo);
        holder.id.setText(items.get(position).getId());
        holder.name.setText(items.get(position).getName());
        holder.vbb.setText(items.get(position).getVbb());
        holder.epgId.setText(items.get(position).getEpgId());
        holder.parent.setText(items.get(position).getParent());
        holder.kids.setText(items.get(position).getKids());
        holder.sport.setText(items.get(position).getSport());
        holder.locked.setText(items.get(position).getLocked());

        return convertView;

    }
}
