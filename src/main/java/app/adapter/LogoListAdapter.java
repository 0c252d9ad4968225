/*
 * Binds LogoItem entries to rows with a rounded logo, an id and a name. ArrayAdapter uses the list
 * handed to the constructor for counts and items, and getView reads the same object through items,
 * so positions line up.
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
import model.LogoItem;

/**
 * Adapter class: it is used in order to store data to the listview
 */

public class LogoListAdapter extends ArrayAdapter<LogoItem> {

    /**
     * Belongs to the row currently being bound and is reassigned before each use.
     */
    ViewHolder holder;
    int resource;
    LayoutInflater inflater;

    ArrayList<LogoItem> items;

    public LogoListAdapter(Context context, int resource, ArrayList<LogoItem> clientList) {
        super(context, resource, clientList);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resource = resource;
        this.items = clientList;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // Only a row with no recycled view is inflated; otherwise the cached child views come back
        // from the tag.
        if (view == null) {
            holder = new ViewHolder();

            view = inflater.inflate(this.resource, null);

            holder.idText = view.findViewById(R.id.id);
            holder.logoImage = view.findViewById(R.id.logo);
            holder.nameText =  view.findViewById(R.id.name);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The logo is center-cropped, then rounded with a 25-pixel radius, showing the placeholder
        // until loading finishes.
        Glide.with(getContext()).load(items.get(position).getLogo())
                .transform(new CenterCrop(), new RoundedCorners(25))
                .placeholder(R.drawable.logo)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.logoImage);
        // Set on each bind, overwriting text a recycled row still holds.
        holder.idText.setText(items.get(position).getId());
        holder.nameText.setText(items.get(position).getName());

        return view;
    }

    static class ViewHolder {
        public ImageView logoImage;
        public TextView idText;
        public TextView nameText;
    }

}
