/*
 * Shows one series' details, lets the user pick a season and then an episode, and starts
 * PlayerSerie for the chosen episode. onCreate reads the series and session values from the
 * Intent, derives the cipher keys, fills the header and starts a chain of AsyncTasks:
 * LoadSeriesFileTask parses a JSON file into seriesArray, and LoadSeriesTask then fills the season
 * list from it. Clicking a season sends an encrypted request for its episodes.
 * DownloadEpisodesTask saves the decrypted reply, ParseEpisodesJsonTask reads it into
 * episodesArray, and LoadEpisodesTask builds the rows with watch progress from IptvDatabase. The
 * tasks pass data through the activity's fields rather than through task results, so each one
 * relies on the one before having set those fields.
 */
package com.weldatia.ui;

import android.app.Activity;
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
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapter.ProgramListAdapter;
import app.adapter.VodAdapter;
import app.media.BackgroundLoader;
import app.media.IptvDatabase;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.weldatia.R;
import com.weldatia.util.Global;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.EpisodeItem;
import model.SeriesItem;

public class Single_Serie extends Activity {

	/**
	 * The Application object cast to Global; it supplies the hashing, Base64, AES, random-number
	 * and file-reading helpers used throughout.
	 */
	Global app;

	TextView nameText;
	TextView rateText;
	TextView actorsText;
	TextView dateText;
	TextView descText;
	ImageView logoView;

	ListView seasonList;
	ListView episodesList;

	LinearLayout seasonLayout;
	LinearLayout episodesLayout;
	LinearLayout mainLayout;

	/**
	 * These fields are static, so they are shared by every instance of the activity and keep
	 * whatever the most recent onCreate stored.
	 */
	public static String activeCode;
	static String uid;
	String selectedTitle = "";
	String selectedActors = "";
	static String shValue;
	static String skValue;
	static String siValue;
	static String ipAddress;

	/**
	 * Read from SharedPreferences and decrypted in onCreate; if decryption throws, they keep the
	 * values from an earlier instance because they are static.
	 */
	static String key1;
	static String key2;
	static String episodesUrl;
	/**
	 * cipherKey and cipherIv come from key1 and key2 and protect the episode request and its
	 * reply; aesKey and aesIv come from SK and SI and protect the stream token built in
	 * LoadEpisodesTask.
	 */
	String cipherKey;
	String cipherIv;
	String aesKey;
	String aesIv;

	/**
	 * The series passed in as SERIE_INFO; its id is the parent value that LoadSeriesTask filters
	 * seasons by.
	 */
	static SeriesItem serieInfo;

	/**
	 * The GLOBAL_PACK_*_TOP extras, passed unchanged to PlayerSerie; packLogoTop and
	 * packDescriptionTop also restore the header when the episode panel closes.
	 */
	public String packIdTop;
	public String packNameTop;
	public String packLogoTop;
	public String packParentTop;
	public String packTypeTop;
	public String packMainTop;
	public String packAffichTop;
	public String packRateTop;
	public String packDescriptionTop;
	public String packActorsTop;
	public String packThumbTop;

	/**
	 * Fields of the season last clicked, set in the season click listener and forwarded by
	 * OpenPlayerTask; they stay null until a season is picked.
	 */
	public String packId;
	public String packName;
	public String packLogo;
	public String packParent;
	public String packType;
	public String packMain;
	public String packAffich;
	public String packRate;
	public String packDescription;
	public String packActors;
	public String packThumb;

	ImageView star1, star2, star3, star4, star5;

	RelativeLayout seasonProgress;
	RelativeLayout episodesProgress;

	ProgramListAdapter episodeAdapter;
	VodAdapter seriesAdapter;

	/**
	 * series backs seriesAdapter and episodes backs episodeAdapter; both lists change only on the
	 * UI thread, in onPreExecute, onPostExecute or a runOnUiThread block.
	 */
	ArrayList<SeriesItem> series;
	ArrayList<EpisodeItem> episodes;

	/**
	 * seriesArray is written by LoadSeriesFileTask and read by LoadSeriesTask; it stays unset if
	 * the file could not be parsed.
	 */
	JsonParser parser;
	JsonObject rootNode;
	JsonArray seriesArray;

	/**
	 * episodesArray is set by ParseEpisodesJsonTask, or to an empty array after a failed download,
	 * and LoadEpisodesTask reads it.
	 */
	JSONObject episodesJson;
	JSONArray episodesArray;

	IptvDatabase db;

	/**
	 * App-wide key and IV used to decrypt the values stored in SharedPreferences.
	 */
	String aesKeyHash;
	String aesIvHash;

	/**
	 * Directory where saveEpisodesFile writes episodes.json.
	 */
	File filesDir;

	/** Shows the series details, rating and logo. */
	private void bindSerie(SeriesItem item) {
		// Each field sits in its own try so that one bad value falls back without stopping the
		// rest; a missing or unparsable rate becomes 0.
		try {
			setRatingStars(Float.parseFloat(item.getRate()));
		} catch (Exception ignored) {
			setRatingStars(0);
		}

		try {
			selectedTitle = item.getName();
			nameText.setText(item.getName());
		} catch (Exception e) {
			nameText.setText("Undefined");
			selectedTitle = "Undefined";
		}

		try {
			selectedActors = item.getActors();
			actorsText.setText(item.getActors());
		} catch (Exception e) {
			actorsText.setText("Undefined");
			selectedActors = "Undefined";
		}

		try {
			descText.setText(item.getDescription());
		} catch (Exception e) {
			descText.setText("Undefined");
		}

		try {
			// Keeps the first ten characters, e.g. a yyyy-MM-dd date followed by a time shows only
			// the date; a shorter value throws and shows Undefined.
			dateText.setText(item.getAddedAt().substring(0, 10));
		} catch (Exception e) {
			dateText.setText("Undefined");
		}

		// Glide loads the logo in the background, showing R.drawable.logo until it arrives and
		// caching every version on disk.
		Glide.with(getBaseContext()).load(item.getLogo()).placeholder(R.drawable.logo).diskCacheStrategy(DiskCacheStrategy.ALL).into(logoView);
	}

	/** Shows the rating out of ten as text and as five stars, each step of 2 being one star. */
	private void setRatingStars(float rating) {
		// A non-zero rating shows as text such as "7.5/10"; exactly 0, which is also the fallback
		// for a bad rate, shows the string resource instead.
		rateText.setText(rating != 0 ? rating + "/10" : getResources().getString(R.string.Movie_modern_movies_horizantal_movie_rate));

		// The band is chosen by the whole-number part, e.g. 7.5 falls in [7, 8) and gives three
		// full stars, one half star and one empty star. Values of 10 or more fill all five;
		// negative values and NaN fail every band and reach the final else, which shows all five
		// empty.
		if (rating >= 0 && rating < 1) {
			star1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			star2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			star3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			star4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			star5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
		} else if (rating >= 1 && rating < 2) {
			star1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
			star2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			star3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			star4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			star5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
		} else if (rating >= 2 && rating < 3) {
			star1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			star2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			star3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			star4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			star5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
		} else if (rating >= 3 && rating < 4) {
			star1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			star2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
			star3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			star4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			star5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
		} else if (rating >= 4 && rating < 5) {
			star1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			star2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			star3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			star4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			star5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
		} else if (rating >= 5 && rating < 6) {
			star1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			star2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			star3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
			star4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			star5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
		} else if (rating >= 6 && rating < 7) {
			star1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			star2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			star3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			star4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			star5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
		} else if (rating >= 7 && rating < 8) {
			star1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			star2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			star3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			star4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
			star5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
		} else if (rating >= 8 && rating < 9) {
			star1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			star2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			star3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			star4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			star5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
		} else if (rating >= 9 && rating < 10) {
			star1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			star2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			star3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			star4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			star5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
		} else if (rating >= 10) {
			star1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			star2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			star3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			star4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			star5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
		} else {
			star1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			star2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			star3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			star4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			star5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView adds content, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.single_serie);

		// The cast works only when the app's Application class is Global.
		app = (Global) getApplicationContext();
		db = new IptvDatabase(Single_Serie.this);

		aesKeyHash = app.getAesKeyHash();
		aesIvHash = app.getAesIvHash();

		filesDir = new File(getApplicationContext().getFilesDir().getPath());

		mainLayout = findViewById(R.id.main_layout);
		seasonLayout = findViewById(R.id.lin_season);

		LinearLayout left = findViewById(R.id.lin_movie_season_episodes);
		episodesLayout = findViewById(R.id.lin_movie_episodes);
		seasonList = findViewById(R.id.listview_season);
		episodesList = findViewById(R.id.listview_episodes);

		nameText = findViewById(R.id.movie_name);
		rateText = findViewById(R.id.movie_rate_number);
		actorsText = findViewById(R.id.movie_actors);
		dateText = findViewById(R.id.add_on);
		descText = findViewById(R.id.movie_desc);
		logoView = findViewById(R.id.logo);
		star1 = findViewById(R.id.movie_rating_star_01);
		star2 = findViewById(R.id.movie_rating_star_02);
		star3 = findViewById(R.id.movie_rating_star_03);
		star4 = findViewById(R.id.movie_rating_star_04);
		star5 = findViewById(R.id.movie_rating_star_05);
		seasonProgress = findViewById(R.id.progressbar_seasson);
		episodesProgress = findViewById(R.id.progressbar_episodes);

		Intent intent = getIntent();

		// getExtras() must be non-null here; an Intent without extras makes these calls throw.
		activeCode = intent.getExtras().getString("ACTIVECODE");
		uid = intent.getExtras().getString("UID");
		intent.getExtras().getString("SERIAL");
		intent.getExtras().getString("MODEL");
		intent.getExtras().getString("PACK_ID");
		intent.getExtras().getString("MSG");
		intent.getExtras().getString("PACK_NAME");
		shValue = intent.getExtras().getString("SH");
		skValue = intent.getExtras().getString("SK");
		siValue = intent.getExtras().getString("SI");
		ipAddress = intent.getExtras().getString("IP");

		// SERIE_INFO is required. bindSerie reads it, and LoadSeriesFileTask later uses its id as the
		// parent for the season filter.
		serieInfo = getIntent().getParcelableExtra("SERIE_INFO");
		packIdTop = intent.getExtras().getString("GLOBAL_PACK_ID_TOP");
		packNameTop = intent.getExtras().getString("GLOBAL_PACK_NAME_TOP");
		packLogoTop = intent.getExtras().getString("GLOBAL_PACK_LOGO_TOP");
		packParentTop = intent.getExtras().getString("GLOBAL_PACK_PARENT_TOP");
		packTypeTop = intent.getExtras().getString("GLOBAL_PACK_TYPE_TOP");
		packMainTop = intent.getExtras().getString("GLOBAL_PACK_MAIN_TOP");
		packAffichTop = intent.getExtras().getString("GLOBAL_PACK_AFFICH_TOP");
		packRateTop = intent.getExtras().getString("GLOBAL_PACK_RATE_TOP");
		packDescriptionTop = intent.getExtras().getString("GLOBAL_PACK_DESCRIPTION_TOP");
		packActorsTop = intent.getExtras().getString("GLOBAL_PACK_ACTORS_TOP");
		packThumbTop = intent.getExtras().getString("GLOBAL_PACK_THUMB_TOP");

		// This must be set before LoadSeriesFileTask is started below, because that task reads the
		// file named here.
		fileName = intent.getExtras().getString("FILE");

        // Each stored value is Base64-decoded and then AES-decrypted with the app-wide hashes; a
        // missing key is read as an empty default.
        SharedPreferences sp = getSharedPreferences("MyPrefsNew", MODE_PRIVATE);
        try {
            episodesUrl = Global.aesDecrypt(app.decodeBase64Text(sp.getString("EPS", "")), aesKeyHash, aesIvHash);
            key1 = Global.aesDecrypt(app.decodeBase64Text(sp.getString("K1", "")), aesKeyHash, aesIvHash);
            key2 = Global.aesDecrypt(app.decodeBase64Text(sp.getString("K2", "")), aesKeyHash, aesIvHash);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Uses the first 32 hex characters (16 digest bytes) of SHA-256 of skValue as the key and,
        // below, the first 16 hex characters of siValue's digest as the IV, lowercased so both are
        // in one fixed form.
        aesKey = app.toHex(app.sha256(skValue)).substring(0, 32).toLowerCase();
        aesIv = app.toHex(app.sha256(siValue)).substring(0, 16).toLowerCase();

        try {
            // cipherKey and cipherIv both encrypt the episode request query and decrypt its
            // response, so the two must stay the same pair.
            cipherKey = this.app.sha256Hex32(key1);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        try {
            cipherIv = this.app.sha256Hex16(key2);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        String layoutBg = "";
        try {
            layoutBg = Global.aesDecrypt(app.decodeBase64Text(sp.getString("l_bg_o", "")), aesKeyHash, aesIvHash);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // The background image location is stored encrypted under l_bg_o; if decryption throws,
        // layoutBg stays empty and is passed on as it is.
        BackgroundLoader.loadIntoLinearLayout(getBaseContext(), layoutBg, mainLayout);

        // bindSerie writes into the views found above, so it has to run after the findViewById
        // calls.
        bindSerie(serieInfo);

        series = new ArrayList<SeriesItem>();
        episodes = new ArrayList<EpisodeItem>();
        // The adapter wraps the still-empty series list; LoadSeriesTask fills that list later and
        // notifies the adapter.
        seriesAdapter = new VodAdapter(getBaseContext(), R.layout.row_series_, series);

        seasonList.setAdapter(seriesAdapter);

        // Only the season panel shows at first; LoadEpisodesTask makes the episode panel visible.
        seasonLayout.setVisibility(View.VISIBLE);
        episodesLayout.setVisibility(View.GONE);

        // Tasks run in a chain: LoadSeriesFileTask sets seriesArray, and its onPostExecute starts
        // LoadSeriesTask, which iterates seriesArray. Starting LoadSeriesTask any other way could run
        // it before seriesArray exists.
        new LoadSeriesFileTask().execute();

        seasonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, final View view,
                                    int position, long id) {
                // A new adapter is made on each click over the same episodes list; it must be set
                // before the download so that LoadEpisodesTask has an adapter to notify.
                episodeAdapter = new ProgramListAdapter(getBaseContext(), R.layout.row_episode, episodes);
                episodesList.setAdapter(episodeAdapter);
                // Records the clicked season so that OpenPlayerTask can forward it to the player.
                packId = series.get(position).getId();
                packName = series.get(position).getName();
                packLogo = series.get(position).getLogo();
                packParent = series.get(position).getParent();
                packType = series.get(position).getType();
                packMain = series.get(position).getMain();
                packAffich = series.get(position).getAffich();
                packRate = series.get(position).getRate();
                packDescription = series.get(position).getDescription();
                packActors = series.get(position).getActors();
                packThumb = series.get(position).getThumb();
                // The header shows the series title joined to the season name, e.g. "Title -
                // Season 2".
                nameText.setText(selectedTitle + " - " + series.get(position).getSeasonName());
                actorsText.setText(selectedActors);
                descText.setText(series.get(position).getDescription());
                // Unlike bindSerie, this has no fallback, so an addedAt shorter than ten
                // characters throws out of the click handler.
                dateText.setText(series.get(position).getAddedAt().substring(0, 10));
                Glide
                        .with(getBaseContext())
                        .load(series.get(position).getLogo())
                        .placeholder(R.drawable.logo)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(logoView);

                try {
                    // The plain query is activeCode, uid and season id joined by '*', e.g.
                    // "A1*U9*42"; it is encrypted, Base64-encoded and appended after '?'. Any
                    // exception is swallowed, and then no download starts.
                    String text = activeCode + "*" + uid + "*" + packId;
                    String base64 = app.encodeBase64(Global.aesEncrypt(text, cipherKey, cipherIv));

                    new DownloadEpisodesTask().execute(episodesUrl + "?" + base64);
                } catch (Exception e) {
                }
            }
        });

        episodesList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // The row position is passed as a string and parsed back into an index inside the
                // task.
                new OpenPlayerTask().execute("" + position);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Up and down return false without calling super, so the activity does nothing further
        // with them.
        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // Left closes an open episode panel and puts back the series title, actors,
            // description and logo; the date keeps the season's value and the stars do not change.
            if (episodesLayout.getVisibility() == View.VISIBLE) {
                episodesLayout.setVisibility(View.GONE);

                nameText.setText(selectedTitle);
                actorsText.setText(selectedActors);
                descText.setText(packDescriptionTop);

                Glide
                        .with(getBaseContext())
                        .load(packLogoTop)
                        .placeholder(R.drawable.logo)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(logoView);
            }
            return false;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first closes an open episode panel; only when the panel is already hidden does
            // it leave through onBackPressed.
            if (episodesLayout.getVisibility() == View.VISIBLE) {
                episodesLayout.setVisibility(View.GONE);

                nameText.setText(selectedTitle);
                actorsText.setText(selectedActors);
                descText.setText(packDescriptionTop);

                Glide
                        .with(getBaseContext())
                        .load(packLogoTop)
                        .placeholder(R.drawable.logo)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(logoView);
            } else {
                onBackPressed();
            }
            return false;
        }
        // All other keys get the default Activity handling.
        return super.onKeyDown(keyCode, event);
    }

    /** Collects the seasons whose parent is args[0]; args[1] "2" sorts them by id, descending. */
    public class LoadSeriesTask extends AsyncTask<String, String, String[]> {
        // The seasons found in the background; the adapter's list takes them in onPostExecute.
        final ArrayList<SeriesItem> found = new ArrayList<SeriesItem>();

        @Override
        protected void onPreExecute() {
            seasonProgress.setVisibility(View.VISIBLE);
            // The list is cleared on the UI thread. The adapter is only notified in onPostExecute.
            series.clear();
        }

        @Override
        protected String[] doInBackground(String... args) {
            // Current time in seconds, so it can be compared with the added date below, which is
            // also converted to seconds.
            long timestamp = System.currentTimeMillis() / 1000;
            // parse reads only the leading yyyy-MM-dd of added_at, giving local midnight of that
            // day.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;

            try {
                for (JsonElement element : seriesArray) {
                    JsonObject serie = element.getAsJsonObject();

                    // Only entries whose parent equals args[0] are kept. LoadSeriesFileTask passes
                    // the series id, so this collects that series' seasons.
                    if (serie.get("parent").getAsString().equals(args[0])) {

                        try {
                            date = format.parse(serie.get("added_at").getAsString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        SeriesItem seriesItem = new SeriesItem();

                        // These nine fields are read without a fallback, unlike the optional
                        // fields below, which default to an empty string.
                        seriesItem.setId(serie.get("id").getAsString());
                        seriesItem.setName(serie.get("name").getAsString());
                        seriesItem.setLogo(serie.get("logo").getAsString());
                        seriesItem.setThumb(serie.get("thumb").getAsString());
                        seriesItem.setType(serie.get("type").getAsString());
                        seriesItem.setParent(serie.get("parent").getAsString());
                        seriesItem.setMain(serie.get("main").getAsString());
                        seriesItem.setAffich(serie.get("affich").getAsString());
                        seriesItem.setRate(serie.get("rate").getAsString());

                        try {
                            seriesItem.setDescription(serie.get("description").getAsString());
                        } catch (Exception e) {
                            seriesItem.setDescription("");
                        }

                        try {
                            seriesItem.setActors(serie.get("actor").getAsString());
                        } catch (Exception e) {
                            seriesItem.setActors("");
                        }

						try {
							seriesItem.setAddedAt(serie.get("added_at").getAsString());
						} catch (Exception e) {
							seriesItem.setAddedAt("");
						}

						try {
							seriesItem.setSeasonName(serie.get("season_name").getAsString());
						} catch (Exception e) {
							seriesItem.setSeasonName("");
						}

						try {
							seriesItem.setSeasonNumber(serie.get("n_season").getAsString());
						} catch (Exception e) {
							seriesItem.setSeasonNumber("");
						}

						try {
							seriesItem.setBackpack(serie.get("backpack").getAsString());
						} catch (Exception e) {
							seriesItem.setBackpack("");
						}

                        seriesItem.setNew(false);

                        // Marks seasons added within the last seven days
                        try {
                            // The window is 7*24*60*60 = 604800 seconds, e.g. with now = 1,000,000
                            // and added = 500,000, 500,000 > 395,200 marks the season new. A date
                            // that never parsed is null, throws here and leaves the season not
                            // new.
                            if (Long.valueOf(date.getTime() / 1000) > timestamp - 7 * 24 * 60 * 60) {
                                seriesItem.setNew(true);
                            } else {
                                seriesItem.setNew(false);
                            }
                        } catch (Exception e) {
                            seriesItem.setNew(false);
                        }

                        // Matches are collected in found, off the UI thread, and the adapter's
                        // list only receives them in onPostExecute.
                        found.add(seriesItem);
                    }
                }
            } catch (JsonParseException e) {
                e.getLocalizedMessage();
            }

            // Returns the arguments unchanged so that onPostExecute can read the sort flag in
            // res[1].
            return args;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(String[] res) {
            seasonProgress.setVisibility(View.GONE);
            series.addAll(found);
            // Only "2" sorts; LoadSeriesFileTask passes "1", so the seasons keep the source order.
            // Sorting calls Integer.valueOf on ids, so non-numeric ids throw
            // NumberFormatException.
            if (res[1].equals("2")) {
                Collections.sort(series, new Comparator<SeriesItem>() {
                    @Override
                    public int compare(SeriesItem o1, SeriesItem o2) {
                        // Comparing o2 with o1 gives descending order, e.g. ids 3, 10, 7 become
                        // 10, 7, 3.
                        return Integer.valueOf(o2.getId()).compareTo(Integer.valueOf(o1.getId()));
                    }
                });
            }
            seriesAdapter.notifyDataSetChanged();
            seasonList.requestFocus();
        }
    }

    /**
     * Name of the series JSON file taken from the FILE extra and read by LoadSeriesFileTask.
     */
    private String fileName;

    public class LoadSeriesFileTask extends AsyncTask<String, String, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... strings) {
            try {
                parser = new JsonParser();
                // Reads the file through app.readJsonFile, parses it as an object and takes its
                // b_ser array; a parse error leaves seriesArray as it was.
                rootNode = parser.parse(app.readJsonFile(fileName)).getAsJsonObject();
                seriesArray = rootNode.getAsJsonArray("b_ser");

            } catch (JsonParseException e) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Starts the season load with the series id as the parent filter and "1" for source
            // order; it runs even when parsing failed.
            new LoadSeriesTask().execute(serieInfo.getId(), "1");
            super.onPostExecute(result);
        }
    }

    /** Fetches the encrypted episode list from args[0] and stores it decrypted. */
    public class DownloadEpisodesTask extends AsyncTask<String, String, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... args) {
            String response = "";
            try {
                // Opens a plain request to episodesUrl with the encrypted query; nothing is sent
                // until getInputStream is called.
                HttpURLConnection connection = (HttpURLConnection) new URL(args[0]).openConnection();

                // The header value is a random number from randomInRange(10000, 99999) followed
                // directly by crc32Hex of the UTF-8 bytes of activeCode.
                int randomNumber = app.randomInRange(10000, 99999);
                byte[] query = activeCode.getBytes(StandardCharsets.UTF_8);
                // Sends a random number followed by the encoded active code as the User-Agent
                connection.setRequestProperty("User-Agent", randomNumber + Global.crc32Hex(query));

                // HttpURLConnection throws from getInputStream on an error status, which lands in
                // the catch below and ends the task with null.
                InputStream inputStream = connection.getInputStream();

                if (inputStream != null) {
                    response = app.readStream(inputStream);
                }
                // The reply is Base64 text encrypted with the same cipherKey and cipherIv; it is
                // decrypted and written to episodes.json before success is reported.
                saveEpisodesFile(Global.aesDecrypt(app.decodeBase64Text(response), cipherKey, cipherIv));

                publishProgress(response);
                // 1 marks success; any exception, including a failed save, returns null instead.
                return 1;
            } catch (Exception e) {
                Log.v("error_ep", e.toString());
            }

            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Parsing runs only when the download and save above succeeded; else the season lists no episodes.
            if (result != null) {
                new ParseEpisodesJsonTask().execute();
            } else {
                // On failure an empty array is set so that LoadEpisodesTask still runs, clearing
                // the list and showing an empty episode panel.
                episodesArray = new JSONArray();
                new LoadEpisodesTask().execute();
            }
            super.onPostExecute(result);
        }
    }

    public void saveEpisodesFile(String jsonStr) throws IOException {
        // Writes filesDir/episodes.json, removing any earlier copy first.
        File file = new File(filesDir + "/episodes.json");

        if (file.exists())
            file.delete();

        FileWriter writer = new FileWriter(file);
        try {
            // close runs in finally even if write throws; an IOException reaches
            // DownloadEpisodesTask, which treats it as a failed download.
            writer.write(jsonStr);
        } finally {
            writer.close();
        }
    }

    public class ParseEpisodesJsonTask extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                // Reads the saved reply through app.readJsonFile under the name "episodes" and
                // expects an object holding a data array; malformed JSON or a missing data key
                // gives an empty list.
                episodesJson = new JSONObject(app.readJsonFile("episodes"));
                episodesArray = episodesJson.getJSONArray("data");

            } catch (JSONException e) {
                episodesArray = new JSONArray();
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            new LoadEpisodesTask().execute();
            super.onPostExecute(result);
        }
    }

    public class LoadEpisodesTask extends AsyncTask<String, String, String[]> {
        @Override
        protected void onPreExecute() {
            // The list is cleared on the UI thread before the new rows are added.
            episodesProgress.setVisibility(View.VISIBLE);
            episodes.clear();
        }

        @Override
        protected String[] doInBackground(String... args) {
            // The runnable is queued on the main thread before doInBackground returns, and
            // onPostExecute is queued after it, so the rows exist before the sort. The whole loop,
            // including the database lookups, runs on the UI thread.
            runOnUiThread(new Runnable() {
                public void run() {
                    // Any failure outside the per-field fallbacks stops the whole list
                    try {
                        for (int i = 0; i < episodesArray.length(); i++) {
                            JSONObject episode = episodesArray.getJSONObject(i);
                            EpisodeItem episodeItem = new EpisodeItem();

                            try {
                                episodeItem.setId(episode.getString("id"));
                            } catch (Exception e) {
                                episodeItem.setId("");
                                e.getLocalizedMessage();
                            }

                            try {
                                // The name joins episode number and title, e.g. "3- Pilot"; if
                                // either key is missing the name is empty.
                                episodeItem.setName(episode.getString("ep_num") + "- " + episode.getString("ep_name"));
                            } catch (Exception e) {
                                episodeItem.setName("");
                                e.getLocalizedMessage();
                            }

                            try {
                                episodeItem.setParent(episode.getString("parent"));
                            } catch (Exception e) {
                                episodeItem.setParent("");
                                e.getLocalizedMessage();
                            }

                            try {
                                // The stream URL is shValue followed by Base64 of the
                                // AES-encrypted text "id*activeCode*ip" using aesKey and aesIv.
                                // Only UnsupportedEncodingException falls back to the text "null";
                                // a missing id escapes to the outer catch.
                                episodeItem.setStreamUrl(shValue + app.encodeBase64(Global.aesEncrypt(episode.getString("id") + "*" + activeCode + "*" + ipAddress, aesKey, aesIv)));
                            } catch (UnsupportedEncodingException e) {
                                episodeItem.setStreamUrl("null");
                                e.printStackTrace();
                            }

                            try {
                                episodeItem.setGenre(episode.getString("genre"));
                            } catch (Exception e) {
                                episodeItem.setGenre("");
                                e.getLocalizedMessage();
                            }

                            try {
                                episodeItem.setDescription(episode.getString("desc"));
                            } catch (Exception e) {
                                episodeItem.setDescription("");
                                e.getLocalizedMessage();
                            }

                            try {
                                episodeItem.setActors(episode.getString("actors"));
                            } catch (Exception e) {
                                episodeItem.setActors("");
                                e.getLocalizedMessage();
                            }

                            try {
                                episodeItem.setDate(episode.getString("date"));
                            } catch (Exception e) {
                                episodeItem.setDate("");
                                e.getLocalizedMessage();
                            }

							try {
								episodeItem.setDateAdded(episode.getString("datea"));
							} catch (Exception e) {
								episodeItem.setDateAdded("");
								e.getLocalizedMessage();
							}

                            try {
                                episodeItem.setLogo(episode.getString("logo"));
                            } catch (Exception e) {
                                episodeItem.setLogo("");
                                e.getLocalizedMessage();
                            }

                            try {
                                episodeItem.setThumb(episode.getString("thumb"));
                            } catch (Exception e) {
                                episodeItem.setThumb("");
                                e.getLocalizedMessage();
                            }

                            // A stored watch record sets the watched icon and progress; columns 2
                            // and 3 are read as last position and duration, e.g. 1800 and 3600
                            // give 1800*100/3600 = 50 percent. If several rows match, the last one
                            // wins, and a zero duration throws and ends the loop.
                            if (db.getMovieWatchCount(episode.getString("id")) != 0) {
                                Cursor vid_data = db.getMovieWatched(episode.getString("id"));

                                while (vid_data.moveToNext()) {
                                    String lastPosition = vid_data.getString(2);
                                    String duration = vid_data.getString(3);
                                    int percent = (Integer.parseInt(lastPosition) * 100) / Integer.parseInt(duration);

                                    episodeItem.setWatchedIcon(R.drawable.watched_classic);
                                    episodeItem.setProgress(Math.round(percent));
                                }
                            } else {
                                episodeItem.setWatchedIcon(R.drawable.watched_empty);
                                episodeItem.setProgress(0);
                            }

                            episodes.add(episodeItem);
                        }
                    } catch (Exception e) {
                        e.getLocalizedMessage();
                    }
                }
            });

            return args;
        }

        @Override
        protected void onProgressUpdate(String... progress) {
        }

        @Override
        protected void onPostExecute(String[] res) {
            episodesProgress.setVisibility(View.GONE);

            // Sorts ascending by numeric id, e.g. 12, 3, 7 become 3, 7, 12; an empty or
            // non-numeric id throws NumberFormatException here.
            Collections.sort(episodes, new Comparator<EpisodeItem>() {
                @Override
                public int compare(EpisodeItem o1, EpisodeItem o2) {
                    return Integer.valueOf(o1.getId()).compareTo(Integer.valueOf(o2.getId()));
                }
            });

            // execute() with no arguments passes an empty array, so res is non-null and the
            // adapter set by the season click is notified.
            if (res != null) {
                episodeAdapter.notifyDataSetChanged();
            }

            // The panel is shown even when no episodes were loaded.
            episodesLayout.setVisibility(View.VISIBLE);
            episodesList.requestFocus();
        }
    }


    /** Starts the player for the episode at position args[0]. */
    public class OpenPlayerTask extends AsyncTask<String, String, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(String... args) {
            // The Intent is built and startActivity is called from the background thread.
            Intent intent = new Intent(getBaseContext(), PlayerSerie.class);
            intent.putExtra("GLOBAL_PACK_ID_TOP", packIdTop);
            intent.putExtra("GLOBAL_PACK_NAME_TOP", packNameTop);
            intent.putExtra("GLOBAL_PACK_LOGO_TOP", packLogoTop);
            intent.putExtra("GLOBAL_PACK_PARENT_TOP", packParentTop);
            intent.putExtra("GLOBAL_PACK_TYPE_TOP", packTypeTop);
            intent.putExtra("GLOBAL_PACK_MAIN_TOP", packMainTop);
            intent.putExtra("GLOBAL_PACK_AFFICH_TOP", packAffichTop);
            intent.putExtra("GLOBAL_PACK_RATE_TOP", packRateTop);
            intent.putExtra("GLOBAL_PACK_DESCRIPTION_TOP", packDescriptionTop);
            intent.putExtra("GLOBAL_PACK_ACTORS_TOP", packActorsTop);
            intent.putExtra("GLOBAL_PACK_THUMB_TOP", packThumbTop);

            intent.putExtra("GLOBAL_PACK_ID", packId);
            intent.putExtra("GLOBAL_PACK_NAME", packName);
            intent.putExtra("GLOBAL_PACK_LOGO", packLogo);
            intent.putExtra("GLOBAL_PACK_PARENT", packParent);
            intent.putExtra("GLOBAL_PACK_TYPE", packType);
            intent.putExtra("GLOBAL_PACK_MAIN", packMain);
            intent.putExtra("GLOBAL_PACK_AFFICH", packAffich);
            intent.putExtra("GLOBAL_PACK_RATE", packRate);
            intent.putExtra("GLOBAL_PACK_DESCRIPTION", packDescription);
            intent.putExtra("GLOBAL_PACK_ACTORS", packActors);
            intent.putExtra("GLOBAL_PACK_THUMB", packThumb);

            // args[0] indexes the episodes list as it is now, after the sort in LoadEpisodesTask,
            // which matches the order the list view shows.
            intent.putExtra("ID", episodes.get(Integer.parseInt(args[0])).getId());
            intent.putExtra("NAME", episodes.get(Integer.parseInt(args[0])).getName());
            intent.putExtra("PARENT", episodes.get(Integer.parseInt(args[0])).getParent());
            // Every "xxxx" in the stored stream URL is replaced with activeCode before it is
            // passed as CH.
            intent.putExtra("CH", episodes.get(Integer.parseInt(args[0])).getStreamUrl().replace("xxxx", activeCode));
            intent.putExtra("GENRE", episodes.get(Integer.parseInt(args[0])).getGenre());
            intent.putExtra("DESC", episodes.get(Integer.parseInt(args[0])).getDescription());
            intent.putExtra("ACTORS", episodes.get(Integer.parseInt(args[0])).getActors());
            intent.putExtra("DATE", episodes.get(Integer.parseInt(args[0])).getDate());
			intent.putExtra("DATEA", episodes.get(Integer.parseInt(args[0])).getDateAdded());
            intent.putExtra("LOGO", episodes.get(Integer.parseInt(args[0])).getLogo());
            intent.putExtra("THUMB", episodes.get(Integer.parseInt(args[0])).getThumb());
            // TRAILER, RATE and LANG are sent as fixed strings equal to their own keys.
            intent.putExtra("TRAILER", "TRAILER");
            intent.putExtra("RATE", "RATE");
            intent.putExtra("LANG", "LANG");
            // The clicked position is forwarded again as a string.
            intent.putExtra("SELECTED_ID", Integer.parseInt(args[0]) + "");

            intent.putExtra("ACTIVECODE", activeCode);
            intent.putExtra("SH", shValue);
            intent.putExtra("SK", skValue);
            intent.putExtra("SI", siValue);
            intent.putExtra("IP", ipAddress);
            // Marks the playback as an episode for PlayerSerie.
            intent.putExtra("TYPE_VIDEO", "episodes");

            startActivity(intent);
            return null;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
        }
    }
}
