package com.weldatia.ui;

import android.app.Activity;
import android.net.Uri;
import android.util.Log;
import android.view.Surface;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.weldatia.R;
import com.weldatia.util.Global;
import app.media.IptvDatabase;
import f4.h_2;
import f4.i0_2;
import f4.j_2;
import f4.x_2;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import models.CategoryItem;
import models.ChannelEntry;
import models.ChannelItem;
import models.EpgItem;
import models.SessionData;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.fetch.q_2;
import app.fetch.s_2;

import r5.j0_2;

import z4.d0_2;
import z4.r_2;
import z4.u_2;

/**
 * Activity that plays IPTV streams and fills category, channel and programme lists from JSON
 * arrays. Each row is marked with lock, favourite, home or replay state from IptvDatabase.
 */
@SuppressWarnings("deprecation")

public class PlayerIPTV extends Activity implements View.OnClickListener, PlayerControlView.c_2 {
	
	/**
	 * Static, so every instance shares it. It goes into the player's user agent.
	 */
	static String accountId;
	private h_2 imageLoader;

    RelativeLayout topBar;
	RelativeLayout bottomPanel;
	RelativeLayout epgLoading;
	RelativeLayout channelLoading;

	LinearLayout categoryPanel;
	LinearLayout channelPanel;
	LinearLayout listContainer;
	LinearLayout categoryBar;
	LinearLayout epgInfoContainer;
	LinearLayout bottomControls;
	LinearLayout bottomBox;
 
	ListView channelList;
	ListView categoryList;
	ListView channelListView;
	ListView replayListView;

	SessionData channelGroups;

	TextView languageText;

	int channelCount2;
	int groupCount;

	IptvDatabase channelDatabase;

	TextView currentInfoFullscreen;
	
	EditText passwordField;

	JSONObject configJson, groupJson, epgJson, channelInfoJson;

	String currentUrl2;

	ArrayList<ChannelItem> groupItems;

	JSONArray replayArray;

	ArrayList<CategoryItem> categoryItems;

	/**
	 * Channel records; ids must be numeric text for the database lookups.
	 */
	JSONArray bouquetsArray;

	ArrayList<ChannelEntry> channelItems;

	String channelLogoUrl;

	/**
	 * Group records read by loadCategories and loadChildGroups, each with id, parent, name and
	 * type fields.
	 */
	JSONArray epgArray;

	ArrayList<ChannelEntry> allChannelItems;

	/**
	 * Programme records whose begintime and endtime are epoch seconds held as text.
	 */
	JSONArray epgArray2;
	JSONArray channelArray;

	int selectedIndex;

	ArrayList<EpgItem> epgItems2;

	int pageIndex;

	private PlayerView playerView;

	Global appGlobal;

	private LinearLayout carouselPanel;
	private q5.i_2.a_2 playbackListener;
	private i0_2 player;
	private u_2 mediaSource;
	private n5.c_2 bufferController;
    private n5.c_2.d_2 bufferListener;
	private z4.l0_2 currentTimeline;

	TextView bufferingInfoFullscreen;

	Boolean autoPlay = true;
	boolean menuOpen = false;
	boolean active = false;

	int itemCount;
	int channelIdNum;
	/**
	 * 1-based number of the programme on air, set by loadEpgSubData.
	 */
	int epgIndex;
	int retryCount;

	Boolean homeEnabled;

	String currentParentId;

	private boolean allowBackExit;

	private void startPlayer(String m3uUrl, String channelId) {
		
		// The player, data source and media source are built only when no player exists or m3uUrl
		// is null. Otherwise the existing player is prepared again with the media source it
		// already holds.
		if(player == null || m3uUrl == null) {

			// user agent: random prefix followed by the encoded account/session/channel string
			String puString = accountId + "*" + channelGroups.getSessionKey() + "*" + channelId;
			// String concatenation turns a null accountId into the text "null". channelGroups must
			// be set before the first call.
			String userAgent = j0_2.L(getBaseContext(), appGlobal.randomInt(10000,99999) + Global.encode(puString.getBytes(StandardCharsets.UTF_8)));
            s_2 httpDataSourceFactory = new s_2(userAgent, null, 8000, 8000, true);
			playbackListener = new q_2(getBaseContext(), null, httpDataSourceFactory);
			
            n5.a_2.a_3 bandwidthMeter = new n5.a_2.a_3();
			imageLoader = new h_2(this);
			imageLoader.i(1);

            bufferController = new n5.c_2(bandwidthMeter);
			// 30 * 1024 = 30720 and 40 * 1024 = 40960.
			f4.f_2 loadControl = new f4.f_2.a_2().b(30 * 1024,40 * 1024,1024,1024).a();
            // Passes bufferListener as it stands now, so assigning the field later does not reach
            // this controller.
            bufferController.K(bufferListener);
			// A new player starts without a timeline, so the one held from an earlier player is
			// dropped.
			currentTimeline = null;
			player = j_2.b(this, imageLoader, bufferController, loadControl);
			player.p(new s5.i_2() {

                @Override
                public void b(int width, int height, int rotation, float ratio) {

                }

                @Override
                public void m() {
                    s5.h_2.a(this);
                }

                @Override
                public void E(int width, int height) {
                    s5.h_2.b(this, width, height);
                }
            });
			player.u(new PlayerEventListener());
			player.e(true);
			playerView.setPlayer(player);
			Uri uri = Uri.parse(m3uUrl);

			mediaSource = new r_2.d_2(playbackListener).a(uri);
			// Every callback forwards to its counterpart in g4.b_2, except c and i, which are left
			// empty.
			player.p0(new g4.c_2() {

                @Override
                public void A(g4.c_2.a_2 eventTime) {
                    g4.b_2.l(this, eventTime);
                }

                @Override
                public void B(g4.c_2.a_2 eventTime, int value, long first, long second) {
                    g4.b_2.b(this, eventTime, value, first, second);
                }

                @Override
                public void C(g4.c_2.a_2 eventTime, int value) {
                    g4.b_2.y(this, eventTime, value);
                }

                @Override
                public void D(g4.c_2.a_2 eventTime, int width, int height) {
                    g4.b_2.F(this, eventTime, width, height);
                }

                @Override
                public void E(g4.c_2.a_2 eventTime, int trackType, i4.d_2 counters) {
                    g4.b_2.c(this, eventTime, trackType, counters);
                }

                @Override
                public void F(g4.c_2.a_2 eventTime, d0_2.c_2 mediaLoadData) {
                    g4.b_2.g(this, eventTime, mediaLoadData);
                }

                @Override
                public void G(g4.c_2.a_2 eventTime, int value) {
                    g4.b_2.a(this, eventTime, value);
                }

                @Override
                public void H(g4.c_2.a_2 eventTime) {
                    g4.b_2.j(this, eventTime);
                }

                @Override
                public void I(g4.c_2.a_2 eventTime) {
                    g4.b_2.h(this, eventTime);
                }

                @Override
                public void J(g4.c_2.a_2 eventTime) {
                    g4.b_2.t(this, eventTime);
                }

                @Override
                public void a(g4.c_2.a_2 eventTime) {
                    g4.b_2.C(this, eventTime);
                }

                @Override
                public void b(g4.c_2.a_2 eventTime, int value) {
                    g4.b_2.B(this, eventTime, value);
                }

                @Override
                public void c(g4.c_2.a_2 eventTime, z4.l0_2 trackGroups, n5.h_2 selections) {

                }

                @Override
                public void d(g4.c_2.a_2 eventTime, d0_2.b_2 loadEventInfo, d0_2.c_2 mediaLoadData) {
                    g4.b_2.n(this, eventTime, loadEventInfo, mediaLoadData);
                }

                @Override
                public void e(g4.c_2.a_2 eventTime, int width, int height, int rotation, float ratio) {
                    g4.b_2.H(this, eventTime, width, height, rotation, ratio);
                }

                @Override
                public void f(g4.c_2.a_2 eventTime) {
                    g4.b_2.D(this, eventTime);
                }

                @Override
                public void g(g4.c_2.a_2 eventTime, Surface surface) {
                    g4.b_2.A(this, eventTime, surface);
                }

                @Override
                public void h(g4.c_2.a_2 eventTime, int trackType, i4.d_2 counters) {
                    g4.b_2.d(this, eventTime, trackType, counters);
                }

                @Override
                public void i(g4.c_2.a_2 eventTime, int value, long first, long second) {

                }

                @Override
                public void j(g4.c_2.a_2 eventTime, boolean enabled, int state) {
                    g4.b_2.x(this, eventTime, enabled, state);
                }

                @Override
                public void k(g4.c_2.a_2 eventTime, d0_2.b_2 loadEventInfo, d0_2.c_2 mediaLoadData) {
                    g4.b_2.o(this, eventTime, loadEventInfo, mediaLoadData);
                }

                @Override
                public void l(g4.c_2.a_2 eventTime, int trackType, String name, long duration) {
                    g4.b_2.e(this, eventTime, trackType, name, duration);
                }

                @Override
                public void m(g4.c_2.a_2 eventTime) {
                    g4.b_2.s(this, eventTime);
                }

                @Override
                public void n(g4.c_2.a_2 eventTime) {
                    g4.b_2.i(this, eventTime);
                }

                @Override
                public void o(g4.c_2.a_2 eventTime, int value) {
                    g4.b_2.G(this, eventTime, value);
                }

                @Override
                public void p(g4.c_2.a_2 eventTime, Exception error) {
                    g4.b_2.k(this, eventTime, error);
                }

                @Override
                public void q(g4.c_2.a_2 eventTime, int trackType, f4.o_2 format) {
                    g4.b_2.f(this, eventTime, trackType, format);
                }

                @Override
                public void r(g4.c_2.a_2 eventTime, d0_2.b_2 loadEventInfo, d0_2.c_2 mediaLoadData, IOException error, boolean canceled) {
                    g4.b_2.p(this, eventTime, loadEventInfo, mediaLoadData, error, canceled);
                }

                @Override
                public void s(g4.c_2.a_2 eventTime, int value, long duration) {
                    g4.b_2.m(this, eventTime, value, duration);
                }

                @Override
                public void t(g4.c_2.a_2 eventTime) {
                    g4.b_2.z(this, eventTime);
                }

                @Override
                public void u(g4.c_2.a_2 eventTime, d0_2.b_2 loadEventInfo, d0_2.c_2 mediaLoadData) {
                    g4.b_2.q(this, eventTime, loadEventInfo, mediaLoadData);
                }

                @Override
                public void v(g4.c_2.a_2 eventTime, boolean enabled) {
                    g4.b_2.E(this, eventTime, enabled);
                }

                @Override
                public void w(g4.c_2.a_2 eventTime, x_2 parameters) {
                    g4.b_2.v(this, eventTime, parameters);
                }

                @Override
                public void x(g4.c_2.a_2 eventTime, u4.a_2 metadata) {
                    g4.b_2.u(this, eventTime, metadata);
                }

                @Override
                public void y(g4.c_2.a_2 eventTime, boolean enabled) {
                    g4.b_2.r(this, eventTime, enabled);
                }

                @Override
                public void z(g4.c_2.a_2 eventTime, f4.i_2 error) {
                    g4.b_2.w(this, eventTime, error);
                }
            });

		}

		// Runs on both paths, so every call prepares the player again with mediaSource.
		player.u0(mediaSource, false, false);
        buildTrackButtons();
		// Turns true only after prepare and buildTrackButtons have returned.
		active = true;

	}
	
	private void loadChildGroups(String parent) {

        try {

            int count = 0;

            for (int x = 0; x < epgArray.length(); x++) {

                JSONObject groupItemsJson = epgArray.getJSONObject(x);
                ChannelItem groupObject = new ChannelItem();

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

                    // The lock icon is filled when either the database holds a lock entry for the
                    // id or the JSON marks it "1". Integer.valueOf needs a numeric id, and its
                    // NumberFormatException is not caught by the JSONException handler.
                    if (channelDatabase.hasLockEntryForId(Integer.valueOf(groupItemsJson.getString("id"))) || (groupObject.getLocked().equals("1"))) {

                        groupObject.setLockIcon(R.drawable.lock_fully);

                    } else {

                        groupObject.setLockIcon(R.drawable.lock_empty);

                    }

                    if (channelDatabase.hasHomeEntryForId(Integer.valueOf(groupItemsJson.getString("id")))) {

                        groupObject.setHomeIcon(R.drawable.home);

                    } else {

                        groupObject.setHomeIcon(R.drawable.home_empty);

                    }

                    groupObject.setSwitchIcon(R.drawable.switch_empty);

                    groupItems.add(groupObject);

                }

            }

            // groupCount is one more than the matched children; 3 children give 4. Rows go into
            // groupItems, which this method never clears.
            count = count + 1;

            groupCount = count;

        } catch (JSONException e) {

            // A missing key stops the scan. Groups added so far remain, and groupCount keeps its
            // old value.
            e.printStackTrace();
            
        }

    }
	
	private void loadCategories() {

        try {

            for (int x = 0; x < epgArray.length(); x++) {

                // the favorites entry leads the list
                if (allowBackExit && (x == 0)) {

                    // Added only when allowBackExit is set and epgArray has at least one element.
                    // Its id "-9999" and parent "0" come from no JSON entry.
                    CategoryItem c = new CategoryItem();

                    c.setId("-9999");
                    c.setName("Favorites");
                    c.setLogo("android.resource://" + getPackageName() + "/2131230944");
                    c.setType("1");
                    c.setParent("0");

                    categoryItems.add(c);

                }

                JSONObject groupItemsJson = epgArray.getJSONObject(x);

                // A null currentParentId matches no group.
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
	
	private void loadChannelsByParent(String parent) {

        try {

            int count = 0;

            for (int x = 0; x < bouquetsArray.length(); x++) {

                JSONObject channelItemsJson = bouquetsArray.getJSONObject(x);
                ChannelEntry channelObject = new ChannelEntry();

                if (channelItemsJson.getString("parent").equals(parent)) {

                    channelObject.setId(channelItemsJson.getString("id"));
                    channelObject.setParent(channelItemsJson.getString("parent"));
                    // Names carry a 1-based running number counted over matches only; the third
                    // match becomes "3. Name".
                    channelObject.setName((count + 1) + ". " + channelItemsJson.getString("name"));
                    channelObject.setLogo(channelItemsJson.getString("logo"));
                    channelObject.setEpgId(channelItemsJson.getString("epgid"));

                    channelObject.setKids(channelItemsJson.getString("kids"));
                    channelObject.setSport(channelItemsJson.getString("sport"));
                    channelObject.setLocked(channelItemsJson.getString("locked"));

                    // A vbb read as the text "null" marks a channel without replay; org.json also
                    // returns that text for a JSON null. Such channels get the placeholder id
                    // "ch0000" and the transparent icon.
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

                    count = count + 1;

                    channelItems.add(channelObject);
                    // Each match goes into both lists. Neither is cleared here, so callers clear
                    // them before reloading.
                    allChannelItems.add(channelObject);

                }

            }

            // Equals the number of matched channels.
            channelCount2 = count;

        } catch (JSONException e) {

            e.printStackTrace();
            
        }

    }
	
	private void searchChannels(String query) {

        try {

            int count = 0;

            for (int x = 0; x < bouquetsArray.length(); x++) {

                JSONObject channelItemsJson = bouquetsArray.getJSONObject(x);
                ChannelEntry channelObject = new ChannelEntry();

                // Case-insensitive substring match, limited to channels whose locked value is "0".
                // An empty query matches every unlocked channel.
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

                    // The programme lookup scans all of epgArray2 once for each matching channel.
                    if (appGlobal.hasJsonFile("epg")) {

                        for (int j = 0; j < epgArray2.length(); j++) {

                            JSONObject jsonObject = epgArray2.getJSONObject(j);
                            JSONObject jsonObjectNext;

                            // the following entry is the next programme; the last entry has none
                            int z = epgArray2.length() - 1;
                            if (j < z) {

                                jsonObjectNext = epgArray2.getJSONObject(j + 1);

                            } else {

                                // So on the last entry, the next fields repeat the current
                                // programme.
                                jsonObjectNext = epgArray2.getJSONObject(j);

                            }

                            if (channelItemsJson.getString("id").equals(jsonObject.getString("ch"))) {

                                Long tsLong = System.currentTimeMillis() / 1000;
                                Long startstamp = Long.valueOf(jsonObject.getString("begintime"));
                                Long currentstamp = Long.valueOf(jsonObject.getString("endtime"));

                                // Times are epoch seconds, and a programme is current when
                                // begintime <= now < endtime. If several entries qualify, the last
                                // one sets the fields.
                                if (!(tsLong < startstamp) && !(tsLong >= currentstamp)) {

                                    channelObject.setCurrentTitle(jsonObject.getString("title"));
                                    channelObject.setProgress(calcProgress(String.valueOf(startstamp), String.valueOf(currentstamp)));
                                    channelObject.setCurrentStart(formatTime(startstamp));
                                    channelObject.setCurrentEnd(formatTime(currentstamp));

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

                // Runs on every pass of the loop, so afterwards it holds matches + 1; 4 matches
                // give 5. With an empty bouquetsArray it keeps its old value.
                channelCount2 = count + 1;

            }

        } catch (JSONException e) {

            e.printStackTrace();

        }

    }
	
	private void loadEpgSubData(final String epgid) {
		
		int number = 1;
		
		try {
			
			for (int i = 0; i < epgArray2.length(); i++) {
				
				JSONObject jsonObject = epgArray2.getJSONObject(i);
				
				// Keeps only entries for this epgid whose "par" equals channelIdNum as text, so
				// channelIdNum must be set before the call. Items are appended to epgItems2 and
				// numbered from 1 in array order.
				if (jsonObject.getString("epgid").equals(epgid) && jsonObject.getString("par").equals(String.valueOf(channelIdNum))) {
					
					EpgItem epgData3 = new EpgItem();

					epgData3.setNumber(String.valueOf(number));

					// "category", "desc" and "logo" are optional and fall back instead of ending
					// the loop. A missing title still ends the whole scan through the outer catch.
					try {

						epgData3.setTitle(number + ". " + jsonObject.getString("title") + " (" + jsonObject.getString("category") + " )");

					} catch (Exception e) {

						epgData3.setTitle(number + ". " + jsonObject.getString("title"));
						
					}

					epgData3.setStartTime(formatTime(Long.valueOf(jsonObject.getString("begintime"))));
					epgData3.setEndTime(formatTime(Long.valueOf(jsonObject.getString("endtime"))));

					try {

						epgData3.setDescription(jsonObject.getString("desc"));

					} catch (Exception d) {

						epgData3.setDescription("No Description");
						
					}

					try {

						epgData3.setLogo(jsonObject.getString("logo"));

					} catch (Exception l) {

						epgData3.setLogo("");
						
					}

					int epgWidth = calcProgress(jsonObject.getString("begintime"), jsonObject.getString("endtime"));
					
					// Mapping of calcProgress results: -1000 shows 0, 1000 shows 100, a value from
					// 1 to 100 is kept and marks the airing programme, and any other value shows
					// 0.
					if (epgWidth != -1000) {

						if (epgWidth != 1000) {
							
							// epgIndex takes the 1-based number, not the list position. If two
							// entries qualify, the later one wins. If none does, it keeps its old
							// value.
							if (epgWidth > 0 && epgWidth <= 100) {
								
								// remember the programme that is on air now
								epgIndex = number;
								
								epgData3.setProgress(epgWidth);

							} else {
								
								epgData3.setProgress(0);

							}

						} else {

							epgData3.setProgress(100);

						}

					} else {

						epgData3.setProgress(0);

					}

					epgItems2.add(epgData3);
					number++;

				}

			}

		} catch (JSONException e) {

			// Any JSONException stops the scan; items added before it stay in epgItems2.
			Log.v("epg_info_exce", e.getLocalizedMessage());
			
		}
		
	}

}
