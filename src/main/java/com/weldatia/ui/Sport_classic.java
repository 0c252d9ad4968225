/*
 * Runs a sports catalog browser with three levels (a top list, an optional season list and an
 * episode list) and hands the chosen episode to the PlayerSerie activity. onCreate reads the
 * launch extras, decrypts stored preferences into the request URL and key material, and starts
 * CatalogLoadTask, which parses the local "sp" JSON and chains into SeriesLoadTask to fill the top
 * list. Clicking a type "1" top item requests its episodes directly; clicking any other top item
 * fills the season list from the same catalog, and clicking a season then requests its episodes.
 * Each episode request flows EpisodeDownloadTask, saveSportsJson, SportsJsonParseTask,
 * EpisodeParseTask, with shared state kept in fields such as dataArray and episodeItems. The back
 * key walks the panels back one level before leaving.
 */
package com.weldatia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldatia.R;
import com.weldatia.util.Global;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.adapter.VodAdapter;
import app.adapter.ProgramListAdapter;

import model.SeriesItem;
import model.EpisodeItem;

import app.media.IptvDatabase;
import app.media.BackgroundLoader;

/**
 * The inner AsyncTask classes read and write these fields directly, so lists, the current
 * selection and the derived keys are shared this way between the listeners and the tasks.
 */
public class Sport_classic extends Activity{

	/**
	 * Describe the item whose episodes were last requested, either a type "1" top item or a
	 * clicked season; PlayerLaunchTask sends them as the GLOBAL_PACK_* extras without the _TOP
	 * suffix.
	 */
	public String selectedId;
	public String selectedName;
	public String selectedLogo;
	public String selectedParent;
	public String selectedType;
	public String selectedMain;
	public String selectedAffich;
	public String selectedRate;
	public String selectedDescription;
	public String selectedActors;
	public String selectedThumb;
	/**
	 * Overwritten by every top-list click, whatever the item's type, and sent to the player as the
	 * GLOBAL_PACK_*_TOP extras.
	 */
	public String seriesId;
	public String seriesName;
	public String seriesLogo;
	public String seriesParent;
	public String seriesType;
	public String seriesMain;
	public String seriesAffich;
	public String seriesRate;
	public String seriesDescription;
	public String seriesActors;
	public String seriesThumb;
	/**
	 * Positions of the most recently focused row in the top list and the season list.
	 */
	public int seriesIndex;
	public int seasonIndex;
	/**
	 * Static, so these launch values are shared by all instances of the activity and replaced by
	 * the next onCreate; a failed decryption in onCreate leaves key1 and key2 with whatever an
	 * earlier instance stored.
	 */
	public static String activeCode;
	static String userId;
	static String packId;
	static String skKey;
	static String sportUrl;
	static String packName;
	static String siKey;
	static String ipAddress;
	/**
	 * Read only by EpisodeParseTask, when it builds each episode's stream URL.
	 */
	String skKeyHash;
	String siKeyHash;
	/**
	 * Derived from key1 and key2; the click handlers encrypt request parameters with this pair and
	 * EpisodeDownloadTask decrypts the reply with it.
	 */
	String cipherKey;
	String cipherIv;
	String packIdCopy;
	static  String shKey;
	static String key1;
	static String key2;
	/**
	 * Set to 2 when seasons load and to 3 when episodes load.
	 */
	int currentLevel;
	/**
	 * Pair obtained from Global and used to decrypt every value read from the MyPrefsNew
	 * preferences.
	 */
	String aesKeyHash;
	String aesIvHash;
	/**
	 * Remembered when a top row is focused so that season titles read as series name, a space and
	 * season name; becomes "Undefined" if that lookup throws.
	 */
	String selectedSeriesName = "";
	ListView seriesList, seasonList;
	/**
	 * Filled by SportsJsonParseTask from the saved sports JSON; set to null after a failed
	 * download or parse, which EpisodeParseTask turns into an empty list.
	 */
	JSONArray dataArray;
	JSONObject rootJson;
	ListView episodeList;
	VodAdapter itemAdapter;
	ProgramListAdapter episodeAdapter;
	JsonParser jsonParser;
	JsonObject rootNode;
	/**
	 * The b_ser array of the local "sp" catalog; the top list and the season list are both
	 * filtered out of it by parent id.
	 */
	JsonArray catalogList;
	Global global;
	TextView movieName, rateNumber, bouquetText, descText, addedAtText;
	ImageView logoImage, ratingStar1, ratingStar2, ratingStar3, ratingStar4, ratingStar5;
	/**
	 * seriesItems backs the top list and seasonItems the season list; each load task clears its
	 * list in onPreExecute before refilling it.
	 */
	ArrayList<SeriesItem> seriesItems, seasonItems;
	ArrayList<EpisodeItem> episodeItems;
	float rating;
	File filesDir;
	LinearLayout seasonEpisodesPanel, seasonPanel, movieDescPanel, episodesPanel, rightLayout;
	IptvDatabase database;
	RelativeLayout seriesProgress, seasonProgress, episodesProgress;
	LinearLayout mainLayout;

	/**
	 * Shows a 0 to 10 score as text and as five stars in half-star steps. The text is the float
	 * followed by "/10", so 7.5 gives "7.5/10"; a score of exactly 0, which every caller also
	 * passes after a parse failure, shows the rate placeholder string instead.
	 */
	private void showRating(float r){

		if (r != 0){
			rateNumber.setText(r+"/10");
		}
		else rateNumber.setText(getResources().getString(R.string.Movie_modern_movies_horizantal_movie_rate));
		
		// Each whole-number band [n, n+1) shows n/2 stars and drops the fraction: 7.9 falls in [7,
		// 8) and gives three full stars and a half. Negative values and NaN fail every test and
		// reach the final else, so all stars stay empty.
		if (r >= 0 && r < 1) {

			ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));

		}
		else if (r >= 1 && r < 2) {

			ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
			ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));

		}
		else if (r >= 2 && r < 3) {

			ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));

		}
		else if (r >= 3 && r < 4) {

			ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
			ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));

		}
		else if (r >= 4 && r < 5) {

			ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
		}
		else if (r >= 5 && r < 6) {

			ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
			ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
		}
		else if (r >= 6 && r < 7) {

			ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
		}
		else if (r >= 7 && r < 8) {

			ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
			ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
		}
		else if (r >= 8 && r < 9) {

			ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
		}
		else if (r >= 9 && r < 10) {

			ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
		}
		else if (r >= 10) {

			ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
		}
		else {

			ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
		}
		
		
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// requestWindowFeature has to run before setContentView or the framework throws; the flags
		// hide the status bar and keep the screen on while browsing.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.sport_classic);

		mainLayout = findViewById(R.id.main_layout);
		AnimationUtils.loadAnimation(this, R.anim.bounce);

		// The cast succeeds only when the app's Application class is Global.
		global = (Global) this.getApplicationContext();
		database = new IptvDatabase(this);
		new ArrayList<String>();
		rightLayout = findViewById(R.id.right);
		// These panels switch visibility as the user moves between the description, season and
		// episode levels; the same visible/gone combinations recur in the listeners and in
		// onKeyDown.
		seasonEpisodesPanel = findViewById(R.id.lin_movie_season_episodes);
		seasonPanel = findViewById(R.id.lin_season);
		movieDescPanel = findViewById(R.id.lin_movie_desc);
		episodesPanel = findViewById(R.id.lin_movie_episodes);
		episodeList = findViewById(R.id.listview_episodes);
		seriesList = findViewById(R.id.listview_series);
		seasonList = findViewById(R.id.listview_season);
		movieName = findViewById(R.id.movie_name);
		rateNumber = findViewById(R.id.movie_rate_number);
		bouquetText = findViewById(R.id.movie_bouq);
		descText = findViewById(R.id.movie_desc);
		addedAtText = findViewById(R.id.movie_added_at);
		logoImage = findViewById(R.id.logo);
		ratingStar1 = findViewById(R.id.movie_rating_star_01);
		ratingStar2 = findViewById(R.id.movie_rating_star_02);
		ratingStar3 = findViewById(R.id.movie_rating_star_03);
		ratingStar4 = findViewById(R.id.movie_rating_star_04);
		ratingStar5 = findViewById(R.id.movie_rating_star_05);
		filesDir = new File(getApplicationContext().getFilesDir().getPath());
		Intent mainIntent = getIntent();
		// getExtras returns null when the intent carries no extras, so this screen must be
		// launched with them.
		Bundle extras = mainIntent.getExtras();
		activeCode = extras.getString("ACTIVECODE");
		userId = extras.getString("UID");
		extras.getString("SERIAL");
		extras.getString("MODEL");
		packId = extras.getString("PACK_ID");
		extras.getString("MSG");
		packName = extras.getString("PACK_NAME");
		shKey = extras.getString("SH");
		skKey = extras.getString("SK");
		siKey = extras.getString("SI");
		ipAddress = extras.getString("IP");
		seriesProgress = findViewById(R.id.progressbar_serie);
		seasonProgress = findViewById(R.id.progressbar_seasson);
		episodesProgress = findViewById(R.id.progressbar_episodes);
		// CatalogLoadTask later passes this copy to SeriesLoadTask as the parent filter for the
		// top list.
		packIdCopy = packId;
		bouquetText.setText(packName);
		seriesItems = new ArrayList<SeriesItem>();
		seasonItems = new ArrayList<SeriesItem>();
		episodeItems = new ArrayList<EpisodeItem>();
		// SeriesLoadTask adds entries to the list passed here and then calls notifyDataSetChanged
		// on this adapter.
		itemAdapter = new VodAdapter(this, R.layout.row_sport,
				seriesItems);
		seriesList.setAdapter(itemAdapter);
		// A TextView with marquee ellipsizing scrolls only while selected; this switches that on
		// for the title.
		movieName.setSelected(true);
		// The first 32 and first 16 lowercase hex characters of SHA-256 over SK and SI. They are
		// used as the pair for episode stream URL encryption.
		skKeyHash = global.toHex(global.sha256(skKey)).substring(0, 32).toLowerCase();
		siKeyHash = global.toHex(global.sha256(siKey)).substring(0, 16).toLowerCase();
		aesKeyHash = global.getAesKeyHash();
		aesIvHash = global.getAesIvHash();
		final SharedPreferences pref = getSharedPreferences("MyPrefsNew", Context.MODE_PRIVATE);
		try {
			// sportUrl is the base of every episode request; the click handlers append '?' and the
			// encrypted parameters to it.
			sportUrl = (Global.aesDecrypt(global.decodeBase64Text(pref.getString("SPORT",
					"")), aesKeyHash, aesIvHash));
			Global.aesDecrypt(global.decodeBase64Text(pref.getString("AUTH","")), aesKeyHash, aesIvHash);
			// All values are stored Base64-encoded and encrypted under the device-derived
			// aesKeyHash/aesIvHash pair. They cannot be read until those two are set.
			key1 = Global.aesDecrypt(global.decodeBase64Text(pref.getString("K1", "")), aesKeyHash, aesIvHash);
			key2 = Global.aesDecrypt(global.decodeBase64Text(pref.getString("K2", "")), aesKeyHash, aesIvHash);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// If decryption fails, url keeps its initial value and that is what BackgroundLoader
		// receives.
		String url = "";
		try {
			url = Global.aesDecrypt(global.decodeBase64Text(pref.getString("l_bg_o", "")), aesKeyHash, aesIvHash);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		BackgroundLoader.loadIntoLinearLayout(getBaseContext(), url, mainLayout);
		try {
			// Must follow the decryption of key1 and key2 above; hashing before that would use
			// unset values.
			cipherKey = global.sha256Hex32(key1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			cipherIv = global.sha256Hex16(key2);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// Starts the load chain: CatalogLoadTask parses the catalog and its onPostExecute starts
		// SeriesLoadTask.
		new CatalogLoadTask().execute();

		// Moving focus over the top list previews the focused row: only the description panel is
		// shown, and rating, title, description, date and logo follow that row.
		seriesList.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				movieDescPanel.setVisibility(View.VISIBLE);
				seasonEpisodesPanel.setVisibility(View.GONE);
				seasonPanel.setVisibility(View.GONE);
				episodesPanel.setVisibility(View.GONE);
				seriesIndex = position;
				try {
					// An empty or non-numeric rate makes parseFloat throw, and the catch then
					// shows 0, that is, the placeholder text and five empty stars.
					rating = Float.parseFloat(seriesItems.get(position).getRate());
					showRating(rating);			
				} catch (Exception e) {
					rating = 0;		
					showRating(rating);
				}	


				try{
					selectedSeriesName = seriesItems.get(position).getName();
					movieName.setText(seriesItems.get(position).getName());
				}
				catch (Exception e){
					movieName.setText("Undefined");
					selectedSeriesName = "Undefined";
				}

				descText.setText(seriesItems
						.get(position).getDescription());

				// Only the first ten characters of added_at are shown; a shorter string makes
				// substring throw and the previous date text stays.
				try{
					addedAtText.setText(seriesItems
							.get(position).getAddedAt().substring(0,10));
				}catch(Exception e){e.getLocalizedMessage();}
				// Glide shows logo_out until the image arrives and keeps both the fetched and
				// transformed images in its disk cache.
				Glide.with(getBaseContext())
						.load(seriesItems.get(position).getLogo()).placeholder(R.drawable.logo_out).diskCacheStrategy(DiskCacheStrategy.ALL)
						.into(logoImage);


			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {


			}
		});


		// A click commits to the item: its fields go into the series* set for the player, then its
		// type decides whether episodes are fetched at once or seasons are listed first.
		seriesList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				seriesId = seriesItems.get(position).getId();
				seriesName = seriesItems.get(position).getName();
				seriesLogo = seriesItems.get(position).getLogo();
				seriesParent = seriesItems.get(position).getParent();
				seriesType = seriesItems.get(position).getType();
				seriesMain = seriesItems.get(position).getMain();
				seriesAffich = seriesItems.get(position).getAffich();
				seriesRate = seriesItems.get(position).getRate();
				seriesDescription = seriesItems.get(position).getDescription();
				seriesActors = seriesItems.get(position).getActors();
				seriesThumb = seriesItems.get(position).getThumb();

				// Type "1" skips the season level: the item also fills the selected* set and its
				// own id is sent as the episode request.
				if (seriesItems.get(position).getType().equals("1")){

					movieDescPanel.setVisibility(View.GONE);
					seasonEpisodesPanel.setVisibility(View.VISIBLE);
					seasonPanel.setVisibility(View.GONE);
					episodesPanel.setVisibility(View.VISIBLE);
					// A new ProgramListAdapter over episodeItems is attached on each such click;
					// EpisodeParseTask later clears and refreshes through whichever adapter is
					// current.
					episodeAdapter = new ProgramListAdapter(getBaseContext(),
							R.layout.row_episode, episodeItems);
					episodeList.setAdapter(episodeAdapter);
					selectedId = seriesItems.get(position).getId();
					selectedName = seriesItems.get(position).getName();
					selectedLogo = seriesItems.get(position).getLogo();
					selectedParent = seriesItems.get(position).getParent();
					selectedType = seriesItems.get(position).getType();
					selectedMain = seriesItems.get(position).getMain();
					selectedAffich = seriesItems.get(position).getAffich();
					selectedRate = seriesItems.get(position).getRate();
					selectedDescription = seriesItems.get(position).getDescription();
					selectedActors = seriesItems.get(position).getActors();
					selectedThumb = seriesItems.get(position).getThumb();

					movieDescPanel.setVisibility(View.GONE);
					seasonEpisodesPanel.setVisibility(View.VISIBLE);
					seasonPanel.setVisibility(View.VISIBLE);
					episodesPanel.setVisibility(View.VISIBLE);
					try {
						// The request is activeCode, userId and selectedId joined with '*',
						// encrypted with cipherKey/cipherIv, Base64-encoded and appended after
						// '?' to sportUrl. Any exception is dropped, so nothing loads and the
						// episode list stays as it was.
						String parameters = global.encodeBase64(Global.aesEncrypt(activeCode + "*" + userId + "*" + selectedId, cipherKey, cipherIv));
						new EpisodeDownloadTask().execute(sportUrl+"?"+parameters);
					} catch (Exception e) {

					}
				}
				else{					
					// itemAdapter now points at the season adapter; SeasonLoadTask.onPostExecute
					// calls notifyDataSetChanged on itemAdapter, so this reassignment has to
					// happen before the task starts.
					itemAdapter = new VodAdapter(getBaseContext(), R.layout.row_sport,
							seasonItems);
					seasonList.setAdapter(itemAdapter);
					movieDescPanel.setVisibility(View.GONE);
					seasonEpisodesPanel.setVisibility(View.VISIBLE);
					seasonPanel.setVisibility(View.VISIBLE);
					episodesPanel.setVisibility(View.GONE);
					// Seasons are the catalog entries whose parent equals this item's id; the
					// second argument "1" keeps them in catalog order, because SeasonLoadTask
					// sorts only when it receives "2".
					new SeasonLoadTask()
					.execute(new String[] {
							seriesItems.get(position).getId(), "1" });
				}

			}
		});

		// Previewing a season shows its rating, description, date and logo, with the title built
		// from the remembered series name, a space and the season name.
		seasonList.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				movieDescPanel.setVisibility(View.GONE);
				seasonEpisodesPanel.setVisibility(View.VISIBLE);
				seasonPanel.setVisibility(View.VISIBLE);
				episodesPanel.setVisibility(View.GONE);
				seasonIndex = position;
				try {
					rating = Float.parseFloat(seasonItems.get(position).getRate());
					showRating(rating);			
				} catch (Exception e) {
					rating = 0;		
					showRating(rating);
				}	


				movieName.setText(selectedSeriesName+ " " +seasonItems.get(position).getSeasonName());
				descText.setText(seasonItems.get(position).getDescription());

				try{
					addedAtText.setText(seasonItems
							.get(position).getAddedAt().substring(0,10));
				}catch(Exception e){e.getLocalizedMessage();}
				Glide.with(getBaseContext())
						.load(seasonItems.get(position).getLogo()).placeholder(R.drawable.logo_out).diskCacheStrategy(DiskCacheStrategy.ALL)
						.into(logoImage);

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {


			}
		});


		// The clicked season becomes the selected* item and its id is sent as the episode request,
		// using the same parameter format as a type "1" top item.
		seasonList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				movieDescPanel.setVisibility(View.GONE);
				seasonEpisodesPanel.setVisibility(View.VISIBLE);
				seasonPanel.setVisibility(View.VISIBLE);
				episodesPanel.setVisibility(View.VISIBLE);

				episodeAdapter = new ProgramListAdapter(getBaseContext(),
						R.layout.row_episode, episodeItems);
				episodeList.setAdapter(episodeAdapter);
				movieDescPanel.setVisibility(View.GONE);
				episodesPanel.setVisibility(View.VISIBLE);

				selectedId = seasonItems.get(position).getId();
				selectedName = seasonItems.get(position).getName();
				selectedLogo = seasonItems.get(position).getLogo();
				selectedParent = seasonItems.get(position).getParent();
				selectedType = seasonItems.get(position).getType();
				selectedMain = seasonItems.get(position).getMain();
				selectedAffich = seasonItems.get(position).getAffich();
				selectedRate = seasonItems.get(position).getRate();
				selectedDescription = seasonItems.get(position).getDescription();
				selectedActors = seasonItems.get(position).getActors();
				selectedThumb = seasonItems.get(position).getThumb();

				try {
					// As in the top-list handler, a failure while building the request is
					// swallowed and no download starts.
					String parameters = global.encodeBase64(Global.aesEncrypt(activeCode + "*" + userId + "*" + selectedId, cipherKey, cipherIv));
					new EpisodeDownloadTask().execute(sportUrl+"?"+parameters);
				} catch (Exception e) {

				}
			}



		});

		// Moving focus within the episode list keeps all three panels open.
		episodeList.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				movieDescPanel.setVisibility(View.GONE);
				seasonEpisodesPanel.setVisibility(View.VISIBLE);
				seasonPanel.setVisibility(View.VISIBLE);
				episodesPanel.setVisibility(View.VISIBLE);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});


		// The position is passed as text and parsed back in PlayerLaunchTask to index
		// episodeItems.
		episodeList.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				new PlayerLaunchTask().execute(new String[]{position+""});

			}
		});



	}


	/**
	 * Builds the PlayerSerie intent from three sources: the series* fields as the _TOP extras, the
	 * selected* fields, and the clicked row of episodeItems. SH, SK, SI and IP are forwarded as
	 * received in onCreate, and TYPE_VIDEO is fixed to "sports".
	 */
	public class PlayerLaunchTask extends AsyncTask<String, String, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			Intent applicationIntent = new Intent(getBaseContext(),
					PlayerSerie.class);
			applicationIntent.putExtra("GLOBAL_PACK_ID_TOP", seriesId);
			applicationIntent.putExtra("GLOBAL_PACK_NAME_TOP", seriesName);
			applicationIntent.putExtra("GLOBAL_PACK_LOGO_TOP", seriesLogo);
			applicationIntent.putExtra("GLOBAL_PACK_PARENT_TOP", seriesParent);
			applicationIntent.putExtra("GLOBAL_PACK_TYPE_TOP", seriesType);
			applicationIntent.putExtra("GLOBAL_PACK_MAIN_TOP", seriesMain);
			applicationIntent.putExtra("GLOBAL_PACK_AFFICH_TOP", seriesAffich);
			applicationIntent.putExtra("GLOBAL_PACK_RATE_TOP", seriesRate);
			applicationIntent.putExtra("GLOBAL_PACK_DESCRIPTION_TOP", seriesDescription);
			applicationIntent.putExtra("GLOBAL_PACK_ACTORS_TOP", seriesActors);
			applicationIntent.putExtra("GLOBAL_PACK_THUMB_TOP", seriesThumb);
			applicationIntent.putExtra("GLOBAL_PACK_ID", selectedId);
			applicationIntent.putExtra("GLOBAL_PACK_NAME", selectedName);
			applicationIntent.putExtra("GLOBAL_PACK_LOGO", selectedLogo);
			applicationIntent.putExtra("GLOBAL_PACK_PARENT", selectedParent);
			applicationIntent.putExtra("GLOBAL_PACK_TYPE", selectedType);
			applicationIntent.putExtra("GLOBAL_PACK_MAIN", selectedMain);
			applicationIntent.putExtra("GLOBAL_PACK_AFFICH", selectedAffich);
			applicationIntent.putExtra("GLOBAL_PACK_RATE", selectedRate);
			applicationIntent.putExtra("GLOBAL_PACK_DESCRIPTION", selectedDescription);
			applicationIntent.putExtra("GLOBAL_PACK_ACTORS", selectedActors);
			applicationIntent.putExtra("GLOBAL_PACK_THUMB", selectedThumb);
			// params[0] is the clicked row position and indexes episodeItems directly; each extra
			// below parses it again.
			applicationIntent.putExtra("ID", episodeItems.get(Integer.parseInt(params[0])).getId());
			applicationIntent.putExtra("NAME", episodeItems.get(Integer.parseInt(params[0])).getName());
			applicationIntent.putExtra("PARENT", episodeItems.get(Integer.parseInt(params[0])).getParent());
			// String.replace swaps every occurrence of "xxxx" in the stored stream URL for
			// activeCode.
			applicationIntent.putExtra("CH", episodeItems.get(Integer.parseInt(params[0])).getStreamUrl().replace("xxxx", activeCode));
			applicationIntent.putExtra("GENRE", episodeItems.get(Integer.parseInt(params[0])).getGenre());
			applicationIntent.putExtra("DESC", episodeItems.get(Integer.parseInt(params[0])).getDescription());
			applicationIntent.putExtra("ACTORS", episodeItems.get(Integer.parseInt(params[0])).getActors());
			applicationIntent.putExtra("DATE", episodeItems.get(Integer.parseInt(params[0])).getDate());
			applicationIntent.putExtra("DATEA", episodeItems.get(Integer.parseInt(params[0])).getDateAdded());
			applicationIntent.putExtra("LOGO", episodeItems.get(Integer.parseInt(params[0])).getLogo());
			applicationIntent.putExtra("THUMB", episodeItems.get(Integer.parseInt(params[0])).getThumb());
			applicationIntent.putExtra("TRAILER", "TRAILER");
			applicationIntent.putExtra("RATE", "RATE");
			applicationIntent.putExtra("LANG", "LANG");
			// SELECTED_ID repeats the clicked position as text.
			applicationIntent.putExtra("SELECTED_ID", "" + Integer.parseInt(params[0]));
			applicationIntent.putExtra("ACTIVECODE", activeCode);
			applicationIntent.putExtra("SH", shKey);
			applicationIntent.putExtra("SK", skKey);
			applicationIntent.putExtra("SI", siKey);
			applicationIntent.putExtra("IP", ipAddress);
			applicationIntent.putExtra("TYPE_VIDEO", "sports");
			startActivity(applicationIntent);
			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// D-pad up and down return false here without calling super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN){

			return false;
		}

		else if (keyCode == KeyEvent.KEYCODE_DPAD_UP){

			return false;
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK){

			if (episodesPanel.getVisibility() == View.VISIBLE){

				movieDescPanel.setVisibility(View.GONE);
				seasonEpisodesPanel.setVisibility(View.VISIBLE);
				seasonPanel.setVisibility(View.VISIBLE);
				episodesPanel.setVisibility(View.GONE);
				// Focus moves to the list of the level now shown, so the D-pad continues from
				// there.
				seasonList.requestFocus();
			}
			else if(seasonPanel.getVisibility() == View.VISIBLE){

				movieDescPanel.setVisibility(View.VISIBLE);
				seasonEpisodesPanel.setVisibility(View.GONE);
				seasonPanel.setVisibility(View.GONE);
				episodesPanel.setVisibility(View.GONE);
				seriesList.requestFocus();
			}
			else{
				onBackPressed();
			}
			return false;
		}
		return super.onKeyDown(keyCode, event);
	}


	/**
	 * Parses the local "sp" JSON on the worker thread and keeps its b_ser array in catalogList.
	 * onPreExecute shows the progress indicator and hides the right layout; onPostExecute reverses
	 * that and starts SeriesLoadTask.
	 */
	public class CatalogLoadTask extends AsyncTask<String, String, Integer> {

		@Override
		protected Integer doInBackground(String... params) {

			try {
				jsonParser = new JsonParser();
				rootNode =  jsonParser.parse(global.readJsonFile("sp")).getAsJsonObject();
				catalogList = rootNode.getAsJsonArray("b_ser");

			}
			catch (JsonParseException e){

				// A parse error is swallowed and catalogList keeps its previous value.
				e.getLocalizedMessage();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {

			seriesProgress.setVisibility(View.GONE);
			rightLayout.setVisibility(View.VISIBLE);
			// SeriesLoadTask reads only params[0], the pack id, which selects catalog entries
			// whose parent equals it.
			new SeriesLoadTask().execute(packIdCopy, "2");

			super.onPostExecute(result);
		}


		@Override
		protected void onPreExecute() {
			seriesProgress.setVisibility(View.VISIBLE);
			rightLayout.setVisibility(View.GONE);
			super.onPreExecute();
		}



	}



	/**
	 * Fills seriesItems with every catalog entry whose parent matches params[0]. The loop is
	 * posted to the main thread with runOnUiThread, so the list changes on the same thread as its
	 * adapter, and doInBackground returns params right after posting. onPostExecute refreshes the
	 * adapter and shows the first entry's details.
	 */
	public class SeriesLoadTask extends AsyncTask<String, String, String[]> {

		@Override
		protected String[] doInBackground(final String... params) {


			runOnUiThread(new Runnable() {

				public void run() {

					try{

						for (JsonElement jsonElement : catalogList) {

							JsonObject item = jsonElement
									.getAsJsonObject();
							// A missing field makes get return null and getAsString throw; each
							// catch below substitutes an empty string, so one absent field does
							// not drop the entry.
							if (item.get("parent").getAsString().equals(params[0])) {
								SeriesItem series = new SeriesItem();
								try {

									series.setId(item.get("id").getAsString());

								} catch (Exception e) {
									series.setId("");
								}
								try {

									series.setName(item.get("name").getAsString());

								} catch (Exception e) {
									series.setName("");
								}
								try {

									series.setLogo(item.get("logo").getAsString());

								} catch (Exception e) {
									series.setLogo("");
								}

								try {

									series.setThumb(item.get("thumb").getAsString());

								} catch (Exception e) {
									series.setThumb("");
								}

								try {

									series.setType(item.get("type").getAsString());

								} catch (Exception e) {
									series.setType("");
								}

								try {

									series.setParent(item.get("parent").getAsString());

								} catch (Exception e) {
									series.setParent("");
								}

								try {

									series.setMain(item.get("main").getAsString());

								} catch (Exception e) {
									series.setMain("");
								}

								try {

									series.setAffich(item.get("affich").getAsString());

								} catch (Exception e) {
									series.setAffich("");
								}

								try {

									series.setRate(item.get("rate").getAsString());

								} catch (Exception e) {
									series.setRate("");
								}

								try {

									series.setDescription(item.get("description").getAsString());

								} catch (Exception e) {
									series.setDescription("");
								}

								try {

									// The JSON key read here is "actor", in the singular.
									series.setActors(item.get("actor").getAsString());

								} catch (Exception e) {
									series.setActors("");
								}

								try {

									series.setAddedAt(item.get("added_at").getAsString());

								} catch (Exception e) {
									series.setAddedAt("");
								}

								try {

									series.setSeasonName(item.get(
											"season_name").getAsString());

								} catch (Exception e) {
									series.setSeasonName("");
								}

								try {

									series.setSeasonNumber(item.get("n_season").getAsString());

								} catch (Exception e) {
									series.setSeasonNumber("");
								}
								// Entries are appended in catalog order; the top list is not
								// sorted.
								seriesItems.add(series);
							}
						}
					}catch(JsonParseException ex){ex.getLocalizedMessage();}

				}});
			return params;
		}

		@Override
		protected void onPostExecute(String[] result) {
			seriesProgress.setVisibility(View.GONE);
			// result is the params array, so this branch runs whenever the task was started with
			// arguments.
			if(result != null){
				itemAdapter.notifyDataSetChanged();
				try {
					// The first row's details are shown before any focus event; on an empty list
					// get(0) throws and each catch shows 0 stars or "Undefined".
					rating = Float.parseFloat(seriesItems.get(0).getRate());
					showRating(rating);
				} catch (Exception e) {
					rating = 0;
					showRating(rating);
				}
				try{
					movieName.setText(seriesItems.get(0).getName());
				}
				catch (Exception e){
					movieName.setText("Undefined");
				}

				try{
					descText.setText(seriesItems.get(0).getDescription());
				}
				catch (Exception e){
					descText.setText("Undefined");
				}

				try{
					// Here the full added_at string is shown, unlike the ten-character cut used on
					// focus.
					addedAtText.setText(seriesItems
							.get(0).getAddedAt());
				}catch (Exception e){
					addedAtText.setText("Undefined");
				}

				try{
					Glide.with(getBaseContext())
							.load(seriesItems.get(0).getLogo()).placeholder(R.drawable.logo_out).diskCacheStrategy(DiskCacheStrategy.ALL)
							.into(logoImage);
				}catch (Exception e){
					Glide.with(getBaseContext()).load(R.drawable.logo).into(logoImage);
				}



			}

			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPreExecute() {
			seriesProgress.setVisibility(View.VISIBLE);
			// Clearing before the posted loop refills the list means a repeat run replaces entries
			// rather than appending to them.
			seriesItems.clear();
			super.onPreExecute();
		}

	}


	/**
	 * Same filter and field mapping as SeriesLoadTask, but over seasonItems with the clicked top
	 * item's id as the parent. onPostExecute optionally sorts, refreshes itemAdapter (the season
	 * adapter at that point), shows the first season's details and focuses the season list.
	 */
	public class SeasonLoadTask extends AsyncTask<String, String, String[]> {

		@Override
		protected String[] doInBackground(final String... params) {


			runOnUiThread(new Runnable() {

				public void run() {

					try{

						for (JsonElement jsonElement : catalogList) {

							JsonObject item = jsonElement
									.getAsJsonObject();
							if (item.get("parent").getAsString().equals(params[0])) {
								SeriesItem season = new SeriesItem();
								try {

									season.setId(item.get("id").getAsString());

								} catch (Exception e) {
									season.setId("");
								}
								try {

									season.setName(item.get("name").getAsString());

								} catch (Exception e) {
									season.setName("");
								}
								try {

									season.setLogo(item.get("logo").getAsString());

								} catch (Exception e) {
									season.setLogo("");
								}

								try {

									season.setThumb(item.get("thumb").getAsString());

								} catch (Exception e) {
									season.setThumb("");
								}

								try {

									season.setType(item.get("type").getAsString());

								} catch (Exception e) {
									season.setType("");
								}

								try {

									season.setParent(item.get("parent").getAsString());

								} catch (Exception e) {
									season.setParent("");
								}

								try {

									season.setMain(item.get("main").getAsString());

								} catch (Exception e) {
									season.setMain("");
								}

								try {

									season.setAffich(item.get("affich").getAsString());

								} catch (Exception e) {
									season.setAffich("");
								}

								try {

									season.setRate(item.get("rate").getAsString());

								} catch (Exception e) {
									season.setRate("");
								}

								try {

									season.setDescription(item.get("description").getAsString());

								} catch (Exception e) {
									season.setDescription("");
								}

								try {

									season.setActors(item.get("actor").getAsString());

								} catch (Exception e) {
									season.setActors("");
								}

								try {

									season.setAddedAt(item.get("added_at").getAsString());

								} catch (Exception e) {
									season.setAddedAt("");
								}

								try {

									season.setSeasonName(item.get(
											"season_name").getAsString());

								} catch (Exception e) {
									season.setSeasonName("");
								}

								try {

									// n_season is the text that the optional sort converts with
									// Integer.valueOf.
									season.setSeasonNumber(item.get("n_season").getAsString());

								} catch (Exception e) {
									season.setSeasonNumber("");
								}
								seasonItems.add(season);
							}
						}
					}catch(JsonParseException ex){ex.getLocalizedMessage();}

				}});
			return params;
		}

		@Override
		protected void onPostExecute(String[] result) {
			seasonProgress.setVisibility(View.GONE);
			if (result[1].equals("2")){
				// newest season first
				Collections.sort(seasonItems, new Comparator<SeriesItem>() {

					@Override
					public int compare(SeriesItem lhs,
							SeriesItem rhs) {
						// rhs is compared with lhs to reverse the order: season numbers 1, 3, 2
						// become 3, 2, 1.
						return Integer.valueOf(rhs.getSeasonNumber()).compareTo(Integer.valueOf(lhs.getSeasonNumber()));

					}});
			}
			// This notifies the season adapter assigned in the top-list click handler.
			itemAdapter.notifyDataSetChanged();
			try {
				rating = Float.parseFloat(seasonItems.get(0).getRate());
				showRating(rating);
			} catch (Exception e) {
				rating = 0;
				showRating(rating);
			}
			try{
				movieName.setText(seasonItems.get(0).getName());
			}
			catch (Exception e){
				movieName.setText("Undefined");
			}

			try{
				descText.setText(seasonItems.get(0).getDescription());
			}
			catch (Exception e){
				descText.setText("Undefined");
			}

			try{
				addedAtText.setText(seasonItems
						.get(0).getAddedAt());
			}catch (Exception e){
				addedAtText.setText("Undefined");
			}

			try{
				Glide.with(getBaseContext())
						.load(seasonItems.get(0).getLogo()).placeholder(R.drawable.logo_out).diskCacheStrategy(DiskCacheStrategy.ALL)
						.into(logoImage);
			}catch (Exception e){
				Glide.with(getBaseContext()).load(R.drawable.logo).into(logoImage);
			}
			// Focus moves to the season list so the D-pad can browse seasons at once.
			seasonList.requestFocus();
			super.onPostExecute(result);
		}

		@Override
		protected void onProgressUpdate(String... values) {
			super.onProgressUpdate(values);
		}

		@Override
		protected void onPreExecute() {
			// Level 2 is the season level.
			currentLevel = 2;
			seasonProgress.setVisibility(View.VISIBLE);
			// Clearing here keeps seasons from a previously clicked item out of the new list.
			seasonItems.clear();
			super.onPreExecute();
		}

	}











	/**
	 * Turns dataArray into EpisodeItem rows, adding to each its stream URL and its watch progress
	 * from the local database. As in the catalog tasks, the loop runs on the main thread through
	 * runOnUiThread. A null dataArray makes dataArray.length() throw inside the outer try, so the
	 * list stays empty.
	 */
	public class EpisodeParseTask extends AsyncTask<String, String, String[]> {

		@Override
		protected String[] doInBackground(String... params) {

			runOnUiThread(new Runnable() {

				public void run() {

					try {
						for (int i = 0; i < dataArray.length(); ++i) {

							JSONObject item = dataArray.getJSONObject(i);
							EpisodeItem episode = new EpisodeItem();
							try {

								episode.setId(item.getString("id"));

							} catch (Exception e) {
								episode.setId("");
								e.getLocalizedMessage();
							}
							try {

								// Number, a hyphen and a space, then the title: ep_num 3 and
								// ep_name Final give "3- Final".
								episode.setName(item.getString("ep_num") + "- " + item.getString("ep_name"));

							} catch (Exception e) {
								episode.setName("");
								e.getLocalizedMessage();
							}
							try {

								episode.setParent(item.getString("parent"));

							} catch (Exception e) {
								episode.setParent("");
								e.getLocalizedMessage();
							}
							try {
								// The episode's stream URL is shKey followed by Base64 of
								// id*activeCode*ipAddress, encrypted with the skKeyHash/siKeyHash
								// pair derived in onCreate.
								episode.setStreamUrl(shKey + global
										.encodeBase64(Global.aesEncrypt(item.getString("id") + "*" + activeCode + "*" + ipAddress, skKeyHash, siKeyHash)));
							} catch (UnsupportedEncodingException e) {
								// Only an encoding error lands here; the row then carries the
								// literal text "null" as its URL.
								episode.setStreamUrl("null");
								e.printStackTrace();
							}
							try {

								episode.setGenre(item.getString("genre"));

							} catch (Exception e) {
								episode.setGenre("");
								e.getLocalizedMessage();
							}
							try {

								episode.setDescription(item.getString("desc"));

							} catch (Exception e) {
								episode.setDescription("");
								e.getLocalizedMessage();
							}
							try {

								episode.setActors(item.getString("actors"));

							} catch (Exception e) {
								episode.setActors("");
								e.getLocalizedMessage();
							}
							try {

								episode.setDate(item.getString("date"));

							} catch (Exception e) {
								episode.setDate("");
								e.getLocalizedMessage();
							}
							try {

								episode.setDateAdded(item.getString("datea"));

							} catch (Exception e) {
								episode.setDateAdded("");
								e.getLocalizedMessage();
							}
							try {

								episode.setLogo(item.getString("logo"));

							} catch (Exception e) {
								episode.setLogo("");
								e.getLocalizedMessage();
							}
							try {

								episode.setThumb(item.getString("thumb"));

							} catch (Exception e) {
								episode.setThumb("");
								e.getLocalizedMessage();
							}

							// An id with no watch record gets the empty icon and 0 percent;
							// otherwise the stored rows set the classic icon and a percentage.
							if (database.getMovieWatchCount(item.getString("id")) == 0) {

								episode.setWatchedIcon(R.drawable.watched_empty);
								episode.setProgress(0);

							} else {

								Cursor c = database.getMovieWatched(item.getString("id"));
								int progress = 0;

								// watched percentage from the stored position and duration columns
								while (c.moveToNext()) {

									// The division is done on ints and truncates: 500 and 1800
									// give 50000 / 1800 = 27. With several rows the last one wins.
									// A stored duration of 0 throws ArithmeticException, which the
									// outer catch takes, ending the loop with the rows added so
									// far.
									progress = Math.round((Integer.parseInt(c.getString(2)) * 100) / Integer.parseInt(c.getString(3)));
									episode.setWatchedIcon(R.drawable.watched_classic);
									episode.setProgress(progress);

								}
								c.close();

							}

							// Rows are added in data order; the id sort happens later in
							// onPostExecute.
							episodeItems.add(episode);

						}

					} catch (Exception e) {
						// Any error outside the per-field catches stops the loop; episodes already
						// added remain.
						e.getLocalizedMessage();
					}
				}});



			return params;
		}

		@Override
		protected void onPostExecute(String[] result) {

			episodesProgress.setVisibility(View.GONE);

			Collections.sort(episodeItems, new Comparator<EpisodeItem>() {

				@Override
				public int compare(EpisodeItem lhs,
						EpisodeItem rhs) {
					// Ids are compared as integers, so "12", "3", "7" sort to 3, 7, 12 rather than
					// text order.
					return Integer.valueOf(lhs.getId()).compareTo(Integer.valueOf(rhs.getId()));

				}});
			if(result != null){

				episodeAdapter.notifyDataSetChanged();

			}
			// Focus moves to the episode list so a click can play straight away.
			episodeList.requestFocus();
			super.onPostExecute(result);
		}


		@Override
		protected void onPreExecute() {
			// Level 3 is the episode level.
			currentLevel = 3;
			episodesProgress.setVisibility(View.VISIBLE);
			// episodeAdapter must already exist; both click handlers create it before starting the
			// download chain.
			episodeAdapter.clear();
			super.onPreExecute();
		}


		@Override
		protected void onProgressUpdate(String... values) {
		}

	}





	/**
	 * Reads the "sports" JSON back through global.readJsonFile on the worker thread and keeps its
	 * data array in dataArray, then starts EpisodeParseTask whether or not parsing succeeded.
	 */
	public class SportsJsonParseTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... params) {
			try {
				// Any JSON error leaves no dataArray, so no episodes are listed.
				rootJson = new JSONObject(global.readJsonFile("sports"));
				// The "data" key must hold an array; otherwise getJSONArray throws and dataArray
				// becomes null.
				dataArray = rootJson.getJSONArray("data");
			} catch (JSONException e) {
				dataArray = null;
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			// Also runs after a parse failure, so EpisodeParseTask sees the null dataArray and
			// lists nothing.
			new EpisodeParseTask().execute();
			super.onPostExecute(result);
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	/**
	 * Fetches the encrypted episode list from the URL in params[0], Base64-decodes and decrypts
	 * it, and saves the plain JSON through saveSportsJson. It returns 1 on success and null on any
	 * exception, and onPostExecute branches on that.
	 */
	public class EpisodeDownloadTask extends AsyncTask<String, String, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			String responseContent = "";
			String decodedContent = "";

			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(params[0]).openConnection();


				// The User-Agent is a random five-digit number followed directly by
				// Global.crc32Hex of activeCode's UTF-8 bytes, for example 48213 followed by that
				// hex text, so it changes with every request.
				int headerRandom = global.randomInRange(10000, 99999);

				connection.setRequestProperty("User-Agent", headerRandom+Global.crc32Hex(activeCode.getBytes(StandardCharsets.UTF_8)));


				// getInputStream throws an IOException for HTTP error statuses; that reaches the
				// catch below and the task returns null.
				InputStream instream = connection.getInputStream();

				if(instream != null){

					responseContent  = global.readStream(instream);

				}

				decodedContent = global.decodeBase64Text(responseContent);

				// The response is decoded with the same cipherKey/cipherIv pair that encrypted
				// the request parameters. It is written to disk before SportsJsonParseTask reads
				// it back.
				saveSportsJson(Global.aesDecrypt(decodedContent, cipherKey, cipherIv));



				publishProgress(new String[]{responseContent});
				// 1 signals success to onPostExecute.
				return 1;

			} catch (Exception e) {
				// Network, decoding, decryption and file-write failures all end here and are only
				// logged.
				Log.v("error_ep", e.toString());
			}

			return null;
		}

		@Override
		protected void onPostExecute(Integer result) {

			// A failed download lists no episodes, rather than the "sports" JSON
			// already on disk.
			if (result != null) {
				new SportsJsonParseTask().execute();
			} else {
				dataArray = null;
				new EpisodeParseTask().execute();
			}
			super.onPostExecute(result);
		}


		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

	}

	/**
	 * Writes content to sports.json in the app's files directory, replacing any earlier file. An
	 * IOException from creating or writing the file propagates to the caller, and
	 * EpisodeDownloadTask treats it as a failed download.
	 */
	public void saveSportsJson(String content) throws IOException {
		File file = new File(filesDir + "/"
				+ "sports" + ".json");
		if (file.exists())
			file.delete();

		FileWriter writer = new FileWriter(file);

		try {
			writer.write(content);
		} finally {
			// close runs even if write throws, so the file handle is released before the exception
			// reaches the caller.
			writer.close();
		}
	}


}
