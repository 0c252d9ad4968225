package com.weldatia;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.weldatia.ui.Menu;
import com.weldatia.ui.Movies_classic;
import com.weldatia.ui.Movies_modern;
import com.weldatia.ui.Replay;
import com.weldatia.ui.Series_classic;
import com.weldatia.ui.Series_modern;
import com.weldatia.ui.Sport_classic;
import com.weldatia.ui.Sport_modern;
import com.weldatia.ui.Vod;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Vod and the pack carousels it opens (Movies_modern, Series_modern, Sport_modern), on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VodTest extends Activation {
    /** A wait moves the main looper's clock on by this much each round; the tasks' work runs on other threads. */
    static final Duration STEP = Duration.ofMillis(50);

    static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen)).setup().get();
    }

    /** The carousel once filled and laid out, with its centre item told. */
    static RecyclerView carousel(Activity screen) {
        waitFor(STEP, () -> {
            RecyclerView list = screen.findViewById(R.id.list_horizontal);
            return list != null && list.getAdapter() != null && list.getChildCount() > 0;
        });
        RecyclerView list = screen.findViewById(R.id.list_horizontal);
        idle(Duration.ofSeconds(1));
        return list;
    }

    /** Waits until the carousel shows that many items. */
    static void shows(Activity screen, int count) {
        waitFor(STEP, () -> carousel(screen).getAdapter().getItemCount() == count);
    }

    /** Clicks the logo of the carousel item at that adapter position and returns the screen it starts, if any. */
    static Intent click(Activity screen, int position) {
        RecyclerView list = carousel(screen);
        list.scrollToPosition(position);
        waitFor(STEP, () -> list.findViewHolderForAdapterPosition(position) != null);
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.logo).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    static void key(Activity screen, int code) {
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
        idle(Duration.ofSeconds(1));
    }

    /** Once the carousel is shown, Right past the last item, one Left and Enter: opens the item before the last, as Right stops at the last. */
    static Intent fromTheEnd(Activity screen) {
        carousel(screen);
        for (int i = 0; i < 6; i++) key(screen, KeyEvent.KEYCODE_DPAD_RIGHT);
        key(screen, KeyEvent.KEYCODE_DPAD_LEFT);
        key(screen, KeyEvent.KEYCODE_ENTER);
        return shadowOf(screen).getNextStartedActivity();
    }

    List<String> requests(String path) {
        return backend.requests().stream().filter(r -> r.startsWith(path)).collect(Collectors.toList());
    }

    /** The extras Vod puts on the screen of a catalogue. */
    static Intent catalogue(String check) {
        return Activation.extras(new Intent()).putExtra("CHECK", check).putExtra("FILE", check);
    }

    @Test
    public void vodDownloadsTheCatalogueAndShowsItsCategories() {
        Vod vod = start(Vod.class, Activation.extras(new Intent()));
        shows(vod, 5);
        assertEquals(List.of("/check?" + Activation.CODE + "*" + Activation.UID + "*vod*0"), requests("/check"));
        assertEquals(1, requests("/files/vod.tar.gz").size());
        assertTrue(new File(app.getFilesDir(), "vod.json").isFile());
        assertFalse(new File(app.getFilesDir(), "vod.tar.gz").exists());
    }

    @Test
    public void vodSkipsTheDownloadWhenItsFileIsCurrent() {
        carousel(start(Vod.class, Activation.extras(new Intent())));
        long size = new File(app.getFilesDir(), "vod.json").length();
        Vod vod = start(Vod.class, Activation.extras(new Intent()));
        waitFor(STEP, () -> requests("/check").size() == 2);
        shows(vod, 5);
        assertTrue(requests("/check").get(1).endsWith("*vod*" + size));
        assertEquals(1, requests("/files/").size());
    }

    @Test
    public void vodOpensTheScreenOfEachCategoryType() {
        Vod vod = start(Vod.class, Activation.extras(new Intent()));
        Intent movies = click(vod, 0);
        assertEquals(Movies_modern.class.getName(), movies.getComponent().getClassName());
        assertEquals("102", movies.getStringExtra("PACK_ID"));
        assertEquals("movies", movies.getStringExtra("FILE"));
        assertEquals(Activation.CODE, movies.getStringExtra("ACTIVECODE"));
        assertEquals("101", click(vod, 1).getStringExtra("PACK_ID"));
        assertEquals(Sport_modern.class.getName(), click(vod, 2).getComponent().getClassName());
        Intent replay = click(vod, 3);
        assertEquals(Replay.class.getName(), replay.getComponent().getClassName());
        assertEquals("rep", replay.getStringExtra("CHECK"));
        assertNull(click(vod, 4));
        assertEquals("Nothing to choose", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void vodKeysMoveWithinTheCarouselOpenTheCentreItemAndGoBack() {
        Vod vod = start(Vod.class, Activation.extras(new Intent()));
        carousel(vod);
        key(vod, KeyEvent.KEYCODE_ENTER);
        assertEquals(Series_modern.class.getName(), shadowOf(vod).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Replay.class.getName(), fromTheEnd(vod).getComponent().getClassName());
        key(vod, KeyEvent.KEYCODE_BACK);
        Intent menu = shadowOf(vod).getNextStartedActivity();
        assertEquals(Menu.class.getName(), menu.getComponent().getClassName());
        assertEquals(Activation.UID, menu.getStringExtra("UID"));
        assertTrue(vod.isFinishing());
    }

    /** Swipes the carousel to that position, then presses the arrow and Enter. */
    static Intent swipeThen(Activity screen, int position, int arrow) {
        carousel(screen).smoothScrollToPosition(position);
        idle(Duration.ofSeconds(1));
        key(screen, arrow);
        key(screen, KeyEvent.KEYCODE_ENTER);
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Arrows before the carousel is built do nothing; after a swipe they move on from the item it shows. */
    @Test
    public void vodArrowsWaitForTheCarouselAndFollowASwipe() {
        Vod vod = start(Vod.class, Activation.extras(new Intent()));
        key(vod, KeyEvent.KEYCODE_DPAD_LEFT);
        assertEquals(Replay.class.getName(), swipeThen(vod, 4, KeyEvent.KEYCODE_DPAD_LEFT).getComponent().getClassName());
    }

    @Test
    public void packScreensArrowsFollowASwipe() {
        assertEquals("Kids", swipeThen(start(Movies_modern.class, catalogue("movies")), 2, KeyEvent.KEYCODE_DPAD_LEFT).getStringExtra("PACK_NAME"));
        assertEquals("312", swipeThen(start(Series_modern.class, catalogue("series")), 2, KeyEvent.KEYCODE_DPAD_LEFT).getStringExtra("PACK_ID"));
        assertEquals("702", swipeThen(start(Sport_modern.class, catalogue("sp")), 0, KeyEvent.KEYCODE_DPAD_RIGHT).getStringExtra("PACK_ID"));
    }

    @Test
    public void moviesModernShowsThePacksAndOpensMoviesClassic() {
        Movies_modern packs = start(Movies_modern.class, catalogue("movies").putExtra("PACK_ID", "102"));
        shows(packs, 3);
        assertNull(click(packs, 2));
        shows(packs, 1);
        key(packs, KeyEvent.KEYCODE_BACK);
        shows(packs, 3);
        Intent classic = click(packs, 0);
        assertEquals(Movies_classic.class.getName(), classic.getComponent().getClassName());
        assertEquals("201", classic.getStringExtra("PACK_ID"));
        assertEquals("Cinema", classic.getStringExtra("PACK_NAME"));
        assertEquals("movies", classic.getStringExtra("vod_type"));
        assertTrue(classic.getStringExtra("SH").startsWith(backend.url("/sh")));
        assertNotNull(classic.getStringExtra("SK"));
        assertEquals(64, classic.getStringExtra("IP").length());
        // The opened pack stays current: the first Back reloads the root pack, the second leaves.
        key(packs, KeyEvent.KEYCODE_BACK);
        key(packs, KeyEvent.KEYCODE_BACK);
        assertEquals(Vod.class.getName(), shadowOf(packs).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Kids", fromTheEnd(start(Movies_modern.class, catalogue("movies"))).getStringExtra("PACK_NAME"));
    }

    @Test
    public void moviesModernShowsOnlyKidsPacksInKidsMode() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("mode_list", "3").commit();
        Movies_modern packs = start(Movies_modern.class, catalogue("movies").putExtra("PACK_ID", "102"));
        shows(packs, 1);
        assertEquals("Kids", click(packs, 0).getStringExtra("PACK_NAME"));
    }

    @Test
    public void seriesModernShowsThePacksAndOpensSeriesClassic() {
        Series_modern packs = start(Series_modern.class, catalogue("series").putExtra("PACK_ID", "101"));
        shows(packs, 3);
        assertNull(click(packs, 2));
        shows(packs, 1);
        Intent classic = click(packs, 0);
        assertEquals(Series_classic.class.getName(), classic.getComponent().getClassName());
        assertEquals("314", classic.getStringExtra("PACK_ID"));
        assertEquals("series", classic.getStringExtra("FILE"));
        // IP carries the reply's hash, as Movies_modern sends it, so the episode links get one.
        assertEquals(64, classic.getStringExtra("IP").length());
        assertEquals("312", fromTheEnd(start(Series_modern.class, catalogue("series"))).getStringExtra("PACK_ID"));
    }

    @Test
    public void sportModernShowsTheItemsOpensSportClassicAndKeepsACurrentFile() {
        Sport_modern items = start(Sport_modern.class, catalogue("sp"));
        shows(items, 2);
        Intent classic = click(items, 1);
        assertEquals(Sport_classic.class.getName(), classic.getComponent().getClassName());
        assertEquals("702", classic.getStringExtra("PACK_ID"));
        assertEquals(64, classic.getStringExtra("IP").length());
        assertEquals("701", fromTheEnd(start(Sport_modern.class, catalogue("sp"))).getStringExtra("PACK_ID"));
        assertEquals(1, requests("/files/").size());
    }

    /** Makes the cached file stale (its size no longer the server's) and its update unwritable, so the download fails. */
    static void staleAndUnwritable(String file) throws Exception {
        Files.writeString(new File(RuntimeEnvironment.getApplication().getFilesDir(), file + ".json").toPath(), " ", StandardOpenOption.APPEND);
        assertTrue(new File(RuntimeEnvironment.getApplication().getFilesDir(), file + ".tar.gz").mkdir());
    }

    @Test
    public void aFailedUpdateKeepsShowingTheCachedCatalogue() throws Exception {
        shows(start(Vod.class, Activation.extras(new Intent())), 5);
        shows(start(Movies_modern.class, catalogue("movies").putExtra("PACK_ID", "102")), 3);
        shows(start(Series_modern.class, catalogue("series").putExtra("PACK_ID", "101")), 3);
        shows(start(Sport_modern.class, catalogue("sp")), 2);
        for (String file : List.of("vod", "movies", "series", "sp")) staleAndUnwritable(file);
        shows(start(Vod.class, Activation.extras(new Intent())), 5);
        shows(start(Movies_modern.class, catalogue("movies").putExtra("PACK_ID", "102")), 3);
        shows(start(Series_modern.class, catalogue("series").putExtra("PACK_ID", "101")), 3);
        shows(start(Sport_modern.class, catalogue("sp")), 2);
        assertEquals("Download Failed", ShadowToast.getTextOfLatestToast());
        assertEquals(8, requests("/files/").size());
    }
}
