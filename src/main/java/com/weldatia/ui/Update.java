package com.weldatia.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.weldatia.R;
import com.weldatia.util.Global;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activation with the licence server, started by Intro. Sends the activation code, the device's
 * serial and model and the build code; a refusal is shown and the screen stays. On acceptance the
 * config it receives is stored encrypted in "MyPrefsNew" (as the other screens read it) and Menu
 * opens, or VpnScreen first when the VPN was left on.
 */
public class Update extends Activity {

    EditText codeInput;
    TextView statusText;

    Global appGlobal;
    SharedPreferences prefs;

    String activeCode, uid, serial, model, message, packId, secretA, secretB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.update);

        codeInput = findViewById(R.id.activation_code);
        statusText = findViewById(R.id.update_status);

        appGlobal = (Global) getApplicationContext();
        secretA = appGlobal.getAesKeyHash();
        secretB = appGlobal.getAesIvHash();
        prefs = getSharedPreferences("MyPrefsNew", MODE_PRIVATE);

        serial = Build.SERIAL;
        model = Build.MODEL;

        findViewById(R.id.activate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activate();
            }
        });

        // The code accepted last time (HASH, cleared by Menu's reset) is checked again at each start.
        codeInput.setText(prefs.getString("HASH", ""));
        if (codeInput.length() > 0) {
            activate();
        }
    }

    public void activate() {
        activeCode = codeInput.getText().toString();
        statusText.setText(R.string.update_checking);
        try {
            // Query: "code*serial*model*buildcode", AES-encrypted with the app's keys, then base64.
            String query = appGlobal.encodeBase64(Global.aesEncrypt(activeCode + "*" + serial + "*" + model
                    + "*" + appGlobal.getBuildCode(), secretA, secretB));
            new ActivationTask().execute(query);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * The licence hosts, tried in turn until one answers: Global's own, unless the "licence.host"
     * setting points at another one (runs and tests on this machine).
     */
    String[] licenceHosts() throws UnsupportedEncodingException {
        String host = System.getProperty("licence.host");
        if (host != null) {
            return new String[]{host};
        }
        return new String[]{
                appGlobal.decryptWithStoredKey(appGlobal.decodeBase64(appGlobal.getServerHostA())),
                appGlobal.decryptWithStoredKey(appGlobal.decodeBase64(appGlobal.getServerHostC())),
                appGlobal.decryptWithStoredKey(appGlobal.decodeBase64(appGlobal.getServerHostE()))};
    }

    /**
     * Result: null when no host answered, else the first "data" entry of the reply (status, msg and,
     * when accepted, uid, pack_id and config).
     */
    public class ActivationTask extends AsyncTask<String, String, JSONObject> {

        @Override
        protected JSONObject doInBackground(String... query) {
            try {
                for (String host : licenceHosts()) {
                    String data = fetch(host + "?" + query[0]);
                    if (data != null) {
                        JSONObject reply = new JSONObject(data).getJSONArray("data").getJSONObject(0);
                        if (reply.optString("status").equals("accepted")) {
                            saveConfig(reply);
                        }
                        return reply;
                    }
                }
            } catch (Exception e) {
                Log.v("activation", "" + e.getLocalizedMessage());
                return new JSONObject();
            }
            return null;
        }

        @Override
        protected void onPostExecute(JSONObject reply) {
            if (reply == null) {
                statusText.setText(R.string.update_no_server);
            } else if (!reply.optString("status").equals("accepted")) {
                // Refused: the screen stays and shows why.
                statusText.setText(reply.optString("msg", getString(R.string.update_refused)));
            } else {
                openNext();
            }
        }
    }

    /**
     * Returns the reply body, or null when the host cannot be reached.
     */
    private String fetch(String link) {
        HttpURLConnection urlConnection = null;
        try {
            urlConnection = (HttpURLConnection) new URL(link).openConnection();
            urlConnection.setRequestProperty("User-Agent", appGlobal.randomInRange(10000, 99999) + Global.crc32Hex(activeCode.getBytes(StandardCharsets.UTF_8)));
            urlConnection.setRequestMethod("GET");
            urlConnection.setConnectTimeout(5000);
            urlConnection.connect();
            return appGlobal.readStream(urlConnection.getInputStream());
        } catch (IOException e) {
            Log.e("UrlConnection", "Error ", e);
            return null;
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    /**
     * Stores each "config" entry (CHECK, AUTH, K1, K2, EVE, REP, SPORT, MI, EPS, the l_* images,
     * VPN_URL ...) encrypted as its readers decrypt it, and fetches the VPN profile.
     */
    void saveConfig(JSONObject reply) throws JSONException, UnsupportedEncodingException {
        uid = reply.getString("uid");
        message = reply.getString("msg");
        packId = reply.getString("pack_id");
        JSONObject config = reply.getJSONObject("config");
        SharedPreferences.Editor editor = prefs.edit();
        for (Iterator<String> keys = config.keys(); keys.hasNext(); ) {
            String key = keys.next();
            editor.putString(key, appGlobal.encodeBase64(Global.aesEncrypt(config.getString(key), secretA, secretB)));
        }
        editor.putString("HASH", activeCode);
        editor.commit();
        if (config.has("VPN_URL")) {
            appGlobal.downloadFile(config.getString("VPN_URL"), new File(getFilesDir(), "profile.ovpn"));
        }
    }

    void openNext() {
        Intent intent;
        if (prefs.getBoolean("VPN_ACTIVATION", false)) {
            intent = new Intent(this, VpnScreen.class);
            intent.putExtra("VPN_PARAM", "START");
        } else {
            intent = new Intent(this, Menu.class);
            intent.putExtra("PACK_ID", packId);
            intent.putExtra("COMING_FROM_INTRO", true);
        }
        intent.putExtra("ACTIVECODE", activeCode);
        intent.putExtra("UID", uid);
        intent.putExtra("SERIAL", serial);
        intent.putExtra("MODEL", model);
        intent.putExtra("MSG", message);
        startActivity(intent);
        finish();
    }
}
