package com.weldatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.weldatia.ui.Replay;
import com.weldatia.ui.Vod;
import com.weldatia.util.Global;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.locks.LockSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Replay as Vod's "r" entry starts it, behind the licence, against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReplayTest extends Activation {
    Replay open() {
        Intent intent = Activation.extras(new Intent(app, Replay.class)).putExtra("CHECK", "rep").putExtra("FILE", "rep");
        return Robolectric.buildActivity(Replay.class, intent).setup().get();
    }

    static ListView list(Replay replay, int id) {
        return replay.findViewById(id);
    }

    static boolean shows(ListView list) {
        return list.getVisibility() == View.VISIBLE && list.getCount() > 0;
    }

    @Test
    public void syncsPacksChannelsFetchesProgrammesAndPlaysOne() throws Exception {
        Replay replay = open();
        ListView packs = list(replay, R.id.listview_pack), channels = list(replay, R.id.listview_channels);
        ListView dates = list(replay, R.id.listview_dates), programmes = list(replay, R.id.listview_replay);
        waitFor(() -> packs.getCount() == 2);
        assertTrue(backend.requests().contains("/check?" + Activation.CODE + "*" + Activation.UID + "*rep*0"));
        assertTrue(new File(app.getFilesDir(), "rep.json").isFile());

        packs.performItemClick(null, 1, 1);
        waitFor(() -> shows(channels));
        assertEquals(1, channels.getCount());
        channels.performItemClick(null, 0, 0);
        waitFor(() -> shows(dates));
        assertTrue(backend.requests().contains("/rep?" + Activation.CODE + "*" + Activation.UID + "*r111"));

        dates.performItemClick(null, dates.getCount() - 1, 0);
        waitFor(() -> shows(programmes));
        programmes.performItemClick(null, programmes.getCount() - 1, 0);
        waitFor(() -> backend.requests().contains("/stream/replay-9005"));
        assertEquals("Match Highlights", ((TextView) replay.findViewById(R.id.replay_title)).getText().toString());
    }

    /** The programmes on file when REP fails: a date is the day a programme begins; Back climbs to Vod. */
    @Test
    public void datesAreBeginDaysAndBackClimbsToVod() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        try {
            failing("REP");
            long late = 1709334000L; // Fri, 1 Mar 2024 23:00 UTC, ends after midnight
            try (FileWriter file = new FileWriter(new File(app.getFilesDir(), "replay_newr101.json"))) {
                file.write("{\"data\":[" + programme(late, late + 7200) + "," + programme(late + 7200, late + 9000) + "]}");
            }
            Replay replay = open();
            ListView packs = list(replay, R.id.listview_pack), channels = list(replay, R.id.listview_channels);
            ListView dates = list(replay, R.id.listview_dates), programmes = list(replay, R.id.listview_replay);
            waitFor(() -> packs.getCount() == 2);
            packs.performItemClick(null, 0, 0);
            waitFor(() -> shows(channels));
            channels.performItemClick(null, 0, 0);
            waitFor(() -> shows(dates));
            SimpleDateFormat day = new SimpleDateFormat("EEE, d MMM");
            assertEquals(2, dates.getCount());
            assertEquals(day.format(new Date(late * 1000)), dates.getItemAtPosition(0));
            assertEquals(day.format(new Date((late + 7200) * 1000)), dates.getItemAtPosition(1));
            dates.performItemClick(null, 0, 0);
            waitFor(() -> shows(programmes));
            assertEquals(1, programmes.getCount());

            View[] steps = {dates, channels, packs};
            for (View shown : steps) {
                replay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                assertEquals(View.VISIBLE, shown.getVisibility());
            }
            replay.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            Intent vod = shadowOf(replay).getNextStartedActivity();
            assertEquals(Vod.class.getName(), vod.getComponent().getClassName());
            assertEquals(Activation.CODE, vod.getStringExtra("ACTIVECODE"));
            assertTrue(replay.isFinishing());
        } finally {
            TimeZone.setDefault(zone);
        }
    }

    /** Points that endpoint at a closed port. */
    void failing(String endpoint) throws Exception {
        app.getSharedPreferences("MyPrefsNew", 0).edit().putString(endpoint, app.encodeBase64(
                Global.aesEncrypt("http://127.0.0.1:1/" + endpoint, app.getAesKeyHash(), app.getAesIvHash()))).commit();
    }

    /** A failed REP shows no other channel's programmes: each channel keeps its own list on file. */
    @Test
    public void failedFetchShowsNoOtherChannelsProgrammes() throws Exception {
        Replay first = open();
        ListView sport = list(first, R.id.listview_pack);
        waitFor(() -> sport.getCount() == 2);
        sport.performItemClick(null, 1, 1);
        waitFor(() -> shows(list(first, R.id.listview_channels)));
        list(first, R.id.listview_channels).performItemClick(null, 0, 0);
        waitFor(() -> shows(list(first, R.id.listview_dates)));
        failing("REP");
        Replay replay = open();
        ListView packs = list(replay, R.id.listview_pack), channels = list(replay, R.id.listview_channels);
        waitFor(() -> packs.getCount() == 2);
        packs.performItemClick(null, 0, 0);
        waitFor(() -> shows(channels));
        channels.performItemClick(null, 0, 0);
        waitFor(replay::isFinishing);
        assertEquals("No file was found", ShadowToast.getTextOfLatestToast());
    }

    /** A failed update download leaves the list on file in place. */
    @Test
    public void failedUpdateDownloadKeepsTheList() throws Exception {
        try (FileWriter file = new FileWriter(new File(app.getFilesDir(), "rep.json"))) {
            file.write("{\"data\":[{\"c_iptv\":[],\"b_iptv\":[{\"id\":\"9\",\"name\":\"Kept\",\"logo\":\"\",\"parent\":\"0\",\"type\":\"1\","
                    + "\"locked\":\"0\",\"kids\":\"0\",\"sport\":\"0\"}]}]}");
        }
        new File(app.getFilesDir(), "rep.tar.gz").mkdir(); // the download cannot be written
        ListView packs = list(open(), R.id.listview_pack);
        waitFor(() -> packs.getCount() == 1);
        assertEquals("Download Failed", ShadowToast.getTextOfLatestToast());
    }

    /** The packs read in the background reach the shown list only with its notice (a layout in between throws). */
    @Test
    public void packsChangeOnlyWithTheListsNotice() {
        ListView packs = list(open(), R.id.listview_pack);
        waitFor(() -> {
            LockSupport.parkNanos(50_000_000); // the background tasks run on, the main looper stands still
            assertEquals(packs.getCount(), packs.getAdapter().getCount());
            return packs.getCount() == 2;
        });
    }

    /** The player goes with the screen when no list is on file and the screen closes. */
    @Test
    public void closingWithoutAListReleasesThePlayer() throws Exception {
        failing("CHECK");
        ActivityController<Replay> controller = Robolectric.buildActivity(Replay.class,
                Activation.extras(new Intent(app, Replay.class)).putExtra("CHECK", "rep").putExtra("FILE", "rep")).setup();
        waitFor(controller.get()::isFinishing);
        Thread playback = ((ExoPlayer) ((PlayerView) controller.get().findViewById(R.id.player_view)).getPlayer()).getPlaybackLooper().getThread();
        controller.pause().stop().destroy();
        waitFor(() -> !playback.isAlive());
    }

    static String programme(long begin, long end) {
        return "{\"id\":\"" + begin + "\",\"title\":\"t\",\"logo\":\"\",\"begintime\":\"" + begin + "\",\"endtime\":\"" + end
                + "\",\"desc\":\"d\",\"cat\":\"c\",\"link\":\"http://127.0.0.1:1/" + begin + "\"}";
    }
}
