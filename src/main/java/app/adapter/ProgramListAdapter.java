/*
 * Renders episode items in a list whose rows show a thumbnail, a progress bar and many text fields
 * such as name, genre, description, dates, duration, resolution and size. Each row is inflated
 * once and tagged with a ProgramHolder. Later getView calls read the holder back from the tag and
 * refill the bound views from the item at the given position.
 */
package app.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.weldatia.R;

import java.util.ArrayList;

import model.EpisodeItem;

public class ProgramListAdapter extends ArrayAdapter<EpisodeItem> {

    int resourceId;
    ArrayList<EpisodeItem> items;
    LayoutInflater inflater;
    /**
     * Set on each getView call to the holder of the row being filled.
     */
    ProgramHolder holder;

    public ProgramListAdapter(Context context, int resourceId, ArrayList<EpisodeItem> items) {
        super(context, resourceId, items);

        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resourceId = resourceId;
        this.items = items;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            this.holder = new ProgramHolder();
            // Inflated without a parent; the list attaches the row after getView returns.
            convertView = this.inflater.inflate(this.resourceId, null);
            this.holder.thumbImage = convertView.findViewById(R.id.thumb);
            this.holder.idText = convertView.findViewById(R.id.id);
            this.holder.nameText = convertView.findViewById(R.id.name);
            this.holder.channelText = convertView.findViewById(R.id.ch);
            this.holder.parentText = convertView.findViewById(R.id.parent);
            this.holder.langText = convertView.findViewById(R.id.lang);
            this.holder.genreText = convertView.findViewById(R.id.genre);
            this.holder.actorsText = convertView.findViewById(R.id.actors);
            this.holder.descText = convertView.findViewById(R.id.desc);
            this.holder.dateText = convertView.findViewById(R.id.date);
            this.holder.dateAddedText = convertView.findViewById(R.id.datea);
            this.holder.logoText = convertView.findViewById(R.id.logo);
            this.holder.watchedImage = convertView.findViewById(R.id.watched);

            this.holder.progressBar = convertView.findViewById(R.id.progress);
            this.holder.durationText = convertView.findViewById(R.id.dur);
            this.holder.resolutionText = convertView.findViewById(R.id.res);
            this.holder.sizeText = convertView.findViewById(R.id.size);

            // Stored in the tag so that a recycled row skips all of these lookups through the else
            // branch.
            convertView.setTag(this.holder);
        }
        else {
            this.holder = (ProgramHolder)convertView.getTag();
        }

        // The thumbnail is requested first, and the load drawable shows until it arrives. With
        // ALL, both the source and the decoded image are cached on disk. Requesting into a
        // recycled ImageView replaces the request left over from that row's previous item.
        Glide.with(getContext()).load(items.get(position).getThumb())
                .placeholder(R.drawable.load).diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(this.holder.thumbImage);

        // The animated setProgress(int, boolean) overload needs API 24 (N), so on older devices
        // the bar is not touched here. Example: a progress of 40 on a bar whose max is 100 fills
        // it to 40 percent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            this.holder.progressBar.setProgress(items.get(position).getProgress(), true);
        }
        // Each text view is set on every call, so a reused row never shows the previous episode's
        // text.
        this.holder.idText.setText(items.get(position).getId());
        this.holder.nameText.setText(items.get(position).getName());
        this.holder.channelText.setText(items.get(position).getStreamUrl());
        this.holder.parentText.setText(items.get(position).getParent());
        this.holder.langText.setText(items.get(position).getId());
        this.holder.genreText.setText(items.get(position).getGenre());
        this.holder.descText.setText(items.get(position).getDescription());
        this.holder.actorsText.setText(items.get(position).getActors());
        this.holder.dateText.setText(items.get(position).getDate());
        this.holder.dateAddedText.setText(items.get(position).getDateAdded());
        this.holder.logoText.setText(items.get(position).getLogo());
        this.holder.durationText.setText(items.get(position).getDuration());
        this.holder.resolutionText.setText(items.get(position).getResolution());
        this.holder.sizeText.setText(items.get(position).getSize());

        return convertView;
    }

    static class ProgramHolder {
        public TextView nameText;
        public TextView idText;
        public TextView channelText;
        public TextView langText;
        public TextView genreText;
        public TextView descText;
        public TextView actorsText;
        public TextView dateText;
        public TextView dateAddedText;
        public TextView logoText;
        public ImageView thumbImage;
        public TextView parentText;
        public ImageView watchedImage;

        public ProgressBar progressBar;
        public TextView durationText;
        public TextView resolutionText;
        public TextView sizeText;

    }

}
