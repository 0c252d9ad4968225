package com.weldatia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.DetailedChannelAdapter;
import app.adapter.FilteredChannelAdapter;
import app.media.IptvDatabase;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.weldatia.ui.Menu;
import com.weldatia.ui.PlayerIPTV;
import com.weldatia.ui.PlayerReplay;
import com.weldatia.util.Global;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import model.ChannelEntry;
import model.ChannelItem;
import model.ProgramItem;

/** Live TV (PlayerIPTV) and PlayerReplay against the backend stand-in, begun behind the licence. */
@RunWith(RobolectricTestRunner.class)
public class PlayerIptvTest extends Activation {
    private static final String STREAM_101 = "/sh?101*" + Activation.CODE + "*127.0.0.1";
    /** A wait moves the main looper's clock on by as much as it sleeps each round. */
    private static final Duration STEP = Duration.ofMillis(10);
    private final IptvDatabase db = new IptvDatabase(app);
    private PlayerIPTV tv;

    private void pin(String pin, String securityList) {
        app.getSharedPreferences("MyPrefsNew", Context.MODE_PRIVATE).edit().putString("STORAGE_PASSWORD", pin).commit();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("security_list", securityList).commit();
    }

    /** Starts the screen as Menu does and waits for the top group level. */
    private PlayerIPTV start() {
        tv = Robolectric.buildActivity(PlayerIPTV.class, Activation.extras(new Intent(app, PlayerIPTV.class))).setup().get();
        waitFor("the groups", STEP, () -> names(list(R.id.listview_pack)).equals("Favorites|News|Sports|Kids|World|Late|"));
        return tv;
    }

    /** Opens the News group and waits for its channels with their current programmes. */
    private ListView openNews() {
        list(R.id.listview_pack).performItemClick(null, 1, 0);
        ListView channels = list(R.id.listview_channels);
        waitFor("the News channels", STEP, () -> names(channels).equals("1. News One|2. News Two|")
                && entry(channels, 1).getCurrentTitle() != null);
        return channels;
    }

    private ListView list(int id) {
        return tv.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) tv.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return tv.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static ChannelEntry entry(ListView list, int position) {
        return (ChannelEntry) list.getAdapter().getItem(position);
    }

    private static String names(ListView list) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            s.append(item instanceof ChannelItem ? ((ChannelItem) item).getName() : ((ChannelEntry) item).getName()).append('|');
        }
        return s.toString();
    }

    private void longPress(int listId, int position) {
        ListView list = list(listId);
        list.getOnItemLongClickListener().onItemLongClick(list, new View(tv), position, position);
    }

    private void click(int id) {
        tv.findViewById(id).performClick();
    }

    /** Types into the latest dialog's fields and confirms it. */
    private static void answer(String... entries) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ViewGroup fields = (ViewGroup) shadowOf(dialog).getView();
        for (int i = 0; i < entries.length; i++) ((EditText) fields.getChildAt(i)).setText(entries[i]);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private void submitPin(String pin) {
        ((EditText) tv.findViewById(R.id.password_lock)).setText(pin);
        click(R.id.btn_submit);
    }

    private boolean streamed(String request) {
        return backend.requests().contains(request);
    }

    /** The player's button with the tag buildTrackButtons gives it (10 EPG, 20 replay). */
    private View trackButton(int tag) {
        return ((ViewGroup) tv.findViewById(R.id.controls_root)).findViewWithTag(tag);
    }

    @SuppressWarnings("unchecked")
    private static String epgTitle(RecyclerView list, int position) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        RecyclerView.ViewHolder row = adapter.createViewHolder(list, 0);
        adapter.bindViewHolder(row, position);
        return ((TextView) row.itemView.findViewById(R.id.title)).getText().toString();
    }

    /** A key as the remote sends it, through the screen's views before its onKeyDown. */
    private void key(int code) {
        tv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        tv.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
    }

    @Test
    public void syncsTheLiveListAndEpgFromTheStandInThenFromTheCacheWhenItIsStopped() throws Exception {
        start();
        String who = Activation.CODE + "*" + Activation.UID;
        assertTrue(backend.requests().containsAll(java.util.List.of("/check?" + who + "*ip*0", "/files/live.tar.gz",
                "/check?" + who + "*epg*0*null", "/files/epg.tar.gz")));
        assertTrue(new File(app.getFilesDir(), "live.json").isFile());
        assertTrue(new File(app.getFilesDir(), "epg.json").isFile());
        assertFalse("the archive is deleted once extracted", new File(app.getFilesDir(), "live.tar.gz").exists());
        tv.finish();

        backend.stop();
        start();
        assertTrue(openNews().getCount() == 2);
    }

    @Test
    public void groupLevelsOpenDownToTheChannels() throws Exception {
        start();
        list(R.id.listview_pack).performItemClick(null, 4, 0);
        waitFor("World's groups", STEP, () -> shown(R.id.listview_pack_2) && names(list(R.id.listview_pack_2)).equals("Europe|"));
        assertFalse(shown(R.id.listview_pack));
        list(R.id.listview_pack_2).performItemClick(null, 0, 0);
        waitFor("Europe's channels", STEP, () -> shown(R.id.listview_channels) && names(list(R.id.listview_channels)).equals("1. Euro Live|"));
        assertEquals("Group : Europe", text(R.id.groupe_epg));
    }

    @Test
    public void aChannelPlaysFromTheStandInWithItsNameProgrammeAndStatus() throws Exception {
        start();
        openNews().performItemClick(null, 0, 0);
        // The status as the screen shows it once the player is ready: the player thread runs the
        // stand-in's media on faster than the test's clock, so a later state may already follow.
        ArrayList<String> ready = new ArrayList<>();
        ((PlayerView) tv.findViewById(R.id.player_view)).getPlayer().addListener(new Player.Listener() {
            @Override
            public void onPlaybackStateChanged(int state) {
                if (state == Player.STATE_READY) ready.add(text(R.id.textView_buffering_info_fullscreen)
                        + (tv.findViewById(R.id.progressBar_error_message).isShown() ? " and " + text(R.id.progressBar_error_message) : ""));
            }
        });
        waitFor("the stream request", STEP, () -> streamed(STREAM_101));
        assertEquals("1. News One", text(R.id.channel_name_epg));
        assertEquals("News at Noon", text(R.id.textView_current_info));
        assertEquals("Evening News", text(R.id.textView_next_info));
        waitFor("the player status", STEP, () -> !ready.isEmpty());
        assertEquals("Playing", ready.get(0));
    }

    @Test
    public void longPressMenusAddAndRemoveHomeLockAndFavourite() throws Exception {
        pin("1234", "2");
        start();
        longPress(R.id.listview_pack, 1);
        assertTrue(shown(R.id.linearLayout_options_pack));
        click(R.id.btn_add_home);
        assertTrue(db.hasHomeEntry(10));
        longPress(R.id.listview_pack, 1);
        click(R.id.btn_supp_home);
        assertFalse(db.hasHomeEntry(10));
        longPress(R.id.listview_pack, 1);
        click(R.id.btn_add_lock_b);
        assertTrue(db.hasLockEntry(10));
        assertEquals(R.drawable.lock_fully, ((ChannelItem) list(R.id.listview_pack).getAdapter().getItem(1)).getLockImage());
        longPress(R.id.listview_pack, 1);
        click(R.id.btn_supp_lock_b);
        answer("1234");
        assertFalse(db.hasLockEntry(10));

        openNews();
        longPress(R.id.listview_channels, 0);
        assertTrue(shown(R.id.linearLayout_options));
        click(R.id.btn_add_favorite);
        assertTrue(db.hasFavoriteEntry(101));
        try (Cursor favourite = db.getFavorites()) {
            assertTrue(favourite.moveToFirst());
            assertEquals("the number prefix is not stored", "News One", favourite.getString(1));
        }
        longPress(R.id.listview_channels, 0);
        click(R.id.btn_supp_favorite);
        assertFalse(db.hasFavoriteEntry(101));
        longPress(R.id.listview_channels, 0);
        click(R.id.btn_add_lock);
        assertTrue(db.hasChannelLockEntry(101));
        assertEquals(R.drawable.lock_fully, entry(list(R.id.listview_channels), 0).getLockIcon());
    }

    @Test
    public void aLockedChannelAsksForThePinAndOpensOnlyWithTheRightOne() throws Exception {
        pin("1234", "1");
        db.addChannelLock("101", "News One", "10", null, null, "epg101", "r101", "0", "0", "0");
        start();
        openNews().performItemClick(null, 0, 0);
        assertTrue(shown(R.id.relative_password_lock));
        submitPin("0000");
        assertEquals("Incorrect password", ShadowToast.getTextOfLatestToast());
        submitPin("");
        idle(Duration.ofMillis(20));
        assertTrue(shown(R.id.relative_password_lock));
        assertFalse(streamed(STREAM_101));
        submitPin("1234");
        assertFalse(shown(R.id.relative_password_lock));
        waitFor("the stream request", STEP, () -> streamed(STREAM_101));
    }

    @Test
    public void theChannelEpgListShowsTheStandInsProgrammes() throws Exception {
        start();
        openNews().performItemClick(null, 0, 0);
        waitFor("the EPG button", STEP, () -> trackButton(10) != null);
        trackButton(10).performClick();
        RecyclerView epg = tv.findViewById(R.id.rv_epg);
        waitFor("the programmes", STEP, () -> epg.getAdapter().getItemCount() == 3 && !shown(R.id.relative_layout_buffering));
        assertTrue(shown(R.id.epg_info));
        assertEquals("1. Morning News (News )", epgTitle(epg, 0));
        assertEquals("3. Evening News (News )", epgTitle(epg, 2));
    }

    @Test
    public void searchNarrowsTheChannelsToUnlockedMatches() throws Exception {
        start();
        SearchView search = tv.findViewById(R.id.iptv_search);
        search.setQuery("ne", true);
        idle(Duration.ofMillis(20));
        assertFalse("two letters do not search", shown(R.id.listview_channels));
        search.setQuery("sport", true);
        waitFor("the search", STEP, () -> !shown(R.id.relative_layout_container_list_epg));
        assertTrue(shown(R.id.listview_channels));
        assertEquals("1. Sport Arena|", names(list(R.id.listview_channels)));
        search.setQuery("late", true);
        waitFor("the search", STEP, () -> !shown(R.id.relative_layout_container_list_epg));
        assertEquals("a locked channel is not found", "", names(list(R.id.listview_channels)));
    }

    @Test
    public void eachFilterLooksThroughTheWholeListAndAnEmptyOneBringsItAllBack() throws Exception {
        start();
        Filter groups = ((DetailedChannelAdapter) list(R.id.listview_pack).getAdapter()).getFilter();
        groups.filter("sp");
        waitFor("the Sports group", STEP, () -> names(list(R.id.listview_pack)).equals("Sports|"));
        groups.filter("");
        waitFor("all groups", STEP, () -> names(list(R.id.listview_pack)).equals("Favorites|News|Sports|Kids|World|Late|"));
        openNews();
        SearchView search = tv.findViewById(R.id.iptv_search);
        search.setQuery("one", true);
        waitFor("News One", STEP, () -> names(list(R.id.listview_channels)).equals("1. News One|"));
        search.setQuery("two", true);
        waitFor("News Two", STEP, () -> names(list(R.id.listview_channels)).equals("2. News Two|"));
        ((FilteredChannelAdapter) list(R.id.listview_channels).getAdapter()).getFilter().filter("");
        waitFor("all News channels", STEP, () -> names(list(R.id.listview_channels)).equals("1. News One|2. News Two|"));
    }

    @Test
    public void aReplayProgrammeOpensPlayerReplayWhichRequestsItsLink() throws Exception {
        start();
        openNews().performItemClick(null, 0, 0);
        waitFor("the replay button", STEP, () -> trackButton(20) != null);
        trackButton(20).performClick();
        RecyclerView carousel = tv.findViewById(R.id.recycleview_replay_video);
        waitFor("the day's programmes", STEP, () -> shown(R.id.time_fullscreen_linearlayout) && carousel.getChildCount() > 0
                && text(R.id.replay_desc_title).length() > 0);
        assertTrue(backend.requests().contains("/rep?" + Activation.CODE + "*" + Activation.UID + "*r101"));
        assertTrue(new File(app.getFilesDir(), "replay.json").isFile());

        carousel.getChildAt(0).findViewById(R.id.logo).performClick();
        Intent replay = shadowOf(tv).getNextStartedActivity();
        assertEquals(PlayerReplay.class.getName(), replay.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        ArrayList<ProgramItem> day = (ArrayList<ProgramItem>) replay.getBundleExtra("BUNDLE").getSerializable("packageList_epg_replay");
        ProgramItem chosen = day.get(replay.getIntExtra("position", -1));
        assertEquals(chosen.getTitle(), ((TextView) carousel.getChildAt(0).findViewById(R.id.title)).getText().toString());

        ActivityController<PlayerReplay> controller = Robolectric.buildActivity(PlayerReplay.class, replay).setup();
        PlayerReplay player = controller.get();
        assertEquals(chosen.getTitle(), ((TextView) player.findViewById(R.id.replay_title)).getText().toString());
        String path = chosen.getLink().substring(chosen.getLink().indexOf("/stream/"));
        waitFor("the replay link request", STEP, () -> streamed(path));
        controller.pause();
        assertFalse("Home pauses the replay", ((PlayerView) player.findViewById(R.id.player_view)).getPlayer().getPlayWhenReady());
    }

    @Test
    public void remoteKeysZapInFullscreenAndBackBringsTheListsBack() throws Exception {
        start();
        ListView channels = openNews();
        channels.performItemClick(null, 0, 0);
        channels.performItemClick(null, 0, 0);
        assertFalse("a second pick goes fullscreen", shown(R.id.container_list));
        key(KeyEvent.KEYCODE_DPAD_DOWN);
        assertEquals("2. News Two", text(R.id.channel_name_epg_fullscreen));
        waitFor("News Two's stream", STEP, () -> streamed("/sh?102*" + Activation.CODE + "*127.0.0.1"));
        key(KeyEvent.KEYCODE_DPAD_UP);
        assertEquals("1. News One", text(R.id.channel_name_epg_fullscreen));
        key(KeyEvent.KEYCODE_ENTER);
        assertTrue("OK opens the fullscreen channel list", shown(R.id.fullscreen_display_bouquet_channels));
        for (int i = 0; i < 5 && !shown(R.id.container_list); i++) key(KeyEvent.KEYCODE_BACK);
        assertTrue("Back closes the overlays, then brings the lists back", shown(R.id.container_list));
    }

    @Test
    public void backFromTheTopLevelReturnsToMenu() throws Exception {
        start();
        key(KeyEvent.KEYCODE_BACK);
        Intent menu = shadowOf(tv).getNextStartedActivity();
        assertEquals(Menu.class.getName(), menu.getComponent().getClassName());
        assertEquals(Activation.CODE, menu.getStringExtra("ACTIVECODE"));
        assertEquals(Activation.UID, menu.getStringExtra("UID"));
        assertTrue(tv.isFinishing());
    }

    @Test
    public void theClockStopsWhenTheScreenIsDestroyed() throws Exception {
        ActivityController<PlayerIPTV> screen = Robolectric.buildActivity(PlayerIPTV.class,
                Activation.extras(new Intent(app, PlayerIPTV.class))).setup();
        tv = screen.get();
        screen.pause().stop().destroy();
        ((TextView) tv.findViewById(R.id.time_fullscreen_txt)).setText("");
        idle(Duration.ofSeconds(2));
        assertEquals("", text(R.id.time_fullscreen_txt));
    }

    @Test
    public void aGroupLockedByTheListAlwaysAsksButAStoredGroupLockOnlyWithSecurityOn() throws Exception {
        pin("1234", "2");
        db.addLockEntry("10", "News", null, "1", "0", "0", "0", "0");
        start();
        openNews();
        key(KeyEvent.KEYCODE_BACK);
        assertTrue(shown(R.id.listview_pack));

        list(R.id.listview_pack).performItemClick(null, 5, 0);
        answer("");
        assertEquals("there is no master PIN", "Incorrect password", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(R.id.listview_channels));
        list(R.id.listview_pack).performItemClick(null, 5, 0);
        answer("1234");
        waitFor("Late's channels", STEP, () -> names(list(R.id.listview_channels)).equals("1. Late Night|"));
    }

    @Test
    public void theFirstPinSetWhileLockingIsAskedAtOnceAndUnlocks() throws Exception {
        start();
        openNews();
        longPress(R.id.listview_channels, 0);
        click(R.id.btn_add_lock);
        answer("5678", "5678");
        assertTrue(db.hasChannelLockEntry(101));
        list(R.id.listview_channels).performItemClick(null, 0, 0);
        assertTrue(shown(R.id.relative_password_lock));
        submitPin("");
        assertTrue(shown(R.id.relative_password_lock));
        assertFalse(streamed(STREAM_101));

        longPress(R.id.listview_channels, 0);
        click(R.id.btn_supp_lock);
        submitPin("5678");
        assertFalse(db.hasChannelLockEntry(101));
        assertEquals(R.drawable.lock_empty, entry(list(R.id.listview_channels), 0).getLockIcon());
        waitFor("the stream request", STEP, () -> streamed(STREAM_101));
    }

    @Test
    public void aCheckThatDoesNotDecryptWithNoCacheClosesTheScreen() throws Exception {
        app.getSharedPreferences("MyPrefsNew", Context.MODE_PRIVATE).edit()
                .putString("K1", app.encodeBase64(Global.aesEncrypt("other", app.getAesKeyHash(), app.getAesIvHash()))).commit();
        tv = Robolectric.buildActivity(PlayerIPTV.class, Activation.extras(new Intent(app, PlayerIPTV.class))).setup().get();
        waitFor("the screen to close", STEP, () -> tv.isFinishing());
        assertEquals("Live : No file was found", ShadowToast.getTextOfLatestToast());
        assertFalse(backend.requests().contains("/files/live.tar.gz"));
        assertFalse(new File(app.getFilesDir(), "live.json").exists());
    }
}
