package com.weldatia.ui;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.weldatia.R;
import com.weldatia.util.Global;
import playback.ExoPlayerWrapper;
import buffer.BufferController;
import model.ChannelEntry;
import model.ChannelSource;
import helper.PlaybackHelper;
import app.adapter.FilteredChannelAdapter;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Player screen holding the channel list, EPG data and playback objects, and fetching encrypted
 * configuration and replay data.
 */
public class PlayerIPTV extends Activity implements View.OnClickListener, PlayerControlView.c_2 {

    ArrayList<ChannelSource> programs;
    ArrayList<ChannelEntry> channelItems;
    FilteredChannelAdapter channelAdapter;
    JSONArray epgArray2;
    Global appGlobal;
    TextView castText,currentTimeStartFullscreen,currentTimeEndFullscreen,currentInfoFullscreen;
    Boolean showEPG;
    ListView channelList2,channelsDetailListView;
    static String accountId;

    private ExoPlayerWrapper player;
    private PlaybackHelper trackSelector;
    private BufferController bufferController;
    Boolean autoPlay = true;
    boolean isPlaying = false;
    String baseUrl2,cipherKey,cipherIv,currentUrl2;
    LinearLayout listContainer,controlsLayout2;
    Button passwordButton;
    EditText passwordField;
    int selectedIndex,retryCount;
    boolean active = false;

    /** Collects the EPG entries of one parent and fills the current and next programme of each channel. */
    private void loadPrograms(String parent) {
        try {
            // Cleared first so entries of a previously loaded parent do not match this parent's
            // channels.
            programs.clear();
            for (int i = 0; i < epgArray2.length(); i++) {
                // A missing key throws JSONException and ends the whole load, leaving programs
                // with only the entries read so far.
                JSONObject jsonObject = epgArray2.getJSONObject(i);
                ChannelSource program = new ChannelSource();
                if (jsonObject.getString("par").equals(parent)){
                    program.setChannel(jsonObject.getString("ch"));
                    program.setEpgId(jsonObject.getString("epgid"));
                    program.setParent(jsonObject.getString("par"));
                    program.setBeginTime(jsonObject.getString("begintime"));
                    program.setEndTime(jsonObject.getString("endtime"));
                    program.setTitle(jsonObject.getString("title"));
                    programs.add(program);
                }
            }
            for (int channelPos = 0; channelPos < channelItems.size(); channelPos++) {
                for (int programPos = 0; programPos < programs.size(); programPos++) {
                    if (channelItems.get(channelPos).getEpgId().equals(programs.get(programPos).getEpgId())) {
                        // EPG times are compared as epoch seconds.
                        Long now = System.currentTimeMillis()/1000L;
                        // A begin or end time that is not a whole number throws
                        // NumberFormatException, which the JSONException handler below does not
                        // catch.
                        Long start = Long.valueOf(programs.get(programPos).getBeginTime());
                        Long stop = Long.valueOf(programs.get(programPos).getEndTime());
                        if (now >= start && now < stop) {
                            channelAdapter.getItem(channelPos).setCurrentTitle(programs.get(programPos).getTitle());
                            channelAdapter.getItem(channelPos).setProgress(calcProgress(String.valueOf(start), String.valueOf(stop)));
                            channelAdapter.getItem(channelPos).setCurrentStart(formatTime(start));
                            channelAdapter.getItem(channelPos).setCurrentEnd(formatTime(stop));
                            // The next programme is the list entry that follows, so this holds
                            // only when a channel's entries sit together in time order; the last
                            // entry leaves the next fields unchanged.
                            if (programPos < programs.size()-1) {
                                channelAdapter.getItem(channelPos).setNextTitle(programs.get(programPos + 1).getTitle());
                                channelAdapter.getItem(channelPos).setNextStart(formatTime(Long.valueOf(programs.get(programPos + 1).getBeginTime())));
                                channelAdapter.getItem(channelPos).setNextEnd(formatTime(Long.valueOf(programs.get(programPos + 1).getEndTime())));
                            }
                        }
                    }
                }
            }
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Up and down both lead from the field to the submit button and from the button to
     * password_lock, so D-pad focus moves back and forth between the two.
     */
    private void setFocusOrder() {
        passwordField.setNextFocusDownId(R.id.btn_submit);
        passwordField.setNextFocusUpId(R.id.btn_submit);
        passwordButton.setNextFocusDownId(R.id.password_lock);
        passwordButton.setNextFocusUpId(R.id.password_lock);
    }

    /**
     * Returns the elapsed share of a programme as 0 to 100, 1000 after it has ended and -1000
     * before it starts.
     */
    private int calcProgress(String startEpoch, String endEpoch) {
        final Long startMs = Long.valueOf(startEpoch);
        final Long endMs = Long.valueOf(endEpoch);
        final Long nowSec = System.currentTimeMillis() / 1000L;
        // All values are epoch seconds. Inside this range start is below end, so total is never
        // zero.
        if (nowSec < startMs || nowSec >= endMs) {
            if (nowSec > endMs) return 1000; // EPG ended
            else return - 1000;              // it hasn't started yet
        }
        final long remaining = endMs - nowSec;
        final long total = endMs - startMs;
        // Integer division drops the fraction of the remaining share, so progress rounds up: start
        // 1000, end 2000, now 1250 gives remaining 750, passed 75 and a result of 25.
        final long passed = remaining * 100L / total;
        return (int) (100L - passed);
    }

    /**
     * Clearing the references makes a second call a no-op, so release is never called twice on the
     * same player.
     */
    private void releaseSession() {
        if (player != null) {
            player.release();
            player = null;
            trackSelector = null;
            bufferController = null;
            active = false;
        }
    }

    /**
     * Downloads one encrypted response and hands the decrypted text to saveReplayJson; returns
     * null on any failure.
     */
    private String fetchWithB0(String urlString) {
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            final java.net.URL url = new java.net.URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            // Random five-digit number followed by the CRC32 hex of accountId; accountId must be
            // set before any fetch.
            connection.setRequestProperty("User-Agent",
                    appGlobal.randomInRange(10000, 99999)
                            +Global.crc32Hex(accountId.getBytes(StandardCharsets.UTF_8)));
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(5000);
            connection.connect();
            // HttpURLConnection throws IOException here for error status codes, so those also end
            // in a null result.
            InputStream inputStream = connection.getInputStream();
            if (inputStream == null) {
                Log.v("UrlConnection","inputStream is empty");
                return null;
            }
            reader = new BufferedReader(new InputStreamReader(inputStream));
            // The body is Base64 text that is decoded, then AES-decrypted with cipherKey and
            // cipherIv before parsing.
            final String content = appGlobal.readStream(inputStream);
            try {
                return saveReplayJson(Global.aesDecrypt(appGlobal.decodeBase64Text(content), cipherKey, cipherIv));
            } catch (Exception e) {
                e.printStackTrace();
                Log.v("UrlConnection", "ReadJson : " + e.getLocalizedMessage());
                return null;
            }
        } catch (java.net.SocketTimeoutException e) {
            Log.v("UrlConnection", "TimeOut");
        } catch (java.io.IOException e) {
            Log.e("UrlConnection", "Error ", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            // Closing the reader also closes the wrapped response stream.
            if (reader != null) {
                try {
                    reader.close();
                } catch (java.io.IOException ex) {
                    Log.e("UrlConnection", "Error closing stream", ex);
                }
            }
        }
        return null;
    }

    /**
     * Same request and decryption as fetchWithB0, but the text goes to parseChannelConfig.
     */
    private String fetchWithE(String urlString) {
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            final java.net.URL url = new java.net.URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent",
                    appGlobal.randomInRange(10000, 99999)
                            +Global.crc32Hex(accountId.getBytes(StandardCharsets.UTF_8)));
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(5000);
            connection.connect();
            InputStream inputStream = connection.getInputStream();
            if (inputStream == null) {
                Log.v("UrlConnection","inputStream is empty");
                return null;
            }
            reader = new BufferedReader(new InputStreamReader(inputStream));
            final String content = appGlobal.readStream(inputStream);
            try {
                return parseChannelConfig(Global.aesDecrypt(appGlobal.decodeBase64Text(content), cipherKey, cipherIv));
            } catch (Exception e) {
                e.printStackTrace();
                Log.v("UrlConnection", "ReadJson : " + e.getLocalizedMessage());
                return null;
            }
        } catch (java.net.SocketTimeoutException e) {
            Log.v("UrlConnection", "TimeOut");
        } catch (java.io.IOException e) {
            Log.e("UrlConnection", "Error ", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (java.io.IOException ex) {
                    Log.e("UrlConnection", "Error closing stream", ex);
                }
            }
        }
        return null;
    }

    private void showKeyboard(View view) {
        final InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The service may be unavailable, in which case no keyboard is requested.
        if (inputMethodManager != null) {
            inputMethodManager.showSoftInput(view, 0);
        }
    }

    /**
     * Same request and decryption as fetchWithB0, but the text goes to parseServerConfig.
     */
    private String fetchWithF(String urlString) {
        HttpURLConnection connection = null;
        BufferedReader reader = null;
        try {
            final java.net.URL url = new java.net.URL(urlString);
            connection = (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("User-Agent",
                    appGlobal.randomInRange(10000, 99999)
                            +Global.crc32Hex(accountId.getBytes(StandardCharsets.UTF_8)));
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(5000);
            connection.connect();
            InputStream inputStream = connection.getInputStream();
            if (inputStream == null) {
                Log.v("UrlConnection","inputStream is empty");
                return null;
            }
            reader = new BufferedReader(new InputStreamReader(inputStream));
            final String content = appGlobal.readStream(inputStream);
            try {
                return parseServerConfig(Global.aesDecrypt(appGlobal.decodeBase64Text(content), cipherKey, cipherIv));
            } catch (Exception e) {
                e.printStackTrace();
                Log.v("UrlConnection", "ReadJson : " + e.getLocalizedMessage());
                return null;
            }
        } catch (java.net.SocketTimeoutException e) {
            Log.v("UrlConnection", "TimeOut");
        } catch (java.io.IOException e) {
            Log.e("UrlConnection", "Error ", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (java.io.IOException ex) {
                    Log.e("UrlConnection", "Error closing stream", ex);
                }
            }
        }
        return null;
    }

}
