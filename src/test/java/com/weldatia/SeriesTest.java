package com.weldatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.weldatia.ui.PlayerSerie;
import com.weldatia.ui.Series_classic;
import com.weldatia.ui.Single_Serie;
import com.weldatia.util.Global;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.media.IptvDatabase;
import backend.Backend;
import model.EpisodeItem;
import model.SeriesItem;

/** Series_classic, Single_Serie and PlayerSerie against the backend stand-in, behind the licence. */
@RunWith(RobolectricTestRunner.class)
public class SeriesTest extends Activation {
    /** The check a catalogue screen makes: the reply's sh/sk/si/ip/link, and its archive extracted as a sync leaves it. */
    static JSONObject sync(Global global, Backend backend, String file) throws Exception {
        String key = global.sha256Hex32(backend.k1()), iv = global.sha256Hex16(backend.k2());
        String query = global.encodeBase64(Global.aesEncrypt(Activation.CODE + "*" + Activation.UID + "*" + file + "*0", key, iv));
        HttpURLConnection c = (HttpURLConnection) new URL(backend.url("/check?" + query)).openConnection();
        String body;
        try (InputStream in = c.getInputStream()) {
            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        JSONObject reply = new JSONObject(Global.aesDecrypt(global.decodeBase64Text(body), key, iv)).getJSONArray("data").getJSONObject(0);
        File archive = new File(global.getFilesDir(), global.getFileName(reply.getString("link")));
        global.downloadFile(reply.getString("link"), archive);
        global.extractTarGz(archive, global.getFilesDir());
        return reply;
    }

    /** The extras Series_modern puts on Series_classic for a pack. */
    static Intent packIntent(Global global, Backend backend, Class<?> screen, String file, String packId) throws Exception {
        JSONObject reply = sync(global, backend, file);
        return Activation.extras(new Intent(global, screen)).putExtra("PACK_ID", packId).putExtra("PACK_NAME", "Pack")
                .putExtra("SH", reply.getString("sh")).putExtra("SK", reply.getString("sk")).putExtra("SI", reply.getString("si"))
                .putExtra("IP", reply.getString("ip")).putExtra("FILE", file);
    }

    static List<String> names(AdapterView<?> list) {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            names.add(item instanceof SeriesItem ? ((SeriesItem) item).getName() : ((EpisodeItem) item).getName());
        }
        return names;
    }

    /** The season name as the season row shows it, or "" when the row hides it. */
    static String seasonShown(AdapterView<?> seasons, int position) {
        TextView name = ((ListAdapter) seasons.getAdapter()).getView(position, null, seasons).findViewById(R.id.season_name);
        return name.getVisibility() == View.VISIBLE ? name.getText().toString() : "";
    }

    static Intent nextStarted(Activity activity) {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    Series_classic seriesClassic() throws Exception {
        Series_classic screen = Robolectric.buildActivity(Series_classic.class,
                packIntent(app, backend, Series_classic.class, "series", "311")).setup().get();
        AdapterView<?> grid = screen.findViewById(R.id.gridview_movies);
        waitFor(() -> names(grid).size() == 2);
        return screen;
    }

    /** Single_Serie as Series_classic opens it for "Harbour Lights", with its seasons listed. */
    Single_Serie singleSerie() throws Exception {
        Series_classic list = seriesClassic();
        ((AdapterView<?>) list.findViewById(R.id.gridview_movies)).performItemClick(null, 0, 0);
        Single_Serie screen = Robolectric.buildActivity(Single_Serie.class, nextStarted(list)).setup().get();
        waitFor(() -> names(screen.findViewById(R.id.listview_season)).size() == 2);
        return screen;
    }

    /** PlayerSerie as Single_Serie starts it for episode 611 of season 511. */
    Intent playerIntent() throws Exception {
        Single_Serie screen = singleSerie();
        AdapterView<?> episodes = screen.findViewById(R.id.listview_episodes);
        ((AdapterView<?>) screen.findViewById(R.id.listview_season)).performItemClick(null, 0, 0);
        waitFor(() -> names(episodes).size() == 2);
        episodes.performItemClick(null, 0, 0);
        return nextStarted(screen);
    }

    @Test
    public void seriesClassicListsRecentSearchesAndOpensASeries() throws Exception {
        Series_classic screen = seriesClassic();
        AdapterView<?> grid = screen.findViewById(R.id.gridview_movies);
        assertEquals(List.of("Harbour Lights", "Quiet Valley"), names(grid));
        assertTrue(((SeriesItem) grid.getAdapter().getItem(0)).isNew());

        // "Recently added": within 30 days (Quiet Valley was added 45 days ago).
        ((AdapterView<?>) screen.findViewById(R.id.listview_genre)).performItemClick(null, 1, 1);
        waitFor(() -> names(grid).equals(List.of("Harbour Lights")));

        ((SearchView) screen.findViewById(R.id.movies_search)).setQuery("valley", true);
        waitFor(() -> names(grid).equals(List.of("Quiet Valley")));

        grid.performItemClick(null, 0, 0);
        Intent open = nextStarted(screen);
        assertEquals(Single_Serie.class.getName(), open.getComponent().getClassName());
        assertEquals("412", ((SeriesItem) open.getParcelableExtra("SERIE_INFO")).getId());
        assertEquals("412", open.getStringExtra("GLOBAL_PACK_ID_TOP"));
        assertEquals(Activation.UID, open.getStringExtra("UID"));
    }

    @Test
    public void seriesClassicListsARowWithoutADateButNotAsRecent() throws Exception {
        Series_classic screen = Robolectric.buildActivity(Series_classic.class,
                packIntent(app, backend, Series_classic.class, "series", "312")).setup().get();
        AdapterView<?> grid = screen.findViewById(R.id.gridview_movies);
        waitFor(() -> names(grid).equals(List.of("Paper Kites", "Paper Boats")));
        assertFalse(((SeriesItem) grid.getAdapter().getItem(0)).isNew());
        ((AdapterView<?>) screen.findViewById(R.id.listview_genre)).performItemClick(null, 1, 1);
        waitFor(() -> names(grid).equals(List.of("Paper Boats")));
        ((SearchView) screen.findViewById(R.id.movies_search)).setQuery("paper", true);
        waitFor(() -> names(grid).equals(List.of("Paper Kites", "Paper Boats")));
    }

    @Test
    public void seriesClassicSearchNeedsThreeLettersAndShowsTheEmptyView() throws Exception {
        Series_classic screen = seriesClassic();
        AdapterView<?> grid = screen.findViewById(R.id.gridview_movies);
        SearchView search = screen.findViewById(R.id.movies_search);
        search.setQuery("zz", true);
        idle();
        assertEquals(2, names(grid).size());

        search.setQuery("zzz", true);
        // The task clears the list before it searches, so wait for its end: the empty view.
        waitFor(() -> screen.findViewById(R.id.relativeLayout_no_series).getVisibility() == View.VISIBLE);
        assertEquals(0, names(grid).size());
    }

    @Test
    public void singleSerieFetchesEpisodesWithProgressAndStartsThePlayer() throws Exception {
        new IptvDatabase(app).addMovieWatched(611, 300, 600);
        Single_Serie screen = singleSerie();
        AdapterView<?> episodes = screen.findViewById(R.id.listview_episodes);
        assertEquals(List.of("Harbour Lights", "Harbour Lights"), names(screen.findViewById(R.id.listview_season)));
        assertEquals("Season 2", seasonShown(screen.findViewById(R.id.listview_season), 1));

        ((AdapterView<?>) screen.findViewById(R.id.listview_season)).performItemClick(null, 0, 0);
        waitFor(() -> names(episodes).size() == 2);
        assertTrue(backend.requests().contains("/eps?" + Activation.CODE + "*" + Activation.UID + "*511"));
        assertTrue(new File(app.getFilesDir(), "episodes.json").isFile());
        assertEquals(List.of("1- Arrival", "2- High Tide"), names(episodes));
        assertEquals(50, ((EpisodeItem) episodes.getAdapter().getItem(0)).getProgress());
        assertEquals(0, ((EpisodeItem) episodes.getAdapter().getItem(1)).getProgress());
        assertEquals("Harbour Lights - Season 1", ((android.widget.TextView) screen.findViewById(R.id.movie_name)).getText().toString());

        episodes.performItemClick(null, 1, 1);
        Intent play = nextStarted(screen);
        assertEquals(PlayerSerie.class.getName(), play.getComponent().getClassName());
        assertEquals("612", play.getStringExtra("ID"));
        assertEquals("411", play.getStringExtra("GLOBAL_PACK_ID_TOP"));
        assertTrue(play.getStringExtra("CH").startsWith(backend.url("/sh?")));
    }

    @Test
    public void singleSerieListsNoOtherSeasonsEpisodesWhenTheFetchFails() throws Exception {
        Single_Serie screen = singleSerie();
        AdapterView<?> seasons = screen.findViewById(R.id.listview_season), episodes = screen.findViewById(R.id.listview_episodes);
        seasons.performItemClick(null, 0, 0);
        waitFor(() -> names(episodes).size() == 2);
        backend.stop();
        seasons.performItemClick(null, 1, 1);
        downloadFailed();
        assertEquals(List.of(), names(episodes));
    }

    @Test
    public void singleSerieBackClosesTheEpisodesBeforeLeaving() throws Exception {
        Single_Serie screen = singleSerie();
        ((AdapterView<?>) screen.findViewById(R.id.listview_season)).performItemClick(null, 1, 1);
        View episodes = screen.findViewById(R.id.lin_movie_episodes);
        waitFor(() -> episodes.getVisibility() == View.VISIBLE);

        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(View.GONE, episodes.getVisibility());
        assertEquals("Harbour Lights", ((android.widget.TextView) screen.findViewById(R.id.movie_name)).getText().toString());
        assertTrue(!screen.isFinishing());
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void playerSeriePlaysResumesAndSavesProgressAndSeries() throws Exception {
        Intent intent = playerIntent();
        IptvDatabase db = new IptvDatabase(app);
        db.addMovieWatched(611, 200, 500);
        ActivityController<PlayerSerie> controller = Robolectric.buildActivity(PlayerSerie.class, intent).setup();
        PlayerSerie player = controller.get();
        waitFor(() -> backend.requests().stream().anyMatch(r -> r.startsWith("/sh?611*" + Activation.CODE + "*")));
        com.google.android.exoplayer2.Player exo = ((com.google.android.exoplayer2.ui.PlayerView) player.findViewById(R.id.player_view)).getPlayer();
        waitFor(() -> exo.getDuration() > 0);
        View prompt = player.findViewById(R.id.vod_layout_btn_reprendre);
        assertEquals(View.VISIBLE, prompt.getVisibility());

        player.findViewById(R.id.vod_button_reseme).performClick();
        assertEquals(View.GONE, prompt.getVisibility());
        controller.pause();
        assertFalse("Home pauses the episode", exo.getPlayWhenReady());
        player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(player.isFinishing());
        assertEquals(2, db.getMovieWatchCount("611"));

        // The series now stands under "Still for watching".
        Series_classic list = seriesClassic();
        AdapterView<?> grid = list.findViewById(R.id.gridview_movies);
        ((AdapterView<?>) list.findViewById(R.id.listview_genre)).performItemClick(null, 2, 2);
        waitFor(() -> names(grid).equals(List.of("Harbour Lights")));
    }

    @Test
    public void playerSerieSavesNoProgressBeforeTheStreamIsKnown() throws Exception {
        Intent intent = playerIntent().putExtra("CH", backend.url("/stream/missing"));
        PlayerSerie player = Robolectric.buildActivity(PlayerSerie.class, intent).setup().get();
        assertEquals(View.GONE, player.findViewById(R.id.vod_layout_btn_reprendre).getVisibility());
        player.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, new IptvDatabase(app).getMovieWatchCount("611"));
        assertEquals(1, new IptvDatabase(app).getWatchedSeries().getCount());
    }
}
