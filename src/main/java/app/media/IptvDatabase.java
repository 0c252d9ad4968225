/*
 * Keeps the app's local SQLite store in getall.db at schema version 7, with tables for favorites,
 * locks, home entries, watched movies and watched series. Each method gets the helper's shared
 * connection through getReadableDatabase or getWritableDatabase and runs a single query, insert or
 * delete, so a caller needs nothing beyond constructing the helper with a Context. Existence
 * checks count rows with DatabaseUtils.queryNumEntries, inserts report whether SQLite accepted the
 * row, deletes report whether any row went, and Cursor getters hand back an open cursor. onCreate
 * builds the tables, and onUpgrade and resetDatabase drop some of them and call it again.
 */
package app.media;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class IptvDatabase extends SQLiteOpenHelper {
    /**
     * A device holding a lower version runs onUpgrade on the first database access, while a device
     * with no getall.db runs onCreate.
     */
    public IptvDatabase(Context context) {
        super(context, "getall.db", null, 7);
    }

    public boolean hasHomeItems() {
        // Any positive row count gives true, and an empty table gives false.
        return ((int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "b_iptv_home")) != 0;
    }

    /**
     * The ID is pasted into the where clause. A null id gives "ID = null", which matches no row,
     * so the answer is false. The same holds for every ID lookup and delete below.
     */
    public boolean hasLockEntryForId(Integer id) {
        return ((int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "b_iptv_lock", "ID = " + id)) != 0;
    }

    public Cursor getFavorites() {
        // The cursor is returned open and unread, and the caller moves it and closes it. No ORDER
        // BY is given, so row order is not fixed.
        return getWritableDatabase().rawQuery("SELECT * FROM c_iptv_favorite", null);
    }

    public boolean hasFavoriteById(Integer id) {
        // Runs the same count as hasFavoriteEntry and gives the same answer.
        return ((int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "c_iptv_favorite", "ID = " + id)) != 0;
    }

    public boolean hasChannelLockById(Integer id) {
        // Runs the same count as hasChannelLockEntry and gives the same answer.
        return ((int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "c_iptv_lock", "ID = " + id)) != 0;
    }

    /**
     * PARENT is a text column, so SQLite compares it with parent as text. A stored "5" matches parent = 5,
     * but "05" does not. Rows come highest ID first.
     */
    public Cursor getWatchedMoviesByParent(int parent) {
        return getWritableDatabase().rawQuery("SELECT * FROM c_movie_watched_all WHERE PARENT = " + parent + " ORDER BY ID DESC", null);
    }

    /**
     * Every addMovieWatched call adds its own row, so this counts watch records for the movie and
     * can exceed 1. A null movieId binds as the text "null" and matches no numeric ID.
     */
    public int getMovieWatchCount(String movieId) {
        return (int) DatabaseUtils.queryNumEntries(getWritableDatabase(), "c_movie_watched", "C_MOVIE_ID = ?", new String[]{String.valueOf(movieId)});
    }

    public Cursor getMovieWatched(String movieId) {
        // No ORDER BY is given, so the caller cannot rely on row order to find the newest watch
        // record for the movie.
        return getWritableDatabase().rawQuery("SELECT * FROM c_movie_watched WHERE C_MOVIE_ID = ?", new String[]{String.valueOf(movieId)});
    }

    /**
     * ID is the INTEGER PRIMARY KEY of c_iptv_lock, so text such as "12" is stored as 12. A second
     * lock with the same ID, or an ID that is not an integer, makes insert return -1 and this
     * method false. For example, addChannelLock("12", ...) called twice gives true and then false.
     */
    public boolean addChannelLock(String id, String name, String parent, String channel, String logo, String epgId, String vbb, String kids, String sport, String locked) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("ID", id);
        contentValues.put("NAME", name);
        contentValues.put("PARENT", parent);
        contentValues.put("CH", channel);
        contentValues.put("LOGO", logo);
        // SQLite column names ignore case, so epgid fills the EPGID column.
        contentValues.put("epgid", epgId);
        contentValues.put("VBB_VAR", vbb);
        contentValues.put("KIDS", kids);
        contentValues.put("SPORT", sport);
        contentValues.put("LOCKED", locked);
        if (writableDatabase.insert("c_iptv_lock", null, contentValues) != -1) {
            return true;
        }
        return false;
    }

    /**
     * Each call adds a new row with a fresh AUTOINCREMENT ID, so watch records for one movie pile
     * up until removeMovieWatched deletes them all. A null argument stores SQL NULL in its column.
     */
    public boolean addMovieWatched(Integer movieId, Integer duration, Integer durationAll) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("C_MOVIE_ID", movieId);
        contentValues.put("DURATION", duration);
        contentValues.put("DURATION_ALL", durationAll);
        if (writableDatabase.insert("c_movie_watched", null, contentValues) != -1) {
            return true;
        }
        return false;
    }

    public boolean removeFavorite(Integer id) {
        // ID is the primary key of c_iptv_favorite, so at most one row goes, and true means the
        // favorite existed.
        return getWritableDatabase().delete("c_iptv_favorite", "ID=" + id, null) > 0;
    }

    /**
     * duration, resolution and size go into DUR, RES and SIZE. Every column is text except ID, the
     * integer primary key, so a repeated ID is refused and the method returns false.
     */
    public boolean addMovieAll(String id, String name, String parent, String channel, String genre, String description, String actors, String date, String dateAdded, String logo, String thumb, String trailer, String rate, String multiLang, String multiSub, String duration, String resolution, String size) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("ID", id);
        contentValues.put("NAME", name);
        contentValues.put("PARENT", parent);
        contentValues.put("CH", channel);
        contentValues.put("GENRE", genre);
        contentValues.put("DESCRIPTION", description);
        contentValues.put("ACTORS", actors);
        contentValues.put("DATE", date);
        contentValues.put("DATEA", dateAdded);
        contentValues.put("LOGO", logo);
        contentValues.put("THUMB", thumb);
        contentValues.put("TRAILER", trailer);
        contentValues.put("RATE", rate);
        contentValues.put("MULTI_LANG", multiLang);
        contentValues.put("MULTI_SUB", multiSub);
        contentValues.put("DUR", duration);
        contentValues.put("RES", resolution);
        contentValues.put("SIZE", size);
        if (writableDatabase.insert("c_movie_watched_all", null, contentValues) != -1) {
            return true;
        }
        return false;
    }

    public boolean hasHomeEntry(Integer id) {
        // Same count as hasHomeEntryForId. b_iptv_home keys its rows by ID_AUTO, so one ID may
        // have several rows, and any one of them gives true.
        return ((int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "b_iptv_home", "ID = " + id)) != 0;
    }

    public boolean hasLockEntry(Integer id) {
        // Same count as hasLockEntryForId; b_iptv_lock may also hold several rows for one ID.
        return ((int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "b_iptv_lock", "ID = " + id)) != 0;
    }

    public boolean hasFavoriteEntry(Integer id) {
        // Same count as hasFavoriteById.
        return ((int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "c_iptv_favorite", "ID = " + id)) != 0;
    }

    public boolean hasChannelLockEntry(Integer id) {
        // Same count as hasChannelLockById.
        return ((int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "c_iptv_lock", "ID = " + id)) != 0;
    }

    public boolean removeHomeEntry(Integer id) {
        // Deletes every b_iptv_home row with this ID, not just one, because ID is not unique
        // there. It returns true if at least one row went.
        return getWritableDatabase().delete("b_iptv_home", "ID=" + id, null) > 0;
    }

    public boolean removeChannelLock(Integer id) {
        // ID is the primary key of c_iptv_lock, so at most one row goes.
        return getWritableDatabase().delete("c_iptv_lock", "ID=" + id, null) > 0;
    }

    public boolean removeLockEntry(Integer id) {
        // Like removeHomeEntry, this removes all b_iptv_lock rows sharing the ID.
        return getWritableDatabase().delete("b_iptv_lock", "ID=" + id, null) > 0;
    }

    /**
     * Runs by itself only when getall.db has no schema yet, and is also called from onUpgrade and
     * resetDatabase. IF NOT EXISTS keeps any table that survived those drops, with its rows and
     * its existing columns.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // c_movies_selected, b_iptv_home and b_iptv_lock key rows by ID_AUTO, so ID may repeat in
        // them. The other tables use ID as primary key and refuse a repeated value, and in
        // c_movie_watched SQLite assigns that ID itself.
        db.execSQL("create table if not exists b_ser_watched (ID integer primary key, NAME text, LOGO text, THUMB text, TYPE text, PARENT text, MAIN text, AFFICH text, RATE text, DESCRIPTION text, ACTORS text)");
        db.execSQL("create table if not exists c_movies_selected (ID_AUTO integer primary key AUTOINCREMENT NOT NULL,ID integer, NAME text, PARENT text, CH text, GENRE text, DESCRIPTION text, ACTORS text, DATE text, DATEA text, LOGO text, THUMB text,TRAILER text, RATE text,MULTI_LANG text,MULTI_SUB text)");
        db.execSQL("create table if not exists c_movie_watched_all (ID integer primary key, NAME text, PARENT text, CH text, GENRE text, DESCRIPTION text, ACTORS text, DATE text, DATEA text, LOGO text, THUMB text,TRAILER text, RATE text,MULTI_LANG text,MULTI_SUB text,DUR text,RES text,SIZE text)");
        db.execSQL("create table if not exists c_iptv_favorite (ID integer primary key, NAME text, PARENT integer, CH text, LOGO text, EPGID text, VBB_VAR text, KIDS text, SPORT text, LOCKED text)");
        // C_MOVIE_ID is not unique, so one movie can have many watch rows.
        db.execSQL("create table if not exists c_movie_watched (ID integer primary key AUTOINCREMENT NOT NULL, C_MOVIE_ID integer, DURATION integer,DURATION_ALL integer, foreign key (C_MOVIE_ID) references c_movie(ID))");
        db.execSQL("create table if not exists c_iptv_lock (ID integer primary key, NAME text, PARENT integer, CH text, LOGO text, EPGID text, VBB_VAR text, KIDS text, SPORT text, LOCKED text)");
        db.execSQL("create table if not exists b_iptv_home (ID_AUTO integer primary key AUTOINCREMENT NOT NULL ,ID integer, NAME text, LOGO text, TYPE text, PARENT text, KIDS text, SPORT text, LOCKED text)");
        db.execSQL("create table if not exists b_iptv_lock (ID_AUTO integer primary key AUTOINCREMENT NOT NULL ,ID integer, NAME text, LOGO text, TYPE text, PARENT text, KIDS text, SPORT text, LOCKED text)");
    }

    /**
     * Runs on any upgrade to version 7 and rebuilds the six dropped tables empty. c_iptv_favorite
     * and c_iptv_lock are not dropped, so favorites and channel locks keep their rows and their
     * existing column layout across the upgrade.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL(" DROP TABLE IF EXISTS c_movie_watched");
        db.execSQL(" DROP TABLE IF EXISTS c_movie_watched_all");
        db.execSQL(" DROP TABLE IF EXISTS c_movies_selected");
        db.execSQL(" DROP TABLE IF EXISTS b_ser_watched");
        db.execSQL(" DROP TABLE IF EXISTS b_iptv_home");
        db.execSQL(" DROP TABLE IF EXISTS b_iptv_lock");
        onCreate(db);
    }

    public boolean removeMovieWatched(Integer movieId) {
        // Removes every watch record for the movie, since addMovieWatched adds one row per call.
        return getWritableDatabase().delete("c_movie_watched", "C_MOVIE_ID=" + movieId, null) > 0;
    }

    public boolean removeMovieAll(Integer id) {
        // ID is the primary key of c_movie_watched_all, so at most one row goes.
        return getWritableDatabase().delete("c_movie_watched_all", "ID=" + id, null) > 0;
    }

    /**
     * Drops seven of the eight tables onCreate makes, along with further tables and two views, and
     * then calls onCreate so the dropped tables come back empty. b_iptv_lock is not in the list
     * and keeps its rows. Unlike onUpgrade, this also clears favorites and channel locks. IF
     * EXISTS turns each drop into a no-op when the object is absent.
     */
    public void resetDatabase() {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        writableDatabase.execSQL(" DROP TABLE IF EXISTS c_iptv_favorite");
        writableDatabase.execSQL(" DROP TABLE IF EXISTS c_iptv_lock");
        writableDatabase.execSQL(" DROP TABLE IF EXISTS c_movie_watched");
        writableDatabase.execSQL(" DROP TABLE IF EXISTS c_movie_watched_all");
        writableDatabase.execSQL(" DROP TABLE IF EXISTS c_movies_selected");
        writableDatabase.execSQL(" DROP TABLE IF EXISTS b_ser_watched");
        writableDatabase.execSQL(" DROP TABLE IF EXISTS b_iptv_home");
        writableDatabase.execSQL(" DROP TABLE IF EXISTS b_iptv");
        writableDatabase.execSQL(" DROP TABLE IF EXISTS b_mov");
        writableDatabase.execSQL(" DROP TABLE IF EXISTS b_rad");
        writableDatabase.execSQL(" DROP TABLE IF EXISTS b_ser");
        writableDatabase.execSQL(" DROP TABLE IF EXISTS c_iptv");
        writableDatabase.execSQL(" DROP TABLE IF EXISTS c_movie");
        writableDatabase.execSQL(" DROP TABLE IF EXISTS c_rad");
        writableDatabase.execSQL(" DROP TABLE IF EXISTS c_ser");
        writableDatabase.execSQL(" DROP TABLE IF EXISTS category");
        writableDatabase.execSQL(" DROP TABLE IF EXISTS epg");
        writableDatabase.execSQL(" DROP TABLE IF EXISTS url");
        writableDatabase.execSQL(" DROP VIEW IF EXISTS v_ch_epg_y");
        writableDatabase.execSQL(" DROP VIEW IF EXISTS view_c_movie_advanced");
        onCreate(writableDatabase);
    }

    public Cursor getHomeItems() {
        // The cursor is returned open, and the caller closes it. A repeated ID shows up as several
        // rows.
        return getWritableDatabase().rawQuery("SELECT * FROM b_iptv_home", null);
    }

    public boolean hasHomeEntryForId(Integer id) {
        // Same count as hasHomeEntry.
        return ((int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "b_iptv_home", "ID = " + id)) != 0;
    }

    public Cursor getWatchedSeries() {
        // The cursor is returned open, and the caller closes it.
        return getWritableDatabase().rawQuery("SELECT * FROM b_ser_watched", null);
    }

    public boolean addFavorite(String id, String name, String parent, String channel, String logo, String epgId, String vbb, String kids, String sport, String locked) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("ID", id);
        contentValues.put("NAME", name);
        contentValues.put("PARENT", parent);
        contentValues.put("CH", channel);
        contentValues.put("LOGO", logo);
        contentValues.put("epgid", epgId);
        contentValues.put("VBB_VAR", vbb);
        contentValues.put("KIDS", kids);
        contentValues.put("SPORT", sport);
        contentValues.put("LOCKED", locked);

        // For example, addFavorite("12", ...) stores ID 12 and returns true. A second call with
        // "12" hits the primary key, so insert returns -1, the result is false, and the first row
        // is left unchanged.
        long result = writableDatabase.insert("c_iptv_favorite", null, contentValues);

        return result != -1;
    }

    public boolean addHomeEntry(String id, String name, String logo, String type, String parent, String kids, String sport, String locked) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("ID", id);
        contentValues.put("NAME", name);
        contentValues.put("LOGO", logo);
        contentValues.put("TYPE", type);
        contentValues.put("PARENT", parent);
        contentValues.put("KIDS", kids);
        contentValues.put("SPORT", sport);
        contentValues.put("LOCKED", locked);

        // b_iptv_home has no unique ID, so a repeated ID inserts a second row. The has- checks and
        // removeHomeEntry then treat both rows as one entry.
        long result = writableDatabase.insert("b_iptv_home", null, contentValues);
        return result != -1;
    }

    public void clearSelectedMovies() {
        // Empties c_movies_selected but keeps the table. The AUTOINCREMENT counter for ID_AUTO is
        // not reset, so new rows continue numbering after the highest ID_AUTO ever used.
        getWritableDatabase().execSQL("delete from c_movies_selected");
    }

    public boolean addWatchedSeries(String id, String name, String logo, String thumb, String type, String parent, String main, String affich, String rate, String description, String actors) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("ID", id);
        contentValues.put("NAME", name);
        contentValues.put("LOGO", logo);
        contentValues.put("THUMB", thumb);
        contentValues.put("TYPE", type);
        contentValues.put("PARENT", parent);
        contentValues.put("MAIN", main);
        contentValues.put("AFFICH", affich);
        contentValues.put("RATE", rate);
        contentValues.put("DESCRIPTION", description);
        contentValues.put("ACTORS", actors);

        // ID is the primary key of b_ser_watched, so storing the same series twice returns false
        // on the second call.
        return writableDatabase.insert("b_ser_watched", null, contentValues) != -1;
    }

    public boolean addLockEntry(String id, String name, String logo, String type, String parent, String kids, String sport, String locked) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("ID", id);
        contentValues.put("NAME", name);
        contentValues.put("LOGO", logo);
        contentValues.put("TYPE", type);
        contentValues.put("PARENT", parent);
        contentValues.put("KIDS", kids);
        contentValues.put("SPORT", sport);
        contentValues.put("LOCKED", locked);

        // As in addHomeEntry, a repeated ID adds another row instead of failing.
        return writableDatabase.insert("b_iptv_lock", null, contentValues) != -1;
    }
}
