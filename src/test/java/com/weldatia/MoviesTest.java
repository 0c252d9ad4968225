package com.weldatia;

import static com.weldatia.VodTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import app.media.IptvDatabase;

import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.ui.PlayerView;
import com.weldatia.ui.Movies_classic;
import com.weldatia.ui.Movies_modern;
import com.weldatia.ui.PlayerMovie;
import com.weldatia.ui.PlayerTrailer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Movies_classic, PlayerMovie and PlayerTrailer, started as the program starts them, on the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MoviesTest extends Activation {
    /** Movies_classic on the "Cinema" pack, opened from Movies_modern (which fetches the catalogue). */
    static Movies_classic classic() {
        Intent intent = click(start(Movies_modern.class, catalogue("movies").putExtra("PACK_ID", "102")), 0);
        Movies_classic screen = start(Movies_classic.class, intent);
        waitFor(STEP, () -> names(screen).size() == 2);
        return screen;
    }

    static List<String> names(Movies_classic screen) {
        GridView grid = screen.findViewById(R.id.gridview_movies);
        List<String> names = new ArrayList<>();
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            names.add(((model.VideoItem) grid.getAdapter().getItem(i)).getName());
        }
        return names;
    }

    static void pick(Movies_classic screen, int id, int position) {
        ((ListView) screen.findViewById(id)).performItemClick(null, position, position);
        if (id == R.id.gridview_movies) return;
        waitFor(STEP, () -> screen.findViewById(R.id.progressbar_movies).getVisibility() == View.GONE);
    }

    static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Opens the details of the grid's movie at that position and waits for them. */
    static void details(Movies_classic screen, int position, String name) {
        ((GridView) screen.findViewById(R.id.gridview_movies)).performItemClick(null, position, position);
        waitFor(STEP, () -> text(screen, R.id.movie_name).equals(name));
    }

    static Intent play() {
        Movies_classic screen = classic();
        details(screen, 0, "Night Harbour");
        screen.findViewById(R.id.play_button).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    @Test
    public void moviesClassicListsThePackByCategory() {
        Movies_classic screen = classic();
        assertEquals(List.of("Night Harbour", "The Long Road"), names(screen));
        assertEquals(6, ((ListView) screen.findViewById(R.id.listview_genre)).getAdapter().getCount());
        pick(screen, R.id.listview_genre, 4);
        waitFor(STEP, () -> names(screen).equals(List.of("The Long Road")));
        assertEquals(View.GONE, screen.findViewById(R.id.left).getVisibility());
        pick(screen, R.id.listview_genre, 1);
        waitFor(STEP, () -> names(screen).equals(List.of("Night Harbour")));
        pick(screen, R.id.listview_genre, 2);
        assertEquals("No video was found !", ShadowToast.getTextOfLatestToast());
        key(screen, KeyEvent.KEYCODE_BACK);
        assertEquals(View.VISIBLE, screen.findViewById(R.id.left).getVisibility());
    }

    @Test
    public void moviesClassicSearchesTheSelectedCategory() {
        Movies_classic screen = classic();
        SearchView search = screen.findViewById(R.id.movies_search);
        search.setQuery("harbour", true);
        waitFor(STEP, () -> names(screen).equals(List.of("Night Harbour")));
        pick(screen, R.id.listview_genre, 4);
        search.setQuery("long", true);
        waitFor(STEP, () -> names(screen).equals(List.of("The Long Road")));
        search.setQuery("harbour", true);
        waitFor(STEP, () -> screen.findViewById(R.id.progressbar_movies).getVisibility() == View.GONE);
        assertEquals(List.of(), names(screen));
        // "Recently added" is no genre: a search from it covers the pack.
        pick(screen, R.id.listview_genre, 1);
        search.setQuery("long", true);
        waitFor(STEP, () -> names(screen).equals(List.of("The Long Road")));
    }

    @Test
    public void moviesClassicButtonsActOnlyOnTheDetailsShown() {
        Movies_classic screen = classic();
        screen.findViewById(R.id.play_button).performClick();
        assertNull("no details yet", shadowOf(screen).getNextStartedActivity());
        details(screen, 0, "Night Harbour");
        key(screen, KeyEvent.KEYCODE_BACK);
        backend.stop();
        ((GridView) screen.findViewById(R.id.gridview_movies)).performItemClick(null, 1, 1);
        downloadFailed();
        assertEquals("not the last movie's details", "", text(screen, R.id.movie_name));
        screen.findViewById(R.id.play_button).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void moviesClassicPassesOverAMovieWithoutANameOrSubtitles() {
        Intent kids = click(start(Movies_modern.class, catalogue("movies").putExtra("PACK_ID", "102")), 0).putExtra("PACK_ID", "202");
        Movies_classic screen = start(Movies_classic.class, kids);
        waitFor(STEP, () -> names(screen).equals(List.of("Little Fox", "")));
        ((GridView) screen.findViewById(R.id.gridview_movies)).performItemClick(null, 1, 1);
        waitFor(STEP, () -> backend.requests().contains("/mi?" + Activation.CODE + "*" + Activation.UID + "*305"));
        pass(500);
        screen.findViewById(R.id.play_button).performClick();
        assertNull(shadowOf(screen).getNextStartedActivity());
        ((SearchView) screen.findViewById(R.id.movies_search)).setQuery("fox", true);
        waitFor(STEP, () -> names(screen).equals(List.of("Little Fox")));
    }

    @Test
    public void moviesClassicShowsTheDetailsAndOpensTrailerAndPlayer() {
        Movies_classic screen = classic();
        details(screen, 0, "Night Harbour");
        assertTrue(backend.requests().contains("/mi?" + Activation.CODE + "*" + Activation.UID + "*301"));
        assertEquals("1h 52m (1.4 GB)", text(screen, R.id.tv_dur));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.icon_united_kingdom_multi_lang).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.icon_france_multi_lang).getVisibility());
        screen.findViewById(R.id.trailer_button).performClick();
        Intent trailer = shadowOf(screen).getNextStartedActivity();
        assertEquals(PlayerTrailer.class.getName(), trailer.getComponent().getClassName());
        assertEquals(backend.url("/stream/trailer-301"), trailer.getStringExtra("VIDEO_ID"));
        screen.findViewById(R.id.play_button).performClick();
        Intent player = shadowOf(screen).getNextStartedActivity();
        assertEquals(PlayerMovie.class.getName(), player.getComponent().getClassName());
        assertTrue(player.getStringExtra("CH").startsWith(backend.url("/sh?")));
        assertEquals("Night Harbour", player.getStringExtra("NAME"));
        key(screen, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, screen.findViewById(R.id.single_movie).getVisibility());

        details(screen, 1, "The Long Road");
        screen.findViewById(R.id.trailer_button).performClick();
        assertEquals("No Trailer was found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void moviesClassicShowsAndDeletesTheWatchedMovies() {
        IptvDatabase db = new IptvDatabase(app);
        db.addMovieWatched(301, 45000, 100000);
        db.addMovieAll("301", "Night Harbour", "201", "ch", "Action", "", "", "2023", "2024-01-01", "", "", "", "7.5", "", "", "", "", "");
        Movies_classic screen = classic();
        pick(screen, R.id.listview_genre, 2);
        waitFor(STEP, () -> names(screen).equals(List.of("Night Harbour")));
        details(screen, 0, "Night Harbour");
        assertEquals("45 %", text(screen, R.id.percentage_process));
        key(screen, KeyEvent.KEYCODE_BACK);
        GridView grid = screen.findViewById(R.id.gridview_movies);
        grid.getOnItemLongClickListener().onItemLongClick(grid, null, 0, 0);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(STEP, () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Night Harbour is deleted from Still for Watching list", ShadowToast.getTextOfLatestToast());
        assertEquals(0, db.getMovieWatchCount("301"));
    }

    @Test
    public void playerMoviePlaysTheStreamAndStoresThePositionOnLeaving() {
        PlayerMovie player = start(PlayerMovie.class, play());
        waitFor(STEP, () -> backend.requests().stream().anyMatch(r -> r.startsWith("/sh?301*" + Activation.CODE + "*")));
        assertEquals(View.GONE, player.findViewById(R.id.vod_layout_btn_reprendre).getVisibility());
        Player exo = ((PlayerView) player.findViewById(R.id.player_view)).getPlayer();
        waitFor(STEP, () -> exo.getDuration() > 0);
        // One button a renderer with tracks (here audio), then "more info".
        ViewGroup buttons = player.findViewById(R.id.controls_root);
        waitFor(STEP, () -> buttons.getChildCount() == 2);
        assertEquals("Audio", ((TextView) buttons.getChildAt(0)).getText().toString());
        buttons.getChildAt(0).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        buttons.getChildAt(1).performClick();
        assertEquals(View.VISIBLE, player.findViewById(R.id.vod_layout_info).getVisibility());
        key(player, KeyEvent.KEYCODE_BACK);
        assertEquals(View.GONE, player.findViewById(R.id.vod_layout_info).getVisibility());
        // Paused first: the player thread plays the stand-in's media through far faster than the test's clock.
        exo.setPlayWhenReady(false);
        exo.seekTo(35000);
        key(player, KeyEvent.KEYCODE_BACK);
        assertEquals(player.getString(R.string.press_back_again_to_return), ShadowToast.getTextOfLatestToast());
        assertFalse(player.isFinishing());
        key(player, KeyEvent.KEYCODE_BACK);
        assertTrue(player.isFinishing());
        IptvDatabase db = new IptvDatabase(app);
        assertEquals(1, db.getMovieWatchCount("301"));
        assertEquals(1, db.getWatchedMoviesByParent(201).getCount());
    }

    @Test
    public void playerMovieStoresNothingInTheFirstHalfMinute() {
        PlayerMovie player = start(PlayerMovie.class, play());
        Player exo = ((PlayerView) player.findViewById(R.id.player_view)).getPlayer();
        waitFor(STEP, () -> exo.getDuration() > 0);
        exo.setPlayWhenReady(false);
        exo.seekTo(20000);
        key(player, KeyEvent.KEYCODE_BACK);
        key(player, KeyEvent.KEYCODE_BACK);
        assertTrue(player.isFinishing());
        assertEquals(0, new IptvDatabase(app).getMovieWatchCount("301"));
    }

    @Test
    public void playerMovieReleasesThePlayerWhenDestroyedWithoutBack() {
        ActivityController<PlayerMovie> controller = Robolectric.buildActivity(PlayerMovie.class, play().setClass(app, PlayerMovie.class)).setup();
        Player exo = ((PlayerView) controller.get().findViewById(R.id.player_view)).getPlayer();
        waitFor(STEP, () -> exo.getDuration() > 0);
        controller.pause().stop().destroy();
        assertEquals(Player.STATE_IDLE, exo.getPlaybackState());
    }

    @Test
    public void playerMovieOffersToResumeAWatchedMovie() {
        Intent intent = play();
        new IptvDatabase(app).addMovieWatched(301, 45000, 100000);
        PlayerMovie player = start(PlayerMovie.class, intent);
        View prompt = player.findViewById(R.id.vod_layout_btn_reprendre);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        Player exo = ((PlayerView) player.findViewById(R.id.player_view)).getPlayer();
        assertFalse(exo.getPlayWhenReady());
        assertEquals(45000, exo.getCurrentPosition());
        player.findViewById(R.id.vod_button_start).performClick();
        assertEquals(View.GONE, prompt.getVisibility());
        assertEquals(0, exo.getCurrentPosition());
        assertTrue(exo.getPlayWhenReady());
    }

    @Test
    public void playerTrailerPlaysTheTrailerAndBackClosesIt() {
        ActivityController<PlayerTrailer> controller = Robolectric.buildActivity(PlayerTrailer.class,
                new Intent(app, PlayerTrailer.class).putExtra("VIDEO_ID", backend.url("/stream/trailer-301"))).setup();
        PlayerTrailer trailer = controller.get();
        waitFor(STEP, () -> backend.requests().contains("/stream/trailer-301"));
        controller.pause();
        assertFalse("Home pauses the trailer", ((PlayerView) trailer.findViewById(R.id.player_view)).getPlayer().getPlayWhenReady());
        key(trailer, KeyEvent.KEYCODE_BACK);
        assertTrue(trailer.isFinishing());
    }
}
