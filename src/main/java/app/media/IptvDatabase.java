package app.media;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class IptvDatabase extends SQLiteOpenHelper {
    public IptvDatabase(Context context) {
        // Opens getall.db at schema version 7. A device holding an older version goes through
        // onUpgrade on first open, which drops and rebuilds the tables listed there.
        super(context, "getall.db", (SQLiteDatabase.CursorFactory) null, 7);
    }

    public boolean hasHomeItems() {
        // True when b_iptv_home holds at least one row, whatever its ID.
        return ((int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "b_iptv_home")) != 0;
    }

    /**
     * The ID is pasted into the where clause. A null num gives "ID = null", which matches no row,
     * so the answer is false. The same holds for every ID lookup and delete below.
     */
    public boolean hasLockEntryForId(Integer num) {
        return ((int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "b_iptv_lock", "ID = " + num)) != 0;
    }

    /**
     * The caller owns the returned cursor and must close it.
     */
    public Cursor getFavorites() {
        return getWritableDatabase().rawQuery("SELECT * FROM c_iptv_favorite", null);
    }

    public boolean hasFavoriteById(Integer num) {
        return ((int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "c_iptv_favorite", "ID = " + num)) != 0;
    }

    public boolean hasChannelLockById(Integer num) {
        return ((int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "c_iptv_lock", "ID = " + num)) != 0;
    }

    /**
     * PARENT is a text column, so SQLite compares it with i as text. A stored "5" matches i = 5,
     * but "05" does not. Rows come highest ID first.
     */
    public Cursor getWatchedMoviesByParent(int i) {
        return getWritableDatabase().rawQuery("SELECT * FROM c_movie_watched_all WHERE PARENT = " + i + " ORDER BY ID DESC", null);
    }

    /**
     * Every addMovieWatched call adds its own row, so this counts watch records for the movie and
     * can exceed 1. A null str binds as the text "null" and matches no numeric ID.
     */
    public int getMovieWatchCount(String str) {
        return (int) DatabaseUtils.queryNumEntries(getWritableDatabase(), "c_movie_watched", "C_MOVIE_ID = ?", new String[]{String.valueOf(str)});
    }

    public Cursor getMovieWatched(String str) {
        return getWritableDatabase().rawQuery("SELECT * FROM c_movie_watched WHERE C_MOVIE_ID = ?", new String[]{String.valueOf(str)});
    }

    /**
     * ID fills an integer primary key. A repeated ID, or one that is not an integer, makes insert
     * fail, and the method returns false instead of throwing.
     */
    public boolean addChannelLock(String str, String str2, String str3, String str4, String str5, String str6, String str7, String str8, String str9, String str10) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("ID", str);
        contentValues.put("NAME", str2);
        contentValues.put("PARENT", str3);
        contentValues.put("CH", str4);
        contentValues.put("LOGO", str5);
        // SQLite column names ignore case, so "epgid" fills the EPGID column.
        contentValues.put("epgid", str6);
        contentValues.put("VBB_VAR", str7);
        contentValues.put("KIDS", str8);
        contentValues.put("SPORT", str9);
        contentValues.put("LOCKED", str10);
        if (Long.valueOf(writableDatabase.insert("c_iptv_lock", null, contentValues)).longValue() != -1) {
            return true;
        }
        return false;
    }

    /**
     * ID is AUTOINCREMENT, so each call appends a row, even for a movie already recorded.
     */
    public boolean addMovieWatched(Integer num, Integer num2, Integer num3) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("C_MOVIE_ID", num);
        contentValues.put("DURATION", num2);
        contentValues.put("DURATION_ALL", num3);
        if (Long.valueOf(writableDatabase.insert("c_movie_watched", null, contentValues)).longValue() != -1) {
            return true;
        }
        return false;
    }

    public boolean removeFavorite(Integer num) {
        return getWritableDatabase().delete("c_iptv_favorite", "ID=" + num, null) > 0;
    }

    /**
     * Keyed on ID, so adding the same movie twice returns false and keeps the first row.
     */
    public boolean addMovieAll(String str, String str2, String str3, String str4, String str5, String str6, String str7, String str8, String str9, String str10, String str11, String str12, String str13, String str14, String str15, String str16, String str17, String str18) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("ID", str);
        contentValues.put("NAME", str2);
        contentValues.put("PARENT", str3);
        contentValues.put("CH", str4);
        contentValues.put("GENRE", str5);
        contentValues.put("DESCRIPTION", str6);
        contentValues.put("ACTORS", str7);
        contentValues.put("DATE", str8);
        contentValues.put("DATEA", str9);
        contentValues.put("LOGO", str10);
        contentValues.put("THUMB", str11);
        contentValues.put("TRAILER", str12);
        contentValues.put("RATE", str13);
        contentValues.put("MULTI_LANG", str14);
        contentValues.put("MULTI_SUB", str15);
        contentValues.put("DUR", str16);
        contentValues.put("RES", str17);
        contentValues.put("SIZE", str18);
        if (Long.valueOf(writableDatabase.insert("c_movie_watched_all", null, contentValues)).longValue() != -1) {
            return true;
        }
        return false;
    }

    /**
     * b_iptv_home is keyed on ID_AUTO, so several rows may share this ID. Any one of them makes
     * this true.
     */
    public boolean hasHomeEntry(Integer num) {
        return ((int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "b_iptv_home", "ID = " + num)) != 0;
    }

    public boolean hasLockEntry(Integer num) {
        return ((int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "b_iptv_lock", "ID = " + num)) != 0;
    }

    public boolean hasFavoriteEntry(Integer num) {
        return ((int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "c_iptv_favorite", "ID = " + num)) != 0;
    }

    public boolean hasChannelLockEntry(Integer num) {
        return ((int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "c_iptv_lock", "ID = " + num)) != 0;
    }

    /**
     * Deletes every row with that ID, since b_iptv_home can hold it more than once. Returns true
     * if at least one row went.
     */
    public boolean removeHomeEntry(Integer num) {
        return getWritableDatabase().delete("b_iptv_home", "ID=" + num, null) > 0;
    }

    public boolean removeChannelLock(Integer num) {
        return getWritableDatabase().delete("c_iptv_lock", "ID=" + num, null) > 0;
    }

    public boolean removeLockEntry(Integer num) {
        return getWritableDatabase().delete("b_iptv_lock", "ID=" + num, null) > 0;
    }

    @Override
    public void onCreate(SQLiteDatabase sQLiteDatabase) {
        // "if not exists" lets onUpgrade and resetDatabase call this after dropping only some
        // tables. Tables left standing keep their rows and columns.
        sQLiteDatabase.execSQL("create table if not exists b_ser_watched (ID integer primary key, NAME text, LOGO text, THUMB text, TYPE text, PARENT text, MAIN text, AFFICH text, RATE text, DESCRIPTION text, ACTORS text)");
        sQLiteDatabase.execSQL("create table if not exists c_movies_selected (ID_AUTO integer primary key AUTOINCREMENT NOT NULL,ID integer, NAME text, PARENT text, CH text, GENRE text, DESCRIPTION text, ACTORS text, DATE text, DATEA text, LOGO text, THUMB text,TRAILER text, RATE text,MULTI_LANG text,MULTI_SUB text)");
        sQLiteDatabase.execSQL("create table if not exists c_movie_watched_all (ID integer primary key, NAME text, PARENT text, CH text, GENRE text, DESCRIPTION text, ACTORS text, DATE text, DATEA text, LOGO text, THUMB text,TRAILER text, RATE text,MULTI_LANG text,MULTI_SUB text,DUR text,RES text,SIZE text)");
        sQLiteDatabase.execSQL("create table if not exists c_iptv_favorite (ID integer primary key, NAME text, PARENT integer, CH text, LOGO text, EPGID text, VBB_VAR text, KIDS text, SPORT text, LOCKED text)");
        sQLiteDatabase.execSQL("create table if not exists c_movie_watched (ID integer primary key AUTOINCREMENT NOT NULL, C_MOVIE_ID integer, DURATION integer,DURATION_ALL integer, foreign key (C_MOVIE_ID) references c_movie(ID))");
        sQLiteDatabase.execSQL("create table if not exists c_iptv_lock (ID integer primary key, NAME text, PARENT integer, CH text, LOGO text, EPGID text, VBB_VAR text, KIDS text, SPORT text, LOCKED text)");
        sQLiteDatabase.execSQL("create table if not exists b_iptv_home (ID_AUTO integer primary key AUTOINCREMENT NOT NULL ,ID integer, NAME text, LOGO text, TYPE text, PARENT text, KIDS text, SPORT text, LOCKED text)");
        sQLiteDatabase.execSQL("create table if not exists b_iptv_lock (ID_AUTO integer primary key AUTOINCREMENT NOT NULL ,ID integer, NAME text, LOGO text, TYPE text, PARENT text, KIDS text, SPORT text, LOCKED text)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase sQLiteDatabase, int i, int i2) {
        sQLiteDatabase.execSQL(" DROP TABLE IF EXISTS c_movie_watched");
        sQLiteDatabase.execSQL(" DROP TABLE IF EXISTS c_movie_watched_all");
        sQLiteDatabase.execSQL(" DROP TABLE IF EXISTS c_movies_selected");
        sQLiteDatabase.execSQL(" DROP TABLE IF EXISTS b_ser_watched");
        sQLiteDatabase.execSQL(" DROP TABLE IF EXISTS b_iptv_home");
        sQLiteDatabase.execSQL(" DROP TABLE IF EXISTS b_iptv_lock");
        onCreate(sQLiteDatabase);
    }

    /**
     * Matches C_MOVIE_ID rather than the row ID, so all watch records for the movie go at once.
     */
    public boolean removeMovieWatched(Integer num) {
        return getWritableDatabase().delete("c_movie_watched", "C_MOVIE_ID=" + num, null) > 0;
    }

    public boolean removeMovieAll(Integer num) {
        return getWritableDatabase().delete("c_movie_watched_all", "ID=" + num, null) > 0;
    }

    /**
     * Drops every listed table and view, and IF EXISTS skips any that are absent. It then rebuilds
     * only the tables onCreate defines, so the others stay gone. b_iptv_lock is not in this list,
     * so its rows survive a reset.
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
        return getWritableDatabase().rawQuery("SELECT * FROM b_iptv_home", null);
    }

    public boolean hasHomeEntryForId(Integer num) {
        return ((int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "b_iptv_home", "ID = " + num)) != 0;
    }

    public Cursor getWatchedSeries() {
        return getWritableDatabase().rawQuery("SELECT * FROM b_ser_watched", null);
    }

    public boolean addFavorite(String id, String str2, String str3, String str4, String str5, String str6, String str7, String str8, String str9, String str10) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("ID", id);
        contentValues.put("NAME", str2);
        contentValues.put("PARENT", str3);
        contentValues.put("CH", str4);
        contentValues.put("LOGO", str5);
        contentValues.put("epgid", str6);
        contentValues.put("VBB_VAR", str7);
        contentValues.put("KIDS", str8);
        contentValues.put("SPORT", str9);
        contentValues.put("LOCKED", str10);

        long result = writableDatabase.insert("c_iptv_favorite", null, contentValues);

        return result != -1;
    }

    /**
     * b_iptv_home has its own ID_AUTO key, so the same ID can be added repeatedly and each call
     * makes a new row.
     */
    public boolean addHomeEntry(String id, String str2, String str3, String str4, String str5, String str6, String str7, String str8) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("ID", id);
        contentValues.put("NAME", str2);
        contentValues.put("LOGO", str3);
        contentValues.put("TYPE", str4);
        contentValues.put("PARENT", str5);
        contentValues.put("KIDS", str6);
        contentValues.put("SPORT", str7);
        contentValues.put("LOCKED", str8);

        long result = writableDatabase.insert("b_iptv_home", null, contentValues);
        return result != -1;
    }

    /**
     * Empties the table but keeps it. Because of AUTOINCREMENT, new ID_AUTO values continue past
     * the deleted ones instead of restarting.
     */
    public void clearSelectedMovies() {
        getWritableDatabase().execSQL("delete from c_movies_selected");
    }

    /**
     * Keyed on ID, so a series already stored makes insert fail and this returns false.
     */
    public boolean addWatchedSeries(String str, String str2, String str3, String str4, String str5, String str6, String str7, String str8, String str9, String str10, String str11) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("ID", str);
        contentValues.put("NAME", str2);
        contentValues.put("LOGO", str3);
        contentValues.put("THUMB", str4);
        contentValues.put("TYPE", str5);
        contentValues.put("PARENT", str6);
        contentValues.put("MAIN", str7);
        contentValues.put("AFFICH", str8);
        contentValues.put("RATE", str9);
        contentValues.put("DESCRIPTION", str10);
        contentValues.put("ACTORS", str11);

        return Long.valueOf(writableDatabase.insert("b_ser_watched", null, contentValues)).longValue() != -1;
    }

    /**
     * b_iptv_lock is keyed on ID_AUTO, so a repeated ID is stored again rather than rejected.
     */
    public boolean addLockEntry(String str, String str2, String str3, String str4, String str5, String str6, String str7, String str8) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("ID", str);
        contentValues.put("NAME", str2);
        contentValues.put("LOGO", str3);
        contentValues.put("TYPE", str4);
        contentValues.put("PARENT", str5);
        contentValues.put("KIDS", str6);
        contentValues.put("SPORT", str7);
        contentValues.put("LOCKED", str8);

        return Long.valueOf(writableDatabase.insert("b_iptv_lock", null, contentValues)).longValue() != -1;
    }
}
