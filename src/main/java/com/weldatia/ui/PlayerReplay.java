package com.weldatia.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.weldatia.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import model.ProgramItem;

/**
 * Plays one catch-up programme chosen in PlayerIPTV's replay carousel. BUNDLE holds the day's
 * programmes under "packageList_epg_replay" and "position" the chosen one; its link is played as
 * it is, with its title and times shown. Back releases the player and closes.
 */
public class PlayerReplay extends Activity {

    ArrayList<ProgramItem> programmes;
    int position;

    private SimpleExoPlayer player;
    private PlayerView playerView;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.player_replay);
        playerView = findViewById(R.id.player_view);

        programmes = (ArrayList<ProgramItem>) getIntent().getBundleExtra("BUNDLE").getSerializable("packageList_epg_replay");
        position = getIntent().getIntExtra("position", 0);
        ProgramItem programme = programmes.get(position);
        ((TextView) findViewById(R.id.replay_title)).setText(programme.getTitle());
        // begintime and endtime are epoch seconds, shown as "HH:mm - HH:mm".
        ((TextView) findViewById(R.id.replay_times)).setText(formatTime(programme.getBeginTime()) + " - " + formatTime(programme.getEndTime()));

        player = new SimpleExoPlayer.Builder(this).build();
        playerView.setPlayer(player);
        player.setMediaSource(new ProgressiveMediaSource.Factory(new DefaultDataSourceFactory(this))
                .createMediaSource(MediaItem.fromUri(Uri.parse(programme.getLink()))));
        player.prepare();
        player.setPlayWhenReady(true);
    }

    private String formatTime(String epochSeconds) {
        return new SimpleDateFormat("HH:mm").format(new Date(Long.valueOf(epochSeconds) * 1000));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (player != null && player.getPlayWhenReady()) {
            player.setPlayWhenReady(false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            player.release();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
