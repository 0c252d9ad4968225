/*
 * Displays ProgrammeItem guide entries as rows of an adapter-backed list. A new row is inflated
 * from the stored layout id, and its logo and seven text views are cached in an EpgViewHolder set
 * as the view's tag; recycled rows reuse that holder. Each getView call then loads the logo
 * through Glide, converts the begin and end times from epoch-second strings to "HH:mm" with
 * formatTime, and copies the remaining text fields.
 */
package app.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.weldatia.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import model.ProgrammeItem;

public class ReplayEpgAdapter extends ArrayAdapter<ProgrammeItem> {

    LayoutInflater inflater;
    /**
     * Reassigned at the start of each getView call before the views it refers to are filled.
     */
    EpgViewHolder holder;

    ArrayList<ProgrammeItem> items;
    int resource;



    public ReplayEpgAdapter(Context context, int resource, ArrayList<ProgrammeItem> items) {
        super(context, resource, items);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resource = resource;
        this.items = items;
    }

    /**
     * Parses seconds, then multiplies by 1000 as a long. For example, "90000" becomes 90000000 ms,
     * 25 hours after the epoch, shown as "01:00" when the default zone is UTC. Output follows the
     * device's default time zone and locale.
     */
    @SuppressLint("SimpleDateFormat")
    private String formatTime(String timeStr){
        long epoch = Long.parseLong(timeStr) * 1000; // epoch seconds to milliseconds
        Date date = new Date(epoch);
        return new SimpleDateFormat("HH:mm").format(date);
    }

    /**
     * One row's cached views, filled once on inflation and read again whenever the row is
     * recycled.
     */
    static class EpgViewHolder {
        public ImageView logo;
        public TextView id;
        public TextView title;
        public TextView beginTime;
        public TextView endTime;
        public TextView desc;
        public TextView category;
        public TextView link;

    }

    @Override
    public ProgrammeItem getItem(int position) {
        return super.getItem(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // The position is returned as the id, so an entry's id shifts whenever earlier entries are
        // added or removed.
        return position;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        if (convertView == null) {

            holder = new EpgViewHolder();
            convertView = inflater.inflate(resource, null);
            holder.logo = convertView.findViewById(R.id.logo);
            holder.id = convertView.findViewById(R.id.id);
            holder.title = convertView.findViewById(R.id.title);
            holder.beginTime = convertView.findViewById(R.id.begintime);
            holder.endTime = convertView.findViewById(R.id.endtime);
            holder.desc = convertView.findViewById(R.id.desc);
            holder.category = convertView.findViewById(R.id.cat);
            holder.link = convertView.findViewById(R.id.link);

            convertView.setTag(holder);
        } else {
            // Rows this adapter inflated always carry an EpgViewHolder tag from their first
            // inflation.
            holder = (EpgViewHolder) convertView.getTag();
        }


        // Center-crop, then 25 px rounded corners, with the logo placeholder until the image is
        // ready; ALL caches both the fetched and the transformed image on disk.
        Glide.with(getContext()).load(items.get(position).getLogo())
                .transform(new CenterCrop(), new RoundedCorners(25))
                .placeholder(R.drawable.logo)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.logo);
        holder.id.setText(items.get(position).getId());
        holder.title.setText(items.get(position).getTitle());
        // Both times go through formatTime, so each must be a numeric seconds string; null or
        // non-numeric text makes parseLong throw NumberFormatException out of getView.
        holder.beginTime.setText(formatTime(items.get(position).getBeginTime()));
        holder.endTime.setText(formatTime(items.get(position).getEndTime()));
        holder.desc.setText(items.get(position).getDescription());
        holder.category.setText(items.get(position).getCategory());
        holder.link.setText(items.get(position).getLink());


        return convertView;

    }
}
