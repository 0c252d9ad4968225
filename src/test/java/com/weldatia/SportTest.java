package com.weldatia;

import static com.weldatia.SeriesTest.names;
import static com.weldatia.SeriesTest.nextStarted;
import static com.weldatia.SeriesTest.packIntent;
import static com.weldatia.SeriesTest.seasonShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.weldatia.ui.PlayerSerie;
import com.weldatia.ui.Sport_classic;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.LocalDate;
import java.util.List;

import app.media.IptvDatabase;
import model.EpisodeItem;

/** Sport_classic against the backend stand-in, behind the licence, with sp.json as a sync leaves it. */
@RunWith(RobolectricTestRunner.class)
public class SportTest extends Activation {
    /** Sport_classic as Sport_modern opens it for a pack, with its items listed. */
    Sport_classic sportClassic(String packId) throws Exception {
        Sport_classic screen = Robolectric.buildActivity(Sport_classic.class,
                packIntent(app, backend, Sport_classic.class, "sp", packId)).setup().get();
        waitFor(() -> names(screen.findViewById(R.id.listview_series)).size() == 1);
        return screen;
    }

    /** Waits for the list that the task behind progress fills, and for that task's end (progress hidden) with the frames after it. */
    static void listed(Sport_classic screen, AdapterView<?> list, int progress, int size) {
        waitFor(VodTest.STEP, () -> names(list).size() == size && screen.findViewById(progress).getVisibility() == View.GONE);
    }

    static void back(Sport_classic screen) {
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void sportClassicListsSeasonsAndEpisodesAndStartsThePlayer() throws Exception {
        new IptvDatabase(app).addMovieWatched(812, 250, 1000);
        Sport_classic screen = sportClassic("701");
        AdapterView<?> seasons = screen.findViewById(R.id.listview_season);
        AdapterView<?> episodes = screen.findViewById(R.id.listview_episodes);
        assertEquals(List.of("Premier Cup"), names(screen.findViewById(R.id.listview_series)));

        ((AdapterView<?>) screen.findViewById(R.id.listview_series)).performItemClick(null, 0, 0);
        listed(screen, seasons, R.id.progressbar_seasson, 2);
        assertEquals("Matchday 2", seasonShown(seasons, 1));
        // The dates shown are the seasons' own (Matchday 1 was added 8 days ago, Matchday 2 4 days ago).
        TextView addedAt = screen.findViewById(R.id.movie_added_at);
        assertEquals(LocalDate.now().minusDays(8).toString(), addedAt.getText().toString());
        seasons.getOnItemSelectedListener().onItemSelected(seasons, null, 1, 1);
        assertEquals(LocalDate.now().minusDays(4).toString(), addedAt.getText().toString());

        seasons.performItemClick(null, 0, 0);
        listed(screen, episodes, R.id.progressbar_episodes, 2);
        assertTrue(backend.requests().contains("/sport?" + Activation.CODE + "*" + Activation.UID + "*721"));
        assertTrue(new File(app.getFilesDir(), "sports.json").isFile());
        assertEquals(List.of("1- Lions - Eagles", "2- Bears - Wolves"), names(episodes));
        assertEquals(25, ((EpisodeItem) episodes.getAdapter().getItem(1)).getProgress());

        episodes.performItemClick(null, 1, 1);
        Intent play = nextStarted(screen);
        assertEquals(PlayerSerie.class.getName(), play.getComponent().getClassName());
        assertEquals("812", play.getStringExtra("ID"));
        assertEquals("Football", play.getStringExtra("GENRE"));
        assertEquals("711", play.getStringExtra("GLOBAL_PACK_ID_TOP"));
        assertEquals("721", play.getStringExtra("GLOBAL_PACK_ID"));
        assertEquals("sports", play.getStringExtra("TYPE_VIDEO"));
        // CH is a stream token the stand-in accepts.
        Robolectric.buildActivity(PlayerSerie.class, play).setup();
        waitFor(() -> backend.requests().stream().anyMatch(r -> r.startsWith("/sh?812*" + Activation.CODE + "*")));
    }

    @Test
    public void sportClassicListsNoOtherSeasonsEpisodesWhenTheFetchFails() throws Exception {
        Sport_classic screen = sportClassic("701");
        AdapterView<?> seasons = screen.findViewById(R.id.listview_season), episodes = screen.findViewById(R.id.listview_episodes);
        ((AdapterView<?>) screen.findViewById(R.id.listview_series)).performItemClick(null, 0, 0);
        listed(screen, seasons, R.id.progressbar_seasson, 2);
        seasons.performItemClick(null, 0, 0);
        listed(screen, episodes, R.id.progressbar_episodes, 2);
        back(screen);
        backend.stop();
        seasons.performItemClick(null, 1, 1);
        downloadFailed();
        assertEquals(List.of(), names(episodes));
    }

    @Test
    public void sportClassicTypeOneItemOpensItsEpisodesDirectly() throws Exception {
        Sport_classic screen = sportClassic("702");
        ((AdapterView<?>) screen.findViewById(R.id.listview_series)).performItemClick(null, 0, 0);
        waitFor(() -> names(screen.findViewById(R.id.listview_episodes)).equals(List.of("1- Women's final")));
        assertTrue(backend.requests().contains("/sport?" + Activation.CODE + "*" + Activation.UID + "*712"));
    }

    @Test
    public void sportClassicBackStepsUpFromEpisodesToSeasonsToItems() throws Exception {
        Sport_classic screen = sportClassic("701");
        AdapterView<?> seasons = screen.findViewById(R.id.listview_season);
        ((AdapterView<?>) screen.findViewById(R.id.listview_series)).performItemClick(null, 0, 0);
        listed(screen, seasons, R.id.progressbar_seasson, 2);
        seasons.performItemClick(null, 0, 0);
        View episodesPanel = screen.findViewById(R.id.lin_movie_episodes);
        listed(screen, screen.findViewById(R.id.listview_episodes), R.id.progressbar_episodes, 2);

        back(screen);
        assertEquals(View.GONE, episodesPanel.getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lin_season).getVisibility());
        back(screen);
        assertEquals(View.GONE, screen.findViewById(R.id.lin_season).getVisibility());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.lin_movie_desc).getVisibility());
        assertFalse(screen.isFinishing());
        back(screen);
        assertTrue(screen.isFinishing());
    }
}
