/*
 * Supplies RecyclerView rows for event channels from the event_channel layout, filling id, name,
 * order and link text and loading the logo through Glide. The view lookups happen once per holder,
 * in its constructor. onBindViewHolder only copies values from the item at the bound position, so
 * a rebound holder shows just the new item.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.weldatia.R;

import java.util.ArrayList;

import model.EventChannelItem;

public class EventChannelAdapter extends RecyclerView.Adapter<EventChannelAdapter.EventChannelHolder> {

    ArrayList<EventChannelItem> items;
    Context context;

    public EventChannelAdapter(ArrayList<EventChannelItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public EventChannelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the holder's view to the parent itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.event_channel, parent, false);
        return new EventChannelHolder(view);
    }

    @Override
    public void onBindViewHolder(EventChannelHolder holder, int position) {
        holder.idText.setText(items.get(position).getId());
        holder.channelNameText.setText(items.get(position).getName());
        holder.orderText.setText(items.get(position).getOrder());
        holder.linkText.setText(items.get(position).getLink());

        // Uses the context given to the constructor. The logo drawable shows until the image
        // loads, and both the source and the decoded image are cached on disk.
        Glide.with(context).load(items.get(position).getLogo())
                .placeholder(R.drawable.logo).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.logoImage);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class EventChannelHolder extends RecyclerView.ViewHolder  {

        public ImageView logoImage;

        public TextView idText, channelNameText, orderText, linkText;

        /**
         * Finds the five views once, so binding makes no findViewById calls.
         */
        public EventChannelHolder(View v) {
            super(v);

            logoImage = v.findViewById(R.id.logo);

            idText = v.findViewById(R.id.idchannel);
            channelNameText = v.findViewById(R.id.channelname);
            orderText = v.findViewById(R.id.order);
            linkText = v.findViewById(R.id.link);

        }

    }

}
