/*
 * Shows a movie catalog for one package as a genre list beside a poster grid, with a detail panel
 * that opens when a movie is picked and buttons that start playback or a trailer in other
 * activities. onCreate reads session values from the launching intent and from decrypted
 * preferences, derives two key/IV pairs, and starts a chain: the catalog JSON is parsed, the
 * category list is built, then every movie of the package is listed. Each listing or search task
 * clears the shared movies list behind the grid, refills it from the parsed movieArray on the main
 * thread, and notifies the adapter. Picking a movie downloads an encrypted detail record and
 * writes it decrypted to movieDetails.json. That file is then read back to fill the panel and set
 * selectedMovie, which the play and trailer buttons need before they act.
 */
package com.weldatia.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;

import com.weldatia.R;
import com.weldatia.util.Global;

import app.adapter.CategoryListAdapter;
import app.adapter.VideoListAdapter;
import app.media.BackgroundLoader;
import app.media.IptvDatabase;
import model.CategoryItem;
import model.VideoItem;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Movies_classic extends Activity {
	 
	Global appGlobal;
	public static String activeCode;
	/**
	 * Static, so these values outlive this instance and are shared with any other instance of the
	 * activity. onCreate fills them from intent extras (userId, packId, packName, channelPrefix,
	 * sessionKey, sessionId, serverIp, vodType) and from decrypted preferences (streamBaseUrl,
	 * key1, key2).
	 */
	static String userId,packId,packName,channelPrefix,sessionKey,sessionId,serverIp, vodType, streamBaseUrl, key1, key2;
	/**
	 * aesKeyHash and aesIvHash come from the application object and decrypt the stored
	 * preferences. cipherKey and cipherIv are hashed from key1 and key2 and protect both the
	 * detail request query and the detail response.
	 */
	JsonParser jsonParser;String aesKeyHash,aesIvHash, cipherKey, cipherIv;
	SharedPreferences prefs;
	File filesDir;
	/**
	 * Set by LoadCatalogTask. Every listing and search task scans movieArray, and
	 * LoadCategoriesTask scans categoryArray.
	 */
	JsonObject rootObject,dataItem;
	JsonArray dataArray,movieArray,categoryArray;
	LinearLayout leftPanel,allMoviesLayout,singleMovieLayout,mainLayout;
	ListView genreList;
	GridView movieGrid;
	RelativeLayout genreProgress,movieProgress;
	ProgressBar progressBar;
	ImageView logoImage,starOne,starTwo,starThree,starFour,starFive,langNa,langChina,langFrance,langGermany,langGreece,langIndia,langIran,langItaly,langRussia,
	langSaudi,langSouthAfrica, langSouthKorea, langSpain, langSweden, langTurkey, langUk, subChina,subFrance,subGermany,subGreece,subIndia,subIran,
	subItaly,subNa,subRussia,subSaudi,subSouthAfrica,subSouthKorea, subSpain, subSweden,
	subTurkey, subUk;
	TextView nameText,rateText,yearText,percentText,actorsText,genreText,dateAddedText,descText,durationText,resolutionText;
	CategoryListAdapter genreAdapter;
	VideoListAdapter movieAdapter;
	/**
	 * Backs the genre list. Positions 0 to 2 hold the fixed entries, and the catalog's categories
	 * follow them.
	 */
	ArrayList<CategoryItem>categories;
	/**
	 * movies backs the grid through movieAdapter, and each listing or search task clears and
	 * refills it, so grid positions index it directly in the click handlers. The recent and genre
	 * tasks read watchlist to flag items.
	 */
	ArrayList<VideoItem>movies,watchlist;
	/**
	 * Holds the name of the last clicked category. It stays empty until the first click, which
	 * makes a search cover the whole pack.
	 */
	String selectedCategoryName="";
	IptvDatabase database; Cursor cursor;
	int movieCount;
	Button playButton,trailerButton;
	/**
	 * Derived from sessionKey and sessionId in onCreate. They encrypt the channel strings built
	 * for list items and for playback.
	 */
	String encKey, encIv;
	/**
	 * pendingMovie is a copy of the clicked grid item, kept for the channel and new-icon values
	 * that the detail record does not supply. selectedMovie is built from the detail record and is
	 * null while a record loads.
	 */
	VideoItem selectedMovie, pendingMovie;
	SearchView searchView; String searchText;
	LinearLayout searchLayout;
	JSONObject detailsJson;JSONArray detailsData;
	float rating;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		setContentView(R.layout.movies_classic);


		mainLayout=findViewById(R.id.main_layout);
		
		// writeMovieDetails uses this directory for movieDetails.json.
		filesDir=new File(getApplicationContext().getFilesDir().getPath());
		appGlobal=((Global)getApplicationContext());
		database=new IptvDatabase(Movies_classic.this);
		
		Intent intent=getIntent();
		// Every value is read through getExtras(), so the activity expects to be started with a
		// bundle carrying these keys.
		activeCode=intent.getExtras().getString("ACTIVECODE");
		userId=intent.getExtras().getString("UID");
		intent.getExtras().getString("SERIAL");
		intent.getExtras().getString(("MODEL"));
		packId=intent.getExtras().getString("PACK_ID");
		intent.getExtras().getString("MSG");
		// These hashes decrypt the preference values read just below.
		aesKeyHash=appGlobal.getAesKeyHash();
		aesIvHash=appGlobal.getAesIvHash();
		packName=intent.getExtras().getString("PACK_NAME");
		channelPrefix = intent.getExtras().getString("SH");
		sessionKey = intent.getExtras().getString("SK");
		sessionId = intent.getExtras().getString("SI");
		serverIp = intent.getExtras().getString("IP");
		vodType=intent.getExtras().getString("vod_type");

		prefs = getSharedPreferences("MyPrefsNew", MODE_PRIVATE);
		String background="";
		try {
			// Each stored value is Base64 text that decodes to AES ciphertext; decrypting it with
			// the application's key and IV hashes gives the plain value. If the encoding is
			// unsupported, background keeps its empty default and no image is applied.
			background = Global.aesDecrypt(appGlobal.decodeBase64Text(
					prefs.getString("l_bg_o", "")), aesKeyHash, aesIvHash);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();}
try {
		// One try covers all three values. If a failure happens partway, the values already
		// decrypted are kept, and the rest keep whatever the static fields held before.
		streamBaseUrl = Global.aesDecrypt(appGlobal.decodeBase64Text(
				prefs.getString("MI", "")), aesKeyHash, aesIvHash);

			key1 = Global.aesDecrypt(appGlobal.decodeBase64Text(
					prefs.getString("K1", "")), aesKeyHash, aesIvHash);

			key2 = Global.aesDecrypt(appGlobal.decodeBase64Text(
					prefs.getString("K2", "")), aesKeyHash, aesIvHash);

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}


		// Applies the decrypted background image to the root layout.
		BackgroundLoader.loadIntoLinearLayout(getBaseContext(),background,mainLayout);
		
		durationText=findViewById(R.id.tv_dur);
		resolutionText=findViewById(R.id.tv_res);
		leftPanel=findViewById(R.id.left);
		LinearLayout rightPanel=findViewById(R.id.right);
		genreList=findViewById(R.id.listview_genre);
		movieGrid=findViewById(R.id.gridview_movies);
		searchView = findViewById(R.id.movies_search);
		searchLayout=findViewById(R.id.lin_search);
		playButton=findViewById(R.id.play_button);
		trailerButton=findViewById(R.id.trailer_button);
		progressBar=findViewById(R.id.progressBar_process);
		logoImage=findViewById(R.id.logo);
		nameText=findViewById(R.id.movie_name);
		rateText=findViewById(R.id.movie_rate_number);
		yearText=findViewById(R.id.movie_year);
		percentText=findViewById(R.id.percentage_process);
		actorsText=findViewById(R.id.movie_actors);
		genreText=findViewById(R.id.movie_genre);
		dateAddedText=findViewById(R.id.movie_date_a);
		descText=findViewById(R.id.movie_desc);
		starOne=findViewById(R.id.movie_rating_star_01);
		starTwo=findViewById(R.id.movie_rating_star_02);
		starThree=findViewById(R.id.movie_rating_star_03);
		starFour=findViewById(R.id.movie_rating_star_04);
		starFive=findViewById(R.id.movie_rating_star_05);
		
		
		langNa=findViewById(R.id.icon_na_multi_lang);
		langChina=findViewById(R.id.icon_china_multi_lang);
		langFrance=findViewById(R.id.icon_france_multi_lang);
		langGermany=findViewById(R.id.icon_germany_multi_lang);
		langGreece=findViewById(R.id.icon_greece_multi_lang);
		langIndia=findViewById(R.id.icon_india_multi_lang);
		langIran=findViewById(R.id.icon_iran_multi_lang);
		langItaly=findViewById(R.id.icon_italy_multi_lang);
		langRussia=findViewById(R.id.icon_russia_multi_lang);
		langSaudi=findViewById(R.id.icon_saudi_arabia_multi_lang);
		langSouthAfrica=findViewById(R.id.icon_south_africa_multi_lang);
		langSouthKorea=findViewById(R.id.icon_south_korea_multi_lang);
		langSpain=findViewById(R.id.icon_spain_multi_lang);
		langSweden=findViewById(R.id.icon_sweden_multi_lang);
		langTurkey=findViewById(R.id.icon_turkey_multi_lang);
		langUk=findViewById(R.id.icon_united_kingdom_multi_lang);
		
		subNa=findViewById(R.id.icon_na_multi_sub);
		subChina=findViewById(R.id.icon_china_multi_sub);
		subFrance=findViewById(R.id.icon_france_multi_sub);
		subGermany=findViewById(R.id.icon_germany_multi_sub);
		subGreece=findViewById(R.id.icon_greece_multi_sub);
		subIndia=findViewById(R.id.icon_india_multi_sub);
		subIran=findViewById(R.id.icon_iran_multi_sub);
		subItaly=findViewById(R.id.icon_italy_multi_sub);
		subRussia=findViewById(R.id.icon_russia_multi_sub);
		subSaudi=findViewById(R.id.icon_saudi_arabia_multi_sub);
		subSouthAfrica=findViewById(R.id.icon_south_africa_multi_sub);
		subSouthKorea=findViewById(R.id.icon_south_korea_multi_sub);
		subSpain=findViewById(R.id.icon_spain_multi_sub);
		subSweden=findViewById(R.id.icon_sweden_multi_sub);
		subTurkey=findViewById(R.id.icon_turkey_multi_sub);
		subUk=findViewById(R.id.icon_united_kingdom_multi_sub);
		
		allMoviesLayout=findViewById(R.id.all_movies);
		singleMovieLayout=findViewById(R.id.single_movie);
		
		genreProgress=findViewById(R.id.progressbar_genre);
		movieProgress=findViewById(R.id.progressbar_movies);
		
		categories=new ArrayList<CategoryItem>();
		movies=new ArrayList<VideoItem>();
		watchlist=new ArrayList<VideoItem>();
		
		// The adapter is bound to the still empty category list now; LoadCategoriesTask fills the
		// list and notifies the adapter.
		genreAdapter=new CategoryListAdapter (Movies_classic.this, R.layout.row_genre,categories);
		genreList.setAdapter(genreAdapter);

		// Hex-encodes the SHA-256 of the session key and keeps its first 32 characters in lower
		// case; the IV below keeps the first 16 characters of the session id's digest. A
		// 64-character digest therefore yields a 32-character key string and a 16-character IV
		// string.
		encKey=appGlobal.toHex(appGlobal.sha256(sessionKey)).substring(0,32).toLowerCase();
		encIv=appGlobal.toHex(appGlobal.sha256(sessionId)).substring(0,16).toLowerCase();


		try {
			// cipherKey and cipherIv come from key1 and key2 through the application's hashing
			// helpers. Each call has its own catch, so a failure in one does not stop the other.
			cipherKey=appGlobal.sha256Hex32(key1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		try {
			cipherIv=appGlobal.sha256Hex16(key2);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Starts the startup chain: LoadCatalogTask parses the file, then LoadCategoriesTask
		// builds the list and the grid adapter, then LoadAllMoviesTask fills the grid.
		new LoadCatalogTask().execute();
		
		genreList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View clickedView, int position, long clickedRowId){
                // The name is stored first so that a later search knows its scope. Fixed ids 0, 1
                // and 2 choose all movies, recent movies and the database's watched list; any
                // other id filters the pack by the category's name used as a genre.
                selectedCategoryName=categories.get(position).getName();
				if (categories.get(position).getId().equals("0"))
                    new LoadAllMoviesTask().execute(packId);
				else if (categories.get(position).getId().equals("1"))
                    new LoadRecentMoviesTask().execute(packId);
				else if (categories.get(position).getId().equals("2"))
					new LoadWatchlistTask().execute();
				else
                    new LoadGenreMoviesTask().execute(packId,categories.get(position).getName());
            }
        });
		
		movieGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
		    public boolean onItemLongClick(AdapterView<?> parent, View clickedView, int position, long clickedRowId){
		    	// A long press on any grid item offers removal from the watched list, whichever
		    	// listing is on screen.
		    	VideoItem movie=movies.get(position);
		    	
		    	askRemoveFromWatchlist(movie);
		    	
		    	return true;
		    }
		});
		
		movieGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View clickedView, int position, long clickedRowId){
            	
            	// A field-by-field copy, so later refills of movies by another task do not change
            	// the item the detail load relies on.
            	pendingMovie=new VideoItem(movies.get(position).getId(), movies.get(position).getName(), movies.get(position).getParent(),
						movies.get(position).getChannel(), movies.get(position).getGenre(), movies.get(position).getDate(), movies.get(position).getDateAdded(),
						movies.get(position).getThumb(), movies.get(position).getRate(),movies.get(position).getNewIcon());

            	// Swaps the grid for the detail panel; the back key in onKeyDown swaps them back.
            	allMoviesLayout.setVisibility(View.GONE);
            	singleMovieLayout.setVisibility(View.VISIBLE);
            	
            	playButton.requestFocus();

				// The watched record stores position and duration as text in columns 2 and 3. The
				// percent uses integer arithmetic: 1800 of 5400 gives 180000 / 5400 = 33, shown as
				// "33 %". With several rows, the last one read decides what is shown.
				if (database.getMovieWatchCount(movies.get(position).getId())!=0){
			    	Cursor cursor=database.getMovieWatched(movies.get(position).getId());
			    	
			    	while (cursor.moveToNext()){
			    		int watchedPosition=Integer.parseInt(cursor.getString(2));
			    		int duration=Integer.parseInt(cursor.getString(3));
			    		
			    		int percent = Math.round(watchedPosition * 100 / duration);
			    		
			    		
			    		progressBar.setProgress(percent);
				    	percentText.setText(percent+" %");
			    	}
			    }
			    else{
			    	// A movie with no watched record shows an empty bar and no percent text.
			    	progressBar.setProgress(0);
			    	percentText.setText("");
			    }
				
				try {
            		// Uses the list item's rate string. A missing or non-numeric rate lands in the
            		// catch and is shown as 0.
            		rating = Float.parseFloat(movies.get(position).getRate());       		
					setRating(rating);
            	}
            	catch (Exception e){
            		rating=0;
            		setRating(rating);
            	}

				try {
					// The query is activeCode, userId and the movie id joined with "*",
					// AES-encrypted with cipherKey and cipherIv, Base64-encoded, and appended
					// after "?" to streamBaseUrl. Any exception here skips the download silently.
					String query=appGlobal.encodeBase64(Global.aesEncrypt(activeCode+"*"+
									userId+"*"+movies.get(position).getId(),
							cipherKey, cipherIv));

					new DownloadMovieDetailsTask().execute(streamBaseUrl + "?" + query);
				}
				catch (Exception e){}

            }
		});

		searchLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// Moves focus off the wrapper, expands the search view, gives it focus and opens
				// the soft keyboard for the focused view.
				searchLayout.clearFocus();

				searchView.setIconifiedByDefault(false);
				searchView.requestFocus();

				showKeyboard(view.findFocus());
			}
		});

		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener()
		{
			public boolean onQueryTextSubmit(String newText)
			{
				// Only queries of three or more characters run; "ab" is ignored, "abc" searches.
				if (newText.length()>2){
					searchText=newText;

					// With no category picked, or "All Movies", the search covers the whole pack
					// by name; otherwise it is limited to the selected category name.
					// "Recently added" and "Still for watching" are no genres, so they search the pack too.
					if (!selectedCategoryName.equals("") && !selectedCategoryName.equals("All Movies")
							&& !selectedCategoryName.equals("Recently added") && !selectedCategoryName.equals("Still for watching"))
						new SearchMoviesByGenreNameTask().execute(packId,selectedCategoryName,searchText);
					else
						new SearchMoviesByNameTask().execute(packId,searchText);

				}

				// Returning false leaves the SearchView's default submit handling in place.
				return false;
			}

			public boolean onQueryTextChange(String newText)
			{
				// Typing only records the text; a search runs only on submit.
				if (newText.length()>2){
					searchText=newText;
				}
				return false;
			}
		});
		
		trailerButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				// selectedMovie is assigned only by LoadMovieDetailsTask, so this reads the last
				// movie whose details finished loading; it is null while a movie's details load.
				if (selectedMovie==null) return;
				String trailerId=selectedMovie.getTrailer();
				
				// An empty trailer id shows a toast instead of opening the trailer player.
				if (trailerId.equals(null) || trailerId.equals("")){
	            	Toast.makeText(getBaseContext(),"No Trailer was found", Toast.LENGTH_SHORT).show();
	            }
	            else{
	            	Intent intent = new Intent(getBaseContext(),PlayerTrailer.class);
					intent.putExtra("VIDEO_ID",trailerId);
			        startActivity(intent);
	            }
			}
		});
	
		playButton.setOnClickListener(new View.OnClickListener(){
			public void onClick(View view) {
				// Ignored until the details of the clicked movie have loaded.
				if (selectedMovie==null) return;
				String channel=null;
				try {
					// Rebuilds the channel from the movie id, activeCode and serverIp joined with
					// "*", encrypted with encKey and encIv, Base64-encoded and prefixed with
					// channelPrefix. The channel stored on the list item has no serverIp part and
					// is not used here. If encryption fails, CH is sent as null.
					channel = channelPrefix+appGlobal.encodeBase64(
							Global.aesEncrypt(selectedMovie.getId() + "*" + activeCode + "*" + serverIp,
									encKey, encIv));
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}


				// The player receives every field of the loaded detail record, plus packName as
				// LANG and the server address as IP.
				Intent intent = new Intent(getBaseContext(),PlayerMovie.class);
				intent.putExtra("ACTIVECODE",activeCode);
				intent.putExtra("ID",selectedMovie.getId());
				intent.putExtra("NAME",selectedMovie.getName());
				intent.putExtra("PARENT", selectedMovie.getParent());
				intent.putExtra("CH",channel);
				intent.putExtra("GENRE",selectedMovie.getGenre());
				intent.putExtra("DESC",selectedMovie.getDesc());
				intent.putExtra("ACTORS",selectedMovie.getActors());
				intent.putExtra("DATE",selectedMovie.getDate());
				intent.putExtra("DATEA",selectedMovie.getDateAdded());
				intent.putExtra("LOGO",selectedMovie.getLogo());
				intent.putExtra("THUMB",selectedMovie.getThumb());
				intent.putExtra("TRAILER",selectedMovie.getTrailer());
				intent.putExtra("RATE",selectedMovie.getRate());
				intent.putExtra("LANG",packName);
				intent.putExtra("MULTI_LANG",selectedMovie.getMultiLang());
				intent.putExtra("MULTI_SUB",selectedMovie.getMultiSub());
				intent.putExtra("DUR", selectedMovie.getDuration());
				intent.putExtra("RES", selectedMovie.getResolution());
				intent.putExtra("SIZE", selectedMovie.getSize());
				intent.putExtra("IP", serverIp);
			    startActivity(intent);
			}
		});
		
	}


	/**
	 * First step of the startup chain. It parses the catalog on a background thread and keeps its
	 * parts in fields for the tasks that follow.
	 */
	public class LoadCatalogTask extends AsyncTask<String, String, Integer> { 
		protected void onPreExecute() {
			genreProgress.setVisibility(View.VISIBLE);
			movieProgress.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}


		protected Integer doInBackground(String... Params) {

			try{
                //Read the catalog file stored in the app files directory and parse it
				jsonParser=new JsonParser();
				// The catalog file is named after vodType and lives in the app files directory;
				// only the first element of its "data" array is used.
				rootObject=jsonParser.parse(readJsonFile(vodType)).getAsJsonObject();

				//Retrieve the JSON array data
				dataArray=rootObject.getAsJsonArray("data");

				//We have to convert it to a JSON object
				dataItem=dataArray.get(0).getAsJsonObject();

				//Retrieve from JSON object the JSON array c_movie
				movieArray=dataItem.getAsJsonArray("c_movie");
					
				//Retrieve from JSON object the JSON array categories
				categoryArray=dataItem.getAsJsonArray("category");
			}
			catch (JsonParseException jsonEx){
				// A parse failure leaves the arrays as they were, and onPostExecute still
				// continues the chain.
				jsonEx.getLocalizedMessage();
			}
			
			// The result is always null, and onPostExecute does not check it.
			return null;
	    }
		
		
		protected void onPostExecute(Integer result) {
			genreProgress.setVisibility(View.GONE);
			movieProgress.setVisibility(View.GONE);
			// LoadCategoriesTask starts only here, after parsing has finished, because it reads
			// categoryArray.
			new LoadCategoriesTask().execute();
			super.onPostExecute(result);
		}

	}

	/**
	 * Downloads one movie's encrypted detail record, stores it decrypted as movieDetails.json and,
	 * on success, starts LoadMovieDetailsTask to show it.
	 */
	public class DownloadMovieDetailsTask extends AsyncTask<String, String, Integer> {
		protected void onPreExecute() {
			// Clears the panel and selectedMovie first, so the play and trailer buttons do nothing
			// until the new record has loaded.
			nameText.setText("");
			actorsText.setText("");
			descText.setText("");
			genreText.setText("");
			yearText.setText("");
			dateAddedText.setText("");
			durationText.setText("");
			resolutionText.setText("");
			selectedMovie=null;

			super.onPreExecute();
		}

		protected Integer doInBackground(String... urls) {
			try {
				HttpURLConnection client = (HttpURLConnection) new URL(urls[0]).openConnection();

				String clientId=activeCode;

				// Request signature: a random number followed by the hash of the active code
				int rand=appGlobal.randomInRange(10000,99999);
				final String crc32Part = Global.crc32Hex(clientId.getBytes(StandardCharsets.UTF_8));

				String clientSign= rand+crc32Part;

				client.setRequestProperty("User-Agent", clientSign);

				InputStream inputStream=client.getInputStream();

				String responseBody = "";
				if (inputStream != null) {
					// A null stream leaves the body empty.
					responseBody = appGlobal.readStream(inputStream);
				}
				// The body is Base64 text of AES ciphertext under cipherKey and cipherIv; the
				// decrypted JSON text replaces movieDetails.json.
				String decodedDetailsBase64=appGlobal.decodeBase64Text(responseBody);
				writeMovieDetails(Global.aesDecrypt(decodedDetailsBase64,cipherKey, cipherIv));

				publishProgress(responseBody);
				// 1 marks success. Any exception while connecting, reading, decrypting or writing
				// is logged and returns null, which stops the chain in onPostExecute.
				return 1;

			}
			catch (Exception e) {
				Log.v("error_ep",e.toString());
			}
			return null;
		}

		protected void onPostExecute(Integer result) {
			// Runs only when the download succeeded; the load task reads what
			// movieDetails.json holds at that point.
			if (result!=null)
				new LoadMovieDetailsTask().execute();
			super.onPostExecute(result);
		}
	}

	public class LoadMovieDetailsTask extends AsyncTask<String, String, String> {
		protected void onPreExecute() {
			super.onPreExecute();
		}

		protected String doInBackground(String... urls) {
			try {
				// If parsing fails, detailsData becomes an empty array, so getJSONObject(0) in
				// onPostExecute throws and is caught, and the panel stays cleared.
				detailsJson = new JSONObject(appGlobal.readJsonFile("movieDetails"));
				detailsData = detailsJson.getJSONArray("data");
			} catch (JSONException e) {
				detailsData = new JSONArray();
			}

			return null;

		}

		protected void onPostExecute(String result) {
			try{
				// Only the first record of the data array is shown.
				JSONObject details=detailsData.getJSONObject(0);
				nameText.setText(details.getString("name"));
				nameText.setSelected(true);
				actorsText.setText(details.getString("actors"));
				descText.setText(details.getString("desc"));
				genreText.setText(details.getString("genre"));
				yearText.setText(details.getString("date"));
				dateAddedText.setText(details.getString("datea"));

				// An empty duration shows "NA"; otherwise the size follows in parentheses, so dur
				// "95" with size "2" gives "95 (2)".
				if (details.getString("dur").equals("")){
					durationText.setText("NA");
				}
				else{
					durationText.setText(details.getString("dur")+" ("+details.getString("size")+")");
				}

				if (details.getString("res").equals("")){
					resolutionText.setText("NA");
				}
				else{
					resolutionText.setText(details.getString("res"));
				}

				// Shows the app logo until the poster loads; Glide caches both the source and the
				// resized image on disk.
				Glide.with(getBaseContext()).load(details.getString("logo")).placeholder(R.drawable.logo).diskCacheStrategy(
						DiskCacheStrategy.ALL).into(logoImage);

				// Both flag rows are reset and redrawn for each loaded record.
				if (details.getString("lang")!=null){
					showLangFlags(details.getString("lang"));
				}

				if (details.getString("sub")!=null){
					showSubFlags(details.getString("sub"));
				}

					// Built last, so a missing field anywhere above leaves selectedMovie null. The
					// channel and new icon come from pendingMovie because this record is not read
					// for them.
					selectedMovie=new VideoItem(details.getString("id"),details.getString("name"),details.getString("parent"),
						pendingMovie.getChannel(),details.getString("genre"),details.getString("desc"),details.getString("actors"),
						details.getString("date"),details.getString("datea"),details.getString("logo"),details.getString("thumb"),details.getString("trailer"),
						details.getString("rate"),details.getString("lang"),details.getString("sub"),
						pendingMovie.getNewIcon(),details.getString("dur"),details.getString("res"),details.getString("size"));

			super.onPostExecute(result);
			}
			catch (JSONException e){
				// A missing JSON field ends the fill here, and the buttons get no movie.
				e.printStackTrace();
			}
		}
	}

	/**
	 * Lists the pack's movies that the local database records as watched. Unlike the catalog
	 * tasks, it builds items in the background into its own list and merges them on the main
	 * thread.
	 */
	public class LoadWatchlistTask extends AsyncTask<String, String, ArrayList> {
		// The movies found in the background; the grid's list takes them in onPostExecute.
		final ArrayList<VideoItem> found = new ArrayList<VideoItem>();

		protected void onPreExecute() {
			movieProgress.setVisibility(View.VISIBLE);
			// Cleared before the background query starts, so the grid shows nothing until the
			// merge.
			movies.clear();
		}


		protected ArrayList doInBackground(String... Params) {
			try{
				// Rows are read by column position 0 to 17, so the query's column order must match
				// these setters. A non-numeric packId fails here and gives an empty result.
				cursor=database.getWatchedMoviesByParent(Integer.parseInt(packId));
				
				movieCount=cursor.getCount();
				
				while(cursor.moveToNext()){
					VideoItem movie=new VideoItem();
					movie.setId(cursor.getString(0));
					movie.setName(cursor.getString(1));
					movie.setParent(cursor.getString(2));
					movie.setChannel(cursor.getString(3));
					movie.setGenre(cursor.getString(4));
					movie.setDesc(cursor.getString(5));
					movie.setActors(cursor.getString(6));
					movie.setDate(cursor.getString(7));
					movie.setDateAdded(cursor.getString(8));
					movie.setLogo(cursor.getString(9));
					movie.setThumb(cursor.getString(10));
					movie.setTrailer(cursor.getString(11));
					movie.setRate(cursor.getString(12));
					movie.setMultiLang(cursor.getString(13));
					movie.setMultiSub(cursor.getString(14));
					movie.setDuration(cursor.getString(15));
					movie.setResolution(cursor.getString(16));
					movie.setSize(cursor.getString(17));
					movie.setInWatchlist(true);
					
					found.add(movie);
				}
			}
			catch (Exception e){
				e.getLocalizedMessage();
			}
			
			// Returns the shared movies list itself. By onPostExecute it holds the merged rows, so
			// the size check counts them: three rows give size 3, and the grid refreshes with the
			// left panel hidden.
			return movies;
	    }
		
		
		protected void onPostExecute(ArrayList catalog) {
			movieProgress.setVisibility(View.GONE);
			// Merged on the main thread, before the size check that reads the same list.
			movies.addAll(found);
			if (catalog!=null){
				if (catalog.size()<1){
					Toast.makeText(getBaseContext(),"No video was found !",Toast.LENGTH_LONG).show();
				}
				else{
					movieAdapter.notifyDataSetChanged();
					// Hides the genre list to show the results; the back key shows it again.
					leftPanel.setVisibility(View.GONE);
				}
			}
			else{
				Toast.makeText(getBaseContext(),"No video was found !",Toast.LENGTH_LONG).show();
			}

		}


		protected void onProgressUpdate(String... progress) {
		}
	}
	
	/**
	 * Lists the pack's movies added in the last 30 days, read from the parsed catalog.
	 */
	public class LoadRecentMoviesTask extends AsyncTask<String, String, ArrayList> {
		protected void onPreExecute() {
			movieProgress.setVisibility(View.VISIBLE);
			movies.clear();
		}


		protected ArrayList doInBackground(final String... Params) {
			// The list is filled on the main thread through runOnUiThread. The runnable is queued
			// before doInBackground returns and onPostExecute is queued after it, so the list is
			// full when onPostExecute notifies the adapter.
			runOnUiThread(new Runnable()
		      {
		        public void run()
		        {
		          try{
		  			// Current time in seconds, to compare with the added date converted to seconds
		  			// below.
		  			long nowDate=System.currentTimeMillis()/1000L;
						
						//Collect the matching movies into the movie list
						java.util.Iterator j=movieArray.iterator();
						
						while (j.hasNext()){			//Continue if there are items left
			
							JsonObject movie=((JsonElement)j.next()).getAsJsonObject();//Move on the next record
							
							//Keep only the videos of the selected package
							if (movie.get("parent").getAsString().equals(Params[0])){
								// Dates are parsed as yyyy-MM-dd in the default time zone; a movie
								// whose date fails to parse is skipped.
								DateFormat format=new SimpleDateFormat("yyyy-MM-dd");
								java.util.Date dateAdded=null;
							
								try {
									dateAdded = format.parse(movie.get("datea").getAsString());
								} catch (Exception e) {
									e.printStackTrace();
									continue;
								}
							
								Long dateTimeAdd=dateAdded.getTime()/1000L;
							
								//Retrieve only the videos added in the last month
								if (dateTimeAdd>(nowDate-2592000L)){
									VideoItem video=new VideoItem();
							
									try{video.setId(movie.get("id").getAsString());}catch(Exception e){video.setId("");}
									try{video.setName(movie.get("name").getAsString());}catch(Exception e){video.setName("");}
									try{video.setParent(movie.get("parent").getAsString());}catch(Exception e){video.setParent("");}
									try {
										// List channels join only the movie id and activeCode; the
										// play button builds its own channel string.
										video.setChannel(channelPrefix+appGlobal.encodeBase64(
												Global.aesEncrypt(movie.get("id").getAsString()+"*"+activeCode,
														encKey,encIv)));
									} catch (UnsupportedEncodingException e) {
										video.setChannel("");
										e.printStackTrace();
									}

									try{video.setGenre(movie.get("genre").getAsString());}catch(Exception e){video.setGenre("");}
									try{video.setDate(movie.get("date").getAsString());}catch(Exception e){video.setDate("");}	
									try{video.setDateAdded(movie.get("datea").getAsString());}catch(Exception e){video.setDateAdded("");}
									try{video.setThumb(movie.get("thumb").getAsString());}catch(Exception e){video.setThumb("");}
									try{video.setRate(movie.get("rate").getAsString());}catch(Exception e){video.setRate("");}
									
									try{
										// 604800 seconds is 7 days, so inside the 30-day list only
										// the last week's movies get the new badge; a movie added
										// 10 days ago gets the empty badge.
										if (dateTimeAdd>(nowDate-604800L)){
											video.setNewIcon(R.drawable.new_);
										}
										else{
											video.setNewIcon(R.drawable.new_empty_);
										}
									}
									catch (Exception e){
										video.setNewIcon(R.drawable.new_empty_);
									}

									for (int m=0;m<watchlist.size();m++){
										if (Objects.equals(watchlist.get(m).getId(), movie.get("id").getAsString())){
											video.setInWatchlist(true);
										}
										else{
											video.setInWatchlist(false);
										}
									}
									
									movies.add(video);
								}
							}
						}
					}
					catch (JsonParseException jsonEx){
						jsonEx.getLocalizedMessage();
					}
		        }
		      });
			// Returns the shared list, which is never null, so onPostExecute decides by its size
			// alone.
			return movies;
	    }
		
		
		protected void onPostExecute(ArrayList catalog) {
			movieProgress.setVisibility(View.GONE);
			if (catalog!=null){
				// An empty result shows a toast and leaves the left panel visible.
				if (catalog.size()<1){
					Toast.makeText(getBaseContext(),"No video was found !",Toast.LENGTH_LONG).show();
				}
				else{
					movieAdapter.notifyDataSetChanged();
					leftPanel.setVisibility(View.GONE);
				}
			}
			else{
				Toast.makeText(getBaseContext(),"No video was found !",Toast.LENGTH_LONG).show();
			}

		}


		protected void onProgressUpdate(String... progress) {
		}
	}
	
	/**
	 * Lists pack movies whose genre text contains the category name, ignoring case.
	 */
	public class LoadGenreMoviesTask extends AsyncTask<String, String, ArrayList> {
		protected void onPreExecute() {
			movieProgress.setVisibility(View.VISIBLE);
			movies.clear();
		}


		protected ArrayList doInBackground(final String... Params) {
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					try{
						//Collect the matching movies into the movie list
						java.util.Iterator j=movieArray.iterator();
						
						while (j.hasNext()){			//Continue if there are items left
			
							JsonObject movie=((JsonElement)j.next()).getAsJsonObject();//Move on the next record
							
							//Keep only the videos of the selected package
							if (movie.get("parent").getAsString().equals(Params[0])){
								//Check if the video belong to selected genre, then we can add it to our list to display
								String genreName="";
								
								try{genreName=movie.get("genre").getAsString().toLowerCase();}catch(Exception e){}
								// A substring match, so category "Action" matches the genre
								// "action, drama". A missing genre counts as "" and matches only
								// an empty category name.
								if (genreName.contains(Params[1].toLowerCase())){
									VideoItem video=new VideoItem();
								
									try{video.setId(movie.get("id").getAsString());}catch(Exception e){video.setId("");}
									try{video.setName(movie.get("name").getAsString());}catch(Exception e){video.setName("");}
									try{video.setParent(movie.get("parent").getAsString());}catch(Exception e){video.setParent("");}
									try {
										video.setChannel(channelPrefix+ appGlobal.encodeBase64(Global.aesEncrypt(movie.get("id").getAsString() + "*" + activeCode,
												encKey, encIv)));
									} catch (UnsupportedEncodingException e) {
										video.setChannel("");
										e.printStackTrace();
									}
									// This task stores the lower-cased genre, while the other
									// tasks store the catalog's text as it is.
									try{video.setGenre(genreName);}catch(Exception e){video.setGenre("");}
									try{video.setDate(movie.get("date").getAsString());}catch(Exception e){video.setDate("");}	
									try{video.setDateAdded(movie.get("datea").getAsString());}catch(Exception e){video.setDateAdded("");}
									try{video.setThumb(movie.get("thumb").getAsString());}catch(Exception e){video.setThumb("");}
									try{video.setRate(movie.get("rate").getAsString());}catch(Exception e){video.setRate("");}

									try {
										for (int m = 0; m < watchlist.size(); m++) {
											if (watchlist.get(m).getId().equals(movie.get("id").getAsString())) {
												video.setInWatchlist(true);
											} else {
												video.setInWatchlist(false);
											}
										}
									}
									catch (Exception e){
										Log.v("exception",e.getLocalizedMessage());
										video.setInWatchlist(false);
									}

									long nowDate=System.currentTimeMillis()/1000L;
									DateFormat format=new SimpleDateFormat("yyyy-MM-dd");
									
									try{
										java.util.Date dateAdded=format.parse(movie.get("datea").getAsString());
										Long dateTimeAdd=dateAdded.getTime()/1000L;

										// 604800 seconds is 7 days; older or unparsable dates get
										// the empty badge.
										if (dateTimeAdd>(nowDate-604800L)){
											video.setNewIcon(R.drawable.new_);
										}
										else{
											video.setNewIcon(R.drawable.new_empty_);
										}
									}
									catch (Exception e){
										video.setNewIcon(R.drawable.new_empty_);
									}

									movies.add(video);
								}
							}
						}
					}
					catch (JsonParseException jsonEx){
						jsonEx.getLocalizedMessage();
					}
				}
			});

			// Returns the shared list, which is never null; onPostExecute toasts if the list is
			// empty, otherwise refreshes and hides the left panel.
			return movies;
	    }
		
		
		protected void onPostExecute(ArrayList catalog) {
			movieProgress.setVisibility(View.GONE);
			if (catalog!=null){
				if (catalog.size()<1){
					Toast.makeText(getBaseContext(),"No video was found !",Toast.LENGTH_LONG).show();
				}
				else{
					movieAdapter.notifyDataSetChanged();
					leftPanel.setVisibility(View.GONE);
				}
			}
			else{
				Toast.makeText(getBaseContext(),"No video was found !",Toast.LENGTH_LONG).show();
			}

		}


		protected void onProgressUpdate(String... progress) {
		}
	}
	
	/**
	 * Lists every movie of the pack. It is the last step of the startup chain and also the handler
	 * for the "All Movies" entry.
	 */
	public class LoadAllMoviesTask extends AsyncTask<String, String, String []> {
		protected void onPreExecute() {
			movieProgress.setVisibility(View.VISIBLE);
			movies.clear();
		}


		protected String [] doInBackground(final String... Params) {
			runOnUiThread(new Runnable()
		      {
		        public void run()
		        {
		          try{
						//Collect the matching movies into the movie list
						java.util.Iterator j=movieArray.iterator();
						
						while (j.hasNext()){			//Continue if there are items left
			
							JsonObject movie=((JsonElement)j.next()).getAsJsonObject();//Move on the next record
							
							//Keep only the videos of the selected package
							if (movie.get("parent").getAsString().equals(Params[0])){
									VideoItem video=new VideoItem();
								
									try{video.setId(movie.get("id").getAsString());}catch(Exception e){video.setId("");}
									try{video.setName(movie.get("name").getAsString());}catch(Exception e){video.setName("");}
									try{video.setParent(movie.get("parent").getAsString());}catch(Exception e){video.setParent("");}
									try {
										video.setChannel(channelPrefix+appGlobal.encodeBase64(
												Global.aesEncrypt(movie.get("id").getAsString()+"*"+activeCode,
														encKey, encIv)));
									} catch (UnsupportedEncodingException e) {
										video.setChannel("");
										e.printStackTrace();
									}

									try{video.setGenre(movie.get("genre").getAsString());}catch(Exception e){video.setGenre("");}
									try{video.setDate(movie.get("date").getAsString());}catch(Exception e){video.setDate("");}	
									try{video.setDateAdded(movie.get("datea").getAsString());}catch(Exception e){video.setDateAdded("");}
									try{video.setThumb(movie.get("thumb").getAsString());}catch(Exception e){video.setThumb("");}
									try{video.setRate(movie.get("rate").getAsString());}catch(Exception e){video.setRate("");}

									long nowDate=System.currentTimeMillis()/1000L;
									DateFormat format=new SimpleDateFormat("yyyy-MM-dd");
									
									try{
										java.util.Date dateAdded=format.parse(movie.get("datea").getAsString());
										Long dateTimeAdd=dateAdded.getTime()/1000L;

										// 604800 seconds is 7 days; a movie added 3 days ago gets
										// the new badge, one added 8 days ago the empty one.
										if (dateTimeAdd>(nowDate-604800L)){
											video.setNewIcon(R.drawable.new_);
										}
										else{
											video.setNewIcon(R.drawable.new_empty_);
										}
									}
									catch (Exception e){
										video.setNewIcon(R.drawable.new_empty_);
									}

									movies.add(video);
							}
						}
					}
					catch (JsonParseException jsonEx){
						jsonEx.getLocalizedMessage();
					}
		        }
		      });

			// Returns the execute arguments, which are non-null for every call here, so
			// onPostExecute always refreshes the grid. An empty pack therefore shows an empty grid
			// without a toast, and the left panel stays shown.
			return Params;
	    }
		
		
		protected void onPostExecute(String [] result) {
			movieProgress.setVisibility(View.GONE);
			if (result!=null){
				movieAdapter.notifyDataSetChanged();
			}
			else{
				Toast.makeText(getBaseContext(),"No video was found !",Toast.LENGTH_LONG).show();
			}

		}


		protected void onProgressUpdate(String... progress) {
		}
	}
	
	public class LoadCategoriesTask extends AsyncTask<String, String, String []> {
		protected void onPreExecute() {
			genreProgress.setVisibility(View.VISIBLE);
			categories.clear();
		}


		protected String [] doInBackground(String... Params) {
			runOnUiThread(new Runnable()
				{
					public void run()
					{
						try{
							// The three fixed entries come first, with ids 0, 1 and 2 that the
							// click listener dispatches on.
							CategoryItem allMoviesCategory=new CategoryItem();
							
							try{allMoviesCategory.setId(String.valueOf(0));allMoviesCategory.setName("All Movies");}catch(Exception e){allMoviesCategory.setId(String.valueOf(0));allMoviesCategory.setName("");}
							
							categories.add(allMoviesCategory);
							
							CategoryItem recentCategory=new CategoryItem();
							
							try{recentCategory.setId(String.valueOf(1));recentCategory.setName("Recently added");}catch(Exception e){recentCategory.setId(String.valueOf(1));recentCategory.setName("");}
							
							categories.add(recentCategory);

							CategoryItem watchCategory=new CategoryItem();

							try{watchCategory.setId(String.valueOf(2));watchCategory.setName("Still for watching");}catch(Exception e){watchCategory.setId(String.valueOf(2));watchCategory.setName("");}

							categories.add(watchCategory);
							
							//Iterate through the array and retrieve the categories and store in categories array list
							java.util.Iterator j=categoryArray.iterator();
							// Catalog categories get ids 3, 4 and so on in file order; with
							// categories Action and Drama, Action gets 3 and Drama gets 4.
							int categoryId=3;
							while (j.hasNext()){			//Continue if there are items left
				
								JsonObject category=((JsonElement)j.next()).getAsJsonObject();//Move on the next record
								
								CategoryItem c=new CategoryItem();
								
								// A category without a name still takes its id, with an empty
								// name.
								try{c.setId(String.valueOf(categoryId));c.setName(category.get("name").getAsString());}catch(Exception e){c.setId(String.valueOf(categoryId));c.setName("");}
								
								categories.add(c);
								
								categoryId++;
							}
						}
						catch (JsonParseException jsonEx){
							jsonEx.getLocalizedMessage();
						}
				    }
		      });
			
			return Params;
	    }
		
		
		protected void onPostExecute(String [] result) {
			// execute() was called with no arguments, so Params is an empty array rather than null
			// and this block runs.
			if (result!=null){
				genreProgress.setVisibility(View.GONE);
				genreAdapter.notifyDataSetChanged();
				// The grid adapter is created only here, on the shared movies list; every later
				// notifyDataSetChanged call in the listing and search tasks depends on this step
				// having run.
				movieAdapter=new VideoListAdapter(getBaseContext(),R.layout.row_movies,movies);
				movieGrid.setAdapter(movieAdapter);
				// Search is offered only once categories and the grid adapter are ready.
				searchLayout.setVisibility(View.VISIBLE);
				
				// Fills the grid with the whole pack as the last step of startup.
				new LoadAllMoviesTask().execute(packId);
			}

		}


		protected void onProgressUpdate(String... progress) {
		}
	}
	
	/**
	 * Lists pack movies whose name contains the search text, ignoring case; it runs when no genre
	 * is selected or a fixed entry is selected.
	 */
	public class SearchMoviesByNameTask extends AsyncTask<String, String, String []> {
		protected void onPreExecute() {
			movieProgress.setVisibility(View.VISIBLE);
			movies.clear();
		}


		protected String [] doInBackground(final String... Params) {
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					try{
						//Collect the matching movies into the movie list
						java.util.Iterator j=movieArray.iterator();
						
						while (j.hasNext()){			//Continue if there are items left
			
							JsonObject movie=((JsonElement)j.next()).getAsJsonObject();//Move on the next record
							
							//Keep only the videos of the selected package
							if (movie.get("parent").getAsString().equals(Params[0])){
								// Unlike the other fields, a missing "name" is not caught per
								// field: such a movie cannot match and is skipped.
								if (!movie.has("name")) continue;
								String movieName = movie.get("name").getAsString().toLowerCase();
								
								// A substring match, so "sea" matches "Deep Sea Story".
								if (movieName.contains(Params[1].toLowerCase())){
									VideoItem video=new VideoItem();
									
									try{video.setId(movie.get("id").getAsString());}catch(Exception e){video.setId("");}
									try{video.setName(movie.get("name").getAsString());}catch(Exception e){video.setName("");}
									try{video.setParent(movie.get("parent").getAsString());}catch(Exception e){video.setParent("");}
									try {
										video.setChannel(channelPrefix+ appGlobal.encodeBase64(Global.aesEncrypt(movie.get("id").getAsString() + "*" + activeCode,
												encKey, encIv)));
									} catch (UnsupportedEncodingException e) {
										video.setChannel("");
										e.printStackTrace();
									}
									try{video.setGenre(movie.get("genre").getAsString());}catch(Exception e){video.setGenre("");}
									try{video.setDate(movie.get("date").getAsString());}catch(Exception e){video.setDate("");}	
									try{video.setDateAdded(movie.get("datea").getAsString());}catch(Exception e){video.setDateAdded("");}
									try{video.setThumb(movie.get("thumb").getAsString());}catch(Exception e){video.setThumb("");}
									try{video.setRate(movie.get("rate").getAsString());}catch(Exception e){video.setRate("");}
									
									long nowDate=System.currentTimeMillis()/1000L;
									DateFormat format=new SimpleDateFormat("yyyy-MM-dd");
									
									try{
										java.util.Date dateAdded=format.parse(movie.get("datea").getAsString());
										Long dateTimeAdd=dateAdded.getTime()/1000L;

										if (dateTimeAdd>(nowDate-604800L)){
											video.setNewIcon(R.drawable.new_);
										}
										else{
											video.setNewIcon(R.drawable.new_empty_);
										}
									}
									catch (Exception e){
										video.setNewIcon(R.drawable.new_empty_);
									}

									movies.add(video);
								}
							}
						}
					}
					catch (JsonParseException jsonEx){
						jsonEx.getLocalizedMessage();
					}
				}
			});

			
			// Returns the arguments, so the grid always refreshes; unlike the listing tasks, no
			// toast appears when nothing matches.
			return Params;
	    }
		
		
		protected void onPostExecute(String [] result) {
			movieProgress.setVisibility(View.GONE);
			if (result!=null){
				movieAdapter.notifyDataSetChanged();
			}

		}


		protected void onProgressUpdate(String... progress) {
		}

	}
	
	/**
	 * Lists pack movies that match both the selected category and the search text.
	 */
	public class SearchMoviesByGenreNameTask extends AsyncTask<String, String, String []> {
		protected void onPreExecute() {
			movieProgress.setVisibility(View.VISIBLE);
			movies.clear();
		}


		protected String [] doInBackground(final String... Params) {
			runOnUiThread(new Runnable()
			{
				public void run()
				{
					try{
						//Collect the matching movies into the movie list
						java.util.Iterator j=movieArray.iterator();
						
						while (j.hasNext()){			//Continue if there are items left
			
							JsonObject movie=((JsonElement)j.next()).getAsJsonObject();//Move on the next record
							
							//Keep only the videos of the selected package
							if (movie.get("parent").getAsString().equals(Params[0])){
								String movieGenre = movie.get("genre").getAsString().toLowerCase();
								
								// Both tests are case-insensitive substring matches: category
								// "drama" with text "sea" keeps a movie whose genre contains
								// "drama" and whose name contains "sea".
								if (movieGenre.contains(Params[1].toLowerCase())){
									if (!movie.has("name")) continue;
									String movieName=movie.get("name").getAsString().toLowerCase();
									
									if (movieName.contains(Params[2].toLowerCase())){
										VideoItem video=new VideoItem();
										
										try{video.setId(movie.get("id").getAsString());}catch(Exception e){video.setId("");}
										try{video.setName(movie.get("name").getAsString());}catch(Exception e){video.setName("");}
										try{video.setParent(movie.get("parent").getAsString());}catch(Exception e){video.setParent("");}
										try {
											video.setChannel(channelPrefix+ appGlobal.encodeBase64(Global.aesEncrypt(movie.get("id").getAsString() + "*" + activeCode,
													encKey, encIv)));
										} catch (UnsupportedEncodingException e) {
											video.setChannel("");
											e.printStackTrace();
										}
										try{video.setGenre(movie.get("genre").getAsString());}catch(Exception e){video.setGenre("");}
										try{video.setDate(movie.get("date").getAsString());}catch(Exception e){video.setDate("");}	
										try{video.setDateAdded(movie.get("datea").getAsString());}catch(Exception e){video.setDateAdded("");}
										try{video.setThumb(movie.get("thumb").getAsString());}catch(Exception e){video.setThumb("");}
										try{video.setRate(movie.get("rate").getAsString());}catch(Exception e){video.setRate("");}
										
										long nowDate=System.currentTimeMillis()/1000L;
										DateFormat format=new SimpleDateFormat("yyyy-MM-dd");
										
										try{
											java.util.Date dateAdded=format.parse(movie.get("datea").getAsString());
											Long dateTimeAdd=dateAdded.getTime()/1000L;

											if (dateTimeAdd>(nowDate-604800L)){
												video.setNewIcon(R.drawable.new_);
											}
											else{
												video.setNewIcon(R.drawable.new_empty_);
											}
										}
										catch (Exception e){
											video.setNewIcon(R.drawable.new_empty_);
										}

										movies.add(video);
									}
								}
							}
						}
					}
					catch (JsonParseException jsonEx){
						jsonEx.getLocalizedMessage();
					}
				}
			});
			
			return Params;
	    }
		
		
		protected void onPostExecute(String [] result) {
			movieProgress.setVisibility(View.GONE);
			if (result!=null){
				movieAdapter.notifyDataSetChanged();
			}

		}


		protected void onProgressUpdate(String... progress) {
		}
	}

	/**
	 * Maps a rating out of 10 onto five stars in half-star steps, each whole point adding half a
	 * star: 7.4 falls between 7 and 8 and shows three full stars, one half and one empty. A
	 * negative rating is still shown as text, but it reaches the final branch with all stars
	 * empty.
	 */
	private void setRating(float rate){
		if (rate!=0){
			// 7.4 is shown as "7.4/10"; exactly 0 shows the resource text instead.
			rateText.setText(rate+"/10");
		}
		else{
			rateText.setText(getResources().getString(R.string.Movie_modern_movies_horizantal_movie_rate));
		}

		if (rate>=0 && rate<1){
			starOne.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			starTwo.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			starThree.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			starFour.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			starFive.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
		}
		else if (rate>=1 && rate<2){
			starOne.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
			starTwo.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			starThree.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			starFour.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			starFive.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
		}
		else if (rate>=2 && rate<3){
			starOne.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			starTwo.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			starThree.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			starFour.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			starFive.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
		}
		else if (rate>=3 && rate<4){
			starOne.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			starTwo.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
			starThree.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			starFour.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			starFive.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
		}
		else if (rate>=4 && rate<5){
			starOne.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			starTwo.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			starThree.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			starFour.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			starFive.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
		}
		else if (rate>=5 && rate<6){
			starOne.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			starTwo.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			starThree.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
			starFour.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			starFive.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
		}
		else if (rate>=6 && rate<7){
			starOne.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			starTwo.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			starThree.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			starFour.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			starFive.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
		}
		else if (rate>=7 && rate<8){
			starOne.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			starTwo.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			starThree.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			starFour.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
			starFive.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
		}
		else if (rate>=8 && rate<9){
			starOne.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			starTwo.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			starThree.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			starFour.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			starFive.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
		}
		else if (rate>=9 && rate<10){
			starOne.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			starTwo.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			starThree.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			starFour.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			starFive.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));
		}
		else if (rate>=10){
			starOne.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			starTwo.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			starThree.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			starFour.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
			starFive.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));
		}
		else{
			starOne.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			starTwo.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			starThree.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			starFour.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
			starFive.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));
		}

	}
	
	/**
	 * Hides all sixteen language flags, then shows each flag whose French language name appears
	 * anywhere in the text, so "Français, Anglais" shows the France and UK flags. Only an empty
	 * text shows the NA flag; text that names no listed language shows no flag at all.
	 */
	private void showLangFlags(String languages){
		langNa.setVisibility(View.GONE);
		langFrance.setVisibility(View.GONE);
		langUk.setVisibility(View.GONE);
		langSaudi.setVisibility(View.GONE);
		langSpain.setVisibility(View.GONE);
		langGermany.setVisibility(View.GONE);
		langItaly.setVisibility(View.GONE);
		langTurkey.setVisibility(View.GONE);
		langRussia.setVisibility(View.GONE);
		langSweden.setVisibility(View.GONE);
		langChina.setVisibility(View.GONE);
		langSouthKorea.setVisibility(View.GONE);
		langIndia.setVisibility(View.GONE);
		langIran.setVisibility(View.GONE);
		langGreece.setVisibility(View.GONE);
		langSouthAfrica.setVisibility(View.GONE);
		
		if (languages.contains("Français")) langFrance.setVisibility(View.VISIBLE);
		if (languages.contains("Anglais")) langUk.setVisibility(View.VISIBLE);
		if (languages.contains("Arabe")) langSaudi.setVisibility(View.VISIBLE);
		if (languages.contains("Espagnol")) langSpain.setVisibility(View.VISIBLE);
		if (languages.contains("Allemand")) langGermany.setVisibility(View.VISIBLE);
		if (languages.contains("Italien")) langItaly.setVisibility(View.VISIBLE);
		if (languages.contains("Turc")) langTurkey.setVisibility(View.VISIBLE);
		if (languages.contains("Russe")) langRussia.setVisibility(View.VISIBLE);
		if (languages.contains("Suédois")) langSweden.setVisibility(View.VISIBLE);
		if (languages.contains("Chinois")) langChina.setVisibility(View.VISIBLE);
		if (languages.contains("Coréen")) langSouthKorea.setVisibility(View.VISIBLE);
		if (languages.contains("Hindi")) langIndia.setVisibility(View.VISIBLE);
		if (languages.contains("Persan")) langIran.setVisibility(View.VISIBLE);
		if (languages.contains("Grec")) langGreece.setVisibility(View.VISIBLE);
		if (languages.contains("Afrikaans")) langSouthAfrica.setVisibility(View.VISIBLE);
		
		if (languages.equals("") || languages.equals(null)) langNa.setVisibility(View.VISIBLE);
	}
	/**
	 * Same mapping as showLangFlags, applied to the subtitle flag row.
	 */
	private void showSubFlags(String languages){
		subNa.setVisibility(View.GONE);
		subFrance.setVisibility(View.GONE);
		subUk.setVisibility(View.GONE);
		subSaudi.setVisibility(View.GONE);
		subSpain.setVisibility(View.GONE);
		subGermany.setVisibility(View.GONE);
		subItaly.setVisibility(View.GONE);
		subTurkey.setVisibility(View.GONE);
		subRussia.setVisibility(View.GONE);
		subSweden.setVisibility(View.GONE);
		subChina.setVisibility(View.GONE);
		subSouthKorea.setVisibility(View.GONE);
		subIndia.setVisibility(View.GONE);
		subIran.setVisibility(View.GONE);
		subGreece.setVisibility(View.GONE);
		subSouthAfrica.setVisibility(View.GONE);
		
		if (languages.contains("Français")) subFrance.setVisibility(View.VISIBLE);
		if (languages.contains("Anglais")) subUk.setVisibility(View.VISIBLE);
		if (languages.contains("Arabe")) subSaudi.setVisibility(View.VISIBLE);
		if (languages.contains("Espagnol")) subSpain.setVisibility(View.VISIBLE);
		if (languages.contains("Allemand")) subGermany.setVisibility(View.VISIBLE);
		if (languages.contains("Italien")) subItaly.setVisibility(View.VISIBLE);
		if (languages.contains("Turc")) subTurkey.setVisibility(View.VISIBLE);
		if (languages.contains("Russe")) subRussia.setVisibility(View.VISIBLE);
		if (languages.contains("Suédois")) subSweden.setVisibility(View.VISIBLE);
		if (languages.contains("Chinois")) subChina.setVisibility(View.VISIBLE);
		if (languages.contains("Coréen")) subSouthKorea.setVisibility(View.VISIBLE);
		if (languages.contains("Hindi")) subIndia.setVisibility(View.VISIBLE);
		if (languages.contains("Persan")) subIran.setVisibility(View.VISIBLE);
		if (languages.contains("Grec")) subGreece.setVisibility(View.VISIBLE);
		if (languages.contains("Afrikaans")) subSouthAfrica.setVisibility(View.VISIBLE);
		
		if (languages.equals("") || languages.equals(null)) subNa.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Does nothing when the input method service is unavailable.
	 */
	private void showKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager)
				getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(view, 0);
		}
	}
	
	/**
	 * Asks for confirmation first. On confirm, it deletes both the watch-progress row and the
	 * stored movie row for the id, and reports success only if both deletions return true. The
	 * grid is not refreshed here, and the id must parse as an integer.
	 */
	public void askRemoveFromWatchlist(VideoItem movie){
		AlertDialog.Builder builder = new AlertDialog.Builder(Movies_classic.this);
		builder.setMessage("Do you want to delete this movie from still for watching list ?").setCancelable(false)
			   .setPositiveButton(getResources().getString(R.string.Choose_slider_java_confirm), new DialogInterface.OnClickListener() {
	           public void onClick(DialogInterface dialog, int id) {
	        	   boolean isTrackingRemoved=database.removeMovieWatched(Integer.valueOf(movie.getId()));
        		   boolean isMovieRemoved=database.removeMovieAll(Integer.valueOf(movie.getId()));
            	   
	        	   if (isTrackingRemoved && isMovieRemoved){
				   		Toast.makeText(getBaseContext(), movie.getName()+" is deleted from Still for Watching list", Toast.LENGTH_SHORT).show();
	        	   }
	        	   else{
					   Toast.makeText(getBaseContext(), "We can not delete "+movie.getName()+" from Still for Watching list", Toast.LENGTH_SHORT).show();
	        	   }
	           }
			   })
		       .setNegativeButton(getResources().getString(R.string.Choose_slider_java_cancel), new DialogInterface.OnClickListener() {
		       public void onClick(DialogInterface dialog, int id) {
		                //  Action for 'NO' Button
		           }
		       });
		builder.create().show();

	}
	
    public String readJsonFile(String catalogName) {
	    String json = null;
	    try {
	    	// Reads catalogName plus ".json" from the app files directory in one read sized by
	    	// available() and decodes it as UTF-8. It returns null when the file cannot be opened
	    	// or read.
	    	File file=new File(getApplicationContext().getFilesDir().getPath()+"/"+catalogName+".json");
	        InputStream is = new FileInputStream(file);
	        int size = is.available();
	        byte[] buffer = new byte[size];
	        is.read(buffer);
	        is.close();
	        json = new String(buffer, "UTF-8");
	    } catch (IOException ex) {
	        ex.printStackTrace();
	        return null;
	    }
	    return json;
	}
    public void writeMovieDetails(String decryptResult) throws IOException {
		// Deletes any previous file, then writes the decrypted text. The writer is closed even
		// when writing fails, and the IOException goes to DownloadMovieDetailsTask, which treats
		// it as a failed download.
		File file=new File(filesDir + "/" + "movieDetails" + ".json");
		if (file.exists()) {
		    file.delete();
		}
        FileWriter writer=new FileWriter(file);
        try {
            writer.write(decryptResult);
        } finally {
            writer.close();
        }
    }

    /**
     * Back steps out one level at a time: from the detail panel to the grid, then a hidden genre
     * list back into view, and only then out of the activity. After handling back, it returns
     * false, so the event is reported as not consumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
	    	case KeyEvent.KEYCODE_BACK: 
	        	if (singleMovieLayout.getVisibility()==View.VISIBLE){
	        		singleMovieLayout.setVisibility(View.GONE); 
	        		allMoviesLayout.setVisibility(View.VISIBLE); 
	        		movieGrid.requestFocus();
	        	}
	        	else if (leftPanel.getVisibility()==View.GONE){
	        		leftPanel.setVisibility(View.VISIBLE);
	        	}
	        	else{
	        		onBackPressed();
	        	}
			return false;  
	        default:
		        return super.onKeyDown(keyCode, event);
        	}
    }
    
}
