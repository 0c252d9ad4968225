/*
 * Binds a list of EventItem records to RecyclerView rows inflated from the event layout. Each bind
 * formats the start time from epoch seconds, splits the event name into home and away at "vs.",
 * loads the event logo and both team logos with Glide, and gives the row its own horizontal nested
 * list of the event's channels through EventChannelAdapter. EventHolder registers itself as the
 * row's click handler and, on a click, passes that event's fields to the adapter's
 * EventClickListener. Holder focus toggles the selected state of the row's three text views.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.weldatia.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import model.EventChannelItem;
import model.EventItem;

public class EventAdapter extends RecyclerView.Adapter<EventAdapter.EventHolder> {

    /**
     * Takes the clicked position plus the event's channels, id, logos, name, competition and date
     * as separate arguments, so the receiver needs no access to the list.
     */
    public interface EventClickListener {

        void onEventClick(int position,ArrayList<EventChannelItem> channels,String id,String logo,String name,String competition,int date,String homeLogo,String awayLogo);
    }

    /**
     * Read by EventHolder.onClick at click time, so assigning a new listener here also affects
     * rows already created.
     */
    public EventClickListener listener;
    ArrayList<EventItem> events;
    Context context;



    public EventAdapter(ArrayList<EventItem> events,Context context,EventClickListener listener) {
        this.events=events;
        this.context=context;
        this.listener=listener;
    }

    /**
     * The seconds are multiplied as a long, so int dates cannot overflow. For example, 3600
     * becomes 3600000 ms, shown as "01:00" when the default time zone is UTC; the pattern uses the
     * device's default zone and locale.
     */
    private String formatTime(Long time){
        long epoch = Long.valueOf(time) * 1000; // epoch seconds to milliseconds
        Date date = new Date(epoch);
        return new SimpleDateFormat("HH:mm").format(date);
    }
    @Override
    public int getItemCount() {
        return events.size();
    }



    @Override
    public void onBindViewHolder(EventHolder holder, int position) {
        EventItem event=events.get(position);
        String eventName=event.getName();
        // the name holds both sides, split at "vs."
        int index=eventName.indexOf("vs.");
        holder.time.setText(formatTime(Long.valueOf(event.getDate())));
        // For "Home vs. Away", index is 5, so home is "Home " (trailing space kept) and away
        // starts at 9, giving "Away". A name without "vs." shows whole as home, with no away.
        if (index < 0) index = eventName.length();
        holder.homeName.setText(eventName.substring(0,index));
        // The clamp keeps substring in range when "vs." ends the name. For "Home vs." (length 8),
        // index is 5 and 5+4 = 9, so the start becomes 8 and away is empty.
        holder.awayName.setText(eventName.substring(Math.min(index+4, eventName.length())));
        holder.competitionName.setText(event.getCompetition());
        // Only the event logo is cropped and rounded (15 px radius) with its own placeholder; the
        // two team logos load untransformed.
        Glide.with(context).load(event.getLogo())
                .transform(new CenterCrop(), new RoundedCorners(15))
                .placeholder(R.drawable.replay_logo)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.logo);
        Glide.with(context).load(event.getHomeLogo())
                .placeholder(R.drawable.logo)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.homeLogo);
        Glide.with(context).load(event.getAwayLogo())
                .placeholder(R.drawable.logo)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(holder.awayLogo);

        // Every bind builds a new horizontal layout manager and EventChannelAdapter for this row,
        // replacing whatever a recycled row showed before.
        ArrayList<EventChannelItem> channels=event.getChannels();
        LinearLayoutManager layoutManager = new LinearLayoutManager(holder.channelsList.getContext(), LinearLayoutManager.HORIZONTAL, false);
        EventChannelAdapter channelAdapter=new EventChannelAdapter(channels,context);

        // Tells RecyclerView that its own size does not change with the adapter's contents.
        holder.channelsList.setHasFixedSize(true);
        holder.channelsList.setLayoutManager(layoutManager);
        holder.channelsList.setAdapter(channelAdapter);

    }

    @Override
    public EventHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; passing the parent still
        // lets the layout's params be resolved against it.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.event, parent, false);
        return new EventHolder(v,listener);
    }



    /**
     * Inner rather than static so that onClick can reach the adapter's events list and listener
     * field.
     */
    public class EventHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView logo;
        public ImageView homeLogo;
        public ImageView awayLogo;
        public TextView  time;
        public TextView  homeName;
        public TextView   awayName;
        public TextView   competitionName;
        public RecyclerView channelsList;

        public EventHolder(View itemView,EventClickListener listener) {
            super(itemView);
            logo=itemView.findViewById(R.id.logoEvent);
            homeLogo= itemView.findViewById(R.id.img_l);
            awayLogo=itemView.findViewById(R.id.img_r);
            time=itemView.findViewById(R.id.eventTime);
            homeName=itemView.findViewById(R.id.eventName_l);
            awayName=itemView.findViewById(R.id.eventName_r);
            competitionName=itemView.findViewById(R.id.competitionName);
            channelsList=itemView.findViewById(R.id.rv_events_channels_logo);
            // The holder itself is the click handler, and its onClick looks up the event only when
            // a click happens.
            itemView.setOnClickListener(this);
            // The home, away and competition text views turn selected when the row gains focus and
            // unselected when it loses it.
            itemView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v,boolean hasFocus){
                    homeName.setSelected(hasFocus);
                    awayName.setSelected(hasFocus);
                    competitionName.setSelected(hasFocus);
                }
            });

        }


        @Override
        public void onClick(View v) {
            // Uses the row's adapter position at click time, not the position it was bound with,
            // and passes that event's channels, id, logo, name, competition, date and both team
            // logos.
            listener.onEventClick(getAdapterPosition(),events.get(getAdapterPosition()).getChannels(),events.get(getAdapterPosition()).getId(),events.get(getAdapterPosition()).getLogo(),events.get(getAdapterPosition()).getName(),events.get(getAdapterPosition()).getCompetition(),events.get(getAdapterPosition()).getDate(),events.get(getAdapterPosition()).getHomeLogo(),events.get(getAdapterPosition()).getAwayLogo());

        }
    }
}
