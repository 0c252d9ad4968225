/*
 * Shows one level of a series catalogue as a horizontal carousel, taking its entries from a local
 * JSON file that a server exchange can refresh first. onCreate decrypts the endpoint and keys
 * stored in preferences, encrypts a query and starts FetchTask. The tasks then chain in order:
 * FetchTask, then optionally DownloadTask and ExtractTask, then ParseFileTask, then
 * CategoryLoadTask, then setupCarousel. packId names the category on screen, and the parallel
 * lists and arrays hold that category's entries. Picking an entry whose affich is "c" reloads the
 * carousel with its children; any other entry opens Series_classic, and Back returns to category
 * 101 or to Vod.
 */
package com.weldatia.ui;

import android.annotation.SuppressLint;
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
import androidx.recyclerview.widget.RecyclerView;

import app.media.BackgroundLoader;
import app.media.IptvDatabase;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener;
import com.azoft.carousellayoutmanager.CenterScrollListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.weldatia.R;
import com.weldatia.util.Global;

import de.hdodenhof.circleimageview.CircleImageView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import model.SessionData;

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

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({"DefaultLocale", "SimpleDateFormat", "SdCardPath"})
public class Series_modern extends Activity 
{
	// These fields are static, so every instance of this activity shares them. They are filled in
	// onCreate from the launching intent and from decrypted preferences, and are copied into the
	// intents built for Series_classic and Vod.
	static String activeCode,uid,serial,model,msg,checkUrl,key1,key2;
	JsonParser parser;
	JsonObject rootObject;
	JsonArray items;
	Global global;
	SessionData sessionInfo;
	private String checkValue;
	private String fileName;
	TextView progressText;
	LinearLayout moviesLayout,progressLayout;
	File cacheFile,filesDir;
	CoordinatorLayout mainLayout;
	// aesKeyHash and aesIvHash come from Global and only decrypt the stored preference values.
	// cipherKey and cipherIv are derived from key1 and key2 and used for the server exchange.
	String cipherKey,cipherIv,aesKeyHash,aesIvHash;
	// count is the number of entries in the category now loaded, as set by loadCategories.
	// position records the last centred position that passed the focusedPosition check.
	int count,position;
	Integer[] indexes;
	// Carousel position driven by the D-pad keys. onKeyDown keeps it between 0 and count-1, and
	// onCenterItemChanged overwrites it with the real centre.
	int scrollIndex=0;
	// Category whose children are shown. 101 is the category the screen starts with, and Back
	// resets to it.
	int packId=101;
	// Compared with each new centre position. While it stays -1, every centre change passes that
	// check.
	public static int focusedPosition=-1;
	// Parallel arrays: index i in each describes the same entry. CategoryLoadTask.onPostExecute
	// rebuilds them from the lists below.
	String[] logos,names,ids,thumbs,types,mains,parents,affiches;
	ArrayList<Integer> indexList;
	// Filled by loadCategories on a background thread and cleared in CategoryLoadTask.onPreExecute
	// on the UI thread, so a load always starts from empty lists.
	ArrayList<String> nameList,logoList,idList,thumbList,typeList,parentList,mainList,affichList;
	RecyclerView horizontalList;
	SharedPreferences preferences;


	// Binds one carousel card. A tap on its logo uses the outer arrays at the holder's adapter
	// position either to drill into a sub-category or to open the series screen.
	public class SeriesViewHolder extends RecyclerView.ViewHolder 
	{
		TextView nameView,idView,thumbView,typeView,parentView,affichView,mainView;
		CircleImageView logoView;
		
		public SeriesViewHolder(View itemView) 
		{
			super(itemView);
			nameView =	itemView.findViewById(R.id.name);
			logoView =	itemView.findViewById(R.id.logo);
			idView =itemView.findViewById(R.id.id);
			thumbView =itemView.findViewById(R.id.thumb);
			typeView =itemView.findViewById(R.id.type);
			parentView =itemView.findViewById(R.id.parent);
			mainView =itemView.findViewById(R.id.main);
			affichView =itemView.findViewById(R.id.affich);
			logoView.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Integer.parseInt throws NumberFormatException if the id is not numeric.
					// packId is set before the branch so that both the category load and the
					// PACK_ID extra use it.
					packId=Integer.parseInt(ids[getAdapterPosition()]);
					if (affiches[getAdapterPosition()].equals("c"))
						new CategoryLoadTask().execute(String.valueOf(packId));
					else
					{
						// Passes on the identity values and the session values that parseSession
						// stored. FILE lets the next screen use the same local JSON file.
						Intent goNext =new Intent(Series_modern.this, Series_classic.class);
						goNext.putExtra("ACTIVECODE",activeCode);
						goNext.putExtra("UID",uid);
						goNext.putExtra("SERIAL",serial);
						goNext.putExtra("MODEL",model);
						goNext.putExtra("MSG",msg);
						goNext.putExtra("PACK_ID",String.valueOf(packId));
						goNext.putExtra("PACK_NAME",names[getAdapterPosition()]);
						goNext.putExtra("SH",sessionInfo.getSh());
						goNext.putExtra("SK",sessionInfo.getSk());
						goNext.putExtra("SI",sessionInfo.getSi());
						goNext.putExtra("IP",sessionInfo.getHash());
						goNext.putExtra("FILE",fileName);
						startActivity(goNext);
					}					
				}
	        });
		}
	}	
	
	// Takes references to the outer arrays when constructed. Each CategoryLoadTask builds new
	// arrays and a new adapter, so an adapter keeps the category it was made for.
	private final class SeriesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> 
	{
		LayoutInflater inflater;     
		private String[] logos,names,ids,thumbs,types,parents,mains,affiches;
		Integer [] indexes ;
		public int itemCount;
		 
	    SeriesAdapter(Context context)
	    {
	    	indexes=Series_modern.this.indexes;
	    	logos=Series_modern.this.logos;
	    	names=Series_modern.this.names;
	    	ids=Series_modern.this.ids;
	    	thumbs=Series_modern.this.thumbs;
	    	types=Series_modern.this.types;
	    	parents=Series_modern.this.parents;
	    	mains=Series_modern.this.mains;
	    	affiches=Series_modern.this.affiches;	    	
	    	// Equals count, because indexList gets one entry per matching item in loadCategories.
	    	itemCount=indexes.length;
	        inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        // indexes refers to the same array as the outer field, so these writes show there too.
	        // Since indexList already held 0 to count-1, the values do not change.
	        for(int i=0;i<count;i++) {
	        	indexes[i]=i;}
	    }

		@Override
		public int getItemCount()
		{
			return itemCount;
		}
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position)
		{
			SeriesViewHolder holder = (SeriesViewHolder) viewHolder;
			holder.nameView.setText(names[position]);
			holder.idView.setText(ids[position]);
			holder.thumbView.setText(thumbs[position]);
			holder.typeView.setText(types[position]);
			holder.parentView.setText(parents[position]);
			holder.mainView.setText(mains[position]);
			holder.affichView.setText(affiches[position]);
			// Glide loads the logo URL into the round image view, showing the app logo until it
			// arrives and caching both source and resized images on disk.
			Glide.with(getBaseContext())
            .load(logos[position])
			.placeholder(R.drawable.logo)
			.diskCacheStrategy(DiskCacheStrategy.ALL)
			.into(holder.logoView);
			// The tag records which position this view was last bound to, since views are
			// recycled.
			holder.logoView.setTag(position);			

		}
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
		{
			View itemView = inflater.inflate(R.layout.item_view_modern_serie, null);
			return new SeriesViewHolder(itemView);
		}

	}	
	
	// Wires the zooming carousel. The first item centred is the second one when there are several:
	// count 5 gives scrollIndex 1, count 1 gives 0.
	@SuppressLint("NewApi")
	private void setupCarousel(RecyclerView recyclerView, CarouselLayoutManager layoutManager, final SeriesAdapter adapter) {
	    //set carousel effect

	    layoutManager.setPostLayoutListener(new CarouselZoomPostLayoutListener());

	    recyclerView.setLayoutManager(layoutManager);
	    recyclerView.setHasFixedSize(true);
	    recyclerView.setAdapter(adapter);
	 	 
	    // enable center post scrolling
	    scrollIndex=(count==1)?0:1;   
	    recyclerView.smoothScrollToPosition(scrollIndex);
   	    // Snaps the nearest item to the centre once a scroll ends.
   	    recyclerView.addOnScrollListener(new CenterScrollListener());

	    // react to the item that becomes centred
	    layoutManager.addOnItemSelectionListener(new CarouselLayoutManager.OnCenterItemSelectionListener() {

	        @SuppressLint("NewApi")
			@Override
	        public void onCenterItemChanged(int centerPosition)
	        {       
		        scrollIndex=centerPosition; // the keys move on from the item shown, however it came to the centre
		        if (focusedPosition != centerPosition)
		        {
			        int i =adapter.indexes[centerPosition];		        
			        // Keeps the remainder, which is the entry's own index, and adds one itemCount.
			        // With itemCount 4, i=2 becomes 2+1*4=6, and then 6 becomes 2+2*4=10. The
			        // value therefore counts how many times that entry has been centred.
			        adapter.indexes[centerPosition]=i%adapter.itemCount+(i/adapter.itemCount+1)*adapter.itemCount;
			        // Asks the adapter to rebind the centred card.
			        adapter.notifyItemChanged(centerPosition);
			        position=centerPosition;
		        }
	   	        // A fresh key listener is installed on every centre change, so Enter or D-pad
	   	        // centre always acts on the most recently centred position rather than an earlier
	   	        // one.
	   	        recyclerView.setOnKeyListener(new View.OnKeyListener()
		        {
		     	 	@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) { 		     	 		    	      	 
		     	 		// Acts only on key-down of D-pad centre or Enter. It returns false, so the
		     	 		// event is not marked as consumed and other handlers still see it.
		     	 		if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER ||  keyCode == KeyEvent.KEYCODE_ENTER) && event.getAction() == KeyEvent.ACTION_DOWN)
		     	 		{		     	 			
		     	 			packId=Integer.parseInt(ids[centerPosition]);
							if (affiches[centerPosition].equals("c"))
							{
								new CategoryLoadTask().execute(String.valueOf(packId));
							}
							else
							{
								Intent goNext =new Intent(Series_modern.this, Series_classic.class);
								goNext.putExtra("ACTIVECODE",activeCode);
								goNext.putExtra("UID",uid);
								goNext.putExtra("SERIAL",serial);
								goNext.putExtra("MODEL",model);
								goNext.putExtra("MSG",msg);
								goNext.putExtra("PACK_ID",String.valueOf(packId));
								goNext.putExtra("PACK_NAME",names[centerPosition]);
								goNext.putExtra("SH",sessionInfo.getSh());
								goNext.putExtra("SK",sessionInfo.getSk());
								goNext.putExtra("SI",sessionInfo.getSi());
								goNext.putExtra("IP",sessionInfo.getHash());
								goNext.putExtra("FILE",fileName);
								startActivity(goNext);
							}
		     	 		}		   
		     	 		 return false;
		     	 	} 
             	});       
	        }
	    });   
	}
	
    // Runs on FetchTask's background thread. It sends a GET whose User-Agent is a random
    // five-digit number followed by the CRC32 hex of the activation code, and it has a 5-second
    // connect timeout. It reads the body with Global.readStream and returns the decrypted JSON
    // once parseSession accepts it. Every failure returns null.
    private String fetchJson(String inputUrl) 
	  {
		    HttpURLConnection urlConnection = null;
	        BufferedReader reader = null;
	        String jsonResponse = null;

	        try {
	            URL url = new URL(inputUrl);
	            urlConnection = (HttpURLConnection) url.openConnection();
	            urlConnection.setRequestProperty("User-Agent", global.randomInRange(10000, 99999) + Global.crc32Hex(activeCode.getBytes(StandardCharsets.UTF_8)));
	            urlConnection.setRequestMethod("GET");
	            urlConnection.setConnectTimeout(5000);
	            urlConnection.connect();
	            InputStream inputStream = urlConnection.getInputStream();
	            if (inputStream == null) 
	            {
	            	Log.v("UrlConnection", "inputStream is empty");
	                return null;
	            }	          
	            reader = new BufferedReader(new InputStreamReader(inputStream));
	            jsonResponse = global.readStream(inputStream);
	            // the response is encrypted; decrypt it and keep the session values
	            try
	            {
					// The body is Base64 text of AES cipher text under cipherKey and cipherIv. Any failure
					// here returns null, which makes FetchTask fall back to parsing the local
					// file.
					return parseSession(Global.aesDecrypt(global.decodeBase64Text(jsonResponse),cipherKey,cipherIv));
				} catch (Exception e) {
	            	Log.v("UrlConnection", "ReadJson : "+e.getLocalizedMessage());
					e.printStackTrace();
					return null;
				}
	        } 
	        catch (SocketTimeoutException e)
	        {
	        	Log.v("UrlConnection", "TimeOut");
	            	return null;
	        }
	        catch (IOException e)
	        {
	            Log.e("UrlConnection", "Error ", e);
	            return null;
	        }
	        finally 
	        {
	            // Runs on every exit, including the early returns, so the connection is always
	            // released.
	            if (urlConnection != null) 
	            {
	                urlConnection.disconnect();
	            }
	            if (reader != null)
	            { 
	                try 
	                {
	                    reader.close();
	                } 
	                catch (IOException e)
	                {
	                    Log.e("UrlConnection", "Error closing stream", e);
	                }
	            }
	        }
	  }
	
  // Copies six fields from the first element of the "data" array into sessionInfo. It returns its
  // input on success and null when the input is null or a key is missing. Fields set before a
  // missing key stay set.
  private String parseSession(String jsonString)
	{
		JSONObject jsonObj;
		JSONObject json;
		String message = "null";
		try
		{
			if (jsonString !=null)
			{
				jsonObj = new JSONObject(jsonString);
				json = jsonObj.getJSONArray("data").getJSONObject(0);
				sessionInfo.setUpdate(json.getString("update"));
				sessionInfo.setLink(json.getString("link"));
				sessionInfo.setHash(json.getString("hash"));
				sessionInfo.setSk(json.getString("sk"));
				sessionInfo.setSi(json.getString("si"));
				sessionInfo.setSh(json.getString("sh"));
		        return jsonString;
			}
		} catch (JSONException e)
		{
		    message = e.getLocalizedMessage();
        }
		// Logs "null" when the input was null, or otherwise the JSON error message.
		Log.v("decryption", message);
		return null;
	}

  @SuppressWarnings("deprecation")
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
	    super.onCreate(savedInstanceState);requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	    WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	    setContentView(R.layout.vod_main_2);
	    mainLayout= findViewById(R.id.main_layout);
        BackgroundLoader.loadIntoCoordinatorLayout( getBaseContext(), "http://content.example:2022/apk/app/bg.jpg", mainLayout);
	    new IptvDatabase(this);
		// This cast requires the application object to be a Global, or a ClassCastException is
		// thrown.
		global = (Global) getApplicationContext();
		filesDir=new File(getApplicationContext().getFilesDir().getPath());
		sessionInfo = new SessionData();

		Intent intent= getIntent();
		// getExtras() returns null when the intent has no extras, so these reads assume the caller
		// always supplies them. A missing key yields null.
		activeCode=intent.getExtras().getString("ACTIVECODE");
		uid=intent.getExtras().getString("UID");
		serial=intent.getExtras().getString("SERIAL");
		model=intent.getExtras().getString("MODEL");
		intent.getExtras().getString("PACK_ID");
		msg=intent.getExtras().getString("MSG");
		checkValue=intent.getExtras().getString("CHECK");
		fileName=intent.getExtras().getString("FILE");

		aesKeyHash=global.getAesKeyHash();
		aesIvHash=global.getAesIvHash();
  	    preferences = getSharedPreferences("MyPrefsNew", MODE_PRIVATE);
		// the endpoint and keys are stored encrypted in the preferences
		try {
			// Each stored value is Base64 text of AES cipher text under aesKeyHash and aesIvHash.
			checkUrl=Global.aesDecrypt(global.decodeBase64Text(preferences.getString("CHECK", "")),aesKeyHash,aesIvHash);
		 	Global.aesDecrypt(global.decodeBase64Text(preferences.getString("AUTH", "")),aesKeyHash,aesIvHash);
			key1=Global.aesDecrypt(global.decodeBase64Text(preferences.getString("K1", "")),aesKeyHash,aesIvHash);
			key2=Global.aesDecrypt(global.decodeBase64Text(preferences.getString("K2", "")),aesKeyHash,aesIvHash);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			// cipherKey and cipherIv are used in the key and IV positions, both to encrypt the query and to
			// decrypt the reply.
			cipherKey=global.sha256Hex32(key1);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			cipherIv=global.sha256Hex16(key2);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
 		// This holds the cached JSON file's size. It stays 0 when there is no
 		// file or when reading the size throws.
 		int localSize=0;       
      
        try
        {
            // hasJsonFile is checked first so that a missing file leaves localSize at 0.
            if (global.hasJsonFile(fileName))            	
            	localSize=global.getJsonFileSize(fileName);            	
        }
        catch (Exception e)
        {
      	  	e.getLocalizedMessage();
        }
        
	  	progressText=findViewById(R.id.progress_text);
	  	moviesLayout=findViewById(R.id.movies_layout);
	  	progressLayout=findViewById(R.id.movies_progress);
	  	PreferenceManager.getDefaultSharedPreferences(getBaseContext());
	  	// The lists are created once here; each CategoryLoadTask clears and refills them.
	  	indexList= new ArrayList<Integer>();
	  	nameList= new ArrayList<String>();
	  	logoList = new ArrayList<String>();
	  	idList = new ArrayList<String>();
	  	thumbList = new ArrayList<String>();
	  	typeList = new ArrayList<String>();
	  	parentList = new ArrayList<String>();
	  	mainList = new ArrayList<String>();
	  	affichList = new ArrayList<String>();
	  	
	  	try {
			// The plain query joins four fields with '*'. For example, code A1, uid U, check C and
			// size 2048 give "A1*U*C*2048", which is then AES-encrypted, Base64-encoded and placed
			// after '?'.
			String queryParms=global.encodeBase64(Global.aesEncrypt(activeCode+"*"+uid+"*"+checkValue+"*"+localSize,cipherKey,cipherIv));
			new FetchTask().execute(checkUrl+"?"+queryParms);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
  }
  
    // Compares canonical paths, which resolves ".." and links, against the files directory plus a
    // separator. The separator stops a sibling such as /a/files2/x from matching the base
    // /a/files/.
    private boolean isInsideFilesDir(File file) throws IOException
    {
    	String base = filesDir.getCanonicalPath() + File.separator;
    	return file.getCanonicalPath().startsWith(base);
    }

    // collects the entries whose parent is the given category
    private void loadCategories(String catCode)
    {       
    	// Runs on a background thread and scans every item in items. It appends entries whose
    	// parent equals catCode to the parallel lists, so indexList ends as 0 to count-1. A
    	// JsonParseException stops the scan and keeps the entries already collected.
    	try
		{
    		count=0;
    		for (JsonElement element : items) 
			{
 				JsonObject elem = element.getAsJsonObject();
				String parent=elem.get("parent").getAsString();
				if(parent.equals(catCode))
					{
						indexList.add(count);
						nameList.add(elem.get("name").getAsString());
						logoList.add(elem.get("logo").getAsString());
						idList.add(elem.get("id").getAsString());
						thumbList.add(elem.get("thumb").getAsString());
						typeList.add(elem.get("type").getAsString());
						parentList.add(elem.get("parent").getAsString());
						mainList.add(elem.get("main").getAsString());
						affichList.add(elem.get("affich").getAsString());
			 			count++;
			    }
			}
       } catch (JsonParseException e) { }
    }

    // Hides the list and shows progress, exchanges session data in the background, and then
    // decides whether to download a fresh archive or to parse the file already on disk.
    public class FetchTask extends AsyncTask<String, String, String>
    {
    	  
		@Override
	    protected void onPreExecute()
	    {
			moviesLayout.setVisibility(View.GONE);
			progressLayout.setVisibility(View.VISIBLE);
	    }

		@Override
	    protected String doInBackground(String... inputUrl) 
	    {
			return fetchJson(inputUrl[0]);
	    }  
		
		@Override
		protected void onPostExecute(String result)
	    {
	    	if (result !=null) 
	    	{    		
	       	  // The archive is named after the last part of the session link, as returned by
	       	  // Global.getFileName, and placed in the files directory.
	       	  cacheFile = new File(getApplicationContext().getFilesDir().getPath() + "/"+global.getFileName(sessionInfo.getLink()));
		       	  try 
		    	  { 
		    	        		
		    		// The local file is parsed instead of downloading when the path resolves
		    		// outside the files directory or the server says update is "no". Any exception
		    		// here, such as a null update value, also leads to parsing.
		    		if (!isInsideFilesDir(cacheFile) || sessionInfo.getUpdate().equals("no"))
		    			new ParseFileTask().execute();
					else
						new DownloadTask().execute(sessionInfo.getLink());
		    	  }  
		    	  catch (Exception e)
		    	  {
		    		new ParseFileTask().execute();
		    	  }
	    	} 
	    	else 
	    	{
	    		new ParseFileTask().execute();
	    	}    		
	    }

	}
    
   // The dots in the progress text show the stage: one while downloading, two while extracting,
   // three while parsing.
   public class DownloadTask extends AsyncTask<String, String, Integer>
   {
		@Override
	    protected void onPreExecute() 
	    {
	        progressText.setText(getString(R.string.loading) + ".");
	        super.onPreExecute();
	    }
	    
	    @Override
	    protected Integer doInBackground(String... downloadUrl) 
	    {
	    	int result=0;
			// The previous JSON is removed only after a successful download.
			File jsonFile=new File(filesDir+"/"+fileName+".json");

            // A non-zero result from downloadFile counts as success. Only then is the old JSON
            // deleted, so a failed download keeps the previous catalogue usable.
            if (global.downloadFile(downloadUrl[0],cacheFile) != 0)
            {
            		result=1;               
            		if (jsonFile.exists()) 
            			jsonFile.delete();   	
            }
           	return result;
	    }
	    
	    @Override
	    protected void onPostExecute(Integer result) 
	    {
	        super.onPostExecute(result);   
	        if (result != 0) 
	        { 
	        	new ExtractTask().execute();
	        } 
	        else 
	        { 
	        	// On failure it falls back to whatever JSON file is still on disk.
	        	Toast.makeText(getBaseContext(), "Download Failed", Toast.LENGTH_SHORT).show();	           
				new ParseFileTask().execute();
	        }
	        
	    }
      }
   
   // Loads the local JSON named by fileName and keeps its "b_ser" array as items for
   // loadCategories. A result of 1 means parsing succeeded.
   @SuppressLint("StaticFieldLeak")
public class ParseFileTask extends AsyncTask<String, String, Integer>
      {
		protected Integer doInBackground(String... urls)
  	  	{ 
  	  		Integer result = 0;         
            if (global.hasJsonFile(fileName))
            { 

                try
                {
                	parser = new JsonParser();
  					rootObject = parser.parse(global.readJsonFile(fileName)).getAsJsonObject();  				
  					items = rootObject.getAsJsonArray("b_ser");  					
  					result = 1;  
  				} catch (JsonParseException e) {
  					e.getLocalizedMessage();
  					// finish() is called from the background thread on a parse error. The result
  					// stays 0, so onPostExecute also shows the toast and finishes.
  					finish();
  				} 
            } 
            return result; 
      	}  	       		  

		@Override
      	protected void onPreExecute()
		{
      		
	        progressText.setText(getString(R.string.loading) + "...");
      		super.onPreExecute();
      	}
          
        @Override 
        protected void onPostExecute(Integer no_errors) 
        { 
        	super.onPostExecute(no_errors); 
        	if(no_errors!=0)
        	{
        		moviesLayout.setVisibility(View.VISIBLE);
				progressLayout.setVisibility(View.GONE);
        		// Shows the entries of the current category, which is 101 at start.
        		new CategoryLoadTask().execute(String.valueOf(Series_modern.this.packId)); 
        	}
        	else
        	{         		
        		Toast.makeText(getBaseContext(), "No file was found", Toast.LENGTH_SHORT).show();
        		finish();
        	} 
        } 
   }

   // Clears the lists on the UI thread, filters the items for the given category in the
   // background, and then builds new arrays, a new adapter and a new carousel layout manager on
   // the UI thread.
   public class CategoryLoadTask extends AsyncTask<String, String, String>
   {
  	    @Override
  	   	protected void onPreExecute()
  	    {
       	      	indexList.clear(); 
      			nameList.clear();
      			logoList.clear(); 
      			idList.clear();
      			thumbList.clear();
      			typeList.clear();
      			parentList.clear();
      			mainList.clear();
      			affichList.clear();
      			super.onPreExecute();
      	}
      	    
        @Override
        protected String doInBackground(String... catCode)
        {   
        	loadCategories(catCode[0]);
        	return null;
        }
        @Override 
        protected void onPostExecute(String result) 
        {
    		indexes =  indexList.toArray(new Integer[indexList.size()]);
            logos =  logoList.toArray(new String[logoList.size()]);
            names =  nameList.toArray(new String[nameList.size()]);
            ids =  idList.toArray(new String[idList.size()]);
            thumbs =  thumbList.toArray(new String[thumbList.size()]);
            types =  typeList.toArray(new String[typeList.size()]);
            parents =  parentList.toArray(new String[parentList.size()]);
            mains =  mainList.toArray(new String[mainList.size()]);
            affiches =  affichList.toArray(new String[affichList.size()]);

            SeriesAdapter adapter = new SeriesAdapter(getBaseContext());
            horizontalList=findViewById(R.id.list_horizontal);
    	    setupCarousel(horizontalList,new CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL, false),adapter);			
            // Focus goes to the carousel so that the key listener installed in setupCarousel
            // receives D-pad events.
            horizontalList.requestFocus();
        	super.onPostExecute(result);
        }
   }

   // Unpacks the downloaded tar.gz into the files directory. An IOException is only printed, and
   // the flow continues to parsing either way.
   public class ExtractTask extends AsyncTask<String, String, String>
   {
	   
	   @Override
	    protected void onPreExecute() 
	    {
	        progressText.setText(getString(R.string.loading) + "..");
	        super.onPreExecute();
	    }
	    @Override
	    protected String doInBackground(String... urls) 
	    {
	        try 
	        {  
	        	global.extractTarGz(cacheFile, filesDir);
	        }
	        catch (IOException e) 
	        {
				e.printStackTrace();
			}
	        return null; 
	    } 
	     
	    @Override 
	    protected void onPostExecute(String result) 
	    { 
	    	// The archive is deleted once extraction has been tried; the parse then uses whatever
	    	// JSON was extracted.
	    	cacheFile.delete();
	    	new ParseFileTask().execute();
	    	super.onPostExecute(result); 
	    } 
   }

    // Back at category 101 opens Vod with the identity extras and closes this screen. Back in any
    // other category returns straight to 101, not to the parent category. Left and Right move
    // scrollIndex within 0 to count-1: with count 3, Right at index 2 does nothing. The method
    // always returns false.
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if (keyCode == KeyEvent.KEYCODE_BACK) 
        { 
			if (packId==101)
	        {
        		Intent goNext=new Intent(Series_modern.this, Vod.class);
       		goNext.putExtra("ACTIVECODE", activeCode);
       		goNext.putExtra("UID", uid);
       		goNext.putExtra("SERIAL", serial);
       		goNext.putExtra("MODEL", model);
        		goNext.putExtra("MSG",msg);
        		startActivity(goNext); 
        		finish();			
			}
			else
			{
				packId=101;
				new CategoryLoadTask().execute(String.valueOf(packId));
			}
		 }
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT)
        {
        	if (scrollIndex>0) 
			{
				scrollIndex--;
	            horizontalList.smoothScrollToPosition(scrollIndex);
			}
       } 
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) 
       {
		if ((scrollIndex<count-1)){scrollIndex++;horizontalList.smoothScrollToPosition(scrollIndex);}
       }
  	
       return false;
   }
}
