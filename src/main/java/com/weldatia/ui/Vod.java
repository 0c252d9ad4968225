/*
 * Shows a horizontal carousel of VOD categories read from a locally stored "vod" JSON file, and
 * opens a movies, series, sport or replay screen for the chosen entry. onCreate decrypts stored
 * settings, asks a check URL whether a newer list exists, and starts a chain of AsyncTasks:
 * ConfigFetchTask, then optionally FileDownloadTask and ExtractTask, then LoadDataTask and
 * ParseListTask. Each task starts the next from its onPostExecute, so the steps run one after
 * another. The parallel arrays ids, names, logos, checks, types and files share one index per item
 * and are filled only in ParseListTask.onPostExecute, so the adapter, the key handling and the
 * open methods work only after that step. Session values from the launching Intent are passed on
 * to every screen this one starts.
 */
package com.weldatia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.media.BackgroundLoader;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener;
import com.azoft.carousellayoutmanager.CenterScrollListener;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.Glide;
import com.weldatia.R;
import com.weldatia.util.Global;

import de.hdodenhof.circleimageview.CircleImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import model.ChannelLinks;
import model.SessionData;

public class Vod extends Activity{
	   
	/**
	 * Compared against the centred position in setupCarousel; its starting value of -1 matches no
	 * adapter position.
	 */
	public static int selectedPosition = -1;
	Global app;
	/**
	 * cipherKey and cipherIv come from the stored K1 and K2 values and serve both to encrypt the
	 * check request and to decrypt its answer; aesKeyHash and aesIvHash come from Global and
	 * decrypt the stored preference values.
	 */
	String cipherKey, cipherIv, aesKeyHash, aesIvHash;
	/**
	 * Static, so every instance of this activity shares them and each onCreate overwrites them.
	 */
	static String activeCode,uid,serial,model,packId,msg,checkUrl,key1,key2;
	SessionData sessionData;
	RecyclerView horizontalList;
	/**
	 * Parallel arrays: entry i of each one describes carousel item i, and all of them have
	 * itemCount entries after ParseListTask.
	 */
	Integer[] indexArray;
	String[] ids, names, logos, checks, types, files;
	/**
	 * focusIndex follows the centred carousel item and bounds the D-pad moves in onKeyDown.
	 */
	int itemCount, focusIndex = 1;
	CoordinatorLayout rootLayout;
	SharedPreferences prefs,defaultPrefs;
    LinearLayout moviesLayout;
    LinearLayout progressLayout;
    TextView progressText;
    /**
     * downloadedFile is set in ConfigFetchTask.onPostExecute before FileDownloadTask writes it and
     * ExtractTask unpacks it.
     */
    File downloadedFile,filesDir;

    JsonParser parser;
    JsonObject rootObject;
    JsonArray itemArray;
	
	/**
	 * Filled off the main thread by loadItems and cleared in ParseListTask.onPreExecute before
	 * each fill.
	 */
	ArrayList<Integer> indexes;
    ArrayList<String> idList;
    ArrayList<String> nameList;
    ArrayList<String> logoList;
    ArrayList<String> checkList;
    ArrayList<String> typeList;
    ArrayList<String> fileList;

	/**
	 * Copies the array references when it is built, so it must be created after ParseListTask has
	 * assigned the arrays, and its item count is fixed at that moment.
	 */
	private final class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
	{
		/**
		 * Holds the same array object as indexArray, so writes through positions change indexArray
		 * too.
		 */
		private Integer[] positions = indexArray;
		private String[] ids = Vod.this.ids;
		private String[] names = Vod.this.names;
		private String[] logos = Vod.this.logos;
		private String[] checks = Vod.this.checks;
		private String[] types = Vod.this.types;
		private String[] files = Vod.this.files;
		public int count =  positions.length;
		private Context context;

		LayoutInflater inflater;

		/**
		 * Resets each stored index to its own position; for three items, positions becomes [0, 1,
		 * 2].
		 */
		ItemAdapter(Context context) {
			this.context = context;
			inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			for (int i = 0; itemCount > i; i++) {
				positions[i] = i;
			}
		}


		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			ItemViewHolder viewHolder = (ItemViewHolder) holder;
			viewHolder.idView.setText(ids[position]);
			viewHolder.nameView.setText(names[position]);
			viewHolder.typeView.setText(types[position]);
			viewHolder.checkView.setText(checks[position]);
			viewHolder.fileView.setText(files[position]);

		    // The logo URL loads into the circular view, with the app logo shown until it arrives;
		    // DiskCacheStrategy.ALL caches both the source and the resized image on disk.
		    Glide.with(context)
			.load(logos[position])
		    .placeholder(R.drawable.logo)
		    .diskCacheStrategy(DiskCacheStrategy.ALL)
			.into(viewHolder.logoView);

			viewHolder.logoView.setTag(position);
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view = inflater.inflate(R.layout.item_view_vod, null);
			return new ItemViewHolder(view);
		}

		@Override
		public int getItemCount() {
			// Returns the length captured at construction, even if the arrays are later replaced.
			return count;
		}


	}
	/**
	 * The zoom listener scales the items around the centre, and the selection listener keeps
	 * focusIndex and the Enter key bound to whichever item is centred.
	 */
	private void setupCarousel(final RecyclerView recycler, CarouselLayoutManager layoutManager, final ItemAdapter adapter) {
		layoutManager.setPostLayoutListener(new CarouselZoomPostLayoutListener());
		recycler.setLayoutManager(layoutManager);
		recycler.setHasFixedSize(true);
		recycler.setAdapter(adapter);
		// The second item is centred first, unless there is only one item; with three items, the
		// list scrolls to position 1.
		focusIndex = itemCount == 1 ? 0 : 1;
		recycler.smoothScrollToPosition(focusIndex);
		// CenterScrollListener snaps the nearest item to the centre once a scroll stops.
		recycler.addOnScrollListener(new CenterScrollListener());

		layoutManager.addOnItemSelectionListener(new CarouselLayoutManager.OnCenterItemSelectionListener() {
			@Override
			public void onCenterItemChanged(final int position) {
				focusIndex = position; // the keys move on from the item shown, however it came to the centre
				if (selectedPosition != position) {
					// Move the stored index one full cycle of items ahead
					int i = (adapter.positions[position]);
					// Keeps the remainder and moves the value one full cycle on: with itemCount 5,
					// i = 7 gives (1 + 1) * 5 + 2 = 12, and i = 2 gives 5 + 2 = 7.
					adapter.positions[position] = ((i / itemCount + 1) * itemCount) + (i % itemCount);
					adapter.notifyItemChanged(position);
				}
				// The key listener is replaced on every centre change, so Enter acts on the
				// position captured at the latest change.
				recycler.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN) {
							// The item's type letter chooses the target screen, and any other type
							// only shows a toast; the same mapping is used for logo clicks in
							// ItemViewHolder.
							switch (types[position]){
								case "m":
									openMovies(position);
									break;
								case "s":
									openSeries(position);
									break;
								case "s2":
									openSport(position);
									break;
								case "r":
									openReplay(position);
									break;
								default:
									Toast.makeText(getBaseContext(), "Nothing to choose", Toast.LENGTH_SHORT).show();
									break;
							}
						}
						// Returning false leaves the event unconsumed, so the activity's onKeyDown
						// can still receive it.
						return false;
					}
				});
			}
		});
	}

	/**
	 * Passes the session extras plus the item's check and file values, with PACK_ID fixed at
	 * "102"; openSeries uses "101", openReplay forwards the packId received in the Intent, and
	 * openSport sends no PACK_ID.
	 */
	public void openMovies(Integer position) {
		Intent intent = new Intent(this, Movies_modern.class);
		intent.putExtra("ACTIVECODE", activeCode);
		intent.putExtra("UID", uid);
		intent.putExtra("SERIAL", serial);
		intent.putExtra("MODEL", model);
		intent.putExtra("MSG", msg);
		intent.putExtra("PACK_ID", "102");
		intent.putExtra("CHECK", checks[position]);
		intent.putExtra("FILE", files[position]);
		startActivity(intent);
	}
	public void openReplay(Integer position) {
		Intent intent = new Intent(this, Replay.class);
		intent.putExtra("ACTIVECODE", activeCode);
		intent.putExtra("UID", uid);
		intent.putExtra("SERIAL", serial);
		intent.putExtra("MODEL", model);
		intent.putExtra("MSG", msg);
		intent.putExtra("PACK_ID", packId);
		intent.putExtra("CHECK", checks[position]);
		intent.putExtra("FILE", files[position]);
		startActivity(intent);
	}
	public void openSeries(Integer position) {
		Intent intent = new Intent(this, Series_modern.class);
		intent.putExtra("ACTIVECODE", activeCode);
		intent.putExtra("UID", uid);
		intent.putExtra("SERIAL", serial);
		intent.putExtra("MODEL", model);
		intent.putExtra("PACK_ID", "101");
		intent.putExtra("MSG", msg);
		intent.putExtra("CHECK", checks[position]);
		intent.putExtra("FILE", files[position]);
		startActivity(intent);
	}

	public void openSport(Integer position) {
		Intent intent = new Intent(this, Sport_modern.class);
		intent.putExtra("ACTIVECODE", activeCode);
		intent.putExtra("UID", uid);
		intent.putExtra("SERIAL", serial);
		intent.putExtra("MODEL", model);
		intent.putExtra("MSG", msg);
		intent.putExtra("CHECK", checks[position]);
		intent.putExtra("FILE", files[position]);
		startActivity(intent);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    setContentView(R.layout.vod_main_2);
        rootLayout = findViewById(R.id.main_layout);
        moviesLayout = findViewById(R.id.movies_layout);
        progressLayout = findViewById(R.id.movies_progress);
        progressText = findViewById(R.id.progress_text);
        BackgroundLoader.loadIntoCoordinatorLayout(getBaseContext(), "http://cdn.example:2022/apk/app/bg.jpg", rootLayout);
        // The cast requires the application class to be Global.
        app = (Global)getApplicationContext();
        filesDir = new File(getApplicationContext().getFilesDir().getPath());
        sessionData = new SessionData();
        aesKeyHash = app.getAesKeyHash();
        aesIvHash = app.getAesIvHash();
	    new ChannelLinks();
	    
	    prefs =getSharedPreferences("MyPrefsNew", MODE_PRIVATE);
	    try {
        	Global.aesDecrypt(app.decodeBase64Text(prefs.getString("l_radio", "")), aesKeyHash, aesIvHash);
        	Global.aesDecrypt(app.decodeBase64Text(prefs.getString("l_movies", "")), aesKeyHash, aesIvHash);
        	Global.aesDecrypt(app.decodeBase64Text(prefs.getString("l_series", "")), aesKeyHash, aesIvHash);
        	Global.aesDecrypt(app.decodeBase64Text(prefs.getString("l_replay", "")), aesKeyHash, aesIvHash);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	    defaultPrefs.getString("mode_list", "1");

	    indexes = new ArrayList<>();
	    idList = new ArrayList<>();
	    nameList = new ArrayList<>();
	    logoList = new ArrayList<>();
	    checkList = new ArrayList<>();
	    typeList = new ArrayList<>();
	    fileList = new ArrayList<>();

	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    Intent intent = getIntent();
	    // The launching Intent must carry extras; getExtras() returns null otherwise and these
	    // calls throw.
	    activeCode = intent.getExtras().getString("ACTIVECODE");
	    uid = intent.getExtras().getString("UID");
	    serial = intent.getExtras().getString("SERIAL");
	    model = intent.getExtras().getString("MODEL");
	    packId = intent.getExtras().getString("PACK_ID");
	    msg = intent.getExtras().getString("MSG");

	    prefs =getSharedPreferences("MyPrefsNew", MODE_PRIVATE);
	    try {
			// Each stored value is base64-decoded and then decrypted with the app's key and IV
			// hashes; checkUrl becomes the address of the update check.
			checkUrl = Global.aesDecrypt(app.decodeBase64Text(prefs.getString("CHECK", "")), aesKeyHash, aesIvHash);
			key1 = Global.aesDecrypt(app.decodeBase64Text(prefs.getString("K1", "")), aesKeyHash, aesIvHash);
			key2 = Global.aesDecrypt(app.decodeBase64Text(prefs.getString("K2", "")), aesKeyHash, aesIvHash);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	    try {
			// Each derivation runs in its own try, so a failure in one still lets the other run.
			cipherKey = app.sha256Hex32(key1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	    try {
			cipherIv = app.sha256Hex16(key2);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}


	    // Stays 0 when no local list exists or its size cannot be read, and the server receives
	    // that value.
	    int localSize = 0;
		try {
			if (app.hasJsonFile("vod")){
				localSize = app.getJsonFileSize("vod");
			}
		} catch (Exception e) {
			e.getLocalizedMessage();
		}

		try {
			// For activeCode "A1", uid "U9" and no local file, the text is "A1*U9*vod*0"; it is
			// encrypted, base64-encoded and appended after "?" to checkUrl.
			String text = activeCode + "*" + uid + "*vod*" + localSize;
			String encryptedText = Global.aesEncrypt(text, cipherKey, cipherIv);
			String result = app.encodeBase64(encryptedText);

			ConfigFetchTask fetch = new ConfigFetchTask();
			fetch.execute(checkUrl+ "?" + result);
		} catch (UnsupportedEncodingException e) {
		    e.printStackTrace();
		}
	}
    /**
     * Runs on a background thread and appends one entry per array element to all seven lists,
     * recording the running count as the index; two elements give indexes [0, 1] and itemCount 2.
     */
    private void loadItems() {
        try {
            itemCount = 0;
            for ( JsonElement instance : itemArray ) {
                JsonObject jobj = instance.getAsJsonObject();
                indexes.add(itemCount);
                nameList.add(jobj.get("name").getAsString());
                logoList.add(jobj.get("logo").getAsString());
                idList.add(jobj.get("id").getAsString());
                checkList.add(jobj.get("check").getAsString());
                typeList.add(jobj.get("type").getAsString());
                fileList.add(jobj.get("file").getAsString());

                itemCount++;
            }
        } catch ( JsonParseException ignored) {

        }
    }
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Back returns to Menu with the session extras and finishes this screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {			
			Intent intent = new Intent(this, Menu.class);
			intent.putExtra("ACTIVECODE", activeCode);
			intent.putExtra("UID", uid);
			intent.putExtra("SERIAL", serial);
			intent.putExtra("MODEL", model);
			intent.putExtra("MSG", msg);
			startActivity(intent);
			finish();
		}
		// Returning false here lets keys pass through until ParseListTask has created the
		// carousel.
		if (horizontalList == null) { // no carousel yet: the list is still loading
			return false;
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
			// Moves stay within 0 and itemCount - 1; with four items and focusIndex 3, Right does
			// nothing.
			if (focusIndex > 0) {
				focusIndex--;
				horizontalList.smoothScrollToPosition(focusIndex);
			}
		}
		if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
			if (focusIndex < itemCount - 1) {
				focusIndex++;
				horizontalList.smoothScrollToPosition(focusIndex);
			}
		}
		// Returns false in every case, including after Back.
		return false;
	}


	/**
	 * The holder looks up its views once, and its logo click uses the same type-to-screen mapping
	 * as the Enter key in setupCarousel.
	 */
	public class ItemViewHolder extends RecyclerView.ViewHolder {
		TextView idView;
		TextView nameView;
		CircleImageView logoView;
		TextView checkView;
		TextView typeView;
		TextView fileView;

		public ItemViewHolder(final View view) {
			super(view);
			idView = view.findViewById(R.id.id);
			nameView = view.findViewById(R.id.name);
			logoView = view.findViewById(R.id.logo);
			checkView = view.findViewById(R.id.check);
			typeView = view.findViewById(R.id.type);
			fileView = view.findViewById(R.id.file);

			logoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// getAdapterPosition is read at click time, so the action follows the item
					// currently bound to this holder.
					switch (types[getAdapterPosition()]){
						case "m":
							getVod().openMovies(getAdapterPosition());
							break;
						case "s":
							getVod().openSeries(getAdapterPosition());
							break;
						case "s2":
							getVod().openSport(getAdapterPosition());
							break;
						case "r":
							getVod().openReplay(getAdapterPosition());
							break;
						default:
							Toast.makeText(getVod().getBaseContext(), "Nothing to choose", Toast.LENGTH_SHORT).show();
							break;
					}
				}
			});
		}

		final Vod getVod(){
			return Vod.this;
		}

	}

	/**
	 * Unpacks the downloaded archive into the app's files directory; an IOException is only
	 * logged, so loading still goes ahead with whatever list is present.
	 */
	public class ExtractTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                app.extractTarGz(downloadedFile, filesDir);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPreExecute() {
            // The number of dots shows the stage: one for downloading, two for unpacking and three
            // for loading.
            progressText.setText(getString(R.string.loading)+"..");
            super.onPreExecute();
        }
        @Override
        protected void onPostExecute(String result) {
            // The archive is deleted once unpacked, and the list is then loaded from the files
            // directory.
            downloadedFile.delete();
            LoadDataTask load = new LoadDataTask();
            load.execute();
            super.onPostExecute(result);
        }
    }

	public class FileDownloadTask extends AsyncTask<String, String, Integer> {

		@Override
		protected Integer doInBackground(String... params) {
			int result;
			// A non-zero result from downloadFile counts as success; the old vod.json is deleted
			// so that only the newly unpacked list can be loaded.
			if ( app.downloadFile( params[0], downloadedFile) != 0) {
				File list = new File(filesDir + "/vod.json");
				if (list.exists()){
					list.delete();
				}
				result = 1;
			} else {
				result = 0;
			}
			return result;
		}	
		
		@Override
		protected void onPreExecute() {
			progressText.setText(getString(R.string.loading)+".");
			super.onPreExecute();
		}
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// On failure the user sees a toast and the existing list is loaded instead, which is
			// empty if the old file was already deleted.
			if (result != 0 ){
				ExtractTask extractTask = new ExtractTask();
				extractTask.execute();
			}else{
				Toast.makeText(getBaseContext(), "Download Failed", Toast.LENGTH_SHORT).show();
				LoadDataTask load = new LoadDataTask();
				load.execute();
			}
		}		
	}

    public class LoadDataTask extends AsyncTask<String, String, Integer> {

        @Override
        protected Integer doInBackground(String... params) {
            int result;
            if ( app.hasJsonFile("vod") ) {
				try {
					parser = new JsonParser();
					rootObject = parser.parse(app.readJsonFile("vod")).getAsJsonObject();
					itemArray = rootObject.getAsJsonArray("vod");
					result = 1;
				} catch (JsonParseException e) {
					e.getLocalizedMessage();
					finish();
					result = 0;
				}
			}else {
                result = 0;
            }
            return result;
        }

        @Override
        protected void onPreExecute() {
            progressText.setText(getString(R.string.loading)+"...");
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // With a parsed list, the progress view gives way to the list view; without one, a
            // toast is shown and the screen closes.
            if ( result != 0 ) {
                moviesLayout.setVisibility(View.VISIBLE);
                progressLayout.setVisibility(View.GONE);
                // Async parse and load list
                ParseListTask task = new ParseListTask();
                task.execute();
            } else {
                Toast.makeText(getBaseContext(), "No file was found", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    public class ParseListTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            loadItems();
            return null;
        }
        @Override
        protected void onPreExecute() {
            // Clearing here on the main thread before the fill keeps a repeat run from appending
            // duplicate entries.
            indexes.clear();
            nameList.clear();
            logoList.clear();
            idList.clear();
            checkList.clear();
            typeList.clear();
            fileList.clear();
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(String result) {
            // Load Lists
            indexArray = indexes.toArray(new Integer[indexes.size()]);
            logos = logoList.toArray(new String[logoList.size()]);
            names = nameList.toArray(new String[nameList.size()]);
            ids = idList.toArray(new String[idList.size()]);
            checks = checkList.toArray(new String[checkList.size()]);
            types = typeList.toArray(new String[typeList.size()]);
            files = fileList.toArray(new String[fileList.size()]);

            // The adapter has to be created after the arrays above, because it copies their
            // references when it is built.
            final ItemAdapter adapter = new ItemAdapter(getBaseContext());
            horizontalList = findViewById(R.id.list_horizontal);
            setupCarousel(horizontalList, new CarouselLayoutManager(LinearLayoutManager.HORIZONTAL, false), adapter);
            // Focus goes to the list so that D-pad keys reach the carousel.
            horizontalList.requestFocus();
            super.onPostExecute(result);
        }
    }

    public class ConfigFetchTask extends AsyncTask<String, String, String> {

		@Override
		protected String doInBackground(String... urls) {
			return fetchUrl(urls[0]);
		}

		@Override
        protected void onPreExecute() {
            // The progress view stays up until LoadDataTask has a parsed list.
            moviesLayout.setVisibility(View.GONE);
            progressLayout.setVisibility(View.VISIBLE);
        }

        @Override
		protected void onPostExecute(String result) {
			// A non-null result means parseResponse has already filled sessionData, so the link
			// and update fields can be read here.
			if (result != null) {
				downloadedFile = new File(getApplicationContext().getFilesDir().getPath() + "/" + app.getFileName(sessionData.getLink()));
				try {
					// Update Check
					if (sessionData.getUpdate().equals("no")){
						LoadDataTask load = new LoadDataTask();
						load.execute();
					} else {
						FileDownloadTask downloadTask = new FileDownloadTask();
						downloadTask.execute( sessionData.getLink());
					}
				} catch (Exception e) {
					LoadDataTask load = new LoadDataTask();
					load.execute();
				}
			} else {
                LoadDataTask load = new LoadDataTask();
                load.execute();
            }
		}

	}

    /**
     * Sends a GET to the check URL, then base64-decodes the body and decrypts it with cipherKey
     * and cipherIv before handing it to parseResponse. A timeout or I/O error returns null, and a
     * decode or parse failure leaves json null too.
     */
    private String fetchUrl(String urlString) {
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;
        String json = null;
        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();
            // The User-Agent is a random five-digit number followed by the CRC32 hex of
            // activeCode, for example 48213 followed by that checksum text.
            urlConnection.setRequestProperty("User-Agent", app.randomInRange(10000, 99999) + Global.crc32Hex(activeCode.getBytes(StandardCharsets.UTF_8)));

            urlConnection.setRequestMethod("GET");
            // Only the connect timeout is set, at 5000 ms.
            urlConnection.setConnectTimeout(5000);
            urlConnection.connect();

            InputStream inputStream = urlConnection.getInputStream();
            if (inputStream == null) {
                // Nothing to do.
                Log.v("UrlConnection", "inputStream is empty");
                return null;
            }
            reader = new BufferedReader(new InputStreamReader(inputStream));
            // app.readStream reads the body straight from inputStream.
            String response = app.readStream(inputStream);
	        try {
		        json = parseResponse(Global.aesDecrypt(app.decodeBase64Text(response), cipherKey, cipherIv));
            } catch (Exception e) {
			    e.printStackTrace();
			    Log.v("UrlConnection", "ReadJson : " + e.getLocalizedMessage());
	        }
        } catch (SocketTimeoutException ex){
        	Log.v("UrlConnection","TimeOut");
        	return null;
        } catch (IOException e) {
            // Error reading
            Log.e("UrlConnection", "Error ", e);
            return null;
        }
        finally {
            // The finally block disconnects even on the early returns above.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (final IOException e) {
                    Log.e("UrlConnection", "Error closing stream", e);
                }
            }
        }
        return json;
    }

    /**
     * Copies six string fields from the first element of the "data" array into sessionData and
     * returns the input unchanged. A missing key, an empty array or null input throws
     * JSONException, which makes it return null; for null input the log shows "null".
     */
    private String parseResponse(String jsonString) {
        JSONArray dataArray = null;

		try {
            if (jsonString != null) {
                JSONObject jsonObject = new JSONObject(jsonString);
                dataArray = jsonObject.getJSONArray("data");
            } else {
                dataArray = new JSONArray();
            }
            JSONObject obj = dataArray.getJSONObject(0);
            sessionData.setUpdate(obj.getString("update"));
            sessionData.setLink(obj.getString("link"));
            sessionData.setHash(obj.getString("hash"));
            sessionData.setSk(obj.getString("sk"));
            sessionData.setSi(obj.getString("si"));
            sessionData.setSh(obj.getString("sh"));
        } catch (JSONException e) {
        	Log.v("decryption", jsonString != null ? e.getLocalizedMessage() : "null");
            return null;
	    }
	    return jsonString;
    }

}
