package com.weldatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.weldatia.ui.Events;
import com.weldatia.ui.PlayerEvent;
import com.weldatia.util.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/** Events and PlayerEvent against the backend stand-in, behind the licence. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest extends Activation {
    final File cache = new File(app.getFilesDir(), "events.json");

    /** Menu's start of Events (ACTIVECODE, UID), run until the list or the end of the screen. */
    Events open() {
        Intent intent = new Intent(app, Events.class).putExtra("ACTIVECODE", Activation.CODE).putExtra("UID", Activation.UID);
        Events events = Robolectric.buildActivity(Events.class, intent).setup().get();
        waitFor("the events list", () -> events.isFinishing()
                || events.findViewById(R.id.lin_events).getVisibility() == View.VISIBLE);
        idle();
        return events;
    }

    static RecyclerView list(Events events) {
        RecyclerView list = events.findViewById(R.id.rv_events);
        list.measure(View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1280, 720);
        return list;
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Clicks the event row, then the channel in the dialog that opens, and returns what Events started. */
    static Intent choose(Events events, int event, int channel) {
        list(events).findViewHolderForAdapterPosition(event).itemView.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getListView().performItemClick(null, channel, channel);
        return shadowOf(events).getNextStartedActivity();
    }

    @Test
    public void eventsAreFetchedCachedAndListed() throws Exception {
        Events events = open();
        assertTrue(backend.requests().toString(), backend.requests().contains("/check?" + Activation.CODE + "*" + Activation.UID + "*ip*0"));
        assertTrue(backend.requests().contains("/eve?" + Activation.CODE + "*" + Activation.UID));
        assertTrue(new String(Files.readAllBytes(cache.toPath())).contains("Bears vs. Wolves"));
        RecyclerView list = list(events);
        assertEquals(2, list.getAdapter().getItemCount());
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Lions ", text(first, R.id.eventName_l));
        assertEquals("Eagles", text(first, R.id.eventName_r));
        assertEquals("Premier Cup", text(first, R.id.competitionName));
        assertEquals("Wolves", text(list.findViewHolderForAdapterPosition(1).itemView, R.id.eventName_r));
    }

    @Test
    public void anEventOpensItsChannelsAndAChannelStartsPlayerEvent() throws Exception {
        Intent started = choose(open(), 0, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Lions vs. Eagles", text(dialog.getWindow().getDecorView(), androidx.appcompat.R.id.alertTitle));
        assertEquals(2, dialog.getListView().getAdapter().getCount());
        assertEquals(PlayerEvent.class.getName(), started.getComponent().getClassName());
        assertEquals(Activation.CODE, started.getStringExtra("ACTIVECODE"));
        assertEquals("Lions vs. Eagles", started.getStringExtra("eventName"));
        assertEquals("Premier Cup", started.getStringExtra("eventCompetitionName"));
        assertEquals(backend.url("/img/team_lions.png"), started.getStringExtra("logol"));
        assertEquals(backend.url("/img/team_eagles.png"), started.getStringExtra("logor"));
        assertEquals(1, started.getIntExtra("position_channel", -1));
        assertEquals(0, started.getIntExtra("position_event", -1));
        assertEquals("127.0.0.1", started.getStringExtra("ip"));
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - 1800 - started.getIntExtra("eventStart", 0)) < 60);
    }

    @Test
    public void withTheStandInStoppedTheListComesFromTheCache() throws Exception {
        open();
        backend.stop();
        Events events = open();
        assertFalse(events.isFinishing());
        assertEquals(2, list(events).getAdapter().getItemCount());
        // the check failed, so no ip reached the session
        assertEquals(null, choose(events, 1, 0).getStringExtra("ip"));
    }

    @Test
    public void anEventWithoutTwoSidesShowsItsWholeNameInTheListAndInPlayerEvent() throws Exception {
        open();
        backend.stop();
        Files.writeString(cache.toPath(), Files.readString(cache.toPath()).replace("Lions vs. Eagles", "Grand Prix"));
        Events events = open();
        View first = list(events).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Grand Prix", text(first, R.id.eventName_l));
        assertEquals("", text(first, R.id.eventName_r));
        PlayerEvent screen = Robolectric.buildActivity(PlayerEvent.class, choose(events, 0, 0)).setup().get();
        waitFor("the player", () -> player(screen) != null);
        assertEquals("Grand Prix", text(screen.getWindow().getDecorView(), R.id.eventName_l));
    }

    @Test
    public void aReplyThatDoesNotDecryptSkipsTheEventsAndWithoutACacheTheScreenCloses() throws Exception {
        app.getSharedPreferences("MyPrefsNew", 0).edit().putString("K1",
                app.encodeBase64(Global.aesEncrypt("another key", app.getAesKeyHash(), app.getAesIvHash()))).commit();
        Events events = open();
        assertTrue(events.isFinishing());
        assertEquals("No file was found", ShadowToast.getTextOfLatestToast());
        assertTrue(backend.requests().stream().anyMatch(r -> r.startsWith("/check?")));
        assertFalse(backend.requests().stream().anyMatch(r -> r.startsWith("/eve")));
        assertFalse(cache.exists());
    }

    /** Events' list and dialog, first event, first channel: the PlayerEvent it starts, with its player prepared. */
    PlayerEvent play() throws Exception {
        return play(choose(open(), 0, 0));
    }

    ActivityController<PlayerEvent> controller;

    PlayerEvent play(Intent intent) throws Exception {
        controller = Robolectric.buildActivity(PlayerEvent.class, intent).setup();
        PlayerEvent screen = controller.get();
        waitFor("the player", () -> player(screen) != null);
        // Robolectric's audio sink takes the stand-in's streams at once, so a
        // playing player would run on to the next channel by itself: held paused, it stays where the keys put it.
        player(screen).setPlayWhenReady(false);
        waitFor("the channels", () -> player(screen).getCurrentTimeline().getWindowCount() == 2);
        player(screen).seekTo(0, 0); // back to the first channel, in case it ran on before the pause
        return screen;
    }

    /** Waits for the channel's buffering to end (ready or failed, either shows the overlay), then hides the overlay. */
    static void settle(PlayerEvent screen) {
        waitFor("the channel", VodTest.STEP, () -> player(screen).getPlaybackState() != Player.STATE_BUFFERING);
        screen.findViewById(R.id.ev_fullscreen).setVisibility(View.GONE);
    }

    static Player player(PlayerEvent screen) {
        return ((PlayerView) screen.findViewById(R.id.player_view)).getPlayer();
    }

    @Test
    public void playerEventPlaysTheEventsChannelsWithOverlayClockAndProgress() throws Exception {
        PlayerEvent screen = play();
        View root = screen.getWindow().getDecorView();
        waitFor("the first channel's stream", () -> backend.requests().contains("/stream/event-111"));
        assertEquals(2, ((ListView) screen.findViewById(R.id.listview_ev_channels)).getAdapter().getCount());
        assertEquals(0, player(screen).getCurrentWindowIndex());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ev_fullscreen).getVisibility());
        assertEquals("Sport Arena", text(root, R.id.ch_name));
        assertEquals("Lions ", text(root, R.id.eventName_l));
        assertEquals("Eagles", text(root, R.id.eventName_r));
        assertEquals("Premier Cup", text(root, R.id.ev_competition));
        assertTrue(text(root, R.id.time_now).matches("\\d\\d:\\d\\d"));
        int progress = ((ProgressBar) screen.findViewById(R.id.ev_progressbar)).getProgress();
        assertTrue("progress " + progress, progress >= 25 && progress <= 27);
    }

    @Test
    public void keysMoveBetweenChannelsWhileTheMenuIsHiddenAndBackTwiceLeaves() throws Exception {
        PlayerEvent screen = play();
        View root = screen.getWindow().getDecorView();
        VodTest.key(screen, KeyEvent.KEYCODE_DPAD_UP);
        idle();
        assertEquals(1, player(screen).getCurrentWindowIndex());
        assertEquals("Sport Arena 2", text(root, R.id.ch_name));
        // no next channel after the last
        VodTest.key(screen, KeyEvent.KEYCODE_DPAD_UP);
        assertEquals(1, player(screen).getCurrentWindowIndex());
        // Enter twice opens the channel menu; then Up and Down leave the channel alone
        settle(screen);
        VodTest.key(screen, KeyEvent.KEYCODE_ENTER);
        VodTest.key(screen, KeyEvent.KEYCODE_ENTER);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ev_menu).getVisibility());
        VodTest.key(screen, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(1, player(screen).getCurrentWindowIndex());
        // Back closes the menu, then Down goes to the previous channel
        VodTest.key(screen, KeyEvent.KEYCODE_BACK);
        VodTest.key(screen, KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals(0, player(screen).getCurrentWindowIndex());
        assertEquals("Sport Arena", text(root, R.id.ch_name));
        // with menu and overlay closed, Back asks again, and a second Back leaves
        settle(screen);
        VodTest.key(screen, KeyEvent.KEYCODE_BACK);
        assertEquals(screen.getString(R.string.press_back_again_to_return), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        VodTest.key(screen, KeyEvent.KEYCODE_BACK);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void anEventNameWithoutVsIsShownWholeOnTheLeft() throws Exception {
        View root = play(choose(open(), 0, 0).putExtra("eventName", "Lions - Eagles")).getWindow().getDecorView();
        assertEquals("Lions - Eagles", text(root, R.id.eventName_l));
        assertEquals("", text(root, R.id.eventName_r));
    }

    @Test
    public void keysWhileTheEventsLoadWaitForThePlayer() throws Exception {
        PlayerEvent screen = Robolectric.buildActivity(PlayerEvent.class, choose(open(), 0, 0)).create().get();
        for (int code : new int[] {KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_ENTER, KeyEvent.KEYCODE_DPAD_UP, KeyEvent.KEYCODE_DPAD_DOWN}) {
            screen.onKeyDown(code, new KeyEvent(KeyEvent.ACTION_DOWN, code));
        }
        waitFor("the player", () -> player(screen) != null);
    }

    /** The events file changed after Events listed it: a channel without its order, an event without its name. */
    @Test
    public void aChangedEventsFileKeepsTheChannelsBeforeABadOneOrClosesThePlayer() throws Exception {
        Events events = open();
        Intent first = choose(events, 0, 0), second = choose(events, 0, 1), other = choose(events, 1, 0);
        String data = new String(Files.readAllBytes(cache.toPath()));
        Files.write(cache.toPath(), data.replaceAll("\"order\"\\s*:\\s*\"2\"", "\"rank\": \"2\"")
                .replaceAll("\"eventName\"\\s*:\\s*\"Bears", "\"name\": \"Bears").getBytes());
        PlayerEvent screen = Robolectric.buildActivity(PlayerEvent.class, first).setup().get();
        waitFor("the player", () -> player(screen) != null);
        assertEquals(1, ((ListView) screen.findViewById(R.id.listview_ev_channels)).getAdapter().getCount());
        assertEquals("Sport Arena", text(screen.getWindow().getDecorView(), R.id.ch_name));
        for (Intent gone : new Intent[] {other, second}) {
            PlayerEvent closed = Robolectric.buildActivity(PlayerEvent.class, gone).setup().get();
            waitFor("the end of the screen", closed::isFinishing);
            assertEquals(closed.getString(R.string.DB_List_epg_player_exo_java_play_failed), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void leavingReleasesThePlayerComingBackPlaysTheChannelAndTheEndStopsTheClock() throws Exception {
        PlayerEvent screen = play();
        VodTest.key(screen, KeyEvent.KEYCODE_DPAD_UP);
        Player before = player(screen);
        controller.pause().stop();
        controller.restart().resume();
        assertNotSame(before, player(screen));
        assertEquals(1, player(screen).getCurrentWindowIndex());
        controller.pause().stop().destroy();
        TextView clock = screen.findViewById(R.id.time_now);
        clock.setText("--:--");
        idle(Duration.ofSeconds(2));
        assertEquals("--:--", clock.getText().toString());
    }
}
