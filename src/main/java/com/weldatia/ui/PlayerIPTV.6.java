package com.weldatia.ui;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.weldatia.util.Global;
import app.adapter.DetailedChannelAdapter;
import app.media.IptvDatabase;
import model.ChannelEntry;
import model.ChannelItem;
import playback.PlaybackHelper;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Player screen driven by a remote. Each key's effect depends on which panels are visible, so
 * onKeyDown reads view visibility as its state. A new panel needs a place in each key's checks.
 */
public class PlayerIPTV extends Activity implements View.OnClickListener, PlayerControlView.c_2 {
    Button backButton;
    RelativeLayout topBar;
    RelativeLayout bottomPanel;
    TextView currentInfo;
    TextView nextInfo;
    RelativeLayout topBar2;
    TextView currentTimeStart;
    LinearLayout categoryPanel;
    TextView controlsLabel;
    LinearLayout categoryBar;
    TextView guideLabel;
    LinearLayout listContainer;
    TextView headerSubtitle;
    int headerCount;
    LinearLayout bottomBox;
    LinearLayout channelInfoLeft;
    LinearLayout bottomControls;
    LinearLayout bottomRow;
    LinearLayout categoryPanel2;
    LinearLayout controlsLayout;
    LinearLayout epgInfoContainer;
    LinearLayout channelPanel;
    ListView categoryList;
    ProgressBar epgProgressBar;
    ListView channelList;
    TextView epgProgressText;
    ListView channelListView;
    ListView channelList3;
    ListView channelList2;
    ListView channelsDetailListView;
    LinearLayout epgFullscreenLayout;
    TextView channelNameEpgFullscreen;
    TextView channelNameGroupFullscreen;
    TextView currentInfoFullscreen;
    /**
     * Upper bound for channel stepping and for paging channelList2 and channelsDetailListView.
     * Stepping assumes it matches the size of channelItems.
     */
    int channelCount2;
    RecyclerView carouselView;
    TextView currentTimeStartFullscreen;
    int bouquetCount;
    TextView currentTimeEndFullscreen;
    TextView castText;
    IptvDatabase channelDatabase;
    TextView directorText;
    int selectedIndex;
    TextView languageText;
    ProgressBar epgProgressBar2;
    EditText passwordField;
    JSONObject configJson;
    int lastHeaderIndex;
    JSONObject groupJson;
    /**
     * "1" makes channels with the full lock icon ask for a PIN before their info is shown.
     */
    String parentalLock;
    JSONObject channelInfoJson;
    String currentUrl;
    JSONObject epgJson;
    ArrayList<ChannelItem> groupItems;
    FrameLayout fullscreenBouquetLayout;
    DetailedChannelAdapter bouquetAdapter;
    ArrayList<ChannelEntry> channelItems;
    JSONArray epgArray;
    JSONArray epgArray2;
    JSONArray replayArray;
    ImageView logoImage;
    int pageIndex;
    int currentIndex;
    TextView bouquetName;
    private PlayerView playerView;
    Global appGlobal;
    TextView stationTitle;
    LinearLayout controlsLayout2;
    private LinearLayout carouselPanel;
    private q5.i_2.a_2 playbackListener;
    private PlaybackHelper trackSelector;
    /**
     * Selects which list right and left page: 1 categoryList, 2 channelList, 3 channelListView, 4
     * channelList3, 5 channelList2. Any other value makes those keys do nothing.
     */
    int activeListType;
    SearchView searchView;
    Boolean autoPlay = Boolean.TRUE;
    boolean initialized = false;
    boolean active = false;
    String currentChannelName = "";
    /**
     * Position in channelItems of the channel stepped to, kept equal to selectedIndex on every
     * step.
     */
    int channelPosition;
    Boolean isPasswordPending;
    int groupIndex;
    Boolean homeEnabled;
    int loadProgress;

    /**
     * Loads programme data for one group off the UI thread. It then refreshes both channel
     * adapters and shows controlsLayout2 on the UI thread.
     */
    public class ChannelRefreshTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            // params[0] is the group index as text. loadPrograms runs off the UI thread, so it
            // must not touch views.
            PlayerIPTV.this.loadPrograms(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(String str) {

            PlayerIPTV.this.channelAdapter.notifyDataSetChanged();
            PlayerIPTV.this.channelDetailAdapter.notifyDataSetChanged();

            PlayerIPTV.this.controlsLayout2.setVisibility(View.VISIBLE);

            super.onPostExecute(str);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        if (i == KeyEvent.KEYCODE_BACK) {
            // Back from fullscreen bouquet
            if (fullscreenBouquetLayout.getVisibility() == View.VISIBLE) {
                fullscreenBouquetLayout.setVisibility(View.GONE);
                searchView.setVisibility(View.VISIBLE);
                return true;
            }

            // Lists hidden means fullscreen playback. Back closes one overlay per press, in this
            // order. Only when none is open does it bring the channel list back.
            if (listContainer.getVisibility() == View.GONE && bottomControls.getVisibility() == View.GONE) {

                if (epgInfoContainer.getVisibility() == View.VISIBLE) {
                    epgInfoContainer.setVisibility(View.GONE);
                } else if (channelPanel.getVisibility() == View.VISIBLE) {
                    channelPanel.setVisibility(View.GONE);
                } else if (carouselPanel.getVisibility() == View.VISIBLE) {
                    carouselPanel.setVisibility(View.GONE);
                } else if (epgFullscreenLayout.getVisibility() == View.VISIBLE) {
                    epgFullscreenLayout.setVisibility(View.GONE);
                } else {

                    // Without an "epg" file the toast is shown, and the panel below is still
                    // filled from the entry already held in channelItems.
                    if ((PlayerIPTV.this.appGlobal).hasJsonFile("epg")) {
                        (new ChannelRefreshTask()).execute(new String[]{String.valueOf(groupIndex)});
                    } else {
                        Toast.makeText(PlayerIPTV.this.getBaseContext(), "no epg was found", Toast.LENGTH_SHORT).show();
                    }
                    // selectedIndex must be a valid index into channelItems.
                    ChannelEntry channelItem = PlayerIPTV.this.channelItems.get(selectedIndex);

                    // Missing titles fall back to the no-EPG string and missing times to "00:00".
                    // The fullscreen copies of the next programme are castText, directorText and
                    // languageText. controlsLabel carries the current end, and guideLabel and
                    // headerSubtitle the next start and end.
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

                        PlayerIPTV.this.controlsLabel.setText(channelItem.getCurrentEnd());
                        PlayerIPTV.this.currentTimeEndFullscreen.setText(channelItem.getCurrentEnd());
                    } else {
                        PlayerIPTV.this.currentTimeEndFullscreen.setText("00:00");
                        PlayerIPTV.this.controlsLabel.setText("00:00");
                    }


                    if (channelItem.getNextTitle() != null) {

                        PlayerIPTV.this.nextInfo.setText(channelItem.getNextTitle());
                        PlayerIPTV.this.castText.setText(channelItem.getNextTitle());

                    } else {
                        PlayerIPTV.this.castText.setText(PlayerIPTV.this.getResources().getString(com.weldatia.R.string.DB_List_epg_player_exo_java_no_epg));
                        PlayerIPTV.this.nextInfo.setText(PlayerIPTV.this.getResources().getString(com.weldatia.R.string.DB_List_epg_player_exo_java_no_epg));
                    }


                    if (channelItem.getNextStart() != null) {

                        PlayerIPTV.this.guideLabel.setText(channelItem.getNextStart());
                        PlayerIPTV.this.directorText.setText(channelItem.getNextStart());
                    } else {
                        PlayerIPTV.this.directorText.setText("00:00");
                        PlayerIPTV.this.guideLabel.setText("00:00");
                    }


                    if (channelItem.getNextEnd() != null) {

                        PlayerIPTV.this.headerSubtitle.setText(channelItem.getNextEnd());
                        PlayerIPTV.this.languageText.setText(channelItem.getNextEnd());
                    } else {

                        PlayerIPTV.this.languageText.setText("00:00");
                        PlayerIPTV.this.headerSubtitle.setText("00:00");
                    }


                    // Zero is written too, so a previous channel's progress does not remain.
                    // setProgress with animation exists only from API 24, so below that neither
                    // bar nor the percentage text changes.
                    if (channelItem.getProgress() != 0) {

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            PlayerIPTV.this.epgProgressBar.setProgress(channelItem.getProgress(), true);
                            PlayerIPTV.this.epgProgressBar2.setProgress(channelItem.getProgress(), true);
                            PlayerIPTV.this.epgProgressText.setText(channelItem.getProgress() + "%");
                        }
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            PlayerIPTV.this.epgProgressBar.setProgress(0, true);
                            PlayerIPTV.this.epgProgressBar2.setProgress(0, true);
                            PlayerIPTV.this.epgProgressText.setText("0%");
                        }
                    }

                    // Posted so it runs after this handler has made listContainer visible, because
                    // focus cannot go to a list inside a hidden parent.
                    PlayerIPTV.this.channelList2.post(new Runnable() {
                        @Override
                        public void run() {
                            PlayerIPTV.this.channelList2.requestFocus();
                            channelList2.smoothScrollToPosition(selectedIndex);
                            channelList2.setSelection(selectedIndex);
                        }
                    });
                    // Keeps the player's own controller hidden while the lists are up.
                    PlayerIPTV.this.playerView.setUseController(false);
                    listContainer.setVisibility(View.VISIBLE);

                    bottomControls.setVisibility(View.VISIBLE);
                    // Shown lists use padding and margins of 10, and hiding them sets both back to
                    // 0. The two must be changed together.
                    categoryBar.setPadding(10, 10, 10, 10);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) PlayerIPTV.this.bottomBox.getLayoutParams();
                    layoutParams.setMargins(10, 0, 10, 10);
                    PlayerIPTV.this.bottomBox.setLayoutParams(layoutParams);
                    PlayerIPTV.this.controlsLayout2.setVisibility(View.VISIBLE);
                    return false;
                }
            } else if (bottomPanel.getVisibility() == View.VISIBLE) {
                bottomPanel.setVisibility(View.GONE);
            } else {
                // With the lists shown, back closes categoryPanel2, then controlsLayout, and only
                // then leaves through navigateBack(TRUE).
                if (categoryPanel2.getVisibility() == View.VISIBLE) {
                    categoryPanel2.setVisibility(View.GONE);
                } else if (controlsLayout.getVisibility() == View.VISIBLE) {
                    controlsLayout.setVisibility(View.GONE);
                } else {
                    navigateBack(Boolean.TRUE);
                }


                // Runs after whichever of the three branches above was taken, not only after
                // navigateBack, so closing categoryPanel2 also resets to the home categories.
                // homeEnabled is a Boolean unboxed here, so it must be set before back is pressed.
                if (homeEnabled) {
                    groupIndex = 0;
                    bouquetAdapter = new DetailedChannelAdapter(PlayerIPTV.this, com.weldatia.R.layout.db_b_iptv_home, groupItems);
                    categoryList.setAdapter(bouquetAdapter);
                    categoryList.setVisibility(View.VISIBLE);

                    channelList.setVisibility(View.GONE);
                    channelListView.setVisibility(View.GONE);
                    channelList3.setVisibility(View.GONE);
                    channelList2.setVisibility(View.GONE);


                    if (channelDatabase.hasHomeItems()) {


                        bouquetAdapter.clear();
                        (new BouquetLoadTask()).execute();

                    } else {
                        (new ChannelLoadTask()).execute(new String[]{String.valueOf(groupIndex)});
                    }


                    ChannelItem group = new ChannelItem();
                    group.setId("-9999");
                    group.setName("Favorites");
                    group.setImageUri("android.resource://" + PlayerIPTV.this.getPackageName() + "/2131230944");
                    group.setActiveFlag("1");
                    group.setSelectedFlag("0");
                    group.setHomeIcon(com.weldatia.R.drawable.home);
                    group.setSwitchIcon(com.weldatia.R.drawable.switch_empty);
                    group.setLockIcon(com.weldatia.R.drawable.lock_empty);
                    group.setParentalFlag("0");
                    // Runs on the UI thread before either load task's onPostExecute, since that is
                    // delivered to this same thread only after the handler returns.
                    groupItems.add(group);

                    // From here on, right and left page categoryList.
                    activeListType = 1;
                }
            }
            return false;
        } else if (i == KeyEvent.KEYCODE_DPAD_DOWN) {

            // Down and up do nothing here while the fullscreen bouquet is shown.
            if (fullscreenBouquetLayout.getVisibility() == View.VISIBLE) {
                return false;
            } else if (listContainer.getVisibility() == View.GONE && bottomControls.getVisibility() == View.GONE && epgInfoContainer.getVisibility() == View.GONE && channelPanel.getVisibility() == View.GONE) {

                playerView.setUseController(false);
                // Wrap around to the last channel
                channelPosition = channelPosition == 0 ? channelCount2 : channelPosition;
                // Down steps to the previous channel and wraps from the first to the last. With
                // channelCount2 = 50, position 0 becomes 49 and position 10 becomes 9.
                // channelCount2 must be at least 1, or the get below is asked for index -1 and
                // throws.
                channelPosition = channelPosition - 1;
                selectedIndex = channelPosition;


                // Locked channel: ask for the PIN first
                if (channelItems.get(channelPosition).getLockIcon() == com.weldatia.R.drawable.lock_fully && parentalLock.equals("1")) {

                    // A channel with the full lock icon asks for the PIN only while parentalLock
                    // is "1", and parentalLock must be non-null or the check throws. On this path
                    // showChannelInfo is not called, releaseSession is, and isPasswordPending
                    // marks the prompt as open.
                    listContainer.setVisibility(View.VISIBLE);
                    bottomControls.setVisibility(View.VISIBLE);
                    categoryBar.setPadding(10, 10, 10, 10);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) PlayerIPTV.this.bottomBox.getLayoutParams();
                    layoutParams.setMargins(10, 0, 10, 10);
                    PlayerIPTV.this.bottomBox.setLayoutParams(layoutParams);
                    bottomPanel.setVisibility(View.VISIBLE);
                    // requestFocus does not take in touch mode unless the view is focusable in
                    // touch mode, so this line must come first.
                    passwordField.setFocusableInTouchMode(true);
                    passwordField.requestFocus();
                    getBaseContext();
                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(passwordField, InputMethodManager.SHOW_IMPLICIT);
                    passwordField.setText("");
                    selectedIndex = channelPosition;
                    isPasswordPending = Boolean.TRUE;

                    releaseSession();

                } else {
                    // Channel code "ch0000" hides the info block with INVISIBLE, which keeps its
                    // space so the layout does not shift.
                    if (PlayerIPTV.this.channelItems.get(channelPosition).getChannelCode().equals("ch0000")) {
                        PlayerIPTV.this.channelInfoLeft.setVisibility(View.INVISIBLE);
                        PlayerIPTV.this.bottomRow.setVisibility(View.INVISIBLE);
                    } else {
                        PlayerIPTV.this.channelInfoLeft.setVisibility(View.VISIBLE);
                        PlayerIPTV.this.bottomRow.setVisibility(View.VISIBLE);
                    }
                    showChannelInfo((PlayerIPTV.this.channelItems.get(channelPosition)).getChannelId(), channelItems.get(channelPosition).getChannelName(), channelItems.get(channelPosition).getLogo(), channelItems.get(channelPosition).getNumber(), channelItems.get(channelPosition).getGroupName(), channelItems.get(channelPosition).getCurrentTitle(), channelItems.get(channelPosition).getCurrentStart(), channelItems.get(channelPosition).getCurrentEnd(), channelItems.get(channelPosition).getProgress(), channelItems.get(channelPosition).getNextTitle(), channelItems.get(channelPosition).getNextStart(), channelItems.get(channelPosition).getNextEnd(), channelItems.get(channelPosition).getDescription(), channelItems.get(channelPosition).getChannelCode());
                }
                // Runs for locked and unlocked channels alike, so currentChannelName holds the id
                // of the channel just stepped to, even before its PIN is entered.
                channelNameEpgFullscreen.setText(channelItems.get(channelPosition).getChannelName());
                currentChannelName = (channelItems.get(channelPosition)).getChannelId();
            } else if (PlayerIPTV.this.channelPanel.getVisibility() == View.VISIBLE) {
                // With channelPanel open, down calls playNextChannel and up calls
                // playPreviousChannel. In plain fullscreen, down moves to the lower position
                // instead.
                playNextChannel();
            } else if (PlayerIPTV.this.bottomPanel.getVisibility() == View.VISIBLE) {
                setFocusOrder();
            } else if (PlayerIPTV.this.categoryPanel2.getVisibility() == View.GONE) {
                channelList2.smoothScrollToPosition((channelCount2 - 1));
                channelList2.setSelection((channelCount2 - 1));
            } else {
                updateFocusLinks();
            }
            return false;
        } else if (i == KeyEvent.KEYCODE_DPAD_UP) {
            if (fullscreenBouquetLayout.getVisibility() == View.VISIBLE) {
                return false;
            } else if (listContainer.getVisibility() == View.GONE && bottomControls.getVisibility() == View.GONE && epgInfoContainer.getVisibility() == View.GONE && channelPanel.getVisibility() == View.GONE) {

                playerView.setUseController(false);

                // Wrap around to the first channel
                if (channelPosition == channelCount2 - 1) {
                    // Up steps to the next channel and wraps from the last to the first. With
                    // channelCount2 = 50, position 49 becomes 0. On both paths channelPosition and
                    // selectedIndex are left equal.
                    channelPosition = 0;
                } else {
                    channelPosition = channelPosition + 1;
                }
                selectedIndex = channelPosition;


                // Locked channel: ask for the PIN first
                if (channelItems.get(channelPosition).getLockIcon() == com.weldatia.R.drawable.lock_fully && parentalLock.equals("1")) {

                    listContainer.setVisibility(View.VISIBLE);
                    bottomControls.setVisibility(View.VISIBLE);
                    categoryBar.setPadding(10, 10, 10, 10);
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) PlayerIPTV.this.bottomBox.getLayoutParams();

                    layoutParams.setMargins(10, 0, 10, 10);
                    PlayerIPTV.this.bottomBox.setLayoutParams(layoutParams);

                    bottomPanel.setVisibility(View.VISIBLE);
                    passwordField.setFocusableInTouchMode(true);
                    passwordField.requestFocus();
                    getBaseContext();

                    ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(passwordField, InputMethodManager.SHOW_IMPLICIT);
                    passwordField.setText("");
                    selectedIndex = channelPosition;
                    isPasswordPending = Boolean.TRUE;

                    releaseSession();

                } else {


                    if (channelItems.get(channelPosition).getChannelCode().equals("ch0000")) {
                        channelInfoLeft.setVisibility(View.INVISIBLE);
                        bottomRow.setVisibility(View.INVISIBLE);
                    } else {
                        channelInfoLeft.setVisibility(View.VISIBLE);
                        bottomRow.setVisibility(View.VISIBLE);
                    }
                    showChannelInfo((channelItems.get(channelPosition)).getChannelId(), channelItems.get(channelPosition).getChannelName(), channelItems.get(channelPosition).getLogo(), channelItems.get(channelPosition).getNumber(), channelItems.get(channelPosition).getGroupName(), channelItems.get(channelPosition).getCurrentTitle(), channelItems.get(channelPosition).getCurrentStart(), channelItems.get(channelPosition).getCurrentEnd(), channelItems.get(channelPosition).getProgress(), channelItems.get(channelPosition).getNextTitle(), channelItems.get(channelPosition).getNextStart(), channelItems.get(channelPosition).getNextEnd(), channelItems.get(channelPosition).getDescription(), channelItems.get(channelPosition).getChannelCode());

                }

                channelNameEpgFullscreen.setText(channelItems.get(channelPosition).getChannelName());
                currentChannelName = (channelItems.get(channelPosition)).getChannelId();
            } else if (channelPanel.getVisibility() == View.VISIBLE) {
                playPreviousChannel();
            } else if (bottomPanel.getVisibility() == View.VISIBLE) {
                setFocusOrder();
            } else if (categoryPanel2.getVisibility() == View.GONE) {
                channelList2.smoothScrollToPosition(0);
                channelList2.setSelection(0);
            } else {
                updateFocusLinks();
            }
            return false;
        } else if (i != KeyEvent.KEYCODE_DPAD_CENTER && i != KeyEvent.KEYCODE_ENTER) {
            if (i != KeyEvent.KEYCODE_MENU && i != KeyEvent.KEYCODE_MENU) {
                if (i == KeyEvent.KEYCODE_MENU) {
                    if (active) {
                        playerView.setUseController(true);

                        listContainer.setVisibility(View.GONE);
                        bottomControls.setVisibility(View.GONE);
                        categoryBar.setPadding(0, 0, 0, 0);
                        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) PlayerIPTV.this.bottomBox.getLayoutParams();
                        layoutParams.setMargins(0, 0, 0, 0);
                        PlayerIPTV.this.bottomBox.setLayoutParams(layoutParams);
                    }
                    return true;

                } else if (i == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    if (listContainer.getVisibility() == View.GONE && bottomControls.getVisibility() == View.GONE) {

                        if (carouselPanel.getVisibility() == View.GONE && epgInfoContainer.getVisibility() == View.GONE && channelPanel.getVisibility() == View.GONE) {
                            if (listContainer.getVisibility() == View.GONE && bottomControls.getVisibility() == View.GONE) {
                                // In plain fullscreen with nothing open, right shows the carousel
                                // with the EPG overlay, which hides itself after 5 s.
                                if (fullscreenBouquetLayout.getVisibility() == View.GONE) {
                                    backButton.requestFocus();
                                    carouselPanel.setVisibility(View.VISIBLE);
                                    epgFullscreenLayout.setVisibility(View.VISIBLE);
                                    // Each press queues its own hide and none is cancelled, so an
                                    // earlier one can close the overlay less than 5 s after a
                                    // later press.
                                    epgFullscreenLayout.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            epgFullscreenLayout.setVisibility(View.GONE);
                                        }
                                    }, 5000L);
                                    return false;
                                }

                                // With the fullscreen bouquet open, right pages
                                // channelsDetailListView six rows down, clamped to channelCount2 -
                                // 1. getSelectedItemPosition is -1 when nothing is selected, which
                                // lands on row 5.
                                int channelScroll = channelsDetailListView.getSelectedItemPosition() + 6;
                                if (channelScroll >= channelCount2) {
                                    channelsDetailListView.smoothScrollToPosition((channelCount2 - 1));
                                    channelsDetailListView.setSelection((channelCount2 - 1));
                                } else {
                                    channelsDetailListView.smoothScrollToPosition(channelScroll);
                                    channelsDetailListView.setSelection(channelScroll);
                                }
                                return false;
                            } else {
                                if (PlayerIPTV.this.bottomPanel.getVisibility() == View.VISIBLE) {
                                    setFocusOrder();
                                    return false;
                                } else if (PlayerIPTV.this.categoryPanel2.getVisibility() == View.GONE) {
                                    channelList2.smoothScrollToPosition(0);
                                    channelList2.setSelection(0);
                                    return false;
                                }
                            }
                        } else {
                            // With an overlay open, right only moves the carousel header, and only
                            // while channelPanel is shown. The other overlays swallow the key.
                            if (channelPanel.getVisibility() == View.VISIBLE) {
                                // Stops at headerCount, so lastHeaderIndex ranges over
                                // 0..headerCount inclusive. Left stops at 0.
                                if (lastHeaderIndex < headerCount) {
                                    lastHeaderIndex = lastHeaderIndex + 1;
                                    carouselView.o1(lastHeaderIndex);
                                    return false;
                                }
                            }
                            return false;
                        }
                    } else {
                        if (PlayerIPTV.this.bottomPanel.getVisibility() == View.VISIBLE) {
                            setFocusOrder();
                            return false;
                        } else if (PlayerIPTV.this.categoryPanel2.getVisibility() == View.GONE) {
                            int index;
                            // Pages six rows at a time, clamped to the last row. With
                            // channelCount2 = 50, row 46 goes to 49 and row 20 to 26. channelList2
                            // is bounded by channelCount2, the other four lists by bouquetCount.
                            if (activeListType == 5) {
                                int channelScroll = channelList2.getSelectedItemPosition() + 6;
                                if (channelScroll >= channelCount2) {
                                    channelList2.smoothScrollToPosition((channelCount2 - 1));
                                    channelList2.setSelection((channelCount2 - 1));
                                } else {
                                    channelList2.smoothScrollToPosition(channelScroll);
                                    channelList2.setSelection(channelScroll);
                                }
                                return false;

                            } else if (activeListType == 1) {

                                index = categoryList.getSelectedItemPosition() + 6;
                                if (index >= bouquetCount) {
                                    categoryList.smoothScrollToPosition((bouquetCount - 1));
                                    categoryList.setSelection((bouquetCount - 1));
                                } else {
                                    categoryList.smoothScrollToPosition(index);
                                    categoryList.setSelection(index);
                                }
                                return false;

                            } else if (activeListType == 2) {

                                index = channelList.getSelectedItemPosition() + 6;
                                if (index >= bouquetCount) {
                                    channelList.smoothScrollToPosition((bouquetCount - 1));
                                    channelList.setSelection((bouquetCount - 1));
                                } else {
                                    channelList.smoothScrollToPosition(index);
                                    channelList.setSelection(index);
                                }
                                return false;

                            } else if (activeListType == 3) {

                                index = channelListView.getSelectedItemPosition() + 6;
                                if (index >= bouquetCount) {
                                    channelListView.smoothScrollToPosition((bouquetCount - 1));
                                    channelListView.setSelection((bouquetCount - 1));
                                } else {
                                    channelListView.smoothScrollToPosition(index);
                                    channelListView.setSelection(index);
                                }
                                return false;

                            } else if (activeListType == 4) {

                                index = channelList3.getSelectedItemPosition() + 6;
                                if (index >= bouquetCount) {
                                    channelList3.smoothScrollToPosition((bouquetCount - 1));
                                    channelList3.setSelection((bouquetCount - 1));
                                } else {
                                    channelList3.smoothScrollToPosition(index);
                                    channelList3.setSelection(index);
                                }
                                return false;

                            }
                            return false;

                        }
                    }
                    // Reached when the lists are shown with categoryPanel2 visible and no PIN
                    // panel.
                    updateFocusLinks();
                    return false;
                } else if (i == KeyEvent.KEYCODE_DPAD_LEFT) {
                    if (listContainer.getVisibility() == View.GONE && bottomControls.getVisibility() == View.GONE) {

                        if (carouselPanel.getVisibility() == View.GONE && epgInfoContainer.getVisibility() == View.GONE && channelPanel.getVisibility() == View.GONE) {
                            if (listContainer.getVisibility() == View.GONE && bottomControls.getVisibility() == View.GONE) {
                                // Left from plain fullscreen opens the channel list on the current
                                // channel, the same as back with no overlay open.
                                if (fullscreenBouquetLayout.getVisibility() == View.GONE) {
                                    epgFullscreenLayout.setVisibility(View.GONE);
                                    channelList2.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            PlayerIPTV.this.channelList2.requestFocus();
                                            channelList2.smoothScrollToPosition(selectedIndex);
                                            channelList2.setSelection(selectedIndex);
                                        }
                                    });
                                    PlayerIPTV.this.playerView.setUseController(false);
                                    listContainer.setVisibility(View.VISIBLE);
                                    bottomControls.setVisibility(View.VISIBLE);
                                    categoryBar.setPadding(10, 10, 10, 10);
                                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) PlayerIPTV.this.bottomBox.getLayoutParams();
                                    layoutParams.setMargins(10, 0, 10, 10);
                                    PlayerIPTV.this.bottomBox.setLayoutParams(layoutParams);
                                    PlayerIPTV.this.controlsLayout2.setVisibility(View.VISIBLE);
                                    return false;
                                }

                                // Same paging upwards, clamped to row 0. With no selection, -1 - 6
                                // also gives row 0.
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
                                if (PlayerIPTV.this.bottomPanel.getVisibility() == View.VISIBLE) {
                                    setFocusOrder();
                                    return false;
                                } else if (PlayerIPTV.this.categoryPanel2.getVisibility() == View.GONE) {
                                    channelList2.smoothScrollToPosition((channelCount2 - 1));
                                    channelList2.setSelection((channelCount2 - 1));
                                    return false;
                                }
                            }
                        } else {
                            if (channelPanel.getVisibility() == View.VISIBLE) {
                                if (lastHeaderIndex > 0) {
                                    lastHeaderIndex = lastHeaderIndex - 1;
                                    carouselView.o1(lastHeaderIndex);
                                    return false;
                                }
                            }
                            return false;
                        }
                    } else {
                        if (PlayerIPTV.this.bottomPanel.getVisibility() == View.VISIBLE) {
                            setFocusOrder();
                            return false;
                        } else if (PlayerIPTV.this.categoryPanel2.getVisibility() == View.GONE) {
                            int index;
                            if (activeListType == 5) {
                                // At row 0 of a channel list, left leaves the list through
                                // navigateBack(FALSE) instead of paging. categoryList (type 1) has
                                // no such step and stays at row 0.
                                if (channelList2.getSelectedItemPosition() == 0) {
                                    navigateBack(Boolean.FALSE);
                                    return false;
                                } else {
                                    // Pages six rows up, clamped to row 0: row 4 goes to 0, row 20
                                    // to 14.
                                    int channelScroll = channelList2.getSelectedItemPosition() - 6;
                                    if (channelScroll < 0) {
                                        channelList2.smoothScrollToPosition(0);
                                        channelList2.setSelection(0);
                                    } else {
                                        channelList2.smoothScrollToPosition(channelScroll);
                                        channelList2.setSelection(channelScroll);
                                    }
                                    return false;
                                }

                            } else if (activeListType == 1) {

                                index = categoryList.getSelectedItemPosition() - 6;
                                if (index < 0) {
                                    categoryList.smoothScrollToPosition(0);
                                    categoryList.setSelection(0);
                                } else {
                                    categoryList.smoothScrollToPosition(index);
                                    categoryList.setSelection(index);
                                }
                                return false;

                            } else if (activeListType == 2) {

                                if (channelList.getSelectedItemPosition() == 0) {
                                    navigateBack(Boolean.FALSE);
                                    return false;
                                } else {
                                    index = channelList.getSelectedItemPosition() - 6;
                                    if (index < 0) {
                                        channelList.smoothScrollToPosition(0);
                                        channelList.setSelection(0);
                                    } else {
                                        channelList.smoothScrollToPosition(index);
                                        channelList.setSelection(index);
                                    }
                                    return false;
                                }

                            } else if (activeListType == 3) {
                                if (channelListView.getSelectedItemPosition() == 0) {
                                    navigateBack(Boolean.FALSE);
                                    return false;
                                } else {
                                    index = channelListView.getSelectedItemPosition() - 6;
                                    if (index < 0) {
                                        channelListView.smoothScrollToPosition(0);
                                        channelListView.setSelection(0);
                                    } else {
                                        channelListView.smoothScrollToPosition(index);
                                        channelListView.setSelection(index);
                                    }
                                    return false;
                                }

                            } else if (activeListType == 4) {

                                if (channelList3.getSelectedItemPosition() == 0) {
                                    navigateBack(Boolean.FALSE);
                                    return false;
                                } else {
                                    index = channelList3.getSelectedItemPosition() - 6;

                                    if (index < 0) {
                                        channelList3.smoothScrollToPosition(0);
                                        channelList3.setSelection(0);
                                    } else {
                                        channelList3.smoothScrollToPosition(index);
                                        channelList3.setSelection(index);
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
                return super.onKeyDown(i, keyEvent);
            }

            // Menu key: hide the lists and show the carousel for a few seconds
            PlayerIPTV.this.listContainer.setVisibility(View.GONE);
            // Menu lands here from any state. It hides the lists, sets padding and margins to 0,
            // and shows the carousel with the EPG overlay for 5 s.
            PlayerIPTV.this.bottomControls.setVisibility(View.GONE);
            PlayerIPTV.this.categoryBar.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) PlayerIPTV.this.bottomBox.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            PlayerIPTV.this.bottomBox.setLayoutParams(layoutParams);
            PlayerIPTV.this.backButton.requestFocus();
            PlayerIPTV.this.carouselPanel.setVisibility(View.VISIBLE);
            PlayerIPTV.this.epgFullscreenLayout.setVisibility(View.VISIBLE);
            PlayerIPTV.this.epgFullscreenLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    epgFullscreenLayout.setVisibility(View.GONE);
                }
            }, 5000L);
            return false;

        } else {
            // Center and enter act only in plain fullscreen with no panel open. Elsewhere they
            // return false.
            if (PlayerIPTV.this.listContainer.getVisibility() == View.GONE && PlayerIPTV.this.bottomControls.getVisibility() == View.GONE && PlayerIPTV.this.epgInfoContainer.getVisibility() == View.GONE && PlayerIPTV.this.channelPanel.getVisibility() == View.GONE) {
                if (PlayerIPTV.this.epgFullscreenLayout.getVisibility() == View.VISIBLE) {
                    PlayerIPTV.this.epgFullscreenLayout.setVisibility(View.GONE);
                }
                PlayerIPTV.this.fullscreenBouquetLayout.setVisibility(View.VISIBLE);
                PlayerIPTV.this.channelsDetailListView.smoothScrollToPosition(selectedIndex);
                PlayerIPTV.this.channelsDetailListView.setSelection(selectedIndex);
                PlayerIPTV.this.channelsDetailListView.requestFocus();
                // The title is read from groupItems at loadProgress, so loadProgress must be a
                // valid index there.
                PlayerIPTV.this.bouquetName.setText((PlayerIPTV.this.groupItems.get(PlayerIPTV.this.loadProgress)).getName());
            }
        }
        return false;
    }
}
