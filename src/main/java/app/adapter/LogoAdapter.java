/*
 * Binds PackItem entries to rows with a rounded logo, an id and a name. ArrayAdapter takes its
 * count and items from the constructor's list, and getView reads that same object through items,
 * so a position points to the same entry in both.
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
import model.PackItem;

/**
 * Adapter class: it is used in order to store data to the listview
 */

public class LogoAdapter extends ArrayAdapter<PackItem> {

    /**
     * Belongs to the row being bound and is reassigned on each getView call.
     */
    ViewHolder holder;
    int resource;
    LayoutInflater inflater;

    ArrayList<PackItem> items;

    public LogoAdapter(Context context, int resource, ArrayList<PackItem> clientList) {
        super(context, resource, clientList);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resource = resource;
        this.items = clientList;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // A new row is inflated and its three child views are found once; a recycled row supplies
        // them through its tag.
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

        // Center-cropped first, then rounded with a 25-pixel radius; source and result are both
        // cached on disk.
        Glide.with(getContext()).load(items.get(position).getLogo())
                .transform(new CenterCrop(), new RoundedCorners(25))
                .placeholder(R.drawable.logo)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.logoImage);
        // Texts are set on every bind so a recycled row drops the previous entry's values.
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
