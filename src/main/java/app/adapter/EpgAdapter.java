/*
 * Binds programme-guide entries into RecyclerView rows built from the db_epg layout, with id,
 * title, description, start and end times, a progress bar and a logo. Tapping a row toggles its
 * description panel. A single selectedPosition field is shared by all rows and records the last
 * row opened by a tap, or -1 after a tap closes one.
 */
package app.adapter;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.weldatia.R;

import java.util.ArrayList;

import model.EpgItem;

public class EpgAdapter extends RecyclerView.Adapter<EpgAdapter.EpgHolder> {

    ArrayList<EpgItem> items;
    Context context;
    /**
     * Adapter position of the row whose description was last opened by a tap, or -1 when the last
     * tap closed one.
     */
    private int selectedPosition = -1;

    public EpgAdapter(ArrayList<EpgItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    @Override
    public EpgHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent so layout params apply, but not attached, because
        // RecyclerView attaches holder views itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.db_epg, parent, false);
        return new EpgHolder(view);
    }

    @Override
    public void onBindViewHolder(EpgHolder holder, int position) {
        holder.idText.setText(items.get(position).getId());
        holder.titleText.setText(items.get(position).getTitle());

        // If reading or setting the description throws, the row shows a fixed fallback text
        // instead of failing the whole bind.
        try {
            holder.descText.setText(items.get(position).getDescription());
        } catch (Exception ex) {
            holder.descText.setText("No description found");
        }

        holder.beginTimeText.setText(items.get(position).getBeginTime());
        holder.endTimeText.setText(items.get(position).getEndTime());

        // The animated setProgress overload exists only from API 24 (N); on older devices the bar
        // is not updated here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            holder.progressBar.setProgress(items.get(position).getProgress(), true);
        }

        Glide.with(context).load(items.get(position).getLogo())
                .placeholder(R.drawable.replay_logo).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.logoImage);

        // A holder marked as not recyclable is not reused for another position, so the description
        // visibility set by a tap stays with its own row.
        holder.setIsRecyclable(false);

        // Tapping a row shows its description and hides it again on a second tap
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The position is read when the tap happens rather than taken from the bind call.
                // Example: a first tap on the row at 3 opens its panel and stores 3; a second tap
                // there finds 3, hides the panel and stores -1.
                if(selectedPosition != holder.getAdapterPosition()) {
                    holder.descLayout.setVisibility(View.VISIBLE);
                    selectedPosition = holder.getAdapterPosition();
                } else {
                    holder.descLayout.setVisibility(View.GONE);
                    selectedPosition = -1;
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size() ;
    }

    public class EpgHolder extends RecyclerView.ViewHolder {

        public TextView idText, titleText, descText, beginTimeText, endTimeText;
        public ImageView logoImage;

        public ProgressBar progressBar;
        LinearLayout descLayout, rowLayout;

        public EpgHolder(View view) {
            super(view);
            idText = view.findViewById(R.id.id);
            titleText = view.findViewById(R.id.title);
            descText = view.findViewById(R.id.desc);
            beginTimeText = view.findViewById(R.id.begintime);
            endTimeText = view.findViewById(R.id.endtime);
            logoImage = view.findViewById(R.id.logo);

            progressBar = view.findViewById(R.id.progressBar_epg_full);

            descLayout = view.findViewById(R.id.lin_desc);
            rowLayout = view.findViewById(R.id.lin);
        }
    }

}
