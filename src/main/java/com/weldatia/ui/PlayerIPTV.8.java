package com.weldatia.ui;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.weldatia.R;
import com.weldatia.util.Global;

import f4.a0_2;
import f4.i0_2;
import f4.x_2;
import f4.z_2;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import model.EpgDay;
import model.ProgramItem;

import n5.e_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import w4.l_2;

import z4.d0_2;
import z4.u_2;

/**
 * Player screen that loads the live channel list and EPG through a chain of AsyncTasks. Each stage
 * starts the next one from onPostExecute, so they run strictly one after another.
 */
public class PlayerIPTV extends Activity implements View.OnClickListener, PlayerControlView.c_2 {

	static String streamBaseUrl;
	static String accountId;
	static String deviceId;
	RelativeLayout channelLoading;
	RelativeLayout mainLayout;
	LinearLayout channelPanel;
	LinearLayout epgPanel;
	int channelCount;
	LinearLayout listContainer;
	TextView infoLabel;
	LinearLayout bottomControls;
	LinearLayout categoryPanel;
	LinearLayout detailsPanel;
	LinearLayout menuPanel;
	File cacheFile2;
	File cacheDir;
	String cipherKey;
	String cipherIv;
	ListView channelListView;
	ArrayList<EpgDay> epgDays;
	LinearLayout epgFullscreenLayout;
	ArrayList<String> epgDayKeys;
	TextView statusText;
	JSONObject channelInfoJson;
	JSONObject epgJson;
	TextView loadingText;
	JSONObject configJson;
	ArrayList<ProgramItem> epgItems;
	String currentUrl2;
	JSONObject groupJson;
	FrameLayout fullscreenBouquetLayout;
	JSONArray channelArray;
	JSONArray bouquetsArray;
	JSONArray epgArray;
	JSONArray epgArray2;
	JSONArray replayArray;
	ImageView channelLogo;
	int currentPosition;
	int itemCount;
	Global appGlobal;
	TextView channelName;
	LinearLayout sidePanel;
	private LinearLayout carouselPanel;
	private q5.i_2.a_2 dataSourceFactory;
	private i0_2 player;
	private n5.c_2 bufferController;
	private z4.l0_2 currentTimeline;
	TextView bufferingInfoFullscreen;
	Boolean firstStart = Boolean.TRUE;
	boolean fullscreen = false;
	int selectedIndex;
	int retryCount;

	private class PlayerEventListener implements a0_2.a_2, u4.e_2, d0_2 {

		@Override
		public void B(int windowIndex, u_2.a_2 mediaPeriodId) {
		}

		@Override
		public void D(boolean isLoading) {
			z_2.g(this, isLoading);
		}

		@Override
		public void F(f4.j0_2 timeline, Object manifest, int reason) {
			z_2.h(this, timeline, manifest, reason);
		}

		@Override
		public void K(z4.l0_2 trackGroups, n5.h_2 trackSelections) {
			buildTrackButtons();
			// This is a reference comparison against the last group set seen, so repeated
			// callbacks with the same object skip the reset.
			if (trackGroups != currentTimeline) {
				e_2.a_2 trackInfo = bufferController.g();
				if (trackInfo != null) {
					trackInfo.h(2);
					trackInfo.h(1);
				}
				currentTimeline = trackGroups;
			}
		}

		@Override
		public void L(int windowIndex, u_2.a_2 mediaPeriodId, d0_2.c_2 mediaLoadData) {
		}

		@Override
		public void M(int windowIndex, u_2.a_2 mediaPeriodId) {
		}

		@Override
		public void c(int repeatMode) {
			z_2.e(this, repeatMode);
		}

		@Override
		public void d(x_2 playbackParameters) {
			z_2.b(this, playbackParameters);
		}

		/**
		 * The overlay is shown only while the channel list, the controls and the bouquet overlay
		 * are all hidden.
		 */
		@Override
		public void e(boolean playWhenReady, int playbackState) {
			// 4: playback ended
			if (playbackState == 4){
				if (listContainer.getVisibility() == View.GONE && bottomControls.getVisibility() == View.GONE ) {
					epgFullscreenLayout.setVisibility(View.VISIBLE);
				}
			}
			// 2: buffering
			if (playbackState == 2) {
				channelLoading.setVisibility(View.VISIBLE);
				infoLabel.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_play_loading));
				bufferingInfoFullscreen.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_play_loading));
				bufferingInfoFullscreen.setTextColor(getResources().getColor(R.color.yellow));
				infoLabel.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_play_loading));
				infoLabel.setTextColor(getResources().getColor(R.color.white));
				if(listContainer.getVisibility() == View.GONE && bottomControls.getVisibility() == View.GONE && fullscreenBouquetLayout.getVisibility() == View.GONE) {
					epgFullscreenLayout.setVisibility(View.VISIBLE);
				}

			}

			// 3: ready
			if (playbackState == 3) {
				channelLoading.setVisibility(View.GONE);
				bufferingInfoFullscreen.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_play_playing));
				bufferingInfoFullscreen.setTextColor(getResources().getColor(R.color.green));
				if(listContainer.getVisibility() == View.GONE && bottomControls.getVisibility() == View.GONE && fullscreenBouquetLayout.getVisibility() == View.GONE){
					epgFullscreenLayout.setVisibility(View.VISIBLE);
					// When ready, the overlay stays for 5000 ms and then hides together with the
					// carousel.
					epgFullscreenLayout.postDelayed(new Runnable() {
						@Override
						public void run() {
							epgFullscreenLayout.setVisibility(View.GONE);
							carouselPanel.setVisibility(View.GONE);
						}
					}, 5000L);
				}
			}
			// The track buttons are rebuilt on every state change, not only on ready.
			buildTrackButtons();

		}

		@Override
		public void f(boolean isPlaying) {
			z_2.a(this, isPlaying);
		}

		@Override
		public void g(int reason) {
			player.q();

		}

		@Override
		public void j(u4.a_2 metadata) {
			for (int i = 0; i < metadata.b(); i++) {
				u4.a_2.b_2 entry = metadata.a(i);
				if (entry instanceof l_2) {
					l_2 tcm = (l_2) entry;

				}
			}
		}

		@Override
		public void k(int windowIndex, u_2.a_2 mediaPeriodId, d0_2.b_2 loadEventInfo, d0_2.c_2 mediaLoadData) {
		}

		/**
		 * On error both labels turn red. The loading view is left as it was.
		 */
		@Override
		public void l(f4.i_2 error) {
			bufferingInfoFullscreen.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_play_failed));
			bufferingInfoFullscreen.setTextColor(getResources().getColor(R.color.rouge));
			infoLabel.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_play_failed));
			infoLabel.setTextColor(getResources().getColor(R.color.rouge));
		}

		@Override
		public void n() {
			z_2.f(this);
		}

		@Override
		public void o(int windowIndex, u_2.a_2 mediaPeriodId) {

		}

		@Override
		public void p(int windowIndex, u_2.a_2 mediaPeriodId, d0_2.b_2 loadEventInfo, d0_2.c_2 mediaLoadData) {

		}

		@Override
		public void u(int windowIndex, u_2.a_2 mediaPeriodId, d0_2.b_2 loadEventInfo, d0_2.c_2 mediaLoadData) {
		}

		@Override
		public void x(int windowIndex, u_2.a_2 mediaPeriodId, d0_2.b_2 loadEventInfo, d0_2.c_2 mediaLoadData, IOException error, boolean wasCanceled) {

		}

	}

	/**
	 * First stage. It reads the cached "live" JSON and takes bouquets and channels only from the
	 * first element of its "data" array.
	 */
	public class LiveParseTask extends AsyncTask<String, String, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			Integer result = 0;
			if (appGlobal.hasJsonFile("live")) {
				try {
					channelInfoJson = new JSONObject(appGlobal.readJsonFile("live"));
					channelArray = channelInfoJson.getJSONArray("data");
					epgJson = channelArray.getJSONObject(0);
					bouquetsArray = epgJson.getJSONArray("c_iptv");
					epgArray = epgJson.getJSONArray("b_iptv");
					// The result is 1 only when the file exists and all four lookups succeed. Any
					// other case returns 0, and onPostExecute then closes the screen.
					result=1;

				} catch (JSONException ex) {
					ex.getLocalizedMessage();

					finish();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The EPG size stays 0 when there is no cached "epg" file or when reading its size
			// throws.
			int epgSize = 0;
			String url = null;
			if (result != 0) {
				try {
					if (appGlobal.hasJsonFile("epg")) {
						epgSize = appGlobal.getJsonFileSize("epg");
					}
				} catch (Exception ex) {
					epgSize = 0;
				}
				try {
					 // The request token is the plain text
					 // "accountId*deviceId*epg*size*currentUrl2", AES-encrypted with cipherKey and
					 // cipherIv and then Base64-encoded. For example, ids "a1" and "d9", a size of
					 // 2048 and url "x" give "a1*d9*epg*2048*x" before encryption.
					 url = appGlobal.encodeBase64(Global.aesEncrypt(accountId + "*"
							+ deviceId + "*epg*" + epgSize + "*"
							+ currentUrl2, cipherKey, cipherIv));
					new PlaylistFetchTask().execute(streamBaseUrl + "?"
							+ url);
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
			// The number of dots marks the stage: 3 for live parse, 4 for download, 5 for extract
			// and 6 for EPG parse.
			loadingText.setText(getString(R.string.loading) + "...");
			super.onPreExecute();
		}

	}

	public class PlaylistFetchTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			String payload = null;
			payload = fetchWithE(params[0]);
			return payload;
		}

		/**
		 * Every branch ends in EpgParseTask, so a missing payload, a flag of "no" or any exception
		 * still reaches parsing with whatever EPG file is already cached.
		 */
		@Override
		protected void onPostExecute(String payload) {
			if (payload != null) {
				cacheFile2 = new File(getApplicationContext().getFilesDir()
						.getPath()
						+ "/"
						+ appGlobal.getFileName(channelGroups2
						.getName()));
				try {
					if (channelGroups2.getFlag().equals("no")) {
						new EpgParseTask().execute();
					} else {
						new EpgDownloadTask().execute(channelGroups2
								.getName());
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

	public class EpgDownloadTask extends AsyncTask<String, String, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			// The old epg.json in cacheDir is deleted before the download starts, whatever the
			// download's outcome.
			File file = new File(cacheDir + "/epg.json");
			if (file.exists()) {
				file.delete();
			}
			// Any non-zero value from downloadFile counts as success.
			if (appGlobal.downloadFile(params[0], cacheFile2) != 0) {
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

	public class EpgExtractTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			try {

				appGlobal.compressTarGz(cacheFile2, cacheDir);
			} catch (IOException ex) {
				ex.printStackTrace();
			}
			return null;
		}

		/**
		 * The archive is deleted and parsing starts even when extraction threw.
		 */
		@Override
		protected void onPostExecute(String ex) {
			cacheFile2.delete();

			new EpgParseTask().execute();
			super.onPostExecute(ex);
		}

		@Override
		protected void onPreExecute() {
			loadingText.setText(getString(R.string.loading) + ".....");
			super.onPreExecute();
		}

	}

	/**
	 * Last EPG stage. A missing or malformed "epg" file only shows a toast. FavoritesTask runs
	 * either way.
	 */
	public class EpgParseTask extends AsyncTask<String, String, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			Integer result = 0;
			if (appGlobal.hasJsonFile("epg")) {

				try {
					configJson = new JSONObject(
							appGlobal.readJsonFile("epg"));
					epgArray2 = configJson.getJSONArray("epg");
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

	public class ReplayFetchTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {

			try {
				groupJson = new JSONObject(appGlobal.readJsonFile("replay"));
				replayArray = groupJson.getJSONArray("data");
			} catch (JSONException e) {

			}
			return null;
		}

		/**
		 * The parse task is started even when reading "replay" failed. In that case replayArray
		 * keeps its previous value.
		 */
		@Override
		protected void onPostExecute(String ex) {
			try {
				new ReplayParseTask().execute();
			} catch (Exception ex2) {
				Log.v("replay", ex2.getLocalizedMessage());
			}
			super.onPostExecute(ex);
		}

	}

	public class ReplayParseTask extends AsyncTask<String, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected String doInBackground(String... params) {
				try {
					itemCount = replayArray.length();
					// This starting value matches no real formatted day, so the first entry always
					// opens a new day.
					String dateStart="00/00/0000";
					channelCount=0;
					// one entry per distinct day of the replay list
					for (int i = 0; i < replayArray.length(); i++) {
						JSONObject thisJSONObject = replayArray.getJSONObject(i);
							if(!dateStart.equals(formatDayDate(Long.valueOf(thisJSONObject.getString("begintime"))))){
								EpgDay item = new EpgDay();

								item.setDate(formatDayDate(Long.valueOf(thisJSONObject.getString("begintime"))));
								epgDays.add(item);
								dateStart=formatDayDate(Long.valueOf(thisJSONObject.getString("begintime")));
								epgDayKeys.add(dateStart);
								channelCount++;
							}
					}


				} catch (JSONException ex) {
				}



			return null;
		}

		@Override
		protected void onPostExecute(String ex) {
			// This plays the last day collected. With no days the index is -1, get throws, and the
			// exception is only logged.
			retryCount=channelCount-1;
			try {

				 new PlayChannelTask().execute(String.valueOf(epgDayKeys.get(retryCount)));
			} catch (Exception ex2) {
				Log.v("replay", ex2.getLocalizedMessage());
			}
			super.onPostExecute(ex);
		}

	}

	public class EpgViewHolder extends RecyclerView.d0_2 {
		public TextView idView,titleView,beginView,endView,dateView,linkView,descView,catView;
		public ImageView logoView;

		public EpgViewHolder(View view) {
			super(view);
			idView = (TextView) view.findViewById(R.id.id);
			titleView = (TextView) view.findViewById(R.id.title);
			beginView = (TextView) view.findViewById(R.id.begin);
			endView = (TextView) view.findViewById(R.id.end);
			logoView = (ImageView) view.findViewById(R.id.logo);
			dateView = (TextView) view.findViewById(R.id.date);
			linkView = (TextView) view.findViewById(R.id.link);
			TextView durationView = (TextView) view.findViewById(R.id.duration);
			descView = (TextView) view.findViewById(R.id.desc);
			catView = (TextView) view.findViewById(R.id.cat);
			// Tapping the logo opens PlayerReplay with the whole epgItems list and this holder's
			// j() value as "position".
			logoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent epgIntent = new Intent(PlayerIPTV.this, PlayerReplay.class);
					Bundle bundle = new Bundle();
					bundle.putSerializable("packageList_epg_replay",epgItems);
					epgIntent.putExtra("BUNDLE",bundle);
					epgIntent.putExtra("position", EpgViewHolder.this.j());
					startActivity(epgIntent);
				}
			});
		}
	}

}
