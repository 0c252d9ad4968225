/*
 * Binds Channel entries to rows showing a rounded logo, an id, a name, a link and a pack.
 * ArrayAdapter answers count and item queries from the list given to the constructor, and getView
 * reads that same object through items, so a position means the same entry in both.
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

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import model.Channel;

/**
 * Adapter class: it is used in order to store data to the listview
 */

public class LinkAdapter extends ArrayAdapter<Channel> {

    /**
     * Belongs to the row being bound; getView reassigns it before each use.
     */
    ViewHolder holder;
    int resource;
    LayoutInflater inflater;

    ArrayList<Channel> items;

    public LinkAdapter(Context context, int resource, ArrayList<Channel> clientList) {
        super(context, resource, clientList);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resource = resource;
        this.items = clientList;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // Only a new row is inflated and searched for its child views; a recycled row supplies its
        // ViewHolder through the tag.
        if (view == null) {
            holder = new ViewHolder();

            view = inflater.inflate(this.resource, null);


            holder.idText =  view.findViewById(R.id.id);
            holder.logoImage =  view.findViewById(R.id.logo);
            holder.backImage =  view.findViewById(R.id.back);
            holder.nameText =   view.findViewById(R.id.name);
            holder.linkText =   view.findViewById(R.id.link);
            holder.packText =   view.findViewById(R.id.pack);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The logo is center-cropped, then given 50-pixel rounded corners; the placeholder shows
        // until it loads.
        Glide.with(getContext())
                .load(items.get(position).getLogo())
                .transform(new CenterCrop(), new RoundedCorners(50))
                .placeholder(R.drawable.logo)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.logoImage);

        holder.idText.setText(items.get(position).getId());
        holder.nameText.setText(items.get(position).getName());
        // If reading the link throws, the row shows an empty link instead of text left from a
        // recycled row.
        try {
            holder.linkText.setText(items.get(position).getLink());
        } catch (final Exception e) {
            holder.linkText.setText("");
        }
        holder.packText.setText(items.get(position).getPack());

        return view;
    }

    /**
     * Child views of one row, found once and stored as the row's tag.
     */
    static class ViewHolder {
        public ImageView logoImage, backImage;
        public TextView idText, nameText, linkText,  packText;
    }
}
