/*
 * Runs a live TV screen on Android. It loads channel and group data, shows nested group lists and
 * a channel list, and plays the chosen stream in ExoPlayer with EPG, replay, favourite, home and
 * lock features. Startup is a chain of AsyncTasks, each started from the previous task's
 * onPostExecute: LiveCountTask, LiveListFetchTask, an optional download and extraction,
 * LiveParseTask, EpgConfigFetchTask, the same EPG steps, EpgParseTask, FavoritesTask and a group
 * load. Click listeners set shared fields such as currentIndex, currentGroupId and activeListType,
 * which onKeyDown and navigateBack read later. Playback needs sessionData filled by
 * parseServerConfig, because showChannelInfo builds every stream link from it.
 */
package com.weldatia.ui;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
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

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener;
import com.azoft.carousellayoutmanager.CenterScrollListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TrackSelectionDialogBuilder;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.weldatia.R;
import com.weldatia.util.Global;
import app.adapter.DetailedChannelAdapter;
import app.adapter.EpgAdapter;
import app.adapter.FilteredChannelAdapter;
import app.media.BackgroundLoader;
import app.media.IptvDatabase;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Objects;
import java.util.TimeZone;

import model.CategoryItem;
import model.ChannelEntry;
import model.ChannelItem;
import model.ChannelSource;
import model.EpgDay;
import model.EpgItem;
import model.ProgramItem;
import model.SessionData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Live TV screen with groups, channel lists, search, favourites, home entries, locks and
 * fullscreen playback. It reacts to clicks and to the player controller showing or hiding. Groups
 * can nest up to four list levels before the channel list. Which list is visible is tracked in
 * activeListType and the viaLevel2, viaLevel3 and viaLevel4 flags.
 */
public class PlayerIPTV extends Activity implements View.OnClickListener, PlayerControlView.VisibilityListener {
    /**
     * onCreate fills these nine strings. deviceModel, message, accountId, deviceId and
     * serialNumber come from the launching Intent. streamBaseUrl, baseUrl, key1 and key2 come from
     * decrypted preferences. Because they are static, they outlive this activity instance and keep
     * their last values until the next onCreate overwrites them. Every request token, user agent
     * and the Intent back to Menu is built from them.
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
    /**
     * Carousel position whose details were last written into the replay description views.
     * setupCarousel resets it to -1, so the first item centred after any rebuild always counts as
     * a change and fills the title, description, times, category and date.
     */
    public static int selectedCarouselPosition = -1;
    Button backButton;
    RelativeLayout bufferingLayout;
    TextView channelNameEpg;
    RelativeLayout passwordLockLayout;
    TextView currentInfo;
    GestureDetector gestureDetector;
    RelativeLayout epgInfoLayout;
    TextView nextInfo;
    SharedPreferences prefs;
    RelativeLayout epgLoading;
    TextView currentTimeStart;
    LinearLayout thumbnailContainer;
    TextView currentTimeEnd;
    SharedPreferences appPrefs;
    LinearLayout listEpgPlayerContainer;
    TextView nextTimeStart;
    LinearLayout listContainer;
    TextView nextTimeEnd;
    LinearLayout playerContainer;
    TextView infoLabel;
    LinearLayout epgBottomGroup;
    LinearLayout epgContainer;
    ImageView logoImage;
    LinearLayout channelInfoLeft;
    LinearLayout optionsLayout;
    TextView groupEpgText;
    /**
     * Read with a null default. When no password has been saved, the locked-group dialogs and
     * removeLockButtonB accept only masterPassword, because String.equals(null) is false for any
     * typed text. The create-password dialogs set it together with lockPassword.
     */
    String storedPassword;
    LinearLayout groupOptionsLayout;
    LinearLayout epgInfo;
    String timeZoneId;
    LinearLayout epgInfoReplay;
    SimpleDateFormat dateFormat;
    File cacheDir;
    ListView groupList;
    ProgressBar epgProgressBar;
    /**
     * Hex key derived from key1 by appGlobal.sha256Hex32. Together with cipherIv it encrypts every
     * request token (live count, EPG config, replay list) and decrypts every server reply in the
     * three fetch methods. If key1 failed to decrypt, all later requests go out with a key derived
     * from that failed value.
     */
    String cipherKey;
    ListView groupList2;
    TextView epgProgressText;
    /**
     * Derived from key2 by appGlobal.sha256Hex16 and used wherever cipherKey is used, as its IV
     * partner.
     */
    String cipherIv;
    ListView groupList3;
    Button addFavoriteButton;
    /**
     * Taken from Global in onCreate. Together with aesIvHash, it serves only to decrypt the Base64
     * preference values CHECK, REP, AUTH, K1, K2 and the two background image paths.
     */
    String aesKeyHash;
    ListView groupList4;
    Button removeFavoriteButton;
    String aesIvHash;
    ListView channelList;
    Button addLockButton;
    /**
     * Filled by parseServerConfig from the live config reply. showChannelInfo hashes its sk and si
     * into the stream key and IV, prefixes the stream link with sh and puts ip into the encrypted
     * link text. startPlayer also puts ip into the player user agent. It stays empty until that
     * reply has been parsed.
     */
    SessionData sessionData;
    ListView channelsDetailListView;
    Button removeLockButton;
    /**
     * Filled by parseEpgConfig. EpgConfigFetchTask reads its link, which names the EPG archive
     * file and its download URL, and its update value: "no" means the stored EPG file is parsed
     * without a download.
     */
    SessionData epgSessionData;
    LinearLayout replayPanel;
    Button passwordButton;
    LinearLayout epgFullscreenLayout;
    Button addHomeButton;
    TextView replayTitleText;
    TextView epgTimeFullscreen;
    Button removeHomeButton;
    TextView replayDescText;
    TextView channelNameEpgFullscreen;
    Button addLockButtonB;
    TextView replayCategoryText;
    TextView channelNameGroupFullscreen;
    Button removeLockButtonB;
    TextView replayDescTimes;
    TextView currentInfoFullscreen;
    RecyclerView carouselView;
    TextView currentTimeStartFullscreen;
    RecyclerView epgRecycler;
    TextView currentTimeEndFullscreen;
    /**
     * Day labels in formatDayDate form, one for each run of programmes from the same day, in
     * replayArray order. ReplayParseTask fills it. replayDayIndex indexes it, and ReplayDayTask
     * keeps the replay entries whose own label equals the chosen key.
     */
    ArrayList<String> epgDayKeys;
    TextView nextInfoFullscreen;
    IptvDatabase channelDatabase;
    ImageView btnUp;
    TextView nextTimeStartFullscreen;
    /**
     * Shared row index whose list depends on which handler set it last. Group long-clicks store a
     * position in groupItems. Channel clicks, channel long-clicks, D-pad zapping and swipes store
     * a position in channelItems. The menu buttons and passwordButton read it back without
     * checking which list it came from, so the handlers rely on the right menu or panel being
     * open.
     */
    int currentIndex;
    ImageView btnDown;
    TextView nextTimeEndFullscreen;
    String lockPassword;
    ProgressBar epgProgressBarFullscreen;
    EditText passwordField;
    JSONObject liveData;
    ImageView logoImageFullscreen;
    JSONObject replayJson;
    TextView loadingText;
    String securityList;
    JSONObject epgJson;
    /**
     * Programmes of the selected replay day, rebuilt by ReplayDayTask. The carousel adapter, the
     * detail views in setupCarousel and the PlayerReplay Intent all index it by carousel position.
     */
    ArrayList<ProgramItem> replayItems;
    String epgList;
    JSONObject channelJson;
    /**
     * Single backing list for all four group ListViews. Every group load clears it through
     * groupAdapter.clear and refills it, so a position received by any group listener indexes
     * whatever level was loaded last. That is why each level's click reads groupItems directly.
     */
    ArrayList<ChannelItem> groupItems;
    FrameLayout fullscreenBouquetLayout;
    /**
     * Channel objects from the live file's "c_iptv" array. The loaders read id, parent, name,
     * logo, epgid, kids, sport, locked and vbb with getString. A missing key throws JSONException
     * and ends that load.
     */
    JSONArray channelsArray;
    DetailedChannelAdapter groupAdapter;
    /**
     * Filled by loadCategories with the groups whose parent is currentParentId, led by a Favorites
     * entry while allowBackExit is true. ClearAndLoadTask clears it first.
     */
    ArrayList<CategoryItem> categoryItems;
    JSONArray liveDataArray;
    /**
     * Rows shown by both channelAdapter and channelDetailAdapter. The loaders number the names "1.
     * ", "2. " and so on. A search submit first refills it from allChannelItems, so a filter
     * starts from the whole group again.
     */
    ArrayList<ChannelEntry> channelItems;
    JSONArray replayChannelsArray;
    /**
     * Unfiltered copy of the current group's channels. loadChannelsByParent and ChannelCursorTask
     * append to it alongside channelItems, and ChannelLoadTask and ChannelCursorTask clear it.
     * searchChannels does not touch it.
     */
    ArrayList<ChannelEntry> allChannelItems;
    boolean fullscreenActive;
    int channelParentId;
    /**
     * Group objects from the live file's "b_iptv" array. loadChildGroups matches their parent
     * against a group id, and loadCategories matches it against currentParentId.
     */
    JSONArray groupsArray;
    /**
     * Adapter of channelList. The menu and PIN handlers change icons on its item at currentIndex
     * and then call notifyDataSetChanged, so the row changes without a reload.
     */
    FilteredChannelAdapter channelAdapter;
    TextView fullscreenTime;
    /**
     * Programme objects from the "epg" key of the EPG file. It stays null until EpgParseTask
     * succeeds. searchChannels, loadEpgSubData, loadPrograms and ChannelCursorTask all scan it
     * from start to end.
     */
    JSONArray epgArray;
    /**
     * Adapter of channelsDetailListView in the fullscreen bouquet overlay. It wraps the same
     * channelItems list as channelAdapter, so both lists show the same rows in the same order.
     */
    FilteredChannelAdapter channelDetailAdapter;
    ImageView epgImage;
    int pageIndex;
    /**
     * Rows of the EPG panel. ChannelRowTask clears it on the UI thread and loadEpgSubData refills
     * it for one epgid.
     */
    ArrayList<EpgItem> epgItems;
    ImageView epgReplayImageView;
    int panelIndex;
    EpgAdapter epgAdapter;
    TextView channelTitleView;
    /**
     * Scratch list for loadPrograms: the EPG entries of one group, in epgArray order. The next
     * programme of a channel is taken from the entry that follows in this list.
     */
    ArrayList<ChannelSource> channelSources;
    TextView groupEpg;
    TextView groupTitle;
    private PlayerView playerView;
    Global appGlobal;
    TextView channelTitleBarView;
    LinearLayout searchBar;
    private LinearLayout controlsRoot;
    String masterPassword;
    TextView epgReplayGroup;
    FrameLayout mainLayout;
    Handler clockHandler;
    TextView replayDateView;
    LinearLayout channelsLayout;
    Runnable clockUpdater;
    Long timestamp;
    /**
     * Which list is on screen: 1 to 4 mean groupList to groupList4, and 5 means channelList. The
     * right and left keys page the list it names, and navigateBack branches on it to pick the
     * level to return to.
     */
    int activeListType;
    SearchView searchView;
    private DefaultTrackSelector.Parameters trackSelectorParameters;
    String searchQuery;
    TextView bufferingInfoFullscreen;
    Boolean fullSearch = Boolean.TRUE;
    boolean groupLocked = false;
    /**
     * True after startPlayer has prepared a source, false after releaseSession. It marks whether a
     * player is currently built.
     */
    boolean playerStarted = false;
    /**
     * Id of the channel last picked or stepped to. channelList and channelsDetailListView compare
     * it with the clicked id to tell a new channel from a repeat press. A repeat press goes
     * fullscreen or shows the EPG overlay instead of restarting. The search bar click empties it,
     * so the next pick always restarts.
     */
    String currentChannelId = "";
    /**
     * Back-navigation trail for navigateBack: each flag is true when the list of that level lies
     * on the path to the current list. Every group click sets all three, and navigateBack tests
     * the deepest first. They are Boolean objects that navigateBack unboxes, so they must never be
     * null.
     */
    Boolean viaLevel2;
    Boolean viaLevel3;
    Boolean viaLevel4;
    String currentTime;
    /**
     * Row of channelItems that is reselected when the list comes back from fullscreen. It is also
     * the row whose EPG fields the back handler copies into the labels. Zapping and the PIN paths
     * keep it equal to currentIndex.
     */
    int channelPosition;
    /**
     * Chooses what passwordButton does. True means a locked channel waits to be played. False
     * means the panel was opened from removeLockButton to remove a channel lock. It stays null
     * until one of these paths sets it.
     */
    Boolean isPasswordPending;
    /**
     * Parent of the last non-leaf group opened, parsed from its parent id. navigateBack reloads
     * the children of this parent when it goes up from level three.
     */
    int parentGroupId;
    /**
     * Id of the group whose channels are shown or playing. Group clicks set it, and
     * showChannelInfo overwrites it with the playing channel's parent. ChannelRefreshTask and
     * loadEpgSubData match EPG "par" values against it as text.
     */
    int currentGroupId;
    int epgWindowIndex;
    /**
     * Group row that was open when a channel was picked from channelList. channelsDetailListView
     * copies it back into groupPosition, and the center key reads groupItems at this index for the
     * bouquet overlay title.
     */
    int playingGroupPosition;
    int groupPosition;
    /**
     * Row of the last group clicked in groupList. GroupLoadTask and BouquetLoadTask scroll
     * groupList back to it after each load, so returning to the top level keeps the old place.
     */
    int topGroupPosition;
    /**
     * Parent id of the last group clicked at any level. loadCategories keeps the groups with this
     * parent. The constructor starts it empty.
     */
    String currentParentId;
    /**
     * True after a groupList click and false after a click at any deeper level. loadCategories
     * adds its Favorites entry only while it is true.
     */
    private boolean allowBackExit;
    /**
     * The one ExoPlayer instance. startPlayer creates it when it is null, and releaseSession frees
     * it and sets it back to null. Because showChannelInfo always calls releaseSession first,
     * every channel switch builds a fresh player.
     */
    private SimpleExoPlayer player;
    private MediaSource mediaSource;
    private DefaultTrackSelector trackSelector;
    private DataSource.Factory dataSourceFactory;
    /**
     * Track groups last handled by onTracksChanged. startPlayer resets it to null for each new
     * player, so the first track change of every stream counts as new.
     */
    private TrackGroupArray lastSeenTrackGroups;
    /**
     * Download targets under the app files directory, named after the file part of the session
     * link by appGlobal.getFileName. Each archive is deleted after its extraction step, successful
     * or not.
     */
    File liveArchiveFile, epgArchiveFile;
    JSONObject liveJson;
    JSONArray replayArray;
    ArrayList<EpgDay> epgDays;
    /**
     * Replay id handed to showChannelInfo. "ch0000" marks a channel without replay.
     * buildTrackButtons adds a replay button only for other values, and the replay button sends
     * this code in its request.
     */
    String channelCode;
    /**
     * EPG id of the channel given to showChannelInfo. The EPG button passes it to ChannelRowTask.
     */
    String currentEpgId;
    String currentUrl2;
    Button replayButton;
    /**
     * Cleared by the replay button after its token is built. The first ReplayDayTask then centres
     * the carousel on the day's last programme and sets it true. Later day changes start at
     * position 0.
     */
    boolean replayListShown;
    /**
     * replayDayCount is the number of day labels found by ReplayParseTask. replayProgramCount is
     * the number of programmes on the day last loaded by ReplayDayTask, and it bounds
     * replayPosition.
     */
    int replayDayCount, replayProgramCount;
    /**
     * replayPosition is the carousel index that the right and left keys scroll to.
     * carouselPosition records the last item centred in setupCarousel.
     */
    int carouselPosition, replayPosition;
    /**
     * Number of rows in the last channel load or search. Zapping wraps at it, and paging clamps to
     * channelCount - 1, so it must match channelItems.size(). With 0, a wrap would ask for index
     * -1.
     */
    int channelCount;
    /**
     * Upper bound for group-list paging. loadChildGroups sets it to the matched children plus one,
     * and BouquetLoadTask sets it to the number of home rows read.
     */
    int bouquetCount;
    int itemCount;
    /**
     * 1-based number of the programme on air in the last EPG panel load. ChannelRowTask scrolls
     * the EPG list to it. When nothing is on air, it keeps its previous value.
     */
    int epgIndex;
    /**
     * Index into epgDayKeys of the replay day shown. ReplayParseTask starts it at the last day,
     * and the up and down controls move it by one.
     */
    int replayDayIndex;
    Boolean homeEnabled = Boolean.FALSE;
    String timeList;
    /**
     * True for one second after a first left press at row 0 of a deeper list. navigateBack only
     * goes up when it is pressed again inside that window.
     */
    private boolean backPressedOnce;

    /**
     * Sets the defaults that onCreate and the listeners rely on. The three via flags must be
     * non-null because navigateBack unboxes them, fullSearch starts true, and currentParentId
     * starts empty. isPasswordPending stays null until a PIN path sets it.
     */
    public PlayerIPTV() {
        viaLevel2 = false;
        viaLevel3 = false;
        viaLevel4 = false;
        parentGroupId = 0;
        currentGroupId = 0;
        epgIndex = 0;
        groupPosition = 0;
        currentParentId = "";
        backPressedOnce = false;
        fullSearch = true;
    }

    /**
     * Runs searchChannels for the submitted query. doInBackground only posts the search to the UI
     * thread and returns, so the search is queued ahead of onPostExecute and all JSON work runs on
     * the main thread.
     */
    public class ChannelListTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // params[0] is the query. searchChannels appends the matching unlocked
                    // channels to channelItems and sets channelCount.
                    searchChannels(params[0]);
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Hides the loading overlay shown by onPreExecute and redraws channelList with the
            // rows the posted search appended.
            epgLoading.setVisibility(View.GONE);
            channelAdapter.notifyDataSetChanged();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            epgLoading.setVisibility(View.VISIBLE);
            // Empties channelAdapter on the UI thread before the search adds its rows.
            channelAdapter.clear();
            super.onPreExecute();
        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT_WATCH)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView: Android rejects window features requested after the
        // content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the screen on while this window is visible, so long playback is not cut by the
        // screen timeout.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.player_iptv);
        mainLayout = findViewById(R.id.main_layout);
        channelsLayout = findViewById(R.id.lin_channels_list);
        searchBar = findViewById(R.id.lin_search);
        fullscreenBouquetLayout = findViewById(R.id.fullscreen_display_bouquet_channels);
        groupTitle = findViewById(R.id.list_bouquet_name);
        epgRecycler = findViewById(R.id.rv_epg);
        RelativeLayout relativeListLayout = findViewById(R.id.relative_listview_list);
        TextView messageNoList = findViewById(R.id.message_no_list);
        replayTitleText = findViewById(R.id.replay_desc_title);
        replayCategoryText = findViewById(R.id.replay_desc_cat);
        replayDescTimes = findViewById(R.id.replay_desc_times_duration);
        carouselView = findViewById(R.id.recycleview_replay_video);
        replayDescText = findViewById(R.id.replay_desc_desc);
        btnUp = findViewById(R.id.btn_up);
        btnDown = findViewById(R.id.btn_down);
        epgDayKeys = new ArrayList<>();
        epgDays = new ArrayList<>();
        categoryItems = new ArrayList<>();
        RelativeLayout relativeEpgLayout = findViewById(R.id.relative_layout_epg_info_replay);
        RelativeLayout replayLayout = findViewById(R.id.relative_replay);

        Intent intent = getIntent();
        // getExtras() must not be null, since each of these lines dereferences it. A missing key
        // yields null, which later turns into the text "null" inside request tokens and user
        // agents.
        accountId = intent.getExtras().getString("ACTIVECODE");
        deviceId = intent.getExtras().getString("UID");
        serialNumber = intent.getExtras().getString("SERIAL");
        deviceModel = intent.getExtras().getString("MODEL");
        intent.getExtras().getString("PACK_ID");
        message = intent.getExtras().getString("MSG");

        // Gesture detector fed from playerView's touch listener. SwipeGestureListener turns
        // horizontal flings into channel changes.
        gestureDetector = new GestureDetector(getBaseContext(), new SwipeGestureListener());
        timestamp = System.currentTimeMillis() / 1000L;
        timestamp.toString();
        channelDatabase = new IptvDatabase(this);
        // The Application object must be Global; any other application class makes this cast throw
        // at start.
        appGlobal = (Global) getApplicationContext();
        masterPassword = appGlobal.getMasterPassword();
        // Zone id such as "GMT+02:00" from getGmtOffset. The clock runnable formats the time in
        // this zone.
        timeZoneId = getGmtOffset();
        aesKeyHash = appGlobal.getAesKeyHash();
        aesIvHash = appGlobal.getAesIvHash();
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // security_list "1" turns on PIN prompts for items that show the full lock icon, and the
        // default "2" leaves them off. Group rows whose own locked flag is "1" prompt in either
        // case.
        securityList = prefs.getString("security_list", "2");
        epgList = prefs.getString("epg_list", "0");
        prefs.getString("mode_list", "1");

        appPrefs = getSharedPreferences("MyPrefsNew", MODE_PRIVATE);
        String bouquetImagePath = "";
        // Empty when no password is stored. The add-lock buttons show the create-password dialog
        // in that case.
        lockPassword = appPrefs.getString("STORAGE_PASSWORD", "");
        // Each stored value is read as Base64, decoded and decrypted with aesKeyHash and
        // aesIvHash. Only UnsupportedEncodingException is caught, so values assigned before a
        // failure stay set and later ones keep their previous static value.
        try {
            // streamBaseUrl is the endpoint that LiveCountTask and LiveParseTask append their
            // encrypted tokens to.
            streamBaseUrl = Global.aesDecrypt(appGlobal.decodeBase64(appPrefs.getString("CHECK", "")), aesKeyHash, aesIvHash);
            // baseUrl is the endpoint the replay button appends its encrypted token to.
            baseUrl = Global.aesDecrypt(appGlobal.decodeBase64(appPrefs.getString("REP", "")), aesKeyHash, aesIvHash);
            Global.aesDecrypt(appGlobal.decodeBase64(appPrefs.getString("AUTH", "")), aesKeyHash, aesIvHash);
            key1 = Global.aesDecrypt(appGlobal.decodeBase64(appPrefs.getString("K1", "")), aesKeyHash, aesIvHash);
            key2 = Global.aesDecrypt(appGlobal.decodeBase64(appPrefs.getString("K2", "")), aesKeyHash, aesIvHash);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String mainImagePath = "";
        try {
            // Background image paths for the main frame and the channel panel, decrypted the same
            // way. If decryption fails, the empty start values are passed to BackgroundLoader.
            mainImagePath = Global.aesDecrypt(appGlobal.decodeBase64(appPrefs.getString("l_bg_o", "")), aesKeyHash, aesIvHash);
            bouquetImagePath = Global.aesDecrypt(appGlobal.decodeBase64(appPrefs.getString("l_bg_a", "")), aesKeyHash, aesIvHash);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        BackgroundLoader.loadIntoFrameLayout(getBaseContext(), mainImagePath, mainLayout);
        BackgroundLoader.loadIntoLinearLayout(getBaseContext(), bouquetImagePath, channelsLayout);
        storedPassword = appPrefs.getString("STORAGE_PASSWORD", null);
        try {
            // key1 and key2 must have been decrypted above. cipherKey and cipherIv protect every
            // later request and reply.
            cipherKey = appGlobal.sha256Hex32(key1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            cipherIv = appGlobal.sha256Hex16(key2);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // App files directory. replay.json is written here, live.json and epg.json are deleted
        // from here before a download, and both archives are extracted into it.
        cacheDir = new File(getApplicationContext().getFilesDir().getPath());
        // A click on the root view goes to onClick(View), which switches from the split layout to
        // fullscreen.
        findViewById(R.id.root).setOnClickListener(this);
        controlsRoot = findViewById(R.id.controls_root);
        playerView = findViewById(R.id.player_view);
        // Controller show and hide events reach onVisibilityChange, which applies the same
        // visibility to controlsRoot.
        playerView.setControllerVisibilityListener(this);
        epgBottomGroup = findViewById(R.id.epg_bottom_replay);
        channelInfoLeft = findViewById(R.id.epg_bottom_replay_fs);
        // Default track-selection parameters, handed to each new DefaultTrackSelector in
        // startPlayer.
        trackSelectorParameters = new DefaultTrackSelector.ParametersBuilder().build();
        loadingText = findViewById(R.id.loading_epg_text);
        TextView channelNumberText = findViewById(R.id.num_channel);
        passwordField = findViewById(R.id.password_lock);
        addFavoriteButton = findViewById(R.id.btn_add_favorite);
        removeFavoriteButton = findViewById(R.id.btn_supp_favorite);
        addLockButton = findViewById(R.id.btn_add_lock);
        removeLockButton = findViewById(R.id.btn_supp_lock);
        addHomeButton = findViewById(R.id.btn_add_home);
        removeHomeButton = findViewById(R.id.btn_supp_home);
        addLockButtonB = findViewById(R.id.btn_add_lock_b);
        removeLockButtonB = findViewById(R.id.btn_supp_lock_b);
        passwordButton = findViewById(R.id.btn_submit);
        bufferingLayout = findViewById(R.id.relative_layout_buffering);
        passwordLockLayout = findViewById(R.id.relative_password_lock);
        listEpgPlayerContainer = findViewById(R.id.container_list_epg_player);
        listContainer = findViewById(R.id.container_list);
        LinearLayout containerEpgPlayer = findViewById(R.id.container_epg_player);
        playerContainer = findViewById(R.id.container_player);
        epgContainer = findViewById(R.id.container_epg);
        thumbnailContainer = findViewById(R.id.container_image_thumbnail);
        optionsLayout = findViewById(R.id.linearLayout_options);
        groupOptionsLayout = findViewById(R.id.linearLayout_options_pack);
        replayPanel = findViewById(R.id.time_fullscreen_linearlayout);
        groupList = findViewById(R.id.listview_pack);
        groupList2 = findViewById(R.id.listview_pack_2);
        groupList3 = findViewById(R.id.listview_pack_3);
        groupList4 = findViewById(R.id.listview_pack_4);
        channelList = findViewById(R.id.listview_channels);
        channelsDetailListView = findViewById(R.id.listview_channels_list);
        channelNameEpg = findViewById(R.id.channel_name_epg);
        currentInfo = findViewById(R.id.textView_current_info);
        nextInfo = findViewById(R.id.textView_next_info);
        logoImage = findViewById(R.id.image_logo);
        logoImageFullscreen = findViewById(R.id.image_logo_fullscreen);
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
        LinearLayout subEpgFullscreen0 = findViewById(R.id.sous_epg_0_fullscreen);
        LinearLayout subEpgFullscreen = findViewById(R.id.sous_epg_fullscreen);
        LinearLayout subEpgFullscreen2 = findViewById(R.id.sous_epg_2_fullscreen);
        channelNameEpgFullscreen = findViewById(R.id.channel_name_epg_fullscreen);
        currentInfoFullscreen = findViewById(R.id.textView_current_info_fullscreen);
        currentTimeStartFullscreen = findViewById(R.id.textView_current_time_start_fullscreen);
        currentTimeEndFullscreen = findViewById(R.id.textView_current_time_end_fullscreen);
        nextInfoFullscreen = findViewById(R.id.textView_next_info_fullscreen);
        nextTimeStartFullscreen = findViewById(R.id.textView_next_time_start_fullscreen);
        nextTimeEndFullscreen = findViewById(R.id.textView_next_time_end_fullscreen);
        epgProgressBarFullscreen = findViewById(R.id.progressBar_epg_00_fullscreen);
        bufferingInfoFullscreen = findViewById(R.id.textView_buffering_info_fullscreen);
        fullscreenTime = findViewById(R.id.time_fullscreen_txt);
        epgTimeFullscreen = findViewById(R.id.epg_time_fullscreen);
        epgInfoReplay = findViewById(R.id.epg_info_replay);
        epgInfo = findViewById(R.id.epg_info);
        epgReplayImageView = findViewById(R.id.image_epg_replay);
        epgImage = findViewById(R.id.image_epg);
        channelTitleView = findViewById(R.id.name_epg);
        groupEpg = findViewById(R.id.group_epg);
        channelTitleBarView = findViewById(R.id.name_epg_replay);
        epgReplayGroup = findViewById(R.id.group_epg_replay);
        replayDateView = findViewById(R.id.date_epg_replay);
        epgInfoLayout = findViewById(R.id.relative_layout_epg_info);
        RelativeLayout listContainerLayout = findViewById(R.id.relative_layout_container_list);
        epgLoading = findViewById(R.id.relative_layout_container_list_epg);
        LinearLayout buttonOptionsLayout = findViewById(R.id.listview_pack_linearLayuot);
        searchView = findViewById(R.id.iptv_search);
        epgItems = new ArrayList<>();
        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        // Vertical list for the EPG panel over epgItems. ChannelRowTask refills epgItems and then
        // notifies epgAdapter.
        epgRecycler.setLayoutManager(layoutManager);
        epgAdapter = new EpgAdapter(epgItems, getBaseContext());
        epgRecycler.setAdapter(epgAdapter);
        // Main-thread handler that drives the one-second clock loop. onDestroy removes its pending
        // callback.
        clockHandler = new Handler();
        // Refreshes the clock labels every second
        clockUpdater = new Runnable() {
            @Override
            public void run() {
                // A new formatter on every tick, in the zone fixed by getGmtOffset at start. Both
                // the fullscreen clock and the EPG overlay clock get the same text.
                dateFormat = new SimpleDateFormat("HH:mm");
                dateFormat.setTimeZone(TimeZone.getTimeZone(timeZoneId));
                currentTime = dateFormat.format(new Date());
                fullscreenTime.setText(currentTime);
                epgTimeFullscreen.setText(currentTime);
                // Reschedules itself, so one call keeps the clock ticking until onDestroy removes
                // the callback.
                clockHandler.postDelayed(clockUpdater, 1000L);
            }
        };
        // The first tick runs at once, so both clock labels are filled before the first second
        // passes.
        clockUpdater.run();
        replayItems = new ArrayList<>();
        groupItems = new ArrayList<>();
        channelItems = new ArrayList<>();
        allChannelItems = new ArrayList<>();
        channelSources = new ArrayList<>();
        // groupList starts on groupItems. The startup chain fills that list through FavoritesTask
        // and BouquetLoadTask or GroupLoadTask.
        groupAdapter = new DetailedChannelAdapter(this, R.layout.db_b_iptv_home, groupItems);
        groupList.setAdapter(groupAdapter);
        groupList.setVisibility(View.VISIBLE);
        groupList2.setVisibility(View.GONE);
        groupList3.setVisibility(View.GONE);
        groupList4.setVisibility(View.GONE);
        channelList.setVisibility(View.GONE);
        // Start state: groupList is the only visible list, which matches activeListType 1.
        activeListType = 1;
        sessionData = new SessionData();
        // Both objects stay empty until the config replies are parsed. showChannelInfo reads
        // sessionData's sk, si, sh and ip, so playing a channel before the live config arrives
        // builds the link from empty fields.
        epgSessionData = new SessionData();

        // Top level of the group tree. A leaf group (type "1") opens its channels in channelList,
        // and any other type loads its children into groupList2. Locked groups go through a
        // password dialog first, and the dialog's positive button repeats the same steps as the
        // unlocked path.
        groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Only this top-level click sets allowBackExit; clicks at deeper levels clear it.
                allowBackExit = true;
                currentParentId = groupItems.get(position).getParent();
                groupPosition = position;
                // groupLocked holds whether the clicked group carries locked flag "1". The channel
                // long-click menu reads it later to disable the favourite buttons inside such a
                // group.
                groupLocked = groupItems.get(position).getLocked().equals("1");
                // Remembered so that GroupLoadTask and BouquetLoadTask can scroll groupList back
                // to this row after a reload.
                topGroupPosition = position;
                // A group prompts when its lock icon is full and security_list is "1", or whenever
                // its own locked flag is "1". Example: a group locked only in the local database
                // opens without a prompt while security_list is "2", but a group with locked "1"
                // in the data always prompts.
                if ((groupItems.get(position).getLockImage() == R.drawable.lock_fully && securityList.equals("1"))
                        || groupItems.get(position).getLocked().equals("1")) {
                    AlertDialog.Builder builder;
                    // Material alert theme from API 21 on; older devices get the default dialog
                    // theme.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        builder = new AlertDialog.Builder(PlayerIPTV.this, android.R.style.Theme_Material_Dialog_Alert);
                    } else {
                        builder = new AlertDialog.Builder(PlayerIPTV.this);
                    }
                    LinearLayout linearLayout = new LinearLayout(getApplicationContext());
                    linearLayout.setOrientation(LinearLayout.VERTICAL);
                    // Numeric password field. Only the dialog's positive button reads it.
                    final EditText input = new EditText(getApplicationContext());
                    input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
                    linearLayout.addView(input);
                    builder.setTitle((getResources().getString(R.string.Settings_java_confirmation_password)))
                            .setPositiveButton((getResources().getString(R.string.Settings_java_yes)), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Accepts the stored password or masterPassword. Wrong input
                                    // shows a toast and changes neither the lists nor the flags.
                                    if (input.getText().toString().equals(storedPassword) || input.getText().toString().equals(masterPassword)) {
                                        if (groupItems.get(position).getType().equals("1")) {
                                            fullSearch = false;
                                            // The id must be numeric, since Integer.parseInt
                                            // throws otherwise. The Favorites id "-9999" parses to
                                            // -9999.
                                            currentGroupId = Integer.parseInt(groupItems.get(position).getId());
                                            // Both channel adapters are rebuilt over the same
                                            // channelItems list before the load, so channelList
                                            // and channelsDetailListView stay in step.
                                            channelAdapter = new FilteredChannelAdapter(getBaseContext(), R.layout.db_c_iptv, channelItems);
                                            channelList.setAdapter(channelAdapter);
                                            channelDetailAdapter = new FilteredChannelAdapter(getBaseContext(), R.layout.db_c_iptv_list, channelItems);
                                            channelsDetailListView.setAdapter(channelDetailAdapter);
                                            groupList.setVisibility(View.GONE);
                                            groupList2.setVisibility(View.GONE);
                                            groupList3.setVisibility(View.GONE);
                                            groupList4.setVisibility(View.GONE);
                                            channelList.setVisibility(View.VISIBLE);
                                            viaLevel3 = false;
                                            viaLevel2 = false;
                                            viaLevel4 = false;
                                            // All via flags are false, so back from this channel
                                            // list returns straight to groupList.
                                            activeListType = 5;
                                            // The three EPG group labels get the localized group
                                            // prefix and the group name; the fullscreen label gets
                                            // the bare name.
                                            epgReplayGroup.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only) + " : " + groupItems.get(position).getName());
                                            groupEpg.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only) + " : " + groupItems.get(position).getName());
                                            groupEpgText.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only) + " : " + groupItems.get(position).getName());
                                            channelNameGroupFullscreen.setText(groupItems.get(position).getName());
                                            // The id "-9999" is loaded by ChannelCursorTask with
                                            // no argument. Every other leaf id goes to ChannelLoadTask
                                            // as its numeric string.
                                            if (groupItems.get(position).getId().equals("-9999")) {
                                                // ChannelCursorTask builds the list from the local
                                                // favourites table rather than from channelsArray.
                                                new ChannelCursorTask().execute();
                                            } else {
                                                // ChannelLoadTask clears channelItems and fills it
                                                // with the channels whose parent equals this id.
                                                new ChannelLoadTask().execute(String.valueOf(currentGroupId));
                                            }
                                        } else {
                                            fullSearch = true;
                                            currentGroupId = Integer.parseInt(groupItems.get(position).getId());
                                            // parentGroupId comes from the parent id and must also
                                            // be numeric.
                                            parentGroupId = Integer.parseInt(groupItems.get(position).getParent());
                                            // groupList2 gets a new adapter over groupItems, which
                                            // GroupLoadTask then clears and refills with the
                                            // children.
                                            groupAdapter = new DetailedChannelAdapter(getBaseContext(), R.layout.db_b_iptv_home, groupItems);
                                            groupList2.setAdapter(groupAdapter);
                                            // "8888" is the All Bouquet entry appended by
                                            // BouquetLoadTask. It loads the children of "0", the
                                            // top-level groups, instead of children of 8888.
                                            if (groupItems.get(position).getId().equals("8888")) {
                                                new GroupLoadTask().execute("0");
                                            } else {
                                                new GroupLoadTask().execute(String.valueOf(currentGroupId));
                                            }
                                            groupList.setVisibility(View.GONE);
                                            groupList2.setVisibility(View.VISIBLE);
                                            groupList3.setVisibility(View.GONE);
                                            groupList4.setVisibility(View.GONE);
                                            channelList.setVisibility(View.GONE);
                                            // groupList2 is now shown, and viaLevel2 makes the
                                            // next back from a channel list under it return there.
                                            activeListType = 2;
                                            viaLevel2 = true;
                                            viaLevel3 = viaLevel4 = false;
                                        }
                                    } else {
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.Settings_java_password_incorrect), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                            .setNegativeButton((getResources().getString(R.string.Settings_java_no)), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_info).setView(linearLayout).show();
                } else {
                    // No prompt needed. This is the same leaf branch as the dialog path above,
                    // including the Favorites case.
                    if (groupItems.get(position).getType().equals("1")) {
                        fullSearch = false;
                        currentGroupId = Integer.parseInt(groupItems.get(position).getId());
                        channelAdapter = new FilteredChannelAdapter(getBaseContext(), R.layout.db_c_iptv, channelItems);
                        channelList.setAdapter(channelAdapter);
                        channelDetailAdapter = new FilteredChannelAdapter(getBaseContext(), R.layout.db_c_iptv_list, channelItems);
                        channelsDetailListView.setAdapter(channelDetailAdapter);
                        groupList.setVisibility(View.GONE);
                        groupList2.setVisibility(View.GONE);
                        groupList3.setVisibility(View.GONE);
                        groupList4.setVisibility(View.GONE);
                        channelList.setVisibility(View.VISIBLE);
                        viaLevel3 = false;
                        viaLevel2 = false;
                        viaLevel4 = false;
                        activeListType = 5;
                        epgReplayGroup.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only) + " : " + groupItems.get(position).getName());
                        groupEpg.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only) + " : " + groupItems.get(position).getName());
                        groupEpgText.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only) + " : " + groupItems.get(position).getName());
                        channelNameGroupFullscreen.setText(groupItems.get(position).getName());
                        if (groupItems.get(position).getId().equals("-9999")) {
                            new ChannelCursorTask().execute();
                        } else {
                            new ChannelLoadTask().execute(String.valueOf(currentGroupId));
                        }
                    } else {
                        // Non-leaf group without prompt, with the same steps as the dialog path,
                        // including the "8888" case.
                        fullSearch = true;
                        currentGroupId = Integer.parseInt(groupItems.get(position).getId());
                        parentGroupId = Integer.parseInt(groupItems.get(position).getParent());
                        groupAdapter = new DetailedChannelAdapter(getBaseContext(), R.layout.db_b_iptv_home, groupItems);
                        groupList2.setAdapter(groupAdapter);
                        if (groupItems.get(position).getId().equals("8888")) {
                            new GroupLoadTask().execute("0");
                        } else {
                            new GroupLoadTask().execute(String.valueOf(currentGroupId));
                        }
                        groupList.setVisibility(View.GONE);
                        groupList2.setVisibility(View.VISIBLE);
                        groupList3.setVisibility(View.GONE);
                        groupList4.setVisibility(View.GONE);
                        channelList.setVisibility(View.GONE);
                        activeListType = 2;
                        viaLevel2 = true;
                        viaLevel3 = false;
                        viaLevel4 = false;
                    }
                }
            }
        });
        // Second level. Unlike groupList, it clears allowBackExit, leaves topGroupPosition alone
        // and has no "-9999" or "8888" special cases, so a leaf here always goes through
        // ChannelLoadTask.
        groupList2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                allowBackExit = false;
                currentParentId = groupItems.get(position).getParent();
                groupPosition = position;
                groupLocked = groupItems.get(position).getLocked().equals("1");
                if ((groupItems.get(position).getLockImage() == R.drawable.lock_fully && securityList.equals("1"))
                        || groupItems.get(position).getLocked().equals("1")) {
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
                                        if (groupItems.get(position).getType().equals("1")) {
                                            fullSearch = false;
                                            currentGroupId = Integer.parseInt(groupItems.get(position).getId());
                                            channelAdapter = new FilteredChannelAdapter(getBaseContext(), R.layout.db_c_iptv, channelItems);
                                            channelList.setAdapter(channelAdapter);
                                            channelDetailAdapter = new FilteredChannelAdapter(getBaseContext(), R.layout.db_c_iptv_list, channelItems);
                                            channelsDetailListView.setAdapter(channelDetailAdapter);
                                            new ChannelLoadTask().execute(String.valueOf(currentGroupId));
                                            groupList.setVisibility(View.GONE);
                                            groupList2.setVisibility(View.GONE);
                                            groupList3.setVisibility(View.GONE);
                                            groupList4.setVisibility(View.GONE);
                                            channelList.setVisibility(View.VISIBLE);
                                            epgReplayGroup.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only) + " : " + groupItems.get(position).getName());
                                            groupEpg.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only) + " : " + groupItems.get(position).getName());
                                            groupEpgText.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only) + " : " + groupItems.get(position).getName());
                                            channelNameGroupFullscreen.setText(groupItems.get(position).getName());
                                            activeListType = 5;
                                            // viaLevel2 true makes navigateBack return from this
                                            // channel list to groupList2.
                                            viaLevel2 = true;
                                            viaLevel3 = false;
                                            viaLevel4 = false;
                                        } else {
                                            fullSearch = true;
                                            currentGroupId = Integer.parseInt(groupItems.get(position).getId());
                                            // parentGroupId must be numeric too; parseInt throws
                                            // on any other parent value before the lists change.
                                            parentGroupId = Integer.parseInt(groupItems.get(position).getParent());
                                            groupAdapter = new DetailedChannelAdapter(getBaseContext(), R.layout.db_b_iptv_home, groupItems);
                                            groupList3.setAdapter(groupAdapter);
                                            new GroupLoadTask().execute(String.valueOf(currentGroupId));
                                            groupList.setVisibility(View.GONE);
                                            groupList2.setVisibility(View.GONE);
                                            groupList3.setVisibility(View.VISIBLE);
                                            groupList4.setVisibility(View.GONE);
                                            channelList.setVisibility(View.GONE);
                                            // groupList3 is shown, and back from it returns to
                                            // groupList2.
                                            activeListType = 3;
                                            viaLevel2 = viaLevel3 = true;
                                            viaLevel4 = false;
                                        }
                                    } else {
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.Settings_java_password_incorrect), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                            .setNegativeButton((getResources().getString(R.string.Settings_java_no)), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_info).setView(linearLayout).show();
                } else {
                    // Unprompted leaf path, with the same result as the dialog path: channels,
                    // with back leading to groupList2.
                    if (groupItems.get(position).getType().equals("1")) {
                        fullSearch = false;
                        currentGroupId = Integer.parseInt(groupItems.get(position).getId());
                        channelAdapter = new FilteredChannelAdapter(getBaseContext(), R.layout.db_c_iptv, channelItems);
                        channelList.setAdapter(channelAdapter);
                        channelDetailAdapter = new FilteredChannelAdapter(getBaseContext(), R.layout.db_c_iptv_list, channelItems);
                        channelsDetailListView.setAdapter(channelDetailAdapter);
                        new ChannelLoadTask().execute(String.valueOf(currentGroupId));
                        groupList.setVisibility(View.GONE);
                        groupList2.setVisibility(View.GONE);
                        groupList3.setVisibility(View.GONE);
                        groupList4.setVisibility(View.GONE);
                        channelList.setVisibility(View.VISIBLE);
                        epgReplayGroup.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only) + " : " + groupItems.get(position).getName());
                        groupEpg.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only) + " : " + groupItems.get(position).getName());
                        groupEpgText.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only) + " : " + groupItems.get(position).getName());
                        channelNameGroupFullscreen.setText(groupItems.get(position).getName());
                        activeListType = 5;
                        viaLevel2 = true;
                        viaLevel3 = false;
                        viaLevel4 = false;
                    } else {
                        // Unprompted non-leaf path: the children go into groupList3.
                        fullSearch = true;
                        currentGroupId = Integer.parseInt(groupItems.get(position).getId());
                        parentGroupId = Integer.parseInt(groupItems.get(position).getParent());
                        groupAdapter = new DetailedChannelAdapter(getBaseContext(), R.layout.db_b_iptv_home, groupItems);
                        groupList3.setAdapter(groupAdapter);
                        new GroupLoadTask().execute(String.valueOf(currentGroupId));
                        groupList.setVisibility(View.GONE);
                        groupList2.setVisibility(View.GONE);
                        groupList3.setVisibility(View.VISIBLE);
                        groupList4.setVisibility(View.GONE);
                        channelList.setVisibility(View.GONE);
                        activeListType = 3;
                        viaLevel2 = true;
                        viaLevel3 = true;
                        viaLevel4 = false;
                    }
                }
            }
        });
        // Third level. Leaves open channels with back leading to groupList3, and other types load
        // their children into groupList4.
        groupList3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                allowBackExit = false;
                currentParentId = groupItems.get(position).getParent();
                groupPosition = position;
                groupLocked = groupItems.get(position).getLocked().equals("1");
                if ((groupItems.get(position).getLockImage() == R.drawable.lock_fully && securityList.equals("1"))
                        || groupItems.get(position).getLocked().equals("1")) {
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
                                        if (groupItems.get(position).getType().equals("1")) {
                                            fullSearch = false;
                                            currentGroupId = Integer.parseInt(groupItems.get(position).getId());
                                            channelAdapter = new FilteredChannelAdapter(getBaseContext(), R.layout.db_c_iptv, channelItems);
                                            channelList.setAdapter(channelAdapter);
                                            channelDetailAdapter = new FilteredChannelAdapter(getBaseContext(), R.layout.db_c_iptv_list, channelItems);
                                            channelsDetailListView.setAdapter(channelDetailAdapter);
                                            new ChannelLoadTask().execute(String.valueOf(currentGroupId));
                                            groupList.setVisibility(View.GONE);
                                            groupList2.setVisibility(View.GONE);
                                            groupList3.setVisibility(View.GONE);
                                            groupList4.setVisibility(View.GONE);
                                            channelList.setVisibility(View.VISIBLE);
                                            epgReplayGroup.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only) + " : " + groupItems.get(position).getName());
                                            groupEpg.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only) + " : " + groupItems.get(position).getName());
                                            groupEpgText.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only) + " : " + groupItems.get(position).getName());
                                            channelNameGroupFullscreen.setText(groupItems.get(position).getName());
                                            // viaLevel3 true makes navigateBack show groupList3
                                            // first.
                                            activeListType = 5;
                                            viaLevel2 = true;
                                            viaLevel3 = true;
                                            viaLevel4 = false;
                                        } else {
                                            fullSearch = true;
                                            currentGroupId = Integer.parseInt(groupItems.get(position).getId());
                                            parentGroupId = Integer.parseInt(groupItems.get(position).getParent());
                                            groupAdapter = new DetailedChannelAdapter(getBaseContext(), R.layout.db_b_iptv_home, groupItems);
                                            // The fourth level (groupList4) is the
                                            // deepest group list. Its click listener always opens
                                            // channels, without checking the leaf flag.
                                            groupList4.setAdapter(groupAdapter);
                                            new GroupLoadTask().execute(String.valueOf(currentGroupId));
                                            groupList.setVisibility(View.GONE);
                                            groupList2.setVisibility(View.GONE);
                                            groupList3.setVisibility(View.GONE);
                                            groupList4.setVisibility(View.VISIBLE);
                                            channelList.setVisibility(View.GONE);
                                            // The fourth level is shown with all three via flags
                                            // set.
                                            activeListType = 4;
                                            viaLevel2 = true;
                                            viaLevel3 = true;
                                            viaLevel4 = true;
                                        }
                                    } else {
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.Settings_java_password_incorrect), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                            .setNegativeButton((getResources().getString(R.string.Settings_java_no)), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_info).setView(linearLayout).show();
                } else {
                    // Unprompted leaf path, the same as the dialog branch above.
                    if (groupItems.get(position).getType().equals("1")) {
                        fullSearch = false;
                        currentGroupId = Integer.parseInt(groupItems.get(position).getId());
                        channelAdapter = new FilteredChannelAdapter(getBaseContext(), R.layout.db_c_iptv, channelItems);
                        channelList.setAdapter(channelAdapter);
                        channelDetailAdapter = new FilteredChannelAdapter(getBaseContext(), R.layout.db_c_iptv_list, channelItems);
                        channelsDetailListView.setAdapter(channelDetailAdapter);
                        new ChannelLoadTask().execute(String.valueOf(currentGroupId));
                        groupList.setVisibility(View.GONE);
                        groupList2.setVisibility(View.GONE);
                        groupList3.setVisibility(View.GONE);
                        groupList4.setVisibility(View.GONE);
                        channelList.setVisibility(View.VISIBLE);
                        epgReplayGroup.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only) + " : " + groupItems.get(position).getName());
                        groupEpg.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only) + " : " + groupItems.get(position).getName());
                        groupEpgText.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only) + " : " + groupItems.get(position).getName());
                        channelNameGroupFullscreen.setText(groupItems.get(position).getName());
                        activeListType = 5;
                        viaLevel2 = true;
                        viaLevel3 = true;
                        viaLevel4 = false;
                    } else {
                        // Unprompted non-leaf path: the children go into groupList4.
                        fullSearch = true;
                        currentGroupId = Integer.parseInt(groupItems.get(position).getId());
                        parentGroupId = Integer.parseInt(groupItems.get(position).getParent());
                        groupAdapter = new DetailedChannelAdapter(getBaseContext(), R.layout.db_b_iptv_home, groupItems);
                        groupList4.setAdapter(groupAdapter);
                        new GroupLoadTask().execute(String.valueOf(currentGroupId));
                        groupList.setVisibility(View.GONE);
                        groupList2.setVisibility(View.GONE);
                        groupList3.setVisibility(View.GONE);
                        groupList4.setVisibility(View.VISIBLE);
                        channelList.setVisibility(View.GONE);
                        activeListType = 4;
                        viaLevel3 = true;
                        viaLevel2 = true;
                        viaLevel4 = true;
                    }
                }
            }
        });
        // Fourth and last level. Every row opens channels whatever its type, and the password
        // prompt still applies to locked rows.
        groupList4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                allowBackExit = false;
                currentParentId = groupItems.get(position).getParent();
                groupPosition = position;
                groupLocked = groupItems.get(position).getLocked().equals("1");
                if ((groupItems.get(position).getLockImage() == R.drawable.lock_fully && securityList.equals("1"))
                        || groupItems.get(position).getLocked().equals("1")) {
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
                                        // activeListType is always 5 and viaLevel4 is always
                                        // true afterwards.
                                        fullSearch = false;
                                        currentGroupId = Integer.parseInt(groupItems.get(position).getId());
                                        channelAdapter = new FilteredChannelAdapter(getBaseContext(), R.layout.db_c_iptv, channelItems);
                                        channelList.setAdapter(channelAdapter);
                                        channelDetailAdapter = new FilteredChannelAdapter(getBaseContext(), R.layout.db_c_iptv_list, channelItems);
                                        channelsDetailListView.setAdapter(channelDetailAdapter);
                                        new ChannelLoadTask().execute(String.valueOf(currentGroupId));
                                        groupList.setVisibility(View.GONE);
                                        groupList2.setVisibility(View.GONE);
                                        groupList3.setVisibility(View.GONE);
                                        groupList4.setVisibility(View.GONE);
                                        channelList.setVisibility(View.VISIBLE);
                                        epgReplayGroup.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only) + " : " + groupItems.get(position).getName());
                                        groupEpg.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only) + " : " + groupItems.get(position).getName());
                                        groupEpgText.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only) + " : " + groupItems.get(position).getName());
                                        channelNameGroupFullscreen.setText(groupItems.get(position).getName());
                                        activeListType = 5;
                                        viaLevel2 = true;
                                        viaLevel3 = true;
                                        viaLevel4 = true;
                                    } else {
                                        Toast.makeText(getApplicationContext(), getResources().getString(R.string.Settings_java_password_incorrect), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                            .setNegativeButton((getResources().getString(R.string.Settings_java_no)), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_info).setView(linearLayout).show();
                } else {
                    // Unprompted path with the same steps as the dialog branch: a channel list
                    // with all via flags true, so back returns to groupList4.
                    fullSearch = false;
                    currentGroupId = Integer.parseInt(groupItems.get(position).getId());
                    channelAdapter = new FilteredChannelAdapter(getBaseContext(), R.layout.db_c_iptv, channelItems);
                    channelList.setAdapter(channelAdapter);
                    channelDetailAdapter = new FilteredChannelAdapter(getBaseContext(), R.layout.db_c_iptv_list, channelItems);
                    channelsDetailListView.setAdapter(channelDetailAdapter);
                    new ChannelLoadTask().execute(String.valueOf(currentGroupId));
                    groupList.setVisibility(View.GONE);
                    groupList2.setVisibility(View.GONE);
                    groupList3.setVisibility(View.GONE);
                    groupList4.setVisibility(View.GONE);
                    channelList.setVisibility(View.VISIBLE);
                    epgReplayGroup.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only) + " : " + groupItems.get(position).getName());
                    groupEpg.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only) + " : " + groupItems.get(position).getName());
                    groupEpgText.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_group_only) + " : " + groupItems.get(position).getName());
                    channelNameGroupFullscreen.setText(groupItems.get(position).getName());
                    activeListType = 5;
                    viaLevel2 = true;
                    viaLevel3 = true;
                    viaLevel4 = true;
                }
            }
        });
        // Opens the group menu for leaf groups other than Favorites; other rows get no menu. It
        // always returns true, which consumes the long press, so the row's click listener does not
        // also run.
        groupList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (groupItems.get(position).getType().equals("1") && !groupItems.get(position).getId().equals("-9999")) {
                    // currentIndex now indexes groupItems. The home and group-lock buttons read it
                    // when pressed.
                    currentIndex = position;
                    groupOptionsLayout.setVisibility(View.VISIBLE);
                    groupOptionsLayout.bringToFront();
                    // The menu takes the list's width and is shifted by the pressed row's x and by
                    // its y plus 100 pixels.
                    ViewGroup.LayoutParams layoutParams = groupOptionsLayout.getLayoutParams();
                    layoutParams.width = groupList.getWidth();
                    groupOptionsLayout.setLayoutParams(layoutParams);
                    groupOptionsLayout.setTranslationX(view.getX());
                    groupOptionsLayout.setTranslationY(view.getY() + 100F);
                    // The id must be numeric, because Integer.valueOf throws otherwise.
                    boolean isHome = channelDatabase.hasHomeEntry(Integer.valueOf(groupItems.get(currentIndex).getId()));
                    // Asks whether the group is locked. It chooses
                    // between the add-lock and remove-lock buttons.
                    boolean isLocked = channelDatabase.hasLockEntry(Integer.valueOf(groupItems.get(currentIndex).getId()));
                    // Exactly one of the two home buttons is shown and focused, matching the
                    // stored state, so the remote lands on the useful action.
                    if (isHome) {
                        addHomeButton.setVisibility(View.GONE);
                        removeHomeButton.setVisibility(View.VISIBLE);
                        removeHomeButton.requestFocus();
                    } else {
                        addHomeButton.setVisibility(View.VISIBLE);
                        removeHomeButton.setVisibility(View.GONE);
                        addHomeButton.requestFocus();
                    }
                    // The lock buttons follow only the database state, not the row's locked flag
                    // from the data.
                    if (isLocked) {
                        addLockButtonB.setVisibility(View.GONE);
                        removeLockButtonB.setVisibility(View.VISIBLE);
                    } else {
                        addLockButtonB.setVisibility(View.VISIBLE);
                        removeLockButtonB.setVisibility(View.GONE);
                    }
                }
                return true;
            }
        });
        // Same menu for second-level rows, sized to groupList2.
        groupList2.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (groupItems.get(position).getType().equals("1") && !groupItems.get(position).getId().equals("-9999")) {
                    currentIndex = position;
                    groupOptionsLayout.setVisibility(View.VISIBLE);
                    groupOptionsLayout.bringToFront();
                    ViewGroup.LayoutParams layoutParams = groupOptionsLayout.getLayoutParams();
                    layoutParams.width = groupList2.getWidth();
                    groupOptionsLayout.setLayoutParams(layoutParams);
                    groupOptionsLayout.setTranslationX(view.getX());
                    groupOptionsLayout.setTranslationY(view.getY() + 100F);
                    boolean isHome = channelDatabase.hasHomeEntry(Integer.valueOf(groupItems.get(currentIndex).getId()));
                    boolean isLocked = channelDatabase.hasLockEntry(Integer.valueOf(groupItems.get(currentIndex).getId()));
                    if (isHome) {
                        addHomeButton.setVisibility(View.GONE);
                        removeHomeButton.setVisibility(View.VISIBLE);
                        removeHomeButton.requestFocus();
                    } else {
                        addHomeButton.setVisibility(View.VISIBLE);
                        removeHomeButton.setVisibility(View.GONE);
                        addHomeButton.requestFocus();
                    }
                    if (isLocked) {
                        addLockButtonB.setVisibility(View.GONE);
                        removeLockButtonB.setVisibility(View.VISIBLE);
                    } else {
                        addLockButtonB.setVisibility(View.VISIBLE);
                        removeLockButtonB.setVisibility(View.GONE);
                    }
                }
                return true;
            }
        });
        // Same menu for third-level rows, sized to groupList3.
        groupList3.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (groupItems.get(position).getType().equals("1") && !groupItems.get(position).getId().equals("-9999")) {
                    currentIndex = position;
                    groupOptionsLayout.setVisibility(View.VISIBLE);
                    groupOptionsLayout.bringToFront();
                    ViewGroup.LayoutParams layoutParams = groupOptionsLayout.getLayoutParams();
                    layoutParams.width = groupList3.getWidth();
                    groupOptionsLayout.setLayoutParams(layoutParams);
                    groupOptionsLayout.setTranslationX(view.getX());
                    groupOptionsLayout.setTranslationY(view.getY() + 100F);
                    boolean isHome = channelDatabase.hasHomeEntry(Integer.valueOf(groupItems.get(currentIndex).getId()));
                    boolean isLocked = channelDatabase.hasLockEntry(Integer.valueOf(groupItems.get(currentIndex).getId()));
                    if (isHome) {
                        addHomeButton.setVisibility(View.GONE);
                        removeHomeButton.setVisibility(View.VISIBLE);
                        removeHomeButton.requestFocus();
                    } else {
                        addHomeButton.setVisibility(View.VISIBLE);
                        removeHomeButton.setVisibility(View.GONE);
                        addHomeButton.requestFocus();
                    }
                    if (isLocked) {
                        addLockButtonB.setVisibility(View.GONE);
                        removeLockButtonB.setVisibility(View.VISIBLE);
                    } else {
                        addLockButtonB.setVisibility(View.VISIBLE);
                        removeLockButtonB.setVisibility(View.GONE);
                    }
                }
                return true;
            }
        });
        // Same menu for fourth-level rows, sized to groupList4.
        groupList4.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                if (groupItems.get(position).getType().equals("1") && !groupItems.get(position).getId().equals("-9999")) {
                    currentIndex = position;
                    groupOptionsLayout.setVisibility(View.VISIBLE);
                    groupOptionsLayout.bringToFront();
                    ViewGroup.LayoutParams layoutParams = groupOptionsLayout.getLayoutParams();
                    layoutParams.width = groupList4.getWidth();
                    groupOptionsLayout.setLayoutParams(layoutParams);
                    groupOptionsLayout.setTranslationX(view.getX());
                    groupOptionsLayout.setTranslationY(view.getY() + 100F);
                    boolean isHome = channelDatabase.hasHomeEntry(Integer.valueOf(groupItems.get(currentIndex).getId()));
                    boolean isLocked = channelDatabase.hasLockEntry(Integer.valueOf(groupItems.get(currentIndex).getId()));
                    if (isHome) {
                        addHomeButton.setVisibility(View.GONE);
                        removeHomeButton.setVisibility(View.VISIBLE);
                        removeHomeButton.requestFocus();
                    } else {
                        addHomeButton.setVisibility(View.VISIBLE);
                        removeHomeButton.setVisibility(View.GONE);
                        addHomeButton.requestFocus();
                    }
                    if (isLocked) {
                        addLockButtonB.setVisibility(View.GONE);
                        removeLockButtonB.setVisibility(View.VISIBLE);
                    } else {
                        addLockButtonB.setVisibility(View.VISIBLE);
                        removeLockButtonB.setVisibility(View.GONE);
                    }
                }
                return true;
            }
        });
        // Channel menu with favourite and lock buttons for the pressed row, placed directly over
        // it without offset. It always consumes the long press.
        channelList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                controlsRoot.setVisibility(View.GONE);
                // currentIndex now indexes channelItems. The favourite, lock and PIN handlers read
                // it.
                currentIndex = position;
                optionsLayout.setVisibility(View.VISIBLE);
                optionsLayout.bringToFront();
                ViewGroup.LayoutParams layoutParams = optionsLayout.getLayoutParams();
                layoutParams.width = channelList.getWidth();
                optionsLayout.setLayoutParams(layoutParams);
                optionsLayout.setTranslationX(view.getX());
                optionsLayout.setTranslationY(view.getY());
                // Both lookups parse the channel id with Integer.valueOf, so a non-numeric id
                // throws before the menu fills.
                boolean isInFavorite = channelDatabase.hasFavoriteEntry(Integer.valueOf(channelItems.get(currentIndex).getId()));
                boolean isChannelLocked = channelDatabase.hasChannelLockEntry(Integer.valueOf(channelItems.get(currentIndex).getId()));
                if (groupLocked) {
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
                    // The lock buttons only reflect state here: removal goes through the PIN panel
                    // and adding goes through addLockButton.
                    if (isChannelLocked) {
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
                    if (isChannelLocked) {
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
        // Stores the menu's group as a home entry with its id, name, logo, type, parent, kids,
        // sport and locked values. On success the menu closes and the row's home icon turns full.
        addHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (channelDatabase.addHomeEntry(
                        groupItems.get(currentIndex).getId(),
                        groupItems.get(currentIndex).getName(),
                        groupItems.get(currentIndex).getLogo(),
                        groupItems.get(currentIndex).getType(),
                        groupItems.get(currentIndex).getParent(),
                        groupItems.get(currentIndex).getKids(),
                        groupItems.get(currentIndex).getSport(),
                        groupItems.get(currentIndex).getLocked())) {
                    addHomeButton.setVisibility(View.GONE);
                    removeHomeButton.setVisibility(View.GONE);
                    addLockButton.setVisibility(View.GONE);
                    removeLockButtonB.setVisibility(View.GONE);
                    groupOptionsLayout.setVisibility(View.GONE);
                    // Changes the adapter item in place; notifyDataSetChanged then redraws the row
                    // without a reload.
                    groupAdapter.getItem(currentIndex).setHomeIcon(R.drawable.home);
                    groupAdapter.notifyDataSetChanged();
                } else {
                    // A false return keeps the menu open and shows the group name with the
                    // not-added message.
                    Toast.makeText(getBaseContext(), groupItems.get(currentIndex).getName() + " " + getResources().getString(R.string.DB_List_epg_player_exo_java_not_added_to_home), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Saves the menu's channel as a favourite, which ChannelCursorTask later reads back for
        // the Favorites list. A false return leaves the menu open and shows no message.
        addFavoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored name drops the list number: "12. News" becomes "News". A name without
                // ". " gives indexOf -1, so substring(1) drops only its first character.
                if (channelDatabase.addFavorite(
                        channelItems.get(currentIndex).getId(),
                        channelItems.get(currentIndex).getName().substring(channelItems.get(currentIndex).getName().indexOf(". ") + 2),
                        channelItems.get(currentIndex).getParent(),
                        channelItems.get(currentIndex).getChannel(),
                        channelItems.get(currentIndex).getLogo(),
                        channelItems.get(currentIndex).getEpgId(),
                        channelItems.get(currentIndex).getReplayId(),
                        channelItems.get(currentIndex).getKids(),
                        channelItems.get(currentIndex).getSport(),
                        channelItems.get(currentIndex).getLocked())) {
                    Toast.makeText(getBaseContext(), channelItems.get(currentIndex).getName() + " " + getResources().getString(R.string.DB_List_epg_player_exo_java_added_to_fav), Toast.LENGTH_SHORT).show();
                    addFavoriteButton.setVisibility(View.GONE);
                    removeFavoriteButton.setVisibility(View.GONE);
                    addLockButton.setVisibility(View.GONE);
                    removeLockButton.setVisibility(View.GONE);
                    optionsLayout.setVisibility(View.GONE);
                    // The star changes on the adapter item so the row shows the new state at once.
                    channelAdapter.getItem(currentIndex).setFavoriteIcon(R.drawable.star_fully);
                    channelAdapter.notifyDataSetChanged();
                }
            }
        });
        // Deletes the home entry of the menu's group. On success the icon goes back to home_empty,
        // and on failure the menu stays open with a message.
        removeHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (channelDatabase.removeHomeEntry(Integer.valueOf(groupItems.get(currentIndex).getId()))) {
                    addHomeButton.setVisibility(View.GONE);
                    removeHomeButton.setVisibility(View.GONE);
                    groupOptionsLayout.setVisibility(View.GONE);
                    groupAdapter.getItem(currentIndex).setHomeIcon(R.drawable.home_empty);
                    groupAdapter.notifyDataSetChanged();
                } else {
                    Toast.makeText(getBaseContext(), groupItems.get(currentIndex).getName() + " " + getResources().getString(R.string.DB_List_epg_player_exo_java_not_deleted_from_home), Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Deletes the favourite entry of the menu's channel. On success the icon goes back to
        // star_empty. The row stays in an open Favorites list until that list is reloaded.
        removeFavoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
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

        // Locks the menu's channel. With a password already stored the lock is added at once;
        // otherwise a dialog first creates the password.
        addLockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-read on every press, so a password created earlier in this session is seen.
                lockPassword = appPrefs.getString("STORAGE_PASSWORD", "");
                if (!lockPassword.equals("")) {
                    if (channelDatabase.addChannelLock(
                            channelItems.get(currentIndex).getId(),
                            channelItems.get(currentIndex).getName(),
                            channelItems.get(currentIndex).getParent(),
                            channelItems.get(currentIndex).getChannel(),
                            channelItems.get(currentIndex).getLogo(),
                            channelItems.get(currentIndex).getEpgId(),
                            channelItems.get(currentIndex).getReplayId(),
                            channelItems.get(currentIndex).getKids(),
                            channelItems.get(currentIndex).getSport(),
                            channelItems.get(currentIndex).getLocked())) {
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
                    // No password yet: the dialog has two numeric fields, one for the new password
                    // and one for its confirmation.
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
                                    // Both fields must match exactly. Two empty fields also match,
                                    // so an empty password is saved and the next press shows this
                                    // dialog again.
                                    if (input.getText().toString().equals(confirm.getText().toString())) {
                                        SharedPreferences.Editor editor = appPrefs.edit();
                                        editor.putString("STORAGE_PASSWORD", confirm.getText().toString());
                                        // commit writes synchronously, so the password is stored
                                        // before the lock is added below.
                                        editor.commit();
                                        SharedPreferences.Editor prefEditor = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).edit();
                                        // security_list "1" switches the PIN prompts on, both in
                                        // the preferences and, below, in the in-memory
                                        // securityList.
                                        prefEditor.putString("security_list", "1");
                                        prefEditor.commit();
                                        // Both in-memory passwords are updated, so the PIN panel
                                        // and the group dialogs accept the new value at once.
                                        lockPassword = storedPassword = confirm.getText().toString();
                                        securityList = "1";
                                        if (channelDatabase.addChannelLock(
                                                channelItems.get(currentIndex).getId(),
                                                channelItems.get(currentIndex).getName(),
                                                channelItems.get(currentIndex).getParent(),
                                                channelItems.get(currentIndex).getChannel(),
                                                channelItems.get(currentIndex).getLogo(),
                                                channelItems.get(currentIndex).getEpgId(),
                                                channelItems.get(currentIndex).getReplayId(),
                                                channelItems.get(currentIndex).getKids(),
                                                channelItems.get(currentIndex).getSport(),
                                                channelItems.get(currentIndex).getLocked())) {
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
                                        // The two entries differ, so nothing is saved and no lock
                                        // is added.
                                        Toast.makeText(getBaseContext(), getResources().getString(R.string.Settings_java_not_match_password), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            })
                            .setNegativeButton((getResources().getString(R.string.Settings_java_no)), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert).setView(linearLayout).show();
                }
            }
        });
        // Removing a channel lock needs the password. This closes the menu, stops playback and
        // opens the PIN panel in removal mode; passwordButton then does the removal.
        removeLockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addFavoriteButton.setVisibility(View.GONE);
                removeFavoriteButton.setVisibility(View.GONE);
                addLockButton.setVisibility(View.GONE);
                removeLockButton.setVisibility(View.GONE);
                optionsLayout.setVisibility(View.GONE);
                // false selects the removal branch of passwordButton.
                isPasswordPending = false;
                passwordLockLayout.setVisibility(View.VISIBLE);
                passwordField.setFocusableInTouchMode(true);
                passwordField.requestFocus();
                getBaseContext();
                ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(passwordField, InputMethodManager.SHOW_IMPLICIT);
                passwordField.getText().toString();
                // Playback stays stopped until the password is accepted.
                releaseSession();
                thumbnailContainer.setVisibility(View.GONE);
                playerContainer.setVisibility(View.VISIBLE);
            }
        });
        // Group counterpart of addLockButton. It stores a lock entry for the menu's group and
        // creates a password first when none is stored.
        addLockButtonB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lockPassword = appPrefs.getString("STORAGE_PASSWORD", "");
                if (!lockPassword.equals("")) {
                    if (channelDatabase.addLockEntry(
                            groupItems.get(currentIndex).getId(),
                            groupItems.get(currentIndex).getName(),
                            groupItems.get(currentIndex).getLogo(),
                            groupItems.get(currentIndex).getType(),
                            groupItems.get(currentIndex).getParent(),
                            groupItems.get(currentIndex).getKids(),
                            groupItems.get(currentIndex).getSport(),
                            groupItems.get(currentIndex).getLocked())) {
                        addHomeButton.setVisibility(View.GONE);
                        removeHomeButton.setVisibility(View.GONE);
                        addLockButton.setVisibility(View.GONE);
                        removeLockButtonB.setVisibility(View.GONE);
                        groupOptionsLayout.setVisibility(View.GONE);
                        // The group row shows the full lock icon. With security_list "1", the next
                        // click on it asks for the password.
                        groupAdapter.getItem(currentIndex).setLockIcon(R.drawable.lock_fully);
                        groupAdapter.notifyDataSetChanged();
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
                                        // Same in-memory updates as the channel variant, so the
                                        // group dialogs accept the new password immediately.
                                        lockPassword = storedPassword = confirm.getText().toString();
                                        securityList = "1";
                                        if (channelDatabase.addLockEntry(
                                                groupItems.get(currentIndex).getId(),
                                                groupItems.get(currentIndex).getName(),
                                                groupItems.get(currentIndex).getLogo(),
                                                groupItems.get(currentIndex).getType(),
                                                groupItems.get(currentIndex).getParent(),
                                                groupItems.get(currentIndex).getKids(),
                                                groupItems.get(currentIndex).getSport(),
                                                groupItems.get(currentIndex).getLocked())) {
                                            addHomeButton.setVisibility(View.GONE);
                                            removeHomeButton.setVisibility(View.GONE);
                                            addLockButton.setVisibility(View.GONE);
                                            removeLockButtonB.setVisibility(View.GONE);
                                            groupOptionsLayout.setVisibility(View.GONE);
                                            groupAdapter.getItem(currentIndex).setLockIcon(R.drawable.lock_fully);
                                            groupAdapter.notifyDataSetChanged();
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
                                public void onClick(DialogInterface dialog, int which) {
                                }
                            })
                            .setIcon(android.R.drawable.ic_dialog_alert).setView(linearLayout).show();
                }
            }
        });
        // Closes the group menu and asks for the password in a dialog. The lock entry is removed
        // only for storedPassword or masterPassword.
        removeLockButtonB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addHomeButton.setVisibility(View.GONE);
                removeHomeButton.setVisibility(View.GONE);
                addLockButton.setVisibility(View.GONE);
                removeLockButtonB.setVisibility(View.GONE);
                groupOptionsLayout.setVisibility(View.GONE);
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
                                // Compared with storedPassword, not lockPassword. The
                                // create-password dialogs set both together.
                                if (input.getText().toString().equals(storedPassword) || input.getText().toString().equals(masterPassword)) {
                                    if (channelDatabase.removeLockEntry(Integer.valueOf(groupItems.get(currentIndex).getId()))) {
                                        // The lock icon on the row is emptied. A group whose
                                        // locked flag from the data is "1" still prompts on click.
                                        groupAdapter.getItem(currentIndex).setLockIcon(R.drawable.lock_empty);
                                        groupAdapter.notifyDataSetChanged();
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
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_info).setView(linearLayout).show();
            }
        });
        // Channel list inside the fullscreen bouquet overlay. Picking a row plays it in place.
        // Locked rows under security_list "1" open the PIN panel instead.
        channelsDetailListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Realigns groupPosition with the group whose channels were playing, since this
                // list shows that group's channels.
                groupPosition = playingGroupPosition;
                currentIndex = position;
                // currentGroupId follows the row's parent. parseInt throws on a non-numeric parent
                // before anything else changes.
                currentGroupId = Integer.parseInt(channelItems.get(position).getParent());
                if (channelItems.get(position).getLockIcon() == R.drawable.lock_fully && securityList.equals("1")) {
                    // Play mode for passwordButton: the stream stops now and starts only after a
                    // correct PIN.
                    isPasswordPending = true;
                    releaseSession();
                    currentChannelId = channelItems.get(position).getId();
                    passwordLockLayout.setVisibility(View.VISIBLE);
                    passwordField.setFocusableInTouchMode(true);
                    passwordField.requestFocus();
                    getBaseContext();
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(passwordField, InputMethodManager.SHOW_IMPLICIT);
                    // Cleared so that no earlier input can be submitted again.
                    passwordField.setText("");
                    thumbnailContainer.setVisibility(View.GONE);
                    playerContainer.setVisibility(View.VISIBLE);
                } else {
                    // This list plays the entries its adapter shows. Picking the
                    // channel already playing only shows the EPG overlay for five seconds.
                    if (!Objects.equals(currentChannelId, channelItems.get(position).getId())) {
                        // The controller stays off while the new stream starts.
                        playerView.setUseController(false);
                        // Channels with replay id "ch0000" hide both EPG bottom groups.
                        epgBottomGroup.setVisibility((channelItems.get(position).getReplayId().equals("ch0000")) ? View.INVISIBLE : View.VISIBLE);
                        channelInfoLeft.setVisibility((channelItems.get(position).getReplayId().equals("ch0000")) ? View.INVISIBLE : View.VISIBLE);
                        showChannelInfo(
                                channelItems.get(position).getId(),
                                channelItems.get(position).getName(),
                                channelItems.get(position).getChannel(),
                                channelItems.get(position).getParent(),
                                channelItems.get(position).getLogo(),
                                channelItems.get(position).getCurrentTitle(),
                                channelItems.get(position).getCurrentStart(),
                                channelItems.get(position).getCurrentEnd(),
                                channelItems.get(position).getProgress(),
                                channelItems.get(position).getNextTitle(),
                                channelItems.get(position).getNextStart(),
                                channelItems.get(position).getNextEnd(),
                                channelItems.get(position).getEpgId(),
                                channelItems.get(position).getReplayId()
                        );
                        currentChannelId = channelItems.get(position).getId();
                        passwordLockLayout.setVisibility(View.GONE);
                        // The bouquet overlay stays open for further picks; only the EPG overlay
                        // is hidden.
                        epgFullscreenLayout.setVisibility(View.GONE);
                    } else {
                        // Same channel again: the bouquet overlay closes and the EPG overlay shows
                        // for five seconds.
                        fullscreenBouquetLayout.setVisibility(View.GONE);
                        epgFullscreenLayout.setVisibility(View.VISIBLE);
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
        // Main channel list. A new channel starts playing in the small player; pressing the
        // playing channel again switches to fullscreen.
        channelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Parses the channel number before anything else runs. A non-numeric number throws
                // NumberFormatException before any view changes. groupPosition, the position of the
                // last group clicked, is saved as playingGroupPosition for later use by the detailed
                // list.
                channelParentId = Integer.parseInt(channelItems.get(position).getParent());
                playingGroupPosition = groupPosition;
                currentIndex = position;
                // Closes any open channel menu before the click acts.
                addFavoriteButton.setVisibility(View.GONE);
                removeFavoriteButton.setVisibility(View.GONE);
                addLockButton.setVisibility(View.GONE);
                removeLockButton.setVisibility(View.GONE);
                // Locked rows under security_list "1" stop playback and wait in the PIN panel,
                // with play mode set for passwordButton.
                if (channelItems.get(position).getLockIcon() == R.drawable.lock_fully && securityList.equals("1")) {
                    isPasswordPending = true;
                    releaseSession();
                    currentChannelId = channelItems.get(position).getId();
                    passwordLockLayout.setVisibility(View.VISIBLE);
                    passwordField.setFocusableInTouchMode(true);
                    passwordField.requestFocus();
                    getBaseContext();
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(passwordField, InputMethodManager.SHOW_IMPLICIT);
                    passwordField.setText("");
                    thumbnailContainer.setVisibility(View.GONE);
                    playerContainer.setVisibility(View.VISIBLE);
                } else {
                    if (!Objects.equals(currentChannelId, channelItems.get(position).getId())) {
                        playerView.setUseController(false);
                        epgBottomGroup.setVisibility((channelItems.get(position).getReplayId().equals("ch0000")) ? View.INVISIBLE : View.VISIBLE);
                        channelInfoLeft.setVisibility((channelItems.get(position).getReplayId().equals("ch0000")) ? View.INVISIBLE : View.VISIBLE);
                        showChannelInfo(
                                channelItems.get(position).getId(),
                                channelItems.get(position).getName(),
                                channelItems.get(position).getChannel(),
                                channelItems.get(position).getParent(),
                                channelItems.get(position).getLogo(),
                                channelItems.get(position).getCurrentTitle(),
                                channelItems.get(position).getCurrentStart(),
                                channelItems.get(position).getCurrentEnd(),
                                channelItems.get(position).getProgress(),
                                channelItems.get(position).getNextTitle(),
                                channelItems.get(position).getNextStart(),
                                channelItems.get(position).getNextEnd(),
                                channelItems.get(position).getEpgId(),
                                channelItems.get(position).getReplayId()
                        );
                        currentChannelId = channelItems.get(position).getId();
                        passwordLockLayout.setVisibility(View.GONE);
                        // ClearAndLoadTask clears categoryItems and, in the background, refills it
                        // with the groups whose parent is currentParentId.
                        new ClearAndLoadTask().execute();
                    } else {
                        // The try covers a backButton that buildTrackButtons has not created yet.
                        try {
                            backButton.requestFocus();
                        } catch (Exception ignored) {
                        }
                        // The EPG overlay shows for five seconds over the enlarged player.
                        epgFullscreenLayout.setVisibility(View.VISIBLE);
                        epgFullscreenLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                epgFullscreenLayout.setVisibility(View.GONE);
                            }
                        }, 5000L);
                        playerView.setUseController(true);
                        channelPosition = position;
                        // Fullscreen means the list and EPG containers are gone and padding and
                        // margins are zero. The back, left, menu and touch handlers test exactly
                        // these two containers to tell fullscreen from the split layout.
                        listContainer.setVisibility(View.GONE);
                        epgContainer.setVisibility(View.GONE);
                        listEpgPlayerContainer.setPadding(0, 0, 0, 0);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) playerContainer.getLayoutParams();
                        layoutParams.setMargins(0, 0, 0, 0);
                        playerContainer.setLayoutParams(layoutParams);
                        fullscreenActive = true;
                        // The search bar is hidden in fullscreen; back and left restore it.
                        searchBar.setVisibility(View.INVISIBLE);
                    }
                }
            }
        });
        // Checks the PIN panel input against lockPassword or masterPassword. In play mode
        // (isPasswordPending true) it plays channelItems at currentIndex and goes fullscreen. In
        // removal mode it deletes that channel's lock first and then plays it.
        passwordButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String passwordText = passwordField.getText().toString();
                if (passwordText.equals(lockPassword) || passwordText.equals(masterPassword)) {
                    // Every path that shows the panel sets isPasswordPending first, and this
                    // branch depends on that.
                    if (isPasswordPending) {
                        // currentIndex was stored by the handler that opened the panel, so it
                        // names the locked channel.
                        channelList.setSelection(currentIndex);
                        channelAdapter.notifyDataSetChanged();
                        passwordLockLayout.setVisibility(View.GONE);
                        showChannelInfo(
                                channelItems.get(currentIndex).getId(),
                                channelItems.get(currentIndex).getName(),
                                channelItems.get(currentIndex).getChannel(),
                                channelItems.get(currentIndex).getParent(),
                                channelItems.get(currentIndex).getLogo(),
                                channelItems.get(currentIndex).getCurrentTitle(),
                                channelItems.get(currentIndex).getCurrentStart(),
                                channelItems.get(currentIndex).getCurrentEnd(),
                                channelItems.get(currentIndex).getProgress(),
                                channelItems.get(currentIndex).getNextTitle(),
                                channelItems.get(currentIndex).getNextStart(),
                                channelItems.get(currentIndex).getNextEnd(),
                                channelItems.get(currentIndex).getEpgId(),
                                channelItems.get(currentIndex).getReplayId()
                        );
                        currentChannelId = channelItems.get(currentIndex).getId();
                        // A successful unlock in play mode goes to fullscreen, like a repeat press
                        // in channelList.
                        listContainer.setVisibility(View.GONE);
                        epgContainer.setVisibility(View.GONE);
                        listEpgPlayerContainer.setPadding(0, 0, 0, 0);
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) playerContainer.getLayoutParams();
                        params.setMargins(0, 0, 0, 0);
                        playerContainer.setLayoutParams(params);
                    } else if (channelDatabase.removeChannelLock(Integer.valueOf(channelItems.get(currentIndex).getId()))) {
                        channelAdapter.getItem(currentIndex).setLockIcon(R.drawable.lock_empty);
                        channelAdapter.notifyDataSetChanged();
                        showChannelInfo(
                                channelItems.get(currentIndex).getId(),
                                channelItems.get(currentIndex).getName(),
                                channelItems.get(currentIndex).getChannel(),
                                channelItems.get(currentIndex).getParent(),
                                channelItems.get(currentIndex).getLogo(),
                                channelItems.get(currentIndex).getCurrentTitle(),
                                channelItems.get(currentIndex).getCurrentStart(),
                                channelItems.get(currentIndex).getCurrentEnd(),
                                channelItems.get(currentIndex).getProgress(),
                                channelItems.get(currentIndex).getNextTitle(),
                                channelItems.get(currentIndex).getNextStart(),
                                channelItems.get(currentIndex).getNextEnd(),
                                channelItems.get(currentIndex).getEpgId(),
                                channelItems.get(currentIndex).getReplayId()
                        );
                        currentChannelId = channelItems.get(currentIndex).getId();
                        channelList.setSelection(currentIndex);
                        channelAdapter.notifyDataSetChanged();
                        passwordLockLayout.setVisibility(View.GONE);
                    } else {
                        // The database removal failed, so the panel stays open with a message.
                        Toast.makeText(getBaseContext(), channelItems.get(currentIndex).getName() + " " + getResources().getString(R.string.DB_List_epg_player_exo_java_not_deleted_from_fav), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Wrong PIN: a long toast is shown and the panel stays open.
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.DB_List_epg_player_exo_java_password_incorect), Toast.LENGTH_LONG).show();
                }
            }
        });

        // Opening search expands the SearchView, moves focus into it and shows the keyboard.
        searchBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchBar.clearFocus();
                searchView.setIconifiedByDefault(false);
                searchView.requestFocus();
                showKeyboard(v.findFocus());
                // Cleared so that the next channel click counts as a new channel and restarts
                // playback.
                currentChannelId = "";
            }
        });
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String query) {
                // Typing alone never handles the query.
                return false;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                // Submitting does nothing until the query has at least three characters: "abc" searches,
                // "ab" does not. It always returns false.
                if (query.length() > 2) {
                    // Results are shown in channelList with all via flags false, so back from them
                    // goes to groupList.
                    activeListType = 5;
                    viaLevel2 = false;
                    viaLevel3 = false;
                    viaLevel4 = false;
                    groupList.setVisibility(View.GONE);
                    groupList2.setVisibility(View.GONE);
                    groupList3.setVisibility(View.GONE);
                    groupList4.setVisibility(View.GONE);
                    channelList.setVisibility(View.VISIBLE);
                    // Both channel adapters are rebuilt over channelItems before the search fills
                    // or filters it.
                    // An earlier filter left only its matches in channelItems: the group's channels
                    // come back first, so a filter looks through all of them.
                    channelItems.clear();
                    channelItems.addAll(allChannelItems);
                    channelAdapter = new FilteredChannelAdapter(getBaseContext(), R.layout.db_c_iptv, channelItems);
                    channelList.setAdapter(channelAdapter);
                    channelDetailAdapter = new FilteredChannelAdapter(getBaseContext(), R.layout.db_c_iptv_list, channelItems);
                    channelsDetailListView.setAdapter(channelDetailAdapter);
                    searchQuery = query;
                    // fullSearch is true after a non-leaf group was opened and false after a leaf
                    // group's channels were loaded. Only the first case runs a full search. The
                    // second filters the channels already in the adapter.
                    if (fullSearch) {
                        // searchChannels adds name matches from all channels with locked "0", each
                        // with its current and next programme from epgArray when an EPG file
                        // exists.
                        new ChannelListTask().execute(searchQuery);
                    } else {
                        try {
                            channelAdapter.getFilter().filter(query);
                        } catch (Exception ignored) {
                        }
                    }
                }
                return false;
            }
        });
        // Gestures count only in fullscreen, that is, with both containers gone. Otherwise the
        // touch listener returns false and the view handles the touch itself.
        playerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (listContainer.getVisibility() == View.GONE && epgContainer.getVisibility() == View.GONE) {
                    return PlayerIPTV.this.gestureDetector.onTouchEvent(motionEvent);
                }
                return false;
            }
        });

        btnUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves to the earlier replay day; showPreviousReplayDay does nothing at day 0.
                showPreviousReplayDay();
            }

        });


        btnDown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves to the later replay day; showNextReplayDay stops at the last day.
                showNextReplayDay();
            }
        });
        // Starts the startup chain: count, live config, optional download, parse, EPG config, EPG
        // parse and the first group list.
        new LiveCountTask().execute();
    }

	/**
	 * Pauses without releasing the player, so onResume can continue the same stream.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		SimpleExoPlayer current = player;
		if (current != null && current.getPlayWhenReady()) {
			player.setPlayWhenReady(false);
		}
	}

	@Override
	protected void onDestroy() {
		// Stops the clock loop. Otherwise the handler keeps reposting the runnable, which refers
		// to this activity.
		clockHandler.removeCallbacks(clockUpdater);
		super.onDestroy();
	}

	@Override
	protected void onResume() {

		super.onResume();
		// time_list "1" shows the channel options layout on every resume; any other value hides
		// it.
		timeList = prefs.getString("time_list", "0");
		if (timeList.equals("1"))
			optionsLayout.setVisibility(View.VISIBLE);
		else
			optionsLayout.setVisibility(View.GONE);
		try {
			if (player != null) {
				// Resumes a paused player and hides the EPG overlay. Any exception is swallowed.
				player.setPlayWhenReady(true);

				playerView.onResume();
				epgFullscreenLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
	}

    /**
     * Remote-control dispatcher. Each key first checks which layer is visible (the fullscreen
     * bouquet overlay, fullscreen overlays, plain fullscreen, the PIN panel or the list layout)
     * and acts on the topmost. Most branches return false, which leaves the event unhandled for
     * the framework's default processing.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes one layer per press, starting with the top one.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back from fullscreen bouquet
            if (fullscreenBouquetLayout.getVisibility() == View.VISIBLE) {
                fullscreenBouquetLayout.setVisibility(View.GONE);
                // searchView is made visible again when the overlay closes.
                searchView.setVisibility(View.VISIBLE);
                return true;
            }

            // Fullscreen: both the list and EPG containers are gone.
            if (listContainer.getVisibility() == View.GONE && epgContainer.getVisibility() == View.GONE) {

                // Open fullscreen overlays close one per press, in this order, before fullscreen
                // itself is left.
                if (epgInfo.getVisibility() == View.VISIBLE) {
                    epgInfo.setVisibility(View.GONE);
                } else if (replayPanel.getVisibility() == View.VISIBLE) {
                    replayPanel.setVisibility(View.GONE);
                } else if (controlsRoot.getVisibility() == View.VISIBLE) {
                    controlsRoot.setVisibility(View.GONE);
                } else if (epgFullscreenLayout.getVisibility() == View.VISIBLE) {
                    epgFullscreenLayout.setVisibility(View.GONE);
                } else {

                    // Before leaving fullscreen, the programme data of currentGroupId is refreshed
                    // when an EPG file exists.
                    if ((PlayerIPTV.this.appGlobal).hasJsonFile("epg")) {
                        (new ChannelRefreshTask()).execute(new String[]{String.valueOf(currentGroupId)});
                    } else {
                        Toast.makeText(PlayerIPTV.this.getBaseContext(), "no epg was found", Toast.LENGTH_SHORT).show();
                    }
                    // channelPosition must be a valid index into channelItems.
                    ChannelEntry channelItem = PlayerIPTV.this.channelItems.get(channelPosition);

                    // Missing titles fall back to the no-EPG string and missing times to "00:00".
                    // The fullscreen copies of the next programme are nextInfoFullscreen, nextTimeStartFullscreen and
                    // nextTimeEndFullscreen. currentTimeEnd carries the current end, and nextTimeStart and
                    // nextTimeEnd the next start and end.
                    if (channelItem.getCurrentTitle() != null) {
                        PlayerIPTV.this.currentInfo.setText(channelItem.getCurrentTitle());
                        PlayerIPTV.this.currentInfoFullscreen.setText(channelItem.getCurrentTitle());
                    } else {
                        PlayerIPTV.this.currentInfo.setText(PlayerIPTV.this.getResources().getString(com.weldatia.R.string.DB_List_epg_player_exo_java_no_epg));
                        PlayerIPTV.this.currentInfoFullscreen.setText(PlayerIPTV.this.getResources().getString(com.weldatia.R.string.DB_List_epg_player_exo_java_no_epg));

                    }


                    if (channelItem.getCurrentStart() != null) {
                        PlayerIPTV.this.currentTimeStart.setText(channelItem.getCurrentStart());
                        PlayerIPTV.this.currentTimeStartFullscreen.setText(channelItem.getCurrentStart());

                    } else {
                        PlayerIPTV.this.currentTimeStartFullscreen.setText("00:00");
                        PlayerIPTV.this.currentTimeStart.setText("00:00");
                    }


                    if (channelItem.getCurrentEnd() != null) {

                        PlayerIPTV.this.currentTimeEnd.setText(channelItem.getCurrentEnd());
                        PlayerIPTV.this.currentTimeEndFullscreen.setText(channelItem.getCurrentEnd());
                    } else {
                        PlayerIPTV.this.currentTimeEndFullscreen.setText("00:00");
                        PlayerIPTV.this.currentTimeEnd.setText("00:00");
                    }


                    if (channelItem.getNextTitle() != null) {

                        PlayerIPTV.this.nextInfo.setText(channelItem.getNextTitle());
                        PlayerIPTV.this.nextInfoFullscreen.setText(channelItem.getNextTitle());

                    } else {
                        PlayerIPTV.this.nextInfoFullscreen.setText(PlayerIPTV.this.getResources().getString(com.weldatia.R.string.DB_List_epg_player_exo_java_no_epg));
                        PlayerIPTV.this.nextInfo.setText(PlayerIPTV.this.getResources().getString(com.weldatia.R.string.DB_List_epg_player_exo_java_no_epg));
                    }


                    if (channelItem.getNextStart() != null) {

                        PlayerIPTV.this.nextTimeStart.setText(channelItem.getNextStart());
                        PlayerIPTV.this.nextTimeStartFullscreen.setText(channelItem.getNextStart());
                    } else {
                        PlayerIPTV.this.nextTimeStartFullscreen.setText("00:00");
                        PlayerIPTV.this.nextTimeStart.setText("00:00");
                    }


                    if (channelItem.getNextEnd() != null) {

                        PlayerIPTV.this.nextTimeEnd.setText(channelItem.getNextEnd());
                        PlayerIPTV.this.nextTimeEndFullscreen.setText(channelItem.getNextEnd());
                    } else {

                        PlayerIPTV.this.nextTimeEndFullscreen.setText("00:00");
                        PlayerIPTV.this.nextTimeEnd.setText("00:00");
                    }


                    if (channelItem.getProgress() != 0) {

                        // The animated setProgress overload needs API 24, so older devices keep
                        // the previous bar and text.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            PlayerIPTV.this.epgProgressBar.setProgress(channelItem.getProgress(), true);
                            PlayerIPTV.this.epgProgressBarFullscreen.setProgress(channelItem.getProgress(), true);
                            PlayerIPTV.this.epgProgressText.setText(channelItem.getProgress() + "%");
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            PlayerIPTV.this.epgProgressBar.setProgress(0, true);
                            PlayerIPTV.this.epgProgressBarFullscreen.setProgress(0, true);
                            PlayerIPTV.this.epgProgressText.setText("0%");
                        }
                    }

                    // Posted so that focus and scroll run after the containers made visible below
                    // have been laid out.
                    PlayerIPTV.this.channelList.post(new Runnable() {
                        @Override
                        public void run() {
                            PlayerIPTV.this.channelList.requestFocus();
                            channelList.smoothScrollToPosition(channelPosition);
                            channelList.setSelection(channelPosition);
                        }
                    });
                    PlayerIPTV.this.playerView.setUseController(false);
                    // The split layout is restored: containers visible, 10-pixel padding and
                    // player margins of 10, 0, 10, 10.
                    listContainer.setVisibility(View.VISIBLE);

                    epgContainer.setVisibility(View.VISIBLE);
                    listEpgPlayerContainer.setPadding(10, 10, 10, 10);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) PlayerIPTV.this.playerContainer.getLayoutParams();
                    layoutParams.setMargins(10, 0, 10, 10);
                    PlayerIPTV.this.playerContainer.setLayoutParams(layoutParams);
                    PlayerIPTV.this.searchBar.setVisibility(View.VISIBLE);
                    return false;
                }
            } else if (passwordLockLayout.getVisibility() == View.VISIBLE) {
                // Back on the PIN panel only closes it; playback stays stopped.
                passwordLockLayout.setVisibility(View.GONE);
            } else {
                // With the lists shown, back closes optionsLayout, then groupOptionsLayout, and only
                // then leaves through navigateBack(TRUE).
                if (optionsLayout.getVisibility() == View.VISIBLE) {
                    optionsLayout.setVisibility(View.GONE);
                } else if (groupOptionsLayout.getVisibility() == View.VISIBLE) {
                    groupOptionsLayout.setVisibility(View.GONE);
                } else {
                    // TRUE skips the double-press hint, so one back press goes up a level or, from
                    // groupList, leaves the screen.
                    navigateBack(Boolean.TRUE);
                }


                // Runs after whichever of the three branches above was taken, not only after
                // navigateBack, so while homeEnabled is set, closing optionsLayout also resets to
                // the home categories.
                if (homeEnabled) {
                    currentGroupId = 0;
                    groupAdapter = new DetailedChannelAdapter(PlayerIPTV.this, com.weldatia.R.layout.db_b_iptv_home, groupItems);
                    groupList.setAdapter(groupAdapter);
                    groupList.setVisibility(View.VISIBLE);

                    groupList2.setVisibility(View.GONE);
                    groupList3.setVisibility(View.GONE);
                    groupList4.setVisibility(View.GONE);
                    channelList.setVisibility(View.GONE);


                    if (channelDatabase.hasHomeItems()) {


                        groupAdapter.clear();
                        (new BouquetLoadTask()).execute();

                    } else {
                        (new GroupLoadTask()).execute(new String[]{String.valueOf(currentGroupId)});
                    }


                    ChannelItem group = new ChannelItem();
                    group.setId("-9999");
                    group.setName("Favorites");
                    group.setLogo("android.resource://" + PlayerIPTV.this.getPackageName() + "/2131230944");
                    group.setType("1");
                    group.setParent("0");
                    group.setHomeIcon(com.weldatia.R.drawable.home);
                    group.setSwitchIcon(com.weldatia.R.drawable.switch_empty);
                    group.setLockIcon(com.weldatia.R.drawable.lock_empty);
                    group.setLocked("0");
                    groupItems.add(group);

                    // From here on, right and left page groupList.
                    activeListType = 1;
                }
            }
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {

            // With the bouquet overlay open, down is left to the overlay's list.
            if (fullscreenBouquetLayout.getVisibility() == View.VISIBLE) {
                return false;
            } else if (listContainer.getVisibility() == View.GONE && epgContainer.getVisibility() == View.GONE && epgInfo.getVisibility() == View.GONE && replayPanel.getVisibility() == View.GONE) {

                // Fullscreen zapping: the controller goes off and the previous row is chosen.
                playerView.setUseController(false);
                // Wrap around to the last channel
                currentIndex = currentIndex == 0 ? channelCount : currentIndex;
                // Down steps to the previous channel and wraps from the first to the last. With
                // channelCount = 50, position 0 becomes 49 and position 10 becomes 9.
                // channelCount must be at least 1, or the get below is asked for index -1 and
                // throws.
                currentIndex = currentIndex - 1;
                channelPosition = currentIndex;


                // Locked channel: ask for the PIN first
                if (channelItems.get(currentIndex).getLockIcon() == com.weldatia.R.drawable.lock_fully && securityList.equals("1")) {

                    // A channel with the full lock icon asks for the PIN only while securityList
                    // is "1", and securityList must be non-null or the check throws. On this path
                    // showChannelInfo is not called, releaseSession is, and isPasswordPending
                    // marks the prompt as open.
                    listContainer.setVisibility(View.VISIBLE);
                    epgContainer.setVisibility(View.VISIBLE);
                    listEpgPlayerContainer.setPadding(10, 10, 10, 10);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) PlayerIPTV.this.playerContainer.getLayoutParams();
                    layoutParams.setMargins(10, 0, 10, 10);
                    PlayerIPTV.this.playerContainer.setLayoutParams(layoutParams);
                    // The PIN panel opens over the split layout restored above. passwordButton in
                    // play mode later plays channelItems at currentIndex.
                    passwordLockLayout.setVisibility(View.VISIBLE);
                    passwordField.setFocusableInTouchMode(true);
                    passwordField.requestFocus();
                    getBaseContext();
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(passwordField, InputMethodManager.SHOW_IMPLICIT);
                    passwordField.setText("");
                    channelPosition = currentIndex;
                    isPasswordPending = Boolean.TRUE;

                    releaseSession();

                } else {
                    // Replay-less channels ("ch0000") hide the two EPG bottom groups.
                    if (PlayerIPTV.this.channelItems.get(currentIndex).getReplayId().equals("ch0000")) {
                        PlayerIPTV.this.channelInfoLeft.setVisibility(View.INVISIBLE);
                        PlayerIPTV.this.epgBottomGroup.setVisibility(View.INVISIBLE);
                    } else {
                        PlayerIPTV.this.channelInfoLeft.setVisibility(View.VISIBLE);
                        PlayerIPTV.this.epgBottomGroup.setVisibility(View.VISIBLE);
                    }
                    showChannelInfo((PlayerIPTV.this.channelItems.get(currentIndex)).getId(), channelItems.get(currentIndex).getName(), channelItems.get(currentIndex).getChannel(), channelItems.get(currentIndex).getParent(), channelItems.get(currentIndex).getLogo(), channelItems.get(currentIndex).getCurrentTitle(), channelItems.get(currentIndex).getCurrentStart(), channelItems.get(currentIndex).getCurrentEnd(), channelItems.get(currentIndex).getProgress(), channelItems.get(currentIndex).getNextTitle(), channelItems.get(currentIndex).getNextStart(), channelItems.get(currentIndex).getNextEnd(), channelItems.get(currentIndex).getEpgId(), channelItems.get(currentIndex).getReplayId());
                }
                // Runs for locked and unlocked channels alike, so currentChannelId holds the id
                // of the channel just stepped to, even before its PIN is entered.
                channelNameEpgFullscreen.setText(channelItems.get(currentIndex).getName());
                currentChannelId = (channelItems.get(currentIndex)).getId();
            } else if (PlayerIPTV.this.replayPanel.getVisibility() == View.VISIBLE) {
                // With replayPanel open, down calls showNextReplayDay and up calls
                // showPreviousReplayDay. In plain fullscreen, down moves to the lower position
                // instead.
                showNextReplayDay();
            } else if (PlayerIPTV.this.passwordLockLayout.getVisibility() == View.VISIBLE) {
                // With the PIN panel open, down and up only toggle focus between the field and the
                // submit button.
                setFocusOrder();
            } else if (PlayerIPTV.this.optionsLayout.getVisibility() == View.GONE) {
                // Lists shown without a menu: down jumps channelList to its last row, channelCount
                // - 1.
                channelList.smoothScrollToPosition((channelCount - 1));
                channelList.setSelection((channelCount - 1));
            } else {
                // A menu is open: the focus links between its visible buttons are rewired.
                updateFocusLinks();
            }
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            // Up mirrors down in the opposite direction.
            if (fullscreenBouquetLayout.getVisibility() == View.VISIBLE) {
                return false;
            } else if (listContainer.getVisibility() == View.GONE && epgContainer.getVisibility() == View.GONE && epgInfo.getVisibility() == View.GONE && replayPanel.getVisibility() == View.GONE) {

                playerView.setUseController(false);

                // Wrap around to the first channel
                if (currentIndex == channelCount - 1) {
                    // Up steps to the next channel and wraps from the last to the first. With
                    // channelCount = 50, position 49 becomes 0. On both paths currentIndex and
                    // channelPosition are left equal.
                    currentIndex = 0;
                } else {
                    currentIndex = currentIndex + 1;
                }
                channelPosition = currentIndex;


                // Locked channel: ask for the PIN first
                if (channelItems.get(currentIndex).getLockIcon() == com.weldatia.R.drawable.lock_fully && securityList.equals("1")) {

                    // Locked target: the split layout and PIN panel are restored as in the down
                    // branch.
                    listContainer.setVisibility(View.VISIBLE);
                    epgContainer.setVisibility(View.VISIBLE);
                    listEpgPlayerContainer.setPadding(10, 10, 10, 10);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) PlayerIPTV.this.playerContainer.getLayoutParams();

                    layoutParams.setMargins(10, 0, 10, 10);
                    PlayerIPTV.this.playerContainer.setLayoutParams(layoutParams);

                    passwordLockLayout.setVisibility(View.VISIBLE);
                    passwordField.setFocusableInTouchMode(true);
                    passwordField.requestFocus();
                    getBaseContext();

                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(passwordField, InputMethodManager.SHOW_IMPLICIT);
                    passwordField.setText("");
                    channelPosition = currentIndex;
                    isPasswordPending = Boolean.TRUE;

                    releaseSession();

                } else {


                    // An unlocked target plays at once.
                    if (channelItems.get(currentIndex).getReplayId().equals("ch0000")) {
                        channelInfoLeft.setVisibility(View.INVISIBLE);
                        epgBottomGroup.setVisibility(View.INVISIBLE);
                    } else {
                        channelInfoLeft.setVisibility(View.VISIBLE);
                        epgBottomGroup.setVisibility(View.VISIBLE);
                    }
                    showChannelInfo((channelItems.get(currentIndex)).getId(), channelItems.get(currentIndex).getName(), channelItems.get(currentIndex).getChannel(), channelItems.get(currentIndex).getParent(), channelItems.get(currentIndex).getLogo(), channelItems.get(currentIndex).getCurrentTitle(), channelItems.get(currentIndex).getCurrentStart(), channelItems.get(currentIndex).getCurrentEnd(), channelItems.get(currentIndex).getProgress(), channelItems.get(currentIndex).getNextTitle(), channelItems.get(currentIndex).getNextStart(), channelItems.get(currentIndex).getNextEnd(), channelItems.get(currentIndex).getEpgId(), channelItems.get(currentIndex).getReplayId());

                }

                channelNameEpgFullscreen.setText(channelItems.get(currentIndex).getName());
                currentChannelId = (channelItems.get(currentIndex)).getId();
            } else if (replayPanel.getVisibility() == View.VISIBLE) {
                // With the replay panel open, up moves to the previous day.
                showPreviousReplayDay();
            } else if (passwordLockLayout.getVisibility() == View.VISIBLE) {
                setFocusOrder();
            } else if (optionsLayout.getVisibility() == View.GONE) {
                // Lists shown without a menu: up jumps channelList to row 0.
                channelList.smoothScrollToPosition(0);
                channelList.setSelection(0);
            } else {
                updateFocusLinks();
            }
            return false;
        } else if (keyCode != KeyEvent.KEYCODE_DPAD_CENTER && keyCode != KeyEvent.KEYCODE_ENTER) {
            // The menu key skips this block and reaches the fullscreen code after it. Every other
            // key except center and enter is handled inside.
            if (keyCode != KeyEvent.KEYCODE_MENU && keyCode != KeyEvent.KEYCODE_MENU) {
                if (keyCode == KeyEvent.KEYCODE_MENU) {
                    if (playerStarted) {
                        playerView.setUseController(true);

                        listContainer.setVisibility(View.GONE);
                        epgContainer.setVisibility(View.GONE);
                        listEpgPlayerContainer.setPadding(0, 0, 0, 0);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) PlayerIPTV.this.playerContainer.getLayoutParams();
                        layoutParams.setMargins(0, 0, 0, 0);
                        PlayerIPTV.this.playerContainer.setLayoutParams(layoutParams);
                    }
                    return true;

                } else if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    // Right in fullscreen.
                    if (listContainer.getVisibility() == View.GONE && epgContainer.getVisibility() == View.GONE) {

                        // No overlay is open.
                        if (controlsRoot.getVisibility() == View.GONE && epgInfo.getVisibility() == View.GONE && replayPanel.getVisibility() == View.GONE) {
                            if (listContainer.getVisibility() == View.GONE && epgContainer.getVisibility() == View.GONE) {
                                // With the bouquet overlay closed, right shows the track buttons
                                // and the EPG overlay for five seconds.
                                if (fullscreenBouquetLayout.getVisibility() == View.GONE) {
                                    // backButton exists only once the player has mapped its tracks.
                                    try {
                                        backButton.requestFocus();
                                    } catch (Exception ignored) {
                                    }
                                    controlsRoot.setVisibility(View.VISIBLE);
                                    epgFullscreenLayout.setVisibility(View.VISIBLE);
                                    epgFullscreenLayout.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            epgFullscreenLayout.setVisibility(View.GONE);
                                        }
                                    }, 5000L);
                                    return false;
                                }

                                // With the fullscreen bouquet open, right pages
                                // channelsDetailListView six rows down, clamped to channelCount -
                                // 1. getSelectedItemPosition is -1 when nothing is selected, which
                                // lands on row 5.
                                int channelScroll = channelsDetailListView.getSelectedItemPosition() + 6;
                                // With channelCount = 30 and row 26 selected, the target 32 is
                                // clamped to 29.
                                if (channelScroll >= channelCount) {
                                    channelsDetailListView.smoothScrollToPosition((channelCount - 1));
                                    channelsDetailListView.setSelection((channelCount - 1));
                                } else {
                                    channelsDetailListView.smoothScrollToPosition(channelScroll);
                                    channelsDetailListView.setSelection(channelScroll);
                                }
                                return false;
                            } else {
                                if (PlayerIPTV.this.passwordLockLayout.getVisibility() == View.VISIBLE) {
                                    setFocusOrder();
                                    return false;
                                } else if (PlayerIPTV.this.optionsLayout.getVisibility() == View.GONE) {
                                    channelList.smoothScrollToPosition(0);
                                    channelList.setSelection(0);
                                    return false;
                                }
                            }
                        } else {
                            // With an overlay open, right only moves the carousel header, and only
                            // while replayPanel is shown. The other overlays swallow the key.
                            if (replayPanel.getVisibility() == View.VISIBLE) {
                                // Stops at replayProgramCount, so replayPosition ranges over
                                // 0..replayProgramCount inclusive. Left stops at 0.
                                if (replayPosition < replayProgramCount) {
                                    // Example: with replayProgramCount = 10, presses move
                                    // replayPosition through 7, 8, 9 and 10 and then stop.
                                    replayPosition = replayPosition + 1;
                                    carouselView.smoothScrollToPosition(replayPosition);
                                    return false;
                                }
                            }
                            return false;
                        }
                    } else {
                        // Lists shown: the PIN panel takes focus handling first.
                        if (PlayerIPTV.this.passwordLockLayout.getVisibility() == View.VISIBLE) {
                            setFocusOrder();
                            return false;
                        } else if (PlayerIPTV.this.optionsLayout.getVisibility() == View.GONE) {
                            int index;
                            // Pages six rows at a time, clamped to the last row. With
                            // channelCount = 50, row 46 goes to 49 and row 20 to 26. channelList
                            // is bounded by channelCount, the other four lists by bouquetCount.
                            if (activeListType == 5) {
                                int channelScroll = channelList.getSelectedItemPosition() + 6;
                                if (channelScroll >= channelCount) {
                                    channelList.smoothScrollToPosition((channelCount - 1));
                                    channelList.setSelection((channelCount - 1));
                                } else {
                                    channelList.smoothScrollToPosition(channelScroll);
                                    channelList.setSelection(channelScroll);
                                }
                                return false;

                            } else if (activeListType == 1) {

                                // Group rows: from row 2 the target is 8, and with bouquetCount 8
                                // it is clamped to row 7.
                                index = groupList.getSelectedItemPosition() + 6;
                                if (index >= bouquetCount) {
                                    groupList.smoothScrollToPosition((bouquetCount - 1));
                                    groupList.setSelection((bouquetCount - 1));
                                } else {
                                    groupList.smoothScrollToPosition(index);
                                    groupList.setSelection(index);
                                }
                                return false;

                            } else if (activeListType == 2) {

                                // groupList2, groupList3 and groupList4 page the same way, all
                                // bounded by the same bouquetCount.
                                index = groupList2.getSelectedItemPosition() + 6;
                                if (index >= bouquetCount) {
                                    groupList2.smoothScrollToPosition((bouquetCount - 1));
                                    groupList2.setSelection((bouquetCount - 1));
                                } else {
                                    groupList2.smoothScrollToPosition(index);
                                    groupList2.setSelection(index);
                                }
                                return false;

                            } else if (activeListType == 3) {

                                index = groupList3.getSelectedItemPosition() + 6;
                                if (index >= bouquetCount) {
                                    groupList3.smoothScrollToPosition((bouquetCount - 1));
                                    groupList3.setSelection((bouquetCount - 1));
                                } else {
                                    groupList3.smoothScrollToPosition(index);
                                    groupList3.setSelection(index);
                                }
                                return false;

                            } else if (activeListType == 4) {

                                index = groupList4.getSelectedItemPosition() + 6;
                                if (index >= bouquetCount) {
                                    groupList4.smoothScrollToPosition((bouquetCount - 1));
                                    groupList4.setSelection((bouquetCount - 1));
                                } else {
                                    groupList4.smoothScrollToPosition(index);
                                    groupList4.setSelection(index);
                                }
                                return false;

                            }
                            return false;

                        }
                    }
                    // Reached when the lists are shown with optionsLayout visible and no PIN
                    // panel.
                    updateFocusLinks();
                    return false;
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    // Left in fullscreen.
                    if (listContainer.getVisibility() == View.GONE && epgContainer.getVisibility() == View.GONE) {

                        if (controlsRoot.getVisibility() == View.GONE && epgInfo.getVisibility() == View.GONE && replayPanel.getVisibility() == View.GONE) {
                            if (listContainer.getVisibility() == View.GONE && epgContainer.getVisibility() == View.GONE) {
                                // With the bouquet overlay closed, left leaves fullscreen for the
                                // split layout and reselects channelPosition in channelList.
                                if (fullscreenBouquetLayout.getVisibility() == View.GONE) {
                                    epgFullscreenLayout.setVisibility(View.GONE);
                                    channelList.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            PlayerIPTV.this.channelList.requestFocus();
                                            channelList.smoothScrollToPosition(channelPosition);
                                            channelList.setSelection(channelPosition);
                                        }
                                    });
                                    PlayerIPTV.this.playerView.setUseController(false);
                                    listContainer.setVisibility(View.VISIBLE);
                                    epgContainer.setVisibility(View.VISIBLE);
                                    listEpgPlayerContainer.setPadding(10, 10, 10, 10);
                                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) PlayerIPTV.this.playerContainer.getLayoutParams();
                                    layoutParams.setMargins(10, 0, 10, 10);
                                    PlayerIPTV.this.playerContainer.setLayoutParams(layoutParams);
                                    PlayerIPTV.this.searchBar.setVisibility(View.VISIBLE);
                                    return false;
                                }

                                // With the bouquet overlay open, this pages six rows up, clamped
                                // at 0. With nothing selected, -1 - 6 = -7 lands on row 0.
                                int channelScroll = channelsDetailListView.getSelectedItemPosition() - 6;
                                if (channelScroll < 0) {
                                    channelsDetailListView.smoothScrollToPosition(0);
                                    channelsDetailListView.setSelection(0);
                                } else {
                                    channelsDetailListView.smoothScrollToPosition(channelScroll);
                                    channelsDetailListView.setSelection(channelScroll);
                                }
                                return false;
                            } else {
                                if (PlayerIPTV.this.passwordLockLayout.getVisibility() == View.VISIBLE) {
                                    setFocusOrder();
                                    return false;
                                } else if (PlayerIPTV.this.optionsLayout.getVisibility() == View.GONE) {
                                    channelList.smoothScrollToPosition((channelCount - 1));
                                    channelList.setSelection((channelCount - 1));
                                    return false;
                                }
                            }
                        } else {
                            if (replayPanel.getVisibility() == View.VISIBLE) {
                                // Stops at 0, the counterpart of the right-key bound.
                                if (replayPosition > 0) {
                                    replayPosition = replayPosition - 1;
                                    carouselView.smoothScrollToPosition(replayPosition);
                                    return false;
                                }
                            }
                            return false;
                        }
                    } else {
                        // Lists shown.
                        if (PlayerIPTV.this.passwordLockLayout.getVisibility() == View.VISIBLE) {
                            setFocusOrder();
                            return false;
                        } else if (PlayerIPTV.this.optionsLayout.getVisibility() == View.GONE) {
                            int index;
                            if (activeListType == 5) {
                                // At row 0 of a channel list, left leaves the list through
                                // navigateBack(FALSE) instead of paging. groupList (type 1) has
                                // no such step and stays at row 0.
                                if (channelList.getSelectedItemPosition() == 0) {
                                    navigateBack(Boolean.FALSE);
                                    return false;
                                } else {
                                    int channelScroll = channelList.getSelectedItemPosition() - 6;
                                    if (channelScroll < 0) {
                                        channelList.smoothScrollToPosition(0);
                                        channelList.setSelection(0);
                                    } else {
                                        channelList.smoothScrollToPosition(channelScroll);
                                        channelList.setSelection(channelScroll);
                                    }
                                    return false;
                                }

                            } else if (activeListType == 1) {

                                // groupList pages six rows up and stays at row 0 once there.
                                index = groupList.getSelectedItemPosition() - 6;
                                if (index < 0) {
                                    groupList.smoothScrollToPosition(0);
                                    groupList.setSelection(0);
                                } else {
                                    groupList.smoothScrollToPosition(index);
                                    groupList.setSelection(index);
                                }
                                return false;

                            } else if (activeListType == 2) {

                                // Row 0 of a deeper list: the first press shows a hint, and a
                                // second press within a second goes up one level through
                                // navigateBack.
                                if (groupList2.getSelectedItemPosition() == 0) {
                                    navigateBack(Boolean.FALSE);
                                    return false;
                                } else {
                                    index = groupList2.getSelectedItemPosition() - 6;
                                    if (index < 0) {
                                        groupList2.smoothScrollToPosition(0);
                                        groupList2.setSelection(0);
                                    } else {
                                        groupList2.smoothScrollToPosition(index);
                                        groupList2.setSelection(index);
                                    }
                                    return false;
                                }

                            } else if (activeListType == 3) {
                                if (groupList3.getSelectedItemPosition() == 0) {
                                    navigateBack(Boolean.FALSE);
                                    return false;
                                } else {
                                    index = groupList3.getSelectedItemPosition() - 6;
                                    if (index < 0) {
                                        groupList3.smoothScrollToPosition(0);
                                        groupList3.setSelection(0);
                                    } else {
                                        groupList3.smoothScrollToPosition(index);
                                        groupList3.setSelection(index);
                                    }
                                    return false;
                                }

                            } else if (activeListType == 4) {

                                if (groupList4.getSelectedItemPosition() == 0) {
                                    navigateBack(Boolean.FALSE);
                                    return false;
                                } else {
                                    index = groupList4.getSelectedItemPosition() - 6;

                                    if (index < 0) {
                                        groupList4.smoothScrollToPosition(0);
                                        groupList4.setSelection(0);
                                    } else {
                                        groupList4.smoothScrollToPosition(index);
                                        groupList4.setSelection(index);
                                    }
                                    return false;
                                }

                            }
                            return false;
                        }
                    }
                    updateFocusLinks();
                    return false;
                }
                // Other keys go to the default Activity handling.
                return super.onKeyDown(keyCode, event);
            }

            // Menu key: hide the lists and show the carousel for a few seconds
            PlayerIPTV.this.listContainer.setVisibility(View.GONE);
            // Menu key: the fullscreen layout is shown with the track buttons and a five-second
            // EPG overlay. The player controller itself is not enabled here.
            PlayerIPTV.this.epgContainer.setVisibility(View.GONE);
            PlayerIPTV.this.listEpgPlayerContainer.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) PlayerIPTV.this.playerContainer.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            PlayerIPTV.this.playerContainer.setLayoutParams(layoutParams);
            try {
                PlayerIPTV.this.backButton.requestFocus();
            } catch (Exception ignored) {
            }
            PlayerIPTV.this.controlsRoot.setVisibility(View.VISIBLE);
            PlayerIPTV.this.epgFullscreenLayout.setVisibility(View.VISIBLE);
            PlayerIPTV.this.epgFullscreenLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    epgFullscreenLayout.setVisibility(View.GONE);
                }
            }, 5000L);
            return false;

        } else {
            // Center or enter in plain fullscreen opens the bouquet overlay with the playing row
            // selected.
            if (PlayerIPTV.this.listContainer.getVisibility() == View.GONE && PlayerIPTV.this.epgContainer.getVisibility() == View.GONE && PlayerIPTV.this.epgInfo.getVisibility() == View.GONE && PlayerIPTV.this.replayPanel.getVisibility() == View.GONE) {
                if (PlayerIPTV.this.epgFullscreenLayout.getVisibility() == View.VISIBLE) {
                    PlayerIPTV.this.epgFullscreenLayout.setVisibility(View.GONE);
                }
                PlayerIPTV.this.fullscreenBouquetLayout.setVisibility(View.VISIBLE);
                // channelsDetailListView shares channelItems, so channelPosition is a valid row
                // there as well.
                PlayerIPTV.this.channelsDetailListView.smoothScrollToPosition(channelPosition);
                PlayerIPTV.this.channelsDetailListView.setSelection(channelPosition);
                PlayerIPTV.this.channelsDetailListView.requestFocus();
                // The title is read from groupItems at playingGroupPosition, so playingGroupPosition must be a
                // valid index there.
                PlayerIPTV.this.groupTitle.setText((PlayerIPTV.this.groupItems.get(PlayerIPTV.this.playingGroupPosition)).getName());
            }
        }
        return false;
    }

	/**
	 * Handles root and track-button clicks. While the split layout is shown, any click goes
	 * fullscreen. In fullscreen, a click on a button inside controlsRoot opens the ExoPlayer track
	 * selection dialog for that button's renderer.
	 */
	@Override
	public void onClick(View view) {
		if (this.listContainer.getVisibility() != View.GONE || this.epgContainer.getVisibility() != View.GONE) {
			this.playerView.setUseController(true);
			this.listContainer.setVisibility(View.GONE);
			this.epgContainer.setVisibility(View.GONE);
			this.listEpgPlayerContainer.setPadding(0, 0, 0, 0);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.playerContainer.getLayoutParams();
			layoutParams.setMargins(0, 0, 0, 0);
			this.playerContainer.setLayoutParams(layoutParams);
			return;
		}
		// Only views whose parent is controlsRoot get here. These are the audio and subtitle
		// buttons from buildTrackButtons, tagged with their renderer index. The EPG and replay
		// buttons have their own listeners.
		if (view.getParent() == this.controlsRoot) {
			this.epgInfo.setVisibility(View.GONE);
			// Null before the player has mapped its tracks, in which case no dialog opens.
			MappingTrackSelector.MappedTrackInfo trackInfo = this.trackSelector.getCurrentMappedTrackInfo();
			if (trackInfo != null) {
				// The button label becomes the dialog title, and its tag selects the renderer.
				TrackSelectionDialogBuilder dialogBuilder = new TrackSelectionDialogBuilder(this, ((Button) view).getText(), this.trackSelector, ((Integer) view.getTag()).intValue());
				boolean allowAdaptive = true;
				// Adaptive selections are offered for video renderers, and for audio only when the
				// stream has no video tracks.
				boolean adaptiveType = trackInfo.getRendererType(((Integer) view.getTag()).intValue()) == C.TRACK_TYPE_VIDEO || (trackInfo.getRendererType(((Integer) view.getTag()).intValue()) == C.TRACK_TYPE_AUDIO && trackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO) == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_NO_TRACKS);
				// The dialog offers a disable option, so a track type can be switched off.
				dialogBuilder.setShowDisableOption(true);
				if (!adaptiveType) {
					allowAdaptive = false;
				}
				dialogBuilder.setAllowAdaptiveSelections(allowAdaptive);
				dialogBuilder.build().show();
			}
		}
	}

	/**
	 * controlsRoot takes the controller's visibility, so the track buttons appear and disappear
	 * with it.
	 */
	@Override
	public void onVisibilityChange(int visibility) {
		controlsRoot.setVisibility(visibility);
	}

    /**
     * Goes up one list level. With isExit false, the first call only shows a hint and arms
     * backPressedOnce for one second. A second call within that second, or any call with isExit
     * TRUE, does the move.
     */
    private void navigateBack(Boolean isExit) {
        if (!backPressedOnce && !isExit) {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.press_back_again_to_return), Toast.LENGTH_SHORT).show();
            backPressedOnce = true;
            // Posted on mainLayout so the flag resets one second later.
            mainLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 1000);
        }
        else {
            // The search bar is hidden during the move.
            searchBar.setVisibility(View.INVISIBLE);
            // From channels: back to the deepest group level recorded in the via flags. These
            // moves only switch visibility, so the group list shows whatever groupItems holds now.
            if (activeListType == 5){
                if(viaLevel4) {
                    groupList.setVisibility(View.GONE);
                    groupList2.setVisibility(View.GONE);
                    groupList3.setVisibility(View.GONE);
                    groupList4.setVisibility(View.VISIBLE);
                    channelList.setVisibility(View.GONE);
                    activeListType = 4;
                }
                else if(viaLevel3){
                    groupList.setVisibility(View.GONE);
                    groupList2.setVisibility(View.GONE);
                    groupList3.setVisibility(View.VISIBLE);
                    groupList4.setVisibility(View.GONE);
                    channelList.setVisibility(View.GONE);
                    activeListType = 3;
                }
                else if(viaLevel2) {
                    groupList.setVisibility(View.GONE);
                    groupList2.setVisibility(View.VISIBLE);
                    groupList3.setVisibility(View.GONE);
                    groupList4.setVisibility(View.GONE);
                    channelList.setVisibility(View.GONE);
                    activeListType = 2;
                }
                else {
                    groupList.setVisibility(View.VISIBLE);
                    groupList2.setVisibility(View.GONE);
                    groupList3.setVisibility(View.GONE);
                    groupList4.setVisibility(View.GONE);
                    channelList.setVisibility(View.GONE);
                    activeListType = 1;
                }
            } else if (activeListType == 4) {
                if(viaLevel3) {
                    groupList.setVisibility(View.GONE);
                    groupList2.setVisibility(View.GONE);
                    groupList3.setVisibility(View.VISIBLE);
                    groupList4.setVisibility(View.GONE);
                    channelList.setVisibility(View.GONE);
                    activeListType = 3;
                }
                else if(viaLevel2) {
                    groupList.setVisibility(View.GONE);
                    groupList2.setVisibility(View.VISIBLE);
                    groupList3.setVisibility(View.GONE);
                    groupList4.setVisibility(View.GONE);
                    channelList.setVisibility(View.GONE);
                    activeListType = 2;
                }
                else {
                    groupList.setVisibility(View.VISIBLE);
                    groupList2.setVisibility(View.GONE);
                    groupList3.setVisibility(View.GONE);
                    groupList4.setVisibility(View.GONE);
                    channelList.setVisibility(View.GONE);
                    activeListType = 1;
                }
            } else if (activeListType == 4) {
                currentGroupId = parentGroupId;
                groupAdapter = new DetailedChannelAdapter(this, R.layout.db_b_iptv_home, groupItems);
                groupList.setAdapter(groupAdapter);
                new GroupLoadTask().execute(String.valueOf(currentGroupId));
                groupList.setVisibility(View.GONE);
                groupList2.setVisibility(View.GONE);
                groupList3.setVisibility(View.VISIBLE);
                groupList4.setVisibility(View.GONE);
                channelList.setVisibility(View.GONE);
                activeListType = 3;
                return;
            } else if (activeListType == 3) {
                // Reloads the channels for parentGroupId and rebuilds the bouquet adapter over
                // groupItems before the channel list is shown.
                currentGroupId = parentGroupId;
                groupAdapter = new DetailedChannelAdapter(this, R.layout.db_b_iptv_home, groupItems);
                groupList.setAdapter(groupAdapter);
                // GroupLoadTask clears groupItems and loads the children of parentGroupId, which
                // groupList2 then shows.
                new GroupLoadTask().execute(String.valueOf(currentGroupId));
                groupList.setVisibility(View.GONE);
                groupList2.setVisibility(View.VISIBLE);
                groupList3.setVisibility(View.GONE);
                groupList4.setVisibility(View.GONE);
                channelList.setVisibility(View.GONE);
                activeListType = 2;
                return;
            } else if (activeListType == 2) {
                // From level two: back to the top level. It is rebuilt from the home entries when
                // any exist, and otherwise from the groups whose parent is "0".
                currentGroupId = 0;
                groupAdapter = new DetailedChannelAdapter(this, R.layout.db_b_iptv_home, groupItems);
                groupList.setAdapter(groupAdapter);
                groupList.setVisibility(View.VISIBLE);
                groupList2.setVisibility(View.GONE);
                groupList3.setVisibility(View.GONE);
                groupList4.setVisibility(View.GONE);
                channelList.setVisibility(View.GONE);
                if(channelDatabase.hasHomeItems()) {
                    // With home entries present, the list is cleared and BouquetLoadTask adds them
                    // plus the All Bouquet entry.
                    groupAdapter.clear();
                    new BouquetLoadTask().execute();
                } else
                    new GroupLoadTask().execute(String.valueOf(currentGroupId));
                // The Favorites group with id "-9999" is appended to groupItems after the load
                // task has been started, so the append runs alongside that task rather than after
                // it.
                ChannelItem cGroup = new ChannelItem();
                cGroup.setId("-9999");
                cGroup.setName("Favorites");
                cGroup.setLogo("android.resource://" + getPackageName() + "/2131230944");
                cGroup.setType("1");
                cGroup.setParent("0");
                cGroup.setHomeIcon(R.drawable.home);
                cGroup.setSwitchIcon(R.drawable.switch_empty);
                cGroup.setLockIcon(R.drawable.lock_empty);
                cGroup.setLocked("0");
                groupItems.add(cGroup);
                // Top level again, so right and left page groupList.
                activeListType = 1;
                return;
            } else {
                // From groupList: playback stops and the screen returns to Menu with the extras it
                // was started with. finish removes this activity from the back stack.
                releaseSession();
                Intent intent = new Intent(this, Menu.class);
                intent.putExtra("ACTIVECODE", accountId);
                intent.putExtra("UID", deviceId);
                intent.putExtra("SERIAL", serialNumber);
                intent.putExtra("MODEL", deviceModel);
                intent.putExtra("MSG", message);
                startActivity(intent);
                finish();
                return;
            }
            // Reached only by the two visibility-only branches. The reloading branches return
            // early and let their load task show the search bar.
            searchBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Ties focus between the two visible channel-menu buttons: the favourite button (add or
     * remove) above the lock button (add or remove). Up and down move between them, and left and
     * right stay on the same button. Each pair of visible buttons gets its own set of links.
     */
    private void updateFocusLinks() {
        if(addFavoriteButton.getVisibility() == View.VISIBLE && addLockButton.getVisibility() == View.VISIBLE) {
            addFavoriteButton.setNextFocusDownId(R.id.btn_add_lock);
            addFavoriteButton.setNextFocusUpId(R.id.btn_add_favorite);
            addFavoriteButton.setNextFocusRightId(R.id.btn_add_favorite);
            addFavoriteButton.setNextFocusLeftId(R.id.btn_add_favorite);

            addLockButton.setNextFocusDownId(R.id.btn_add_lock);
            addLockButton.setNextFocusUpId(R.id.btn_add_favorite);
            addLockButton.setNextFocusRightId(R.id.btn_add_lock);
            addLockButton.setNextFocusLeftId(R.id.btn_add_lock);
        }
        if(addFavoriteButton.getVisibility() == View.VISIBLE && removeLockButton.getVisibility() == View.VISIBLE) {
            addFavoriteButton.setNextFocusDownId(R.id.btn_supp_lock);
            addFavoriteButton.setNextFocusUpId(R.id.btn_add_favorite);
            addFavoriteButton.setNextFocusRightId(R.id.btn_add_favorite);
            addFavoriteButton.setNextFocusLeftId(R.id.btn_add_favorite);

            removeLockButton.setNextFocusDownId(R.id.btn_supp_lock);
            removeLockButton.setNextFocusUpId(R.id.btn_add_favorite);
            removeLockButton.setNextFocusRightId(R.id.btn_supp_lock);
            removeLockButton.setNextFocusLeftId(R.id.btn_supp_lock);
        }
        if(removeFavoriteButton.getVisibility() == View.VISIBLE && addLockButton.getVisibility() == View.VISIBLE) {
            removeFavoriteButton.setNextFocusDownId(R.id.btn_add_lock);
            removeFavoriteButton.setNextFocusUpId(R.id.btn_supp_favorite);
            removeFavoriteButton.setNextFocusRightId(R.id.btn_supp_favorite);
            removeFavoriteButton.setNextFocusLeftId(R.id.btn_supp_favorite);

            addLockButton.setNextFocusDownId(R.id.btn_add_lock);
            addLockButton.setNextFocusUpId(R.id.btn_supp_favorite);
            addLockButton.setNextFocusRightId(R.id.btn_add_lock);
            addLockButton.setNextFocusLeftId(R.id.btn_add_lock);
        }

        if(removeFavoriteButton.getVisibility() == View.VISIBLE && removeLockButton.getVisibility() == View.VISIBLE) {
            removeFavoriteButton.setNextFocusDownId(R.id.btn_supp_lock);
            removeFavoriteButton.setNextFocusUpId(R.id.btn_supp_favorite);
            removeFavoriteButton.setNextFocusRightId(R.id.btn_supp_favorite);
            removeFavoriteButton.setNextFocusLeftId(R.id.btn_supp_favorite);

            removeLockButton.setNextFocusDownId(R.id.btn_supp_lock);
            removeLockButton.setNextFocusUpId(R.id.btn_supp_favorite);
            removeLockButton.setNextFocusRightId(R.id.btn_supp_lock);
            removeLockButton.setNextFocusLeftId(R.id.btn_supp_lock);
        }
    }

    /**
     * Closes the PIN panel's focus loop: up and down from the field go to submit, and from submit
     * back to the field.
     */
    private void setFocusOrder() {
        passwordField.setNextFocusDownId(R.id.btn_submit);
        passwordField.setNextFocusUpId(R.id.btn_submit);
        passwordButton.setNextFocusDownId(R.id.password_lock);
        passwordButton.setNextFocusUpId(R.id.password_lock);
    }

    /**
     * Requests the soft keyboard for the given view when the input service is available.
     */
    private void showKeyboard(View view) {
        final InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(view, 0);
        }
    }

	/**
	 * Builds a player and its source when none exists, then prepares it. showChannelInfo always
	 * releases the old player first, so each channel switch builds afresh here.
	 */
	private void startPlayer(String m3uUrl, String channelId) {
		
		if(player == null || m3uUrl == null) {

			// user agent: random prefix followed by the encoded account/session/channel string
			String puString = accountId + "*" + sessionData.getIp() + "*" + channelId;
			// String concatenation turns a null accountId into the text "null". sessionData must
			// be set before the first call.
			String userAgent = Util.getUserAgent(getBaseContext(), appGlobal.randomInRange(10000,99999) + Global.crc32Hex(puString.getBytes(StandardCharsets.UTF_8)));
            // HTTP factory with the custom user agent, 8-second connect and read timeouts, and
            // cross-protocol redirects allowed.
            DefaultHttpDataSourceFactory httpDataSourceFactory = new DefaultHttpDataSourceFactory(userAgent, null, 8000, 8000, true);
			// Wraps the HTTP factory so that non-HTTP URIs such as local files load as well.
			dataSourceFactory = new DefaultDataSourceFactory(getBaseContext(), null, httpDataSourceFactory);
			
            AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
			DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(this);
			// Extension renderers are used when present, with the built-in renderers preferred.
			renderersFactory.setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON);

            trackSelector = new DefaultTrackSelector(trackSelectionFactory);
			// Buffer: minimum 30 * 1024 = 30720 ms, maximum 40960 ms, and 1024 ms needed before
			// playback starts and again after a rebuffer.
			DefaultLoadControl loadControl = new DefaultLoadControl.Builder().setBufferDurationsMs(30 * 1024,40 * 1024,1024,1024).build();
            // Passes trackSelectorParameters as it stands now, so assigning the field later does not reach
            // this controller.
            trackSelector.setParameters(trackSelectorParameters);
			lastSeenTrackGroups = null;
			player = new SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector).setLoadControl(loadControl).build();
			player.addListener(new PlayerEventListener());
			// Playback starts as soon as the source is prepared.
			player.setPlayWhenReady(true);
			playerView.setPlayer(player);
			Uri uri = Uri.parse(m3uUrl);

			// Progressive source: the stream URL is read as one media stream and not parsed as an
			// adaptive manifest.
			mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(uri);

		}

		// prepare with false, false keeps the position and the state from being reset.
		player.prepare(mediaSource, false, false);
        // The buttons are built now and rebuilt on later track and state events once tracks are
        // mapped.
        buildTrackButtons();
		playerStarted = true;

	}
	
	/**
	 * Appends every group in groupsArray whose parent equals the given id to groupItems, setting
	 * lock and home icons from the database and the data. GroupLoadTask posts it to the UI thread.
	 */
	private void loadChildGroups(String parent) {

        try {

            int count = 0;

            for (int x = 0; x < groupsArray.length(); x++) {

                JSONObject groupItemsJson = groupsArray.getJSONObject(x);
                ChannelItem groupObject = new ChannelItem();

                // Exact string comparison, so parent "0" selects the top-level groups.
                if (groupItemsJson.getString("parent").equals(parent)) {

                    count = count + 1;

                    groupObject.setId(groupItemsJson.getString("id"));
                    groupObject.setName(groupItemsJson.getString("name"));
                    groupObject.setLogo(groupItemsJson.getString("logo"));
                    groupObject.setType(groupItemsJson.getString("type"));
                    groupObject.setParent(groupItemsJson.getString("parent"));
                    groupObject.setKids(groupItemsJson.getString("kids"));
                    groupObject.setSport(groupItemsJson.getString("sport"));
                    groupObject.setLocked(groupItemsJson.getString("locked"));

                    // Full lock when the database holds a lock for this id or the data's locked
                    // value is "1".
                    if (channelDatabase.hasLockEntryForId(Integer.valueOf(groupItemsJson.getString("id"))) || (groupObject.getLocked().equals("1"))) {

                        groupObject.setLockIcon(R.drawable.lock_fully);

                    } else {

                        groupObject.setLockIcon(R.drawable.lock_empty);

                    }

                    // The home icon reflects whether the group has a home entry.
                    if (channelDatabase.hasHomeEntryForId(Integer.valueOf(groupItemsJson.getString("id")))) {

                        groupObject.setHomeIcon(R.drawable.home);

                    } else {

                        groupObject.setHomeIcon(R.drawable.home_empty);

                    }

                    groupObject.setSwitchIcon(R.drawable.switch_empty);

                    groupItems.add(groupObject);

                }

            }

            // bouquetCount is one more than the matched children; 3 children give 4. Rows go into
            // groupItems, which this method never clears.
            count = count + 1;

            bouquetCount = count;

        } catch (JSONException e) {

            // A missing key stops the scan. Groups added so far remain, and bouquetCount keeps its
            // old value.
            e.printStackTrace();
            
        }

    }
	
	/**
	 * Fills categoryItems with the groups whose parent is currentParentId, led by a Favorites
	 * entry when allowBackExit is set. It runs in ClearAndLoadTask's background thread.
	 */
	private void loadCategories() {

        try {

            for (int x = 0; x < groupsArray.length(); x++) {

                // the favorites entry leads the list
                if (allowBackExit && (x == 0)) {

                    // Added only when allowBackExit is set and groupsArray has at least one element.
                    // Its id "-9999" and parent "0" come from no JSON entry.
                    CategoryItem c = new CategoryItem();

                    c.setId("-9999");
                    c.setName("Favorites");
                    c.setLogo("android.resource://" + getPackageName() + "/2131230944");
                    c.setType("1");
                    c.setParent("0");

                    categoryItems.add(c);

                }

                JSONObject groupItemsJson = groupsArray.getJSONObject(x);

                // Same exact-string match as loadChildGroups, but against currentParentId.
                if (groupItemsJson.getString("parent").equals(currentParentId)) {

                    CategoryItem cat = new CategoryItem();

                    cat.setId(groupItemsJson.getString("id"));
                    cat.setName(groupItemsJson.getString("name"));
                    cat.setLogo(groupItemsJson.getString("logo"));
                    cat.setType(groupItemsJson.getString("type"));
                    cat.setParent(groupItemsJson.getString("parent"));

                    categoryItems.add(cat);

                }

            }

        } catch (JSONException e) {

            e.printStackTrace();
            
        }

    }
	
	/**
	 * Appends the channels whose parent equals the given id to both channelItems and
	 * allChannelItems, numbering names from 1. channelCount becomes the number appended.
	 */
	private void loadChannelsByParent(String parent) {

        try {

            int count = 0;

            for (int x = 0; x < channelsArray.length(); x++) {

                JSONObject channelItemsJson = channelsArray.getJSONObject(x);
                ChannelEntry channelObject = new ChannelEntry();

                if (channelItemsJson.getString("parent").equals(parent)) {

                    channelObject.setId(channelItemsJson.getString("id"));
                    channelObject.setParent(channelItemsJson.getString("parent"));
                    // The number is set before count is incremented, so the first match becomes
                    // "1. Name".
                    channelObject.setName((count + 1) + ". " + channelItemsJson.getString("name"));
                    channelObject.setLogo(channelItemsJson.getString("logo"));
                    channelObject.setEpgId(channelItemsJson.getString("epgid"));

                    channelObject.setKids(channelItemsJson.getString("kids"));
                    channelObject.setSport(channelItemsJson.getString("sport"));
                    channelObject.setLocked(channelItemsJson.getString("locked"));

                    // Android's getString returns "null" for a JSON null, so "vbb_null" marks a
                    // channel without replay, which gets replay id "ch0000".
                    if (!("vbb_" + channelItemsJson.getString("vbb")).equals("vbb_null")) {

                        channelObject.setReplayId(channelItemsJson.getString("vbb"));
                        channelObject.setReplayIcon(R.drawable.replay);

                    } else {

                        channelObject.setReplayIcon(R.drawable.replay_trans);
                        channelObject.setReplayId("ch0000");

                    }
                    // The favourite star and the lock icon come from the local database by numeric
                    // id.
                    if (channelDatabase.hasFavoriteById(Integer.valueOf(channelItemsJson.getString("id")))) {

                        channelObject.setFavoriteIcon(R.drawable.star_fully);

                    } else {

                        channelObject.setFavoriteIcon(R.drawable.star_empty);

                    }

                    if (channelDatabase.hasChannelLockById(Integer.valueOf(channelItemsJson.getString("id")))) {

                        channelObject.setLockIcon(R.drawable.lock_fully);

                    } else {

                        channelObject.setLockIcon(R.drawable.lock_empty);

                    }

                    count = count + 1;

                    channelItems.add(channelObject);
                    allChannelItems.add(channelObject);

                }

            }

            // Only reached without a JSON error. After an error, channelCount keeps its old value
            // while the rows appended so far stay.
            channelCount = count;

        } catch (JSONException e) {

            e.printStackTrace();
            
        }

    }
	
	/**
	 * Appends every unlocked channel (locked "0") whose name contains the query, ignoring case, to
	 * channelItems. Names are numbered from 1, and current and next programmes come from epgArray.
	 * Matches are not added to allChannelItems.
	 */
	private void searchChannels(String query) {

        try {

            int count = 0;

            for (int x = 0; x < channelsArray.length(); x++) {

                JSONObject channelItemsJson = channelsArray.getJSONObject(x);
                ChannelEntry channelObject = new ChannelEntry();

                // Example: the query "new" matches "World News" but not a channel with locked "1".
                if (channelItemsJson.getString("name").toLowerCase().contains(query.toLowerCase()) && channelItemsJson.getString("locked").equals("0")) {

                    channelObject.setId(channelItemsJson.getString("id"));
                    channelObject.setName((count + 1) + ". " + channelItemsJson.getString("name"));
                    channelObject.setParent(channelItemsJson.getString("parent"));
                    channelObject.setLogo(channelItemsJson.getString("logo"));
                    channelObject.setEpgId(channelItemsJson.getString("epgid"));

                    channelObject.setKids(channelItemsJson.getString("kids"));
                    channelObject.setSport(channelItemsJson.getString("sport"));
                    channelObject.setLocked(channelItemsJson.getString("locked"));

                    if (!("vbb_" + channelItemsJson.getString("vbb")).equals("vbb_null")) {

                        channelObject.setReplayId(channelItemsJson.getString("vbb"));
                        channelObject.setReplayIcon(R.drawable.replay);

                    } else {

                        channelObject.setReplayIcon(R.drawable.replay_trans);
                        channelObject.setReplayId("ch0000");

                    }
                    if (channelDatabase.hasFavoriteById(Integer.valueOf(channelItemsJson.getString("id")))) {

                        channelObject.setFavoriteIcon(R.drawable.star_fully);

                    } else {

                        channelObject.setFavoriteIcon(R.drawable.star_empty);

                    }
                    if (channelDatabase.hasChannelLockById(Integer.valueOf(channelItemsJson.getString("id")))) {

                        channelObject.setLockIcon(R.drawable.lock_fully);

                    } else {

                        channelObject.setLockIcon(R.drawable.lock_empty);

                    }

                    // The programme lookup scans all of epgArray once for each matching channel.
                    if (appGlobal.hasJsonFile("epg")) {

                        for (int j = 0; j < epgArray.length(); j++) {

                            JSONObject jsonObject = epgArray.getJSONObject(j);
                            JSONObject jsonObjectNext;

                            // the following entry is the next programme; the last entry has none
                            int z = epgArray.length() - 1;
                            if (j < z) {

                                jsonObjectNext = epgArray.getJSONObject(j + 1);

                            } else {

                                jsonObjectNext = epgArray.getJSONObject(j);

                            }

                            // The EPG entry's "ch" is compared with the channel id.
                            if (channelItemsJson.getString("id").equals(jsonObject.getString("ch"))) {

                                Long tsLong = System.currentTimeMillis() / 1000;
                                Long startstamp = Long.valueOf(jsonObject.getString("begintime"));
                                Long endstamp = Long.valueOf(jsonObject.getString("endtime"));

                                // On air means begintime <= now < endtime.
                                if (!(tsLong < startstamp) && !(tsLong >= endstamp)) {

                                    channelObject.setCurrentTitle(jsonObject.getString("title"));
                                    channelObject.setProgress(calcProgress(String.valueOf(startstamp), String.valueOf(endstamp)));
                                    channelObject.setCurrentStart(formatTime(startstamp));
                                    channelObject.setCurrentEnd(formatTime(endstamp));

                                    channelObject.setNextTitle(jsonObjectNext.getString("title"));
                                    channelObject.setNextStart(formatTime(Long.valueOf(jsonObjectNext.getString("begintime"))));
                                    channelObject.setNextEnd(formatTime(Long.valueOf(jsonObjectNext.getString("endtime"))));

                                }

                            }


                        }

                    }

                    count = count + 1;

                    channelItems.add(channelObject);

                }

                // Runs on every pass of the loop, so afterwards it holds the number of matches.
                // With an empty channelsArray it keeps its old value.
                channelCount = count;

            }

        } catch (JSONException e) {

            e.printStackTrace();

        }

    }
	
	/**
	 * Builds the EPG panel rows for one channel from the entries matching epgid and
	 * currentGroupId. Each row gets title and category, start and end times, description, logo and
	 * a progress value. It runs on ChannelRowTask's background thread.
	 */
	private void loadEpgSubData(final String epgid) {
		
		int number = 1;
		
		try {
			
			for (int i = 0; i < epgArray.length(); i++) {
				
				JSONObject jsonObject = epgArray.getJSONObject(i);
				
				// Keeps only entries for this epgid whose "par" equals currentGroupId as text, so
				// currentGroupId must be set before the call. Items are appended to epgItems and
				// numbered from 1 in array order.
				if (jsonObject.getString("epgid").equals(epgid) && jsonObject.getString("par").equals(String.valueOf(currentGroupId))) {
					
					EpgItem epgItem = new EpgItem();

					epgItem.setId(String.valueOf(number));

					try {

						// The category is optional; without it the title stands alone. Example:
						// "3. News (Info )".
						epgItem.setTitle(number + ". " + jsonObject.getString("title") + " (" + jsonObject.getString("category") + " )");

					} catch (Exception e) {

						epgItem.setTitle(number + ". " + jsonObject.getString("title"));
						
					}

					epgItem.setStartTime(formatTime(Long.valueOf(jsonObject.getString("begintime"))));
					epgItem.setEndTime(formatTime(Long.valueOf(jsonObject.getString("endtime"))));

					try {

						// A missing desc falls back to "No Description", and a missing logo to "".
						epgItem.setDescription(jsonObject.getString("desc"));

					} catch (Exception e) {

						epgItem.setDescription("No Description");
						
					}

					try {

						epgItem.setLogo(jsonObject.getString("logo"));

					} catch (Exception e) {

						epgItem.setLogo("");
						
					}

					// calcProgress returns -1000 before the start, 1000 after the end and the
					// elapsed percentage otherwise.
					int epgWidth = calcProgress(jsonObject.getString("begintime"), jsonObject.getString("endtime"));
					
					if (epgWidth != -1000) {

						if (epgWidth != 1000) {
							
							// A running programme with a value of 1 to 100 becomes epgIndex. A
							// programme that has just started (value 0) shows 0 and is not
							// remembered.
							if (epgWidth > 0 && epgWidth <= 100) {
								
								// remember the programme that is on air now
								epgIndex = number;
								
								epgItem.setProgress(epgWidth);

							} else {
								
								epgItem.setProgress(0);

							}

						} else {

							// Finished programmes show a full bar.
							epgItem.setProgress(100);

						}

					} else {

						epgItem.setProgress(0);

					}

					epgItems.add(epgItem);
					// number counts only the entries kept, so ids and prefixes run 1, 2, 3 in
					// array order.
					number++;

				}

			}

		} catch (JSONException e) {

			// Any JSONException stops the scan; items added before it stay in epgItems.
			Log.v("epg_info_exce", e.getLocalizedMessage());
			
		}
		
	}

    /** Collects the EPG entries of one parent and fills the current and next programme of each channel. */
    private void loadPrograms(String parent) {
        try {
            // Rebuilt from scratch on each call.
            channelSources.clear();
            for (int i = 0; i < epgArray.length(); i++) {
                // A missing key throws JSONException and ends the whole load, leaving channelSources
                // with only the entries read so far.
                JSONObject jsonObject = epgArray.getJSONObject(i);
                ChannelSource program = new ChannelSource();
                // Keeps the entries of the given parent, comparing them as text with "par".
                if (jsonObject.getString("par").equals(parent)){
                    program.setChannel(jsonObject.getString("ch"));
                    program.setEpgId(jsonObject.getString("epgid"));
                    program.setParent(jsonObject.getString("par"));
                    program.setBeginTime(jsonObject.getString("begintime"));
                    program.setEndTime(jsonObject.getString("endtime"));
                    program.setTitle(jsonObject.getString("title"));
                    channelSources.add(program);
                }
            }
            // Each channel is matched to programmes by epgid. The current one is the entry with
            // start <= now < end, and its fields go into the channel's adapter item.
            for (int channelPos = 0; channelPos < channelItems.size(); channelPos++) {
                for (int programPos = 0; programPos < channelSources.size(); programPos++) {
                    if (channelItems.get(channelPos).getEpgId().equals(channelSources.get(programPos).getEpgId())) {
                        Long now = System.currentTimeMillis()/1000L;
                        Long start = Long.valueOf(channelSources.get(programPos).getBeginTime());
                        Long stop = Long.valueOf(channelSources.get(programPos).getEndTime());
                        if (now >= start && now < stop) {
                            channelAdapter.getItem(channelPos).setCurrentTitle(channelSources.get(programPos).getTitle());
                            channelAdapter.getItem(channelPos).setProgress(calcProgress(String.valueOf(start), String.valueOf(stop)));
                            channelAdapter.getItem(channelPos).setCurrentStart(formatTime(start));
                            channelAdapter.getItem(channelPos).setCurrentEnd(formatTime(stop));
                            // The next programme is the following entry of channelSources. The
                            // last entry gets no next values, so the earlier ones stay.
                            if (programPos < channelSources.size()-1) {
                                channelAdapter.getItem(channelPos).setNextTitle(channelSources.get(programPos + 1).getTitle());
                                channelAdapter.getItem(channelPos).setNextStart(formatTime(Long.valueOf(channelSources.get(programPos + 1).getBeginTime())));
                                channelAdapter.getItem(channelPos).setNextEnd(formatTime(Long.valueOf(channelSources.get(programPos + 1).getEndTime())));
                            }
                        }
                    }
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Percentage of a programme elapsed now, from epoch seconds given as text. Example: start
     * 1000, end 4600, now 1900 gives remaining 2700, 2700 * 100 / 3600 = 75, result 25. When start
     * equals end, the division is never reached. At exactly the end time, the outer branch returns
     * -1000 because nowSec > endSec is false.
     */
    private int calcProgress(String startEpoch, String endEpoch) {
        final Long startSec = Long.valueOf(startEpoch);
        final Long endSec = Long.valueOf(endEpoch);
        final Long nowSec = System.currentTimeMillis() / 1000L;
        if (nowSec < startSec || nowSec >= endSec) {
            if (nowSec > endSec) return 1000; // EPG ended
            else return - 1000;              // it hasn't started yet
        }
        final long remaining = endSec - nowSec;
        final long total = endSec - startSec;
        final long passed = remaining * 100L / total;
        return (int) (100L - passed);
    }

    /**
     * Frees the player and clears the objects tied to it. A second call does nothing because
     * player is then null.
     */
    private void releaseSession() {
        if (player != null) {
            player.release();
            player = null;
            mediaSource = null;
            trackSelector = null;
            playerStarted = false;
        }
    }

	/**
	 * Recreates the buttons in controlsRoot: an EPG button, a replay button for channels with
	 * replay, and one button for each audio or text renderer that has tracks. Nothing is added
	 * until the track selector has mapped track info.
	 */
	private void buildTrackButtons() {
		this.controlsRoot.removeAllViews();
		if (this.player != null) {
			MappingTrackSelector.MappedTrackInfo trackInfo = this.trackSelector.getCurrentMappedTrackInfo();
			if (trackInfo != null) {
				Button button = new Button(this);
				// backButton is the EPG button; the right, menu and channel-click handlers move
				// focus to it.
				this.backButton = button;
				button.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_btn_epg));
				// Tags 10 and 20 mark the EPG and replay buttons. Renderer buttons carry their
				// renderer index as tag, which onClick reads.
				this.backButton.setTag(Integer.valueOf(10));
				this.backButton.setFocusable(true);
				this.backButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The EPG panel opens, and ChannelRowTask loads the playing channel's
						// programmes into it.
						PlayerIPTV.this.epgInfo.setVisibility(View.VISIBLE);
						PlayerIPTV.this.epgFullscreenLayout.setVisibility(View.GONE);
						PlayerIPTV.this.replayPanel.setVisibility(View.GONE);
						new ChannelRowTask().execute(new String[]{PlayerIPTV.this.currentEpgId});
					}
				});
				this.controlsRoot.addView(this.backButton);
				// Without an EPG file the button is dimmed to half opacity and not clickable.
				if (this.appGlobal.hasJsonFile("epg")) {
					this.backButton.setClickable(true);
					this.backButton.setAlpha(1.0f);
				} else {
					this.backButton.setClickable(false);
					this.backButton.setAlpha(0.5f);
				}
				try {
					// The channel code "ch0000" gets no replay button. A null `channelCode` throws
					// here and is swallowed, so the renderer buttons below are still added.
					if (!this.channelCode.equals("ch0000")) {
						Button button2 = new Button(this);
						this.replayButton = button2;
						button2.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_btn_replay));
						this.replayButton.setTag(Integer.valueOf(20));
						this.replayButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								PlayerIPTV.this.epgInfo.setVisibility(View.GONE);
								PlayerIPTV.this.epgFullscreenLayout.setVisibility(View.GONE);
								try {
									// The replay request carries accountId*deviceId*channelCode,
									// encrypted and Base64-encoded after "?". `replayListShown` is
									// cleared only when this encryption succeeds.
									String token = PlayerIPTV.this.appGlobal.encodeBase64(Global.aesEncrypt(PlayerIPTV.accountId + "*" + PlayerIPTV.deviceId + "*" + PlayerIPTV.this.channelCode, PlayerIPTV.this.cipherKey, PlayerIPTV.this.cipherIv));
									// PrepareReplayTask fetches this URL, saves the decrypted
									// reply as replay.json and then starts the replay tasks.
									new PrepareReplayTask().execute(new String[]{PlayerIPTV.baseUrl + "?" + token});
									PlayerIPTV.this.replayListShown = false;
								} catch (Exception e) {
								}
							}
						});
						this.controlsRoot.addView(this.replayButton);
					}
				} catch (Exception e) {
				}
				// Only audio and text renderers get a button; video and other types are skipped by
				// the continue.
				for (int i = 0; i < trackInfo.getRendererCount(); i++) {
					if (trackInfo.getTrackGroups(i).length != 0) {
						Button trackButton = new Button(this);
						int rendererType = this.player.getRendererType(i);
						if (rendererType != C.TRACK_TYPE_AUDIO) {
							if (rendererType != C.TRACK_TYPE_TEXT) {
								continue;
							}
							trackButton.setText(R.string.DB_List_epg_player_exo_java_btn_s_titre);
						} else {
							trackButton.setText(R.string.DB_List_epg_player_exo_java_btn_audio);
						}
						trackButton.setTag(Integer.valueOf(i));
						// The activity's onClick opens the track dialog for this renderer.
						trackButton.setOnClickListener(this);
						this.controlsRoot.addView(trackButton);
					}
				}
			}
		}
	}

	/**
	 * Starts playback of one channel and fills the EPG labels. The stream link is sessionData's sh
	 * followed by the Base64 of the AES-encrypted text "streamId*accountId*ip". Null EPG values
	 * show the no-EPG text or "00:00".
	 */
	void showChannelInfo(String streamId, String name, String channel, String parentId, String logoUrl, String currentTitle, String currentStart, String currentEnd, int progress, String nextTitle, String nextStart, String nextEnd, String epgId, String channelCode) {
		String link;
		this.currentEpgId = epgId;
		// `parseInt` runs before `releaseSession`, so a non-numeric parentId throws here and
		// the current stream keeps playing.
		this.currentGroupId = Integer.parseInt(parentId);
		this.channelCode = channelCode;
		// The old player is freed before the new link is built, so startPlayer creates a fresh
		// one.
		releaseSession();
		Global global = this.appGlobal;
		// Key: the first 32 hex characters of SHA-256 of sk, lower-cased. IV: the first 16 hex
		// characters of SHA-256 of si.
		String keyHex = global.toHex(global.sha256(this.sessionData.getSk())).substring(0, 32);
		String key = keyHex.toLowerCase();
		String ivHex = global.toHex(global.sha256(this.sessionData.getSi())).substring(0, 16);
		String iv = ivHex.toLowerCase();
		try {
			link = this.sessionData.getSh() + this.appGlobal.encodeBase64(Global.aesEncrypt(streamId + "*" + accountId + "*" + this.sessionData.getIp(), key, iv));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			// On an encoding failure the literal "link" is used as the URL.
			link = "link";
		}
		this.thumbnailContainer.setVisibility(View.GONE);
		this.playerContainer.setVisibility(View.VISIBLE);
		try {
			// Player errors here are swallowed, and the labels below are still filled.
			startPlayer(link, streamId);
		} catch (Exception e) {
			e.getLocalizedMessage();
		}
		// The same logo goes into four image views, with the app logo as placeholder and both
		// source and resized images cached on disk.
		Glide.with(getBaseContext()).load(logoUrl).placeholder(R.drawable.logo).diskCacheStrategy(DiskCacheStrategy.ALL).into(this.epgImage);
		Glide.with(getBaseContext()).load(logoUrl).placeholder(R.drawable.logo).diskCacheStrategy(DiskCacheStrategy.ALL).into(this.epgReplayImageView);
		Glide.with(getBaseContext()).load(logoUrl).placeholder(R.drawable.logo).diskCacheStrategy(DiskCacheStrategy.ALL).into(this.logoImage);
		Glide.with(getBaseContext()).load(logoUrl).placeholder(R.drawable.logo).diskCacheStrategy(DiskCacheStrategy.ALL).into(this.logoImageFullscreen);
		this.channelTitleView.setText(name);
		this.channelTitleBarView.setText(name);
		this.channelNameEpg.setText(name);
		this.channelNameEpgFullscreen.setText(name);
		if (currentTitle != null) {
			this.currentInfo.setText(currentTitle);
			this.currentInfoFullscreen.setText(currentTitle);
		} else {
			this.currentInfo.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_no_epg));
			this.currentInfoFullscreen.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_no_epg));
		}
		if (currentStart != null) {
			this.currentTimeStart.setText(currentStart);
			this.currentTimeStartFullscreen.setText(currentStart);
		} else {
			this.currentTimeStartFullscreen.setText("00:00");
			this.currentTimeStart.setText("00:00");
		}
		if (currentEnd != null) {
			this.currentTimeEnd.setText(currentEnd);
			this.currentTimeEndFullscreen.setText(currentEnd);
		} else {
			this.currentTimeEndFullscreen.setText("00:00");
			this.currentTimeEnd.setText("00:00");
		}
		if (nextTitle != null) {
			this.nextInfo.setText(nextTitle);
			this.nextInfoFullscreen.setText(nextTitle);
		} else {
			this.nextInfoFullscreen.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_no_epg));
			this.nextInfo.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_no_epg));
		}
		if (nextStart != null) {
			this.nextTimeStart.setText(nextStart);
			this.nextTimeStartFullscreen.setText(nextStart);
		} else {
			this.nextTimeStartFullscreen.setText("00:00");
			this.nextTimeStart.setText("00:00");
		}
		if (nextEnd != null) {
			this.nextTimeEnd.setText(nextEnd);
			this.nextTimeEndFullscreen.setText(nextEnd);
		} else {
			this.nextTimeEndFullscreen.setText("00:00");
			this.nextTimeEnd.setText("00:00");
		}
		if (progress != 0) {
			// Below API 24 the method returns here, after the other labels are already set.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				this.epgProgressBar.setProgress(progress, true);
				this.epgProgressBarFullscreen.setProgress(progress, true);
				StringBuilder sb = new StringBuilder();
				sb.append(progress);
				sb.append("%");
				this.epgProgressText.setText(sb.toString());
			} else {
				return;
			}
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			this.epgProgressBar.setProgress(0, true);
			this.epgProgressBarFullscreen.setProgress(0, true);
			this.epgProgressText.setText("0%");
		} else {
			return;
		}
	}

	public void onSwitchStart() {
	}

	/**
	 * Called for a leftward fling. It moves one row back with wrap-around. A locked target opens
	 * the PIN panel, and others play at once. Like the down key, it leaves currentIndex and
	 * channelPosition equal.
	 */
	public void showPreviousChannel() {
		int index = this.currentIndex;
		// Wraps from index 0 to the last channel. `channelCount` must equal the size of
		// `channelItems` and be above zero, otherwise `get` fails on index -1 or past the end.
		this.currentIndex = (index == 0 ? this.channelCount : index) - 1;
		int position = this.channelPosition = this.currentIndex;
		// The lock applies only when `securityList` is "1". The target index is stored in
		// `channelPosition` and the stream is released until the password is entered.
		if (this.channelItems.get(position).getLockIcon() == R.drawable.lock_fully && this.securityList.equals("1")) {
			// Locked channel: ask for the parental password first
			this.listContainer.setVisibility(View.VISIBLE);
			this.epgContainer.setVisibility(View.VISIBLE);
			this.listEpgPlayerContainer.setPadding(10, 10, 10, 10);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.playerContainer.getLayoutParams();
			layoutParams.setMargins(10, 0, 10, 10);
			this.playerContainer.setLayoutParams(layoutParams);
			this.passwordLockLayout.setVisibility(View.VISIBLE);
			this.passwordField.setFocusableInTouchMode(true);
			this.passwordField.requestFocus();
			getBaseContext();
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.passwordField, InputMethodManager.SHOW_IMPLICIT);
			this.passwordField.setText("");
			this.channelPosition = this.currentIndex;
			this.isPasswordPending = Boolean.TRUE;
			releaseSession();
		} else {
			// Replay-less channels hide the EPG bottom groups.
			if (this.channelItems.get(this.currentIndex).getReplayId().equals("ch0000")) {
				this.epgBottomGroup.setVisibility(View.INVISIBLE);
				this.channelInfoLeft.setVisibility(View.INVISIBLE);
			} else {
				this.epgBottomGroup.setVisibility(View.VISIBLE);
				this.channelInfoLeft.setVisibility(View.VISIBLE);
			}
			showChannelInfo(this.channelItems.get(this.currentIndex).getId(), this.channelItems.get(this.currentIndex).getName(),
					this.channelItems.get(this.currentIndex).getChannel(), this.channelItems.get(this.currentIndex).getParent(),
					this.channelItems.get(this.currentIndex).getLogo(), this.channelItems.get(this.currentIndex).getCurrentTitle(),
					this.channelItems.get(this.currentIndex).getCurrentStart(), this.channelItems.get(this.currentIndex).getCurrentEnd(),
					this.channelItems.get(this.currentIndex).getProgress(), this.channelItems.get(this.currentIndex).getNextTitle(),
					this.channelItems.get(this.currentIndex).getNextStart(), this.channelItems.get(this.currentIndex).getNextEnd(),
					this.channelItems.get(this.currentIndex).getEpgId(), this.channelItems.get(this.currentIndex).getReplayId());
		}
		// Runs on both paths, so the fullscreen name and currentChannelId follow the new row even
		// before a PIN is entered.
		this.channelNameEpgFullscreen.setText(this.channelItems.get(this.currentIndex).getName());
		this.currentChannelId = this.channelItems.get(this.currentIndex).getId();
	}

	/**
	 * Called for a rightward fling. It moves one row forward with wrap-around, with the same lock
	 * handling as showPreviousChannel.
	 */
	public void showNextChannel() {
		int index = this.currentIndex;
		// Wraps from the last channel back to index 0. The same size rule on `channelCount`
		// applies as in `showPreviousChannel`.
		if (index == this.channelCount - 1) {
			this.currentIndex = 0;
		} else {
			this.currentIndex = index + 1;
		}
		int position = this.channelPosition = this.currentIndex;
		// Same lock rule as showPreviousChannel: full lock icon and security_list "1".
		if (this.channelItems.get(position).getLockIcon() == R.drawable.lock_fully && this.securityList.equals("1")) {
			// Locked channel: ask for the parental password first
			this.listContainer.setVisibility(View.VISIBLE);
			this.epgContainer.setVisibility(View.VISIBLE);
			this.listEpgPlayerContainer.setPadding(10, 10, 10, 10);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.playerContainer.getLayoutParams();
			layoutParams.setMargins(10, 0, 10, 10);
			this.playerContainer.setLayoutParams(layoutParams);
			this.passwordLockLayout.setVisibility(View.VISIBLE);
			this.passwordField.setFocusableInTouchMode(true);
			this.passwordField.requestFocus();
			getBaseContext();
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.passwordField, InputMethodManager.SHOW_IMPLICIT);
			this.passwordField.setText("");
			this.channelPosition = this.currentIndex;
			this.isPasswordPending = Boolean.TRUE;
			releaseSession();
		} else {
			if (this.channelItems.get(this.currentIndex).getReplayId().equals("ch0000")) {
				this.epgBottomGroup.setVisibility(View.INVISIBLE);
				this.channelInfoLeft.setVisibility(View.INVISIBLE);
			} else {
				this.epgBottomGroup.setVisibility(View.VISIBLE);
				this.channelInfoLeft.setVisibility(View.VISIBLE);
			}
			showChannelInfo(this.channelItems.get(this.currentIndex).getId(), this.channelItems.get(this.currentIndex).getName(),
					this.channelItems.get(this.currentIndex).getChannel(), this.channelItems.get(this.currentIndex).getParent(),
					this.channelItems.get(this.currentIndex).getLogo(), this.channelItems.get(this.currentIndex).getCurrentTitle(),
					this.channelItems.get(this.currentIndex).getCurrentStart(), this.channelItems.get(this.currentIndex).getCurrentEnd(),
					this.channelItems.get(this.currentIndex).getProgress(), this.channelItems.get(this.currentIndex).getNextTitle(),
					this.channelItems.get(this.currentIndex).getNextStart(), this.channelItems.get(this.currentIndex).getNextEnd(),
					this.channelItems.get(this.currentIndex).getEpgId(), this.channelItems.get(this.currentIndex).getReplayId());
		}
		this.channelNameEpgFullscreen.setText(this.channelItems.get(this.currentIndex).getName());
		this.currentChannelId = this.channelItems.get(this.currentIndex).getId();
	}

	public void onSwitchEnd() {
	}

	/**
	 * Builds "GMT+hh:mm" from the default zone's offset now, daylight saving included. Example:
	 * 19800000 ms gives 5 hours and 30 minutes, "GMT+05:30", and -12600000 gives "GMT-03:30".
	 */
	public String getGmtOffset() {
		TimeZone timeZone = TimeZone.getDefault();
		Calendar calendar = GregorianCalendar.getInstance(timeZone);
		int offset = timeZone.getOffset(calendar.getTimeInMillis());
		StringBuilder sb = new StringBuilder();
		sb.append("GMT");
		sb.append(offset >= 0 ? "+" : "-");
		sb.append(String.format("%02d:%02d", new Object[]{Integer.valueOf(Math.abs(offset / 3600000)), Integer.valueOf(Math.abs((offset / 60000) % 60))}));
		return sb.toString();
	}

    /**
     * GET request with a random-plus-checksum user agent and a 5-second connect timeout. The body
     * is read as text, Base64-decoded, decrypted with cipherKey and cipherIv, and saved as
     * replay.json. It returns "1" on success and null on any failure.
     */
    private String fetchReplayList(String urlString) {
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            final java.net.URL url = new java.net.URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            // User agent: a number from randomInRange(10000, 99999) followed by crc32Hex of
            // accountId.
            connection.setRequestProperty("User-Agent",
                    appGlobal.randomInRange(10000, 99999)
                            +Global.crc32Hex(accountId.getBytes(StandardCharsets.UTF_8)));
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(5000);
            connection.connect();
            // getInputStream throws on an HTTP error status, which lands in the IOException catch
            // below.
            InputStream inputStream = connection.getInputStream();
            if (inputStream == null) {
                Log.v("UrlConnection","inputStream is empty");
                return null;
            }
            reader = new BufferedReader(new InputStreamReader(inputStream));
            // The body is read from inputStream directly; reader is only closed in finally.
            final String content = appGlobal.readStream(inputStream);
            try {
                return saveReplayJson(Global.aesDecrypt(appGlobal.decodeBase64Text(content), cipherKey, cipherIv));
            } catch (Exception e) {
                e.printStackTrace();
                Log.v("UrlConnection", "ReadJson : " + e.getLocalizedMessage());
                return null;
            }
        } catch (java.net.SocketTimeoutException e) {
            // Timeouts and other I/O errors are logged and fall through to return null.
            Log.v("UrlConnection", "TimeOut");
        } catch (java.io.IOException e) {
            Log.e("UrlConnection", "Error ", e);
        } finally {
            // The connection is disconnected on every path, including the early returns.
            if (connection != null) {
                connection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (java.io.IOException ex) {
                    Log.e("UrlConnection", "Error closing stream", ex);
                }
            }
        }
        return null;
    }

    /**
     * Same request and decryption as fetchReplayList, but the text goes to parseEpgConfig.
     */
    private String fetchEpgConfig(String urlString) {
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            final java.net.URL url = new java.net.URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent",
                    appGlobal.randomInRange(10000, 99999)
                            +Global.crc32Hex(accountId.getBytes(StandardCharsets.UTF_8)));
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(5000);
            connection.connect();
            InputStream inputStream = connection.getInputStream();
            if (inputStream == null) {
                Log.v("UrlConnection","inputStream is empty");
                return null;
            }
            reader = new BufferedReader(new InputStreamReader(inputStream));
            final String content = appGlobal.readStream(inputStream);
            try {
                // parseEpgConfig returns the decrypted text only when epgSessionData was filled.
                // EpgConfigFetchTask treats null as a failed fetch.
                return parseEpgConfig(Global.aesDecrypt(appGlobal.decodeBase64Text(content), cipherKey, cipherIv));
            } catch (Exception e) {
                e.printStackTrace();
                Log.v("UrlConnection", "ReadJson : " + e.getLocalizedMessage());
                return null;
            }
        } catch (java.net.SocketTimeoutException e) {
            Log.v("UrlConnection", "TimeOut");
        } catch (java.io.IOException e) {
            Log.e("UrlConnection", "Error ", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (java.io.IOException ex) {
                    Log.e("UrlConnection", "Error closing stream", ex);
                }
            }
        }
        return null;
    }

    /**
     * Same request and decryption as fetchReplayList, but the text goes to parseServerConfig.
     */
    private String fetchLiveConfig(String urlString) {
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            final java.net.URL url = new java.net.URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent",
                    appGlobal.randomInRange(10000, 99999)
                            +Global.crc32Hex(accountId.getBytes(StandardCharsets.UTF_8)));
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(5000);
            connection.connect();
            InputStream inputStream = connection.getInputStream();
            if (inputStream == null) {
                Log.v("UrlConnection","inputStream is empty");
                return null;
            }
            reader = new BufferedReader(new InputStreamReader(inputStream));
            final String content = appGlobal.readStream(inputStream);
            try {
                // parseServerConfig returns the decrypted text only when sessionData was filled.
                // LiveListFetchTask treats null as a failed fetch.
                return parseServerConfig(Global.aesDecrypt(appGlobal.decodeBase64Text(content), cipherKey, cipherIv));
            } catch (Exception e) {
                e.printStackTrace();
                Log.v("UrlConnection", "ReadJson : " + e.getLocalizedMessage());
                return null;
            }
        } catch (java.net.SocketTimeoutException e) {
            Log.v("UrlConnection", "TimeOut");
        } catch (java.io.IOException e) {
            Log.e("UrlConnection", "Error ", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (java.io.IOException ex) {
                    Log.e("UrlConnection", "Error closing stream", ex);
                }
            }
        }
        return null;
    }

	/**
	 * Replaces cacheDir/replay.json with the given text and returns "1". ReplayFetchTask reads the
	 * "replay" file afterwards.
	 */
	public String saveReplayJson(String json) throws IOException {
		File file = new File(this.cacheDir + "/replay.json");
		if (file.exists()) {
			file.delete();
		}
		FileWriter writer = new FileWriter(file);
		try {
			writer.write(json);
		} finally {
			// Closed in finally, so a failed write still releases the file.
			writer.close();
		}
		return "1";
	}

	// Formats the gap between two second-based timestamps as hours and minutes
	public String formatDuration(String start, String end) {
		Long seconds = Long.valueOf(end) - Long.valueOf(start);
		int hours = (int) (seconds / 3600L);
		int minutes = (int) (seconds % 3600L / 60L);
		// Example: 5400 s gives "1h 30mn", 1800 s gives " 30mn", 3600 s gives "1h " and 300 s
		// gives " 05mn".
		return (hours > 0 ? hours + "h" : "") + " " + (minutes != 0 ? minutes < 10 ? "0" + minutes + "mn" : minutes + "mn" : "");
	}

	void showNextReplayDay() {
		// `replayDayIndex` indexes `epgDayKeys` and stays between 0 and `replayDayCount - 1`.
		// `replayDayCount` must not exceed the size of `epgDayKeys`.
		if (this.replayDayIndex < this.replayDayCount - 1) {
			// Resets `replayPosition` so the newly chosen day starts from its first entry.
			this.replayPosition = 0;
			this.replayDayIndex++;
			// ReplayDayTask loads the programmes of that day label into replayItems and rebuilds
			// the carousel.
			new ReplayDayTask().execute(new String[]{String.valueOf(this.epgDayKeys.get(this.replayDayIndex))});
		}
	}

	/**
	 * Steps to the earlier day when one exists; at index 0 it does nothing.
	 */
	void showPreviousReplayDay() {
		int i = this.replayDayIndex;
		if (i > 0) {
			this.replayPosition = 0;
			this.replayDayIndex = i - 1;
			new ReplayDayTask().execute(new String[]{String.valueOf(this.epgDayKeys.get(this.replayDayIndex))});
		}
	}

	/**
	 * Refills the EPG panel for one epgid. The list is cleared on the UI thread, loaded in the
	 * background, then shown scrolled to epgIndex.
	 */
	public class ChannelRowTask extends AsyncTask<String, String, String[]> {
		@Override
		protected String[] doInBackground(String... params) {
			PlayerIPTV.this.loadEpgSubData(params[0]);
			return params;
		}

		@Override
		protected void onPostExecute(String[] result) {
			PlayerIPTV.this.epgAdapter.notifyDataSetChanged();
			PlayerIPTV.this.bufferingLayout.setVisibility(View.GONE);
			// The track buttons are hidden while the EPG panel shows.
			PlayerIPTV.this.controlsRoot.setVisibility(View.GONE);
			PlayerIPTV.this.epgRecycler.requestFocus();
			PlayerIPTV.this.epgRecycler.scrollToPosition(PlayerIPTV.this.epgIndex);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			PlayerIPTV.this.bufferingLayout.setVisibility(View.VISIBLE);
			// The list is emptied before `loadEpgSubData` refills it on the background thread.
			PlayerIPTV.this.epgItems.clear();
			super.onPreExecute();
		}
	}

	/**
	 * Fetches and stores the replay list off the UI thread. A non-null result starts
	 * ReplayFetchTask; a failure ends the chain without a message.
	 */
	public class PrepareReplayTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			return PlayerIPTV.this.fetchReplayList(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			if (result != null) {
				new ReplayFetchTask().execute(new String[0]);
			}
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Copies the session fields of the live config reply into sessionData and returns the reply.
	 * It logs and returns null when the text is null or not the expected JSON.
	 */
	private String parseServerConfig(String response) {
		String message = "null";
		if (response != null) {
			try {
				// Only the first element of "data" is read. A missing key throws after the earlier
				// setters have already run, so `sessionData` may be left partly updated while
				// this method returns null.
				JSONObject config = new JSONObject(response).getJSONArray("data").getJSONObject(0);
				this.sessionData.setUpdate(config.getString("update"));
				this.sessionData.setLink(config.getString("link"));
				this.sessionData.setHash(config.getString("hash"));
				this.sessionData.setSk(config.getString("sk"));
				this.sessionData.setSi(config.getString("si"));
				this.sessionData.setSh(config.getString("sh"));
				this.sessionData.setIp(config.getString("ip"));
				return response;
			} catch (JSONException e) {
				message = e.getLocalizedMessage();
			}
		}
		Log.v("decryption", message);
		return null;
	}

	/**
	 * Returns the reply when all six fields were read, and null otherwise.
	 */
	private String parseEpgConfig(String response) {
		String message = "null";
		if (response != null) {
			try {
				// Same rules as `parseServerConfig`, but no "ip" is read and `epgSessionData` is
				// the object updated.
				JSONObject config = new JSONObject(response).getJSONArray("data").getJSONObject(0);
				this.epgSessionData.setUpdate(config.getString("update"));
				this.epgSessionData.setLink(config.getString("link"));
				this.epgSessionData.setHash(config.getString("hash"));
				this.epgSessionData.setSk(config.getString("sk"));
				this.epgSessionData.setSi(config.getString("si"));
				this.epgSessionData.setSh(config.getString("sh"));
				return response;
			} catch (JSONException e) {
				message = e.getLocalizedMessage();
			}
		}
		Log.v("decryption", message);
		return null;
	}

    /**
     * Formats epoch seconds as a short day label such as "Mon, 3 Feb" in the default zone and
     * locale. These labels are the keys of the replay day lists, so two programmes share a day
     * when their labels match.
     */
    private String formatDayDate(Long valueStart) {
        long epochValue = valueStart * 1000;
        Date epochStart = new Date(epochValue);
        return new SimpleDateFormat("EEE, d MMM").format(epochStart);
    }

    /**
     * Epoch seconds to "HH:mm" in the default zone. A fresh formatter is used per call, since
     * SimpleDateFormat instances are not thread-safe and background tasks call this too.
     */
    private String formatTime(Long valueStart) {
        long epochValue = valueStart * 1000;
        Date epochStart = new Date(epochValue);
        return new SimpleDateFormat("HH:mm").format(epochStart);
    }

    /**
     * Builds the replay carousel over replayItems. The adapter position indexes replayItems directly, so
     * the adapter must never report more items than replayItems holds.
     */
    private void setupCarousel(final RecyclerView recyclerView, CarouselLayoutManager carouselLayoutManager, final ReplayAdapter adapter) {

        selectedCarouselPosition = -1;
        carouselLayoutManager.setPostLayoutListener(new CarouselZoomPostLayoutListener());
        recyclerView.setLayoutManager(carouselLayoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        // Scrolls to the replayPosition chosen by ReplayDayTask: the last programme on the first
        // opening, the first one afterwards.
        recyclerView.smoothScrollToPosition(replayPosition);

        // CenterScrollListener snaps the carousel so that one item is centred after each scroll.
        recyclerView.addOnScrollListener(new CenterScrollListener());
        carouselLayoutManager.addOnItemSelectionListener(new CarouselLayoutManager.OnCenterItemSelectionListener() {
            @Override
            public void onCenterItemChanged(final int position) {
                // The details are refreshed only when the centred item changes.
                if (selectedCarouselPosition != position) {
                    // The formula adds one list length to the stored slot value. With 5 items, 7
                    // becomes 7 % 5 + (7 / 5 + 1) * 5 = 2 + 10 = 12. An empty replayItems makes this
                    // divide by zero and throw ArithmeticException.
                    int repeat = adapter.positions[position];
                    // move the slot one full round further through the list
                    adapter.positions[position] = repeat % replayItems.size() +
                            (repeat / replayItems.size() + 1) * replayItems.size();
                    adapter.notifyItemChanged(position);
                    carouselPosition = position;
                    selectedCarouselPosition = position;
                    String duration = "";
                    try {
                        // A duration failure leaves the brackets empty.
                        duration = formatDuration(replayItems.get(position).getBeginTime(), replayItems.get(position).getEndTime());
                    } catch (Exception ex) {}

                    replayTitleText.setText(replayItems.get(position).getTitle());
                    replayDescText.setText(replayItems.get(position).getDescription());
                    replayDescTimes.setText(String.format("%s - %s (%s) ",
                            formatTime(Long.valueOf(replayItems.get(position).getBeginTime())),
                            formatTime(Long.valueOf(replayItems.get(position).getEndTime())), duration));
                    replayCategoryText.setText(replayItems.get(position).getCategory());
                    // The date label uses the programme's begin text, which holds the same
                    // begintime value.
                    replayDateView.setText(formatDayDate(Long.valueOf(replayItems.get(position).getBeginText())));
                }
                // The key listener is registered again on each centring, so enter opens
                // PlayerReplay at the position centred last.
                recyclerView.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View view, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                Intent intent = new Intent(PlayerIPTV.this, PlayerReplay.class);
                                Bundle args = new Bundle();
                                args.putSerializable("packageList_epg_replay", replayItems);
                                intent.putExtra("BUNDLE", args);
                                // Enter or center on key down opens PlayerReplay with the whole
                                // day list and the centred index.
                                intent.putExtra("position", position);
                                startActivity(intent);
                            }
                        }
                        return false;
                    }
                });
            }
        });
    }

	// Requests the playlist with an encrypted query built from the cached live-channel count
	public class LiveCountTask extends AsyncTask<String, String, Integer> {

		/**
		 * Reads the size of the stored live file, or 0 when it is absent or unreadable, for the
		 * live config request.
		 */
		@Override
		protected Integer doInBackground(final String... params) {
			int count = 0;
            try {
                if (appGlobal.hasJsonFile("live"))
                    count = appGlobal.getJsonFileSize("live");
            } catch (Exception e) {
            }
			return count;
		}

		@Override
		protected void onPostExecute(Integer count) {

			try {
 
				
				// Token text: accountId*deviceId*ip*count, encrypted with cipherKey and cipherIv,
				// Base64-encoded and appended after "?" to streamBaseUrl. Example: ids A and D
				// with count 0 give "A*D*ip*0" before encryption.
				String token = appGlobal.encodeBase64(Global.aesEncrypt(accountId
						+ "*" + deviceId + "*ip*" + count, cipherKey, cipherIv));

				new LiveListFetchTask().execute(
                        streamBaseUrl + "?"
                                + token);
			} catch (UnsupportedEncodingException e) {
				Log.v("testing", "excep : " + e.getLocalizedMessage());
				e.printStackTrace();
			}

			super.onPostExecute(count);
		}

		@Override
		protected void onPreExecute() {
			// The loading overlay stays until a group or channel load hides it.
			epgLoading.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

	}

    /**
     * Fetches the live config, which fetchLiveConfig writes into sessionData. An update value of
     * "no" parses the stored live file; any other value downloads sessionData's link first. A
     * failed fetch or missing values also fall back to the stored file.
     */
    public class LiveListFetchTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            return fetchLiveConfig(params[0]);
        }

        @Override
        protected void onPostExecute(String resultData) {

            if (resultData != null) {
                // Archive path: the files directory plus the file name taken from the link.
                liveArchiveFile = new File(getApplicationContext().getFilesDir().getPath()
                        + "/" + appGlobal.getFileName(sessionData.getLink()));
                try {
                    if (sessionData.getUpdate().equals("no")) {
                        new LiveParseTask().execute();
                    } else {
                        new LiveDownloadTask().execute(sessionData.getLink());
                    }
                } catch (Exception ex) {
                    new LiveParseTask().execute();
                }
            } else {
                new LiveParseTask().execute();
            }

        }

        @Override
        protected void onPreExecute() {

        }
    }

    /**
     * Deletes the old live.json, then downloads the archive. It returns 1 when downloadFile
     * reports non-zero and 0 otherwise.
     */
    public class LiveDownloadTask extends AsyncTask<String, String, Integer> {

        @Override
        protected Integer doInBackground(String... params) {

            File liveFile = new File(cacheDir + "/live.json");
            if (liveFile.exists()) {
                liveFile.delete();
            }
            if (appGlobal.downloadFile(params[0], liveArchiveFile) == 0) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (integer != 0) {
                new DownloadArchiveTask().execute();
            } else {
                Toast.makeText(getBaseContext(), "LIVE : Download Failed", Toast.LENGTH_SHORT).show();
                new LiveParseTask().execute();
            }
        }

        @Override
        protected void onPreExecute() {
            // The loading text gains one dot per stage: "." here, up to "......" in EpgParseTask.
            loadingText.setText(getString(R.string.loading) + ".");
            super.onPreExecute();
        }
    }

    /**
     * Extracts the downloaded live archive into cacheDir in the background.
     */
    public class DownloadArchiveTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                appGlobal.extractTarGz(liveArchiveFile, cacheDir);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The downloaded file is deleted and parsing starts even when extractTarGz threw,
            // since the IOException is only printed.
            liveArchiveFile.delete();
            new LiveParseTask().execute();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            loadingText.setText(getString(R.string.loading) + "..");
            super.onPreExecute();
        }
    }

	/**
	 * Reads the stored live file into channelsArray and groupsArray, then requests the EPG config.
	 * With no file or a JSON error, the activity finishes.
	 */
	public class LiveParseTask extends AsyncTask<String, String, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			Integer result = 0;
			if (appGlobal.hasJsonFile("live")) {
				try {
					liveJson = new JSONObject(appGlobal.readJsonFile("live"));
					liveDataArray = liveJson.getJSONArray("data");
					liveData = liveDataArray.getJSONObject(0);
					channelsArray = liveData.getJSONArray("c_iptv");
					groupsArray = liveData.getJSONArray("b_iptv");
					result=1;

				} catch (JSONException ex) {
					ex.getLocalizedMessage();

					// A JSON error leaves result 0, so onPostExecute also shows the no-file toast
					// and calls finish.
					finish();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			int epgSize = 0;
			String token = null;
			if (result != 0) {
				try {
					if (appGlobal.hasJsonFile("epg")) {
						// The stored EPG size goes into the token, or 0 when it is absent or
						// unreadable.
						epgSize = appGlobal.getJsonFileSize("epg");
					}
				} catch (Exception ex) {
					epgSize = 0;
				}
				try {
					 // The request token is the plain text
					 // "accountId*deviceId*epg*size*currentUrl2", AES-encrypted with cipherKey and
					 // cipherIv and then Base64-encoded. For example, ids "a1" and "d9", a size of
					 // 2048 and currentUrl2 "x" give "a1*d9*epg*2048*x" before encryption.
					 token = appGlobal.encodeBase64(Global.aesEncrypt(accountId + "*"
							+ deviceId + "*epg*" + epgSize + "*"
							+ currentUrl2, cipherKey, cipherIv));
					new EpgConfigFetchTask().execute(streamBaseUrl + "?"
							+ token);
				} catch (UnsupportedEncodingException ex) {
					ex.printStackTrace();
				}
			} else {
				Toast.makeText(getBaseContext(), "Live : No file was found",
						Toast.LENGTH_SHORT).show();

				finish();
			}
		}

		@Override
		protected void onPreExecute() {
			loadingText.setText(getString(R.string.loading) + "...");
			super.onPreExecute();
		}

	}

    /**
     * Fetches the EPG config into epgSessionData. A null reply goes straight to EpgParseTask with
     * the stored file.
     */
    public class EpgConfigFetchTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            return fetchEpgConfig(params[0]);

        }

        @Override
        protected void onPostExecute(String resultData) {

            if (resultData != null) {
                // Archive path named after the file in epgSessionData's link.
                epgArchiveFile = new File(getApplicationContext().getFilesDir().getPath()
                        + "/" + appGlobal.getFileName(epgSessionData.getLink()));
                try {
                    // Same rule as the live list: "no" or any failure parses the stored data,
                    // otherwise the URL is downloaded into epgArchiveFile first.
                    if(epgSessionData.getUpdate().equals("no")){
                        new EpgParseTask().execute();
                    }else{
                        new EpgDownloadTask().execute(epgSessionData.getLink());
                    }
                } catch (Exception ex) {
                    new EpgParseTask().execute();
                }
            } else {
                new EpgParseTask().execute();
            }
        }

        @Override
        protected void onPreExecute() {
        }

    }

	/**
	 * Deletes epg.json and downloads the EPG archive. A non-zero downloadFile result leads to
	 * EpgExtractTask; otherwise a toast appears and parsing starts with whatever file remains.
	 */
	public class EpgDownloadTask extends AsyncTask<String, String, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			File file = new File(cacheDir + "/epg.json");
			if (file.exists()) {
				file.delete();
			}
			if (appGlobal.downloadFile(params[0], epgArchiveFile) != 0) {
				return 1;
			} else {
				return 0;
			}
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result != 0) {

				new EpgExtractTask().execute();
			} else {

				Toast.makeText(getBaseContext(), "EPG : Download Failed",
						Toast.LENGTH_SHORT).show();

				new EpgParseTask().execute();
			}
		}

		@Override
		protected void onPreExecute() {
			loadingText.setText(getString(R.string.loading) + "....");
			super.onPreExecute();
		}

	}

	/**
	 * Extracts the EPG archive into cacheDir. The archive is deleted and parsing starts even after
	 * an IOException.
	 */
	public class EpgExtractTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			try {

				appGlobal.extractTarGz(epgArchiveFile, cacheDir);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			epgArchiveFile.delete();

			new EpgParseTask().execute();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			loadingText.setText(getString(R.string.loading) + ".....");
			super.onPreExecute();
		}

	}

	/**
	 * Loads the "epg" array into epgArray when the file exists. A result of 0 means no usable file
	 * and only brings a toast. FavoritesTask runs in either case.
	 */
	public class EpgParseTask extends AsyncTask<String, String, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			Integer result = 0;
			if (appGlobal.hasJsonFile("epg")) {

				try {
					epgJson = new JSONObject(
							appGlobal.readJsonFile("epg"));
					epgArray = epgJson.getJSONArray("epg");
					result = 1;

				} catch (JSONException ex) {
					ex.getLocalizedMessage();

				}

			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			if (result == 0) {

				Toast.makeText(getBaseContext(), "EPG : No file was found",
						Toast.LENGTH_SHORT).show();

			}

			new FavoritesTask().execute();
		}

		@Override
		protected void onPreExecute() {

			loadingText.setText(getString(R.string.loading) + "......");
			super.onPreExecute();
		}

	}

    /**
     * Builds the first group list. With home entries, Favorites is added and BouquetLoadTask
     * appends the home groups. Otherwise GroupLoadTask loads the top-level groups and Favorites is
     * added right after the task starts.
     */
    public class FavoritesTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            return null;
        }

        @Override
        protected void onPostExecute(String resultData) {
            super.onPostExecute(resultData);

            if (channelDatabase.hasHomeItems()) {
                ChannelItem groupItem = new ChannelItem();
                groupItem.setId("-9999");
                groupItem.setName("Favorites");
                groupItem.setLogo("android.resource://" + getPackageName() + "/" + R.drawable.modfav);
                groupItem.setType("1");
                groupItem.setParent("0");
                groupItem.setLocked("0");
                groupItem.setHomeIcon(R.drawable.home);//static icon
                groupItem.setSwitchIcon(R.drawable.switch_empty);//static icon
                groupItem.setLockIcon(R.drawable.lock_empty); //lock image
                groupItems.add(groupItem);

                // Favorites is added before BouquetLoadTask runs, and that task does not clear, so
                // Favorites stays first.
                new BouquetLoadTask().execute();

            } else {

                // execute runs onPreExecute at once, clearing the adapter. The posted
                // loadChildGroups runs later on the UI thread, so Favorites, added next, ends up
                // first.
                new GroupLoadTask().execute("0");

                ChannelItem groupItem = new ChannelItem();
                groupItem.setId("-9999");
                groupItem.setName("Favorites");
                groupItem.setLogo("android.resource://" + getPackageName() + "/" + R.drawable.modfav);
                groupItem.setType("1");
                groupItem.setParent("0");
                groupItem.setLocked("0");
                groupItem.setHomeIcon(R.drawable.home);//static icon
                groupItem.setSwitchIcon(R.drawable.switch_empty);//static icon
                groupItem.setLockIcon(R.drawable.lock_empty); //lock image
                groupItems.add(groupItem);


            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

	/**
	 * Loads the children of params[0] into groupItems. The load is posted to the UI thread.
	 * onPreExecute clears the adapter, and onPostExecute refreshes it and restores the scroll.
	 */
	public class GroupLoadTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(final String... params) {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					loadChildGroups(params[0]);
				}
			});

			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			epgLoading.setVisibility(View.GONE);
			groupList.post(new Runnable() {
				public void run() {
					// topGroupPosition is used here as the category list position to restore.
					groupList.smoothScrollToPosition(topGroupPosition);
					groupList.setSelection(topGroupPosition);

				}
			});
			groupAdapter.notifyDataSetChanged();
			searchBar.setVisibility(View.VISIBLE);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// groupAdapter.clear runs before the posted load appends the children.
			groupAdapter.clear();
			searchBar.setVisibility(View.INVISIBLE);
			super.onPreExecute();
		}

	}

	/**
	 * Appends the stored home groups to groupItems and then an "All Bouquet" entry with id "8888"
	 * and type "2". A click on that entry loads the top-level groups.
	 */
	public class BouquetLoadTask extends AsyncTask<String, String, String[]> {

		@Override
		protected String[] doInBackground(final String... params) {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						Cursor homeItems = channelDatabase.getHomeItems();
						int count = 0;
						// Cursor columns read: 1 id, 2 name, 3 logo, 4 type, 5 parent and 8
						// locked.
						while (homeItems.moveToNext()) {
							count++;
							ChannelItem homeGroup = new ChannelItem();
							homeGroup.setId(homeItems.getString(1));
							homeGroup.setName(homeItems.getString(2));
							homeGroup.setLogo(homeItems.getString(3));
							homeGroup.setType(homeItems.getString(4));
							homeGroup.setParent(homeItems.getString(5));
							homeGroup.setLocked(homeItems.getString(8));
							homeGroup.setHomeIcon(R.drawable.home);
							homeGroup.setSwitchIcon(R.drawable.switch_empty);
							if (channelDatabase.hasLockEntryForId(Integer
									.valueOf(homeItems.getString(1)))
									|| homeGroup.getLocked().equals("1"))
								homeGroup.setLockIcon(R.drawable.lock_fully);
							else
								homeGroup.setLockIcon(R.drawable.lock_empty);
							groupItems.add(homeGroup);
						}
						// bouquetCount counts the home rows only, not Favorites or All Bouquet.
						bouquetCount = count;

					} catch (Exception e) {
					}

				}
			});

			return params;
		}

		@Override
		protected void onProgressUpdate(String... progress) {

		}

		@Override
		protected void onPostExecute(String[] result) {

			epgLoading.setVisibility(View.GONE);

			// result is params, which is a non-null array even when execute got no arguments.
			if (result != null) {
				// Extra entry that shows every bouquet
				ChannelItem allBouquets = new ChannelItem();
				allBouquets.setId("8888");
				allBouquets.setName("All Bouquet");
				allBouquets.setLogo("android.resource://" + getPackageName() + "/"
						+ R.drawable.adult);
				allBouquets.setType("2");
				allBouquets.setParent("0");
				allBouquets.setLocked("0");
				allBouquets.setHomeIcon(R.drawable.home);
				allBouquets.setSwitchIcon(R.drawable.switch_empty);
				allBouquets.setLockIcon(R.drawable.lock_empty);
				groupItems.add(allBouquets);
				groupList.post(new Runnable() {
					public void run() {
						groupList.smoothScrollToPosition(topGroupPosition);
						groupList.setSelection(topGroupPosition);

					}
				});
				groupAdapter.notifyDataSetChanged();
				searchBar.setVisibility(View.VISIBLE);
			}

		}

		@Override
		protected void onPreExecute() {

		}

	}

    /**
     * Fills channelItems and allChannelItems with one group's channels, then refreshes both
     * adapters and, when an EPG file exists, starts ChannelRefreshTask for programme data.
     */
    public class ChannelLoadTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadChannelsByParent(params[0]);
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            channelAdapter.notifyDataSetChanged();
            channelDetailAdapter.notifyDataSetChanged();
            epgLoading.setVisibility(View.GONE);
            // Programs are refreshed for currentGroupId only when an "epg" json file exists.
            if (appGlobal.hasJsonFile("epg")) {
                new ChannelRefreshTask().execute(String.valueOf(currentGroupId));
            } else {
                Toast.makeText(getBaseContext(), "no epg was found", Toast.LENGTH_SHORT).show();
            }

            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            epgLoading.setVisibility(View.VISIBLE);
            // Both lists are emptied before the posted load appends.
            channelItems.clear();
            allChannelItems.clear();
            searchBar.setVisibility(View.INVISIBLE);
            super.onPreExecute();
        }
    }

    /**
     * Builds the Favorites channel list from the favourites table, with current and next
     * programmes looked up in epgArray.
     */
    public class ChannelCursorTask extends AsyncTask<String, String, String[]> {

        @Override
        protected String[] doInBackground(final String... params) {

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        Cursor favorites = channelDatabase.getFavorites();
                        int i = 0;
                        while (favorites.moveToNext()) {
                            i++;
                            ChannelEntry channel = new ChannelEntry();
                            // Columns are read in the same order as the arguments to addFavorite:
                            // id, name, parent, channel, logo, epgid, replay id, kids, sport and
                            // locked.
                            channel.setId(favorites.getString(0));
                            //
                            channel.setName(i+". "+favorites.getString(1));//channel name
                            channel.setParent(favorites.getString(2)); //channel icon
                            channel.setChannel(favorites.getString(3)); //channel archive
                            //
                            channel.setLogo(favorites.getString(4)); // channel favorite
                            //
                            channel.setFavoriteIcon(R.drawable.star_fully);
                            //
                            channel.setEpgId(favorites.getString(5)); // channel category
                            //
                            channel.setReplayId(favorites.getString(6)); // epg id
                            channel.setKids(favorites.getString(7)); // borderColor
                            channel.setSport(favorites.getString(8)); // isHD
                            channel.setLocked(favorites.getString(9)); // group name
                            // replay icon only for channels with an epg id

                            if (!favorites.getString(6).equals("ch0000")) {
                                channel.setReplayIcon(R.drawable.replay);
                            } else {
                                channel.setReplayIcon(R.drawable.replay_trans);
                            }

                            if (channelDatabase.hasChannelLockById(Integer.valueOf(favorites.getString(0)))) {
                                channel.setLockIcon(R.drawable.lock_fully);
                            } else {
                                channel.setLockIcon(R.drawable.lock_empty);
                            }

                            // Same current and next lookup as searchChannels, matching "ch"
                            // against the stored id. A null epgArray throws here and is only
                            // printed, so the channel is still added without EPG.
                            try {
                                for (int y = 0; y < epgArray.length(); y++) {
                                    JSONObject epgObj = epgArray.getJSONObject(y);
                                    JSONObject epgNextObj;
                                    if(y<epgArray.length()-1){
                                        epgNextObj = epgArray.getJSONObject(y+1);
                                    }else{
                                        epgNextObj = epgArray.getJSONObject(y);
                                    }
                                    if (epgObj.getString("ch").equals(favorites.getString(0))) {
                                        Long currentT = System.currentTimeMillis() / 1000;
                                        Long startT = Long.valueOf(epgObj.getString("begintime"));
                                        Long endT = Long.valueOf(epgObj.getString("endtime"));
                                        if (currentT >= startT && currentT < endT) {
                                            channel.setCurrentTitle(epgObj.getString("title")); //program title
                                            //program time
                                            channel.setProgress(calcProgress(String.valueOf(startT), String.valueOf(endT)));
                                            channel.setCurrentStart(formatTime(startT));
                                            channel.setCurrentEnd(formatTime(endT));
                                            //next program
                                            channel.setNextTitle(epgNextObj.getString("title")); //program title
                                            channel.setNextStart(formatTime(Long.valueOf(epgNextObj.getString("begintime"))));
                                            channel.setNextEnd(formatTime(Long.valueOf(epgNextObj.getString("endtime"))));
                                        }
                                    }
                                }
                            } catch (Exception e) {

                                e.printStackTrace();
                            }
                            channelItems.add(channel);
                            allChannelItems.add(channel);

                        }
                        // channelCount is the number of favourites read.
                        channelCount = i;

                    } catch (Exception ex) {
                    }
                }
            });

            return params;
        }

        @Override
        protected void onProgressUpdate(String... values) {

        }

        @Override
        protected void onPostExecute(String[] dataVals) {
            channelAdapter.notifyDataSetChanged();
            channelDetailAdapter.notifyDataSetChanged();
            // dataVals is params and never null here, so the overlay closes on every run.
            if (dataVals != null) {
                epgLoading.setVisibility(View.GONE);
                channelAdapter.notifyDataSetChanged();
                searchBar.setVisibility(View.VISIBLE);


            }
        }

        @Override
        protected void onPreExecute() {
            channelItems.clear();
            allChannelItems.clear();
            epgLoading.setVisibility(View.VISIBLE);
            searchBar.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Loads programme data for one group off the UI thread. It then refreshes both channel
     * adapters and shows searchBar on the UI thread.
     */
    public class ChannelRefreshTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            // loadPrograms runs on the background thread and writes the programme fields into
            // channelAdapter's items.
            PlayerIPTV.this.loadPrograms(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {

            PlayerIPTV.this.channelAdapter.notifyDataSetChanged();
            PlayerIPTV.this.channelDetailAdapter.notifyDataSetChanged();

            PlayerIPTV.this.searchBar.setVisibility(View.VISIBLE);

            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
    }

    /**
     * Rebuilds categoryItems: it is cleared on the UI thread and refilled by loadCategories in the
     * background.
     */
    public class ClearAndLoadTask extends AsyncTask<String, String, Integer> {

        @Override
        protected Integer doInBackground(String... params) {

            loadCategories();

            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            categoryItems.clear();
        }
    }

	/**
	 * Reads the stored replay file into replayArray; a JSON error leaves an empty array.
	 */
	public class ReplayFetchTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				replayJson = new JSONObject(appGlobal.readJsonFile("replay"));
				replayArray = replayJson.getJSONArray("data");
			} catch (JSONException e) {
				replayArray = new JSONArray();

			}
			return null;
		}

		/**
		 * The parse task is started even when reading "replay" failed. In that case replayArray
		 * is empty.
		 */
		@Override
		protected void onPostExecute(String result) {
			try {
				new ReplayParseTask().execute();
			} catch (Exception e) {
				Log.v("replay", e.getLocalizedMessage());
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Collects the distinct day labels of replayArray, in order, into epgDays and epgDayKeys. A
	 * label is added whenever it differs from the previous entry's, so a day's entries must be
	 * adjacent or that day appears twice.
	 */
	public class ReplayParseTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
				try {
					itemCount = replayArray.length();
					// Start value that no formatDayDate label equals, so the first entry always
					// opens a day.
					String dateStart="00/00/0000";
					replayDayCount=0;
					epgDayKeys.clear();
					epgDays.clear();
					// one entry per distinct day of the replay list
					for (int i = 0; i < replayArray.length(); i++) {
						JSONObject replayItem = replayArray.getJSONObject(i);
							if(!dateStart.equals(formatDayDate(Long.valueOf(replayItem.getString("begintime"))))){
								EpgDay item = new EpgDay();

								item.setDate(formatDayDate(Long.valueOf(replayItem.getString("begintime"))));
								epgDays.add(item);
								dateStart=formatDayDate(Long.valueOf(replayItem.getString("begintime")));
								epgDayKeys.add(dateStart);
								replayDayCount++;
							}
					}


				} catch (JSONException ex) {
				}



			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Opens on the last day. With no days, index -1 makes get throw, which is caught and
			// logged.
			replayDayIndex=replayDayCount-1;
			try {

				 new ReplayDayTask().execute(String.valueOf(epgDayKeys.get(replayDayIndex)));
			} catch (Exception e) {
				Log.v("replay", e.getLocalizedMessage());
			}
			super.onPostExecute(result);
		}

	}

	/**
	 * Carousel adapter over replayItems. positions starts as 0 to n-1 and setupCarousel advances
	 * it when an item is centred. count is fixed at construction.
	 */
	private final class ReplayAdapter extends
			RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private final Context context;

		LayoutInflater inflater;
		Integer[] positions;
		public int count;

		ReplayAdapter(Context context) {
			this.context = context;

			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			positions = new Integer[replayItems.size()];
			count = replayItems.size();
			for (int s = 0; replayItems.size() > s; s++) {
				positions[s] = s;
			}

		}

		@Override
		public int getItemCount() {
			return count;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

			EpgViewHolder viewHolder = (EpgViewHolder) holder;

			// Binds by adapter position into replayItems. beginView is formatted, while endView
			// shows the raw endtime text.
			viewHolder.titleView.setText(replayItems.get(position).getTitle());
			viewHolder.linkView.setText(replayItems.get(position).getLink());
			viewHolder.beginView.setText(formatTime(Long.valueOf(replayItems.get(position)
					.getBeginTime())));
			viewHolder.endView.setText(replayItems.get(position).getEndTime());
			viewHolder.descView.setText(replayItems.get(position).getDescription());

			viewHolder.catView.setText(replayItems.get(position).getCategory());
			viewHolder.dateView.setText(replayItems.get(position).getBeginText());
			viewHolder.idView.setText(replayItems.get(position).getNumber());
			Glide

					.with(context).load(replayItems.get(position).getLogo())
					.placeholder(R.drawable.replay_logo).diskCacheStrategy(DiskCacheStrategy.ALL)
					.into(viewHolder.logoView);

		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			// Inflated without a parent, so the RecyclerView supplies default layout params for
			// the row.
			View view = inflater.inflate(R.layout.row_replay, null);

			return new EpgViewHolder(view);
		}

	}

	/**
	 * Fills replayItems with the programmes whose day label equals params[0], numbering from "0.
	 * ". It then shows the replay panel and rebuilds the carousel.
	 */
	public class ReplayDayTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				int count = 0;
				pageIndex = replayArray.length();
				for (int i = 0; i < replayArray.length(); i++) {

					JSONObject replayItem = replayArray.getJSONObject(i);
					// Keep only the programmes of the requested day
					if (params[0].equals(formatDayDate(Long.valueOf(replayItem
							.getString("begintime"))))) {
						ProgramItem programItem = new ProgramItem();
						// The first match is numbered "0. " because count is still 0.
						programItem.setNumber(count + ". ");
						programItem.setTitle(replayItem.getString("title"));
						programItem.setLink(replayItem.getString("link"));
						programItem.setLogo(replayItem.getString("logo"));
						programItem.setBeginText(replayItem
								.getString("begintime"));
						programItem
								.setEndTime(replayItem.getString("endtime"));
						programItem.setBeginTime(replayItem
								.getString("begintime"));

						programItem.setDescription(replayItem
								.getString("desc"));
						programItem.setCategory(replayItem.getString("cat"));

						replayItems.add(programItem);
						count++;
					}
				}
				// Only updated when the whole array parses; after a JSONException, replayItems keeps
				// the entries already added.
				replayProgramCount = count;
			} catch (JSONException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			replayPanel.setVisibility(View.VISIBLE);
			if (!replayListShown) {
				// The first opening centres the last programme; 12 programmes give replayPosition
				// 11.
				replayPosition = replayProgramCount - 1;
				replayListShown = true;
			} else
				replayPosition = 0;
			// The up arrow is hidden at the first day and the down arrow at the last, with
			// replayDayIndex as the day index.
			if (replayDayIndex == 0)
				btnUp.setVisibility(View.GONE);
			else
				btnUp.setVisibility(View.VISIBLE);
			if (replayDayIndex == (replayDayCount - 1))
				btnDown.setVisibility(View.GONE);
			else
				btnDown.setVisibility(View.VISIBLE);
			// A new adapter each time, sized to the refilled replayItems.
			ReplayAdapter carouselAdapter = new ReplayAdapter(
					getBaseContext());
			setupCarousel(carouselView, new CarouselLayoutManager(
					CarouselLayoutManager.HORIZONTAL, false), carouselAdapter);
			carouselView.requestFocus();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// Emptied on the UI thread before the background pass adds the day's programmes.
			replayItems.clear();
			super.onPreExecute();
		}
	}

	public class EpgViewHolder extends RecyclerView.ViewHolder {
		public TextView idView,titleView,beginView,endView,dateView,linkView,descView,catView;
		public ImageView logoView;

		/**
		 * Looks up the views of one replay row by id.
		 */
		public EpgViewHolder(View view) {
			super(view);
			idView = view.findViewById(R.id.id);
			titleView = view.findViewById(R.id.title);
			beginView = view.findViewById(R.id.begin);
			endView = view.findViewById(R.id.end);
			logoView = view.findViewById(R.id.logo);
			dateView = view.findViewById(R.id.date);
			linkView = view.findViewById(R.id.link);
			TextView durationView = view.findViewById(R.id.duration);
			descView = view.findViewById(R.id.desc);
			catView = view.findViewById(R.id.cat);
			// Tapping the logo opens PlayerReplay with the whole replayItems list and this holder's
			// j() value as "position".
			logoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent epgIntent = new Intent(PlayerIPTV.this, PlayerReplay.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("packageList_epg_replay",replayItems);
					epgIntent.putExtra("BUNDLE",bundle);
					epgIntent.putExtra("position", EpgViewHolder.this.getAdapterPosition());
					startActivity(epgIntent);
				}
			});
		}
	}

	// Horizontal swipes switch channels, vertical swipes hide the panels
	private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
		/**
		 * A fling counts when its main axis moves more than 100 pixels at more than 100 pixels per
		 * second.
		 */
		private static final int SWIPE_MIN_DISTANCE = 100;
		private static final int SWIPE_THRESHOLD_VELOCITY = 100;

		@Override
		public boolean onDown(MotionEvent e) {
			return false;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			boolean result = false;
			try {
				float diffY = e2.getY() - e1.getY();
				float diffX = e2.getX() - e1.getX();
				// The larger movement decides the axis. Example: dx 150 and dy 40 at 300 px/s is
				// horizontal, and a rightward fling goes to the next channel.
				if (Math.abs(diffX) > Math.abs(diffY)) {
					if (!(Math.abs(diffX) > SWIPE_MIN_DISTANCE)
							|| !(Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)) {
						return result;
					}
					if (diffX > 0) {
						showNextChannel();
					} else {
						showPreviousChannel();
					}
				} else {
					if (!(Math.abs(diffY) > SWIPE_MIN_DISTANCE)
							|| !(Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY)) {
						return result;
					}
					if (diffY > 0) {
						onSwitchStart();

					} else {
						onSwitchEnd();
					}
				}
				// true tells the detector that the fling was consumed.
				result = true;
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			return result;
		}
	}

	/**
	 * Reacts to ExoPlayer events. It rebuilds the track buttons when tracks change, switches the
	 * buffering and EPG overlays by playback state, and shows a failure message on errors.
	 */
	private class PlayerEventListener implements Player.EventListener {

		@Override
		public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
			// The buttons are rebuilt on every track change, since mapped track info can first
			// appear here.
			buildTrackButtons();
			if (trackGroups != lastSeenTrackGroups) {
				MappingTrackSelector.MappedTrackInfo trackInfo = trackSelector.getCurrentMappedTrackInfo();
				if (trackInfo != null) {
					trackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO);
					trackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO);
				}
				lastSeenTrackGroups = trackGroups;
			}
		}

		@Override
		public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
			// 4: playback ended
			if (playbackState == Player.STATE_ENDED){
				if (listContainer.getVisibility() == View.GONE && epgContainer.getVisibility() == View.GONE ) {
					epgFullscreenLayout.setVisibility(View.VISIBLE);
				}
			}
			// 2: buffering
			if (playbackState == Player.STATE_BUFFERING) {
				// Buffering shows the loading texts and overlay. In plain fullscreen the EPG
				// overlay shows until the ready state hides it.
				bufferingLayout.setVisibility(View.VISIBLE);
				infoLabel.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_play_loading));
				bufferingInfoFullscreen.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_play_loading));
				bufferingInfoFullscreen.setTextColor(getResources().getColor(R.color.yellow));
				infoLabel.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_play_loading));
				infoLabel.setTextColor(getResources().getColor(R.color.white));
				if(listContainer.getVisibility() == View.GONE && epgContainer.getVisibility() == View.GONE && fullscreenBouquetLayout.getVisibility() == View.GONE) {
					epgFullscreenLayout.setVisibility(View.VISIBLE);
				}

			}

			// 3: ready
			if (playbackState == Player.STATE_READY) {
				// Ready hides the buffering overlay. In plain fullscreen, the EPG overlay and the
				// track buttons hide after five seconds.
				bufferingLayout.setVisibility(View.GONE);
				bufferingInfoFullscreen.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_play_playing));
				bufferingInfoFullscreen.setTextColor(getResources().getColor(R.color.green));
				if(listContainer.getVisibility() == View.GONE && epgContainer.getVisibility() == View.GONE && fullscreenBouquetLayout.getVisibility() == View.GONE){
					epgFullscreenLayout.setVisibility(View.VISIBLE);
					epgFullscreenLayout.postDelayed(new Runnable() {
						@Override
						public void run() {
							epgFullscreenLayout.setVisibility(View.GONE);
							controlsRoot.setVisibility(View.GONE);
						}
					}, 5000L);
				}
			}
			// The buttons are rebuilt after every state change as well.
			buildTrackButtons();

		}

		@Override
		public void onPlayerError(ExoPlaybackException error) {
			// Errors only change the two status labels; the player is neither released nor retried
			// here.
			bufferingInfoFullscreen.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_play_failed));
			bufferingInfoFullscreen.setTextColor(getResources().getColor(R.color.rouge));
			infoLabel.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_play_failed));
			infoLabel.setTextColor(getResources().getColor(R.color.rouge));
		}
	}
}
