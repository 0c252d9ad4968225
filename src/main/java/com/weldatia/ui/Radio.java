package com.weldatia.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.weldatia.R;
import com.weldatia.util.Global;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONObject;

import app.adapter.ChannelListAdapter;
import model.EventChannelItem;

/**
 * Radio stations, started by Audio. The list is kept in files/radio.json and refreshed through the
 * CHECK request and its archive as Vod does; a click plays the entry's stream, Back returns to Audio.
 * Quran is the same screen over quran.json.
 */
public class Radio extends Activity {

    String listName = "radio";
    Global app;
    String activeCode, uid, cipherKey, cipherIv;
    ArrayList<EventChannelItem> entries = new ArrayList<>();
    ChannelListAdapter adapter;
    ListView listView;
    SimpleExoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.radio);
        app = (Global) getApplicationContext();
        activeCode = getIntent().getExtras().getString("ACTIVECODE");
        uid = getIntent().getExtras().getString("UID");

        adapter = new ChannelListAdapter(this, R.layout.event_channel_list, entries);
        listView = findViewById(R.id.list_audio);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                player.setMediaItem(MediaItem.fromUri(entries.get(position).getLink()));
                player.prepare();
                player.play();
            }
        });
        player = new SimpleExoPlayer.Builder(this).build();

        SharedPreferences prefs = getSharedPreferences("MyPrefsNew", MODE_PRIVATE);
        String checkUrl = "";
        try {
            checkUrl = Global.aesDecrypt(app.decodeBase64Text(prefs.getString("CHECK", "")), app.getAesKeyHash(), app.getAesIvHash());
            cipherKey = app.sha256Hex32(Global.aesDecrypt(app.decodeBase64Text(prefs.getString("K1", "")), app.getAesKeyHash(), app.getAesIvHash()));
            cipherIv = app.sha256Hex16(Global.aesDecrypt(app.decodeBase64Text(prefs.getString("K2", "")), app.getAesKeyHash(), app.getAesIvHash()));
            checkUrl += "?" + app.encodeBase64(Global.aesEncrypt(activeCode + "*" + uid + "*" + listName + "*" + app.getJsonFileSize(listName), cipherKey, cipherIv));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        new LoadTask().execute(checkUrl);
    }

    @Override
    protected void onDestroy() {
        player.release();
        super.onDestroy();
    }

    /** Check, download and extract a newer list if there is one, then read the list on file. */
    class LoadTask extends AsyncTask<String, String, ArrayList<EventChannelItem>> {

        @Override
        protected ArrayList<EventChannelItem> doInBackground(String... urls) {
            try {
                HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
                connection.setRequestProperty("User-Agent", app.randomInRange(10000, 99999) + Global.crc32Hex(activeCode.getBytes(StandardCharsets.UTF_8)));
                connection.setConnectTimeout(5000);
                JSONObject reply = new JSONObject(Global.aesDecrypt(app.decodeBase64Text(app.readStream(connection.getInputStream())), cipherKey, cipherIv))
                        .getJSONArray("data").getJSONObject(0);
                if (!reply.getString("update").equals("no")) {
                    File archive = new File(getFilesDir(), app.getFileName(reply.getString("link")));
                    if (app.downloadFile(reply.getString("link"), archive) != 0) {
                        app.extractTarGz(archive, getFilesDir());
                    }
                    archive.delete();
                }
            } catch (Exception e) {
                Log.v("UrlConnection", "check failed, the list on file stays: " + e);
            }
            ArrayList<EventChannelItem> list = new ArrayList<>();
            try {
                for (JsonElement element : JsonParser.parseString(app.readJsonFile(listName)).getAsJsonObject().getAsJsonArray("data")) {
                    JsonObject entry = element.getAsJsonObject();
                    EventChannelItem item = new EventChannelItem();
                    item.setId(entry.get("id").getAsString());
                    item.setName(entry.get("name").getAsString());
                    item.setLogo(entry.get("logo").getAsString());
                    item.setLink(entry.get("link").getAsString());
                    list.add(item);
                }
            } catch (Exception e) {
                return null;
            }
            return list;
        }

        @Override
        protected void onPostExecute(ArrayList<EventChannelItem> list) {
            if (list == null) {
                Toast.makeText(getBaseContext(), "No file was found", Toast.LENGTH_SHORT).show();
                finish();
                return;
            }
            entries.addAll(list);
            adapter.notifyDataSetChanged();
            listView.requestFocus();
        }
    }
}
