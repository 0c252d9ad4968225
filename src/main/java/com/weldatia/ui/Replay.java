/*
 * Lets the user pick a pack, then a channel, then a day, then a programme, and plays that
 * programme's link in an ExoPlayer view. On start, settings stored encrypted in SharedPreferences
 * are decrypted into the service addresses and the key pair from which cipherKey and cipherIv are
 * hashed; every request query and response is AES-encrypted and Base64-encoded with that pair. A
 * chain of AsyncTasks, each started from the previous one's onPostExecute, checks the local
 * catalogue file's size with the server, downloads and extracts a new archive when told to, then
 * parses packs and channels from the file; picking a channel saves that channel's programme list
 * into its own file. Background steps fill the loaded* lists, and onPostExecute copies them into
 * the lists the adapters display, so those lists change only on the main thread. Which of the four
 * ListViews is visible records how deep the user is, and goBack steps back through them in
 * reverse.
 */
package com.weldatia.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.weldatia.R;
import com.weldatia.util.Global;

import app.adapter.CategoryAdapter;
import app.adapter.ChannelAdapter;
import app.adapter.DateListAdapter;
import app.adapter.ReplayEpgAdapter;
import app.media.BackgroundLoader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import model.ReplayCategoryItem;
import model.ReplayChannelItem;
import model.ProgrammeItem;
import model.SessionData;

public class Replay extends Activity{

    /**
     * Filled by parseInfo from the server's check response; FetchInfoTask then reads its update
     * flag and link to choose between the local file and a download.
     */
    SessionData info;

    JsonParser jsonParser;
    JsonObject rootNode;
    JsonArray packNodes;

    File filesDir;
    String fileName;
    DateListAdapter dateAdapter;
    ArrayList<String> dates;

    ListView listPack,listChannels,listDates,listReplay;
    CategoryAdapter packAdapter;
    ChannelAdapter channelAdapter;
    ReplayEpgAdapter programAdapter;

    /**
     * Static, so every instance of this Activity shares them; onCreate sets them from the intent
     * extras and from decrypted preferences before any task uses them.
     */
    static String activeCode,uid,serial,model,msg,checkUrl,replayUrl,key1,key2;
    TextView tvError;
    TextView titleView,beginTimeView,endTimeView,descriptionView,dateView;
    /**
     * Parsed as an int from the clicked pack's id, so a non-numeric id throws in the click handler
     * and a value such as "07" is passed on as "7".
     */
    int gselectedPackId;
    /**
     * The clicked channel's vbb value, not its id: it is sent to the replay service and also names
     * the per-channel file replay_new<vbb>.json.
     */
    String gselectedChannelId;
    /**
     * From the CHECK extra; sent as the third field of the check query in ReplayCheckTask.
     */
    String checkValue;
    ArrayList<ReplayCategoryItem> packs;
    ArrayList<ReplayChannelItem> channels;
    ArrayList<ProgrammeItem> programs;
    // What the loading tasks read in the background, handed to the lists above (the adapters' lists) on the main thread
    ArrayList<ReplayCategoryItem> loadedPacks = new ArrayList<ReplayCategoryItem>();
    ArrayList<ReplayChannelItem> loadedChannels = new ArrayList<ReplayChannelItem>();
    ArrayList<ProgrammeItem> loadedPrograms = new ArrayList<ProgrammeItem>();
    ArrayList<String> loadedDates = new ArrayList<String>();

    SharedPreferences prefs;
    LinearLayout listContainer,playerContainer,infoContainer,timeContainer,thumbnailContainer;
    Global app;
    RelativeLayout loadingLayout,bufferingLayout;
    /**
     * Derived in onCreate by hashing key1 and key2; used for every encrypted query and every
     * response decryption in this class.
     */
    String cipherKey,cipherIv;
    int channelCount,packCount,programCount;
    int loadState;
    ImageView logoView;
    /**
     * Hashes supplied by Global, used only to decrypt the stored preference values in onCreate.
     */
    private String aesKeyHash, aesIvHash;

    FrameLayout mainLayout;
    private PlayerView playerView;
    private DataSource.Factory dataSourceFactory;
    private SimpleExoPlayer player;
    /**
     * Where DownloadTask saves the archive named by the server's link; ExtractTask unpacks it into
     * filesDir and then deletes it.
     */
    File replayFile;
    /**
     * Prefix of the per-channel programme file; saveReplayJson appends the channel's vbb, e.g. vbb
     * "12" gives replay_new12.json.
     */
    final static String N_content_replay = "replay_new";
    /**
     * Channel array from the catalogue's data[0] object, set by LoadFromFileTask together with
     * packNodes and scanned by loadChannels.
     */
    JsonArray channelNodes;

    /**
     * programNodes holds the data array of the current channel's programme file, set by
     * LoadReplayListTask and scanned by LoadDatesTask and loadPrograms.
     */
    JsonArray dataArray,programNodes;
    JsonObject dataNode;

    /**
     * Link of the programme last started; starting from "-1" lets the first click play, and a
     * repeated click on the same link only hides the panel.
     */
    String lastReplayKey="-1";

    int selectedPackIndex=-1;
    int selectedChannelIndex=-1;
    /**
     * True while the lists and info are hidden for full-frame playback; the back key clears it
     * before any list navigation happens.
     */
    Boolean panelHidden=false;
    /**
     * Number of labels LoadDatesTask added for the current channel, counting only changes between
     * consecutive programmes.
     */
    int dateCount;

    /**
     * Performs a GET on the check address and returns the decrypted response if parseInfo accepts
     * it, otherwise null. Any failure, from a timeout or HTTP error to a decryption or JSON
     * problem, is only logged, so the caller treats every failure the same as a missing answer.
     */
    private String fetchInfo(String address) {

        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;

        try
        {
            URL url = new URL(address);

            urlConnection = (HttpURLConnection) url.openConnection();
            // User-Agent is the number from app.randomInRange(10000,99999) followed by
            // Global.crc32Hex of activeCode's UTF-8 bytes, so activeCode must be set before this
            // runs.
            urlConnection.setRequestProperty("User-Agent",app.randomInRange(10000,99999)+Global.crc32Hex(activeCode.getBytes(StandardCharsets.UTF_8)));
            urlConnection.setRequestMethod("GET");

            // Only the connect phase is bounded, at 5000 ms; a timeout there arrives as
            // SocketTimeoutException.
            urlConnection.setConnectTimeout(5000);
            urlConnection.connect();

            // For an HTTP error status getInputStream throws an IOException, which the outer catch
            // logs before the method returns null.
            InputStream inputStream = urlConnection.getInputStream();

            if(inputStream == null)
            {
                Log.v("UrlConnection", "inputStream is empty");
                return null;
            }

            reader = new BufferedReader(new InputStreamReader(inputStream));

            // The body is read from inputStream directly through app.readStream; reader only wraps
            // the same stream and is closed in finally.
            String res = app.readStream(inputStream);
            try {
                // the response is base64 encoded and encrypted
                String returnString = Global.aesDecrypt(app.decodeBase64Text(res), cipherKey,cipherIv);
                // parseInfo both validates the text and stores its fields into info; its non-null
                // result is what marks success.
                return  parseInfo(returnString);
            } catch (Exception e) {
                e.printStackTrace();
                Log.v("UrlConnection","ReadJson : "+e.getLocalizedMessage());

            }

        } catch (SocketTimeoutException e) {
            // SocketTimeoutException extends IOException, so this handler has to come before the
            // general one; both end with a null result.
            Log.v("UrlConnection", "TimeOut");
        } catch (IOException e) {
            Log.e("UrlConnection", "Error ", e);
        } finally {
            // Runs on every path, including the early return, so the connection is always
            // disconnected.
            if (urlConnection != null)
            {
                urlConnection.disconnect();
            }
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (final IOException e)
                {
                    Log.e("UrlConnection", "Error closing stream", e);
                }
            }
        }


        return null;


    }

    /**
     * Same request, headers and decryption as fetchInfo, but the decrypted text is written to the
     * channel's file by saveReplayJson instead of being parsed. Returns "1" when the file was
     * written and null on any failure; FetchReplayJsonTask does not look at the result and reads
     * whatever file exists.
     */
    private String fetchReplayJson(String address) {

        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;

        try
        {
            URL url = new URL(address);

            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("User-Agent",app.randomInRange(10000,99999)+Global.crc32Hex(activeCode.getBytes(StandardCharsets.UTF_8)));
            urlConnection.setRequestMethod("GET");

            urlConnection.setConnectTimeout(5000);
            urlConnection.connect();

            InputStream inputStream = urlConnection.getInputStream();

            if(inputStream == null)
            {
                Log.v("UrlConnection", "inputStream is empty");
                return null;
            }

            reader = new BufferedReader(new InputStreamReader(inputStream));

            String res = app.readStream(inputStream);
            try {
                // the response is base64 encoded and encrypted
                String returnString = Global.aesDecrypt(app.decodeBase64Text(res), cipherKey,cipherIv);
                // A write failure throws IOException here, which the inner catch logs, leaving the
                // method to return null.
                return  saveReplayJson(returnString);
            } catch (Exception e) {
                e.printStackTrace();
                Log.v("UrlConnection","ReadJson : "+e.getLocalizedMessage());

            }

        } catch (SocketTimeoutException e) {
            Log.v("UrlConnection", "TimeOut");
        } catch (IOException e) {
            Log.e("UrlConnection", "Error ", e);
        } finally {
            if (urlConnection != null)
            {
                urlConnection.disconnect();
            }
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (final IOException e)
                {
                    Log.e("UrlConnection", "Error closing stream", e);
                }
            }
        }


        return null;


    }

    /**
     * Reads the first object of the data array and copies its update, link, hash, sk, si, sh and
     * ip strings into info, returning the whole content on success. A null content, non-JSON text,
     * a missing or empty data array or any missing key gives null after logging; keys copied
     * before the failing one stay set in info.
     */
    private String parseInfo(String Content) {

        String status = "null";

        try {

            if(Content!=null)
            {
                status = Content;


                JSONObject jsonReceiver =
                        new JSONObject(Content).getJSONArray("data").getJSONObject(0);

                info.setUpdate(jsonReceiver.getString("update"));
                info.setLink(jsonReceiver.getString("link"));
                info.setHash(jsonReceiver.getString("hash"));
                info.setSk(jsonReceiver.getString("sk"));

                info.setSi(jsonReceiver.getString("si"));
                info.setSh(jsonReceiver.getString("sh"));
                info.setIp(jsonReceiver.getString("ip"));

                return status;
            }


        } catch (JSONException e) {
            status = e.getLocalizedMessage();
        }
        Log.v("decryption", status);
        return null;


    }



    /**
     * Turns epoch seconds into a day label with pattern "EEE, d MMM" in the device's default
     * locale and time zone; multiplying by 1000 gives the milliseconds Date expects, e.g. 90
     * becomes 90000. These labels are what LoadDatesTask collects and loadPrograms matches, so
     * both must go through this same method.
     */
    @SuppressLint("SimpleDateFormat")
    private String formatDate(Long t) {
        Date date = new Date(t*1000);
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM");
        return sdf.format(date);
    }

    /**
     * Same seconds-to-milliseconds conversion for a string timestamp, rendered as 24-hour "HH:mm";
     * for t = "3600" a device set to UTC shows 01:00. A non-numeric string throws
     * NumberFormatException.
     */
    @SuppressLint("SimpleDateFormat")
    private String formatTime(String t) {
        Date date = new Date(Long.parseLong(t)*1000);
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(date);
    }

    /**
     * Hides or shows the list and information columns together and records the state in
     * panelHidden, which onKeyDown reads to decide whether back should restore them.
     */
    private void setPanelHidden(Boolean hidden)
    {
        if(hidden)
        {
            listContainer.setVisibility(View.GONE);
            infoContainer.setVisibility(View.GONE);
            panelHidden=true;
        }
        else
        {
            listContainer.setVisibility(View.VISIBLE);
            infoContainer.setVisibility(View.VISIBLE);
            panelHidden=false;
        }
    }

    /**
     * Runs on a background thread from LoadPacksTask and turns every entry of packNodes into a
     * ReplayCategoryItem in loadedPacks, which the task cleared beforehand. Every field is read
     * with getAsString, so each listed key must be present in every entry. A JsonParseException
     * ends the loop quietly, keeping the items already added.
     */
    private void loadPacks()
    {
        try {
            JsonObject packObj;
            packCount=0;

            for (JsonElement packElement : packNodes)

            {
                packObj = packElement.getAsJsonObject();
                ReplayCategoryItem cat = new ReplayCategoryItem();

                cat.setId(packObj.get("id").getAsString());
                cat.setName(packObj.get("name").getAsString());
                cat.setLogo(packObj.get("logo").getAsString());
                cat.setParent(packObj.get("parent").getAsString());
                cat.setType(packObj.get("type").getAsString());
                cat.setLocked(packObj.get("locked").getAsString());
                cat.setKids(packObj.get("kids").getAsString());
                cat.setSport(packObj.get("sport").getAsString());

                loadedPacks.add(cat);

                packCount++;
            }
        }

        catch (JsonParseException e)
        {

        }
    }

    /**
     * Background scan of all channelNodes that keeps only channels whose parent string equals
     * packId exactly, adding them to loadedChannels. Example: packId "12" keeps entries with
     * parent "12" and skips "120" or " 12".
     */
    private void loadChannels(String packId)
    {
        try {
            JsonObject channelObj;
            channelCount=0;

            for (JsonElement channelElement : channelNodes)

            {
                channelObj = channelElement.getAsJsonObject();

                if (channelObj.get("parent").getAsString().equals(packId))
                {

                    ReplayChannelItem channel = new ReplayChannelItem();

                    channel.setId(channelObj.get("id").getAsString());
                    channel.setName(channelObj.get("name").getAsString());
                    channel.setLogo(channelObj.get("logo").getAsString());
                    channel.setParent(channelObj.get("parent").getAsString());
                    channel.setVbb(channelObj.get("vbb").getAsString());
                    channel.setEpgId(channelObj.get("epgid").getAsString());
                    channel.setLocked(channelObj.get("locked").getAsString());
                    channel.setKids(channelObj.get("kids").getAsString());
                    channel.setSport(channelObj.get("sport").getAsString());

                    loadedChannels.add(channel);
                    // channelCount equals the index of the item just added because
                    // LoadChannelsTask cleared loadedChannels first, so this logs the new
                    // channel's name.
                    Log.v("channel_name",loadedChannels.get(channelCount).getName());
                    channelCount ++;

                }

            }
        }

        catch (JsonParseException e)
        {

        }
    }

    /**
     * Keeps only programmes whose begintime, formatted by formatDate, equals the chosen day label,
     * so the label must come from the formatDate output LoadDatesTask produced. begintime must be
     * numeric epoch seconds, or Long.valueOf throws.
     */
    private void loadPrograms(String date)
    {
        try {
            JsonObject programObj;
            programCount=0;

            for (JsonElement programElement : programNodes)

            {
                programObj = programElement.getAsJsonObject();

                if (date.equals(formatDate(Long.valueOf(programObj.get("begintime").getAsString()))))
                {
                    ProgrammeItem program = new ProgrammeItem();
                    program.setId(programObj.get("id").getAsString());
                    program.setTitle((programObj.get("title").getAsString()));
                    program.setLogo(programObj.get("logo").getAsString());
                    program.setBeginTime(programObj.get("begintime").getAsString());
                    program.setEndTime(programObj.get("endtime").getAsString());
                    program.setLogo(programObj.get("logo").getAsString());
                    program.setDescription(programObj.get("desc").getAsString());
                    program.setCategory(programObj.get("cat").getAsString());
                    program.setLink(programObj.get("link").getAsString());

                    loadedPrograms.add(program);
                    programCount ++;

                }

            }
        }

        catch (JsonParseException e)
        {

        }
    }

    /**
     * Releases the player's resources and clears the field, so a second call, e.g. from onDestroy
     * after goBack, does nothing.
     */
    private void releasePlayer() {
        if (player != null) {

            player.release();
            player = null;

        }

    }

    @Override
    protected void onDestroy() {
        // Runs before super so the player is freed whichever path closes the Activity.
        releasePlayer();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, otherwise Android throws, which
        // fixes the order of these calls.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //will hide the title
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN); //for full screen
        getWindow( ).addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON ); //for keeping screen always on

        setContentView(R.layout.replay);
        mainLayout = findViewById(R.id.main_layout);

        // filesDir is where catalogue and programme files are written and where archives are
        // extracted.
        filesDir = new File(getApplicationContext().getFilesDir().getPath());
        prefs= getSharedPreferences("MyPrefsNew", Context.MODE_PRIVATE);

        app = (Global) getApplicationContext();
        listContainer = findViewById(R.id.lin_list);
        playerContainer = findViewById(R.id.lin_player);
        infoContainer = findViewById(R.id.lin_information);
        timeContainer = findViewById(R.id.lin_time);
        playerView = findViewById(R.id.player_view);
        bufferingLayout =findViewById(R.id.relative_layout_buffering);
        tvError=findViewById(R.id.progressBar_error_message);
        thumbnailContainer = findViewById(R.id.container_image_thumbnail);
        // playerContainer is looked up twice; this later assignment to container_player is the
        // view the programme click handler shows.
        playerContainer = findViewById(R.id.container_player);

        titleView = findViewById(R.id.replay_title);
        beginTimeView = findViewById(R.id.replay_beginTime);
        endTimeView = findViewById(R.id.replay_endTime);
        descriptionView = findViewById(R.id.replay_description);
        dateView = findViewById(R.id.replay_date);
        logoView=findViewById(R.id.replay_logo);

        listPack= findViewById(R.id.listview_pack);
        listChannels= findViewById(R.id.listview_channels);
        listDates= findViewById(R.id.listview_dates);
        listReplay= findViewById(R.id.listview_replay);

        loadingLayout = findViewById(R.id.rv_loading);

        // The launching intent must carry extras, since getExtras() is dereferenced directly;
        // absent keys give null strings. FILE names the local catalogue file used by
        // ReplayCheckTask and LoadFromFileTask.
        Intent myIntent = getIntent();
        activeCode = myIntent.getExtras().getString("ACTIVECODE");
        uid = myIntent.getExtras().getString("UID");
        serial = myIntent.getExtras().getString("SERIAL");
        model = myIntent.getExtras().getString("MODEL");
        myIntent.getExtras().getString("PACK_ID");
        msg = myIntent.getExtras().getString("MSG");
        checkValue = myIntent.getExtras().getString("CHECK");
        fileName = myIntent.getExtras().getString("FILE");
        {
            aesKeyHash = app.getAesKeyHash();

            aesIvHash = app.getAesIvHash();
            info = new SessionData();


            try {

                checkUrl = Global.aesDecrypt(app.decodeBase64Text(prefs.getString("CHECK","")), aesKeyHash, aesIvHash);
                replayUrl = Global.aesDecrypt(app.decodeBase64Text(prefs.getString("REP","")), aesKeyHash, aesIvHash);
                String auth = Global.aesDecrypt(app.decodeBase64Text(prefs.getString("AUTH","")), aesKeyHash, aesIvHash);
                key1 = Global.aesDecrypt(app.decodeBase64Text(prefs.getString("K1","")), aesKeyHash, aesIvHash);
                key2 = Global.aesDecrypt(app.decodeBase64Text(prefs.getString("K2","")), aesKeyHash, aesIvHash);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            String url="";
            try {

                url = Global.aesDecrypt(app.decodeBase64Text(prefs.getString("l_bg_o","")), aesKeyHash, aesIvHash);

            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // The background image address is decrypted from preferences the same way before it is
            // loaded into mainLayout.
            BackgroundLoader.loadIntoFrameLayout(getBaseContext(),url,mainLayout);

            // cipherKey and cipherIv are set synchronously here, before ReplayCheckTask starts, so
            // every later request can encrypt and decrypt.
            try
            {
                cipherKey = app.sha256Hex32(key1);

            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            try
            {
                cipherIv = app.sha256Hex16(key2);
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }

        }

        // These four lists are the ones the adapters hold; tasks replace their contents in place
        // and call notifyDataSetChanged, so they must not be reassigned.
        packs = new ArrayList<ReplayCategoryItem>();
        channels =new ArrayList<ReplayChannelItem>();
        programs =new ArrayList<ProgrammeItem>();
        dates= new ArrayList<String>();
        // The pack adapter is bound before the task chain starts because LoadPacksTask, at the end
        // of that chain, only notifies it.
        packAdapter = new CategoryAdapter(Replay.this, R.layout.row_replay_b_rep, packs);
        listPack.setAdapter(packAdapter);
        // Starts the chain ReplayCheckTask, FetchInfoTask, then DownloadTask and ExtractTask or
        // straight to LoadFromFileTask, and finally LoadPacksTask.
        new ReplayCheckTask().execute();

        listPack.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (selectedPackIndex!=-1 || selectedPackIndex!=position)
                {
                    // A fresh ChannelAdapter over the shared channels list is bound before
                    // LoadChannelsTask runs, since that task's onPostExecute calls
                    // notifyDataSetChanged on it.
                    channelAdapter = new ChannelAdapter(getBaseContext(), R.layout.row_replay_c_rep, channels);
                    listChannels.setAdapter(channelAdapter);
                    // The pack id goes through Integer.parseInt and back to a string, so "07" is
                    // looked up as "7" and a non-numeric id throws here.
                    gselectedPackId = Integer.parseInt(packs.get(position).getId());
                    new LoadChannelsTask().execute(String.valueOf(gselectedPackId));

                }


            }


        });

        listChannels.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (selectedChannelIndex!=-1 || selectedChannelIndex!=position)
                {

                    gselectedChannelId = channels.get(position).getVbb();
                    try
                    {


                        // The query is activeCode, uid and the channel's vbb joined by '*',
                        // encrypted with cipherKey and cipherIv and Base64-encoded, then appended
                        // after '?' to replayUrl.
                        String query = activeCode + "*" + uid+ "*" + gselectedChannelId;
                        String encryptedQuery = app.encodeBase64(Global.aesEncrypt(query, cipherKey, cipherIv));

                        new FetchReplayJsonTask().execute(replayUrl +  "?" + encryptedQuery);
                    }catch (Exception e)
                    {
                        // If building the query fails, no request is sent and the channel's
                        // previously saved file, if any, is read instead.
                        new LoadReplayListTask().execute();
                    }


                }

            }
        });

        listDates.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // A new ReplayEpgAdapter over the shared programs list is bound first, so
                // LoadProgramsTask can notify it when it finishes.
                programAdapter = new ReplayEpgAdapter(getBaseContext(), R.layout.row_replay_r_rep, programs);
                listReplay.setAdapter(programAdapter);
                // The day label taken from dates is the filter loadPrograms compares against.
                new LoadProgramsTask().execute(dates.get(position));

            }
        });

        listReplay.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Any programme click swaps the thumbnail for the player area and shows the time
                // row.
                thumbnailContainer.setVisibility(View.GONE);

                playerContainer.setVisibility(View.VISIBLE);
                timeContainer.setVisibility(View.VISIBLE);

                // Only a link different from the last one started restarts playback; clicking the
                // playing programme again hides the panel instead.
                if (!lastReplayKey.equals(programs.get(position).getLink()))
                {
                    playReplay(programs.get(position).getId(), programs.get(position).getTitle()
                            ,programs.get(position).getBeginTime(),programs.get(position).getEndTime()
                            ,programs.get(position).getDescription(),programs.get(position).getLink(),programs.get(position).getCategory(),programs.get(position).getLogo());
                    lastReplayKey=programs.get(position).getLink();

                }
                else
                {
                    setPanelHidden(true);
                }

            }
        });

        DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this);
        // Buffer settings in milliseconds: keep at least 61440 and at most 92160 buffered, and
        // begin or resume playback once 1024 is buffered.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(61440,
                        92160,
                        1024,
                        1024)
                .build();



        AdaptiveTrackSelection.Factory factory = new AdaptiveTrackSelection.Factory();

        // The player is built once per Activity and reused by playReplay for every programme;
        // releasePlayer is its only teardown.
        player = new SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(new DefaultTrackSelector(factory)).setLoadControl(loadControl).build();

        // dataSourceFactory is shared by every ProgressiveMediaSource created in playReplay.
        dataSourceFactory = new DefaultDataSourceFactory(getBaseContext(),Util.getUserAgent(getBaseContext(),"exoplayer_video_replay"),null);

        playerView = findViewById(R.id.player_view);
        // PlayerEventListener drives the buffering and error overlay.
        player.addListener(new PlayerEventListener());
        playerView.setPlayer(player);
        playerView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                return false;            }
        });

    }

    /**
     * Back first restores a hidden panel; otherwise it moves one list level up through goBack.
     * super.onKeyDown is reached only for other keys, so the back key is handled entirely here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        if (keyCode == KeyEvent.KEYCODE_BACK)
        {

            if (panelHidden)
            {
                setPanelHidden(false);
            }
            else
            {
                goBack();
            }

            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Checks lists from deepest to shallowest: programmes to dates, dates to channels, channels to
     * packs, relying on the load tasks having made exactly one list visible. With only the pack
     * list left, the player is released and Vod is opened with the identity extras before this
     * Activity finishes.
     */
    public void goBack()
    {
        if (listReplay.getVisibility()==View.VISIBLE)
        {
            listReplay.setVisibility(View.GONE);
            listDates.setVisibility(View.VISIBLE);
            listDates.requestFocus();

        }
        else if (listDates.getVisibility()==View.VISIBLE)
        {
            listDates.setVisibility(View.GONE);
            listChannels.setVisibility(View.VISIBLE);
            listChannels.requestFocus();

        }

        else if (listChannels.getVisibility()==View.VISIBLE)
        {
            listChannels.setVisibility(View.GONE);
            listPack.setVisibility(View.VISIBLE);
            listPack.requestFocus();

        }

        else
        {
            // Released before Vod starts so the stream stops at once rather than when onDestroy
            // runs; the null check in releasePlayer turns the later call into a no-op.
            releasePlayer();

            Intent intent = new Intent(Replay.this, Vod.class);
            intent.putExtra("ACTIVECODE",activeCode);
            intent.putExtra("UID",uid);
            intent.putExtra("SERIAL",serial);
            intent.putExtra("MODEL",model);

            intent.putExtra("MSG",msg);

            startActivity(intent);

            finish();

        }

    }

    /**
     * Fills the information panel and starts the given link. beginTime and endTime are epoch
     * seconds as strings, shown through formatTime and formatDate, so non-numeric values throw
     * before playback starts. Glide loads the logo center-cropped with corners rounded by 25
     * pixels and shows R.drawable.logo until it arrives.
     */
    public void playReplay(String id,String title,String beginTime,String endTime,String desc,String link,String category,String logo)
    {
        RequestBuilder<Drawable> glideRequest = Glide.with(getBaseContext()).
                load(logo).transform(new CenterCrop(), new RoundedCorners(25)).placeholder(R.drawable.logo).diskCacheStrategy(DiskCacheStrategy.ALL);


        glideRequest.into(logoView);

        titleView.setText(title);
        beginTimeView.setText(formatTime(beginTime));
        endTimeView.setText(formatTime(endTime));
        descriptionView.setText(desc);

        dateView.setText(formatDate(Long.valueOf(beginTime)));


        Uri uri = Uri.parse(link);

        // Each call replaces the player's current source with a progressive single-file source
        // built from the link.
        ProgressiveMediaSource source = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
        player.prepare(source, false, false);

        playerView.setPlayer(player);
        // Playback starts once the player has buffered enough under the load control set in
        // onCreate.
        player.setPlayWhenReady(true);

    }

    // Stores the downloaded replay list so that LoadReplayListTask can read it
    public String saveReplayJson(String content) throws IOException {
        // Any older copy is deleted first so the new content fully replaces it; the returned "1"
        // is the non-null success marker fetchReplayJson passes on.
        File file = new File(filesDir + "/" + N_content_replay + gselectedChannelId + ".json");
        if(file.exists()) {
            file.delete();
        }
        FileWriter writer = new FileWriter(file);
        try {
            writer.write(content);
        } finally {
            writer.close();
        }
        return "1";
    }

    /**
     * Parses the channel's saved file into programNodes in the background and, on success, starts
     * LoadDatesTask; if the file is missing or cannot be parsed the Activity shows a toast and
     * closes. It reads gselectedChannelId when it runs, so it uses the channel clicked most
     * recently.
     */
    public class LoadReplayListTask extends AsyncTask<String, String, Integer> {

        @Override
        protected void onPreExecute() {

            super.onPreExecute();


        }

        protected Integer doInBackground(String... args)
        {

            if(app.hasJsonFile(N_content_replay + gselectedChannelId))
            {
                try
                {
                    jsonParser = new JsonParser();

                    rootNode = jsonParser.parse(app.readJsonFile(N_content_replay + gselectedChannelId)).getAsJsonObject();
                    programNodes = rootNode.getAsJsonArray("data");

                    return 1;
                }
                catch (Exception e)
                {
                    String msg = e.getLocalizedMessage();
                    finish();
                    return 0;
                }
            }



            return 0;
        }
        @Override
        protected void onPostExecute(Integer response) {

            super.onPostExecute(response);
            if(response!=0)
            {
                try{
                    new LoadDatesTask().execute();

                }
                catch (Exception err){
                    Log.v("replay",err.getLocalizedMessage());
                }

            }

            else
            {
                Toast.makeText(getBaseContext(), "No file was found", Toast.LENGTH_SHORT).show();
                finish();
            }

        }
    }

    /**
     * Downloads data[0] into replayFile; when app.downloadFile reports non-zero, the existing
     * catalogue file is deleted so the coming extraction supplies it, and ExtractTask follows. On
     * failure a toast is shown and the old catalogue is loaded unchanged.
     */
    public class DownloadTask extends AsyncTask<String, String, Integer> {


        protected Integer doInBackground(String... data) {

            if (app.downloadFile(data[0],replayFile) !=0 ) {
                File file = new File(filesDir + "/"+ fileName +".json");
                if(file.exists()) {
                    file.delete();
                }
                return 1;
            }

            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            if (result !=0)
            {
                new ExtractTask().execute();
            }
            else
            {
                Toast.makeText(getBaseContext(), "Download Failed", Toast.LENGTH_SHORT).show();

                new LoadFromFileTask().execute();

            }

        }

        @Override
        protected void onPreExecute() {

            loadingLayout.setVisibility(View.VISIBLE);
            super.onPreExecute();

        }


    }

    /**
     * Sends the check request in the background. A successful answer sets replayFile from the
     * link's file name and picks the path: update "no" reloads the local catalogue, any other
     * value downloads the link. A null answer or an exception while choosing also falls back to
     * the local catalogue.
     */
    public class FetchInfoTask extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {

            loadingLayout.setVisibility(View.VISIBLE);



        }


        protected String doInBackground(String... args)



        {
            return fetchInfo(args[0]);
        }

        @Override
        protected void onPostExecute(String response) {

            if(response!=null)
            {

                replayFile = new File(getApplicationContext().getFilesDir().getPath() +"/"+app.getFileName(info.getLink()));
                try {
                    if(info.getUpdate().equals("no"))
                    {
                        new LoadFromFileTask().execute();

                    }
                    else
                    {
                        new DownloadTask().execute(info.getLink());

                    }
                }

                catch (Exception e)
                {
                    new LoadFromFileTask().execute();

                }

            }

            else
            {
                new LoadFromFileTask().execute();

            }

        }



    }

    /**
     * Builds the day list from programNodes by adding a label only when it differs from the
     * previous programme's label, so only consecutive duplicates merge and the order follows the
     * feed. Example: days A, A, B, A give A, B, A. The starting value "00/00/0000" does not match
     * the comma-separated labels formatDate produces, so the first programme always adds a label.
     */
    public class LoadDatesTask extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {

            loadedDates.clear();

            super.onPreExecute();


        }

        protected String doInBackground(String... args)
        {

            JsonObject programObj;
            String date="00/00/0000";
            dateCount=0;

            for (JsonElement programElement : programNodes)
            {
                programObj = programElement.getAsJsonObject();



                if (!date.equals(formatDate(Long.valueOf(programObj.get("begintime").getAsString()))))
                {
                    date = formatDate(Long.valueOf(programObj.get("begintime").getAsString()));
                    loadedDates.add(date);
                    dateCount++;

                }

            }

            return  null;
        }


        @Override
        protected void onPostExecute(String result) {
            // dates is the list DateListAdapter displays; it is refilled here on the main thread,
            // then the channel list is swapped for the date list.
            dates.clear();
            dates.addAll(loadedDates);
            for (int i = 0; i < dateCount-1; i++)
            {
                Log.v("date_show",dates.get(i));
            }


            dateAdapter  = new DateListAdapter(getBaseContext(), R.layout.row_replay_date, dates);

            listDates.setAdapter(dateAdapter);
            listChannels.setVisibility(View.GONE);
            listDates.setVisibility(View.VISIBLE);

            super.onPostExecute(result);
        }
    }




    /**
     * Unpacks replayFile into filesDir in the background; an IOException is only printed. The
     * archive is deleted afterwards in every case, and LoadFromFileTask then reads whatever
     * catalogue file is present.
     */
    public class ExtractTask extends AsyncTask<String, String, String> {



        protected String doInBackground(String... file) {

            try {

                app.extractTarGz(replayFile,filesDir);

            } catch (IOException e) {
                e.printStackTrace();
            }


            //extract the downloaded archive into the files folder of the app
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            replayFile.delete(); //delete the downloaded archive

            new LoadFromFileTask().execute();
            super.onPostExecute(result);


        }


        @Override
        protected void onPreExecute() {

            loadingLayout.setVisibility(View.VISIBLE);

            super.onPreExecute();
        }
    }

    /**
     * Parses the catalogue named by fileName: the first object of its data array holds b_iptv with
     * the packs and c_iptv with the channels. Success starts LoadPacksTask; a missing or malformed
     * file shows a toast, hides the loading overlay and closes the Activity.
     */
    public class LoadFromFileTask extends AsyncTask<String, String, Integer> {

        @Override
        protected void onPreExecute() {

            loadingLayout.setVisibility(View.VISIBLE);
            super.onPreExecute();


        }

        protected Integer doInBackground(String... args)
        {

            if(app.hasJsonFile(fileName))
            {
                try
                {
                    jsonParser = new JsonParser();

                    rootNode = jsonParser.parse(app.readJsonFile(fileName)).getAsJsonObject();

                    dataArray = rootNode.getAsJsonArray("data");
                    dataNode = dataArray.get(0).getAsJsonObject();
                    channelNodes = dataNode.getAsJsonArray("c_iptv");
                    packNodes = dataNode.getAsJsonArray("b_iptv");

                    return 1;
                }
                catch (JsonParseException e)
                {
                    String msg = e.getLocalizedMessage();
                    finish();
                    return 0;
                }
            }



            return 0;
        }
        @Override
        protected void onPostExecute(Integer response) {
            if(response!=0)
            {
                new LoadPacksTask().execute();
            }

            else
            {
                Toast.makeText(getBaseContext(), "No file was found", Toast.LENGTH_SHORT).show();
                loadingLayout.setVisibility(View.GONE);
                finish();
            }

            super.onPostExecute(response);

        }
    }

    /**
     * Gets the size of the local catalogue in the background, 0 when it is missing or the check
     * throws, and sends it with the check request; the answer's update field then decides in
     * FetchInfoTask whether to download.
     */
    public class ReplayCheckTask extends AsyncTask<String, String, Integer> {


        @Override
        protected void onPreExecute() {

            loadingLayout.setVisibility(View.VISIBLE);

            super.onPreExecute();


        }
        @Override
        protected Integer doInBackground(String... args) {

            try{

                if(app.hasJsonFile(fileName))
                {

                    return app.getJsonFileSize(fileName);

                }
                else
                {

                    return 0;

                }



            }
            catch (Exception e)
            {
                return 0;
            }

        }
        @Override
        protected void onPostExecute(Integer jsonSize) {

            try
            {


                // Query fields joined by '*': activeCode, uid, checkValue and the size; with no
                // local file the last field is 0. If encryption throws, no request is sent and the
                // loading overlay shown in onPreExecute stays visible.
                String query = activeCode + "*" + uid+ "*" + checkValue+ "*" +jsonSize;
                String encryptedQuery = app.encodeBase64(Global.aesEncrypt(query, cipherKey, cipherIv));

                new FetchInfoTask().execute(checkUrl + "?" + encryptedQuery);


            }
            catch (UnsupportedEncodingException e)
            {
                Log.v("testing","excep : "+e.getLocalizedMessage());
                e.printStackTrace();

            }

            super.onPostExecute(jsonSize);



        }
    }

    /**
     * Clears loadedPacks, fills it in the background with loadPacks, then copies it into packs on
     * the main thread, hides the overlay and focuses the first pack. The scroll and selection are
     * posted to the list so they run after the data change has been processed.
     */
    public class LoadPacksTask  extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {

            loadingLayout.setVisibility(View.VISIBLE);
            loadedPacks.clear();
            super.onPreExecute();


        }

        protected String doInBackground(String... args)
        {


            loadPacks();

            return null;
        }


        @Override
        protected void onPostExecute(String result) {

            loadingLayout.setVisibility(View.GONE);
            packs.clear();
            packs.addAll(loadedPacks);
            packAdapter.notifyDataSetChanged();
            listPack.requestFocus();
            listPack.post(new Runnable() {
                @Override
                public void run() {
                    {
                        listPack.smoothScrollToPosition(0);
                        listPack.setSelection(0);
                    }
                }
            });

            super.onPostExecute(result);


        }


    }

    /**
     * Same clear, fill and copy pattern for the channels of the pack id in args[0]; the channel
     * list is then shown in place of the pack list.
     */
    public class LoadChannelsTask  extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {

            loadingLayout.setVisibility(View.VISIBLE);
            loadedChannels.clear();
            super.onPreExecute();


        }

        protected String doInBackground(String... args)
        {


            loadChannels(args[0]);

            return null;
        }


        @Override
        protected void onPostExecute(String result) {

            loadingLayout.setVisibility(View.GONE);
            channels.clear();
            channels.addAll(loadedChannels);
            channelAdapter.notifyDataSetChanged();
            listPack.setVisibility(View.GONE);
            listChannels.setVisibility(View.VISIBLE);

            loadState=2;
            super.onPostExecute(result);


        }


    }

    /**
     * Same pattern for the programmes of the day label in args[0]; the programme list then
     * replaces the date list.
     */
    public class LoadProgramsTask  extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {

            loadingLayout.setVisibility(View.VISIBLE);
            loadedPrograms.clear();
            super.onPreExecute();


        }

        protected String doInBackground(String... args)
        {


            loadPrograms(args[0]);

            return null;
        }


        @Override
        protected void onPostExecute(String result) {

            loadingLayout.setVisibility(View.GONE);
            programs.clear();
            programs.addAll(loadedPrograms);
            programAdapter.notifyDataSetChanged();
            listDates.setVisibility(View.GONE);
            listReplay.setVisibility(View.VISIBLE);

            loadState=3;
            super.onPostExecute(result);


        }


    }

    /**
     * Downloads and saves the channel's programme list, then always starts LoadReplayListTask
     * whether or not the download worked, so an earlier saved file is used when the request fails.
     */
    public class FetchReplayJsonTask extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {

            super.onPreExecute();
        }


        protected String doInBackground(String... args)


        {
            return fetchReplayJson(args[0]);
        }

        @Override
        protected void onPostExecute(String response) {

            new LoadReplayListTask().execute();
            super.onPostExecute(response);

        }



    }

    /**
     * Maps player states onto bufferingLayout: buffering shows it with the white loading text,
     * ready hides it, and an error shows it with the failure text in the rouge colour. The error
     * message stays on screen until the player next reaches READY.
     */
    private class PlayerEventListener implements Player.EventListener {
        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {

            if(playbackState==Player.STATE_BUFFERING)
            {
                bufferingLayout.setVisibility(View.VISIBLE);
                tvError.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_play_loading));
                tvError.setTextColor(getResources().getColor(R.color.white));

            }
            if(playbackState==Player.STATE_READY)
            {
                bufferingLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException error) {
            bufferingLayout.setVisibility(View.VISIBLE);
            tvError.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_play_failed));
            tvError.setTextColor(getResources().getColor(R.color.rouge));
        }

        @Override
        public void onPositionDiscontinuity(int reason) {


            player.getPlayerError();


        }


    }


}
