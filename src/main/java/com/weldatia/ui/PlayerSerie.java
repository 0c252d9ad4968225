package com.weldatia.ui;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.weldatia.R;
import com.weldatia.util.Global;

import java.nio.charset.StandardCharsets;

import app.media.IptvDatabase;

/**
 * Plays one episode started by Single_Serie or Sport_classic. CH is the stream, ID the episode, and
 * the GLOBAL_PACK_*_TOP extras describe its series. A position saved in c_movie_watched is offered
 * for resuming; Back saves the position and the series, then closes.
 */
public class PlayerSerie extends Activity {

    /** The *_TOP extras in the column order of b_ser_watched. */
    static final String[] SERIES_FIELDS = {"ID", "NAME", "LOGO", "THUMB", "TYPE", "PARENT", "MAIN", "AFFICH", "RATE", "DESCRIPTION", "ACTORS"};

    String activeCode, episodeId, channel, ip;
    String[] series = new String[SERIES_FIELDS.length];
    Global app;
    IptvDatabase db;

    private SimpleExoPlayer player;
    private PlayerView playerView;
    RelativeLayout resumeLayout;
    Button resumeButton, startButton;
    long resumePosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.player_serie);

        app = (Global) getApplicationContext();
        db = new IptvDatabase(this);
        playerView = findViewById(R.id.player_view);
        resumeLayout = findViewById(R.id.vod_layout_btn_reprendre);
        resumeButton = findViewById(R.id.vod_button_reseme);
        startButton = findViewById(R.id.vod_button_start);

        Bundle extras = getIntent().getExtras();
        activeCode = extras.getString("ACTIVECODE");
        episodeId = extras.getString("ID");
        channel = extras.getString("CH");
        ip = extras.getString("IP");
        for (int i = 0; i < SERIES_FIELDS.length; i++) {
            series[i] = extras.getString("GLOBAL_PACK_" + SERIES_FIELDS[i] + "_TOP");
        }
        ((TextView) findViewById(R.id.movie_name)).setText(extras.getString("NAME"));

        // The same user agent as PlayerMovie: a random number and the CRC32 of code*ip*id.
        String userAgent = Util.getUserAgent(this, app.randomInRange(10000, 99999)
                + Global.crc32Hex((activeCode + "*" + ip + "*" + episodeId).getBytes(StandardCharsets.UTF_8)));
        player = new SimpleExoPlayer.Builder(this).build();
        playerView.setPlayer(player);
        player.setMediaSource(new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(this, userAgent))
                .createMediaSource(MediaItem.fromUri(Uri.parse(channel))));
        player.prepare();

        // The last saved row of this episode wins; playback then waits for the resume prompt.
        if (db.getMovieWatchCount(episodeId) != 0) {
            Cursor rows = db.getMovieWatched(episodeId);
            while (rows.moveToNext()) {
                resumePosition = rows.getLong(2);
            }
            rows.close();
            resumeLayout.setVisibility(View.VISIBLE);
            resumeButton.requestFocus();
            playerView.setUseController(false);
        } else {
            player.setPlayWhenReady(true);
        }

        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                play(resumePosition);
            }
        });
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                play(0);
            }
        });
    }

    private void play(long position) {
        player.seekTo(position);
        player.setPlayWhenReady(true);
        resumeLayout.setVisibility(View.GONE);
        playerView.setUseController(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null && player.getPlayWhenReady()) {
            resumePosition = player.getCurrentPosition();
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Any position of a stream whose length is known is kept, so that Single_Serie and
            // Sport_classic show the episode's progress, a finished one at 100 %.
            long position = player.getCurrentPosition(), duration = player.getDuration();
            if (position > 0 && duration > 0) {
                db.addMovieWatched(Integer.valueOf(episodeId), (int) position, (int) duration);
            }
            db.addWatchedSeries(series[0], series[1], series[2], series[3], series[4], series[5],
                    series[6], series[7], series[8], series[9], series[10]);
            player.release();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
