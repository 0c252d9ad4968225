package com.weldatia.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.weldatia.R;
import com.weldatia.util.Global;
import app.adapter.DetailedChannelAdapter;
import app.adapter.EpgAdapter;
import app.adapter.FilteredChannelAdapter;
import app.media.BackgroundLoader;
import app.media.IptvDatabase;
import app.player.BufferController;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Objects;
import java.util.TimeZone;

import app.model.ChannelEntry;
import app.model.ChannelItem;
import app.model.ChannelSource;
import app.model.EpgItem;
import app.model.ProgramItem;
import app.model.ReplayEntry;
import app.model.ReplayItem;
import app.model.SessionData;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Live TV screen with groups, channel lists, search, favourites, home entries, locks and
 * fullscreen playback. It reacts to clicks and to the player controller showing or hiding. Groups
 * can nest up to four list levels before the channel list. Which list is visible is tracked in
 * activeListType and the isPackSelected, isChannelList and isFavoriteOnly flags.
 */
public class PlayerIPTV extends Activity implements View.OnClickListener, PlayerControlView.VisibilityListener {
    /**
     * These static fields are shared by all instances and stay for the whole process. Each
     * onCreate overwrites them.
     */
    static String deviceModel;
    static String message;
    static String streamBaseUrl;
    static String baseUrl;
    static String key1;
    static String key2;
    static String accountId;
    static String deviceId;
    static String serialNumber;
    Button backButton;
    RelativeLayout topBar;
    TextView channelNameEpg;
    RelativeLayout passwordLockLayout;
    TextView currentInfo;
    GestureDetector gestureDetector;
    RelativeLayout epgInfoLayout;
    TextView nextInfo;
    SharedPreferences prefs;
    RelativeLayout epgLoading;
    TextView currentTimeStart;
    LinearLayout categoryPanel;
    TextView currentTimeEnd;
    SharedPreferences appPrefs;
    LinearLayout categoryBar;
    TextView nextTimeStart;
    LinearLayout listContainer;
    TextView nextTimeEnd;
    LinearLayout bottomBox;
    TextView infoLabel;
    LinearLayout epgBottomGroup;
    LinearLayout bottomControls;
    ImageView logoImage;
    LinearLayout channelInfoLeft;
    LinearLayout optionsLayout;
    TextView groupEpgText;
    String storedPassword;
    LinearLayout controlsLayout;
    LinearLayout epgInfo;
    String timeZoneId;
    LinearLayout epgInfoReplay;
    SimpleDateFormat dateFormat;
    File cacheDir;
    ListView categoryList;
    ProgressBar epgProgressBar;
    String cipherKey;
    ListView channelList;
    TextView epgProgressText;
    String cipherIv;
    ListView channelListView;
    Button addFavoriteButton;
    String cryptKey;
    ListView channelGroupListView;
    Button removeFavoriteButton;
    String cryptSalt;
    ListView channelList2;
    Button addLockButton;
    SessionData sessionData;
    ListView channelsDetailListView;
    Button removeLockButton;
    SessionData replaySessionData;
    LinearLayout channelPanel;
    Button passwordButton;
    ArrayList<ReplayItem> replayItems;
    LinearLayout epgFullscreenLayout;
    Button addHomeButton;
    TextView channelNameText;
    TextView epgTimeFullscreen;
    Button programButton;
    TextView programDescText;
    TextView channelNameEpgFullscreen;
    Button addLockButtonB;
    TextView programNameText;
    TextView channelNameGroupFullscreen;
    Button endButton;
    TextView replayDescTimes;
    TextView currentInfoFullscreen;
    RecyclerView carouselView;
    TextView currentTimeStartFullscreen;
    RecyclerView channelRecycler;
    TextView currentTimeEndFullscreen;
    ArrayList<String> epgDayKeys;
    TextView nextInfoFullscreen;
    IptvDatabase channelDatabase;
    ImageView btnUp;
    TextView nextTimeStartFullscreen;
    int currentIndex;
    ImageView btnDown;
    TextView nextTimeEndFullscreen;
    String lockPassword;
    ProgressBar epgProgressBar2;
    EditText passwordField;
    JSONObject epgJson;
    ImageView iconImage;
    JSONObject groupJson;
    TextView loadingText;
    String securityList;
    JSONObject configJson;
    ArrayList<EpgItem> epgItems;
    String epgList;
    JSONObject channelJson;
    ArrayList<ChannelItem> groupItems;
    FrameLayout fullscreenBouquetLayout;
    JSONArray bouquetsArray;
    DetailedChannelAdapter adapter1;
    ArrayList<ReplayEntry> categoryItems;
    JSONArray channelArray;
    ArrayList<ChannelEntry> channelItems;
    JSONArray replayChannelsArray;
    ArrayList<ChannelEntry> allChannelItems;
    boolean fullscreenActive;
    int replayIndex;
    JSONArray epgArray;
    FilteredChannelAdapter channelAdapter;
    TextView fullscreenTime;
    JSONArray epgArray2;
    FilteredChannelAdapter channelDetailAdapter;
    ImageView logoImage2;
    int pageIndex;
    ArrayList<ProgramItem> epgItems2;
    ImageView epgReplayImageView;
    int panelIndex;
    EpgAdapter epgAdapter;
    TextView channelTitleView;
    ArrayList<ChannelSource> channelSources;
    TextView groupEpg;
    TextView groupTitle;
    private PlayerView playerView;
    Global appGlobal;
    TextView channelTitleBarView;
    LinearLayout controlsLayout2;
    private LinearLayout controlsRoot;
    String masterPassword;
    TextView epgReplayGroup;
    FrameLayout mainLayout;
    Handler clockHandler;
    TextView descriptionView;
    LinearLayout channelsLayout;
    Runnable clockUpdater;
    Long timestamp;
    int activeListType;
    SearchView searchView;
    private BufferController.BufferListener bufferListener;
    String searchQuery;
    TextView bufferingInfoFullscreen;
    /**
     * true while the channel list came from a non-leaf group. Search then runs a full query
     * instead of filtering the adapter.
     */
    Boolean autoPlay = Boolean.TRUE;
    boolean isPlaying = false;
    boolean active = false;
    /**
     * Id of the channel now playing. An empty string means none, so the next pick always starts
     * playback.
     */
    String currentChannelName = "";
    Boolean isPackSelected;
    Boolean isChannelList;
    Boolean isFavoriteOnly;
    String currentTime;
    int channelPosition;
    /**
     * null until a channel click or removeLockButton sets it. The submit button unboxes it and
     * would throw before that.
     */
    Boolean isPasswordPending;
    int selectedIndex;
    int channelIdNum;
    int epgWindowIndex;
    int channelIdFromList;
    int pageOffset;
    int lastErrorCode;
    String currentParentId;
    private boolean allowBackExit;

    /**
     * Reloads the replay entries for the current channel. onPreExecute empties categoryItems on
     * the UI thread before loadReplayEntries fills it on a background thread. The task returns
     * null, and onPostExecute adds nothing.
     */
    public class ClearAndLoadTask extends AsyncTask<String, String, Integer> {
        @Override
        protected Integer doInBackground(String... params) {
            loadReplayEntries();
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            categoryItems.clear();
        }
    }

    /**
     * Runs a channel search for params[0], which must be given. The loading overlay is shown and
     * the adapter cleared before the search. The overlay is hidden and the list redrawn
     * afterwards.
     */
    public class ChannelListTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            // The search is posted to the main thread, and doInBackground returns at once without
            // waiting for it to finish.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    searchChannels(params[0]);
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            epgLoading.setVisibility(View.GONE);
            channelAdapter.notifyDataSetChanged();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            epgLoading.setVisibility(View.VISIBLE);
            channelAdapter.clear();
            super.onPreExecute();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView. Requesting a window feature after the content is set
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the display on while this window is visible, so playback is not interrupted by
        // screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.player_iptv);
        mainLayout = findViewById(R.id.main_layout);
        channelsLayout = findViewById(R.id.lin_channels_list);
        controlsLayout2 = findViewById(R.id.lin_search);
        fullscreenBouquetLayout = findViewById(R.id.fullscreen_display_bouquet_channels);
        groupTitle = findViewById(R.id.list_bouquet_name);
        channelRecycler = findViewById(R.id.rv_epg);
        RelativeLayout relativeListLayout = findViewById(R.id.relative_listview_list);
        TextView messageNoList = findViewById(R.id.message_no_list);
        channelNameText = findViewById(R.id.replay_desc_title);
        programNameText = findViewById(R.id.replay_desc_cat);
        replayDescTimes = findViewById(R.id.replay_desc_times_duration);
        carouselView = findViewById(R.id.recycleview_replay_video);
        programDescText = findViewById(R.id.replay_desc_desc);
        btnUp = findViewById(R.id.btn_up);
        btnDown = findViewById(R.id.btn_down);
        epgDayKeys = new ArrayList<>();
        categoryItems = new ArrayList<>();
        RelativeLayout relativeEpgLayout = findViewById(R.id.relative_layout_epg_info_replay);
        RelativeLayout seriesLayout = findViewById(R.id.relative_replay);

        Intent intent = getIntent();
        // The launching intent must carry extras. getExtras() returns null otherwise, and this
        // line throws.
        accountId = intent.getExtras().getString("ACTIVECODE");
        deviceId = intent.getExtras().getString("UID");
        serialNumber = intent.getExtras().getString("SERIAL");
        deviceModel = intent.getExtras().getString("MODEL");
        intent.getExtras().getString("PACK_ID");
        message = intent.getExtras().getString("MSG");

        gestureDetector = new GestureDetector(getBaseContext(), new SwipeGestureListener());
        // Creation time in whole seconds: 12345678 ms becomes 12345.
        timestamp = System.currentTimeMillis() / 1000L;
        timestamp.toString();
        channelDatabase = new IptvDatabase(this);
        appGlobal = (Global) getApplicationContext();
        masterPassword = appGlobal.getMasterPassword();
        timeZoneId = getTimeZoneId();
        cryptKey = appGlobal.getCryptKey();
        cryptSalt = appGlobal.getCryptSalt();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Defaults: security_list "2" means lock icons alone do not ask for a password. Only "1"
        // does.
        securityList = prefs.getString("security_list", "2");
        epgList = prefs.getString("epg_list", "0");
        prefs.getString("mode_list", "1");

        appPrefs = getSharedPreferences("MyPrefsNew", MODE_PRIVATE);
        String bouquetImagePath = "";
        // "" when no lock password is set. The lock buttons test for this empty value.
        lockPassword = appPrefs.getString("STORAGE_PASSWORD", "");
        try {
            // Each value is decoded and then decrypted with the app key and salt. All five share
            // one try block, so a failure on any one leaves it and every later value in this block
            // unset.
            streamBaseUrl = Global.decrypt(appGlobal.decode(appPrefs.getString("CHECK", "")), cryptKey, cryptSalt);
            baseUrl = Global.decrypt(appGlobal.decode(appPrefs.getString("REP", "")), cryptKey, cryptSalt);
            Global.decrypt(appGlobal.decode(appPrefs.getString("AUTH", "")), cryptKey, cryptSalt);
            key1 = Global.decrypt(appGlobal.decode(appPrefs.getString("K1", "")), cryptKey, cryptSalt);
            key2 = Global.decrypt(appGlobal.decode(appPrefs.getString("K2", "")), cryptKey, cryptSalt);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String mainImagePath = "";
        try {
            mainImagePath = Global.decrypt(appGlobal.decode(appPrefs.getString("l_bg_o", "")), cryptKey, cryptSalt);
            bouquetImagePath = Global.decrypt(appGlobal.decode(appPrefs.getString("l_bg_a", "")), cryptKey, cryptSalt);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        BackgroundLoader.applyMainBackground(getBaseContext(), mainImagePath, mainLayout);
        BackgroundLoader.applyListBackground(getBaseContext(), bouquetImagePath, channelsLayout);
        // Default null, unlike lockPassword, so a missing password matches no typed text in the
        // group dialogs.
        storedPassword = appPrefs.getString("STORAGE_PASSWORD", null);
        try {
            // Key and IV are derived in separate try blocks, so a failure on one still lets the
            // other be set. Both depend on key1 and key2 decrypted above.
            cipherKey = appGlobal.deriveKey(key1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            cipherIv = appGlobal.deriveIv(key2);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        cacheDir = new File(getApplicationContext().getFilesDir().getPath());
        findViewById(R.id.root).setOnClickListener(this);
        controlsRoot = findViewById(R.id.controls_root);
        playerView = findViewById(R.id.player_view);
        playerView.setControllerVisibilityListener(this);
        epgBottomGroup = findViewById(R.id.epg_bottom_replay);
        channelInfoLeft = findViewById(R.id.epg_bottom_replay_fs);
        bufferListener = new BufferController.Builder().build();
        loadingText = findViewById(R.id.loading_epg_text);
        TextView channelNumberText = findViewById(R.id.num_channel);
        passwordField = findViewById(R.id.password_lock);
        addFavoriteButton = findViewById(R.id.btn_add_favorite);
        removeFavoriteButton = findViewById(R.id.btn_supp_favorite);
        addLockButton = findViewById(R.id.btn_add_lock);
        removeLockButton = findViewById(R.id.btn_supp_lock);
        addHomeButton = findViewById(R.id.btn_add_home);
        programButton = findViewById(R.id.btn_supp_home);
        addLockButtonB = findViewById(R.id.btn_add_lock_b);
        endButton = findViewById(R.id.btn_supp_lock_b);
        passwordButton = findViewById(R.id.btn_submit);
        topBar = findViewById(R.id.relative_layout_buffering);
        passwordLockLayout = findViewById(R.id.relative_password_lock);
        categoryBar = findViewById(R.id.container_list_epg_player);
        listContainer = findViewById(R.id.container_list);
        LinearLayout containerEpgPlayer = findViewById(R.id.container_epg_player);
        bottomBox = findViewById(R.id.container_player);
        bottomControls = findViewById(R.id.container_epg);
        categoryPanel = findViewById(R.id.container_image_thumbnail);
        optionsLayout = findViewById(R.id.linearLayout_options);
        controlsLayout = findViewById(R.id.linearLayout_options_pack);
        channelPanel = findViewById(R.id.time_fullscreen_linearlayout);
        categoryList = findViewById(R.id.listview_pack);
        channelList = findViewById(R.id.listview_pack_2);
        channelListView = findViewById(R.id.listview_pack_3);
        channelGroupListView = findViewById(R.id.listview_pack_4);
        channelList2 = findViewById(R.id.listview_channels);
        channelsDetailListView = findViewById(R.id.listview_channels_list);
        channelNameEpg = findViewById(R.id.channel_name_epg);
        currentInfo = findViewById(R.id.textView_current_info);
        nextInfo = findViewById(R.id.textView_next_info);
        logoImage = findViewById(R.id.image_logo);
        iconImage = findViewById(R.id.image_logo_fullscreen);
        groupEpgText = findViewById(R.id.groupe_epg);
        channelNameGroupFullscreen = findViewById(R.id.channel_name_group_fullscreen);
        currentTimeStart = findViewById(R.id.textView_current_time_start);
        currentTimeEnd = findViewById(R.id.textView_current_time_end);
        nextTimeStart = findViewById(R.id.textView_next_time_start);
        nextTimeEnd = findViewById(R.id.textView_next_time_end);
        epgProgressBar = findViewById(R.id.progressBar_epg_00);
        epgProgressText = findViewById(R.id.progressBar_epg_00_txt);
        infoLabel = findViewById(R.id.progressBar_error_message);
        epgFullscreenLayout = findViewById(R.id.epg_fullscreen);
        LinearLayout seriesView = findViewById(R.id.sous_epg_0_fullscreen);
        LinearLayout epgInfoFrame = findViewById(R.id.sous_epg_fullscreen);
        LinearLayout seriesTailView = findViewById(R.id.sous_epg_2_fullscreen);
        channelNameEpgFullscreen = findViewById(R.id.channel_name_epg_fullscreen);
        currentInfoFullscreen = findViewById(R.id.textView_current_info_fullscreen);
        currentTimeStartFullscreen = findViewById(R.id.textView_current_time_start_fullscreen);
        currentTimeEndFullscreen = findViewById(R.id.textView_current_time_end_fullscreen);
        nextInfoFullscreen = findViewById(R.id.textView_next_info_fullscreen);
        nextTimeStartFullscreen = findViewById(R.id.textView_next_time_start_fullscreen);
        nextTimeEndFullscreen = findViewById(R.id.textView_next_time_end_fullscreen);
        epgProgressBar2 = findViewById(R.id.progressBar_epg_00_fullscreen);
        bufferingInfoFullscreen = findViewById(R.id.textView_buffering_info_fullscreen);
        fullscreenTime = findViewById(R.id.time_fullscreen_txt);
        epgTimeFullscreen = findViewById(R.id.epg_time_fullscreen);
        epgInfoReplay = findViewById(R.id.epg_info_replay);
        epgInfo = findViewById(R.id.epg_info);
        epgReplayImageView = findViewById(R.id.image_epg_replay);
        logoImage2 = findViewById(R.id.image_epg);
        channelTitleView = findViewById(R.id.name_epg);
        groupEpg = findViewById(R.id.group_epg);
        channelTitleBarView = findViewById(R.id.name_epg_replay);
        epgReplayGroup = findViewById(R.id.group_epg_replay);
        descriptionView = findViewById(R.id.date_epg_replay);
        epgInfoLayout = findViewById(R.id.relative_layout_epg_info);
        RelativeLayout epgLoadingLayout = findViewById(R.id.relative_layout_container_list);
        epgLoading = findViewById(R.id.relative_layout_container_list_epg);
        LinearLayout buttonOptionsLayout = findViewById(R.id.listview_pack_linearLayuot);
        searchView = findViewById(R.id.iptv_search);
        epgItems2 = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        channelRecycler.setLayoutManager(layoutManager);
        epgAdapter = new EpgAdapter(epgItems2, getBaseContext());
        channelRecycler.setAdapter(epgAdapter);
        // The handler is tied to the main looper, so the clock updates run on the UI thread.
        clockHandler = new Handler();
        // Refreshes the clock labels every second
        clockUpdater = new Runnable() {
            @Override
            public void run() {
                dateFormat = new SimpleDateFormat("HH:mm");
                dateFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId));
                currentTime = dateFormat.format(new Date());
                fullscreenTime.setText(currentTime);
                epgTimeFullscreen.setText(currentTime);
                clockHandler.postDelayed(clockUpdater, 1000L);
            }
        };
        // Running it once here fills the labels right away instead of after the first delay.
        clockUpdater.run();
        epgItems = new ArrayList<>();
        groupItems = new ArrayList<>();
        channelItems = new ArrayList<>();
        allChannelItems = new ArrayList<>();
        channelSources = new ArrayList<>();
        replayItems = new ArrayList<>();
        // The group adapter shares groupItems, and each group click builds a new adapter on that
        // same list.
        adapter1 = new DetailedChannelAdapter(this, R.layout.db_b_iptv_home, groupItems);
        categoryList.setAdapter(adapter1);
        categoryList.setVisibility(View.VISIBLE);
        channelList.setVisibility(View.GONE);
        channelListView.setVisibility(View.GONE);
        channelGroupListView.setVisibility(View.GONE);
        channelList2.setVisibility(View.GONE);
        // Start state: only the top group list is visible.
        activeListType = 1;
        sessionData = new SessionData();
        replaySessionData = new SessionData();

        categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Only a click on the top-level group list sets allowBackExit. Every deeper level
                // clears it.
                allowBackExit = true;
                currentParentId = groupItems.get(position).getParentId();
                pageOffset = position;
                // isPlaying holds whether the clicked group carries locked flag "1". The channel
                // long-click menu reads it later to disable the favourite buttons inside such a
                // group.
                isPlaying = groupItems.get(position).getLockedFlag().equals("1");
                lastErrorCode = position;
                // A password is asked when the group shows the full lock icon and security_list is
                // "1", or whenever its locked flag is "1", whatever security_list says.
                if ((groupItems.get(position).getLockIcon() == R.drawable.lock_fully && securityList.equals("1"))
                        || groupItems.get(position).getLockedFlag().equals("1")) {
                    AlertDialog.Builder builder;
                    // The Material alert theme exists only from Lollipop on. Older devices get the
                    // default dialog theme.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(PlayerIPTV.this, android.R.style.Theme_Material_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(PlayerIPTV.this);
                    }
                    LinearLayout linearLayout = new LinearLayout(getApplicationContext());
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    final EditText input = new EditText(getApplicationContext());
                    // Numeric, masked entry, so passwords typed here can only be digits.
                    input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    linearLayout.addView(input);
                    builder.setTitle((getResources().getString(R.string.Settings_java_confirmation_password)))
                            .setPositiveButton((getResources().getString(R.string.Settings_java_yes)), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Accepts the password stored at creation or the master
                                    // password. If STORAGE_PASSWORD was missing at creation,
                                    // storedPassword is null and only the master password matches.
                                    if (input.getText().toString().equals(storedPassword) || input.getText().toString().equals(masterPassword)) {
                                        // Leaf flag "1": the group holds channels directly, so the
                                        // channel list opens (activeListType 5). Otherwise the
                                        // group holds subgroups, and the next group list level
                                        // opens.
                                        if (groupItems.get(position).getLeafFlag().equals("1")) {
                                            autoPlay = false;
                                            // Integer.parseInt throws NumberFormatException if the
                                            // group id is not numeric, and no view has changed yet
                                            // when it does.
                                            channelIdNum = Integer.parseInt(groupItems.get(position).getId());
                                            // Both channel adapters are built on the same
                                            // channelItems list, so a load that fills it shows in
                                            // the compact list and the detailed list.
                                            channelAdapter = new FilteredChannelAdapter(getBaseContext(), R.layout.db_c_iptv, channelItems);
                                            channelList2.setAdapter(channelAdapter);
                                            channelDetailAdapter = new FilteredChannelAdapter(getBaseContext(), R.layout.db_c_iptv_list, channelItems);
                                            channelsDetailListView.setAdapter(channelDetailAdapter);
                                            categoryList.setVisibility(View.GONE);
                                            channelList.setVisibility(View.GONE);
                                            channelListView.setVisibility(View.GONE);
                                            channelGroupListView.setVisibility(View.GONE);
                                            channelList2.setVisibility(View.VISIBLE);
                                            isChannelList = false;
                                            isPackSelected = false;
                                            isFavoriteOnly = false;
                                            // activeListType follows the visible list: 1 groups, 2
                                            // second level, 3 third level, 4 fourth level, 5
                                            // channels. Each branch sets it together with the
                                            // visibility of the five lists.
                                            activeListType = 5;
                                            epgReplayGroup.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only) + " : " + groupItems.get(position).getName());
                                            groupEpg.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only) + " : " + groupItems.get(position).getName());
                                            groupEpgText.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only) + " : " + groupItems.get(position).getName());
                                            channelNameGroupFullscreen.setText(groupItems.get(position).getName());
                                            // The id "-9999" is loaded by ChannelCursorTask with
                                            // no argument. Every other leaf id goes to EpgLoadTask
                                            // as its numeric string.
                                            if (groupItems.get(position).getId().equals("-9999")) {
                                                new ChannelCursorTask().execute();
                                            } else {
                                                new EpgLoadTask().execute(String.valueOf(channelIdNum));
                                            }
                                        } else {
                                            autoPlay = true;
                                            channelIdNum = Integer.parseInt(groupItems.get(position).getId());
                                            // selectedIndex comes from the parent id and must also
                                            // be numeric.
                                            selectedIndex = Integer.parseInt(groupItems.get(position).getParentId());
                                            adapter1 = new DetailedChannelAdapter(getBaseContext(), R.layout.db_b_iptv_home, groupItems);
                                            channelList.setAdapter(adapter1);
                                            // The id "8888" is loaded with argument "0" instead of
                                            // its own id.
                                            if (groupItems.get(position).getId().equals("8888")) {
                                                new ChannelLoadTask().execute("0");
                                            } else {
                                                new ChannelLoadTask().execute(String.valueOf(channelIdNum));
                                            }
                                            categoryList.setVisibility(View.GONE);
                                            channelList.setVisibility(View.VISIBLE);
                                            channelListView.setVisibility(View.GONE);
                                            channelGroupListView.setVisibility(View.GONE);
                                            channelList2.setVisibility(View.GONE);
                                            activeListType = 2;
                                            isPackSelected = true;
                                            isChannelList = isFavoriteOnly = false;
                                        }
                                    } else {
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.Settings_java_password_incorrect), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                            .setNegativeButton((getResources().getString(R.string.Settings_java_no)), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_info).setView(linearLayout).show();
                } else {
                    if (groupItems.get(position).getLeafFlag().equals("1")) {
                        autoPlay = false;
                        channelIdNum = Integer.parseInt(groupItems.get(position).getId());
                        channelAdapter = new FilteredChannelAdapter(getBaseContext(), R.layout.db_c_iptv, channelItems);
                        channelList2.setAdapter(channelAdapter);
                        channelDetailAdapter = new FilteredChannelAdapter(getBaseContext(), R.layout.db_c_iptv_list, channelItems);
                        channelsDetailListView.setAdapter(channelDetailAdapter);
                        categoryList.setVisibility(View.GONE);
                        channelList.setVisibility(View.GONE);
                        channelListView.setVisibility(View.GONE);
                        channelGroupListView.setVisibility(View.GONE);
                        channelList2.setVisibility(View.VISIBLE);
                        isChannelList = false;
                        isPackSelected = false;
                        isFavoriteOnly = false;
                        activeListType = 5;
                        epgReplayGroup.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only) + " : " + groupItems.get(position).getName());
                        groupEpg.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only) + " : " + groupItems.get(position).getName());
                        groupEpgText.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only) + " : " + groupItems.get(position).getName());
                        channelNameGroupFullscreen.setText(groupItems.get(position).getName());
                        if (groupItems.get(position).getId().equals("-9999")) {
                            new ChannelCursorTask().execute();
                        } else {
                            new EpgLoadTask().execute(String.valueOf(channelIdNum));
                        }
                    } else {
                        autoPlay = true;
                        channelIdNum = Integer.parseInt(groupItems.get(position).getId());
                        selectedIndex = Integer.parseInt(groupItems.get(position).getParentId());
                        adapter1 = new DetailedChannelAdapter(getBaseContext(), R.layout.db_b_iptv_home, groupItems);
                        channelList.setAdapter(adapter1);
                        if (groupItems.get(position).getId().equals("8888")) {
                            new ChannelLoadTask().execute("0");
                        } else {
                            new ChannelLoadTask().execute(String.valueOf(channelIdNum));
                        }
                        categoryList.setVisibility(View.GONE);
                        channelList.setVisibility(View.VISIBLE);
                        channelListView.setVisibility(View.GONE);
                        channelGroupListView.setVisibility(View.GONE);
                        channelList2.setVisibility(View.GONE);
                        activeListType = 2;
                        isPackSelected = true;
                        isChannelList = false;
                        isFavoriteOnly = false;
                    }
                }
            }
        });
        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                allowBackExit = false;
                currentParentId = groupItems.get(position).getParentId();
                pageOffset = position;
                isPlaying = groupItems.get(position).getLockedFlag().equals("1");
                if ((groupItems.get(position).getLockIcon() == R.drawable.lock_fully && securityList.equals("1"))
                        || groupItems.get(position).getLockedFlag().equals("1")) {
                    AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(PlayerIPTV.this, android.R.style.Theme_Material_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(PlayerIPTV.this);
                    }
                    LinearLayout linearLayout = new LinearLayout(getApplicationContext());
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    final EditText input = new EditText(getApplicationContext());
                    input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    linearLayout.addView(input);
                    builder.setTitle((getResources().getString(R.string.Settings_java_confirmation_password)))
                            .setPositiveButton((getResources().getString(R.string.Settings_java_yes)), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (input.getText().toString().equals(storedPassword) || input.getText().toString().equals(masterPassword)) {
                                        if (groupItems.get(position).getLeafFlag().equals("1")) {
                                            autoPlay = false;
                                            channelIdNum = Integer.parseInt(groupItems.get(position).getId());
                                            channelAdapter = new FilteredChannelAdapter(getBaseContext(), R.layout.db_c_iptv, channelItems);
                                            channelList2.setAdapter(channelAdapter);
                                            channelDetailAdapter = new FilteredChannelAdapter(getBaseContext(), R.layout.db_c_iptv_list, channelItems);
                                            channelsDetailListView.setAdapter(channelDetailAdapter);
                                            new EpgLoadTask().execute(String.valueOf(channelIdNum));
                                            categoryList.setVisibility(View.GONE);
                                            channelList.setVisibility(View.GONE);
                                            channelListView.setVisibility(View.GONE);
                                            channelGroupListView.setVisibility(View.GONE);
                                            channelList2.setVisibility(View.VISIBLE);
                                            epgReplayGroup.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only) + " : " + groupItems.get(position).getName());
                                            groupEpg.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only) + " : " + groupItems.get(position).getName());
                                            groupEpgText.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only) + " : " + groupItems.get(position).getName());
                                            channelNameGroupFullscreen.setText(groupItems.get(position).getName());
                                            activeListType = 5;
                                            isPackSelected = true;
                                            isChannelList = false;
                                            isFavoriteOnly = false;
                                        } else {
                                            autoPlay = true;
                                            channelIdNum = Integer.parseInt(groupItems.get(position).getId());
                                            selectedIndex = Integer.parseInt(groupItems.get(position).getParentId());
                                            adapter1 = new DetailedChannelAdapter(getBaseContext(), R.layout.db_b_iptv_home, groupItems);
                                            channelListView.setAdapter(adapter1);
                                            new ChannelLoadTask().execute(String.valueOf(channelIdNum));
                                            categoryList.setVisibility(View.GONE);
                                            channelList.setVisibility(View.GONE);
                                            channelListView.setVisibility(View.VISIBLE);
                                            channelGroupListView.setVisibility(View.GONE);
                                            channelList2.setVisibility(View.GONE);
                                            activeListType = 3;
                                            // Chained assignment: both flags become true.
                                            isPackSelected = isChannelList = true;
                                            isFavoriteOnly = false;
                                        }
                                    } else {
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.Settings_java_password_incorrect), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                            .setNegativeButton((getResources().getString(R.string.Settings_java_no)), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_info).setView(linearLayout).show();
                } else {
                    if (groupItems.get(position).getLeafFlag().equals("1")) {
                        autoPlay = false;
                        channelIdNum = Integer.parseInt(groupItems.get(position).getId());
                        channelAdapter = new FilteredChannelAdapter(getBaseContext(), R.layout.db_c_iptv, channelItems);
                        channelList2.setAdapter(channelAdapter);
                        channelDetailAdapter = new FilteredChannelAdapter(getBaseContext(), R.layout.db_c_iptv_list, channelItems);
                        channelsDetailListView.setAdapter(channelDetailAdapter);
                        new EpgLoadTask().execute(String.valueOf(channelIdNum));
                        categoryList.setVisibility(View.GONE);
                        channelList.setVisibility(View.GONE);
                        channelListView.setVisibility(View.GONE);
                        channelGroupListView.setVisibility(View.GONE);
                        channelList2.setVisibility(View.VISIBLE);
                        epgReplayGroup.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only) + " : " + groupItems.get(position).getName());
                        groupEpg.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only) + " : " + groupItems.get(position).getName());
                        groupEpgText.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only) + " : " + groupItems.get(position).getName());
                        channelNameGroupFullscreen.setText(groupItems.get(position).getName());
                        activeListType = 5;
                        isPackSelected = true;
                        isChannelList = false;
                        isFavoriteOnly = false;
                    } else {
                        autoPlay = true;
                        channelIdNum = Integer.parseInt(groupItems.get(position).getId());
                        selectedIndex = Integer.parseInt(groupItems.get(position).getParentId());
                        adapter1 = new DetailedChannelAdapter(getBaseContext(), R.layout.db_b_iptv_home, groupItems);
                        channelListView.setAdapter(adapter1);
                        new ChannelLoadTask().execute(String.valueOf(channelIdNum));
                        categoryList.setVisibility(View.GONE);
                        channelList.setVisibility(View.GONE);
                        channelListView.setVisibility(View.VISIBLE);
                        channelGroupListView.setVisibility(View.GONE);
                        channelList2.setVisibility(View.GONE);
                        activeListType = 3;
                        isPackSelected = true;
                        isChannelList = true;
                        isFavoriteOnly = false;
                    }
                }
            }
        });
        channelListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                allowBackExit = false;
                currentParentId = groupItems.get(position).getParentId();
                pageOffset = position;
                isPlaying = groupItems.get(position).getLockedFlag().equals("1");
                if ((groupItems.get(position).getLockIcon() == R.drawable.lock_fully && securityList.equals("1"))
                        || groupItems.get(position).getLockedFlag().equals("1")) {
                    AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(PlayerIPTV.this, android.R.style.Theme_Material_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(PlayerIPTV.this);
                    }
                    LinearLayout linearLayout = new LinearLayout(getApplicationContext());
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    final EditText input = new EditText(getApplicationContext());
                    input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    linearLayout.addView(input);
                    builder.setTitle((getResources().getString(R.string.Settings_java_confirmation_password)))
                            .setPositiveButton((getResources().getString(R.string.Settings_java_yes)), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (input.getText().toString().equals(storedPassword) || input.getText().toString().equals(masterPassword)) {
                                        if (groupItems.get(position).getLeafFlag().equals("1")) {
                                            autoPlay = false;
                                            channelIdNum = Integer.parseInt(groupItems.get(position).getId());
                                            channelAdapter = new FilteredChannelAdapter(getBaseContext(), R.layout.db_c_iptv, channelItems);
                                            channelList2.setAdapter(channelAdapter);
                                            channelDetailAdapter = new FilteredChannelAdapter(getBaseContext(), R.layout.db_c_iptv_list, channelItems);
                                            channelsDetailListView.setAdapter(channelDetailAdapter);
                                            new EpgLoadTask().execute(String.valueOf(channelIdNum));
                                            categoryList.setVisibility(View.GONE);
                                            channelList.setVisibility(View.GONE);
                                            channelListView.setVisibility(View.GONE);
                                            channelGroupListView.setVisibility(View.GONE);
                                            channelList2.setVisibility(View.VISIBLE);
                                            epgReplayGroup.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only) + " : " + groupItems.get(position).getName());
                                            groupEpg.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only) + " : " + groupItems.get(position).getName());
                                            groupEpgText.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only) + " : " + groupItems.get(position).getName());
                                            channelNameGroupFullscreen.setText(groupItems.get(position).getName());
                                            activeListType = 5;
                                            isPackSelected = true;
                                            isChannelList = true;
                                            isFavoriteOnly = false;
                                        } else {
                                            autoPlay = true;
                                            channelIdNum = Integer.parseInt(groupItems.get(position).getId());
                                            selectedIndex = Integer.parseInt(groupItems.get(position).getParentId());
                                            adapter1 = new DetailedChannelAdapter(getBaseContext(), R.layout.db_b_iptv_home, groupItems);
                                            // The fourth level (channelGroupListView) is the
                                            // deepest group list. Its click listener always opens
                                            // channels, without checking the leaf flag.
                                            channelGroupListView.setAdapter(adapter1);
                                            new ChannelLoadTask().execute(String.valueOf(channelIdNum));
                                            categoryList.setVisibility(View.GONE);
                                            channelList.setVisibility(View.GONE);
                                            channelListView.setVisibility(View.GONE);
                                            channelGroupListView.setVisibility(View.VISIBLE);
                                            channelList2.setVisibility(View.GONE);
                                            activeListType = 4;
                                            isPackSelected = true;
                                            isChannelList = true;
                                            isFavoriteOnly = true;
                                        }
                                    } else {
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.Settings_java_password_incorrect), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                            .setNegativeButton((getResources().getString(R.string.Settings_java_no)), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_info).setView(linearLayout).show();
                } else {
                    if (groupItems.get(position).getLeafFlag().equals("1")) {
                        autoPlay = false;
                        channelIdNum = Integer.parseInt(groupItems.get(position).getId());
                        channelAdapter = new FilteredChannelAdapter(getBaseContext(), R.layout.db_c_iptv, channelItems);
                        channelList2.setAdapter(channelAdapter);
                        channelDetailAdapter = new FilteredChannelAdapter(getBaseContext(), R.layout.db_c_iptv_list, channelItems);
                        channelsDetailListView.setAdapter(channelDetailAdapter);
                        new EpgLoadTask().execute(String.valueOf(channelIdNum));
                        categoryList.setVisibility(View.GONE);
                        channelList.setVisibility(View.GONE);
                        channelListView.setVisibility(View.GONE);
                        channelGroupListView.setVisibility(View.GONE);
                        channelList2.setVisibility(View.VISIBLE);
                        epgReplayGroup.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only) + " : " + groupItems.get(position).getName());
                        groupEpg.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only) + " : " + groupItems.get(position).getName());
                        groupEpgText.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only) + " : " + groupItems.get(position).getName());
                        channelNameGroupFullscreen.setText(groupItems.get(position).getName());
                        activeListType = 5;
                        isPackSelected = true;
                        isChannelList = true;
                        isFavoriteOnly = false;
                    } else {
                        autoPlay = true;
                        channelIdNum = Integer.parseInt(groupItems.get(position).getId());
                        selectedIndex = Integer.parseInt(groupItems.get(position).getParentId());
                        adapter1 = new DetailedChannelAdapter(getBaseContext(), R.layout.db_b_iptv_home, groupItems);
                        channelGroupListView.setAdapter(adapter1);
                        new ChannelLoadTask().execute(String.valueOf(channelIdNum));
                        categoryList.setVisibility(View.GONE);
                        channelList.setVisibility(View.GONE);
                        channelListView.setVisibility(View.GONE);
                        channelGroupListView.setVisibility(View.VISIBLE);
                        channelList2.setVisibility(View.GONE);
                        activeListType = 4;
                        isChannelList = true;
                        isPackSelected = true;
                        isFavoriteOnly = true;
                    }
                }
            }
        });
        channelGroupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                allowBackExit = false;
                currentParentId = groupItems.get(position).getParentId();
                pageOffset = position;
                isPlaying = groupItems.get(position).getLockedFlag().equals("1");
                if ((groupItems.get(position).getLockIcon() == R.drawable.lock_fully && securityList.equals("1"))
                        || groupItems.get(position).getLockedFlag().equals("1")) {
                    AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(PlayerIPTV.this, android.R.style.Theme_Material_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(PlayerIPTV.this);
                    }
                    LinearLayout linearLayout = new LinearLayout(getApplicationContext());
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    final EditText input = new EditText(getApplicationContext());
                    input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    linearLayout.addView(input);
                    builder.setTitle((getResources().getString(R.string.Settings_java_confirmation_password)))
                            .setPositiveButton((getResources().getString(R.string.Settings_java_yes)), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (input.getText().toString().equals(storedPassword) || input.getText().toString().equals(masterPassword)) {
                                        // Every click here opens the channel list, so
                                        // activeListType is always 5 and isFavoriteOnly is always
                                        // true afterwards.
                                        autoPlay = false;
                                        channelIdNum = Integer.parseInt(groupItems.get(position).getId());
                                        channelAdapter = new FilteredChannelAdapter(getBaseContext(), R.layout.db_c_iptv, channelItems);
                                        channelList2.setAdapter(channelAdapter);
                                        channelDetailAdapter = new FilteredChannelAdapter(getBaseContext(), R.layout.db_c_iptv_list, channelItems);
                                        channelsDetailListView.setAdapter(channelDetailAdapter);
                                        new EpgLoadTask().execute(String.valueOf(channelIdNum));
                                        categoryList.setVisibility(View.GONE);
                                        channelList.setVisibility(View.GONE);
                                        channelListView.setVisibility(View.GONE);
                                        channelGroupListView.setVisibility(View.GONE);
                                        channelList2.setVisibility(View.VISIBLE);
                                        epgReplayGroup.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only) + " : " + groupItems.get(position).getName());
                                        groupEpg.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only) + " : " + groupItems.get(position).getName());
                                        groupEpgText.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only) + " : " + groupItems.get(position).getName());
                                        channelNameGroupFullscreen.setText(groupItems.get(position).getName());
                                        activeListType = 5;
                                        isPackSelected = true;
                                        isChannelList = true;
                                        isFavoriteOnly = true;
                                    } else {
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.Settings_java_password_incorrect), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                            .setNegativeButton((getResources().getString(R.string.Settings_java_no)), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_info).setView(linearLayout).show();
                } else {
                    autoPlay = false;
                    channelIdNum = Integer.parseInt(groupItems.get(position).getId());
                    channelAdapter = new FilteredChannelAdapter(getBaseContext(), R.layout.db_c_iptv, channelItems);
                    channelList2.setAdapter(channelAdapter);
                    channelDetailAdapter = new FilteredChannelAdapter(getBaseContext(), R.layout.db_c_iptv_list, channelItems);
                    channelsDetailListView.setAdapter(channelDetailAdapter);
                    new EpgLoadTask().execute(String.valueOf(channelIdNum));
                    categoryList.setVisibility(View.GONE);
                    channelList.setVisibility(View.GONE);
                    channelListView.setVisibility(View.GONE);
                    channelGroupListView.setVisibility(View.GONE);
                    channelList2.setVisibility(View.VISIBLE);
                    epgReplayGroup.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only) + " : " + groupItems.get(position).getName());
                    groupEpg.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only) + " : " + groupItems.get(position).getName());
                    groupEpgText.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only) + " : " + groupItems.get(position).getName());
                    channelNameGroupFullscreen.setText(groupItems.get(position).getName());
                    activeListType = 5;
                    isPackSelected = true;
                    isChannelList = true;
                    isFavoriteOnly = true;
                }
            }
        });
        categoryList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The home and lock menu is offered only for leaf groups other than "-9999". For
                // other rows the long click is still consumed (returns true), so no plain click
                // follows.
                if (groupItems.get(position).getLeafFlag().equals("1") && !groupItems.get(position).getId().equals("-9999")) {
                    currentIndex = position;
                    controlsLayout.setVisibility(View.VISIBLE);
                    controlsLayout.bringToFront();
                    ViewGroup.LayoutParams layoutParams = controlsLayout.getLayoutParams();
                    // The menu takes the list's width and is placed over the pressed row, shifted
                    // down 100 pixels. A row at y=40 puts the menu at y=140.
                    layoutParams.width = categoryList.getWidth();
                    controlsLayout.setLayoutParams(layoutParams);
                    controlsLayout.setTranslationX(view.getX());
                    controlsLayout.setTranslationY(view.getY() + 100F);
                    boolean isHome = channelDatabase.isInHome(Integer.valueOf(groupItems.get(currentIndex).getId()));
                    // Despite the variable name, this asks whether the group is locked. It chooses
                    // between the add-lock and remove-lock buttons.
                    boolean isFavorite = channelDatabase.isGroupLocked(Integer.valueOf(groupItems.get(currentIndex).getId()));
                    if (isHome) {
                        addHomeButton.setVisibility(View.GONE);
                        programButton.setVisibility(View.VISIBLE);
                        // Focus goes to whichever home button is shown, so a remote or D-pad can
                        // act on the menu at once.
                        programButton.requestFocus();
                    } else {
                        addHomeButton.setVisibility(View.VISIBLE);
                        programButton.setVisibility(View.GONE);
                        addHomeButton.requestFocus();
                    }
                    if (isFavorite) {
                        addLockButtonB.setVisibility(View.GONE);
                        endButton.setVisibility(View.VISIBLE);
                    } else {
                        addLockButtonB.setVisibility(View.VISIBLE);
                        endButton.setVisibility(View.GONE);
                    }
                }
                return true;
            }
        });
        channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (groupItems.get(position).getLeafFlag().equals("1") && !groupItems.get(position).getId().equals("-9999")) {
                    currentIndex = position;
                    controlsLayout.setVisibility(View.VISIBLE);
                    controlsLayout.bringToFront();
                    ViewGroup.LayoutParams layoutParams = controlsLayout.getLayoutParams();
                    layoutParams.width = channelList.getWidth();
                    controlsLayout.setLayoutParams(layoutParams);
                    controlsLayout.setTranslationX(view.getX());
                    controlsLayout.setTranslationY(view.getY() + 100F);
                    boolean isHome = channelDatabase.isInHome(Integer.valueOf(groupItems.get(currentIndex).getId()));
                    boolean isFavorite = channelDatabase.isGroupLocked(Integer.valueOf(groupItems.get(currentIndex).getId()));
                    if (isHome) {
                        addHomeButton.setVisibility(View.GONE);
                        programButton.setVisibility(View.VISIBLE);
                        programButton.requestFocus();
                    } else {
                        addHomeButton.setVisibility(View.VISIBLE);
                        programButton.setVisibility(View.GONE);
                        addHomeButton.requestFocus();
                    }
                    if (isFavorite) {
                        addLockButtonB.setVisibility(View.GONE);
                        endButton.setVisibility(View.VISIBLE);
                    } else {
                        addLockButtonB.setVisibility(View.VISIBLE);
                        endButton.setVisibility(View.GONE);
                    }
                }
                return true;
            }
        });
        channelListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (groupItems.get(position).getLeafFlag().equals("1") && !groupItems.get(position).getId().equals("-9999")) {
                    currentIndex = position;
                    controlsLayout.setVisibility(View.VISIBLE);
                    controlsLayout.bringToFront();
                    ViewGroup.LayoutParams layoutParams = controlsLayout.getLayoutParams();
                    layoutParams.width = channelListView.getWidth();
                    controlsLayout.setLayoutParams(layoutParams);
                    controlsLayout.setTranslationX(view.getX());
                    controlsLayout.setTranslationY(view.getY() + 100F);
                    boolean isHome = channelDatabase.isInHome(Integer.valueOf(groupItems.get(currentIndex).getId()));
                    boolean isFavorite = channelDatabase.isGroupLocked(Integer.valueOf(groupItems.get(currentIndex).getId()));
                    if (isHome) {
                        addHomeButton.setVisibility(View.GONE);
                        programButton.setVisibility(View.VISIBLE);
                        programButton.requestFocus();
                    } else {
                        addHomeButton.setVisibility(View.VISIBLE);
                        programButton.setVisibility(View.GONE);
                        addHomeButton.requestFocus();
                    }
                    if (isFavorite) {
                        addLockButtonB.setVisibility(View.GONE);
                        endButton.setVisibility(View.VISIBLE);
                    } else {
                        addLockButtonB.setVisibility(View.VISIBLE);
                        endButton.setVisibility(View.GONE);
                    }
                }
                return true;
            }
        });
        channelGroupListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (groupItems.get(position).getLeafFlag().equals("1") && !groupItems.get(position).getId().equals("-9999")) {
                    currentIndex = position;
                    controlsLayout.setVisibility(View.VISIBLE);
                    controlsLayout.bringToFront();
                    ViewGroup.LayoutParams layoutParams = controlsLayout.getLayoutParams();
                    layoutParams.width = channelGroupListView.getWidth();
                    controlsLayout.setLayoutParams(layoutParams);
                    controlsLayout.setTranslationX(view.getX());
                    controlsLayout.setTranslationY(view.getY() + 100F);
                    boolean isHome = channelDatabase.isInHome(Integer.valueOf(groupItems.get(currentIndex).getId()));
                    boolean isFavorite = channelDatabase.isGroupLocked(Integer.valueOf(groupItems.get(currentIndex).getId()));
                    if (isHome) {
                        addHomeButton.setVisibility(View.GONE);
                        programButton.setVisibility(View.VISIBLE);
                        programButton.requestFocus();
                    } else {
                        addHomeButton.setVisibility(View.VISIBLE);
                        programButton.setVisibility(View.GONE);
                        addHomeButton.requestFocus();
                    }
                    if (isFavorite) {
                        addLockButtonB.setVisibility(View.GONE);
                        endButton.setVisibility(View.VISIBLE);
                    } else {
                        addLockButtonB.setVisibility(View.VISIBLE);
                        endButton.setVisibility(View.GONE);
                    }
                }
                return true;
            }
        });
        channelList2.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Hides the player controls while the channel menu is open. The menu sits over the
                // pressed row with no offset.
                controlsRoot.setVisibility(View.GONE);
                currentIndex = position;
                optionsLayout.setVisibility(View.VISIBLE);
                optionsLayout.bringToFront();
                ViewGroup.LayoutParams layoutParams = optionsLayout.getLayoutParams();
                layoutParams.width = channelList2.getWidth();
                optionsLayout.setLayoutParams(layoutParams);
                optionsLayout.setTranslationX(view.getX());
                optionsLayout.setTranslationY(view.getY());
                // Both lookups parse the channel id as Integer. A non-numeric id throws before the
                // menu buttons are set.
                boolean isInFavorite = channelDatabase.isFavorite(Integer.valueOf(channelItems.get(currentIndex).getId()));
                boolean isInChannelGroup = channelDatabase.isChannelLocked(Integer.valueOf(channelItems.get(currentIndex).getId()));
                // Inside a group whose locked flag is "1", the favourite button is shown but
                // disabled. The lock buttons still work.
                if (isPlaying) {
                    if (isInFavorite) {
                        addFavoriteButton.setVisibility(View.GONE);
                        removeFavoriteButton.setVisibility(View.VISIBLE);
                        removeFavoriteButton.setEnabled(false);
                        removeFavoriteButton.requestFocus();
                    } else {
                        addFavoriteButton.setVisibility(View.VISIBLE);
                        removeFavoriteButton.setVisibility(View.GONE);
                        addFavoriteButton.setEnabled(false);
                        addFavoriteButton.requestFocus();
                    }
                    if (isInChannelGroup) {
                        addLockButton.setVisibility(View.GONE);
                        removeLockButton.setVisibility(View.VISIBLE);
                    } else {
                        addLockButton.setVisibility(View.VISIBLE);
                        removeLockButton.setVisibility(View.GONE);
                    }
                } else {
                    if (isInFavorite) {
                        addFavoriteButton.setVisibility(View.GONE);
                        removeFavoriteButton.setVisibility(View.VISIBLE);
                        removeFavoriteButton.requestFocus();
                    } else {
                        addFavoriteButton.setVisibility(View.VISIBLE);
                        removeFavoriteButton.setVisibility(View.GONE);
                        addFavoriteButton.requestFocus();
                    }
                    if (isInChannelGroup) {
                        addLockButton.setVisibility(View.GONE);
                        removeLockButton.setVisibility(View.VISIBLE);
                    } else {
                        addLockButton.setVisibility(View.VISIBLE);
                        removeLockButton.setVisibility(View.GONE);
                    }
                }
                return true;
            }
        });
        addHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentIndex must still be the row from the long click. The group list can
                // change in between, so it may then point elsewhere.
                if (channelDatabase.addGroupToHome(
                        groupItems.get(currentIndex).getId(),
                        groupItems.get(currentIndex).getName(),
                        groupItems.get(currentIndex).getLogo(),
                        groupItems.get(currentIndex).getLeafFlag(),
                        groupItems.get(currentIndex).getParentId(),
                        groupItems.get(currentIndex).getDescription(),
                        groupItems.get(currentIndex).getSortOrder(),
                        groupItems.get(currentIndex).getLockedFlag())) {
                    addHomeButton.setVisibility(View.GONE);
                    programButton.setVisibility(View.GONE);
                    addLockButton.setVisibility(View.GONE);
                    endButton.setVisibility(View.GONE);
                    controlsLayout.setVisibility(View.GONE);
                    // Changes the icon on the adapter item at currentIndex, the row chosen by the
                    // last long click, then redraws.
                    adapter1.getItem(currentIndex).setHomeIcon(R.drawable.home);
                    adapter1.notifyDataSetChanged();
                } else {
                    Toast.makeText(getBaseContext(), groupItems.get(currentIndex).getName() + " " + getResources().getString(R.string.DB_List_epg_player_exo_java_not_added_to_home), Toast.LENGTH_SHORT).show();
                }
            }
        });
        addFavoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (channelDatabase.addFavorite(
                        channelItems.get(currentIndex).getId(),
                        channelItems.get(currentIndex).getName().substring(3),
                        channelItems.get(currentIndex).getNumber(),
                        channelItems.get(currentIndex).getGroupId(),
                        channelItems.get(currentIndex).getLogo(),
                        channelItems.get(currentIndex).getEpgId(),
                        channelItems.get(currentIndex).getCode(),
                        channelItems.get(currentIndex).getCountry(),
                        channelItems.get(currentIndex).getLanguage(),
                        channelItems.get(currentIndex).getCategory())) {
                    // If the database add fails, nothing happens and the menu stays open.
                    Toast.makeText(getBaseContext(), channelItems.get(currentIndex).getName() + " " + getResources().getString(R.string.DB_List_epg_player_exo_java_added_to_fav), Toast.LENGTH_SHORT).show();
                    addFavoriteButton.setVisibility(View.GONE);
                    removeFavoriteButton.setVisibility(View.GONE);
                    addLockButton.setVisibility(View.GONE);
                    removeLockButton.setVisibility(View.GONE);
                    optionsLayout.setVisibility(View.GONE);
                    channelAdapter.getItem(currentIndex).setFavoriteIcon(R.drawable.star_fully);
                    channelAdapter.notifyDataSetChanged();
                }
            }
        });
        programButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On success both home buttons and the menu are hidden and the icon becomes the
                // empty home.
                if (channelDatabase.removeGroupFromHome(Integer.valueOf(groupItems.get(currentIndex).getId()))) {
                    addHomeButton.setVisibility(View.GONE);
                    programButton.setVisibility(View.GONE);
                    controlsLayout.setVisibility(View.GONE);
                    adapter1.getItem(currentIndex).setHomeIcon(R.drawable.home_empty);
                    adapter1.notifyDataSetChanged();
                } else {
                    Toast.makeText(getBaseContext(), groupItems.get(currentIndex).getName() + " " + getResources().getString(R.string.DB_List_epg_player_exo_java_not_deleted_from_home), Toast.LENGTH_SHORT).show();
                }
            }
        });
        removeFavoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The favourite is removed by numeric id. On failure the menu stays open and a
                // toast appears.
                if (channelDatabase.removeFavorite(Integer.valueOf(channelItems.get(currentIndex).getId()))) {
                    addFavoriteButton.setVisibility(View.GONE);
                    removeFavoriteButton.setVisibility(View.GONE);
                    addLockButton.setVisibility(View.GONE);
                    removeLockButton.setVisibility(View.GONE);
                    optionsLayout.setVisibility(View.GONE);
                    channelAdapter.getItem(currentIndex).setFavoriteIcon(R.drawable.star_empty);
                    channelAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getBaseContext(), channelItems.get(currentIndex).getName() + " " + getResources().getString(R.string.DB_List_epg_player_exo_java_not_deleted_from_fav), Toast.LENGTH_SHORT).show();
                }
            }
        });

        addLockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored password is read again here so that a password saved in an earlier
                // dialog counts. An empty value means none was set, so the new-password dialog
                // opens instead.
                lockPassword = appPrefs.getString("STORAGE_PASSWORD", "");
                if (!lockPassword.equals("")) {
                    if (channelDatabase.addChannelLock(
                            channelItems.get(currentIndex).getId(),
                            channelItems.get(currentIndex).getName(),
                            channelItems.get(currentIndex).getNumber(),
                            channelItems.get(currentIndex).getGroupId(),
                            channelItems.get(currentIndex).getLogo(),
                            channelItems.get(currentIndex).getEpgId(),
                            channelItems.get(currentIndex).getCode(),
                            channelItems.get(currentIndex).getCountry(),
                            channelItems.get(currentIndex).getLanguage(),
                            channelItems.get(currentIndex).getCategory())) {
                        addFavoriteButton.setVisibility(View.GONE);
                        removeFavoriteButton.setVisibility(View.GONE);
                        addLockButton.setVisibility(View.GONE);
                        removeLockButton.setVisibility(View.GONE);
                        optionsLayout.setVisibility(View.GONE);
                        // Only the visible icon is updated here. The database row records the
                        // lock.
                        channelAdapter.getItem(currentIndex).setLockIcon(R.drawable.lock_fully);
                        channelAdapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getBaseContext(), channelItems.get(currentIndex).getName() + " " + getResources().getString(R.string.DB_List_epg_player_exo_java_not_added_to_lock), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(PlayerIPTV.this, android.R.style.Theme_Material_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(PlayerIPTV.this);
                    }
                    LinearLayout linearLayout = new LinearLayout(getBaseContext());
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    final EditText input = new EditText(getBaseContext());
                    input.setHint(getResources().getString(R.string.Settings_java_enter_new_password));
                    input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    linearLayout.addView(input);
                    final EditText confirm = new EditText(getBaseContext());
                    confirm.setHint(getResources().getString(R.string.Settings_java_confirm_new_password));
                    confirm.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    linearLayout.addView(confirm);
                    builder.setTitle((getResources().getString(R.string.Settings_java_configuration_new_password)))
                            .setPositiveButton((getResources().getString(R.string.Settings_java_yes)), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The two entries only have to match each other. Two empty
                                    // entries also match and store an empty password, so the next
                                    // lock request opens this dialog again.
                                    if (input.getText().toString().equals(confirm.getText().toString())) {
                                        SharedPreferences.Editor editor = appPrefs.edit();
                                        editor.putString("STORAGE_PASSWORD", confirm.getText().toString());
                                        // commit() writes synchronously, so the password is stored
                                        // before the lock is added below.
                                        editor.commit();
                                        SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
                                        // Setting security_list to "1" makes lock icons require a
                                        // password, as checked in the click listeners.
                                        prefEditor.putString("security_list", "1");
                                        prefEditor.commit();
                                        if (channelDatabase.addChannelLock(
                                                channelItems.get(currentIndex).getId(),
                                                channelItems.get(currentIndex).getName(),
                                                channelItems.get(currentIndex).getNumber(),
                                                channelItems.get(currentIndex).getGroupId(),
                                                channelItems.get(currentIndex).getLogo(),
                                                channelItems.get(currentIndex).getEpgId(),
                                                channelItems.get(currentIndex).getCode(),
                                                channelItems.get(currentIndex).getCountry(),
                                                channelItems.get(currentIndex).getLanguage(),
                                                channelItems.get(currentIndex).getCategory())) {
                                            addFavoriteButton.setVisibility(View.GONE);
                                            removeFavoriteButton.setVisibility(View.GONE);
                                            addLockButton.setVisibility(View.GONE);
                                            removeLockButton.setVisibility(View.GONE);
                                            optionsLayout.setVisibility(View.GONE);
                                            channelAdapter.getItem(currentIndex).setLockIcon(R.drawable.lock_fully);
                                            channelAdapter.notifyDataSetChanged();
                                        } else {
                                            Toast.makeText(getBaseContext(), channelItems.get(currentIndex).getName() + " " + getResources().getString(R.string.DB_List_epg_player_exo_java_not_added_to_lock), Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(getBaseContext(), getResources().getString(R.string.Settings_java_not_match_password), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                            .setNegativeButton((getResources().getString(R.string.Settings_java_no)), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert).setView(linearLayout).show();
                }
            }
        });
        removeLockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFavoriteButton.setVisibility(View.GONE);
                removeFavoriteButton.setVisibility(View.GONE);
                addLockButton.setVisibility(View.GONE);
                removeLockButton.setVisibility(View.GONE);
                optionsLayout.setVisibility(View.GONE);
                // false marks the password panel as opened to unlock, not to play. The submit
                // button branches on this flag.
                isPasswordPending = false;
                passwordLockLayout.setVisibility(View.VISIBLE);
                passwordField.setFocusableInTouchMode(true);
                passwordField.requestFocus();
                getBaseContext();
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(passwordField, InputMethodManager.SHOW_IMPLICIT);
                // The field's current text is read and dropped. Whatever was typed before is still
                // there when the panel opens.
                passwordField.getText().toString();
                releaseSession();
                categoryPanel.setVisibility(View.GONE);
                bottomBox.setVisibility(View.VISIBLE);
            }
        });
        addLockButtonB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the channel lock, but for the group at currentIndex. It also reads
                // the password again and asks for a new one if it is empty.
                lockPassword = appPrefs.getString("STORAGE_PASSWORD", "");
                if (!lockPassword.equals("")) {
                    if (channelDatabase.addGroupLock(
                            groupItems.get(currentIndex).getId(),
                            groupItems.get(currentIndex).getName(),
                            groupItems.get(currentIndex).getLogo(),
                            groupItems.get(currentIndex).getLeafFlag(),
                            groupItems.get(currentIndex).getParentId(),
                            groupItems.get(currentIndex).getDescription(),
                            groupItems.get(currentIndex).getSortOrder(),
                            groupItems.get(currentIndex).getLockedFlag())) {
                        addHomeButton.setVisibility(View.GONE);
                        programButton.setVisibility(View.GONE);
                        addLockButton.setVisibility(View.GONE);
                        endButton.setVisibility(View.GONE);
                        controlsLayout.setVisibility(View.GONE);
                        adapter1.getItem(currentIndex).setLockIcon(R.drawable.lock_fully);
                        adapter1.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getBaseContext(), groupItems.get(currentIndex).getName() + " " + getResources().getString(R.string.DB_List_epg_player_exo_java_not_added_to_lock), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    AlertDialog.Builder builder;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(PlayerIPTV.this, android.R.style.Theme_Material_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(PlayerIPTV.this);
                    }
                    LinearLayout linearLayout = new LinearLayout(getBaseContext());
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    final EditText input = new EditText(getBaseContext());
                    input.setHint(getResources().getString(R.string.Settings_java_enter_new_password));
                    input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    linearLayout.addView(input);
                    final EditText confirm = new EditText(getBaseContext());
                    confirm.setHint(getResources().getString(R.string.Settings_java_confirm_new_password));
                    confirm.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    linearLayout.addView(confirm);
                    builder.setTitle((getResources().getString(R.string.Settings_java_configuration_new_password)))
                            .setPositiveButton((getResources().getString(R.string.Settings_java_yes)), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (input.getText().toString().equals(confirm.getText().toString())) {
                                        SharedPreferences.Editor editor = appPrefs.edit();
                                        editor.putString("STORAGE_PASSWORD", confirm.getText().toString());
                                        editor.commit();
                                        SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
                                        prefEditor.putString("security_list", "1");
                                        prefEditor.commit();
                                        if (channelDatabase.addGroupLock(
                                                groupItems.get(currentIndex).getId(),
                                                groupItems.get(currentIndex).getName(),
                                                groupItems.get(currentIndex).getLogo(),
                                                groupItems.get(currentIndex).getLeafFlag(),
                                                groupItems.get(currentIndex).getParentId(),
                                                groupItems.get(currentIndex).getDescription(),
                                                groupItems.get(currentIndex).getSortOrder(),
                                                groupItems.get(currentIndex).getLockedFlag())) {
                                            addHomeButton.setVisibility(View.GONE);
                                            programButton.setVisibility(View.GONE);
                                            addLockButton.setVisibility(View.GONE);
                                            endButton.setVisibility(View.GONE);
                                            controlsLayout.setVisibility(View.GONE);
                                            adapter1.getItem(currentIndex).setLockIcon(R.drawable.lock_fully);
                                            adapter1.notifyDataSetChanged();
                                        } else {
                                            Toast.makeText(getBaseContext(), groupItems.get(currentIndex).getName() + " " + getResources().getString(R.string.DB_List_epg_player_exo_java_not_added_to_lock), Toast.LENGTH_SHORT).show();
                                        }
                                    } else {
                                        Toast.makeText(getBaseContext(), getResources().getString(R.string.Settings_java_not_match_password), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                            .setNegativeButton((getResources().getString(R.string.Settings_java_no)), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface arg0, int arg1) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert).setView(linearLayout).show();
                }
            }
        });
        endButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is closed before the dialog opens, so cancelling leaves no menu on
                // screen.
                addHomeButton.setVisibility(View.GONE);
                programButton.setVisibility(View.GONE);
                addLockButton.setVisibility(View.GONE);
                endButton.setVisibility(View.GONE);
                controlsLayout.setVisibility(View.GONE);
                AlertDialog.Builder builder;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    builder = new AlertDialog.Builder(PlayerIPTV.this, android.R.style.Theme_Material_Dialog_Alert);
                } else {
                    builder = new AlertDialog.Builder(PlayerIPTV.this);
                }
                LinearLayout linearLayout = new LinearLayout(getApplicationContext());
                linearLayout.setOrientation(LinearLayout.VERTICAL);
                final EditText input = new EditText(getApplicationContext());
                input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                linearLayout.addView(input);
                builder.setTitle((getResources().getString(R.string.Settings_java_confirmation_password)))
                        .setPositiveButton((getResources().getString(R.string.Settings_java_yes)), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Removing a group lock requires the password stored at creation
                                // or the master password.
                                if (input.getText().toString().equals(storedPassword) || input.getText().toString().equals(masterPassword)) {
                                    if (channelDatabase.removeGroupLock(Integer.valueOf(groupItems.get(currentIndex).getId()))) {
                                        adapter1.getItem(currentIndex).setLockIcon(R.drawable.lock_empty);
                                        adapter1.notifyDataSetChanged();
                                    } else {
                                        Toast.makeText(getBaseContext(), groupItems.get(currentIndex).getName() + " " + getResources().getString(R.string.DB_List_epg_player_exo_java_not_deleted_from_fav), Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(getApplicationContext(), getResources().getString(R.string.Settings_java_password_incorrect), Toast.LENGTH_SHORT).show();
                                }
                            }
                        })
                        .setNegativeButton((getResources().getString(R.string.Settings_java_no)), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface arg0, int arg1) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_info).setView(linearLayout).show();
            }
        });
        channelsDetailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                pageOffset = channelIdFromList;
                // currentIndex is the position in this list. The submit button reads channelItems
                // at the same position.
                currentIndex = position;
                channelIdNum = Integer.parseInt(allChannelItems.get(position).getNumber());
                // Only the lock icon triggers the password panel here, and only while
                // security_list is "1".
                if (allChannelItems.get(position).getLockIcon() == R.drawable.lock_fully && securityList.equals("1")) {
                    isPasswordPending = true;
                    releaseSession();
                    currentChannelName = channelItems.get(position).getId();
                    passwordLockLayout.setVisibility(View.VISIBLE);
                    passwordField.setFocusableInTouchMode(true);
                    passwordField.requestFocus();
                    getBaseContext();
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(passwordField, InputMethodManager.SHOW_IMPLICIT);
                    // The field is emptied so a password typed earlier cannot be submitted again
                    // for a new channel.
                    passwordField.setText("");
                    categoryPanel.setVisibility(View.GONE);
                    bottomBox.setVisibility(View.VISIBLE);
                } else {
                    // This list compares and plays entries from allChannelItems. Picking the
                    // channel already playing only shows the EPG overlay for five seconds.
                    if (!Objects.equals(currentChannelName, allChannelItems.get(position).getId())) {
                        playerView.setUseController(false);
                        // Entries whose code is "ch0000" hide both EPG info groups but keep their
                        // space (INVISIBLE, not GONE).
                        epgBottomGroup.setVisibility((allChannelItems.get(position).getCode().equals("ch0000")) ? View.INVISIBLE : View.VISIBLE);
                        channelInfoLeft.setVisibility((allChannelItems.get(position).getCode().equals("ch0000")) ? View.INVISIBLE : View.VISIBLE);
                        playChannel(
                                allChannelItems.get(position).getId(),
                                allChannelItems.get(position).getName(),
                                allChannelItems.get(position).getGroupId(),
                                allChannelItems.get(position).getNumber(),
                                allChannelItems.get(position).getLogo(),
                                allChannelItems.get(position).getStreamUrl(),
                                allChannelItems.get(position).getBackupUrl(),
                                allChannelItems.get(position).getUserAgent(),
                                allChannelItems.get(position).getType(),
                                allChannelItems.get(position).getCatchupSource(),
                                allChannelItems.get(position).getCatchupDays(),
                                allChannelItems.get(position).getArchiveUrl(),
                                allChannelItems.get(position).getEpgId(),
                                allChannelItems.get(position).getCode()
                        );
                        currentChannelName = allChannelItems.get(position).getId();
                        passwordLockLayout.setVisibility(View.GONE);
                        epgFullscreenLayout.setVisibility(View.GONE);
                    } else {
                        fullscreenBouquetLayout.setVisibility(View.GONE);
                        epgFullscreenLayout.setVisibility(View.VISIBLE);
                        // Each tap posts its own five-second hide. Rapid repeated taps can
                        // therefore hide the overlay less than five seconds after the last tap.
                        epgFullscreenLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                epgFullscreenLayout.setVisibility(View.GONE);
                            }
                        }, 5000L);
                        channelPosition = position;
                    }
                }
            }
        });
        channelList2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Parses the channel number before anything else runs. A non-numeric number throws
                // NumberFormatException before any view changes. pageOffset, the position of the
                // last group clicked, is saved as channelIdFromList for later use by the detailed
                // list.
                replayIndex = Integer.parseInt(channelItems.get(position).getNumber());
                channelIdFromList = pageOffset;
                currentIndex = position;
                addFavoriteButton.setVisibility(View.GONE);
                removeFavoriteButton.setVisibility(View.GONE);
                addLockButton.setVisibility(View.GONE);
                removeLockButton.setVisibility(View.GONE);
                // A locked channel (lock icon and security_list "1") does not play. The id is
                // recorded and the password panel opens. currentIndex tells the submit button
                // which channel to play.
                if (channelItems.get(position).getLockIcon() == R.drawable.lock_fully && securityList.equals("1")) {
                    isPasswordPending = true;
                    releaseSession();
                    currentChannelName = channelItems.get(position).getId();
                    passwordLockLayout.setVisibility(View.VISIBLE);
                    passwordField.setFocusableInTouchMode(true);
                    passwordField.requestFocus();
                    getBaseContext();
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(passwordField, InputMethodManager.SHOW_IMPLICIT);
                    passwordField.setText("");
                    categoryPanel.setVisibility(View.GONE);
                    bottomBox.setVisibility(View.VISIBLE);
                } else {
                    // Tapping the channel that is already playing does not restart the stream. It
                    // switches to fullscreen instead. Objects.equals also covers a null id.
                    if (!Objects.equals(currentChannelName, channelItems.get(position).getId())) {
                        playerView.setUseController(false);
                        epgBottomGroup.setVisibility((channelItems.get(position).getCode().equals("ch0000")) ? View.INVISIBLE : View.VISIBLE);
                        channelInfoLeft.setVisibility((channelItems.get(position).getCode().equals("ch0000")) ? View.INVISIBLE : View.VISIBLE);
                        playChannel(
                                channelItems.get(position).getId(),
                                channelItems.get(position).getName(),
                                channelItems.get(position).getGroupId(),
                                channelItems.get(position).getNumber(),
                                channelItems.get(position).getLogo(),
                                channelItems.get(position).getStreamUrl(),
                                channelItems.get(position).getBackupUrl(),
                                channelItems.get(position).getUserAgent(),
                                channelItems.get(position).getType(),
                                channelItems.get(position).getCatchupSource(),
                                channelItems.get(position).getCatchupDays(),
                                channelItems.get(position).getArchiveUrl(),
                                channelItems.get(position).getEpgId(),
                                channelItems.get(position).getCode()
                        );
                        currentChannelName = channelItems.get(position).getId();
                        passwordLockLayout.setVisibility(View.GONE);
                        // Only a newly started channel reloads the replay entries. Tapping the
                        // same channel again goes to the fullscreen branch.
                        new ClearAndLoadTask().execute();
                    } else {
                        // backButton is looked up nowhere in onCreate. Any exception from this
                        // focus request is swallowed so the fullscreen switch still happens.
                        try {
                            backButton.requestFocus();
                        } catch (Exception ignored) {
                        }
                        epgFullscreenLayout.setVisibility(View.VISIBLE);
                        epgFullscreenLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                epgFullscreenLayout.setVisibility(View.GONE);
                            }
                        }, 5000L);
                        // The player's own controller is enabled only in fullscreen. Starting a
                        // new channel from the list turns it off.
                        playerView.setUseController(true);
                        channelPosition = position;
                        // Fullscreen layout: the list and EPG containers are GONE and padding and
                        // margins are zero. The touch listener on playerView checks exactly these
                        // two GONE states before it feeds gestures to the detector.
                        listContainer.setVisibility(View.GONE);
                        bottomControls.setVisibility(View.GONE);
                        categoryBar.setPadding(0, 0, 0, 0);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bottomBox.getLayoutParams();
                        layoutParams.setMargins(0, 0, 0, 0);
                        bottomBox.setLayoutParams(layoutParams);
                        fullscreenActive = true;
                        // The search bar stays in the layout but is hidden while fullscreen is
                        // active.
                        controlsLayout2.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        passwordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String passwordText = passwordField.getText().toString();
                // Checks against lockPassword as it was last read from STORAGE_PASSWORD, or
                // against the master password. The group dialogs check storedPassword instead.
                if (passwordText.equals(lockPassword) || passwordText.equals(masterPassword)) {
                    // isPasswordPending tells the two uses of the password panel apart. When true,
                    // the panel was opened to play a locked channel. When false, it was opened by
                    // removeLockButton to remove that channel's lock.
                    if (isPasswordPending) {
                        channelList2.setSelection(currentIndex);
                        channelAdapter.notifyDataSetChanged();
                        passwordLockLayout.setVisibility(View.GONE);
                        // Plays the entry at currentIndex in channelItems. The click that opened
                        // the panel must have set currentIndex.
                        playChannel(
                                channelItems.get(currentIndex).getId(),
                                channelItems.get(currentIndex).getName(),
                                channelItems.get(currentIndex).getGroupId(),
                                channelItems.get(currentIndex).getNumber(),
                                channelItems.get(currentIndex).getLogo(),
                                channelItems.get(currentIndex).getStreamUrl(),
                                channelItems.get(currentIndex).getBackupUrl(),
                                channelItems.get(currentIndex).getUserAgent(),
                                channelItems.get(currentIndex).getType(),
                                channelItems.get(currentIndex).getCatchupSource(),
                                channelItems.get(currentIndex).getCatchupDays(),
                                channelItems.get(currentIndex).getArchiveUrl(),
                                channelItems.get(currentIndex).getEpgId(),
                                channelItems.get(currentIndex).getCode()
                        );
                        currentChannelName = channelItems.get(currentIndex).getId();
                        // After a locked channel plays, the same fullscreen layout as an ordinary
                        // second tap is applied.
                        listContainer.setVisibility(View.GONE);
                        bottomControls.setVisibility(View.GONE);
                        categoryBar.setPadding(0, 0, 0, 0);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) bottomBox.getLayoutParams();
                        params.setMargins(0, 0, 0, 0);
                        bottomBox.setLayoutParams(params);
                    } else if (channelDatabase.removeChannelLock(Integer.valueOf(channelItems.get(currentIndex).getId()))) {
                        channelAdapter.getItem(currentIndex).setLockIcon(R.drawable.lock_empty);
                        channelAdapter.notifyDataSetChanged();
                        playChannel(
                                channelItems.get(currentIndex).getId(),
                                channelItems.get(currentIndex).getName(),
                                channelItems.get(currentIndex).getGroupId(),
                                channelItems.get(currentIndex).getNumber(),
                                channelItems.get(currentIndex).getLogo(),
                                channelItems.get(currentIndex).getStreamUrl(),
                                channelItems.get(currentIndex).getBackupUrl(),
                                channelItems.get(currentIndex).getUserAgent(),
                                channelItems.get(currentIndex).getType(),
                                channelItems.get(currentIndex).getCatchupSource(),
                                channelItems.get(currentIndex).getCatchupDays(),
                                channelItems.get(currentIndex).getArchiveUrl(),
                                channelItems.get(currentIndex).getEpgId(),
                                channelItems.get(currentIndex).getCode()
                        );
                        currentChannelName = channelItems.get(currentIndex).getId();
                        // The list is scrolled to the unlocked channel and redrawn with its empty
                        // lock icon.
                        channelList2.setSelection(currentIndex);
                        channelAdapter.notifyDataSetChanged();
                        passwordLockLayout.setVisibility(View.GONE);
                    } else {
                        Toast.makeText(getBaseContext(), channelItems.get(currentIndex).getName() + " " + getResources().getString(R.string.DB_List_epg_player_exo_java_not_deleted_from_fav), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.DB_List_epg_player_exo_java_password_incorect), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Tapping the bar moves focus into the search field and opens the keyboard.
        controlsLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                controlsLayout2.clearFocus();
                searchView.setIconifiedByDefault(false);
                searchView.requestFocus();
                showKeyboard(v.findFocus());
                // Clearing the current channel id means the next pick from the results always
                // starts playback, even for the channel already playing.
                currentChannelName = "";
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean b(String query) {
                // b never handles the query itself.
                return false;
            }

            @Override
            public boolean a(String query) {
                // a does nothing until the query has at least three characters: "abc" searches,
                // "ab" does not. It always returns false.
                if (query.length() > 2) {
                    activeListType = 5;
                    isPackSelected = false;
                    isChannelList = false;
                    isFavoriteOnly = false;
                    categoryList.setVisibility(View.GONE);
                    channelList.setVisibility(View.GONE);
                    channelListView.setVisibility(View.GONE);
                    channelGroupListView.setVisibility(View.GONE);
                    channelList2.setVisibility(View.VISIBLE);
                    // Both channel adapters are rebuilt over channelItems before the search fills
                    // or filters it.
                    channelAdapter = new FilteredChannelAdapter(getBaseContext(), R.layout.db_c_iptv, channelItems);
                    channelList2.setAdapter(channelAdapter);
                    channelDetailAdapter = new FilteredChannelAdapter(getBaseContext(), R.layout.db_c_iptv_list, channelItems);
                    channelsDetailListView.setAdapter(channelDetailAdapter);
                    searchQuery = query;
                    // autoPlay is true after a non-leaf group was opened and false after a leaf
                    // group's channels were loaded. Only the first case runs a full search. The
                    // second filters the channels already in the adapter.
                    if (autoPlay) {
                        new ChannelListTask().execute(searchQuery);
                    } else {
                        // Any exception from the filter is ignored, and the list keeps what the
                        // new adapter shows.
                        try {
                            channelAdapter.getFilter().filter(query);
                        } catch (Exception ignored) {
                        }
                    }
                }
                return false;
            }
        });
        playerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Swipe gestures work only when both the list container and the EPG container are
                // GONE, which is the fullscreen state. Otherwise the touch is not consumed.
                if (listContainer.getVisibility() == View.GONE && bottomControls.getVisibility() == View.GONE) {
                    return PlayerIPTV.this.gestureDetector.onTouchEvent(motionEvent);
                }
                return false;
            }
        });

        btnUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollUp();
            }

        });


        btnDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollDown();
            }
        });
        // Started last, after every view and list it may touch has been set up.
        new LiveCountTask().execute();
    }

}
