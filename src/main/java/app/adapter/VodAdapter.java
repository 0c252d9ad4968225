/*
 * Binds SeriesItem entries to rows that show a rounded thumbnail, a badge image and fourteen text
 * fields. ArrayAdapter gets its count and items from the constructor's list, which getView also
 * reads through items, so a position means the same entry in both. Rows are recycled through
 * ViewHolder, and every field is set again on each bind.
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
import model.SeriesItem;

/**
 * Adapter class: it is used in order to store data to the listview
 */

public class VodAdapter extends ArrayAdapter<SeriesItem> {

    /**
     * Belongs to the row being bound; getView reassigns it before reading it.
     */
    ViewHolder holder;
    int resource;
    LayoutInflater inflater;

    ArrayList<SeriesItem> items;

    public VodAdapter(Context context, int resource, ArrayList<SeriesItem> clientList) {
        super(context, resource, clientList);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resource = resource;
        this.items = clientList;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        // A new row is inflated and all sixteen child views are looked up once; a recycled row
        // returns them from its tag.
        if (view == null) {
            holder = new ViewHolder();

            view = inflater.inflate(this.resource, null);

            holder.thumbImage =  view.findViewById(R.id.thumb);
            holder.logoText =   view.findViewById(R.id.logo);
            holder.idText =  view.findViewById(R.id.id);
            holder.nameText =   view.findViewById(R.id.name);
            holder.typeText =  view.findViewById(R.id.type);
            holder.parentText =  view.findViewById(R.id.parent);
            holder.mainText =   view.findViewById(R.id.main);
            holder.displayText =  view.findViewById(R.id.affich);
            holder.rateText =  view.findViewById(R.id.rate);
            holder.descText =  view.findViewById(R.id.desc);
            holder.actorsText =  view.findViewById(R.id.actors);
            holder.addedAtText =  view.findViewById(R.id.added_at);
            holder.seasonNameText =  view.findViewById(R.id.season_name);
            holder.seasonNumberText =  view.findViewById(R.id.n_season);
            holder.backpackText =  view.findViewById(R.id.backpack);
            holder.newImage =  view.findViewById(R.id.new_);

            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Only the thumbnail is loaded from the entry. It is center-cropped, then rounded with a
        // 25-pixel radius, with the logo drawable shown until it arrives.
        Glide.with(getContext())
                .load(items.get(position).getThumb())
                .transform(new CenterCrop(),
                        new RoundedCorners(25))
                .placeholder(R.drawable.logo)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.thumbImage);
        holder.idText.setText(items.get(position).getId());
        holder.nameText.setText(items.get(position).getName());
        // getLogo is shown as text here, not loaded as an image.
        holder.logoText.setText(items.get(position).getLogo());
        holder.typeText.setText(items.get(position).getType());
        holder.parentText.setText(items.get(position).getParent());
        holder.mainText.setText(items.get(position).getMain());
        holder.displayText.setText(items.get(position).getAffich());
        holder.rateText.setText(items.get(position).getRate());
        holder.descText.setText(items.get(position).getDescription());
        holder.actorsText.setText(items.get(position).getActors());
        holder.addedAtText.setText(items.get(position).getAddedAt());
        holder.seasonNameText.setText(items.get(position).getSeasonName());
        holder.seasonNumberText.setText(items.get(position).getSeasonNumber());
        holder.backpackText.setText(items.get(position).getBackpack());

        // Both branches load a drawable, so a recycled row that showed the badge gets the empty
        // image when its new entry is not new.
        if(items.get(position).isNew()){
            Glide.with(getContext()).load(R.drawable.new_).into(holder.newImage);
        } else {
            Glide.with(getContext()).load(R.drawable.new_empty_).into(holder.newImage);
        }

        return view;
    }

    /**
     * Child views of one row, cached as its tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        public ImageView thumbImage, newImage;
        public TextView idText, nameText, logoText, typeText, parentText, mainText,
                displayText, rateText, descText, actorsText,
                addedAtText, backpackText, seasonNameText, seasonNumberText;
    }

}
