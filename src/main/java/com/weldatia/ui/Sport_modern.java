/*
 * Shows a horizontal carousel of entries from a locally stored JSON catalogue and opens a detail
 * screen for the entry the user picks. onCreate decrypts the stored server address and keys,
 * derives a cipher key and IV, and sends an encrypted check query through FetchPageTask. Depending
 * on the reply, the chain either reuses the local file (LoadFileTask) or downloads an archive
 * (DownloadJsonTask), extracts it (DownloadFileTask) and then loads it. LoadChannelsTask keeps
 * only the entries whose "affich" is "c", in parallel lists that become arrays and feed the
 * carousel adapter. A click, or the centre/enter key, passes the intent extras and the server
 * reply held in sessionData on to Sport_classic, and the back key returns to Vod.
 */
package com.weldatia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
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
import com.bumptech.glide.RequestBuilder;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each task starts the next one from its onPostExecute, so the shared fields one step fills are
 * only read after that step has finished.
 */
public class Sport_modern extends Activity {

    /**
     * Compared with the newly centred position in the carousel listener; nothing in this class
     * assigns it, so while it stays -1 every centre change shifts the stored index.
     */
    public static int focusedPosition=-1;
    /**
     * Filled by parsing the chosen entry's id text as an int just before the detail screen is
     * launched.
     */
    int selectedParentId=0;
    private String checkParam;
    private String fileParam;
    Global appGlobal;
    File downloadedFile;
    File filesDir;
    RecyclerView horizontalList;
    TextView progressText;
    LinearLayout moviesLayout, moviesProgress;
    /**
     * pageIndex follows the centred carousel position and is moved by the arrow keys; itemCount is
     * the number of entries loadChannels kept and bounds the right arrow.
     */
    int pageIndex=0, itemCount;
    int centeredIndex;
    CoordinatorLayout mainLayout;
    /**
     * The two hashes from the application object decrypt the stored preferences; cipherKey and
     * cipherIv, derived from key1 and key2, encrypt the check query and decrypt the server reply.
     */
    String aesKeyHash, aesIvHash, cipherKey, cipherIv;
    /**
     * Static, so these values outlive a single instance; onCreate fills them from the intent and
     * decrypted preferences, and they are forwarded to the next screens.
     */
    static String activeCode, uid, model, serial, message, checkUrl, key1, key2;
    /**
     * Parallel arrays built from the lists below: the same index in each one describes the same
     * carousel entry.
     */
    String[] logoUrls;
    String[] packNames;
    String[] parentIds;
    String[] thumbUrls;
    String[] types;
    String[] parents;
    String[] mains;
    String[] affiches;
    /**
     * Filled by loadChannels on the background thread and cleared in
     * LoadChannelsTask.onPreExecute, so a repeated run does not append duplicates.
     */
    ArrayList<Integer> channelIndexes;
    ArrayList<String> packNameList;
    ArrayList<String> logoList;
    ArrayList<String> parentIdList;
    ArrayList<String> thumbList;
    ArrayList<String> typeList;
    ArrayList<String> parentList;
    ArrayList<String> mainList;
    ArrayList<String> affichList;
    JsonParser jsonParser;
    JsonObject jsonObject;
    /**
     * Set by LoadFileTask from the "b_ser" member and walked by loadChannels.
     */
    JsonArray seriesArray;
    /**
     * One counter per carousel position; the adapter shares this very array, so its updates show
     * up here as well.
     */
    Integer[] indexIds;
    SharedPreferences prefs;
    SessionData sessionData;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

//        INSTANCE::Creation of the activity. Loads the stored keys from the preferences
//                and sends the check request to the server.

        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, otherwise Android throws an
        // AndroidRuntimeException.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.vod_main_2);
        new IptvDatabase(Sport_modern.this);
        mainLayout = findViewById(R.id.main_layout);
        // Loads the remote background image into the root layout found just above.
        BackgroundLoader.loadIntoCoordinatorLayout(getBaseContext(),"http://media.example:2022/apk/app/bg.jpg", mainLayout);
        // This cast only succeeds when the manifest names Global as the application class.
        appGlobal=(Global) getApplicationContext();
        filesDir=new File(getApplicationContext().getFilesDir().getPath());
        sessionData=new SessionData();
        Intent i=getIntent();
        // Every screen that opens this one must supply extras; getExtras returns null when there
        // are none, and these calls would then throw.
        activeCode=i.getExtras().getString("ACTIVECODE");
        uid=i.getExtras().getString("UID");
        serial=i.getExtras().getString("SERIAL");
        model=i.getExtras().getString("MODEL");
        i.getExtras().getString("PACK_ID");
        message=i.getExtras().getString("MSG");
        checkParam=i.getExtras().getString("CHECK");
        fileParam=i.getExtras().getString("FILE");
        aesKeyHash=appGlobal.getAesKeyHash();
        aesIvHash=appGlobal.getAesIvHash();
        // Each stored value is base64 text of AES ciphertext, so it is decoded and then decrypted
        // with the application's hashes; a missing key falls back to the empty default.
        prefs = getSharedPreferences("MyPrefsNew", Context.MODE_PRIVATE);
        try {
            checkUrl=Global.aesDecrypt(appGlobal.decodeBase64Text(prefs.getString("CHECK", "")), aesKeyHash, aesIvHash);
            Global.aesDecrypt(appGlobal.decodeBase64Text(prefs.getString("AUTH", "")), aesKeyHash, aesIvHash);
            key1=Global.aesDecrypt(appGlobal.decodeBase64Text(prefs.getString("K1", "")), aesKeyHash, aesIvHash);
            key2=Global.aesDecrypt(appGlobal.decodeBase64Text(prefs.getString("K2", "")), aesKeyHash, aesIvHash);
        } catch (UnsupportedEncodingException e) {e.printStackTrace();}
        try {
            // Both sides must use the same derivation of key1 and key2, or neither can decrypt the
            // other's data.
            cipherKey=appGlobal.sha256Hex32(key1);
        } catch (UnsupportedEncodingException e) {e.printStackTrace();}
        try {
            cipherIv=appGlobal.sha256Hex16(key2);
        } catch (UnsupportedEncodingException e) {e.printStackTrace();}
        // Stays 0 when the catalogue file is absent or reading its size throws, so the server
        // receives 0 whenever there is no usable local copy.
        int jsonFileSize = 0;
        try{
            if(appGlobal.hasJsonFile(fileParam)){
                jsonFileSize=appGlobal.getJsonFileSize(fileParam);
            }
        }catch (Exception e){e.getLocalizedMessage();}
        progressText=findViewById(R.id.progress_text);
        moviesLayout=findViewById(R.id.movies_layout);
        moviesProgress=findViewById(R.id.movies_progress);
        PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        channelIndexes = new ArrayList<Integer>();
        packNameList = new ArrayList<String>();
        logoList = new ArrayList<String>();
        parentIdList = new ArrayList<String>();
        thumbList = new ArrayList<String>();
        typeList = new ArrayList<String>();
        parentList = new ArrayList<String>();
        mainList = new ArrayList<String>();
        affichList = new ArrayList<String>();
        // Builds "activeCode*uid*checkParam*size", for example "A1*U7*C*1024", encrypts it,
        // base64-encodes it and appends it after "?" on checkUrl.
        try {
            StringBuilder checkBulder=new StringBuilder();
            checkBulder.append(activeCode);
            checkBulder.append("*");
            checkBulder.append(uid);
            checkBulder.append("*");
            checkBulder.append(checkParam);
            checkBulder.append("*");
            checkBulder.append(jsonFileSize);
            String checkQuery=appGlobal.encodeBase64(Global.aesEncrypt(checkBulder.toString(), cipherKey, cipherIv));
            StringBuilder fetchUrlBuilder=new StringBuilder();
            fetchUrlBuilder.append(checkUrl);
            fetchUrlBuilder.append("?");
            fetchUrlBuilder.append(checkQuery);
            // Runs on a background thread, because Android throws NetworkOnMainThreadException for
            // network access on the main thread.
            new FetchPageTask().execute(fetchUrlBuilder.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }/*END protected void onCreate(Bundle savedInstanceState)*/


    /**
     * First step of the load chain: asks the server whether a fresh catalogue archive exists and
     * picks the next task to run.
     */
    public class FetchPageTask extends AsyncTask<String, String, String> {

//        INSTANCE::class: FetchPageTask  Downloads file metadata and decides to load JSON or download the file.

        @Override
        protected String doInBackground(String... string) {
            // Returns the decrypted reply text, or null on any failure; on success sessionData has
            // already been filled as a side effect.
            return fetchUrl(string[0]);
        }

        @Override
        protected void onPostExecute(String result){
            // A non-null result means parseResponse has already set update and link in
            // sessionData.
            if(result!=null){
                // The archive is stored in the app's files directory under the file name taken
                // from the link.
                downloadedFile=new File(getApplicationContext().getFilesDir().getPath()+"/"+
                        appGlobal.getFileName(sessionData.getLink()));
                try{
                    // The local file is reused when the server answers "no" or the resolved path
                    // ends up outside the files directory; any exception here, such as a null
                    // update value, also falls back to loading the local file.
                    if(sessionData.getUpdate().equals("no")||!isInsideFilesDir(downloadedFile)){
                        new LoadFileTask().execute();
                    }else{
                        new DownloadJsonTask().execute(sessionData.getLink());
                    }
                }catch (Exception e){new LoadFileTask().execute();}
            }else{
                new LoadFileTask().execute();
            }
        }

        @Override
        protected void onPreExecute(){
            // The list stays hidden and the progress view stays visible until LoadFileTask
            // succeeds.
            moviesLayout.setVisibility(View.GONE);
            moviesProgress.setVisibility(View.VISIBLE);
        }

    }/*END public class FetchPageTask extends AsyncTask<String, String, String>*/


    /**
     * Compares canonical paths, which resolve ".." and symbolic links; the added separator stops a
     * sibling such as ".../files2/x" from matching the base ".../files/". An IOException counts as
     * outside, so no download happens.
     */
    private boolean isInsideFilesDir(File file) {
        try {
            String base = filesDir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }


    /**
     * Sends one GET request and turns the encrypted body into the parsed reply, returning null for
     * timeouts, I/O errors, decode or decrypt errors, and replies that cannot be parsed.
     */
    private String fetchUrl(String urlAdres) {

//        INSTANCE::Function to communicate with the server. Decrypts the received content
//                and stores the parsed values in sessionData.

        String decryptStr=null;
        URL url = null;
        InputStream inputStream = null;
        BufferedReader reader=null;
        String data;
        HttpURLConnection conn = null;
        try {
            url = new URL(urlAdres);
            conn=(HttpURLConnection)url.openConnection();
            // The User-Agent is a random five-digit number followed by the CRC32 hex of
            // activeCode.
            conn.setRequestProperty("User-Agent",String.valueOf(appGlobal.randomInRange(10000,99999))+ Global.crc32Hex(activeCode.getBytes(StandardCharsets.UTF_8)));
            conn.setRequestMethod("GET");
            // A connection that is not made within 5000 ms raises SocketTimeoutException, which
            // the handler below turns into null.
            conn.setConnectTimeout(5000);
            conn.connect();
            inputStream = conn.getInputStream();
            if(inputStream==null){
                Log.v("UrlConnection", "inputStream is empty");
                return null;
            }else{
                reader=new BufferedReader(new InputStreamReader(inputStream));
                // The whole body is read as base64 text of AES ciphertext: it is decoded,
                // decrypted with cipherKey and cipherIv, and then parsed.
                data=appGlobal.readStream(inputStream);
                try{
                    decryptStr=appGlobal.decodeBase64Text(data);
                    decryptStr=Global.aesDecrypt(decryptStr, cipherKey, cipherIv);
                    decryptStr=parseResponse(decryptStr);
                }catch (Exception je){
                    Log.v("UrlConnection","ReadJson : "+je.getLocalizedMessage());
                    je.printStackTrace();
                    return null;
                }
            }
        }catch (SocketTimeoutException e){
            Log.v("UrlConnection", "TimeOut");
            return null;
        }catch (IOException e){
            Log.e("UrlConnection", "Error ", e);
            return null;
        }finally {
            if(conn!=null){
                conn.disconnect();
            }
            if(reader!=null){
                try{
                    reader.close();
                }catch (IOException ioEx){
                    Log.e("UrlConnection", "Error closing stream", ioEx);
                }
            }
        }
        return decryptStr;
    }//END private String fetchUrl(String urlAdres)


    /**
     * Expects an object whose "data" array holds, in its first element, six string fields; a
     * missing member throws JSONException and yields null, possibly after the earlier setters have
     * already run.
     */
    private String parseResponse(String result){

//        INSTANCE::Extract information from the JSON string. Add the acquired data to
//                the sessionData object variable and return the result.

        if(result != null){
            try {
                JSONArray jsonArray= new JSONObject(result).getJSONArray("data");
                JSONObject jsonObject=jsonArray.getJSONObject(0);
                sessionData.setUpdate(jsonObject.getString("update"));
                sessionData.setLink(jsonObject.getString("link"));
                sessionData.setHash(jsonObject.getString("hash"));
                sessionData.setSk(jsonObject.getString("sk"));
                sessionData.setSi(jsonObject.getString("si"));
                sessionData.setSh(jsonObject.getString("sh"));
                // On success the same plaintext is returned unchanged, which FetchPageTask only
                // checks for null.
                return result;
            } catch (JSONException e) {
                Log.v("decryption",e.getLocalizedMessage());
            }
        }else{
            Log.v("decryption","null");
        }
        return null;
    }//END private String parseResponse(String result)



    /**
     * Downloads the archive to downloadedFile; on success it deletes the old catalogue, so only
     * the freshly extracted copy gets loaded. It returns 1 for success and 0 when downloadFile
     * reports 0.
     */
    public class DownloadJsonTask extends AsyncTask<String, String, Integer> {

        @Override
        protected Integer doInBackground(String... string) {
            // The catalogue path is filesDir/fileParam.json, the same file LoadFileTask reads by
            // name.
            File removableFile=new File(filesDir+"/"+fileParam+".json");
            if(appGlobal.downloadFile(string[0],downloadedFile)==0){
                return 0;
            }else{
                if(removableFile.exists()){
                    removableFile.delete();
                }
                return 1;
            }
        }

        @Override
        protected void onPostExecute(Integer result){
            super.onPostExecute(result);
            // A successful download moves on to extraction; a failed one shows a toast and falls
            // back to the existing local file.
            if(result!=0){
                new DownloadFileTask().execute();
            }else{
                Toast.makeText(getBaseContext(),"Download Failed",Toast.LENGTH_SHORT).show();
                new LoadFileTask().execute();
            }
        }

        @Override
        protected void onPreExecute(){
            // One, two or three dots after the loading text mark the download, extract and load
            // stages.
            progressText.setText(getString(R.string.loading)+".");
            super.onPreExecute();
        }

    }/*END public class DownloadJsonTask extends AsyncTask<String, String, Integer>*/



    /**
     * Second step after a download; it unpacks the archive and always hands over to LoadFileTask.
     */
    public class DownloadFileTask extends AsyncTask<String, String, String> {

//        INSTANCE::Processes the downloaded file into the files directory, deletes it, then loads the JSON file.


        @Override
        protected String doInBackground(String... string) {
            try {
                // An extraction failure is only logged; the chain goes on, and LoadFileTask then
                // reports that no file was found if nothing was written.
                appGlobal.extractTarGz(downloadedFile,filesDir);
            } catch (IOException e) {e.printStackTrace();}
            return null;
        }

        @Override
        protected void onPostExecute(String result){
            // The archive is deleted whether or not extraction worked.
            downloadedFile.delete();
            new LoadFileTask().execute();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute(){
            progressText.setText(getString(R.string.loading)+"..");
            super.onPreExecute();
        }

    }/*END public class DownloadFileTask extends AsyncTask<String, String, String>*/



    /**
     * Final load step, reached on every path through the chain; it returns 1 when the catalogue
     * was parsed and 0 otherwise.
     */
    public class LoadFileTask extends AsyncTask<String, String, Integer> {

//        INSTANCE::Loads existing JSON file into the app.

        @Override
        protected Integer doInBackground(String... string) {
            if(appGlobal.hasJsonFile(fileParam)){
                try{
                    jsonParser=new JsonParser();
                    // Parses the whole catalogue and keeps its "b_ser" array for loadChannels.
                    jsonObject=jsonParser.parse(appGlobal.readJsonFile(fileParam)).getAsJsonObject();
                    seriesArray = jsonObject.getAsJsonArray("b_ser");
                    return 1;
                }catch (JsonParseException je){
                    je.getLocalizedMessage();
                    // A parse error finishes the activity here and still returns 0, so
                    // onPostExecute also shows the toast and finishes.
                    finish();
                }
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result){
            super.onPostExecute(result);
            // The list is shown only when parsing succeeded; otherwise the screen closes with a
            // toast.
            if(result!=0){
                moviesLayout.setVisibility(View.VISIBLE);
                moviesProgress.setVisibility(View.GONE);
                new LoadChannelsTask().execute();
            }else{
                Toast.makeText(getBaseContext(),"No file was found",Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        @Override
        protected void onPreExecute(){
            progressText.setText(getString(R.string.loading)+"...");
            super.onPreExecute();
        }

    }



    /**
     * Turns the parsed catalogue into the carousel: filtering runs in the background, and the
     * adapter and layout are built on the main thread.
     */
    public class LoadChannelsTask extends AsyncTask<String, String, String>{

//        INSTANCE::Collects the entries marked "c" from the loaded data and shows them in the carousel.

        @Override
        protected String doInBackground(String... string) {
            loadChannels();
            return null;
        }

        @Override
        protected void onPostExecute(String result){
            // The arrays must exist before PackAdapter is constructed, because the adapter's field
            // initializers capture these references when it is created.
            indexIds=channelIndexes.toArray(new Integer[channelIndexes.size()]);
            logoUrls=logoList.toArray(new String[logoList.size()]);
            packNames=packNameList.toArray(new String[packNameList.size()]);
            parentIds=parentIdList.toArray(new String[parentIdList.size()]);
            thumbUrls=thumbList.toArray(new String[thumbList.size()]);
            types=typeList.toArray(new String[typeList.size()]);
            parents=parentList.toArray(new String[parentList.size()]);
            mains=mainList.toArray(new String[mainList.size()]);
            affiches=affichList.toArray(new String[affichList.size()]);
            PackAdapter adapter=new PackAdapter(getBaseContext());
            // Until this runs, pageIndex and itemCount are both 0, so neither arrow branch in
            // onKeyDown reaches horizontalList.
            horizontalList=findViewById(R.id.list_horizontal);
            CarouselLayoutManager carouselLayoutManager = new CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL,false);
            setupCarousel(horizontalList,carouselLayoutManager,adapter);
            // Focus lets the key listener, set in the carousel callback, receive the D-pad centre
            // and enter keys.
            horizontalList.requestFocus();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute(){
            channelIndexes.clear();
            packNameList.clear();
            logoList.clear();
            parentIdList.clear();
            thumbList.clear();
            typeList.clear();
            parentList.clear();
            mainList.clear();
            affichList.clear();
            super.onPreExecute();
        }
    }



    /**
     * Walks seriesArray and keeps only the entries whose "affich" is "c", appending each field to
     * its own list at the same index. A JsonParseException stops the loop and keeps what was
     * collected so far.
     */
    private void loadChannels(){
        try{
            this.itemCount = 0;
            for (JsonElement catElement : seriesArray) {
                JsonObject catObject=catElement.getAsJsonObject();
                String tempAffich=catObject.get("affich").getAsString();
                if(tempAffich.equals("c")){
                    // Receives the running count, so the kept entries get 0, 1, 2 and so on in
                    // catalogue order.
                    channelIndexes.add(itemCount);
                    packNameList.add(catObject.get("name").getAsString());
                    logoList.add(catObject.get("logo").getAsString());
                    parentIdList.add(catObject.get("id").getAsString());
                    thumbList.add(catObject.get("thumb").getAsString());
                    typeList.add(catObject.get("type").getAsString());
                    parentList.add(catObject.get("parent").getAsString());
                    mainList.add(catObject.get("main").getAsString());
                    affichList.add(catObject.get("affich").getAsString());
                    // Incremented only for kept entries, so it always equals the size of every
                    // list.
                    itemCount++;
                }
            }
        }catch (JsonParseException je){
        }
    }



    /**
     * Binds the parallel arrays to carousel items, one item per kept entry.
     */
    private final class PackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        public int count;
        /**
         * Field initializers run before the constructor body and copy the outer references, so
         * this indexIds is the same array object as the activity's.
         */
        Integer[] indexIds=Sport_modern.this.indexIds;
        private String[] logoUrls = Sport_modern.this.logoUrls;
        private String[] packNames = Sport_modern.this.packNames;
        private String[] parentIds = Sport_modern.this.parentIds;
        private String[] thumbUrls = Sport_modern.this.thumbUrls;
        private String[] types = Sport_modern.this.types;
        private String[] parents = Sport_modern.this.parents;
        private String[] mains = Sport_modern.this.mains;
        private String[] affiches = Sport_modern.this.affiches;
        LayoutInflater inflater;

        PackAdapter(Context context) {
            // count equals the number of kept entries and is what getItemCount reports.
            this.count = indexIds.length;
            inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
            // Resets every counter to its own position, since itemCount equals the array length;
            // for 3 entries the counters become 0, 1, 2.
            for (int i = 0; i < itemCount; i++) {
                indexIds[i] = i;
            }
        }

        @Override
        public int getItemCount() {
            return count;
        }

        /**
         * Fills the text views from the arrays at this position and starts an asynchronous logo
         * load into the circular image.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((PackViewHolder) holder).nameText.setText(packNames[position]);
            ((PackViewHolder) holder).idText.setText(parentIds[position]);
            ((PackViewHolder) holder).thumbText.setText(thumbUrls[position]);
            ((PackViewHolder) holder).typeText.setText(types[position]);
            ((PackViewHolder) holder).parentText.setText(parents[position]);
            ((PackViewHolder) holder).mainText.setText(mains[position]);
            ((PackViewHolder) holder).affichText.setText(affiches[position]);
            // The placeholder shows while the logo loads; DiskCacheStrategy.ALL caches both the
            // original and the resized image on disk.
            RequestBuilder<Drawable> logoRequest = Glide
                    .with(getBaseContext())
                    .load(logoUrls[position])
                    .placeholder(R.drawable.logo)
                    .diskCacheStrategy(DiskCacheStrategy.ALL);
            // Tags the logo view with its position.
            logoRequest.into(((PackViewHolder) holder).logoView);
            ((PackViewHolder) holder).logoView.setTag(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each new holder gets its own inflated item view, which the holder then looks up
            // fields in.
            View view=inflater.inflate(R.layout.item_view_modern_serie,null);
            return new PackViewHolder(view);
        }
    }/*END private final class PackAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>*/



    /**
     * Holds the views of one carousel item and opens the detail screen when its logo is clicked.
     */
    public class PackViewHolder extends RecyclerView.ViewHolder {

        CircleImageView logoView;
        TextView nameText;
        TextView idText;
        TextView thumbText;
        TextView typeText;
        TextView parentText;
        TextView mainText;
        TextView affichText;

        public PackViewHolder(View view) {
            super(view);
            this.nameText = view.findViewById(R.id.name);
            this.logoView = view.findViewById(R.id.logo);
            this.idText = view.findViewById(R.id.id);
            this.thumbText = view.findViewById(R.id.thumb);
            this.typeText = view.findViewById(R.id.type);
            this.parentText = view.findViewById(R.id.parent);
            this.mainText = view.findViewById(R.id.main);
            this.affichText = view.findViewById(R.id.affich);

            this.logoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id text must be an integer, or parseInt throws NumberFormatException;
                    // the position comes from the holder's current adapter position.
                    selectedParentId=Integer.parseInt(parentIds[getAdapterPosition()]);
                    Intent i = new Intent(Sport_modern.this, Sport_classic.class);
                    // The click path passes the id both as the int SELECTED_PARENT and as the
                    // string PACK_ID; both launch paths forward the sessionData values, with the
                    // hash under "IP".
                    i.putExtra("SELECTED_PARENT",selectedParentId);
                    i.putExtra("ACTIVECODE",activeCode);
                    i.putExtra("UID",uid);
                    i.putExtra("SERIAL",serial);
                    i.putExtra("MODEL",model);
                    i.putExtra("MSG", message);
                    i.putExtra("PACK_ID",String.valueOf(selectedParentId));
                    i.putExtra("PACK_NAME",getOuter().packNames[getAdapterPosition()]);
                    i.putExtra("SH",sessionData.getSh());
                    i.putExtra("SK",sessionData.getSk());
                    i.putExtra("SI",sessionData.getSi());
                    i.putExtra("IP",sessionData.getHash());
                    startActivity(i);
                }
            });
        }

        /**
         * Gives the click listener access to the enclosing activity, whose packNames array
         * supplies the pack name.
         */
        final Sport_modern getOuter() {
            return Sport_modern.this;
        }
    }/*END public class PackViewHolder extends RecyclerView.ViewHolder*/



    /**
     * Connects the carousel to the list, centres the starting item and handles centre changes,
     * which update the counters and the enter key.
     */
    private void setupCarousel(final RecyclerView list, final CarouselLayoutManager layoutManager, final PackAdapter adapter) {
        // The zoom listener scales each item according to its distance from the centre.
        layoutManager.setPostLayoutListener(new CarouselZoomPostLayoutListener());
        list.setLayoutManager(layoutManager);
        // Declares that the list's own size does not depend on the adapter contents, which lets
        // RecyclerView skip re-measuring itself on item changes.
        list.setHasFixedSize(true);
        list.setAdapter(adapter);
        // Starts on the second item when there is more than one: itemCount 1 gives 0, and
        // itemCount 5 gives 1.
        pageIndex=itemCount==1?0:1;
        list.smoothScrollToPosition(pageIndex);
        // After each scroll, snaps the nearest item to the centre, which then fires the selection
        // listener below.
        list.addOnScrollListener(new CenterScrollListener());
        layoutManager.addOnItemSelectionListener(new CarouselLayoutManager.OnCenterItemSelectionListener() {
            @Override
            public void onCenterItemChanged(final int position) {
                pageIndex=position; // the keys move on from the item shown, however it came to the centre
                if (focusedPosition != position) {
                    // Move the stored index forward by one full round of items
                    final int index = adapter.indexIds[position];
                    // Keeps index % itemCount while adding itemCount: with 4 items and index 2,
                    // (2/4+1)*4+2 = 6, and the next centring gives (6/4+1)*4+2 = 10.
                    adapter.indexIds[position] = (index / itemCount + 1) * itemCount + index % itemCount;
                    // Rebinds only that item so its views are refreshed.
                    adapter.notifyItemChanged(position);
                    centeredIndex=position;
                }
                // The listener is replaced on every centre change and captures that position, so
                // centre or enter always opens the item that was centred most recently.
                list.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DPAD_CENTER:
                            case KeyEvent.KEYCODE_ENTER:
                                // Acting only on ACTION_DOWN launches the screen once per press,
                                // not again on release; returning false leaves the key unconsumed.
                                if (event.getAction() == KeyEvent.ACTION_DOWN){
                                    selectedParentId=Integer.parseInt(parentIds[position]);
                                    Intent i = new Intent(Sport_modern.this, Sport_classic.class);
                                    i.putExtra("ACTIVECODE",activeCode);
                                    i.putExtra("UID",uid);
                                    i.putExtra("SERIAL",serial);
                                    i.putExtra("MODEL",model);
                                    i.putExtra("MSG", message);
                                    i.putExtra("PACK_ID",String.valueOf(selectedParentId));
                                    i.putExtra("PACK_NAME",packNames[position]);
                                    i.putExtra("SH",sessionData.getSh());
                                    i.putExtra("SK",sessionData.getSk());
                                    i.putExtra("SI",sessionData.getSi());
                                    i.putExtra("IP",sessionData.getHash());
                                    startActivity(i);
                                }
                                break;
                            default:
                                break;
                        }
                        return false;
                    }
                });
            }
        });
    }

    /**
     * Back opens Vod with the identity extras and closes this screen; the arrows move pageIndex
     * and scroll, after which the centre listener sets pageIndex to the item that actually
     * settled.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                Intent i=new Intent(Sport_modern.this, Vod.class);
                i.putExtra("ACTIVECODE",activeCode);
                i.putExtra("UID",uid);
                i.putExtra("SERIAL",serial);
                i.putExtra("MODEL",model);
                i.putExtra("MSG", message);
                startActivity(i);
                finish();
           break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // The index stays within 0..itemCount-1: left at 0 does nothing, and with 3 items
                // right at 2 does nothing.
                if(pageIndex>0){
                    pageIndex--;
                    horizontalList.smoothScrollToPosition(pageIndex);
                }
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if(pageIndex<itemCount-1){
                    pageIndex++;
                    horizontalList.smoothScrollToPosition(pageIndex);
                }
                break;
            default:
                break;
        }
        return false;
    }


}/*END public class Sport_modern extends Activity*/
