package com.weldatia.ui;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.weldatia.R;
import com.weldatia.util.Global;
import app.adapter.DetailedChannelAdapter;
import app.adapter.EpgAdapter;
import app.adapter.FilteredChannelAdapter;
import app.media.IptvDatabase;
import model.ChannelItem;
import model.ProgramItem;
import f4.h_2;
import f4.i0_2;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import z4.l0_2;
import z4.u_2;

public class PlayerIPTV extends Activity implements View.OnClickListener,
        PlayerControlView.VisibilityListener {

	static String streamBaseUrl;
	static String accountId;
	static String deviceId;

	private h_2 playbackListener;
	RelativeLayout topBar, bottomPanel, channelLoading, epgLoading;
	SharedPreferences prefs;
	String lastUrl;
	LinearLayout listContainer, categoryPanel, carouselPanel, categoryBar,
			channelPanel;
	ListView categoryList;
	String cipherKey, cipherIv;
	ListView channelListView, channelList2, channelsDetailListView,
			favoritesListView;
	LinearLayout optionsLayout, epgFullscreenLayout;
	TextView channelNameEpgFullscreen, epgTimeFullscreen;
	RecyclerView carouselView;
	int bouquetCount;
	IptvDatabase channelDatabase;
	ImageView channelLogo;
	int currentIndex;
	ImageView downArrow;
	EditText inputField;
	int carouselPosition, currentIndex2;
	JSONObject channelInfoJson, epgJson, configJson;
	ArrayList<ProgramItem> epgItems;
	String channelName;
	JSONObject groupJson;
	ArrayList<ChannelItem> groupItems;
	JSONArray channelArray, epgArray, epgArray2, bouquetsArray, replayArray;
	DetailedChannelAdapter bouquetAdapter;
	FilteredChannelAdapter channelAdapter, channelDetailAdapter;
	int pageIndex, selectedIndex;
	EpgAdapter epgAdapter;
	private PlayerView playerView;
	Global appGlobal;
	TextView channelTitleBarView;
	LinearLayout controlsLayout2;
	private LinearLayout controlsLayout;
	private q5.i_2.a_2 mediaSourceFactory;
	private i0_2 player;
	private u_2 bufferController;
	private n5.c_2 playbackController;
	private n5.c_2.d_2 playbackSettings;
	private l0_2 playbackHelper;
	TextView bufferingInfoFullscreen;
	Boolean autoPlay = true;
	boolean isPlaying = false;
	boolean active = false;
	int selectedIndex2, epgIndex, retryCount;
	boolean autoPlay2;
	int lastErrorCode;
	int channelCount, lastHeaderIndex;

	public class PlaylistFetchTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			String result = fetchWithF(params[0]);
			return result;
		}



		@Override
		protected void onPostExecute(String result) {
			// A null result and any exception in the mode check both fall back to LiveParseTask,
			// so a failed fetch still parses.
			if (result != null) {
				// cacheFile must be set before either task starts.
				cacheFile = new File(getApplicationContext().getFilesDir()
						.getPath()
						+ "/"
						+ appGlobal.getFileName(channelGroups.getUrl()));
				try {
					if (channelGroups.getMode().equals("no"))
						new LiveParseTask().execute();
					else
						new LiveDownloadTask().execute(channelGroups.getUrl());

				} catch (Exception e) {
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




	public class ChannelRefreshTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			// Runs off the UI thread; the adapters are only notified in onPostExecute.
			loadPrograms(params[0]);

			return null;
		}

		@Override
		protected void onPostExecute(String url) {

			channelAdapter.notifyDataSetChanged();
			channelDetailAdapter.notifyDataSetChanged();
			controlsLayout2.setVisibility(View.VISIBLE);
			super.onPostExecute(url);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	public class ChannelLoadTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(final String... params) {

			// Runs on the UI thread. The runnable is queued before the result, so loadChildGroups
			// finishes before onPostExecute runs.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					loadChildGroups(params[0]);
				}
			});

			return null;
		}

		@Override
		protected void onPostExecute(String url) {

			epgLoading.setVisibility(View.GONE);
			categoryList.post(new Runnable() {
				public void run() {
					// lastErrorCode is used here as the category list position to restore.
					categoryList.smoothScrollToPosition(lastErrorCode);
					categoryList.setSelection(lastErrorCode);

				}
			});
			bouquetAdapter.notifyDataSetChanged();
			controlsLayout2.setVisibility(View.VISIBLE);
			super.onPostExecute(url);
		}

		@Override
		protected void onPreExecute() {
			bouquetAdapter.clear();
			controlsLayout2.setVisibility(View.INVISIBLE);
			super.onPreExecute();
		}

	}

	public class BouquetLoadTask extends AsyncTask<String, String, String[]> {

		@Override
		protected String[] doInBackground(final String... params) {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Any exception stops the loop silently: rows already added stay in
					// groupItems, and bouquetCount keeps its old value.
					try {
						Cursor all = channelDatabase.getHomeItems();
						int count = 0;
						while (all.moveToNext()) {
							count++;
							ChannelItem arr_sem = new ChannelItem();
							arr_sem.setId(all.getString(1));
							arr_sem.setName(all.getString(2));
							arr_sem.setLogo(all.getString(3));
							arr_sem.setCount(all.getString(4));
							arr_sem.setSortOrder(all.getString(5));
							arr_sem.setParentId(all.getString(8));
							arr_sem.setHomeIcon(R.drawable.home);
							arr_sem.setSwitchIcon(R.drawable.switch_empty);
							// Column 1 must parse as an integer; the row is locked if the database
							// has a lock entry or the item's lock flag is "1".
							if (channelDatabase.hasLockEntryForId(Integer
									.valueOf(all.getString(1)))
									|| arr_sem.getLockFlag().equals("1"))
								arr_sem.setLockIcon(R.drawable.lock_fully);
							else
								arr_sem.setLockIcon(R.drawable.lock_empty);
							groupItems.add(arr_sem);
						}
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
		protected void onPostExecute(String[] url) {

			epgLoading.setVisibility(View.GONE);

			// The synthetic "All Bouquet" entry (id 8888) is always appended after the database
			// rows.
			if (url != null) {
				// Extra entry that shows every bouquet
				ChannelItem fav = new ChannelItem();
				fav.setId("8888");
				fav.setName("All Bouquet");
				fav.setLogo("android.resource://" + getPackageName() + "/"
						+ R.drawable.adult);
				fav.setCount("2");
				fav.setSortOrder("0");
				fav.setParentId("0");
				fav.setHomeIcon(R.drawable.home);
				fav.setSwitchIcon(R.drawable.switch_empty);
				fav.setLockIcon(R.drawable.lock_empty);
				groupItems.add(fav);
				categoryList.post(new Runnable() {
					public void run() {
						categoryList.smoothScrollToPosition(lastErrorCode);
						categoryList.setSelection(lastErrorCode);

					}
				});
				bouquetAdapter.notifyDataSetChanged();
				controlsLayout2.setVisibility(View.VISIBLE);
			}

		}

		@Override
		protected void onPreExecute() {

		}

	}

	@Override
	protected void onPause() {
		super.onPause();
		i0_2 current = player;
		if (current != null && current.l()) {
			player.e(false);
		}
	}

	@Override
	protected void onResume() {

		super.onResume();
		// The options layout is shown only when "time_list" is "1"; the default "0" hides it.
		lastUrl = prefs.getString("time_list", "0");
		if (lastUrl.equals("1"))
			optionsLayout.setVisibility(View.VISIBLE);
		else
			optionsLayout.setVisibility(View.GONE);
		// Exceptions while resuming playback are ignored.
		try {
			if (player != null) {
				player.e(true);

				playerView.v();
				epgFullscreenLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
		}
	}


	private final class ReplayAdapter extends
			RecyclerView.Adapter<RecyclerView.ViewHolder> {

		private final Context context;

		LayoutInflater Inflater;
		Integer[] positions;
		public int count;

		ReplayAdapter(Context context) {
			this.context = context;

			Inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// count and positions are fixed at construction, so a new adapter is built for each
			// load.
			positions = new Integer[epgItems.size()];
			count = epgItems.size();
			for (int s = 0; epgItems.size() > s; s++) {
				positions[s] = s;
			}

		}

		@Override
		public int getItemCount() {
			return count;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

			EpgViewHolder view = (EpgViewHolder) holder;

			view.titleView.setText(epgItems.get(position).getTitle());
			view.linkView.setText(epgItems.get(position).getLink());
			// The begin time must parse as a long; the end time is shown as its raw string.
			view.timeView.setText(formatTime(Long.valueOf(epgItems.get(position)
					.getBeginTime())));
			view.endTimeView.setText(epgItems.get(position).getEndTime());
			view.descriptionView.setText(epgItems.get(position).getDescription());

			view.categoryView.setText(epgItems.get(position).getCategory());
			view.beginTextView.setText(epgItems.get(position).getBeginText());
			view.numberView.setText(epgItems.get(position).getNumber());
			com.bumptech.glide.b_2

					.t(context).t(epgItems.get(position).getLogo())
					.Q(R.drawable.replay_logo).e(e1.j_2.a)
					.q0(view.logoView);

		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent,
				int viewType) {
			View view = Inflater.inflate(R.layout.row_replay, null);

			EpgViewHolder holder = new EpgViewHolder(view);
			return holder;
		}

	}

	public class PlayChannelTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				int p = 0;
				// pageIndex counts entries across all days, not only the requested one.
				pageIndex = replayArray.length();
				for (int channel = 0; channel < replayArray.length(); channel++) {

					JSONObject replayItemZ = replayArray.getJSONObject(channel);
					// Keep only the programmes of the requested day
					if (params[0].equals(formatDayDate(Long.valueOf(replayItemZ
							.getString("begintime"))))) {
						ProgramItem channelItem = new ProgramItem();
						// Numbering starts at 0, so the first entry reads "0. ".
						channelItem.setNumber(p + ". ");
						channelItem.setTitle(replayItemZ.getString("title"));
						channelItem.setLink(replayItemZ.getString("link"));
						channelItem.setLogo(replayItemZ.getString("logo"));
						channelItem.setBeginText(replayItemZ
								.getString("begintime"));
						channelItem
								.setEndTime(replayItemZ.getString("endtime"));
						channelItem.setBeginTime(replayItemZ
								.getString("begintime"));

						channelItem.setDescription(replayItemZ
								.getString("desc"));
						channelItem.setCategory(replayItemZ.getString("cat"));

						epgItems.add(channelItem);
						p++;
					}
				}
				// Only updated when the whole array parses; after a JSONException, epgItems keeps
				// the entries already added.
				lastHeaderIndex = p;
			} catch (JSONException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			channelPanel.setVisibility(View.VISIBLE);
			// The first load selects the last programme of the day and later loads select the
			// first. An empty day gives -1.
			if (!autoPlay2) {
				currentIndex2 = lastHeaderIndex - 1;
				autoPlay2 = true;
			} else
				currentIndex2 = 0;
			// The logo is hidden at the first channel and the down arrow at the last, with
			// retryCount as the channel index.
			if (retryCount == 0)
				channelLogo.setVisibility(View.GONE);
			else
				channelLogo.setVisibility(View.VISIBLE);
			if (retryCount == (channelCount - 1))
				downArrow.setVisibility(View.GONE);
			else
				downArrow.setVisibility(View.VISIBLE);
			ReplayAdapter carouselAdapter = new ReplayAdapter(
					getBaseContext());
			setupCarousel(carouselView, new CarouselLayoutManager(
					CarouselLayoutManager.HORIZONTAL, false), carouselAdapter);
			carouselView.requestFocus();
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			// Cleared on the UI thread before the background pass refills the list.
			epgItems.clear();
			super.onPreExecute();
		}
	}

	// Horizontal swipes switch channels, vertical swipes hide the panels
	private final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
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
				// The dominant axis decides; distance and velocity on that axis must both exceed
				// 100.
				if (Math.abs(diffX) > Math.abs(diffY)) {
					if (!(Math.abs(diffX) > SWIPE_MIN_DISTANCE)
							|| !(Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)) {
						return result;
					}
					// A swipe to the right shows the next channel, and a swipe to the left the
					// previous one.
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
					// A downward swipe hides the options and an upward swipe hides the controls.
					if (diffY > 0) {
						hideOptions();

					} else {
						hideControls();
					}
				}
				result = true;
			} catch (Exception exception) {
				exception.printStackTrace();
			}
			return result;
		}
	}
	
	// Requests the playlist with an encrypted query built from the cached live-channel count
	public class LiveCountTask extends AsyncTask<String, String, Integer> {

		@Override
		protected Integer doInBackground(final String... params) {
			// Stays 0 when no cached "live" file exists or reading its size fails.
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
 
				
				// The plaintext is "accountId*deviceId*ip*count", e.g. account "12", device "ab"
				// and count 5 give "12*ab*ip*5"; it is AES-encrypted with cipherKey/cipherIv, then
				// Base64-encoded.
				String lid = appGlobal.encodeBase64(Global.aesEncrypt(accountId
						+ "*" + deviceId + "*ip*" + count, cipherKey, cipherIv));

				// The encoded token is the whole query string after "?", with no parameter name.
				new PlaylistFetchTask().execute(
                        streamBaseUrl + "?"
                                + lid);
			} catch (UnsupportedEncodingException e) {
				Log.v("testing", "excep : " + e.getLocalizedMessage());
				e.printStackTrace();
			}

			super.onPostExecute(count);
		}

		@Override
		protected void onPreExecute() {
			epgLoading.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

	}


}
