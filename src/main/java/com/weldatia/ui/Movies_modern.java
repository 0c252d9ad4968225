/*
 * Lets the user browse a movie catalog as a horizontal carousel of packs. On start it decrypts a
 * stored check URL and two keys, sends an encrypted status query, and stores the session fields
 * from the decrypted reply. It then either downloads and unpacks a new catalog archive or keeps
 * the local one. The tasks run as a chain of FetchUrlTask, DownloadTask (optional), ExtractTask
 * (optional), LoadDataTask and LoadPacksTask, all sharing the activity's fields. Choosing an item
 * of type "2" reloads the carousel with that item's children, any other item opens Movies_classic
 * with the session values, and Back returns to pack 102 or to Vod.
 */
package com.weldatia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.media.BackgroundLoader;
import app.media.IptvDatabase;
import model.SessionData;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener;
import com.azoft.carousellayoutmanager.CenterScrollListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.weldatia.R;
import com.weldatia.util.Global;

import de.hdodenhof.circleimageview.CircleImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state lives in activity fields shared by the inner tasks, adapter and listeners, so onCreate
 * must fill the lists, keys and views before the first task runs.
 */
public class Movies_modern extends Activity {

    /**
     * Compared with each newly centred position; while it holds -1 no position equals it, so every
     * centre change advances that slot in the adapter's positions.
     */
    public static int lastFocusedIndex = -1;
    /**
     * Static, so one value is shared by all instances; set in onCreate from the intent extras and
     * from decrypted preferences, then forwarded as extras to Movies_classic and Vod.
     */
    static String activeCode, msg, uid, serial, model, key1, key2, checkUrl;
    /**
     * fileName is the "FILE" extra: it names the local JSON catalog for app.hasJsonFile and
     * readJsonFile, forms filesDir/fileName.json in DownloadTask, and is sent on as vod_type;
     * checkExtra is the "CHECK" extra placed in the status query.
     */
    private String fileName, checkExtra;
    /**
     * This list and the three below, with positionsList, namesList, logosList, idsList and
     * thumbsList, are parallel lists filled by loadPacks, one entry per kept item at the same
     * index.
     */
    ArrayList<String> types;
    ArrayList<String> parents;
    ArrayList<String> mains;
    ArrayList<String> kids;
    /**
     * Array snapshots of the parallel lists, taken in LoadPacksTask.onPostExecute; the adapter,
     * the logo click and the key handler all index them by carousel position.
     */
    Integer[] positions;
    String[] logos, names, ids, thumbs, itemTypes, itemParents, itemMains, itemKids;
    LinearLayout moviesLayout, progressLayout;
    TextView progressText;
    int focusedIndex;
    /**
     * downloadFile is set in FetchUrlTask.onPostExecute before DownloadTask writes to it and
     * ExtractTask unpacks and deletes it; filesDir is the app's private files directory.
     */
    File downloadFile, filesDir;
    Global app;
    IptvDatabase database;
    SessionData sessionInfo;
    SharedPreferences appPrefs;
    RecyclerView carouselView;
    /**
     * itemCount is the number of items kept by the last loadPacks call; currentPackId is the
     * parent id whose children are shown; scrollIndex is the carousel position the D-pad keys move
     * from.
     */
    int itemCount, currentPackId, scrollIndex = 0;
    ArrayList<Integer> positionsList;
    ArrayList<String> namesList, logosList, idsList, thumbsList;
    /**
     * aesKeyHash and aesIvHash come from the application and decrypt the stored preferences;
     * cipherKey and cipherIv are derived from key1 and key2 and encrypt the query and decrypt the
     * reply.
     */
    String aesKeyHash, aesIvHash, cipherKey, cipherIv;
    SharedPreferences defaultPrefs;
    CoordinatorLayout mainLayout;
    /**
     * Read once from the default preferences "mode_list" (default "1"); "3" makes loadPacks keep
     * only items whose kids field is "1".
     */
    String modeList;
    JsonParser jsonParser;
    /**
     * Filled by LoadDataTask from the local catalog; bMovArray is the array loadPacks filters on
     * every pack change.
     */
    JsonObject rootObject, dataObject;
    JsonArray dataArray, cMovieArray, bMovArray;

    /**
     * Starts at pack 102, which onKeyDown treats as the top level.
     */
    public Movies_modern() {
        currentPackId = 102;
    }

    /**
     * Sends a GET request with a 5-second connect timeout. The body is read through
     * app.readStream, base64-decoded and AES-decrypted with cipherKey and cipherIv, and then
     * handed to parseResponse. It returns the decrypted JSON, or null on a timeout, an IO error or
     * a decrypt or parse failure, and every null makes FetchUrlTask fall back to the local
     * catalog.
     */
    private String fetchUrl(String myurl) {
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        try {
            urlConnection = (HttpURLConnection) new URL(myurl).openConnection();
            // The User-Agent is a random number from app.randomInRange(10000, 99999) followed by
            // the CRC32 hex of activeCode's UTF-8 bytes, so it ends the same way for a given code
            // on every request.
            urlConnection.setRequestProperty("User-Agent", app.randomInRange(10000, 99999) + Global.crc32Hex(activeCode.getBytes(StandardCharsets.UTF_8)));
            urlConnection.setRequestMethod("GET");
            urlConnection.setConnectTimeout(5000);
            urlConnection.connect();

            InputStream inputStream = urlConnection.getInputStream();
            if (inputStream == null) {
                Log.v("UrlConnection", "inputStream is empty");
                return null;
            }
            // The body is read straight from inputStream by app.readStream; this reader only wraps
            // the same stream so the finally block can close it.
            reader = new BufferedReader(new InputStreamReader(inputStream));
            String response = app.readStream(inputStream);
            // Any failure while decrypting or parsing the body is reported as a JSON read error
            try {
                return parseResponse(Global.aesDecrypt(
                        app.decodeBase64Text(response),
                        cipherKey, cipherIv));
            } catch (Exception e) {
                e.printStackTrace();
                Log.v("UrlConnection", "ReadJson : " + e.getLocalizedMessage());
                return null;
            }
        } catch (SocketTimeoutException e) {
            Log.v("UrlConnection", "TimeOut");
            return null;
        } catch (IOException e) {
            Log.e("UrlConnection", "Error ", e);
            return null;
        } finally {
            // Runs on success and on every failure path, so the connection is released whichever
            // return is taken.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();

                } catch (IOException e) {
                    Log.e("UrlConnection", "Error closing stream", e);
                }
            }
        }
    }

    /**
     * Both paths are made canonical, which resolves ".." segments and links, before the prefix
     * test. The separator is added to the base so that a sibling such as files2/x does not pass as
     * being under files/. Any IOException counts as outside.
     */
    private boolean isInsideFilesDir(File file) {
        try {
            String base = filesDir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Expects an object whose "data" array holds at least one element with the string keys update,
     * link, hash, sk, si and sh, and copies them into sessionInfo. A missing key, an empty array
     * or bad JSON throws JSONException, so the message is logged and null is returned; any setters
     * already called keep their values. A null input logs the text "null".
     */
    private String parseResponse(String jsonString) {
        String res = "null";
        if (jsonString != null) {
            try {
                JSONArray dataArray = new JSONObject(jsonString).getJSONArray("data");
                JSONObject firstItem = dataArray.getJSONObject(0);

                sessionInfo.setUpdate(firstItem.getString("update"));
                sessionInfo.setLink(firstItem.getString("link"));
                sessionInfo.setHash(firstItem.getString("hash"));
                sessionInfo.setSk(firstItem.getString("sk"));
                sessionInfo.setSi(firstItem.getString("si"));
                sessionInfo.setSh(firstItem.getString("sh"));
                // Returns the input unchanged, so a non-null result from fetchUrl means
                // sessionInfo has all six fields.
                return jsonString;
            } catch (JSONException e) {
                res = e.getLocalizedMessage();
            }
        }
        Log.v("decryption", res);
        return null;
    }

    /**
     * Parses the local catalog in the background; 1 means the gson fields are ready, and 0 means
     * there is no file or the JSON could not be parsed.
     */
    public class LoadDataTask extends AsyncTask<String, String, Integer> {
        public LoadDataTask() {
        }

        protected void onPreExecute() {
            // The dots mark the stage: one for download, two for extract, three for loading the
            // catalog.
            progressText.setText(getString(R.string.loading) + "...");
            super.onPreExecute();
        }

        protected Integer doInBackground(String... params) {
            if (app.hasJsonFile(fileName)) {
                try {
                    jsonParser = new JsonParser();

                    rootObject = jsonParser.parse(app.readJsonFile(fileName)).getAsJsonObject();
                    dataArray = rootObject.getAsJsonArray("data");
                    // The catalog's first "data" element holds both movie arrays, c_movie and
                    // b_mov.
                    dataObject = dataArray.get(0).getAsJsonObject();
                    cMovieArray = dataObject.getAsJsonArray("c_movie");
                    bMovArray = dataObject.getAsJsonArray("b_mov");

                    return 1;
                } catch (JsonParseException e) {
                    e.getLocalizedMessage();
                    Movies_modern.this.finish();
                    return 0;
                }
            } else {
                // With no local file the result is 0, and onPostExecute shows a toast and closes
                // the activity.
                return 0;
            }
        }

        /**
         * On success it shows the movie layout and loads the children of currentPackId, which is
         * 102 on the first load.
         */
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (result != 0) {
                moviesLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                new LoadPacksTask().execute(String.valueOf(currentPackId));
            } else {
                Toast.makeText(getBaseContext(), "No file was found", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    /**
     * Runs app.extractTarGz on the downloaded file into filesDir. An IOException is only logged,
     * and the downloaded file is deleted and the catalog load attempted either way.
     */
    public class ExtractTask extends AsyncTask<String, String, String> {
        public ExtractTask() {
        }

        protected void onPreExecute() {
            progressText.setText(getString(R.string.loading) + "..");
            super.onPreExecute();
        }

        protected String doInBackground(String... params) {
            try {
                app.extractTarGz(downloadFile, filesDir);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onPostExecute(String result) {
            // The archive is deleted after unpacking, even when extraction failed, and
            // LoadDataTask then reads whatever catalog is in filesDir.
            downloadFile.delete();
            new LoadDataTask().execute();
            super.onPostExecute(result);
        }
    }

    public class DownloadTask extends AsyncTask<String, String, Integer> {
        public DownloadTask() {
        }

        protected void onPreExecute() {
            progressText.setText(getString(R.string.loading) + ".");
            super.onPreExecute();
        }

        /**
         * A non-zero return from app.downloadFile is taken as success, and the task then returns
         * 1.
         */
        protected Integer doInBackground(String... params) {
            // The old catalog file is removed only once the download has succeeded, so it stays when
            // the download fails.
            File catalogFile = new File(filesDir + "/" + fileName + ".json");
            if (app.downloadFile(params[0], downloadFile) != 0) {
                if (catalogFile.exists()) {
                    catalogFile.delete();
                }
                return Integer.valueOf(1);
            }
            return 0;
        }

        /**
         * Result 1 goes on to extraction. On 0 the user sees a toast and the existing local
         * catalog is loaded.
         */
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            if (result != 0) {
                new ExtractTask().execute();
                return;
            }
            Toast.makeText(getBaseContext(), "Download Failed", Toast.LENGTH_SHORT).show();
            new LoadDataTask().execute();
        }
    }

    /**
     * Hides the carousel, shows progress and sends the status query, then decides between a
     * download and a local load.
     */
    public class FetchUrlTask extends AsyncTask<String, String, String> {
        public FetchUrlTask() {
        }

        protected String doInBackground(String... params) {
            return fetchUrl(params[0]);
        }

        protected void onPreExecute() {
            moviesLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
        }

        protected void onPostExecute(String result) {
            if (result != null) {
                // The archive path is the files directory plus the file name that app.getFileName
                // takes from the session link.
                downloadFile = new File(getApplicationContext().getFilesDir().getPath() + "/" + app.getFileName(sessionInfo.getLink()));
                try {
                    // A download starts only when update is not "no" and the target path resolves
                    // inside filesDir. For example, update "yes" with a link whose file name stays
                    // under files/ runs DownloadTask. A null update throws, and the catch sends it
                    // to the local load.
                    if (sessionInfo.getUpdate().equals("no") || !isInsideFilesDir(downloadFile)) {
                        new LoadDataTask().execute();
                    } else {
                        new DownloadTask().execute(sessionInfo.getLink());
                    }
                } catch (Exception e) {
                    new LoadDataTask().execute();
                }
            } else {
                new LoadDataTask().execute();
            }
        }
    }

    /**
     * Holds the views of one item_view_modern row. A click on the logo acts on that row's item by
     * its adapter position, the same way the Enter key does for the centred item.
     */
    public class ItemHolder extends RecyclerView.ViewHolder {
        TextView nameView, idView, thumbView, typeView, parentView, mainView, kidsView;
        CircleImageView logoView;

        public ItemHolder(View view) {
            super(view);
            nameView = view.findViewById(R.id.name);
            logoView = view.findViewById(R.id.logo);
            idView = view.findViewById(R.id.id);
            thumbView = view.findViewById(R.id.thumb);
            typeView = view.findViewById(R.id.type);
            parentView = view.findViewById(R.id.parent);
            mainView = view.findViewById(R.id.main);
            kidsView = view.findViewById(R.id.kids);
            logoView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // The id must be an integer string, or Integer.parseInt throws
                    // NumberFormatException.
                    currentPackId = Integer.parseInt(outerActivity().ids[getAdapterPosition()]);
                    // Type "2" is a pack with children, so the carousel reloads with that id as
                    // the parent instead of opening a new screen.
                    if (outerActivity().itemTypes[getAdapterPosition()].equals("2")) {
                        new LoadPacksTask().execute(String.valueOf(currentPackId));
                        return;
                    }
                    Intent intent = new Intent(Movies_modern.this, Movies_classic.class);

                    intent.putExtra("ACTIVECODE", Movies_modern.activeCode);
                    intent.putExtra("UID", Movies_modern.uid);
                    intent.putExtra("SERIAL", Movies_modern.serial);
                    intent.putExtra("MODEL", Movies_modern.model);
                    intent.putExtra("MSG", Movies_modern.msg);
                    intent.putExtra("S_TRAILER", "S_TRAILER");
                    intent.putExtra("PACK_ID", String.valueOf(currentPackId));
                    intent.putExtra("PACK_NAME", outerActivity().names[getAdapterPosition()]);
                    // SH, SK and SI carry the matching session fields, while the "IP" extra
                    // carries the session hash.
                    intent.putExtra("SH", sessionInfo.getSh());
                    intent.putExtra("SK", sessionInfo.getSk());
                    intent.putExtra("SI", sessionInfo.getSi());
                    intent.putExtra("IP", sessionInfo.getHash());
                    intent.putExtra("vod_type", fileName);
                    startActivity(intent);
                }
            });
        }

        /**
         * Gives the listener the enclosing activity so it reads the arrays set by the latest
         * LoadPacksTask.
         */
        Movies_modern outerActivity() {
            return Movies_modern.this;
        }
    }

    /**
     * Rebuilds the carousel for the pack id in params[0]: the lists are cleared on the UI thread,
     * loadPacks fills them in the background, and a fresh adapter is built from the array
     * snapshots.
     */
    public class LoadPacksTask extends AsyncTask<String, String, String> {
        public LoadPacksTask() {
        }

        protected void onPreExecute() {
            // Clearing before the background fill keeps entries from the previous pack out of the
            // new one.
            positionsList.clear();
            namesList.clear();
            logosList.clear();
            idsList.clear();
            thumbsList.clear();
            types.clear();
            parents.clear();
            mains.clear();
            kids.clear();
            super.onPreExecute();
        }

        protected String doInBackground(String... params) {
            loadPacks(params[0]);
            return null;
        }

        protected void onPostExecute(String result) {
            // The arrays must be rebuilt before PosterAdapter is constructed, because its
            // constructor copies these field references.
            positions = positionsList.toArray(new Integer[positionsList.size()]);
            logos = logosList.toArray(new String[logosList.size()]);
            names = namesList.toArray(new String[namesList.size()]);
            ids = idsList.toArray(new String[idsList.size()]);
            thumbs = thumbsList.toArray(new String[thumbsList.size()]);
            itemTypes = types.toArray(new String[types.size()]);
            itemParents = parents.toArray(new String[parents.size()]);
            itemMains = mains.toArray(new String[mains.size()]);
            itemKids = kids.toArray(new String[kids.size()]);
            PosterAdapter adapter = new PosterAdapter(getBaseContext());
            carouselView = findViewById(R.id.list_horizontal);
            // A new CarouselLayoutManager is made for each pack, and setupCarousel recentres on
            // position 0 or 1.
            setupCarousel(carouselView, new CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL, false), adapter);
            carouselView.requestFocus();
            super.onPostExecute(result);
        }
    }

    /**
     * Binds the activity's array snapshots into item rows. count is positions.length, which equals
     * itemCount because loadPacks adds one position for each kept item.
     */
    private final class PosterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private String[] logos, names, ids, thumbs, types, parents, mains, kids;
        private Context context;
        public int count;
        PosterAdapter(Context context) {
            logos = Movies_modern.this.logos;
            names = Movies_modern.this.names;
            ids = Movies_modern.this.ids;
            thumbs = Movies_modern.this.thumbs;
            types = Movies_modern.this.itemTypes;
            parents = Movies_modern.this.itemParents;
            mains = Movies_modern.this.itemMains;
            kids = Movies_modern.this.itemKids;
            this.positions = Movies_modern.this.positions;
            this.count = this.positions.length;
            this.context = context;
            this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Rewrites positions as 0..itemCount-1, the same values loadPacks stored;
            // onCenterItemChanged later advances individual slots.
            for (int i = 0; Movies_modern.this.itemCount > i; i++) {
                this.positions[i] = i;
            }
        }

        Integer[] positions;
        LayoutInflater inflater;

        @Override
        public int getItemCount() {
            return this.count;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ItemHolder viewHolder = (ItemHolder) holder;
            viewHolder.nameView.setText(this.names[position]);
            viewHolder.idView.setText(this.ids[position]);
            viewHolder.thumbView.setText(this.thumbs[position]);
            viewHolder.typeView.setText(this.types[position]);
            viewHolder.parentView.setText(this.parents[position]);
            viewHolder.mainView.setText(this.mains[position]);
            viewHolder.kidsView.setText(this.kids[position]);

            // The logo URL is loaded by Glide with the app logo as placeholder, and both source
            // and resized images are cached on disk.
            Glide.with(this.context).load(this.logos[position]).placeholder(R.drawable.logo).diskCacheStrategy(DiskCacheStrategy.ALL).into(viewHolder.logoView);
            viewHolder.logoView.setTag(Integer.valueOf(position));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so the row's layout params are not taken from the
            // RecyclerView.
            return new ItemHolder(this.inflater.inflate(R.layout.item_view_modern, null));
        }
    }

    /**
     * Keeps only b_mov entries whose parent equals packId; mode_list "3" also requires kids "1".
     * itemCount counts only kept entries, so positions hold 0..itemCount-1. A JsonParseException ends the loop
     * with the items added so far.
     */
    private void loadPacks(String packId) {
        try {
            // Reset for each pack; it is both the next position value and the final item count.
            itemCount = 0;
            for (JsonElement element : bMovArray) {
                JsonObject itemObj = element.getAsJsonObject();

                if (modeList.equals("3")) {
                    // For example, in mode "3" an item whose parent matches but whose kids is "0"
                    // hits continue, which also skips the itemCount increment.
                    if (!itemObj.get("parent").getAsString().equals(packId) || !itemObj.get("kids").getAsString().equals("1"))
                        continue;
                    positionsList.add(itemCount);
                    namesList.add(itemObj.get("name").getAsString());
                    logosList.add(itemObj.get("logo").getAsString());
                    idsList.add(itemObj.get("id").getAsString());
                    thumbsList.add(itemObj.get("thumb").getAsString());
                    types.add(itemObj.get("type").getAsString());
                    parents.add(itemObj.get("parent").getAsString());
                    mains.add(itemObj.get("main").getAsString());
                    kids.add(itemObj.get("kids").getAsString());
                } else {
                    // Example: with parents 102, 5, 102 and packId "102", the first and third
                    // items are kept with positions 0 and 1, and itemCount ends at 2.
                    if (!itemObj.get("parent").getAsString().equals(packId)) continue;
                    positionsList.add(itemCount);
                    namesList.add(itemObj.get("name").getAsString());
                    logosList.add(itemObj.get("logo").getAsString());
                    idsList.add(itemObj.get("id").getAsString());
                    thumbsList.add(itemObj.get("thumb").getAsString());
                    types.add(itemObj.get("type").getAsString());
                    parents.add(itemObj.get("parent").getAsString());
                    mains.add(itemObj.get("main").getAsString());
                    kids.add(itemObj.get("kids").getAsString());
                }
                itemCount++;
            }

        } catch (JsonParseException ignored) {
        }
    }

    /**
     * Sets up the carousel with zoomed items, a fixed size and the adapter, and scrolls to
     * position 1 when there are several items or 0 when there is one. CenterScrollListener snaps
     * the nearest item to the centre. The selection listener keeps scrollIndex and the Enter-key
     * action tied to the centred item.
     */
    private void setupCarousel(final RecyclerView recyclerView, final CarouselLayoutManager layoutManager, final PosterAdapter adapter) {
        layoutManager.setPostLayoutListener(new CarouselZoomPostLayoutListener());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        this.scrollIndex = this.itemCount == 1 ? 0 : 1;
        recyclerView.smoothScrollToPosition(this.scrollIndex);
        recyclerView.addOnScrollListener(new CenterScrollListener());
        layoutManager.addOnItemSelectionListener(new CarouselLayoutManager.OnCenterItemSelectionListener() {
            @Override
            public void onCenterItemChanged(final int position) {
                scrollIndex = position; // the keys move on from the item shown, however it came to the centre
                if (Movies_modern.lastFocusedIndex != position) {
                    // Move the stored value for this slot forward by one full round of items
                    final int i = adapter.positions[position];
                    final Integer[] positionArray = adapter.positions;
                    final int count = itemCount;
                    // For example, with count 5 a slot holding 2 becomes 2 + 1*5 = 7, and the next
                    // time 7 becomes 2 + 2*5 = 12.
                    positionArray[position] = i % count + (i / count + 1) * count;
                    adapter.notifyItemChanged(position);
                    focusedIndex = position;
                }
                // Each centre change installs a new listener that replaces the previous one, so
                // Enter acts on the position captured here.
                recyclerView.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Only the press of DPAD_CENTER or ENTER is handled; releases and other
                        // keys return false.
                        if ((keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER) || event.getAction() != KeyEvent.ACTION_DOWN)
                            return false;

                        // Matches the logo click: type "2" drills into the pack, and other types
                        // open Movies_classic for that id.
                        currentPackId = Integer.parseInt(ids[position]);
                        if (itemTypes[position].equals("2")) {
                            new LoadPacksTask().execute(String.valueOf(currentPackId));
                        } else {
                            Intent intent = new Intent(Movies_modern.this, Movies_classic.class);
                            intent.putExtra("ACTIVECODE", activeCode);
                            intent.putExtra("UID", uid);
                            intent.putExtra("SERIAL", serial);
                            intent.putExtra("MODEL", model);
                            intent.putExtra("MSG", msg);
                            intent.putExtra("S_TRAILER", "S_TRAILER");
                            intent.putExtra("PACK_ID", String.valueOf(currentPackId));
                            intent.putExtra("PACK_NAME", names[position]);
                            intent.putExtra("SH", sessionInfo.getSh());
                            intent.putExtra("SK", sessionInfo.getSk());
                            intent.putExtra("SI", sessionInfo.getSi());
                            intent.putExtra("IP", sessionInfo.getHash());
                            intent.putExtra("vod_type", fileName);
                            startActivity(intent);
                        }
                        // Returns false even after acting, so the key event is not marked as
                        // consumed.
                        return false;
                    }
                });
            }
        });
    }

    /**
     * The order matters: views, application and extras first, then the decrypted URL and keys,
     * then the cipher key and IV, the lists and the local catalog size, and only then the status
     * query that starts the task chain.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.vod_main_2);
        this.mainLayout = findViewById(R.id.main_layout);
        BackgroundLoader.loadIntoCoordinatorLayout(getBaseContext(), "http://media.example:2022/apk/sstv/bg.jpg", mainLayout);
        app = (Global) getApplicationContext();
        this.filesDir = new File(getApplicationContext().getFilesDir().getPath());
        this.sessionInfo = new SessionData();
        Intent intent = getIntent();
        // Assumes the intent carries extras; getExtras() returning null would throw here.
        activeCode = intent.getExtras().getString("ACTIVECODE");
        uid = intent.getExtras().getString("UID");
        serial = intent.getExtras().getString("SERIAL");
        model = intent.getExtras().getString("MODEL");
        intent.getExtras().getString("PACK_ID");
        msg = intent.getExtras().getString("MSG");
        this.checkExtra = intent.getExtras().getString("CHECK");
        this.fileName = intent.getExtras().getString("FILE");
        this.aesKeyHash = app.getAesKeyHash();
        this.aesIvHash = this.app.getAesIvHash();
        this.appPrefs = getSharedPreferences("MyPrefsNew", MODE_PRIVATE);
        try {
            // The stored CHECK, K1 and K2 values are base64 of AES ciphertext, decrypted with the
            // application's key and IV hashes.
            checkUrl = Global.aesDecrypt(app.decodeBase64Text(appPrefs.getString("CHECK", "")), this.aesKeyHash, this.aesIvHash);
            key1 = Global.aesDecrypt(app.decodeBase64Text(appPrefs.getString("K1", "")), this.aesKeyHash, this.aesIvHash);
            key2 = Global.aesDecrypt(app.decodeBase64Text(appPrefs.getString("K2", "")), this.aesKeyHash, this.aesIvHash);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            // cipherKey and cipherIv come from app.sha256Hex32 of key1 and app.sha256Hex16 of
            // key2; fetchUrl and the query below both need them.
            cipherKey = app.sha256Hex32(key1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            cipherIv = app.sha256Hex16(key2);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        progressText = findViewById(R.id.progress_text);

        this.defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        this.modeList = this.defaultPrefs.getString("mode_list", "1");

        moviesLayout = findViewById(R.id.movies_layout);
        progressLayout = findViewById(R.id.movies_progress);

        // Created before any task runs, because LoadPacksTask clears them in onPreExecute.
        positionsList = new ArrayList();
        namesList = new ArrayList();
        logosList = new ArrayList();
        idsList = new ArrayList();
        thumbsList = new ArrayList();
        types = new ArrayList();
        parents = new ArrayList();
        mains = new ArrayList();
        kids = new ArrayList();
        database = new IptvDatabase(this);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        try {
            // Clears the stored movie selection on every entry; any failure here is ignored.
            database.clearSelectedMovies();
        } catch (Exception e) {

        }
        // Stays 0 when there is no local catalog or its size cannot be read, and is reported in
        // the query.
        int localSize = 0;
        try {
            if (app.hasJsonFile(fileName)) {
                localSize = app.getJsonFileSize(fileName);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        try {
            // checkUrl serves as the URL before "?". The query is the base64 of the encrypted
            // "activeCode*uid*checkExtra*localSize", for example ending in "*0" when no local
            // catalog exists.
            String uri = checkUrl + "?" + app.encodeBase64(Global.aesEncrypt(activeCode + "*" + uid + "*" + checkExtra + "*" + localSize, cipherKey, cipherIv));
            new FetchUrlTask().execute(uri);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Back at pack 102 opens Vod with the user extras and finishes; at any other pack it jumps
     * straight back to 102 rather than one level up. Left and right move the carousel by one item.
     * Every path returns false.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (currentPackId == 102) {
                Intent intent = new Intent(Movies_modern.this, Vod.class);
                intent.putExtra("ACTIVECODE", activeCode);
                intent.putExtra("UID", uid);
                intent.putExtra("SERIAL", serial);
                intent.putExtra("MODEL", model);
                intent.putExtra("MSG", msg);
                startActivity(intent);
                finish();
            } else {
                currentPackId = 102;
                new LoadPacksTask().execute(String.valueOf(currentPackId));
            }
        }
        // Left stops at position 0. The centre listener then sets scrollIndex again from the item
        // that actually lands in the centre.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            int i = this.scrollIndex;
            if (i > 0) {
                this.scrollIndex = i - 1;
                carouselView.smoothScrollToPosition(this.scrollIndex);
            }
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            int i = this.scrollIndex;
            // scrollIndex stays within 0..itemCount-1 and is reset whenever setupCarousel runs for a
            // new pack.
            if (i < this.itemCount - 1) {
                this.scrollIndex = i + 1;
                carouselView.smoothScrollToPosition(this.scrollIndex);
            }
        }
        return false;
    }
}
