package com.weldatia;

import static org.junit.Assert.*;

import android.database.Cursor;
import android.os.StrictMode;

import app.media.IptvDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IptvDatabaseTest {
    private final IptvDatabase db = new IptvDatabase(RuntimeEnvironment.getApplication());

    private static int count(Cursor c) {
        try (c) {
            return c.getCount();
        }
    }

    private boolean addFilm() {
        return db.addMovieAll("10", "Film", "5", "u", "Drama", "d", "a", "2020", "2021", "l", "t", "tr", "7", "0", "0", "90", "HD", "1G");
    }

    @Test
    public void favouritesLocksAndHomeEntries() {
        assertTrue(db.addFavorite("7", "News", "2", "http://s/7", "l.png", "e7", "", "0", "0", "0"));
        assertFalse(db.addFavorite("7", "News", "2", "http://s/7", "l.png", "e7", "", "0", "0", "0"));
        assertTrue(db.hasFavoriteEntry(7) && db.hasFavoriteById(7));
        assertEquals(1, count(db.getFavorites()));
        assertTrue(db.removeFavorite(7));
        assertFalse(db.hasFavoriteEntry(7) || db.removeFavorite(7));

        assertTrue(db.addChannelLock("5", "Kids", "2", "http://s/5", "l.png", "e5", "", "1", "0", "1"));
        assertTrue(db.hasChannelLockEntry(5) && db.hasChannelLockById(5));
        assertTrue(db.removeChannelLock(5));
        assertFalse(db.hasChannelLockById(5));

        // Group locks and home entries have their own key, so a group may be stored twice.
        assertTrue(db.addLockEntry("3", "Sport", "g.png", "1", "0", "0", "1", "1"));
        assertTrue(db.addLockEntry("3", "Sport", "g.png", "1", "0", "0", "1", "1"));
        assertTrue(db.hasLockEntry(3) && db.hasLockEntryForId(3));
        assertTrue(db.removeLockEntry(3));
        assertFalse(db.hasLockEntry(3));

        assertFalse(db.hasHomeItems());
        assertTrue(db.addHomeEntry("4", "Movies", "g.png", "1", "0", "0", "0", "0"));
        assertTrue(db.hasHomeItems() && db.hasHomeEntry(4) && db.hasHomeEntryForId(4));
        assertEquals(1, count(db.getHomeItems()));
        assertTrue(db.removeHomeEntry(4));
        assertFalse(db.hasHomeItems());
    }

    @Test
    public void watchedMoviesAndSeries() {
        assertTrue(db.addMovieWatched(10, 300, 5400));
        assertTrue(db.addMovieWatched(10, 600, 5400));
        assertEquals(2, db.getMovieWatchCount("10"));
        try (Cursor c = db.getMovieWatched("10")) {
            assertTrue(c.moveToLast());
            assertEquals(600, c.getInt(c.getColumnIndexOrThrow("DURATION")));
        }
        assertTrue(db.removeMovieWatched(10));
        assertEquals(0, db.getMovieWatchCount("10"));

        assertTrue(addFilm());
        assertFalse(addFilm());
        assertEquals(1, count(db.getWatchedMoviesByParent(5)));
        assertTrue(db.removeMovieAll(10));
        assertEquals(0, count(db.getWatchedMoviesByParent(5)));

        assertTrue(db.addWatchedSeries("8", "Serie", "l", "t", "s", "3", "m", "a", "7", "d", "c"));
        assertEquals(1, count(db.getWatchedSeries()));
    }

    @Test
    public void countingWatchRecordsLeavesNoCursorToFinalize() {
        List<String> leaks = new ArrayList<>();
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects()
                .penaltyListener(Runnable::run, v -> {
                    if (String.valueOf(v.getMessage()).contains("c_movie_watched")) leaks.add(v.getMessage());
                }).build());
        try {
            assertTrue(db.addMovieWatched(10, 300, 5400));
            assertEquals(1, db.getMovieWatchCount("10"));
            for (int i = 0; i < 10 && leaks.isEmpty(); i++) {
                System.gc();
                System.runFinalization();
            }
            assertEquals(List.of(), leaks);
        } finally {
            StrictMode.setVmPolicy(StrictMode.VmPolicy.LAX);
        }
    }

    @Test
    public void resetKeepsGroupLocksAndUpgradeKeepsFavourites() {
        db.addFavorite("7", "News", "2", "u", "l", "e", "", "0", "0", "0");
        db.addLockEntry("3", "Sport", "g", "1", "0", "0", "1", "1");
        db.addHomeEntry("4", "Movies", "g", "1", "0", "0", "0", "0");
        db.onUpgrade(db.getWritableDatabase(), 6, 7);
        assertTrue(db.hasFavoriteEntry(7));
        assertFalse(db.hasLockEntry(3) || db.hasHomeItems());

        db.addLockEntry("3", "Sport", "g", "1", "0", "0", "1", "1");
        db.resetDatabase();
        assertFalse(db.hasFavoriteEntry(7));
        assertTrue(db.hasLockEntry(3));
    }
}
