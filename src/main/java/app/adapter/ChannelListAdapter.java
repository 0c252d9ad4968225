/*
 * Fills list rows for channel items: four text views get the item's id, name, order and link, and
 * the logo view gets the item's logo, loaded through Glide with no crop or rounding. A row is
 * inflated only when the list offers no view to reuse. Its ChannelHolder travels in the view's
 * tag, so later calls rebind text and image without new lookups.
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
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.weldatia.R;

import java.util.ArrayList;

import model.EventChannelItem;

public class ChannelListAdapter extends ArrayAdapter<EventChannelItem> {

    int resourceId;
    ArrayList<EventChannelItem> items;
    LayoutInflater inflater;
    /**
     * Points at the holder of whichever row getView is binding at the moment.
     */
    ChannelHolder holder;

    public ChannelListAdapter(Context context, int resourceId, ArrayList<EventChannelItem> items) {
        super(context, resourceId, items);

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resourceId = resourceId;
        this.items = items;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            this.holder = new ChannelHolder();
            convertView = this.inflater.inflate(this.resourceId, null);
            this.holder.logoImage = convertView.findViewById(R.id.logo);
            this.holder.idText = convertView.findViewById(R.id.idchannel);
            this.holder.nameText = convertView.findViewById(R.id.channelname);
            this.holder.orderText = convertView.findViewById(R.id.order);
            this.holder.linkText = convertView.findViewById(R.id.link);
            convertView.setTag(this.holder);
        }
        else {
            // A reused row carries the ChannelHolder that was stored in its tag when it was first
            // inflated.
            this.holder = (ChannelHolder) convertView.getTag();
        }

        this.holder.idText.setText(items.get(position).getId());
        this.holder.nameText.setText(items.get(position).getName());
        this.holder.orderText.setText(items.get(position).getOrder());
        this.holder.linkText.setText(items.get(position).getLink());

        // DiskCacheStrategy.ALL keeps both the original and the decoded logo on disk, so scrolling
        // back to a row reads from the cache instead of loading the image again.
        Glide.with(getContext()).load(items.get(position).getLogo())
                .placeholder(R.drawable.logo)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(this.holder.logoImage);

        return convertView;
    }

    static class ChannelHolder {
        public TextView nameText;
        public TextView idText;
        public TextView orderText;
        public TextView linkText;
        public ImageView logoImage;
    }
}
