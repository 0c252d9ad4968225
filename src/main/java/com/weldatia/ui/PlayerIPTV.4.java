package com.weldatia.ui;
import android.app.Activity;
import android.app.AlertDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TrackSelectionView;
import com.weldatia.R;
import com.weldatia.util.Global;
import f4.i0_2;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import model.ChannelEntry;
import model.SessionData;
import n5.e_2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerIPTV extends Activity implements View.OnClickListener,
		PlayerControlView.VisibilityListener {
	private n5.c_2 bufferController;
	Boolean autoPlay = true;
	private i0_2 player;
	private PlayerView playerView;
	boolean isPlaying = false;
	boolean autoPlay2;
	Global appGlobal;
	RelativeLayout bottomPanel;
	private LinearLayout carouselPanel;
	LinearLayout bottomControls;
	LinearLayout categoryPanel;
	LinearLayout categoryBar;
	LinearLayout bottomBox;
	LinearLayout listContainer;
	LinearLayout channelPanel;
	LinearLayout epgInfoContainer;
	LinearLayout epgFullscreenLayout;
	LinearLayout channelExtrasLayout;
	LinearLayout channelExtrasLayout2;
	LinearLayout menuLayout;
	LinearLayout infoLayout;
	LinearLayout overlayLayout;
	ImageView logoImage;
	ImageView iconImage;
	ImageView logoImage2;
	ImageView epgReplayImage;
	TextView guideLabel;
	TextView currentTimeStart;
	TextView controlsLabel;
	TextView currentTimeStartFullscreen;
	TextView currentTimeEndFullscreen;
	TextView headerSubtitle;
	TextView channelTitleView;
	TextView channelTitleBarView;
	TextView directorText;
	TextView castText;
	TextView channelNameEpg;
	TextView currentInfo;
	TextView nextInfo;
	TextView languageText;
	TextView channelNameEpgFullscreen;
	TextView currentInfoFullscreen;
	TextView epgProgressText;
	TextView extraInfoText;
	TextView extraInfoText2;
	TextView extraInfoText3;
	ProgressBar epgProgressBar;
	ProgressBar epgProgressBar2;
	ListView channelListView;
	ListView channelListAlt;
	Button backButton;
	Button replayButton;
	String cipherKey;
	String cipherIv;
	String baseUrl2;
	String channelName;
	String parentalLock;
	String currentUrl2;
	File cacheDir;
	JSONObject channelInfoJson;
	int channelCount;
	int retryCount;
	int channelCount2;
	JSONArray bouquetsArray;
	JSONArray epgArray2;
	static String serialNumber;
	static String deviceId;
	static String accountId;
	static String baseUrl;
	SessionData channelGroups;
	SessionData channelGroups2;
	ArrayList<ChannelEntry> channelItems;
	ArrayList<String> epgDayKeys;
	Boolean isPasswordPending;
	int currentIndex = 0;
	EditText passwordField;
	int currentIndex2 = 0;
	int channelPosition;
	int channelIdNum;
	String currentChannelName = "";

	private void buildTrackButtons() {
		// Clears the panel first so that rebuilding it never duplicates buttons.
		this.carouselPanel.removeAllViews();
		if (this.player != null) {
			e_2.a_2 trackInfo = this.bufferController.g();
			if (trackInfo != null) {
				Button button = new Button(this);
				this.backButton = button;
				button.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_btn_epg));
				this.backButton.setTag(Integer.valueOf(10));
				this.backButton.setFocusable(true);
				this.backButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						PlayerIPTV.this.epgInfoContainer.setVisibility(View.VISIBLE);
						PlayerIPTV.this.epgFullscreenLayout.setVisibility(View.GONE);
						PlayerIPTV.this.channelPanel.setVisibility(View.GONE);
						new ChannelRowTask().execute(new String[]{PlayerIPTV.this.channelName});
					}
				});
				this.carouselPanel.addView(this.backButton);
				// Without a cached "epg" JSON file, the EPG button stays in the panel but is
				// dimmed and cannot be clicked.
				if (this.appGlobal.hasJsonFile("epg")) {
					this.backButton.setClickable(true);
					this.backButton.setAlpha(1.0f);
				} else {
					this.backButton.setClickable(false);
					this.backButton.setAlpha(0.5f);
				}
				try {
					// The channel code "ch0000" gets no replay button. A null `baseUrl2` throws
					// here and is swallowed, so the renderer buttons below are still added.
					if (!this.baseUrl2.equals("ch0000")) {
						Button button2 = new Button(this);
						this.replayButton = button2;
						button2.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_btn_replay));
						this.replayButton.setTag(Integer.valueOf(20));
						this.replayButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								PlayerIPTV.this.epgInfoContainer.setVisibility(View.GONE);
								PlayerIPTV.this.epgFullscreenLayout.setVisibility(View.GONE);
								try {
									// The replay request carries accountId*deviceId*baseUrl2,
									// encrypted and Base64-encoded after "?". `autoPlay2` is
									// cleared only when this encryption succeeds.
									String envoi = PlayerIPTV.this.appGlobal.encodeBase64(Global.aesEncrypt(PlayerIPTV.accountId + "*" + PlayerIPTV.deviceId + "*" + PlayerIPTV.this.baseUrl2, PlayerIPTV.this.cipherKey, PlayerIPTV.this.cipherIv));
									new PrepareReplayTask().execute(new String[]{PlayerIPTV.baseUrl + "?" + envoi});
									PlayerIPTV.this.autoPlay2 = false;
								} catch (Exception e) {
								}
							}
						});
						this.carouselPanel.addView(this.replayButton);
					}
				} catch (Exception e) {
				}
				for (int i = 0; i < trackInfo.c(); i++) {
					if (trackInfo.f(i).e != 0) {
						Button button3 = new Button(this);
						int rendererType = this.player.Q(i);
						// A value of 1 gets the audio label and 3 the subtitle label. Any other
						// value adds no button.
						if (rendererType != 1) {
							if (rendererType != 3) {
								continue;
							}
							button3.setText(R.string.DB_List_epg_player_exo_java_btn_s_titre);
						} else {
							button3.setText(R.string.DB_List_epg_player_exo_java_btn_audio);
						}
						button3.setTag(Integer.valueOf(i));
						button3.setOnClickListener(this);
						this.carouselPanel.addView(button3);
					}
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		// While the list or the bottom controls are showing, a click only hides them and restores
		// the zero padding and margins. No track dialog opens until a later click.
		if (this.listContainer.getVisibility() != 8 || this.bottomControls.getVisibility() != 8) {
			this.playerView.setUseController(true);
			this.listContainer.setVisibility(8);
			this.bottomControls.setVisibility(8);
			this.categoryBar.setPadding(0, 0, 0, 0);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.bottomBox.getLayoutParams();
			layoutParams.setMargins(0, 0, 0, 0);
			this.bottomBox.setLayoutParams(layoutParams);
			return;
		}
		// Only renderer buttons reach this point, because the EPG and replay buttons have their
		// own listeners. Their tag is the renderer index that was set in `buildTrackButtons`.
		if (view.getParent() == this.carouselPanel) {
			this.epgInfoContainer.setVisibility(View.GONE);
			e_2.a_2 trackInfo = this.bufferController.g();
			if (trackInfo != null) {
				Pair dialogPair = TrackSelectionView.getDialog(this, ((Button) view).getText(), this.bufferController, ((Integer) view.getTag()).intValue());
				boolean allowAdaptive = true;
				boolean adaptiveType = trackInfo.e(((Integer) view.getTag()).intValue()) == 2 || (trackInfo.e(((Integer) view.getTag()).intValue()) == 1 && trackInfo.h(2) == 0);
				((TrackSelectionView) dialogPair.second).setShowDisableOption(true);
				TrackSelectionView trackSelectionView = (TrackSelectionView) dialogPair.second;
				// Adaptive selection is offered only when the `trackInfo` checks above allow it.
				if (!adaptiveType) {
					allowAdaptive = false;
				}
				trackSelectionView.setAllowAdaptiveSelections(allowAdaptive);
				((AlertDialog) dialogPair.first).show();
			}
		}
	}

	void showChannelInfo(String streamId, String name, String category, String number, String logoUrl, String currentTitle, String currentStart, String currentEnd, int progress, String nextTitle, String nextStart, String nextEnd, String channelName, String channelCode) {
		String link;
		this.channelName = channelName;
		// `parseInt` runs before `releaseSession`, so a non-numeric channel number throws here and
		// the current stream keeps playing.
		this.channelIdNum = Integer.parseInt(number);
		this.baseUrl2 = channelCode;
		releaseSession();
		Global global = this.appGlobal;
		// Keeps the first 32 hex characters of the digest, lowercased so the key does not depend
		// on the case `toHex` uses. A hex string shorter than 32 characters makes `substring`
		// throw before anything plays.
		String keyHex = global.toHex(global.sha256(this.channelGroups.getAesKeyPart())).substring(0, 32);
		String key = keyHex.toLowerCase();
		Global global2 = this.appGlobal;
		// Same derivation as the key, but it keeps only the first 16 hex characters for the IV.
		String ivHex = global2.toHex(global2.sha256(this.channelGroups.getAesIvPart())).substring(0, 16);
		String iv = ivHex.toLowerCase();
		try {
			// The payload is streamId*accountId*sessionToken, encrypted and then Base64-encoded,
			// and it is appended to the server URL with no separator. If the encoding fails, the
			// literal "link" is passed on instead.
			link = this.channelGroups.getServerUrl() + this.appGlobal.encodeBase64(Global.aesEncrypt(streamId + "*" + accountId + "*" + this.channelGroups.getSessionToken(), key, iv));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			link = "link";
		}
		this.categoryPanel.setVisibility(8);
		this.bottomBox.setVisibility(0);
		try {
			// Playback failures are swallowed so the logo and EPG labels below are still updated.
			startPlayer(link, streamId);
		} catch (Exception e2) {
			e2.getLocalizedMessage();
		}
		((RequestBuilder) ((RequestBuilder) Glide.with(getBaseContext()).load(logoUrl).Q(R.drawable.logo)).e(e1.j_2.a)).into(this.logoImage2);
		((RequestBuilder) ((RequestBuilder) Glide.with(getBaseContext()).load(logoUrl).Q(R.drawable.logo)).e(e1.j_2.a)).into(this.epgReplayImage);
		((RequestBuilder) ((RequestBuilder) Glide.with(getBaseContext()).load(logoUrl).Q(R.drawable.logo)).e(e1.j_2.a)).into(this.logoImage);
		((RequestBuilder) ((RequestBuilder) Glide.with(getBaseContext()).load(logoUrl).Q(R.drawable.logo)).e(e1.j_2.a)).into(this.iconImage);
		this.channelTitleView.setText(name);
		this.channelTitleBarView.setText(name);
		this.channelNameEpg.setText(name);
		this.channelNameEpgFullscreen.setText(name);
		// Any missing EPG field falls back to the "no EPG" text or "00:00", so no label is left
		// showing the previous channel.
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
			this.controlsLabel.setText(currentEnd);
			this.currentTimeEndFullscreen.setText(currentEnd);
		} else {
			this.currentTimeEndFullscreen.setText("00:00");
			this.controlsLabel.setText("00:00");
		}
		if (nextTitle != null) {
			this.nextInfo.setText(nextTitle);
			this.directorText.setText(nextTitle);
		} else {
			this.directorText.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_no_epg));
			this.nextInfo.setText(getResources().getString(R.string.DB_List_epg_player_exo_java_no_epg));
		}
		if (nextStart != null) {
			this.guideLabel.setText(nextStart);
			this.languageText.setText(nextStart);
		} else {
			this.languageText.setText("00:00");
			this.guideLabel.setText("00:00");
		}
		if (nextEnd != null) {
			this.headerSubtitle.setText(nextEnd);
			this.castText.setText(nextEnd);
		} else {
			this.castText.setText("00:00");
			this.headerSubtitle.setText("00:00");
		}
		// Below SDK 24 the method returns without touching the progress bars or the percent text,
		// so they keep the previous channel's values.
		if (progress != 0) {
			if (Build.VERSION.SDK_INT >= 24) {
				this.epgProgressBar.setProgress(progress, true);
				this.epgProgressBar2.setProgress(progress, true);
				StringBuilder sb = new StringBuilder();
				sb.append(progress);
				sb.append("%");
				this.epgProgressText.setText(sb.toString());
			} else {
				return;
			}
		} else if (Build.VERSION.SDK_INT >= 24) {
			this.epgProgressBar.setProgress(0, true);
			this.epgProgressBar2.setProgress(0, true);
			this.epgProgressText.setText("0%");
		} else {
			return;
		}
	}

	public void onSwitchStart() {
	}

	public void showPreviousChannel() {
		int index = this.currentIndex;
		// Wraps from index 0 to the last channel. `channelCount2` must equal the size of
		// `channelItems` and be above zero, otherwise `get` fails on index -1 or past the end.
		this.currentIndex = (index == 0 ? this.channelCount2 : index) - 1;
		int position = this.channelPosition = this.currentIndex;
		// The lock applies only when `parentalLock` is "1". The target index is stored in
		// `channelPosition` and the stream is released until the password is entered.
		if (this.channelItems.get(position).getLockIcon() == R.drawable.lock_fully && this.parentalLock.equals("1")) {
			// Locked channel: ask for the parental password first
			this.listContainer.setVisibility(View.VISIBLE);
			this.bottomControls.setVisibility(View.VISIBLE);
			this.categoryBar.setPadding(10, 10, 10, 10);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.bottomBox.getLayoutParams();
			layoutParams.setMargins(10, 0, 10, 10);
			this.bottomBox.setLayoutParams(layoutParams);
			this.bottomPanel.setVisibility(View.VISIBLE);
			this.passwordField.setFocusableInTouchMode(true);
			this.passwordField.requestFocus();
			getBaseContext();
			((InputMethodManager) getSystemService("input_method")).showSoftInput(this.passwordField, 1);
			this.passwordField.setText("");
			this.channelPosition = this.currentIndex;
			this.isPasswordPending = Boolean.TRUE;
			releaseSession();
		} else {
			if (this.channelItems.get(this.currentIndex).getChannelCode().equals("ch0000")) {
				this.channelExtrasLayout.setVisibility(View.INVISIBLE);
				this.channelExtrasLayout2.setVisibility(View.INVISIBLE);
			} else {
				this.channelExtrasLayout.setVisibility(View.VISIBLE);
				this.channelExtrasLayout2.setVisibility(View.VISIBLE);
			}
			showChannelInfo(this.channelItems.get(this.currentIndex).getUrl(), this.channelItems.get(this.currentIndex).getName(),
					this.channelItems.get(this.currentIndex).getCategory(), this.channelItems.get(this.currentIndex).getNumber(),
					this.channelItems.get(this.currentIndex).getLogo(), this.channelItems.get(this.currentIndex).getCurrentTitle(),
					this.channelItems.get(this.currentIndex).getCurrentStart(), this.channelItems.get(this.currentIndex).getCurrentEnd(),
					this.channelItems.get(this.currentIndex).getProgress(), this.channelItems.get(this.currentIndex).getNextTitle(),
					this.channelItems.get(this.currentIndex).getNextStart(), this.channelItems.get(this.currentIndex).getNextEnd(),
					this.channelItems.get(this.currentIndex).getChannelName(), this.channelItems.get(this.currentIndex).getChannelCode());
		}
		this.channelNameEpgFullscreen.setText(this.channelItems.get(this.currentIndex).getName());
		this.currentChannelName = this.channelItems.get(this.currentIndex).getUrl();
	}

	public void showNextChannel() {
		int index = this.currentIndex;
		// Wraps from the last channel back to index 0. The same size rule on `channelCount2`
		// applies as in `showPreviousChannel`.
		if (index == this.channelCount2 - 1) {
			this.currentIndex = 0;
		} else {
			this.currentIndex = index + 1;
		}
		int position = this.channelPosition = this.currentIndex;
		// The parental lock check is the same as in `showPreviousChannel`.
		if (this.channelItems.get(position).getLockIcon() == R.drawable.lock_fully && this.parentalLock.equals("1")) {
			// Locked channel: ask for the parental password first
			this.listContainer.setVisibility(View.VISIBLE);
			this.bottomControls.setVisibility(View.VISIBLE);
			this.categoryBar.setPadding(10, 10, 10, 10);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) this.bottomBox.getLayoutParams();
			layoutParams.setMargins(10, 0, 10, 10);
			this.bottomBox.setLayoutParams(layoutParams);
			this.bottomPanel.setVisibility(View.VISIBLE);
			this.passwordField.setFocusableInTouchMode(true);
			this.passwordField.requestFocus();
			getBaseContext();
			((InputMethodManager) getSystemService("input_method")).showSoftInput(this.passwordField, 1);
			this.passwordField.setText("");
			this.channelPosition = this.currentIndex;
			this.isPasswordPending = Boolean.TRUE;
			releaseSession();
		} else {
			if (this.channelItems.get(this.currentIndex).getChannelCode().equals("ch0000")) {
				this.channelExtrasLayout.setVisibility(View.INVISIBLE);
				this.channelExtrasLayout2.setVisibility(View.INVISIBLE);
			} else {
				this.channelExtrasLayout.setVisibility(View.VISIBLE);
				this.channelExtrasLayout2.setVisibility(View.VISIBLE);
			}
			showChannelInfo(this.channelItems.get(this.currentIndex).getUrl(), this.channelItems.get(this.currentIndex).getName(),
					this.channelItems.get(this.currentIndex).getCategory(), this.channelItems.get(this.currentIndex).getNumber(),
					this.channelItems.get(this.currentIndex).getLogo(), this.channelItems.get(this.currentIndex).getCurrentTitle(),
					this.channelItems.get(this.currentIndex).getCurrentStart(), this.channelItems.get(this.currentIndex).getCurrentEnd(),
					this.channelItems.get(this.currentIndex).getProgress(), this.channelItems.get(this.currentIndex).getNextTitle(),
					this.channelItems.get(this.currentIndex).getNextStart(), this.channelItems.get(this.currentIndex).getNextEnd(),
					this.channelItems.get(this.currentIndex).getChannelName(), this.channelItems.get(this.currentIndex).getChannelCode());
		}
		this.channelNameEpgFullscreen.setText(this.channelItems.get(this.currentIndex).getName());
		this.currentChannelName = this.channelItems.get(this.currentIndex).getUrl();
	}

	public void onSwitchEnd() {
	}

	public String getGmtOffset() {
		TimeZone timeZone = TimeZone.getDefault();
		Calendar instance = GregorianCalendar.getInstance(timeZone);
		int offset = timeZone.getOffset(instance.getTimeInMillis());
		StringBuilder sb = new StringBuilder();
		sb.append("GMT");
		sb.append(offset >= 0 ? "+" : "-");
		// Builds the text from the offset at the current instant, so daylight saving is included.
		// For -12600000 ms, hours is abs(-3) = 3 and minutes is abs(-210 % 60) = 30, giving
		// "GMT-03:30". For 19800000 ms it gives "GMT+05:30", and zero gives "GMT+00:00".
		sb.append(String.format("%02d:%02d", new Object[]{Integer.valueOf(Math.abs(offset / 3600000)), Integer.valueOf(Math.abs((offset / 60000) % 60))}));
		return sb.toString();
	}

	@Override
	public void onVisibilityChange(int visibility) {
		// The carousel follows the player controller's visibility.
		carouselPanel.setVisibility(visibility);
	}

	public String saveReplayJson(String json) throws IOException {
		// Any existing file is deleted and rewritten in full. Write errors reach the caller as
		// `IOException`. On success the method always returns "1".
		File file = new File(this.cacheDir + "/replay.json");
		if (file.exists()) {
			file.delete();
		}
		FileWriter writer = new FileWriter(file);
		writer.write(json);
		writer.close();
		return "1";
	}

	// Formats the gap between two second-based timestamps as hours and minutes
	public String formatDuration(String start, String end) {
		// Both strings must parse as longs, or `valueOf` throws. For start "1000" and end "6400",
		// the gap is 5400 s and the result is "1h 30mn". For a 300 s gap the result is " 05mn",
		// with a leading space. For a zero gap it is a single space.
		Long seconds = Long.valueOf(end) - Long.valueOf(start);
		int hours = (int) (seconds / 3600L);
		int minutes = (int) (seconds % 3600L / 60L);
		return (hours > 0 ? hours + "h" : "") + " " + (minutes != 0 ? minutes < 10 ? "0" + minutes + "mn" : minutes + "mn" : "");
	}

	void playNextChannel() {
		// `retryCount` indexes `epgDayKeys` and stays between 0 and `channelCount - 1`.
		// `channelCount` must not exceed the size of `epgDayKeys`.
		if (this.retryCount < this.channelCount - 1) {
			// Resets `currentIndex2` so the newly chosen day starts from its first entry.
			this.currentIndex2 = 0;
			this.retryCount++;
			new PlayChannelTask().execute(new String[]{String.valueOf(this.epgDayKeys.get(this.retryCount))});
		}
	}

	void playPreviousChannel() {
		int i = this.retryCount;
		// Stops at index 0 and does not wrap.
		if (i > 0) {
			this.currentIndex2 = 0;
			this.retryCount = i - 1;
			new PlayChannelTask().execute(new String[]{String.valueOf(this.epgDayKeys.get(this.retryCount))});
		}
	}

	public class ChannelRowTask extends AsyncTask<String, String, String[]> {
		@Override
		protected String[] doInBackground(String... params) {
			PlayerIPTV.this.loadChannels(params[0]);
			return params;
		}

		@Override
		protected void onPostExecute(String[] result) {
			// Runs on the UI thread after loading, hides the loader and the carousel, and moves
			// focus to the channel list.
			PlayerIPTV.this.epgAdapter.g();
			PlayerIPTV.this.channelLoading.setVisibility(View.GONE);
			PlayerIPTV.this.carouselPanel.setVisibility(View.GONE);
			PlayerIPTV.this.channelRecycler.requestFocus();
			PlayerIPTV.this.channelRecycler.i1(PlayerIPTV.this.epgIndex);
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			PlayerIPTV.this.channelLoading.setVisibility(View.VISIBLE);
			// The list is emptied before `loadChannels` refills it on the background thread.
			PlayerIPTV.this.epgItems2.clear();
			super.onPreExecute();
		}
	}

	public class PrepareReplayTask extends AsyncTask<String, String, String> {
		@Override
		protected String doInBackground(String... params) {
			return PlayerIPTV.this.fetchUrl(params[0]);
		}

		@Override
		protected void onPostExecute(String result) {
			// Replay data is fetched only when the prepare request returned a non-null response.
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

	private String parseServerConfig(String response) {
		String message = "null";
		if (response != null) {
			try {
				// Only the first element of "data" is read. A missing key throws after the earlier
				// setters have already run, so `channelGroups` may be left partly updated while
				// this method returns null.
				JSONObject config = new JSONObject(response).getJSONArray("data").getJSONObject(0);
				this.channelGroups.setUpdate(config.getString("update"));
				this.channelGroups.setLink(config.getString("link"));
				this.channelGroups.setHash(config.getString("hash"));
				this.channelGroups.setSecretKey(config.getString("sk"));
				this.channelGroups.setSecretIv(config.getString("si"));
				this.channelGroups.setSecretHash(config.getString("sh"));
				this.channelGroups.setIp(config.getString("ip"));
				return response;
			} catch (JSONException e) {
				message = e.getLocalizedMessage();
			}
		}
		// A null response logs the text "null". A parse failure logs the exception message.
		Log.v("decryption", message);
		return null;
	}

	private String parseChannelConfig(String response) {
		String message = "null";
		if (response != null) {
			try {
				// Same rules as `parseServerConfig`, but no "ip" is read and `channelGroups2` is
				// the object updated.
				JSONObject config = new JSONObject(response).getJSONArray("data").getJSONObject(0);
				this.channelGroups2.setUpdate(config.getString("update"));
				this.channelGroups2.setLink(config.getString("link"));
				this.channelGroups2.setHash(config.getString("hash"));
				this.channelGroups2.setSecretKey(config.getString("sk"));
				this.channelGroups2.setSecretIv(config.getString("si"));
				this.channelGroups2.setSecretHash(config.getString("sh"));
				return response;
			} catch (JSONException e) {
				message = e.getLocalizedMessage();
			}
		}
		Log.v("decryption", message);
		return null;
	}
}
