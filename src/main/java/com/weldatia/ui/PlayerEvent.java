/*
 * Plays the channels of one event in a full-screen ExoPlayer, with an info overlay, a channel menu
 * and a clock. onCreate reads the event's details and the chosen indices from intent extras and
 * starts a once-a-second clock. It then runs LoadEventsTask, which reads the cached events JSON
 * and hands off to LoadChannelsTask; that task parses the chosen event's channels into the shared
 * lists before startPlayback and showChannel run. All channels are joined into one playlist, so a
 * channel's list position is also the player's window index, and gestures, D-pad keys and the
 * channel list switch channels by seeking to that index. onStop releases the player and onRestart
 * rebuilds it on the channel last shown.
 */
package com.weldatia.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ConcatenatingMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.weldatia.R;
import com.weldatia.util.Global;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.ChannelGridAdapter;

import model.EventItem;
import model.EventChannelItem;

/**
 * Activity holding the player, its overlays and the parsed event; the load tasks fill the JSON
 * fields and the event and channel lists on a background thread, and everything else is touched on
 * the main thread.
 */
public class PlayerEvent extends Activity {

    Global app;
    Handler handler;
    Runnable clockTask;
    GestureDetector gestureDetector;
    /**
     * Fixed event length in minutes; every end time and progress calculation adds durationMinutes
     * * 60 seconds to eventStart, so 120 gives a 7200-second window.
     */
    int durationMinutes = 120;

    LinearLayout menuLayout, fullscreenLayout;
    ListView channelListView;
    ChannelGridAdapter channelAdapter;
    private PlayerView playerView;
    ProgressBar progressBar;
    private RelativeLayout bufferingLayout;
    /**
     * Set by the first back press and cleared 3 seconds later; a second press while it is set
     * leaves the screen.
     */
    boolean backPressed = false;

    /**
     * Either the single channel's source or a concatenation of all of them; built once per player
     * and kept until releasePlayer.
     */
    private MediaSource mediaSource;
    private SimpleExoPlayer player;
    private DataSource.Factory dataSourceFactory;
    private DefaultRenderersFactory rendererFactory;
    private DefaultTrackSelector trackSelector;
    private DefaultTrackSelector.Parameters trackSelectorParameters;

    /**
     * Takes seconds since the epoch, scales them to milliseconds and formats hours and minutes in
     * the device's default time zone; for example 3600 becomes 01:00 when that zone is UTC.
     */
    private String formatTime (Long timecode) {
        Long timestamp = Long.valueOf(timecode) * 1000;
        String result = "";
        Date d = new Date(timestamp);
        SimpleDateFormat ft =
                new SimpleDateFormat("HH:mm");
        result = ft.format(d);
        return result;
    }
    /**
     * Same seconds-to-milliseconds conversion as formatTime, but formats weekday, day and month
     * name in the default locale and time zone.
     */
    private String formatDate (Long timecode) {
        Long timestamp = Long.valueOf(timecode) * 1000;
        String result = "";
        Date d = new Date(timestamp);
        SimpleDateFormat ft =
                new SimpleDateFormat("EEE, d MMM");
        result = ft.format(d);
        return result;
    }

    TextView errorMessageView;
    String activeCode;
    String eventLogo;
    String eventName;
    String eventCompetitionName;
    String timeZoneId;
    String leftLogoUrl;
    String rightLogoUrl;
    ImageView leftLogoView;
    ImageView rightLogoView;
    /**
     * Index into the JSON data array of the event to show.
     */
    int eventPosition;
    /**
     * Index of the channel in the event's channel list; because channels are concatenated in list
     * order it is also the player's window index.
     */
    int channelPosition;
    /**
     * Event start in seconds since the epoch, as formatTime and the clock's comparison with
     * System.currentTimeMillis() / 1000 expect.
     */
    int eventStart;
    Long nowSeconds;
    String ip;

    ArrayList<EventItem> events;
    /**
     * Filled in the background by LoadChannelsTask and shared with channelAdapter, which is only
     * told of the change in onPostExecute.
     */
    ArrayList<EventChannelItem> channels;
    String currentTime;
    JSONObject eventsJson;
    JSONArray eventsArray;
    ImageView channelLogoView;
    ImageView eventLogoView;
    TextView channelNameView;
    TextView timeNowView;
    TextView eventNameLeftView;
    TextView eventNameRightView;
    TextView competitionView;
    TextView startView;
    TextView endView;
    TextView dateView;
    SimpleDateFormat timeFormat;


    /**
     * Drives the loading overlay and the info overlay from the player's state changes and errors.
     */
    private class PlayerListener implements Player.EventListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int state) {
            // 2: buffering
            if (state == Player.STATE_BUFFERING) {
                //Progressbar VISIBLE
                bufferingLayout.setVisibility(View.VISIBLE);
                // Buffering shows the loading text in white, overwriting any earlier error text in
                // the same view.
                errorMessageView.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_play_loading));
                errorMessageView.setTextColor(getResources().getColor(R.color.white));
                fullscreenLayout.setVisibility(View.VISIBLE);
            }

            // 3: ready
            if (state == Player.STATE_READY) {
                //Progressbar GONE
                bufferingLayout.setVisibility(View.GONE);
                fullscreenLayout.setVisibility(View.VISIBLE);
                // Once playback is ready the info overlay stays for 7 seconds, then hides itself.
                fullscreenLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fullscreenLayout.setVisibility(View.GONE);
                    }
                }, 7 * 1000);
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException ex) {
            // Errors reuse the same message view, with failure text in the rouge colour, and leave
            // the overlay shown with no timeout.
            errorMessageView.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_play_failed));
            errorMessageView.setTextColor(getResources().getColor(R.color.rouge));
            fullscreenLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Prepares playback of the channel at channelPosition, first creating the player and a
     * playlist of every channel of the first parsed event when no player exists. Needs events to
     * hold an event whose channel list covers channelPosition, which LoadChannelsTask checks
     * against its parsed channels before the first call.
     */
    private void startPlayback()
    {
        // The player is built only when none exists; later calls reuse it and only seek to
        // channelPosition and hand mediaSource over again.
        if ((player == null)) {
            // The user agent is a random 5-digit number followed by the CRC32 hex of the active
            // code, IP and current channel id joined with asterisks, so it stays fixed for this
            // player's lifetime even after channel switches.
            String expectedCheckSum = activeCode + "*" + ip + "*" + events.get(0).getChannels().get(channelPosition).getId();
            String userAgent = Util.getUserAgent(getBaseContext(),
                    (app.randomInRange(10000, 99999)) +
                            Global.crc32Hex(expectedCheckSum.getBytes(StandardCharsets.UTF_8))
            );

            // Connect and read timeouts are both 8000 ms, and redirects between HTTP and HTTPS are
            // followed.
            DefaultHttpDataSourceFactory httpDataSourceFactory = new DefaultHttpDataSourceFactory(
                    userAgent,
                    null,
                    8000,
                    8000,
                    true
            );

            trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder().build();
            // The default factory handles local URIs itself and passes http and https ones to
            // httpDataSourceFactory.
            dataSourceFactory = new DefaultDataSourceFactory(
                    getBaseContext(),
                    null,
                    httpDataSourceFactory
            );
            AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();

            rendererFactory = new DefaultRenderersFactory(this);
            // Lets extension decoders be used alongside the built-in ones when they are present.
            rendererFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);

            trackSelector = new DefaultTrackSelector(trackSelectionFactory);

            // Buffer durations in milliseconds: 30720 minimum, 40960 maximum, and 1024 of media
            // needed before playback starts or resumes after a stall.
            DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                    .setBufferDurationsMs(
                            30 * 1024,
                            40 * 1024,
                            1024,
                            1024
                    )
                    .build();

            trackSelector.setParameters(trackSelectorParameters);
            player = new SimpleExoPlayer.Builder(this, rendererFactory)
                    .setTrackSelector(trackSelector)
                    .setLoadControl(loadControl)
                    .build();

            // The player starts as soon as it is ready; the media itself is handed over only at
            // the end of startPlayback.
            player.addListener(new PlayerListener());
            player.setPlayWhenReady(true);
            playerView.setPlayer(player);

            int len = events.get(0).getChannels().size();
            MediaSource[] mediaSources = new MediaSource[len];

            // One progressive source per channel, in list order, so that window i plays channel i.
            for (int i = 0; i < events.get(0).getChannels().size(); i++) {
                MediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                        .createMediaSource(
                                Uri.parse(events.get(0).getChannels().get(i).getLink())
                        );
                mediaSources[i] = videoSource;
            }

            // A single channel is played directly; two or more are joined so the player can move
            // between them with seekTo.
            mediaSource = len == 1
                    ? mediaSources[0] : new ConcatenatingMediaSource(mediaSources);
        }

        // C.TIME_UNSET: no start position
        player.seekTo(channelPosition, C.TIME_UNSET);
        // prepare is told not to reset the position, so the seek just made to channelPosition is
        // kept.
        player.prepare(mediaSource, false, false);
    }

    /**
     * Frees the player and drops what was built with it so the next startPlayback rebuilds the
     * playlist; the data source and renderer factories are replaced on that rebuild.
     */
    private void releasePlayer() {
        if (player != null) {
            player.release();
            player = null;
            mediaSource = null;
            trackSelector = null;
        }
    }

    /**
     * Turns flings on the player view into channel changes.
     */
    private final class GestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return false;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2,
                               float velocityX, float velocityY) {
            boolean result = false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();


                // The larger movement picks the axis, and a fling counts only beyond 100 pixels
                // and 100 pixels per second on that axis; for example dx 150 and dy 40 at 300 px/s
                // horizontally is a rightward fling that calls seekNext.
                if (Math.abs(diffX) > Math.abs(diffY))
                {
                    if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) {
                        if (diffX > 0) {
                            seekNext();
                            result = true;
                        } else {
                            seekPrevious();
                            result = true;
                        }
                    }
                }
                else
                {
                    if (Math.abs(diffY) > 100 && Math.abs(velocityY) > 100) {
                        if (diffY > 0) {
                            onSwipeUp();
                            result = true;
                        } else {
                            onSwipeDown();
                            result = true;
                        }
                    }
                }
            } catch (Exception exception) {
                // Any exception while measuring or switching is printed and the fling is reported
                // as not handled.
                exception.printStackTrace();
            }
            return result;
        }
    }

    private void onSwipeUp() {
    }

    private void onSwipeDown() {

    }

    /**
     * Moves to the previous channel in the playlist, refreshing the overlay details before the
     * seek.
     */
    private void seekPrevious() {
        // C.INDEX_UNSET: no previous window
        if (player.getPreviousWindowIndex() != C.INDEX_UNSET || menuLayout.getVisibility() == View.VISIBLE)
        {
            showChannel(player.getPreviousWindowIndex());
            player.seekTo(player.getPreviousWindowIndex(), C.TIME_UNSET);
        }
    }

    /**
     * Moves to the next channel in the playlist, refreshing the overlay details before the seek.
     */
    private void seekNext() {
        // C.INDEX_UNSET: no next window
        if (player.getNextWindowIndex() != C.INDEX_UNSET || menuLayout.getVisibility() == View.VISIBLE)
        {
            showChannel(player.getNextWindowIndex());
            player.seekTo(player.getNextWindowIndex(), C.TIME_UNSET);
        }
    }

    /**
     * Fills the info overlay for the channel at position: the event name split into two sides, the
     * channel's name and logo, the competition, the event and side logos, and the event's start,
     * end and date. Position indexes the first event's channel list and must lie within it.
     */
    public void showChannel(int position)
    {
        eventNameLeftView.setSelected(true);
        eventNameRightView.setSelected(true);
        competitionView.setSelected(true);
        // Where eventName contains "vs." followed by one more character, the +4 skips "vs. ", so "A
        // vs. B" gives "A " on the left and "B" on the right.
        int separator = eventName.indexOf("vs.");
        // A name without "vs." is shown whole on the left.
        if (separator < 0) {
            eventNameLeftView.setText(eventName);
            eventNameRightView.setText("");
        } else {
            eventNameLeftView.setText(eventName.substring(0, separator));
            eventNameRightView.setText(eventName.substring(separator + 4));
        }

        channelNameView.setText(events.get(0).getChannels().get(position).getName());
        competitionView.setText(eventCompetitionName);

        // The event logo is center-cropped with 15-pixel rounded corners and cached on disk in
        // both original and transformed forms; the other logos use Glide's default caching.
        Glide.with(getBaseContext())
                .load(eventLogo)
                .transform(new CenterCrop(), new RoundedCorners(15))
                .placeholder(R.drawable.logo)
                .diskCacheStrategy(DiskCacheStrategy.ALL)
                .into(eventLogoView);

        Glide.with(getBaseContext())
                .load(events.get(0).getChannels().get(position).getLogo())
                .placeholder(R.drawable.logo)
                .into(channelLogoView);

        Glide
                .with(getBaseContext())
                .load(leftLogoUrl)
                .placeholder(R.drawable.logo)
                .into(leftLogoView);

        Glide
                .with(getBaseContext())
                .load(rightLogoUrl)
                .placeholder(R.drawable.logo)
                .into(rightLogoView);

        // End time is start plus durationMinutes * 60 seconds; a start of 72000 with 120 minutes
        // ends at 79200, two hours later.
        startView.setText(formatTime(Long.valueOf(eventStart)));
        endView.setText(formatTime(Long.valueOf(eventStart) + (Long.valueOf(durationMinutes) * 60)));
        dateView.setText(formatDate(Long.valueOf(eventStart)));
    }

    /**
     * Share of the event already elapsed, in whole percent. With start 1000, end 8200 and now
     * 4600, the remaining 3600 seconds times 100 divided by 7200 is 50, giving 50; the long
     * division truncates, so one second after the start gives 719900 / 7200 = 99 and a result of
     * 1. Equal start and end throw ArithmeticException, which the clock catches by showing 100.
     */
    private int progressPercent (Long start, Long end, Long now) { return 100 - Math.round((end - now) * 100 / (end - start)); }

    /**
     * Builds a GMT offset ID for the default time zone at the current moment, daylight saving
     * included. An offset of 19800000 ms gives 5 hours and 330 % 60 = 30 minutes, so GMT+05:30;
     * -12600000 ms gives GMT-03:30, because the sign is added separately and both parts are made
     * positive.
     */
    public String gmtOffset() {
        TimeZone timeZone = TimeZone.getDefault();

        GregorianCalendar gmtCalendar = new GregorianCalendar(timeZone);
        long offsetMillis = timeZone.getOffset(gmtCalendar.getTimeInMillis());
        // The unary plus leaves the value unchanged; real offsets stay far below Integer.MAX_VALUE
        // milliseconds, so the cast keeps them whole.
        int offset = (int) + offsetMillis;

        String offSetStr = String.format("%02d:%02d",
                Math.abs(offset / 3600000),
                Math.abs((offset / 60000) % 60));
        offSetStr = "GMT" + (offset >= 0 ? "+" : "-") + offSetStr;
        return offSetStr;
    }

    /**
     * Sets up a full-screen, title-less window that keeps the screen on, binds the views, reads
     * the event from the intent extras and starts the clock and the loading chain; the player is
     * only built once loading finishes.
     */
    @Override
    protected void onCreate (Bundle bundle) {
        super.onCreate(bundle);
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.player_event);
        app = (Global) getApplicationContext();

        events = new ArrayList<>();
        channels = new ArrayList<>();
        menuLayout = findViewById(R.id.ev_menu);
        channelListView = findViewById(R.id.listview_ev_channels);
        playerView = findViewById(R.id.player_view);
        bufferingLayout = findViewById(R.id.relative_layout_buffering);
        errorMessageView = findViewById(R.id.progressBar_error_message);
        fullscreenLayout = findViewById(R.id.ev_fullscreen);
        channelLogoView = findViewById(R.id.ch_logo);
        eventLogoView = findViewById(R.id.ev_logo);
        channelNameView = findViewById(R.id.ch_name);
        timeNowView = findViewById(R.id.time_now);

        eventNameLeftView = findViewById(R.id.eventName_l);
        eventNameRightView = findViewById(R.id.eventName_r);
        competitionView = findViewById(R.id.ev_competition);
        startView = findViewById(R.id.ev_start);
        endView = findViewById(R.id.ev_end);
        dateView = findViewById(R.id.ev_date);
        progressBar = findViewById(R.id.ev_progressbar);

        leftLogoView =  findViewById(R.id.img_l);
        rightLogoView =  findViewById(R.id.img_r);


        // Computed once, so the on-screen clock keeps the offset in force when the screen opened.
        timeZoneId = gmtOffset();

        //get strings
        activeCode = getIntent().getExtras().getString("ACTIVECODE");
        getIntent().getExtras().getString("eventId");
        eventLogo = getIntent().getExtras().getString("eventLogo");
        eventName = getIntent().getExtras().getString("eventName");
        eventCompetitionName = getIntent().getExtras().getString("eventCompetitionName");
        // eventStart is read in seconds since the epoch; a missing int extra reads as 0.
        eventStart = getIntent().getExtras().getInt("eventStart");
        leftLogoUrl = getIntent().getExtras().getString("logol");
        rightLogoUrl = getIntent().getExtras().getString("logor");
        // Both positions default to 0, the first channel and the first event, when absent.
        channelPosition = getIntent().getExtras().getInt("position_channel");
        eventPosition = getIntent().getExtras().getInt("position_event");
        ip = getIntent().getExtras().getString("ip");

        gestureDetector = new GestureDetector(getBaseContext(), new GestureListener());
        channelAdapter = new ChannelGridAdapter(this, R.layout.event_channel_list, channels);
        channelListView.setAdapter(channelAdapter);

        // The clock's first tick runs at once and writes to timeNowView and progressBar, so it
        // must come after the views are bound and eventStart and timeZoneId are set.
        startClock();

        // Loading runs asynchronously; the player, channel list and overlay are filled only when
        // LoadChannelsTask completes.
        new LoadEventsTask().execute();


        // The gesture detector's result decides whether the player view consumes each touch.
        playerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });

        channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a different channel switches to it; picking the one already playing
                // closes the menu and shows the overlay for 7 seconds.
                if (player.getCurrentWindowIndex() != position)
                {
                    showChannel(position);
                    player.seekTo(position, C.TIME_UNSET);
                }
                else
                {
                    menuLayout.setVisibility(View.GONE);
                    fullscreenLayout.setVisibility(View.VISIBLE);
                    fullscreenLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            fullscreenLayout.setVisibility(View.GONE);
                        }
                    }, 7 * 1000);
                }
            }
        });
    }

    /**
     * Reads the cached events file through app on a background thread and keeps its data array in
     * eventsJson and eventsArray for LoadChannelsTask.
     */
    public class LoadEventsTask extends AsyncTask<String, String, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... strings) {
            int result = 0;
            if (app.hasJsonFile("events")) {
                try {
                    eventsJson = new JSONObject(app.readJsonFile("events"));
                    eventsArray = eventsJson.getJSONArray("data");
                    // 1 signals a parsed file; 0 covers both a missing file and malformed JSON.
                    result = 1;
                } catch (JSONException e) {
                    e.getLocalizedMessage();
                    finish();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // Success chains straight into LoadChannelsTask; otherwise the screen closes after a
            // short toast.
            if (integer != 0) new LoadChannelsTask().execute(integer);
            else {
                Toast.makeText(getBaseContext(), "No file was found", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Builds the single EventItem for eventPosition with its channel list; events ends up with at
     * most one entry, which is why the rest of the code reads events.get(0).
     */
    public class LoadChannelsTask extends AsyncTask<Integer, String, Integer> {
        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work, so the lists the adapter shows
            // are emptied before they are refilled.
            events.clear();
            channels.clear();
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Integer... integers) {

            try {
                JSONObject eventObject = eventsArray.getJSONObject(eventPosition);
                EventItem item = new EventItem();
                item.setEventName(eventObject.getString("eventName"));
                item.setCompetitionName(eventObject.getString("competitionName"));
                item.setStart(eventObject.getInt("start"));
                item.setLogo(eventObject.getString("logo"));

                // A missing side logo falls back to the id of the bundled logo drawable, written
                // as a string.
                try  {
                    item.setHomeLogo(eventObject.getString("logol"));
                } catch (Exception e) {
                    item.setHomeLogo(String.valueOf(R.drawable.logo));
                    e.getLocalizedMessage();
                }

                try  {
                    item.setAwayLogo(eventObject.getString("logor"));
                } catch (Exception e) {
                    item.setAwayLogo(String.valueOf(R.drawable.logo));
                    e.getLocalizedMessage();
                }

                // The channel loop stops at the first bad entry, keeping the channels already
                // added, and the event gets the list either way.
                try {
                    JSONArray channelArray = eventObject.getJSONArray("channels");

                    for (int i = 0; i < channelArray.length(); i++) {
                        JSONObject channelObject = channelArray.getJSONObject(i);
                        EventChannelItem channelItem = new EventChannelItem();
                        channelItem.setId(channelObject.getString("idchannel"));
                        channelItem.setName(channelObject.getString("channelname"));
                        channelItem.setOrder(channelObject.getString("order"));
                        channelItem.setLogo(channelObject.getString("logo"));
                        channelItem.setLink(channelObject.getString("link"));
                        channels.add(channelItem);
                    }
                    item.setChannels(channels);
                } catch (Exception e) {
                    item.setChannels(channels);
                    Log.v("Exception", e.getMessage());
                }
                // The event is added only if its name, competition, start and logo all parse;
                // otherwise events stays empty and onPostExecute closes the screen.
                events.add(item);
            } catch (JSONException e) {
                Log.v("JSONException", e.getMessage());
            }
            return eventsArray.length();
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            // The adapter is told of the new channels only now, on the main thread.
            channelAdapter.notifyDataSetChanged();
            Log.v("eventArrayList", String.valueOf(events.size()));
            // Without the event, or without the chosen channel among its parsed channels, there
            // is nothing to play.
            if (events.isEmpty() || channelPosition >= channels.size()) {
                Toast.makeText(getBaseContext(), getResources().getString(R.string.DB_List_epg_player_exo_java_play_failed), Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            startPlayback();
            showChannel(channelPosition);
        }
    }

    /**
     * Back first closes the channel menu, then the overlay, and otherwise needs a second press
     * within 3 seconds to release the player and leave. Enter or D-pad centre shows the overlay
     * for 7 seconds or, if it is already shown, opens the menu on the current channel. D-pad up
     * and down move to the next and previous channel while the menu is closed. These keys return
     * false; all others go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (menuLayout.getVisibility() == View.VISIBLE) menuLayout.setVisibility(View.GONE);
            else if (fullscreenLayout.getVisibility() == View.VISIBLE) {
                fullscreenLayout.setVisibility(View.GONE);
            }
            else {
                if (!backPressed) {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.press_back_again_to_return), Toast.LENGTH_LONG).show();
                    backPressed = true;
                    // The 3000 ms reset is posted through fullscreenLayout onto the main thread.
                    fullscreenLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            backPressed = false;
                        }
                    }, 3000);
                } else {
                    releasePlayer();
                    finish();
                }
            }
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER){
            if (fullscreenLayout.getVisibility() == View.GONE) {
                fullscreenLayout.setVisibility(View.VISIBLE);
                fullscreenLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fullscreenLayout.setVisibility(View.GONE);
                    }
                }, 7 * 1000);
            } else {
                // While the events load there is no player and no channel to select yet.
                if (player == null) return false;
                menuLayout.setVisibility(View.VISIBLE);
                fullscreenLayout.setVisibility(View.GONE);
                menuLayout.requestFocus();
                channelListView.setSelection(player.getCurrentWindowIndex());
            }
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            if (player == null) return false;
            Log.v("WindowIndex", "current = " + player.getCurrentWindowIndex());
            Log.v("WindowIndex", "next = " + player.getNextWindowIndex());
            Log.v("WindowIndex", "--------------------------------------");
            // Up moves forward in the playlist; with the default repeat mode the last channel has
            // no next window and nothing happens.
            if (player.getNextWindowIndex() != C.INDEX_UNSET && menuLayout.getVisibility() == View.GONE) {
                showChannel(player.getNextWindowIndex());
                player.seekTo(player.getNextWindowIndex(), C.TIME_UNSET);
            }
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            if (player == null) return false;
            Log.v("WindowIndex", "current = " + player.getCurrentWindowIndex());
            Log.v("WindowIndex", "prev = " + player.getPreviousWindowIndex());
            Log.v("WindowIndex", "--------------------------------------");
            // Down moves back in the playlist; at the first channel nothing happens.
            if (player.getPreviousWindowIndex() != C.INDEX_UNSET && menuLayout.getVisibility() == View.GONE) {
                showChannel(player.getPreviousWindowIndex());
                player.seekTo(player.getPreviousWindowIndex(), C.TIME_UNSET);
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Leaving the screen releases the player, keeping the channel on show; coming back builds a new
     * one on that channel.
     */
    @Override
    protected void onStop() {
        super.onStop();
        if (player != null) channelPosition = player.getCurrentWindowIndex();
        releasePlayer();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // events is empty if loading never succeeded, in which case there is nothing to rebuild.
        if (player == null && !events.isEmpty()) startPlayback();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the once-a-second clock, which otherwise keeps reposting itself on handler.
        handler.removeCallbacks(clockTask);
    }

    /**
     * Touches that reach the activity show the overlay for 7 seconds; each touch posts its own
     * hide, so an earlier timer can hide it sooner than 7 seconds after the latest touch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        fullscreenLayout.setVisibility(View.VISIBLE);
        fullscreenLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                fullscreenLayout.setVisibility(View.GONE);
            }
        }, 7 * 1000);
        return super.onTouchEvent(event);
    }

    /**
     * Creates the handler on the calling thread's looper and runs the first tick at once; each
     * tick reposts itself after 1000 ms until onDestroy removes it.
     */
    public void startClock()
    {
        handler = new Handler();
        clockTask = new Runnable(){
            @Override
            public void run() {
                // Each tick shows hours and minutes in the zone named by timeZoneId.
                timeFormat = new SimpleDateFormat("HH:mm");
                timeFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId));
                currentTime = timeFormat.format(new Date());
                timeNowView.setText(currentTime);
                handler.postDelayed(this, 1000);

                nowSeconds = System.currentTimeMillis() / 1000;
                // The bar advances only while now lies after eventStart and at or before its end,
                // eventStart + 7200 seconds for 120 minutes; outside that window it shows 0.
                if ((nowSeconds > eventStart) && (nowSeconds <= eventStart + (Long.valueOf(durationMinutes) * 60))) {

                    try {
                        // Android 7.0 and later animate the change; older versions set the value
                        // directly.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) progressBar.setProgress(progressPercent(Long.valueOf(eventStart), (eventStart + (Long.valueOf(durationMinutes) * 60)), nowSeconds), true);
                        else progressBar.setProgress(progressPercent(Long.valueOf(eventStart), (eventStart + (Long.valueOf(durationMinutes) * 60)), nowSeconds));
                    } catch (Exception e) {
                        // If the percentage cannot be computed the bar is shown full.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) progressBar.setProgress(100, true);
                        else progressBar.setProgress(100);
                        Log.e("progressbar_err", e.getLocalizedMessage());
                    }

                }
                else
                {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) progressBar.setProgress(0, true);
                    else progressBar.setProgress(0);
                }
            }
        };
        clockTask.run();
    }
}
