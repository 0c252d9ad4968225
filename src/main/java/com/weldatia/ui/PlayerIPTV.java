package com.weldatia.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.View;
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
import androidx.recyclerview.widget.RecyclerView;

import app.adapter.DetailedChannelAdapter;
import app.adapter.EpgAdapter;
import app.adapter.FilteredChannelAdapter;
import app.media.IptvDatabase;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener;
import com.azoft.carousellayoutmanager.CenterScrollListener;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.weldatia.R;
import com.weldatia.util.Global;
import f4.h_2;
import f4.i0_2;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import model.CategoryItem;
import model.ChannelDetail;
import model.ChannelEntry;
import model.ChannelItem;
import model.ChannelSource;
import model.EpgItem;
import model.PackageItem;
import model.ProgramItem;

import org.json.JSONArray;
import org.json.JSONObject;

import z4.u_2;

public class PlayerIPTV extends Activity implements View.OnClickListener, PlayerControlView.VisibilityListener {

    /**
     * These are static, so every instance shares them, and navigateBack hands them on to Menu when
     * leaving.
     */
    static String deviceModel;
    static String message;
    static String baseUrl;
    static String streamBaseUrl;
    static String primaryKey;
    static String secondaryKey;
    /**
     * Starts at -1, which matches no adapter position, so the first centered item always refreshes
     * the program details.
     */
    public static int selectedCarouselPosition = -1;
    static String activeCode;
    static String userId;
    static String serialNumber;
    private h_2 loadControl;
    Button searchButton;
    RelativeLayout rootLayout;
    TextView channelNameText;
    Button clearButton;
    RelativeLayout infoLayout;
    TextView channelNumberText;
    GestureDetector gestureDetector;
    RelativeLayout epgLayout;
    TextView programTitleText;
    SharedPreferences preferences;
    RelativeLayout replayLayout;
    TextView programTimeText;
    String currentChannelId;
    LinearLayout menuLayout;
    TextView programDescriptionText;
    SharedPreferences settingsPreferences;
    LinearLayout channelInfoLayout;
    TextView nextProgramText;
    int channelCount;
    LinearLayout favoriteLayout;
    TextView nextTimeText;
    int programCount;
    LinearLayout lockLayout;
    TextView clockText;
    LinearLayout replayButtonsLayout;
    LinearLayout optionsLayout;
    ImageView channelLogo;
    LinearLayout epgRowLayout;
    LinearLayout buttonsLayout;
    TextView dateText;
    String streamUrl;
    LinearLayout searchLayout;
    File cacheDir;
    LinearLayout errorLayout;
    String currentTime;
    File epgFile;
    LinearLayout loadingLayout;
    SimpleDateFormat dateFormat;
    File channelsFile;
    ListView bouquetListView;
    ProgressBar loadingProgress;
    String channelName;
    ListView channelListView;
    TextView loadingText;
    String channelLogoUrl;
    ListView subChannelListView;
    Button addFavoriteButton;
    String channelNumber;
    ListView favoriteListView;
    Button removeFavoriteButton;
    String epgChannelId;
    ListView detailListView;
    Button addLockButton;
    ProgramItem currentProgram;
    ListView settingsListView;
    Button removeLockButton;
    ProgramItem nextProgram;
    LinearLayout audioLayout;
    Button replayButton;
    ArrayList<ChannelEntry> channelEntries;
    LinearLayout subtitleLayout;
    Button audioButton;
    TextView programDescriptionView;
    TextView infoTitleText;
    Button subtitleButton;
    TextView programDirectorView;
    TextView infoTimeText;
    Button aspectButton;
    TextView programTitleView;
    TextView infoDescriptionText;
    Button closeButton;
    TextView programTimesView;
    TextView errorText;
    int audioTrackIndex;
    RecyclerView epgRecyclerView;
    TextView audioText;
    int subtitleTrackIndex;
    RecyclerView replayRecyclerView;
    TextView subtitleText;
    ArrayList<String> dayKeys;
    TextView aspectText;
    IptvDatabase database;
    ImageView leftArrow;
    TextView statusText;
    int retryCount;
    ImageView rightArrow;
    TextView versionText;
    String selectedDay;
    ProgressBar epgProgress;
    EditText searchInput;
    int carouselPosition;
    JSONObject channelJson;
    ImageView playIcon;
    int initialCarouselPosition;
    JSONObject epgJson;
    TextView epgEmptyText;
    String epgDate;
    JSONObject bouquetJson;
    ArrayList<EpgItem> epgItems;
    String replayUrl;
    JSONObject settingsJson;
    ArrayList<ChannelItem> bouquetItems;
    FrameLayout playerFrame;
    JSONArray channelArray;
    DetailedChannelAdapter bouquetAdapter;
    String categoryId;
    ArrayList<ChannelDetail> channelDetails;
    JSONArray epgArray;
    ArrayList<CategoryItem> categories;
    String subCategoryId;
    JSONArray bouquetArray;
    ArrayList<CategoryItem> subCategories;
    boolean isPlaying;
    int playPosition;
    JSONArray favoriteArray;
    FilteredChannelAdapter channelAdapter;
    TextView channelTitleText;
    JSONArray lockArray;
    FilteredChannelAdapter favoriteAdapter;
    ImageView favoriteIcon;
    int selectedPosition;
    ArrayList<PackageItem> packages;
    ImageView lockIcon;
    int channelPosition;
    EpgAdapter epgAdapter;
    TextView nowText;
    ArrayList<ChannelSource> channelSources;
    TextView nextText;
    TextView messageText;
    private PlayerView playerView;
    Global global;
    TextView durationText;
    LinearLayout controlsLayout;
    private LinearLayout playerControls;
    String playingUrl;
    TextView currentTimeText;
    FrameLayout rootFrame;
    private q5.i_2.a_2 dataSourceFactory;
    Handler handler;
    TextView replayDateView;
    LinearLayout bottomLayout;
    private i0_2 player;
    Runnable clockRunnable;
    private u_2 mediaSource;
    Long startTime;
    private n5.c_2 trackSelector;
    int activeListType;
    SearchView searchView;
    private n5.c_2.d_2 trackSelectorParameters;
    String searchQuery;
    private z4.l0_2 lastSeenTrackGroups;
    TextView searchResultText;
    Boolean firstLoad = Boolean.TRUE;
    boolean fullScreen = false;
    boolean replayMode = false;
    String pinCode = "";
    Boolean isPackSelected;
    Boolean isChannelList;
    Boolean isFavoriteOnly;
    String searchText;
    int focusIndex;
    Boolean isLocked;
    int selectedIndex;
    int channelIdx;
    int channelListCount;
    int epgIndex;
    boolean isMuted;
    Boolean isFavoriteAdded;
    int pageOffset;
    int pageNumber;
    int pageCount;
    String currentParentId;
    private boolean backPressedOnce;
    private boolean autoPlay;

    public PlayerIPTV() {
        isPackSelected = false;
        isChannelList = false;
        isFavoriteOnly = false;
        searchText = "";
        focusIndex = 0;
        isLocked = false;
        selectedIndex = 0;
        channelIdx = 0;
        channelListCount = 0;
        epgIndex = 0;
        isMuted = false;
        isFavoriteAdded = false;
        pageOffset = 0;
        pageNumber = 0;
        pageCount = 0;
        currentParentId = "";
        backPressedOnce = false;
        autoPlay = true;
    }


    /**
     * Handles Back one list level at a time. Unless isExit is true, the first press only shows a
     * hint and sets backPressedOnce; a second press within 1000 ms takes the step. Each step shows
     * exactly one list and stores its level in activeListType: 4 favorites, 3 sub-channels, 2
     * channels, 1 bouquets.
     */
    private void navigateBack(Boolean isExit) {
        if (!backPressedOnce && !isExit) {
            Toast.makeText(getBaseContext(), getResources().getString(R.string.press_back_again_to_return), Toast.LENGTH_SHORT).show();
            backPressedOnce = true;
            // The flag is cleared through the root frame after 1000 ms, so presses farther apart
            // than that each show the hint again.
            rootFrame.postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 1000);
        }
        else {
            // The controls stay hidden during the step. Only the level 5 and level 4 branches
            // reach the line that shows them again; every other branch returns with them still
            // hidden.
            controlsLayout.setVisibility(View.INVISIBLE);
            // From level 5, go back to the most specific level still selected: favorites first,
            // then sub-channels, then a chosen pack, otherwise the bouquet list.
            if (activeListType == 5){
                if(isFavoriteOnly) {
                    bouquetListView.setVisibility(View.GONE);
                    channelListView.setVisibility(View.GONE);
                    subChannelListView.setVisibility(View.GONE);
                    favoriteListView.setVisibility(View.VISIBLE);
                    detailListView.setVisibility(View.GONE);
                    activeListType = 4;
                }
                else if(isChannelList){
                    bouquetListView.setVisibility(View.GONE);
                    channelListView.setVisibility(View.GONE);
                    subChannelListView.setVisibility(View.VISIBLE);
                    favoriteListView.setVisibility(View.GONE);
                    detailListView.setVisibility(View.GONE);
                    activeListType = 3;
                }
                else if(isPackSelected) {
                    bouquetListView.setVisibility(View.GONE);
                    channelListView.setVisibility(View.VISIBLE);
                    subChannelListView.setVisibility(View.GONE);
                    favoriteListView.setVisibility(View.GONE);
                    detailListView.setVisibility(View.GONE);
                    activeListType = 2;
                }
                else {
                    bouquetListView.setVisibility(View.VISIBLE);
                    channelListView.setVisibility(View.GONE);
                    subChannelListView.setVisibility(View.GONE);
                    favoriteListView.setVisibility(View.GONE);
                    detailListView.setVisibility(View.GONE);
                    activeListType = 1;
                }
            } else if (activeListType == 4) {
                if(isChannelList) {
                    bouquetListView.setVisibility(View.GONE);
                    channelListView.setVisibility(View.GONE);
                    subChannelListView.setVisibility(View.VISIBLE);
                    favoriteListView.setVisibility(View.GONE);
                    detailListView.setVisibility(View.GONE);
                    activeListType = 3;
                }
                else if(isPackSelected) {
                    bouquetListView.setVisibility(View.GONE);
                    channelListView.setVisibility(View.VISIBLE);
                    subChannelListView.setVisibility(View.GONE);
                    favoriteListView.setVisibility(View.GONE);
                    detailListView.setVisibility(View.GONE);
                    activeListType = 2;
                }
                else {
                    bouquetListView.setVisibility(View.VISIBLE);
                    channelListView.setVisibility(View.GONE);
                    subChannelListView.setVisibility(View.GONE);
                    favoriteListView.setVisibility(View.GONE);
                    detailListView.setVisibility(View.GONE);
                    activeListType = 1;
                }
            } else if (activeListType == 4) {
                channelIdx = selectedIndex;
                bouquetAdapter = new DetailedChannelAdapter(this, R.layout.db_b_iptv_home, bouquetItems);
                bouquetListView.setAdapter(bouquetAdapter);
                new ChannelLoadTask().execute(String.valueOf(channelIdx));
                bouquetListView.setVisibility(View.GONE);
                channelListView.setVisibility(View.GONE);
                subChannelListView.setVisibility(View.VISIBLE);
                favoriteListView.setVisibility(View.GONE);
                detailListView.setVisibility(View.GONE);
                activeListType = 3;
                return;
            } else if (activeListType == 3) {
                // Reloads the channels for selectedIndex and rebuilds the bouquet adapter over
                // bouquetItems before the channel list is shown.
                channelIdx = selectedIndex;
                bouquetAdapter = new DetailedChannelAdapter(this, R.layout.db_b_iptv_home, bouquetItems);
                bouquetListView.setAdapter(bouquetAdapter);
                new ChannelLoadTask().execute(String.valueOf(channelIdx));
                bouquetListView.setVisibility(View.GONE);
                channelListView.setVisibility(View.VISIBLE);
                subChannelListView.setVisibility(View.GONE);
                favoriteListView.setVisibility(View.GONE);
                detailListView.setVisibility(View.GONE);
                activeListType = 2;
                return;
            } else if (activeListType == 2) {
                // At the top level no channel group is selected, so the index restarts at 0.
                channelIdx = 0;
                bouquetAdapter = new DetailedChannelAdapter(this, R.layout.db_b_iptv_home, bouquetItems);
                bouquetListView.setAdapter(bouquetAdapter);
                bouquetListView.setVisibility(View.VISIBLE);
                channelListView.setVisibility(View.GONE);
                subChannelListView.setVisibility(View.GONE);
                favoriteListView.setVisibility(View.GONE);
                detailListView.setVisibility(View.GONE);
                // When home items are stored, the bouquet list is cleared and reloaded; otherwise
                // the channels for group 0 are loaded instead.
                if(database.hasHomeItems()) {
                    bouquetAdapter.clear();
                    new BouquetLoadTask().execute();
                } else
                    new ChannelLoadTask().execute(String.valueOf(channelIdx));
                // The Favorites group with id "-9999" is appended to bouquetItems after the load
                // task has been started, so the append runs alongside that task rather than after
                // it.
                ChannelItem cGroup = new ChannelItem();
                cGroup.setId("-9999");
                cGroup.setName("Favorites");
                cGroup.setImageUrl("android.resource://" + getPackageName() + "/2131230944");
                cGroup.setStatus("1");
                cGroup.setSwitchState("0");
                cGroup.setIcon(R.drawable.home);
                cGroup.setSwitchIcon(R.drawable.switch_empty);
                cGroup.setLockIcon(R.drawable.lock_empty);
                cGroup.setLockState("0");
                bouquetItems.add(cGroup);
                activeListType = 1;
                return;
            } else {
                releaseSession();
                Intent intent = new Intent(this, Menu.class);
                intent.putExtra("ACTIVECODE", activeCode);
                intent.putExtra("UID", userId);
                intent.putExtra("SERIAL", serialNumber);
                intent.putExtra("MODEL", deviceModel);
                intent.putExtra("MSG", message);
                startActivity(intent);
                finish();
                return;
            }
            // Only levels 5 and 4 reach this line, because every other branch returns before it.
            controlsLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wires D-pad focus for whichever favorite/lock button pair is visible. The favorite button
     * sits above the lock button: down from favorite and up from lock link the pair, and every
     * other direction points back at the same button, so focus cannot move sideways out of it. The
     * blocks run in order, so if more than one pair matches, the last matching block wins.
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
     * valueStart is in epoch seconds and is scaled to milliseconds for Date; for example, 90
     * becomes 90000. A null argument throws NullPointerException on unboxing. The output uses the
     * device's default locale and time zone.
     */
    private String formatDayDate(Long valueStart) {
        long epochValue = valueStart * 1000;
        Date epochStart = new Date(epochValue);
        String day = new SimpleDateFormat("EEE, d MMM").format(epochStart);
        return day;
    }

    /**
     * Uses the same seconds-to-milliseconds rule as formatDayDate and prints 24-hour hours and
     * minutes. For example, 3600 seconds is 01:00 UTC, shown in the device time zone.
     */
    private String formatTime(Long valueStart) {
        long epochValue = valueStart * 1000;
        Date epochStart = new Date(epochValue);
        String dateTimeStart = new SimpleDateFormat("HH:mm").format(epochStart);
        return dateTimeStart;
    }

    /**
     * Builds the replay carousel over epgItems. The adapter position indexes epgItems directly, so
     * the adapter must never report more items than epgItems holds.
     */
    private void setupCarousel(final RecyclerView rehcyclerView, CarouselLayoutManager carouselLayoutManager, final ReplayAdapter adapter) {

        carouselLayoutManager.n2(new CarouselZoomPostLayoutListener());
        rehcyclerView.setLayoutManager(carouselLayoutManager);
        rehcyclerView.setHasFixedSize(true);
        rehcyclerView.setAdapter(adapter);
        rehcyclerView.o1(initialCarouselPosition);

        rehcyclerView.l(new CenterScrollListener());
        carouselLayoutManager.P1(new CarouselLayoutManager.OnCenterItemSelectionListener() {
            @Override
            public void onCenterItemChanged(final int position) {
                if (selectedCarouselPosition != position) {
                    // The formula adds one list length to the stored slot value. With 5 items, 7
                    // becomes 7 % 5 + (7 / 5 + 1) * 5 = 2 + 10 = 12. An empty epgItems makes this
                    // divide by zero and throw ArithmeticException.
                    int repeat = adapter.positions[position];
                    // move the slot one full round further through the list
                    adapter.positions[position] = repeat % epgItems.size() +
                            (repeat / epgItems.size() + 1) * epgItems.size();
                    adapter.notifyItemChanged(position);
                    carouselPosition = position;
                    String duration = "";
                    // If the duration cannot be computed, the parentheses in the time line are
                    // left empty instead of aborting the update.
                    try {
                        duration = formatDuration(epgItems.get(position).getStart(), epgItems.get(position).getEnd());
                    } catch (Exception ex) {}

                    programTitleView.setText(epgItems.get(position).getTitle());
                    programDescriptionView.setText(epgItems.get(position).getDescription());
                    programTimesView.setText(String.format("%s - %s (%s) ",
                            formatTime(Long.valueOf(epgItems.get(position).getStart())),
                            formatTime(Long.valueOf(epgItems.get(position).getEnd())), duration));
                    programDirectorView.setText(epgItems.get(position).getDirector());
                    replayDateView.setText(formatDayDate(Long.valueOf(epgItems.get(position).getDate())));
                }
                // The key listener is replaced on every center change, even when the position is
                // unchanged, so Enter always opens the replay at the latest centered position.
                rehcyclerView.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View view, int i, KeyEvent keyEvent) {
                        if (i == KeyEvent.KEYCODE_ENTER || i == KeyEvent.KEYCODE_DPAD_CENTER) {
                            // Only key-down starts PlayerReplay, so the matching key-up does not
                            // open it a second time.
                            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                                Intent intent = new Intent(PlayerIPTV.this, PlayerReplay.class);
                                Bundle args = new Bundle();
                                args.putSerializable("packageList_epg_replay", epgItems);
                                intent.putExtra("BUNDLE", args);
                                intent.putExtra("position", position);
                                startActivity(intent);
                            }
                        }
                        // Returning false lets the key event continue on to the RecyclerView's own
                        // handling.
                        return false;
                    }
                });
            }
        });
    }
}
