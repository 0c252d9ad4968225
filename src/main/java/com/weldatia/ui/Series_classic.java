/*
 * Shows the series of one pack as a grid, with a fixed three-entry filter list and a search box,
 * reading the catalogue from the JSON file named by the FILE extra. onCreate reads the launch
 * extras, builds both adapters and starts SeriesLoadTask, which parses the file into seriesArray
 * off the UI thread and then starts GenreSeriesTask. Each listing task clears seriesList before
 * running, gathers matches into its own found list in the background, and merges them into
 * seriesList when it finishes, then refreshes the grid. A grid tap sends the chosen SeriesItem and
 * the session extras to Single_Serie.
 */
package com.weldatia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.SearchView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.weldatia.R;
import com.weldatia.util.Global;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import app.adapter.CategoryListAdapter;
import app.adapter.VodAdapter;

import model.CategoryItem;
import model.SeriesItem;

import app.media.BackgroundLoader;
import app.media.IptvDatabase;

/**
 * Holds the catalogue and view state for the screen. The four listing tasks are inner classes, so
 * they read and write these fields directly.
 */
public class Series_classic extends Activity {
    /**
     * Public and static, so the code is shared by every instance and is overwritten each time
     * onCreate runs.
     */
    public static String activeCode;
    /**
     * Static like activeCode, so these hold the extras of the most recently created instance.
     * packId is the string that is later parsed into packIdNumber.
     */
    static String packId, shToken, skToken, siToken, ipAddress;
    /**
     * Path of the JSON catalogue. SeriesLoadTask reads it, and the grid click handler passes it on
     * to Single_Serie.
     */
    private String filePath;

    IptvDatabase database;

    /**
     * Copies of the tapped item's fields. The grid click handler fills them just before putting
     * them into the Intent extras.
     */
    public String topPackId, topPackName, topPackLogo, topPackParent, packType, packMain, packAffich, packRate, packDescription, packActors, packThumb;

    SharedPreferences prefs;
    String aesKeyHash;
    String aesIvHash;

    Global global;

    JsonParser parser;
    JsonObject rootNode;
    /**
     * Array under the "b_ser" key of the parsed file. SeriesLoadTask sets it, and the search,
     * recent and all-series tasks scan it, each keeping rows by their parent field.
     */
    JsonArray seriesArray;

    ListView genreList;
    GridView seriesGrid;
    /**
     * PACK_ID as an int. The tasks get it back through String.valueOf, so a PACK_ID of "012" is
     * compared against parent fields as "12".
     */
    int packIdNumber;
    SearchView searchView;
    /**
     * Holds the last query text longer than two characters, whether typed or submitted.
     */
    String searchQuery;
    LinearLayout searchContainer;

    CategoryListAdapter genreAdapter;

    /**
     * Filter entries. Their ids "0", "1" and "2" decide which task the genre click handler starts.
     */
    ArrayList<CategoryItem> genreItems;

    VodAdapter seriesAdapter;

    /**
     * Backing list given to the grid adapter, and the list the grid click handler indexes into.
     * The tasks change it only in their UI-thread callbacks.
     */
    ArrayList<SeriesItem> seriesList;

    /**
     * A task's onPostExecute shows this when the list ends up empty, and the next task's
     * onPreExecute hides it again.
     */
    RelativeLayout noSeriesView;

    LinearLayout mainLayout;
    RelativeLayout moviesProgress;

    /**
     * Asks the input method to show the soft keyboard for the given view, and does nothing if the
     * input method service is unavailable.
     */
    private void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, 0);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, so these calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.series_classic);

        // Local database, which only LocalSeriesTask reads, through getWatchedSeries.
        database = new IptvDatabase(this);

        mainLayout = findViewById(R.id.main_layout);
        noSeriesView = findViewById(R.id.relativeLayout_no_series);
        searchView = findViewById(R.id.movies_search);
        RelativeLayout genreProgress = findViewById(R.id.progressbar_genre);
        moviesProgress = findViewById(R.id.progressbar_movies);
        genreList = findViewById(R.id.listview_genre);
        seriesGrid = findViewById(R.id.gridview_movies);
        searchContainer = findViewById(R.id.lin_search);

        // The cast requires the application object to be a Global. Global supplies the key and IV
        // hashes and the decode, decrypt and file-reading helpers used below.
        global = ((Global) getApplicationContext());
        aesKeyHash = global.getAesKeyHash();
        aesIvHash = global.getAesIvHash();

        prefs = getSharedPreferences("MyPrefsNew", Context.MODE_PRIVATE);

        // Stays empty if decryption throws, and the background loader is still called with it.
        String bgScreen = "";
        try {
            // The stored preference goes through decodeBase64Text and then Global.aesDecrypt with
            // the two hashes to give the background source.
            bgScreen = Global.aesDecrypt(global.decodeBase64Text(prefs.getString("l_bg_o", "")), aesKeyHash, aesIvHash);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        BackgroundLoader.loadIntoLinearLayout(getBaseContext(), bgScreen, mainLayout);

        // Requires the launching intent to carry extras, because getExtras() is dereferenced
        // directly on every read.
        activeCode = getIntent().getExtras().getString("ACTIVECODE");
        getIntent().getExtras().getString("UID");
        getIntent().getExtras().getString("SERIAL");
        getIntent().getExtras().getString("MODEL");
        packId = getIntent().getExtras().getString("PACK_ID");
        getIntent().getExtras().getString("MSG");
        getIntent().getExtras().getString("PACK_NAME");
        shToken = getIntent().getExtras().getString("SH");
        skToken = getIntent().getExtras().getString("SK");
        siToken = getIntent().getExtras().getString("SI");
        ipAddress = getIntent().getExtras().getString("IP");
        filePath = getIntent().getExtras().getString("FILE");

        // PACK_ID must be a decimal integer string, or parseInt throws NumberFormatException here.
        packIdNumber = Integer.parseInt(packId);

        // Three fixed filters. Their ids, not their list positions, select the task in the genre
        // click handler.
        genreItems = new ArrayList<>();
        genreItems.add(new CategoryItem("0", "All Series"));
        genreItems.add(new CategoryItem("1", "Recently added"));
        genreItems.add(new CategoryItem("2", "Still for watching"));
        genreAdapter = new CategoryListAdapter(this, R.layout.row_genre, genreItems);
        genreList.setAdapter(genreAdapter);
        genreAdapter.notifyDataSetChanged();

        // Tapping the search row expands the SearchView in place, moves focus into it, and raises
        // the keyboard for whichever view now holds focus inside the row.
        searchContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchContainer.clearFocus();
                searchView.setIconifiedByDefault(false);
                searchView.requestFocus();
                showKeyboard(view.findFocus());
            }
        });

        // Only submitting starts a search, and only for queries of three or more characters.
        // Returning false leaves SearchView's default submit handling in place.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                if (query.length() > 2) {
                    searchQuery = query;
                    // The query arrives as params[0] and the pack id as params[1]. A new task
                    // object is needed for each search because an AsyncTask can be executed only
                    // once.
                    new SeriesSearchTask().execute(searchQuery, String.valueOf(packIdNumber));
                }
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Typing only records text of three or more characters and starts no search.
                if (newText.length() > 2) {
                    searchQuery = newText;
                }
                return false;
            }
        });

        seriesList = new ArrayList<>();
        // The adapter is given seriesList, the same list that the tasks clear and refill.
        seriesAdapter = new VodAdapter(getBaseContext(), R.layout.row_series_, seriesList);
        seriesGrid.setAdapter(seriesAdapter);

        // Starts the load chain: parse the catalogue file, then list every series of the pack.
        new SeriesLoadTask().execute();

        seriesGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position is used directly as an index into seriesList, so that list must match
                // what the grid shows. Each field is copied out before it is put into the Intent.
                topPackId = seriesList.get(position).getId();
                topPackName = seriesList.get(position).getName();
                topPackLogo = seriesList.get(position).getLogo();
                topPackParent = seriesList.get(position).getParent();
                packType = seriesList.get(position).getType();
                packMain = seriesList.get(position).getMain();
                packAffich = seriesList.get(position).getAffich();
                packRate = seriesList.get(position).getRate();
                packDescription = seriesList.get(position).getDescription();
                packActors = seriesList.get(position).getActors();
                packThumb = seriesList.get(position).getThumb();

                Intent myIntent = new Intent(getBaseContext(), Single_Serie.class);

                // Passing the SeriesItem itself as an extra requires it to be Serializable or
                // Parcelable, the object types putExtra accepts.
                myIntent.putExtra("SERIE_INFO", seriesList.get(position));

                myIntent.putExtra("ACTIVECODE", activeCode);
                // UID is read again from this activity's own launch intent rather than from a
                // field.
                myIntent.putExtra("UID", getIntent().getExtras().getString("UID"));
                myIntent.putExtra("SH", shToken);
                myIntent.putExtra("SK", skToken);
                myIntent.putExtra("SI", siToken);
                myIntent.putExtra("IP", ipAddress);
                myIntent.putExtra("GLOBAL_PACK_ID_TOP", topPackId);
                myIntent.putExtra("GLOBAL_PACK_NAME_TOP", topPackName);
                myIntent.putExtra("GLOBAL_PACK_LOGO_TOP", topPackLogo);
                myIntent.putExtra("GLOBAL_PACK_PARENT_TOP", topPackParent);
                myIntent.putExtra("GLOBAL_PACK_TYPE_TOP", packType);
                myIntent.putExtra("GLOBAL_PACK_MAIN_TOP", packMain);
                myIntent.putExtra("GLOBAL_PACK_AFFICH_TOP", packAffich);
                myIntent.putExtra("GLOBAL_PACK_RATE_TOP", packRate);
                myIntent.putExtra("GLOBAL_PACK_DESCRIPTION_TOP", packDescription);
                myIntent.putExtra("GLOBAL_PACK_ACTORS_TOP", packActors);
                myIntent.putExtra("GLOBAL_PACK_THUMB_TOP", packThumb);

                // Single_Serie receives the same catalogue file path.
                myIntent.putExtra("FILE", filePath);

                startActivity(myIntent);
            }
        });

        genreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Id "0" lists all series of the pack, "1" those added in the last 30 days, and
                // any other id (here "2") the watched series from the local database.
                if (genreItems.get(position).getId().equals("0")) {
                    new GenreSeriesTask().execute(String.valueOf(packIdNumber));
                } else if (genreItems.get(position).getId().equals("1")) {
                    new RecentSeriesTask().execute(String.valueOf(packIdNumber));
                } else {
                    new LocalSeriesTask().execute(String.valueOf(packIdNumber));
                }

            }
        });
    }

    /**
     * Parses the catalogue file into seriesArray, then hands over to GenreSeriesTask for the first
     * listing.
     */
    public class SeriesLoadTask extends AsyncTask<String, String, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... params) {

            try {
                parser = new JsonParser();
                // The whole file is read and parsed on the background thread. If it is not valid
                // JSON, the catch leaves rootNode and seriesArray unchanged.
                rootNode = parser.parse(global.readJsonFile(filePath)).getAsJsonObject();
                seriesArray = rootNode.getAsJsonArray("b_ser");

            } catch (JsonParseException e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Chaining here means the first listing starts only after seriesArray has been
            // assigned. AsyncTask makes the background thread's writes visible to this UI-thread
            // callback.
            new GenreSeriesTask().execute(String.valueOf(packIdNumber));

            super.onPostExecute(result);
        }


    }

    /**
     * Lists the pack's series whose name contains the query, ignoring case. It takes the query and
     * the pack id as its two arguments.
     */
    public class SeriesSearchTask extends AsyncTask<String, String, String[]> {
        // The rows found in the background; the grid's list takes them in onPostExecute.
        final ArrayList<SeriesItem> found = new ArrayList<SeriesItem>();

        @Override
        protected void onPreExecute() {
            // Hides the empty message and shows the spinner until onPostExecute.
            noSeriesView.setVisibility(View.GONE);
            moviesProgress.setVisibility(View.VISIBLE);

            // Runs on the UI thread. The list is cleared here and takes the background pass's rows,
            // and the grid only refreshes in onPostExecute.
            seriesList.clear();
        }

        @Override
        protected String[] doInBackground(String... params) {

            // Current time
            Long currentTimeInSeconds = System.currentTimeMillis() / 1000;

            // Created inside this call, so the formatter is not shared between threads. It reads
            // only the date part, which gives midnight local time of that day.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date itemDate = null;
            JsonObject row;

            try {
                String parent_id, series_name;
                // Rows of other packs are skipped, and within the pack only names containing the
                // query are kept.
                for (JsonElement element : seriesArray) {
                    row = element.getAsJsonObject();
                    parent_id = row.get("parent").getAsString();

                    if (parent_id.equals(params[1])) {
                        series_name = row.get("name").getAsString();
                        // Both sides are lower-cased, so the query "RED" matches a name such as
                        // "The Red Door".
                        if (series_name.toLowerCase().contains(params[0].toLowerCase())) {
                            // Reset for each row so that a failed parse cannot carry over the
                            // previous row's date. A null date then makes the new-flag check below
                            // come out false.
                            itemDate = null;
                            try {
                                itemDate = sdf.parse(row.get("added_at").getAsString());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            SeriesItem item = new SeriesItem();

                            // These nine fields have no fallback, so each matching row must carry
                            // them as strings.
                            item.setId(row.get("id").getAsString());
                            item.setName(row.get("name").getAsString());
                            item.setLogo(row.get("logo").getAsString());
                            item.setThumb(row.get("thumb").getAsString());
                            item.setType(row.get("type").getAsString());
                            item.setParent(row.get("parent").getAsString());
                            item.setMain(row.get("main").getAsString());
                            item.setAffich(row.get("affich").getAsString());
                            item.setRate(row.get("rate").getAsString());

                            // Each optional field falls back to an empty string when it is absent
                            // or cannot be read as a string.
                            try {
                                item.setDescription(row.get("description").getAsString());
                            } catch (Exception e) {
                                item.setDescription("");
                            }
                            try {
                                item.setActors(row.get("actor").getAsString());
                            } catch (Exception e) {
                                item.setActors("");
                            }
                            try {
                                item.setAddedAt(row.get("added_at").getAsString());
                            } catch (Exception e) {
                                item.setAddedAt("");
                            }
                            try {
                                item.setSeasonName(row.get("season_name").getAsString());
                            } catch (Exception e) {
                                item.setSeasonName("");
                            }
                            try {
                                item.setSeasonNumber(row.get("n_season").getAsString());
                            } catch (Exception e) {
                                item.setSeasonNumber("");
                            }
                            try {
                                item.setBackpack(row.get("backpack").getAsString());
                            } catch (Exception e) {
                                item.setBackpack("");
                            }


                            item.setNew(false);
                            // The check compares seconds. An item dated six days ago is above now
                            // minus 604800 (seven days) and is marked new; one dated eight days
                            // ago is not.
                            try {
                                // Marked as new when added within the last week
                                if ((Long.valueOf(itemDate.getTime() / 1000) > (currentTimeInSeconds - 604800)) == true) {
                                    item.setNew(true);
                                } else {
                                    item.setNew(false);
                                }

                            } catch (Exception e) {
                                item.setNew(false);
                            }

                            found.add(item);
                        }
                    }
                }
            } catch (JsonParseException e) {
                e.getLocalizedMessage();
            }
            return params;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(String[] result) {

            moviesProgress.setVisibility(View.GONE);
            // This runs on the UI thread, so seriesList is merged and the adapter notified without
            // the background thread touching the list.
            seriesList.addAll(found);

            seriesAdapter.notifyDataSetChanged();

            // An empty result shows the no-series view that onPreExecute hid.
            if (seriesList.isEmpty()) {
                noSeriesView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Lists the pack's watched series from the local database rather than from the JSON catalogue.
     */
    public class LocalSeriesTask extends AsyncTask<String, String, String[]> {
        // The rows found in the background; the grid's list takes them in onPostExecute.
        final ArrayList<SeriesItem> found = new ArrayList<SeriesItem>();

        @Override
        protected void onPreExecute() {
            noSeriesView.setVisibility(View.GONE);
            moviesProgress.setVisibility(View.VISIBLE);

            seriesList.clear();
        }

        @Override
        protected String[] doInBackground(String... params) {

            try {
                Cursor cursor;

                // Visits every row returned by getWatchedSeries and keeps only the rows whose
                // column 5, the parent, equals the pack id.
                cursor = database.getWatchedSeries();

                while (cursor.moveToNext()) {
                    if (cursor.getString(5).equals(params[0])) {
                        SeriesItem item = new SeriesItem();

                        // The cursor is read by position: columns 0 to 10 map to id, name, logo,
                        // thumb, type, parent, main, affich, rate, description and actors. This
                        // task leaves the season, backpack, added-at and new fields unset.
                        item.setId(cursor.getString(0));
                        item.setName(cursor.getString(1));
                        item.setLogo(cursor.getString(2));
                        item.setThumb(cursor.getString(3));
                        item.setType(cursor.getString(4));
                        item.setParent(cursor.getString(5));
                        item.setMain(cursor.getString(6));
                        item.setAffich(cursor.getString(7));
                        item.setRate(cursor.getString(8));
                        item.setDescription(cursor.getString(9));
                        item.setActors(cursor.getString(10));

                        found.add(item);
                    }
                }

            } catch (Exception e) {
                e.getLocalizedMessage();
            }

            return params;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(String[] result) {

            moviesProgress.setVisibility(View.GONE);
            seriesList.addAll(found);

            seriesAdapter.notifyDataSetChanged();

            if (seriesList.isEmpty()) {
                noSeriesView.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Lists the pack's series whose added_at date falls within the last 30 days (2592000 seconds).
     */
    public class RecentSeriesTask extends AsyncTask<String, String, String[]> {
        // The rows found in the background; the grid's list takes them in onPostExecute.
        final ArrayList<SeriesItem> found = new ArrayList<SeriesItem>();

        @Override
        protected void onPreExecute() {
            moviesProgress.setVisibility(View.VISIBLE);
            noSeriesView.setVisibility(View.GONE);

            seriesList.clear();
        }

        @Override
        protected String[] doInBackground(String... params) {

            // Current time
            Long currentTimeInSeconds = System.currentTimeMillis() / 1000;

            // Same per-call date-only formatter as in SeriesSearchTask.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date itemDate = null;
            JsonObject row;

            try {
                String parent_id;
                for (JsonElement element : seriesArray) {
                    row = element.getAsJsonObject();
                    // Rows of other packs are skipped before any date parsing.
                    parent_id = row.get("parent").getAsString();
                    if (parent_id.equals(params[0])) {
                        // A row whose date is missing or unparsable is skipped entirely, so
                        // itemDate is non-null past this point.
                        try {
                            itemDate = sdf.parse(row.get("added_at").getAsString());
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }
                        // If item is added within a month
                        if ((Long.valueOf(itemDate.getTime() / 1000) > (currentTimeInSeconds - 2592000)) == true) {
                            // Example with now = 1,700,000,000 s: the month cutoff is
                            // 1,697,408,000 and the week cutoff is 1,699,395,200. An item at
                            // 1,699,000,000 is therefore listed but not flagged new.
                            SeriesItem item = new SeriesItem();

                            item.setId(row.get("id").getAsString());
                            item.setName(row.get("name").getAsString());
                            item.setLogo(row.get("logo").getAsString());
                            item.setThumb(row.get("thumb").getAsString());
                            item.setType(row.get("type").getAsString());
                            item.setParent(row.get("parent").getAsString());
                            item.setMain(row.get("main").getAsString());
                            item.setAffich(row.get("affich").getAsString());
                            item.setRate(row.get("rate").getAsString());

                            try {
                                item.setDescription(row.get("description").getAsString());
                            } catch (Exception e) {
                                item.setDescription("");
                            }
                            try {
                                item.setActors(row.get("actor").getAsString());
                            } catch (Exception e) {
                                item.setActors("");
                            }
                            try {
                                item.setAddedAt(row.get("added_at").getAsString());
                            } catch (Exception e) {
                                item.setAddedAt("");
                            }
                            try {
                                item.setSeasonName(row.get("season_name").getAsString());
                            } catch (Exception e) {
                                item.setSeasonName("");
                            }
                            try {
                                item.setSeasonNumber(row.get("n_season").getAsString());
                            } catch (Exception e) {
                                item.setSeasonNumber("");
                            }
                            try {
                                item.setBackpack(row.get("backpack").getAsString());
                            } catch (Exception e) {
                                item.setBackpack("");
                            }


                            item.setNew(false);
                            try {
                                // Listed items are flagged new by the same seven-day rule as in
                                // the other tasks.
                                if ((Long.valueOf(itemDate.getTime() / 1000) > (currentTimeInSeconds - 604800)) == true) {
                                    item.setNew(true);
                                } else {
                                    item.setNew(false);
                                }

                            } catch (Exception e) {
                                item.setNew(false);
                            }

                            found.add(item);
                        }
                    }
                }


            } catch (JsonParseException e) {
                e.getLocalizedMessage();
            }

            return params;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(String[] result) {

            moviesProgress.setVisibility(View.GONE);
            seriesList.addAll(found);
            // result is the params array returned by doInBackground. It is non-null when the task
            // is started with an argument, as the genre click handler does.
            if (result != null) {
                seriesAdapter.notifyDataSetChanged();
            }

            if (seriesList.isEmpty()) {
                noSeriesView.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Lists every series whose parent is the pack id. SeriesLoadTask starts it for the initial
     * grid, and the "0" filter starts it again.
     */
    public class GenreSeriesTask extends AsyncTask<String, String, String[]> {
        // The rows found in the background; the grid's list takes them in onPostExecute.
        final ArrayList<SeriesItem> found = new ArrayList<SeriesItem>();

        @Override
        protected void onPreExecute() {
            noSeriesView.setVisibility(View.GONE);
            moviesProgress.setVisibility(View.VISIBLE);

            seriesList.clear();
        }

        @Override
        protected String[] doInBackground(String... params) {

            // Current time
            Long currentTimeInSeconds = System.currentTimeMillis() / 1000;

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            Date itemDate = null;
            JsonObject row;

            try {
                String parent_id;
                for (JsonElement element : seriesArray) {
                    row = element.getAsJsonObject();
                    parent_id = row.get("parent").getAsString();

                    // No name or date filter is applied here, so every row of the pack is kept.
                    if (parent_id.equals(params[0])) {
                        // Reset for each row, as in SeriesSearchTask, so a row without a readable
                        // date is not flagged new.
                        itemDate = null;
                        try {
                            itemDate = sdf.parse(row.get("added_at").getAsString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        SeriesItem item = new SeriesItem();

                        item.setId(row.get("id").getAsString());
                        item.setName(row.get("name").getAsString());
                        item.setLogo(row.get("logo").getAsString());
                        item.setThumb(row.get("thumb").getAsString());
                        item.setType(row.get("type").getAsString());
                        item.setParent(row.get("parent").getAsString());
                        item.setMain(row.get("main").getAsString());
                        item.setAffich(row.get("affich").getAsString());
                        item.setRate(row.get("rate").getAsString());
                        try {
                            item.setDescription(row.get("description").getAsString());
                        } catch (Exception e) {
                            item.setDescription("");
                        }
                        try {
                            item.setActors(row.get("actor").getAsString());
                        } catch (Exception e) {
                            item.setActors("");
                        }
                        try {
                            item.setAddedAt(row.get("added_at").getAsString());
                        } catch (Exception e) {
                            item.setAddedAt("");
                        }
                        try {
                            item.setSeasonName(row.get("season_name").getAsString());
                        } catch (Exception e) {
                            item.setSeasonName("");
                        }
                        try {
                            item.setSeasonNumber(row.get("n_season").getAsString());
                        } catch (Exception e) {
                            item.setSeasonNumber("");
                        }
                        try {
                            item.setBackpack(row.get("backpack").getAsString());
                        } catch (Exception e) {
                            item.setBackpack("");
                        }


                        item.setNew(false);
                        try {
                            if ((Long.valueOf(itemDate.getTime() / 1000) > (currentTimeInSeconds - 604800)) == true) {
                                item.setNew(true);
                            } else {
                                item.setNew(false);
                            }

                        } catch (Exception e) {
                            item.setNew(false);
                        }

                        found.add(item);
                    }
                }
            } catch (JsonParseException e) {
                e.getLocalizedMessage();
            }

            return params;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(String[] result) {

            moviesProgress.setVisibility(View.GONE);
            seriesList.addAll(found);
            // Both callers start this task with one argument, so result is non-null and the
            // adapter is notified.
            if (result != null) {
                seriesAdapter.notifyDataSetChanged();
            }
            if (seriesList.isEmpty()) {
                noSeriesView.setVisibility(View.VISIBLE);
            }

            // The search row is made visible here, once a full listing has finished. The other
            // tasks leave its visibility alone.
            searchContainer.setVisibility(View.VISIBLE);
        }
    }

}
