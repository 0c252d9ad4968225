package com.weldatia.ui;
import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.weldatia.R;
import com.weldatia.util.Global;
import app.adapter.EpgAdapter;
import app.adapter.FilteredChannelAdapter;
import app.media.IptvDatabase;
import f4.h_2;
import f4.i0_2;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import z4.u_2;

import model.CategoryItem;
import model.ChannelEntry;
import model.ChannelItem;
import model.EpgItem;
import model.SessionData;

public class PlayerIPTV extends Activity implements View.OnClickListener, PlayerControlView.c_2 {

    //Global
    Global appGlobal;


    //layout
    LinearLayout categoryBar,bottomBox,bottomControls,channelPanel,groupPanel, controlsLayout,listContainer,categoryPanel;

    RelativeLayout topBar,channelLoading,bottomPanel,epgLoading;
    //TV view
    private PlayerView playerView;
    private h_2 configStore;
    //
    private i0_2 player;
    private u_2 trackSelector;
    /**
     * Playback starts automatically unless this is turned off.
     */
    Boolean autoPlay=true;
    private z4.l0_2 currentTimeline;
    //TextView
    TextView loadingText, channelTitleBarView,currentInfoFullscreen;
    //array lists
    ArrayList<CategoryItem> categoryItems;
    ArrayList<EpgItem> epgItems2;

    ArrayList<ChannelItem> groupItems;

    ArrayList<ChannelEntry> channelItems,allChannelItems;

    RecyclerView channelRecycler;
    //
    File cacheFile,cacheDir,cacheFile2;

    String baseUrl2,currentUrl2;
    //
    JSONObject channelInfoJson;
    JSONArray epgArray,epgArray2,replayArray;
    /**
     * channelCount2 holds the number of favorite rows last read by ChannelCursorTask.
     */
    int pageIndex,itemCount,  channelCount2;


    private n5.c_2 bufferController;
    private n5.c_2.d_2 bufferListener;
    private q5.i_2.a_2 playbackListener;
    boolean isPlaying = false, active = false;
    private LinearLayout carouselPanel;

    // DB
    IptvDatabase channelDatabase;
    LinearLayout controlsLayout2,epgInfoContainer;

    int selectedIndex,channelIdNum,epgIndex,retryCount;
    ListView categoryList,programList,channelListView,channelList;
    //

    FilteredChannelAdapter channelAdapter,channelDetailAdapter;
    EpgAdapter epgAdapter;

    SessionData channelGroups2,channelGroups;

    Boolean homeEnabled;

    public class EpgLoadTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            // loadChannelsByParent runs on the UI thread, not here. The posted runnable is queued
            // on the main looper ahead of onPostExecute, so the lists are filled before the
            // adapters are notified.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadChannelsByParent(params[0]);
                }
            });

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            channelAdapter.notifyDataSetChanged();
            channelDetailAdapter.notifyDataSetChanged();
            epgLoading.setVisibility(View.GONE);
            // Programs are refreshed for channelIdNum only when an "epg" json file exists.
            if (appGlobal.hasJsonFile("epg")) {
                new ChannelRefreshTask().execute(String.valueOf(channelIdNum));
            } else {
                // Without an epg file, the channel list stays as loaded with no program info.
                Toast.makeText(getBaseContext(), "no epg was found", Toast.LENGTH_SHORT).show();
            }

            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            epgLoading.setVisibility(View.VISIBLE);
            // Both lists are cleared first, so a repeated load does not append duplicates. Both
            // adapters are notified afterwards.
            channelItems.clear();
            allChannelItems.clear();
            controlsLayout2.setVisibility(View.INVISIBLE);
            super.onPreExecute();
        }
    }

    public class ChannelRefreshTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            // loadPrograms runs on the background thread. Views change only in onPostExecute.
            loadPrograms(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            channelAdapter.notifyDataSetChanged();
            channelDetailAdapter.notifyDataSetChanged();
            // Controls hidden by EpgLoadTask come back only when this refresh finishes.
            controlsLayout2.setVisibility(View.VISIBLE);
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    public class DownloadArchiveTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                appGlobal.compressTarGz(cacheFile, cacheDir);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // The downloaded file is deleted and parsing starts even when compressTarGz threw,
            // since the IOException is only printed.
            cacheFile.delete();
            new LiveParseTask().execute();
            super.onPostExecute(result);
        }

        @Override
        protected void onPreExecute() {
            loadingText.setText(getString(R.string.loading) + "..");
            super.onPreExecute();
        }
    }

    public class LiveDownloadTask extends AsyncTask<String, String, Integer> {

        @Override
        protected Integer doInBackground(String... params) {

            // Any earlier live.json is removed before downloading. After a failed download,
            // LiveParseTask runs without it.
            File flDir = new File(cacheDir + "/live.json");
            if (flDir.exists()) {
                flDir.delete();
            }
            // A result of 0 from downloadFile counts as failure. Any other value goes on to the
            // archive step.
            if (appGlobal.downloadFile(params[0], cacheFile) == 0) {
                return 0;
            } else {
                return 1;
            }
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
            if (integer != 0) {
                new DownloadArchiveTask().execute();
            } else {
                Toast.makeText(getBaseContext(), "LIVE : Download Failed", Toast.LENGTH_SHORT).show();
                // After a failed download, the stored data is still parsed.
                new LiveParseTask().execute();
            }
        }

        @Override
        protected void onPreExecute() {
            loadingText.setText(getString(R.string.loading) + ".");
            super.onPreExecute();
        }
    }

    public class LiveListFetchTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            return fetchLiveSource(params[0]);
        }

        @Override
        protected void onPostExecute(String resultData) {

            if (resultData != null) {
                // The cache file name comes from the channel group URL, inside the app files dir.
                // It must be set before LiveDownloadTask writes to it.
                cacheFile = new File(getApplicationContext().getFilesDir().getPath()
                        + "/" + appGlobal.getFileName(channelGroups.getUrl()));
                try {
                    // Update "no" skips the download and parses what is already stored. Any
                    // exception here, and a null result, also fall back to parsing.
                    if (channelGroups.getUpdate().equals("no")) {
                        new LiveParseTask().execute();
                    } else {
                        new LiveDownloadTask().execute(channelGroups.getUrl());
                    }
                } catch (Exception ex) {
                    new LiveParseTask().execute();
                }
            } else {
                new LiveParseTask().execute();
            }

        }

        @Override
        protected void onPreExecute() {

        }
    }

    public class ReplayFetchTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            try {
                // On a JSON error, replayArray keeps its previous value, and ReplayParseTask still
                // starts in onPostExecute.
                groupJson = new JSONObject(appGlobal.readJsonFile("replay"));
                replayArray = groupJson.getJSONArray("data");
            } catch (JSONException ex) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(String responseData) {

            try {
                new ReplayParseTask().execute();
            } catch (Exception ex) {
                Log.v("replay", ex.getLocalizedMessage());
            }
            super.onPostExecute(responseData);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    public class PrepareReplayTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            return fetchReplayList(params[0]);
        }

        @Override
        protected void onPostExecute(String resultData) {
            // Replay data is only read when fetchReplayList returned something.
            if (resultData != null) {
                new ReplayFetchTask().execute();
            }
            super.onPostExecute(resultData);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    public class ChannelCursorTask extends AsyncTask<String, String, String[]> {

        @Override
        protected String[] doInBackground(final String... params) {

            // All cursor reading runs on the UI thread through this runnable. The background
            // thread only returns params.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        Cursor packages = channelDatabase.getFavorites();
                        int i = 0;
                        while (packages.moveToNext()) {
                            i++;
                            ChannelEntry chl = new ChannelEntry();
                            chl.setId(packages.getString(0));
                            //
                            chl.setName(i+". "+packages.getString(1));//channel name
                            chl.setIcon(packages.getString(2)); //channel icon
                            chl.setArchive(packages.getString(3)); //channel archive
                            //
                            chl.setFavorite(packages.getString(4)); // channel favorite
                            //
                            chl.setFavoriteIcon(R.drawable.star_fully);
                            //
                            chl.setCategory(packages.getString(5)); // channel category
                            //
                            chl.setEpgId(packages.getString(6)); // epg id
                            chl.setBorderColor(packages.getString(7)); // borderColor
                            chl.setHd(packages.getString(8)); // isHD
                            chl.setGroupName(packages.getString(9)); // group name
                            // replay icon only for channels with an epg id

                            if (!packages.getString(6).equals("ch0000")) {
                                chl.setReplayIcon(R.drawable.replay);
                            } else {
                                chl.setReplayIcon(R.drawable.replay_trans);
                            }

                            // The lock state is looked up by the numeric channel id from column 0.
                            if (channelDatabase.hasChannelLockById(Integer.valueOf(packages.getString(0)))) {
                                chl.setLockIcon(R.drawable.lock_fully);
                            } else {
                                chl.setLockIcon(R.drawable.lock_empty);
                            }

                            try {
                                // The next program is the array entry right after the match. At
                                // the last entry, the match itself is reused as next.
                                for (int y = 0; y < epgArray2.length(); y++) {
                                    JSONObject epgObj = epgArray2.getJSONObject(y);
                                    JSONObject epgNextObj;
                                    if(y<epgArray2.length()-1){
                                        epgNextObj = epgArray2.getJSONObject(y+1);
                                    }else{
                                        epgNextObj = epgArray2.getJSONObject(y);
                                    }
                                    if (epgObj.getString("ch").equals(packages.getString(0))) {
                                        // Times are compared in epoch seconds. Example: begintime
                                        // 1000, endtime 4600, now 2800 gives the current program.
                                        // At now 4600 it does not match, because the end is
                                        // exclusive.
                                        Long currentT = System.currentTimeMillis() / 1000;
                                        Long startT = Long.valueOf(epgObj.getString("begintime"));
                                        Long endT = Long.valueOf(epgObj.getString("endtime"));
                                        // If several entries for this channel match, the last one
                                        // read wins.
                                        if (currentT >= startT && currentT < endT) {
                                            chl.setProgramTitle(epgObj.getString("title")); //program title
                                            //program time
                                            chl.setProgress(calcProgress(String.valueOf(startT), String.valueOf(endT)));
                                            chl.setProgramStart(formatTime(startT));
                                            chl.setProgramEnd(formatTime(endT));
                                            //next program
                                            chl.setNextTitle(epgNextObj.getString("title")); //program title
                                            chl.setNextStart(formatTime(Long.valueOf(epgNextObj.getString("begintime"))));
                                            chl.setNextEnd(formatTime(Long.valueOf(epgNextObj.getString("endtime"))));
                                        }
                                    }
                                }
                            } catch (JSONException e) {

                                e.printStackTrace();
                            }
                            channelItems.add(chl);
                            allChannelItems.add(chl);

                        }
                        channelCount2 = i;

                    } catch (Exception ex) {
                    }
                }
            });

            // params is returned so dataVals is non-null. execute() with no arguments still yields
            // an empty array, so the panels below are shown.
            return params;
        }

        @Override
        protected void onProgressUpdate(String... values) {

        }

        @Override
        protected void onPostExecute(String[] dataVals) {
            channelAdapter.notifyDataSetChanged();
            channelDetailAdapter.notifyDataSetChanged();
            if (dataVals != null) {
                // The loading spinner is hidden and controls shown only once the favorites list
                // has been built.
                epgLoading.setVisibility(View.GONE);
                channelAdapter.notifyDataSetChanged();
                controlsLayout2.setVisibility(View.VISIBLE);


            }
        }

        @Override
        protected void onPreExecute() {
            channelItems.clear();
            allChannelItems.clear();
            epgLoading.setVisibility(View.VISIBLE);
            controlsLayout2.setVisibility(View.INVISIBLE);
        }
    }

    public class FavoritesTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            return null;
        }

        @Override
        protected void onPostExecute(String resultData) {
            super.onPostExecute(resultData);

            if (channelDatabase.hasHomeItems()) {
                ChannelItem groupItem = new ChannelItem();
                // "-9999" marks the Favorites group, always placed at index "0" and category "0".
                groupItem.setId("-9999");
                groupItem.setName("Favorites");
                groupItem.setIconUri("android.resource://" + getPackageName() + "/" + R.drawable.modfav);
                groupItem.setActive("1");
                groupItem.setIndex("0");
                groupItem.setCategory("0");
                groupItem.setHomeIcon(R.drawable.home);//static icon
                groupItem.setSwitchIcon(R.drawable.switch_empty);//static icon
                groupItem.setLockIcon(R.drawable.lock_empty); //lock image
                groupItems.add(groupItem);

                // With home items, bouquets load after Favorites has been added.
                new BouquetLoadTask().execute();

            } else {

                // Without home items, the channel load for "0" is started before the Favorites
                // group is added to groupItems.
                new ChannelLoadTask().execute("0");

                ChannelItem groupItem = new ChannelItem();
                groupItem.setId("-9999");
                groupItem.setName("Favorites");
                groupItem.setIconUri("android.resource://" + getPackageName() + "/" + R.drawable.modfav);
                groupItem.setActive("1");
                groupItem.setIndex("0");
                groupItem.setCategory("0");
                groupItem.setHomeIcon(R.drawable.home);//static icon
                groupItem.setSwitchIcon(R.drawable.switch_empty);//static icon
                groupItem.setLockIcon(R.drawable.lock_empty); //lock image
                groupItems.add(groupItem);


            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }
    }

    public class PlaylistFetchTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            return fetchEpgSource(params[0]);

        }

        @Override
        protected void onPostExecute(String resultData) {

            if (resultData != null) {
                cacheFile2 = new File(getApplicationContext().getFilesDir().getPath()
                        + "/" + appGlobal.getFileName(channelGroups2.getUrl()));
                try {
                    // Same rule as the live list: "no" or any failure parses the stored data,
                    // otherwise the URL is downloaded into cacheFile2 first.
                    if(channelGroups2.getUpdate().equals("no")){
                        new EpgParseTask().execute();
                    }else{
                        new EpgDownloadTask().execute(channelGroups2.getUrl());
                    }
                } catch (Exception ex) {
                    new EpgParseTask().execute();
                }
            } else {
                new EpgParseTask().execute();
            }
        }

        @Override
        protected void onPreExecute() {
        }

    }

    public class ChannelRowTask extends AsyncTask<String, String, String[]> {

        @Override
        protected String[] doInBackground(final String... params) {

            loadEpgItems(params[0]);

            return params;
        }

        @Override
        protected void onPostExecute(String[] params) {
            epgAdapter.g();
            bottomPanel.setVisibility(View.GONE);
            carouselPanel.setVisibility(View.GONE);
            //
            channelRecycler.requestFocus();
            channelRecycler.i1(epgIndex);

            super.onPostExecute(params);
        }

        @Override
        protected void onPreExecute() {
            bottomPanel.setVisibility(View.VISIBLE);
            // epgItems2 is emptied before loadEpgItems fills it on the background thread.
            epgItems2.clear();
            super.onPreExecute();
        }
    }

    public class ClearAndLoadTask extends AsyncTask<String, String, Integer> {

        @Override
        protected Integer doInBackground(String... params) {

            loadCategories();

            return null;
        }

        @Override
        protected void onPostExecute(Integer integer) {
            super.onPostExecute(integer);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // categoryItems is cleared on the UI thread before loadCategories runs in the
            // background.
            categoryItems.clear();
        }
    }

    public class ChannelListTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(final String... params) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // searchChannels runs on the UI thread. The adapter was cleared in
                    // onPreExecute, so results replace the old list.
                    searchChannels(params[0]);
                }
            });
            return null;
        }

        @Override
        protected void onPostExecute(String resultUrl) {
            epgLoading.setVisibility(View.GONE); //
            //
            channelAdapter.notifyDataSetChanged();



            super.onPostExecute(resultUrl);
        }

        @Override
        protected void onPreExecute() {
            epgLoading.setVisibility(View.VISIBLE); //
            channelAdapter.clear();
            super.onPreExecute();
        }

    }


}
