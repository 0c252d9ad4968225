/*
 * Binds channel items into grid cells showing a rounded logo and the item's id, name, link and
 * order text. Each cell view is inflated once and keeps a ChannelGridHolder in its tag. Every
 * getView call refills all five views from the item at that position, so a reused cell shows
 * nothing of its previous item.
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
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.weldatia.R;

import java.util.ArrayList;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import model.EventChannelItem;

public class ChannelGridAdapter extends ArrayAdapter<EventChannelItem> {

    LayoutInflater inflater;
    ArrayList<EventChannelItem> items;
    int resourceId;
    /**
     * Holder for the cell currently being filled; it is overwritten on each getView call.
     */
    ChannelGridHolder holder;

    public ChannelGridAdapter(Context context, int resourceId, ArrayList<EventChannelItem> items) {
        super(context, resourceId, items);

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resourceId = resourceId;
        this.items = items;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            this.holder = new ChannelGridHolder();
            convertView = this.inflater.inflate(this.resourceId, null);
            this.holder.idText = convertView.findViewById(R.id.idchannel);
            this.holder.nameText = convertView.findViewById(R.id.channelname);
            this.holder.orderText = convertView.findViewById(R.id.order);
            this.holder.linkText = convertView.findViewById(R.id.link);
            this.holder.logoImage = convertView.findViewById(R.id.logo);
            // The tag lets the else branch below recover a reused cell's views without calling
            // findViewById again.
            convertView.setTag(this.holder);
        }
        else {
            this.holder = (ChannelGridHolder) convertView.getTag();
        }

        // Center-crops the logo to the view, then rounds its corners with a 50 pixel radius. The
        // bundled logo drawable shows until the image is ready, and ALL caches both the downloaded
        // source and the transformed result on disk. Loading into a reused view replaces Glide's
        // earlier request for it.
        Glide.with(getContext()).load(items.get(position).getLogo())
                .transform(new CenterCrop(), new RoundedCorners(50))
                .placeholder(R.drawable.logo)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(this.holder.logoImage);

        this.holder.idText.setText(items.get(position).getId());
        this.holder.nameText.setText(items.get(position).getName());
        this.holder.linkText.setText(items.get(position).getLink());
        this.holder.orderText.setText(items.get(position).getOrder());

        return convertView;
    }

    static class ChannelGridHolder {
        public TextView nameText;
        public TextView idText;
        public TextView orderText;
        public ImageView logoImage;
        public TextView linkText;
    }

}
