/*
 * Shows a list of events from a server and lets the user pick one of an event's channels to play.
 * Start-up decrypts endpoint URLs and key material from shared preferences, derives the request
 * cipher key and IV, and then chains background tasks: UpdateTask checks in and fills SessionData,
 * FetchEventsTask downloads and stores the encrypted event list, LoadCacheTask reads the cached
 * JSON into eventsArray, and ParseEventsTask turns it into EventItem rows shown by the adapter.
 * Each task starts the next from its onPostExecute, so shared fields are set before the next step
 * reads them. A failed check-in skips the download and goes straight to the cache, and a missing
 * or unreadable cache closes the screen.
 */
package com.weldatia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.weldatia.R;
import com.weldatia.util.Global;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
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

import app.adapter.ChannelListAdapter;
import app.adapter.EventAdapter;

import app.media.BackgroundLoader;

import model.SessionData;
import model.EventItem;
import model.EventChannelItem;

/**
 * Receives row clicks from EventAdapter through EventClickListener and answers them with a channel
 * picker dialog.
 */
public class Events extends Activity implements EventAdapter.EventClickListener {

    RelativeLayout loadingLayout;
    LinearLayout eventsLayout;
    ConstraintLayout mainLayout;

    /**
     * This is the adapter's backing list. ParseEventsTask clears and refills this same instance,
     * so the adapter sees the new rows after notifyDataSetChanged.
     */
    ArrayList<EventItem> events;

    RecyclerView eventsList;

    /**
     * cipherKey and cipherIv are derived from key1 and key2 in onCreate. They encrypt both request
     * queries and decrypt both responses. aesKeyHash and aesIvHash are used only to decrypt the
     * preference values.
     */
    String cipherKey, cipherIv, aesKeyHash, aesIvHash;

    EventAdapter adapter;

    SessionData session;

    Global appGlobal;
    File filesDir;

    SharedPreferences prefs;

    /**
     * These fields are static, so every instance of this activity shares them, and each onCreate
     * overwrites them.
     */
    static String checkUrl, uid, activeCode, key1, key2, eventsUrl;

    /**
     * LoadCacheTask fills these fields and ParseEventsTask reads them. The task chain makes sure
     * the parse never starts before a successful load.
     */
    JSONObject eventsJson;
    JSONArray eventsArray;
    int eventCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        String backgroundUrl = "";
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.events);
        mainLayout = findViewById(R.id.main_layout);
        Intent myIntent = getIntent();

        // The launching intent must carry extras. ACTIVECODE must be non-null, because fetchUpdate
        // and fetchEvents take its bytes for the User-Agent header, and both request queries
        // include it together with UID.
        activeCode = myIntent.getExtras().getString("ACTIVECODE");
        uid = myIntent.getExtras().getString("UID");

        eventsLayout = findViewById(R.id.lin_events);
        loadingLayout = findViewById(R.id.relative_layout_events);
        TextView loading = findViewById(R.id.loading_text);
        eventsList = findViewById(R.id.rv_events);

        // The application object must be a Global. It supplies the base64, cipher, hashing, file
        // and stream helpers used throughout this class.
        appGlobal = (Global) getApplicationContext();

        session = new SessionData();

        // saveEventsFile writes events.json into this directory.
        filesDir = new File(getApplicationContext().getFilesDir().getPath());

        aesKeyHash = appGlobal.getAesKeyHash();
        aesIvHash = appGlobal.getAesIvHash();


        prefs = getSharedPreferences("MyPrefsNew", Context.MODE_PRIVATE);

        // Endpoint URLs and key material are stored encrypted in the preferences
        try {
            eventsUrl = Global.aesDecrypt(appGlobal.decodeBase64(prefs.getString("EVE", "")), aesKeyHash, aesIvHash);
            checkUrl = Global.aesDecrypt(appGlobal.decodeBase64(prefs.getString("CHECK", "")), aesKeyHash, aesIvHash);
            Global.aesDecrypt(appGlobal.decodeBase64(prefs.getString("AUTH", "")), aesKeyHash, aesIvHash);
            key1 = Global.aesDecrypt(appGlobal.decodeBase64(prefs.getString("K1", "")), aesKeyHash, aesIvHash);
            key2 = Global.aesDecrypt(appGlobal.decodeBase64(prefs.getString("K2", "")), aesKeyHash, aesIvHash);


        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // This decrypt sits in its own try block, so it is still attempted when one of the
        // endpoint or key decrypts above threw.
        try {
            backgroundUrl = Global.aesDecrypt(appGlobal.decodeBase64(prefs.getString("l_bg_o", "")), aesKeyHash, aesIvHash);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        // backgroundUrl stays empty when its decryption throws.
        BackgroundLoader.loadIntoConstraintLayout(getBaseContext(), backgroundUrl, mainLayout);
        try {
            // The key and IV are derived in separate try blocks, so a failure in one does not stop
            // the other. If either stays null, the query encryption below runs without it.
            cipherKey = appGlobal.sha256Hex32(key1);
        } catch (UnsupportedEncodingException e) {
            Log.v("x_k", e.getLocalizedMessage());
        }

        try {
            cipherIv = appGlobal.sha256Hex16(key2);

        } catch (UnsupportedEncodingException e) {
            Log.v("x_i", e.getLocalizedMessage());
        }


        // The adapter is bound to the still-empty list before any task runs, so the RecyclerView
        // has an adapter from the start. ParseEventsTask fills the list later.
        events = new ArrayList<>();
        LinearLayoutManager llm = new LinearLayoutManager(getApplicationContext());
        eventsList.setLayoutManager(llm);
        adapter = new EventAdapter(events, getBaseContext(), this);
        eventsList.setAdapter(adapter);


        try {
            // Check query: "code*uid*ip*0", AES-encrypted with the keys derived above, then
            // base64, after "?". cipherKey and cipherIv must be set first; if K1 or K2 failed to
            // decrypt they are never derived.
            String query = appGlobal.encodeBase64(Global.aesEncrypt((activeCode + "*" + uid + "*ip*" + "0"), cipherKey, cipherIv));
            // The check-in result decides whether a fresh event list is downloaded or the cached
            // one is used; see UpdateTask.onPostExecute.
            new UpdateTask().execute(checkUrl + "?" + query);

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * EventAdapter calls this when a row is clicked. The event fields pass unchanged to the dialog
     * and from there to the player.
     */
    @Override
    public void onEventClick(int position, ArrayList<EventChannelItem> channels, String eventId, String eventLogo, String eventName, String eventCompetitionName, int eventStart, String eventLogoLeft, String eventLogoRight) {
        showChannelDialog(position, channels, eventId, eventLogo, eventName, eventCompetitionName, eventStart, eventLogoLeft, eventLogoRight);
    }


    /**
     * Replaces events.json in filesDir with the decrypted response text, deleting any old copy
     * first. The writer is closed in finally even when writing throws. The method returns the
     * constant "1". An IOException propagates to fetchEvents, which catches it and returns null.
     */
    public String saveEventsFile(String data) throws IOException {
        File eventsFile = new File(filesDir + "/events.json");
        if (eventsFile.exists()) {
            eventsFile.delete();
        }
        FileWriter eventsFileWriter = new FileWriter(eventsFile);
        try {
            eventsFileWriter.write(data);
        } finally {
            eventsFileWriter.close();
        }
        return "1";
    }

    /**
     * Builds a dialog, titled with the event name, that lists the event's channels through
     * ChannelListAdapter. position_event is the tapped event row and position is the tapped
     * channel index. Both go to PlayerEvent along with the event fields, the active code and the
     * IP that parseUpdate stored in the session.
     */
    public void showChannelDialog(int position_event, ArrayList<EventChannelItem> channels, String eventId, String eventLogo, String eventName, String eventCompetitionName, int eventStart, String eventLogoLeft, String eventLogoRight) {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle(eventName);
        alert.setAdapter(new ChannelListAdapter(getBaseContext(), R.layout.event_channel_list, channels), (dialog, position) -> {
            Intent intent = new Intent(Events.this, PlayerEvent.class);
            intent.putExtra("ACTIVECODE", activeCode);
            intent.putExtra("eventId", eventId);
            intent.putExtra("eventLogo", eventLogo);
            intent.putExtra("eventName", eventName);
            intent.putExtra("eventCompetitionName", eventCompetitionName);
            intent.putExtra("eventStart", eventStart);
            intent.putExtra("logol", eventLogoLeft);
            intent.putExtra("logor", eventLogoRight);
            intent.putExtra("position_channel", position);
            intent.putExtra("position_event", position_event);
            intent.putExtra("ip", session.getIp());
            startActivity(intent);
        });

        alert.create().show();
    }

    /**
     * Runs the check-in request off the main thread. Its result is the decrypted JSON text from
     * parseUpdate, or null on any network, decryption or parse failure.
     */
    public class UpdateTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... link) {
            return fetchUpdate(link[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // On success the events request is encrypted with the same keys but with a shorter
            // plaintext, code*uid. For example, code ABC and uid 7 give ABC*7. Any exception while
            // building this request falls back to the cache, the same as a failed check-in.
            if (result != null) {
                try {
                    String query = appGlobal.encodeBase64(Global.aesEncrypt((activeCode + "*" + uid), cipherKey, cipherIv));
                    new FetchEventsTask().execute(eventsUrl + "?" + query);
                } catch (Exception e) {
                    new LoadCacheTask().execute();
                }
            } else {
                new LoadCacheTask().execute();
            }
        }


        @Override
        protected void onPreExecute() {
        }
    }

    /**
     * Downloads the event list and stores it through saveEventsFile.
     */
    public class FetchEventsTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... link) {
            return fetchEvents(link[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // The cache is loaded whatever the download result, so a failed download still shows
            // the last saved list, if there is one.
            new LoadCacheTask().execute();
            super.onPostExecute(result);
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }


    /**
     * Reads the cached events JSON through Global into eventsJson and eventsArray. It returns 1
     * when the file exists and its data array parses, and 0 otherwise.
     */
    public class LoadCacheTask extends AsyncTask<String, String, Integer> {

        @Override
        protected Integer doInBackground(String... link) {
            Integer result = 0;
            // When no file exists, result keeps its initial 0.
            if (appGlobal.hasJsonFile("events")) {
                try {
                    eventsJson = new JSONObject(appGlobal.readJsonFile("events"));
                    eventsArray = eventsJson.getJSONArray("data");
                    result = 1;
                } catch (JSONException e) {
                    e.getLocalizedMessage();
                    // result stays 0, so onPostExecute also shows the toast and finishes.
                    finish();
                }
            }
            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Only a loaded array moves on to parsing. A result of 0 covers both a missing file
            // and a JSON error.
            if (result != 0) {
                new ParseEventsTask().execute();
            } else {
                Toast.makeText(getBaseContext(), "No file was found", Toast.LENGTH_SHORT).show();
                finish();
            }
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }


    /**
     * Converts eventsArray into EventItem rows added to events.
     */
    public class ParseEventsTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... link) {

            try {
                JSONObject event;
                EventItem eventItem;
                int count = 0;
                // A missing eventName, competitionName, start or logo, or an entry that is not an
                // object, throws JSONException and ends the loop. Rows added before that point
                // stay in the list, and eventCount keeps its previous value.
                for (int i = 0; i < eventsArray.length(); i++) {
                    event = eventsArray.getJSONObject(i);
                    eventItem = new EventItem();

                    eventItem.setEventName(event.getString("eventName"));
                    eventItem.setCompetitionName(event.getString("competitionName"));
                    eventItem.setStart(event.getInt("start"));
                    eventItem.setLogo(event.getString("logo"));
                    // logol and logor are optional. When one is absent, the resource id of
                    // R.drawable.logo, as a decimal string, is stored in its place.
                    try {
                        eventItem.setHomeLogo(event.getString("logol"));
                    } catch (Exception e) {
                        eventItem.setHomeLogo(String.valueOf(R.drawable.logo));
                        e.getLocalizedMessage();
                    }

                    try {
                        eventItem.setAwayLogo(event.getString("logor"));
                    } catch (Exception e) {
                        eventItem.setAwayLogo(String.valueOf(R.drawable.logo));
                        e.getLocalizedMessage();
                    }

                    // Any failure while reading the channels, such as one channel missing its
                    // link, means setChannels is never called for this event, but the event is
                    // still added.
                    try {
                        JSONArray chArray = event.getJSONArray("channels");
                        JSONObject chan;

                        EventChannelItem chItem;
                        ArrayList<EventChannelItem> newChannels = new ArrayList<>();
                        for (int j = 0; j < chArray.length(); j++) {
                            chan = chArray.getJSONObject(j);
                            chItem = new EventChannelItem();
                            chItem.setId(chan.getString("idchannel"));
                            chItem.setName(chan.getString("channelname"));
                            chItem.setOrder(chan.getString("order"));
                            chItem.setLogo(chan.getString("logo"));
                            chItem.setLink(chan.getString("link"));

                            newChannels.add(chItem);
                        }
                        eventItem.setChannels(newChannels);
                    } catch (Exception e) {

                    }

                    events.add(eventItem);
                    count++;
                }
                // eventCount is set only when every entry parsed.
                eventCount = count;
            } catch (JSONException e) {
                return null;
            }

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // Swaps the loading view for the list and refreshes the adapter. This happens even
            // when parsing stopped early.
            loadingLayout.setVisibility(LinearLayout.GONE);
            eventsLayout.setVisibility(LinearLayout.VISIBLE);
            adapter.notifyDataSetChanged();

            // After 500 ms the list takes focus and scrolls back to its first row.
            eventsList.postDelayed(() -> {
                eventsList.requestFocus();
                eventsList.smoothScrollToPosition(0);
            }, 500);

            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            // The list is cleared here, on the main thread, before the background parse, so a
            // second parse does not append duplicates to rows already shown.
            events.clear();
            super.onPreExecute();
        }
    }

    /**
     * Sends a GET with a 5000 ms connect timeout. The User-Agent is the value of
     * randomInRange(10000, 99999) followed by the CRC32 hex of the active code's UTF-8 bytes. The
     * body is read with readStream, base64-decoded, decrypted with cipherKey and cipherIv, and
     * handed to parseUpdate. Every failure path returns null.
     */
    private String fetchUpdate(String link) {
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;

        try {
            URL url = new URL(link);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("User-Agent", appGlobal.randomInRange(10000, 99999) + Global.crc32Hex(activeCode.getBytes(StandardCharsets.UTF_8)));
            urlConnection.setRequestMethod("GET");
            urlConnection.setConnectTimeout(5000);
            urlConnection.connect();

            InputStream inputStream = urlConnection.getInputStream();
            if (inputStream == null) {
                Log.v("UrlConnection", "inputStream is empty");
                return null;
            }

            reader = new BufferedReader(new InputStreamReader(inputStream));
            String data = appGlobal.readStream(inputStream);

            String decrypted;
            try {
                decrypted = Global.aesDecrypt(appGlobal.decodeBase64(data), cipherKey, cipherIv);
                return parseUpdate(decrypted);
            } catch (Exception e) {
                e.printStackTrace();
                Log.v("UrlConnection", "ReadJson : " + e.getLocalizedMessage());
                return null;
            }
        } catch (SocketTimeoutException e) {
            Log.v("UrlConnection", "TimeOut");
            return null;
        } catch (IOException e) {
            Log.e("UrlConnection", "Error ", e);
            return null;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException io) {
                    Log.e("UrlConnection", "Error closing stream", io);
                }
            }
        }
    }

    /**
     * Sends the same request and decryption as fetchUpdate, but the plaintext is written to
     * events.json instead of parsed. It returns saveEventsFile's "1" on success and null on any
     * failure.
     */
    private String fetchEvents(String link) {
        HttpURLConnection urlConnection = null;
        BufferedReader reader = null;

        try {
            URL url = new URL(link);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestProperty("User-Agent", appGlobal.randomInRange(10000, 99999) + Global.crc32Hex(activeCode.getBytes(StandardCharsets.UTF_8)));
            urlConnection.setRequestMethod("GET");
            urlConnection.setConnectTimeout(5000);
            urlConnection.connect();

            InputStream inputStream = urlConnection.getInputStream();
            if (inputStream == null) {
                Log.v("UrlConnection", "inputStream is empty");
                return null;
            }

            reader = new BufferedReader(new InputStreamReader(inputStream));
            String data = appGlobal.readStream(inputStream);
            String decrypted;
            try {
                decrypted = Global.aesDecrypt(appGlobal.decodeBase64(data), cipherKey, cipherIv);
                return saveEventsFile(decrypted);
            } catch (Exception e) {
                e.printStackTrace();
                Log.v("UrlConnection", "ReadJson : " + e.getLocalizedMessage());
                return null;
            }
        } catch (SocketTimeoutException e) {
            Log.v("UrlConnection", "TimeOut");
            return null;
        } catch (IOException e) {
            Log.e("UrlConnection", "Error ", e);
            return null;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }

            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException io) {
                    Log.e("UrlConnection", "Error closing stream", io);
                }
            }
        }
    }

    /**
     * Expects a JSON object whose data array holds at least one object, and reads the first
     * element only. It copies update, link, hash, sk, si, sh and ip into the session in that
     * order. The input text is returned only when every key is present. Otherwise it returns null,
     * and any fields already set before the missing key stay in the session; an empty array sets
     * none.
     */
    private String parseUpdate(String data) {

        String ret = null;
        if (data != null) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                JSONArray jsonArray = jsonObject.getJSONArray("data");
                jsonObject = jsonArray.getJSONObject(0);
                session.setUpdate(jsonObject.getString("update"));
                session.setLink(jsonObject.getString("link"));
                session.setHash(jsonObject.getString("hash"));
                session.setSk(jsonObject.getString("sk"));
                session.setSi(jsonObject.getString("si"));
                session.setSh(jsonObject.getString("sh"));
                session.setIp(jsonObject.getString("ip"));
                ret = data;
            } catch (JSONException e) {
                Log.v("decryption", e.getLocalizedMessage());
            }
        } else {
            Log.v("decryption", "null");
        }
        return ret;
    }
}
