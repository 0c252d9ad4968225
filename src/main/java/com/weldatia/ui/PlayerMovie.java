/*
 * Plays one movie from a URL passed in the launching Intent, full screen, and shows its details
 * beside the video: title, year, actors, genre, description, rating stars, duration, resolution,
 * and audio and subtitle language flags. onCreate reads the Intent extras into fields, fills the
 * views and calls startPlayback. startPlayback builds an ExoPlayer with a custom HTTP user agent,
 * looks up a saved position in IptvDatabase and, when one exists, holds playback paused behind a
 * resume/start panel. resumePosition is shared by startPlayback, onPause and onResume, and the
 * seek in onResume is what moves a resumed movie to its saved position. The player listener shows
 * a buffering overlay and rebuilds a row of audio, subtitle and more-info buttons that shows and
 * hides with the controller, while a second Back press within three seconds stores progress before
 * releasing the player and finishing.
 */
package com.weldatia.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.ui.TrackSelectionDialogBuilder;
import com.weldatia.R;
import com.weldatia.util.Global;

import app.media.IptvDatabase;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.analytics.AnalyticsListener;
import com.google.android.exoplayer2.metadata.Metadata;
import com.google.android.exoplayer2.metadata.MetadataOutput;
import com.google.android.exoplayer2.metadata.id3.TextInformationFrame;

import java.nio.charset.StandardCharsets;

import com.google.android.exoplayer2.trackselection.MappingTrackSelector;

import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;

import com.google.android.exoplayer2.util.Util;

import com.google.android.exoplayer2.source.MediaSourceEventListener;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.video.VideoListener;

/**
 * Activity that holds one player for its lifetime; it is its own click listener for the track
 * buttons and listens to controller visibility so it can show or hide them.
 */
public class PlayerMovie extends Activity implements View.OnClickListener, PlayerControlView.VisibilityListener {

    /**
     * Each of these strings is filled from one Intent extra in onCreate; channel is the media URL
     * given to Uri.parse, and activeCode, ip and movieId also feed the HTTP user agent.
     */
    String activeCode , movieId, movieName, parentCode, channel,  genre,
            description, actors, date, dateAdded, logoUrl, thumbUrl, trailerUrl, rating,
            multiLangs, multiSubs, duration, resolution, size, ip;
    SharedPreferences prefs;

    /**
     * Built once in startPlayback and set to null by releasePlayer; code that can run after
     * Back-to-exit or onDestroy has to check it for null, as rebuildTrackButtons does.
     */
    private SimpleExoPlayer player;
    /**
     * Row the track buttons are added to; rebuildTrackButtons empties and refills it, and
     * onVisibilityChange ties its visibility to the player controller.
     */
    private LinearLayout controlsRoot;
    private DefaultTrackSelector trackSelector;
    /**
     * Built with defaults in onCreate before startPlayback runs, and applied to each new selector
     * so that its settings start from these parameters.
     */
    private DefaultTrackSelector.Parameters trackParameters;
    /**
     * Track groups last seen by onTracksChanged, compared by reference; startPlayback clears it
     * for each new player.
     */
    private TrackGroupArray lastTrackGroups;

    private DataSource.Factory dataSourceFactory;
    private MediaSource mediaSource;

    private PlayerView playerView;
    Global app;
    TextView durationText, resolutionText;
    IptvDatabase db;
    RelativeLayout infoLayout, movieNameLayout, bufferingLayout, resumeLayout;
    TextView yearText, actorsText, genreText, descText, dateAddedText, ratingText, titleText;
    ImageView ratingStar1, ratingStar2, ratingStar3, ratingStar4, ratingStar5;
    TextView movieNameText;
    ImageView audioNaIcon, audioFranceIcon, audioUkIcon, audioSaudiArabiaIcon, audioSpainIcon, audioGermanyIcon, audioItalyIcon,
            audioTurkeyIcon, audioRussiaIcon, audioSwedenIcon, audioChinaIcon, audioSouthKoreaIcon, audioIndiaIcon, audioIranIcon,
            audioGreeceIcon, audioSouthAfricaIcon ;
    ImageView subNaIcon, subFranceIcon, subEnglishIcon, subArabicIcon, subSpanishIcon, subGermanyIcon, subItalyIcon,
            subTurkishIcon, subRussianIcon, subSwedishIcon, subChinaIcon, subKoreanIcon, subIndiaIcon, subIranIcon,
            subGreeceIcon, subAfrikaansIcon ;

    ImageView logoView; Button resumeButton, startButton;
    /**
     * True for three seconds after the first Back press; a second Back while it is true saves
     * progress and exits.
     */
    boolean exitPending = false;
    /**
     * Position in milliseconds that onResume seeks to; startPlayback loads it from the database
     * and onPause overwrites it with the current position, but only while playing.
     */
    long resumePosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Has to run before setContentView, because window features cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Keeps the screen on while this window is visible, so a long movie does not let the
        // display dim.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.vod_player);



        // The cast only works if the application class is Global; the user agent later uses its
        // random number helper.
        app = (Global) getApplicationContext();
        durationText = findViewById(R.id.tv_dur);
        resolutionText = findViewById(R.id.tv_res);

        infoLayout = findViewById(R.id.vod_layout_info);
        ratingStar1 = findViewById(R.id.movie_rating_star_01);
        ratingStar2 = findViewById(R.id.movie_rating_star_02);
        ratingStar3 = findViewById(R.id.movie_rating_star_03);
        ratingStar4 = findViewById(R.id.movie_rating_star_04);
        ratingStar5 = findViewById(R.id.movie_rating_star_05);

        audioNaIcon = findViewById(R.id.icon_na_multi_lang);
        audioChinaIcon = findViewById(R.id.icon_china_multi_lang);
        audioFranceIcon = findViewById(R.id.icon_france_multi_lang);
        audioGermanyIcon = findViewById(R.id.icon_germany_multi_lang);
        audioGreeceIcon = findViewById(R.id.icon_greece_multi_lang);
        audioIndiaIcon = findViewById(R.id.icon_india_multi_lang);
        audioIranIcon = findViewById(R.id.icon_iran_multi_lang);
        audioItalyIcon = findViewById(R.id.icon_italy_multi_lang);
        audioRussiaIcon = findViewById(R.id.icon_russia_multi_lang);
        audioSaudiArabiaIcon = findViewById(R.id.icon_saudi_arabia_multi_lang);
        audioSouthAfricaIcon = findViewById(R.id.icon_south_africa_multi_lang);
        audioSouthKoreaIcon = findViewById(R.id.icon_south_korea_multi_lang);
        audioSpainIcon = findViewById(R.id.icon_spain_multi_lang);
        audioSwedenIcon = findViewById(R.id.icon_sweden_multi_lang);
        audioTurkeyIcon = findViewById(R.id.icon_turkey_multi_lang);
        audioUkIcon = findViewById(R.id.icon_united_kingdom_multi_lang);

        subNaIcon = findViewById(R.id.icon_na_multi_sub);
        subChinaIcon = findViewById(R.id.icon_china_multi_sub);
        subFranceIcon = findViewById(R.id.icon_france_multi_sub);
        subGermanyIcon = findViewById(R.id.icon_germany_multi_sub);
        subGreeceIcon = findViewById(R.id.icon_greece_multi_sub);
        subIndiaIcon = findViewById(R.id.icon_india_multi_sub);
        subIranIcon = findViewById(R.id.icon_iran_multi_sub);
        subItalyIcon = findViewById(R.id.icon_italy_multi_sub);
        subRussianIcon = findViewById(R.id.icon_russia_multi_sub);
        subArabicIcon = findViewById(R.id.icon_saudi_arabia_multi_sub);
        subAfrikaansIcon = findViewById(R.id.icon_south_africa_multi_sub);
        subKoreanIcon = findViewById(R.id.icon_south_korea_multi_sub);
        subSpanishIcon = findViewById(R.id.icon_spain_multi_sub);
        subSwedishIcon = findViewById(R.id.icon_sweden_multi_sub);
        subTurkishIcon = findViewById(R.id.icon_turkey_multi_sub);
        subEnglishIcon = findViewById(R.id.icon_united_kingdom_multi_sub);

        logoView = findViewById(R.id.logo);
        titleText = findViewById(R.id.all_info_movie_name);
        yearText = findViewById(R.id.movie_year);
        actorsText = findViewById(R.id.movie_actors);
        genreText = findViewById(R.id.movie_genre);
        descText = findViewById(R.id.movie_desc);
        dateAddedText = findViewById(R.id.movie_date_a);
        ratingText = findViewById(R.id.movie_rate_number);


        db = new IptvDatabase(PlayerMovie.this);
        prefs = getSharedPreferences("MyPrefsNew", MODE_PRIVATE);
        prefs.getString("MOVIE_NAME", null);
        prefs.getString("MOVIE_TEMPS", null);

        movieNameText = findViewById(R.id.movie_name);
        movieNameLayout = findViewById(R.id.vod_layout_movie_name);
        bufferingLayout = findViewById(R.id.relative_layout_buffering_vod);
        final ProgressBar progressBar = findViewById(R.id.progressBar_error_vod);
        TextView warningMessage = findViewById(R.id.progressBar_error_message_vod);
        resumeLayout = findViewById(R.id.vod_layout_btn_reprendre);
        resumeButton = findViewById(R.id.vod_button_reseme);
        startButton = findViewById(R.id.vod_button_start);

        Intent intent = getIntent();


        // The Intent must carry extras, and a key that is absent yields null, which later lines
        // such as the added-date substring and the duration and resolution checks cannot take.
        activeCode = intent.getExtras().getString("ACTIVECODE");
        movieId = intent.getExtras().getString("ID");
        movieName = intent.getExtras().getString("NAME");
        parentCode = intent.getExtras().getString("PARENT");
        channel = intent.getExtras().getString("CH");
        genre = intent.getExtras().getString("GENRE");
        description = intent.getExtras().getString("DESC");
        actors = intent.getExtras().getString("ACTORS");
        date = intent.getExtras().getString("DATE");
        dateAdded = intent.getExtras().getString("DATEA");
        logoUrl = intent.getExtras().getString("LOGO");
        thumbUrl = intent.getExtras().getString("THUMB");
        trailerUrl = intent.getExtras().getString("TRAILER");
        rating = intent.getExtras().getString("RATE");
        intent.getExtras().getString("LANG");
        multiLangs = intent.getExtras().getString("MULTI_LANG");
        multiSubs = intent.getExtras().getString("MULTI_SUB");
        duration = intent.getExtras().getString("DUR");
        resolution = intent.getExtras().getString("RES");
        size = intent.getExtras().getString("SIZE");
        ip = intent.getExtras().getString("IP");


        titleText.setText(movieName);
        yearText.setText(date);
        actorsText.setText(actors);
        genreText.setText(genre);
        descText.setText(description);
        // Keeps the first ten characters of the added date; a value shorter than ten characters,
        // or null, makes substring throw and onCreate stops here.
        dateAddedText.setText(dateAdded.substring(0, 10));
        // setRating below replaces this text with its own formatting.
        ratingText.setText(rating);

        // Duration is shown with the size in brackets, e.g. "120 min" and "1.4 GB" give "120 min
        // (1.4 GB)"; an empty duration shows "NA" whatever size holds, and duration must not be
        // null.
        if (!duration.equals("")) durationText.setText(duration + " (" + size + ")");
        else durationText.setText("NA");

        if (!resolution.equals("")) resolutionText.setText(resolution);
        else resolutionText.setText("NA");

        // Glide loads the logo asynchronously, shows the placeholder until it arrives and caches
        // both the source and the resized image on disk.
        Glide.with(getBaseContext())
                .load(logoUrl)
                .placeholder(R.drawable.logo_out)
                .diskCacheStrategy((DiskCacheStrategy.ALL))
                .into(logoView);

        // A null list leaves the flag icons as the layout defines them; an empty list shows only
        // the NA icon.
        if (multiLangs != null) {
            updateAudioIcons(multiLangs);
        }

        if (multiSubs != null) {
            updateSubtitleIcons(multiSubs);
        }

        // A rating that is null or not a number makes parseFloat throw, and the fallback of 0
        // shows the rate string resource with five empty stars.
        try {
            setRating(Float.parseFloat(rating));
        }
        catch (Exception e) {
            setRating(0);
        }



        // Clicks on the root view reach onClick, which acts only on views whose parent is
        // controlsRoot.
        findViewById(R.id.root).setOnClickListener(this);
        controlsRoot = findViewById(R.id.controls_root);

        playerView = findViewById(R.id.player_view);
        // Every show or hide of the controller calls onVisibilityChange, which gives the track
        // button row the same visibility.
        playerView.setControllerVisibilityListener(this);
        trackParameters = new DefaultTrackSelector.ParametersBuilder().build();

        movieNameText.setText(movieName);
        // startPlayback needs playerView, resumeLayout and the resume button found above, since it
        // may show the resume panel, move focus to it and disable the controller.
        startPlayback(channel, movieId);

        // Resume only restarts playback; the seek to the saved position has already happened in
        // onResume, which runs after onCreate while the player is paused.
        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                player.setPlayWhenReady(true);
                resumeLayout.setVisibility(View.GONE);
                playerView.setUseController(true);
                hideTrackButtons();
            }
        });

        // Start seeks to zero first, then does what Resume does: hides the panel, hands the D-pad
        // back to the controller and hides the track row until the controller next shows it.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                player.seekTo(0);
                player.setPlayWhenReady(true);
                resumeLayout.setVisibility(View.GONE);
                playerView.setUseController(true);
                hideTrackButtons();
            }
        });

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Each press shows the movie name banner and posts its own hide after five seconds, so
        // with two presses one second apart the first timer hides the banner four seconds after
        // the second press.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            movieNameLayout.setVisibility(View.VISIBLE);
            movieNameLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    movieNameLayout.setVisibility(View.GONE);
                }
            }, 5000);
            playerView.showController();

            // Only Center and Enter turn the controller back on. Menu shows the banner and calls
            // showController() without doing so.
            playerView.setUseController(true);
            return true;
        }
        else if (keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_MENU) {
            movieNameLayout.setVisibility(View.VISIBLE);
            movieNameLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    movieNameLayout.setVisibility(View.GONE);
                }
            }, 5000);
            playerView.showController();
            return true;
        }

        else if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Movie Desc
            if (infoLayout.getVisibility() == View.VISIBLE) {
                infoLayout.setVisibility(View.GONE);
            }


            else {
                // The reset is posted through movieNameLayout's handler, so it runs on the main
                // thread, where this key handling also runs and exitPending is read.
                if (!exitPending) {
                    Toast.makeText(getBaseContext(), getResources().getString(R.string.press_back_again_to_return), Toast.LENGTH_LONG).show();
                    exitPending = true;
                    movieNameLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            exitPending = false;
                        }
                    }, 3000);
                } else {
                    try {
                        // Progress is saved only when the position is above 30000 and more than 60000
                        // below the duration. With 5400000, only positions from 30001 to 5339999 are
                        // saved. Values nearer either end leave any existing saved row as it is.
                        if (player.getCurrentPosition() > 30000 && player.getCurrentPosition() < player.getDuration() - 60000) {
                            // Integer.valueOf needs a numeric movieId and the casts hold values up
                            // to 2147483647 ms; any exception thrown here is swallowed, so the
                            // exit below still happens.
                            db.addMovieWatched(Integer.valueOf(movieId), (int) player.getCurrentPosition(), (int) player.getDuration());
                            db.addMovieAll(movieId, movieName, parentCode, channel, genre, description, actors, date, dateAdded, logoUrl, thumbUrl, trailerUrl, rating, multiLangs, multiSubs, duration, resolution, size);
                        }
                    } catch (Exception e) {
                    }
                    // The player is released here and again in onDestroy; the null check in
                    // releasePlayer makes the second call do nothing.
                    releasePlayer();
                    finish();
                }
            }
            // Every Back case, including the one that finishes, returns false, so the key is
            // reported as not handled.
            return false;
        }
        return false;
    }

    /**
     * Only a playing player is paused and has its position stored, e.g. playing at 95000 ms gives
     * resumePosition 95000; a player already paused, such as one held by the resume panel, keeps
     * the position loaded from the database.
     */
    @Override
    protected void onPause() {super.onPause(); if (player != null && player.getPlayWhenReady()) { resumePosition = player.getCurrentPosition(); player.setPlayWhenReady(false); }}

    @Override
    protected void onResume() {
        super.onResume();
        if (player != null) {
            // The playWhenReady flag decides whether playback goes on after the seek. After
            // onPause it is false, so returning seeks to the stored position and stays paused; on
            // first start with no saved row it is true and resumePosition is 0, so the movie plays
            // from the start.
            if (player.getPlayWhenReady()) {player.seekTo(resumePosition); player.setPlayWhenReady(true);}

            else {player.seekTo(resumePosition); player.setPlayWhenReady(false);}
        }
        else {player.seekTo(resumePosition); player.setPlayWhenReady(false);}


    }

    // Leaving other than by Back twice still releases the player.
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Covers exits other than the double Back, such as the system finishing the activity.
        releasePlayer();
    }

    // Shows the flag icons of the audio languages listed in the given text
    private void updateAudioIcons(String multiLangs) {
        // Every icon is hidden first, so a later call does not leave flags from an earlier list
        // visible.
        audioNaIcon.setVisibility(View.GONE);
        audioFranceIcon.setVisibility(View.GONE); audioUkIcon.setVisibility(View.GONE); audioSaudiArabiaIcon.setVisibility(View.GONE);
        audioSpainIcon.setVisibility(View.GONE); audioGermanyIcon.setVisibility(View.GONE); audioItalyIcon.setVisibility(View.GONE);
        audioTurkeyIcon.setVisibility(View.GONE); audioRussiaIcon.setVisibility(View.GONE); audioSwedenIcon.setVisibility(View.GONE);
        audioChinaIcon.setVisibility(View.GONE); audioSouthKoreaIcon.setVisibility(View.GONE); audioIndiaIcon.setVisibility(View.GONE);
        audioIranIcon.setVisibility(View.GONE); audioGreeceIcon.setVisibility(View.GONE); audioSouthAfricaIcon.setVisibility(View.GONE);

        // Matching is by substring of the French language name, so "Français, Anglais" shows the
        // France and UK flags, and a name found inside a longer word matches as well.
        if (multiLangs.contains("Français")) audioFranceIcon.setVisibility(View.VISIBLE);
        if (multiLangs.contains("Anglais")) audioUkIcon.setVisibility(View.VISIBLE);
        if (multiLangs.contains("Arabe")) audioSaudiArabiaIcon.setVisibility(View.VISIBLE);
        if (multiLangs.contains("Espagnol")) audioSpainIcon.setVisibility(View.VISIBLE);
        if (multiLangs.contains("Allemand")) audioGermanyIcon.setVisibility(View.VISIBLE);
        if (multiLangs.contains("Italien")) audioItalyIcon.setVisibility(View.VISIBLE);
        if (multiLangs.contains("Turc")) audioTurkeyIcon.setVisibility(View.VISIBLE);
        if (multiLangs.contains("Russe")) audioRussiaIcon.setVisibility(View.VISIBLE);
        if (multiLangs.contains("Suédois")) audioSwedenIcon.setVisibility(View.VISIBLE);
        if (multiLangs.contains("Chinois")) audioChinaIcon.setVisibility(View.VISIBLE);
        if (multiLangs.contains("Coréen")) audioSouthKoreaIcon.setVisibility(View.VISIBLE);
        if (multiLangs.contains("Hindi")) audioIndiaIcon.setVisibility(View.VISIBLE);
        if (multiLangs.contains("Persan")) audioIranIcon.setVisibility(View.VISIBLE);
        if (multiLangs.contains("Grec")) audioGreeceIcon.setVisibility(View.VISIBLE);
        if (multiLangs.contains("Afrikaans")) audioSouthAfricaIcon.setVisibility(View.VISIBLE);

        // The NA flag appears only for an empty list; a non-empty list with no known name leaves
        // every flag hidden.
        if (multiLangs.equals("") || multiLangs.equals(null)) audioNaIcon.setVisibility(View.VISIBLE);
    }

    // Shows the flag icons of the subtitle languages listed in the given text
    private void updateSubtitleIcons(String multiSubs) {
        // Same scheme as the audio flags: hide all, then show one per French name found in the
        // text.
        subNaIcon.setVisibility(View.GONE); subFranceIcon.setVisibility(View.GONE); subArabicIcon.setVisibility(View.GONE);
        subEnglishIcon.setVisibility(View.GONE); subSpanishIcon.setVisibility(View.GONE); subGermanyIcon.setVisibility(View.GONE);
        subItalyIcon.setVisibility(View.GONE); subTurkishIcon.setVisibility(View.GONE); subRussianIcon.setVisibility(View.GONE);
        subSwedishIcon.setVisibility(View.GONE); subChinaIcon.setVisibility(View.GONE); subKoreanIcon.setVisibility(View.GONE);
        subIndiaIcon.setVisibility(View.GONE); subIranIcon.setVisibility(View.GONE); subGreeceIcon.setVisibility(View.GONE);
        subAfrikaansIcon.setVisibility(View.GONE);

        if (multiSubs.contains("Français")) subFranceIcon.setVisibility(View.VISIBLE);
        // Here "Anglais" shows the English subtitle flag, the counterpart of the UK audio flag.
        if (multiSubs.contains("Anglais")) subEnglishIcon.setVisibility(View.VISIBLE);
        if (multiSubs.contains("Arabe")) subArabicIcon.setVisibility(View.VISIBLE);
        if (multiSubs.contains("Espagnol")) subSpanishIcon.setVisibility(View.VISIBLE);
        if (multiSubs.contains("Allemand")) subGermanyIcon.setVisibility(View.VISIBLE);
        if (multiSubs.contains("Italien")) subItalyIcon.setVisibility(View.VISIBLE);
        if (multiSubs.contains("Turc")) subTurkishIcon.setVisibility(View.VISIBLE);
        if (multiSubs.contains("Russe")) subRussianIcon.setVisibility(View.VISIBLE);
        if (multiSubs.contains("Suédois")) subSwedishIcon.setVisibility(View.VISIBLE);
        if (multiSubs.contains("Chinois")) subChinaIcon.setVisibility(View.VISIBLE);
        if (multiSubs.contains("Coréen")) subKoreanIcon.setVisibility(View.VISIBLE);
        if (multiSubs.contains("Hindi")) subIndiaIcon.setVisibility(View.VISIBLE);
        if (multiSubs.contains("Persan")) subIranIcon.setVisibility(View.VISIBLE);
        if (multiSubs.contains("Grec")) subGreeceIcon.setVisibility(View.VISIBLE);
        if (multiSubs.contains("Afrikaans")) subAfrikaansIcon.setVisibility(View.VISIBLE);

        // As for audio, only an empty list shows the NA flag.
        if (multiSubs.equals("") || multiSubs.equals(null)) subNaIcon.setVisibility(View.VISIBLE);
    }

    private void hideTrackButtons() {
        // The row stays hidden until the controller next becomes visible and onVisibilityChange
        // shows it again.
        controlsRoot.setVisibility(View.GONE);
    }

    private void showTrackButtons() {
        // Used when playback ends, so the buttons stay reachable after the last frame without the
        // controller.
        controlsRoot.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // Only buttons made in rebuildTrackButtons are children of controlsRoot that use this
        // listener, and their tag holds a renderer index; the more-info button has its own
        // listener.
        if (view.getParent() == controlsRoot) {
            MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
            // The mapping is null until the selector has mapped tracks, and a click then does
            // nothing.
            if (mappedTrackInfo != null) {
                CharSequence title = ((Button) view).getText();
                int rendererIndex = (int) view.getTag();
                int rendererType = mappedTrackInfo.getRendererType(rendererIndex);
                // Adaptive choice is allowed for video, and for audio only when the media has no
                // video tracks; an audio-only stream therefore lets the audio dialog pick several
                // tracks, while with video present it allows one.
                boolean allowAdaptiveSelections =
                        rendererType == C.TRACK_TYPE_VIDEO
                                || (rendererType == C.TRACK_TYPE_AUDIO
                                && mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO)
                                == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_NO_TRACKS);
                // The dialog applies the choice to trackSelector itself, and its disable option
                // can switch a renderer off, e.g. to turn subtitles off.
                new TrackSelectionDialogBuilder(this, title, trackSelector, rendererIndex)
                        .setShowDisableOption(true)
                        .setAllowAdaptiveSelections(allowAdaptiveSelections)
                        .build().show();
            }
        }
    }

    @Override
    public void onVisibilityChange(int visibility) {controlsRoot.setVisibility(visibility);}

    private void startPlayback(String channel, String movieId) {

        // On the call from onCreate the player is still null, so this block builds the player
        // once; prepare below runs on every call.
        if (player == null || channel == null) {

            // The user agent is built from activeCode, ip and movieId joined by "*", encoded as
            // UTF-8 and checksummed by Global.crc32Hex, then prefixed with a number from
            // app.randomInRange(10000, 99999); Util.getUserAgent puts that string before the app
            // and library version text.
            String message = activeCode + "*" + ip + "*" + movieId;
            byte[] data = message.getBytes(StandardCharsets.UTF_8);
            int randomPrefix = app.randomInRange(10000, 99999);
            String checksum = Global.crc32Hex(data);
            String userAgent = Util.getUserAgent(getBaseContext(), randomPrefix + checksum);


            // Connect and read timeouts are 8000 ms each, and redirects between http and https are
            // followed.
            DefaultHttpDataSourceFactory httpDataSourceFactory = new DefaultHttpDataSourceFactory(userAgent, null, 8000, 8000, true);
            // DefaultDataSourceFactory sends http and https URIs to the HTTP factory and handles
            // local schemes itself.
            dataSourceFactory = new DefaultDataSourceFactory(getBaseContext(), null, httpDataSourceFactory);
            AdaptiveTrackSelection.Factory trackSelectionFactory = new AdaptiveTrackSelection.Factory();
            DefaultRenderersFactory renderersFactory = new DefaultRenderersFactory(PlayerMovie.this);
            trackSelector = new DefaultTrackSelector(trackSelectionFactory);
            // Buffers at least 61440 ms (3840*16) and at most 92160 ms (5760*16) ahead; playback
            // starts, and restarts after a stall, once 1024 ms is buffered.
            DefaultLoadControl loadControl=new DefaultLoadControl.Builder().setBufferDurationsMs(3840*16,5760*16, 1024,1024).build();
            trackSelector.setParameters(trackParameters);
            // This is reset so that onTracksChanged() treats the first track groups of the new player as a
            // change.
            lastTrackGroups = null;
            // The selector and load control must be given to the builder, since a built player
            // cannot take new ones; the listeners are added right after, before prepare can
            // produce any event.
            player = new SimpleExoPlayer.Builder(this, renderersFactory).setTrackSelector(trackSelector).setLoadControl(loadControl).build();
            player.addVideoListener(new VideoListener() {
                @Override
                public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {}
            });
            player.addListener(new PlaybackListener());


            // A stored row means the movie was partly watched: the player stays paused, the resume
            // panel is shown with focus on Resume, and the controller is disabled so D-pad keys
            // reach the panel buttons.
            if (db.getMovieWatchCount(movieId) != 0) {

                Cursor rs  = db.getMovieWatched(movieId);
                rs.moveToFirst();
                // Column 2 of each row is parsed as a long, and with several rows the last one
                // wins; e.g. "1830000" gives resumePosition 1830000, which onResume then seeks to.
                while (rs.isAfterLast() == false) {resumePosition =Long.parseLong(rs.getString(2)); rs.moveToNext();}
                player.setPlayWhenReady(false);

                resumeLayout.setVisibility(View.VISIBLE);
                resumeButton.requestFocus();
                playerView.setUseController(false);

            }
            else { player.setPlayWhenReady(true); }



            // Writes player events to logcat.
            player.addAnalyticsListener(new EventLogger(trackSelector));
            playerView.setPlayer(player);
            // A progressive source treats the URL as one media file, not as an adaptive streaming
            // manifest.
            mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(Uri.parse(channel));

            player.addAnalyticsListener(new AnalyticsListener() {
                @Override
                public void onTracksChanged(AnalyticsListener.EventTime eventTime, TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {}
            });
        }
        // resetPosition and resetState are both false, so preparing does not undo a position set
        // by seekTo.
        player.prepare(mediaSource, false, false);
        // This runs after prepare so that the buttons reflect whatever the selector holds at that
        // moment.
        rebuildTrackButtons();
    }

    private void rebuildTrackButtons() {
        // The row is cleared first and rebuilt from the current mapping; this runs after prepare,
        // on every state change and on every tracks change.
        controlsRoot.removeAllViews();
        // After releasePlayer the row is only cleared.
        if (player == null) {
            return;
        }

        MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
        // Before tracks are known the row stays empty, without even the more-info button.
        if (mappedTrackInfo == null) {
            return;
        }

        for (int i = 0; i < mappedTrackInfo.getRendererCount(); i++) {
            // Renderers without track groups get no button.
            if (mappedTrackInfo.getTrackGroups(i).length == 0) continue;

            Button button = new Button(this);
            int label;
            // Only audio and text renderers get a button; video and others are skipped. With
            // video, audio and text tracks the row holds an audio button, a subtitle button and
            // more info, each track button tagged with its renderer index.
            switch (player.getRendererType(i)) {
                case C.TRACK_TYPE_AUDIO:
                    label = R.string.DB_List_epg_player_exo_java_btn_audio;
                    break;
                case C.TRACK_TYPE_TEXT:
                    label = R.string.DB_List_epg_player_exo_java_btn_s_titre;
                    break;
                default:
                    continue;
            }

            button.setText(label);
            button.setTag(i);
            button.setOnClickListener(this);
            controlsRoot.addView(button);
        }

        // The more-info button is always last; its tag of 10 is not read, because this button has
        // its own listener and never reaches onClick.
        Button button = new Button(this);
        button.setText(getResources().getString(R.string.more_info));
        button.setTag(10);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the details panel, which the next Back closes before any exit.
                infoLayout.setVisibility(View.VISIBLE);
            }
        });
        controlsRoot.addView(button);
    }

    private void releasePlayer() {
        if (player != null) {
            // The source and selector are dropped along with the player, and a later startPlayback
            // would rebuild all three.
            player.release();
            player = null;
            mediaSource = null;
            trackSelector = null;
        }
    }

    // Shows the rating out of ten as five stars
    private void setRating(float rate) {
        // A nonzero value is shown with "/10", e.g. 7.5 gives "7.5/10"; zero shows the rate string
        // resource instead.
        if (rate != 0) {ratingText.setText(rate + "/10");}
        else {ratingText.setText(getResources().getString(R.string.Movie_modern_movies_horizantal_movie_rate));}

        // Each whole point adds half a star: 7.5 falls in the 7 to 8 range and shows three full
        // stars, one half and one empty, while 10 or more shows five full. Negative values and NaN
        // fail every range test and reach the last branch, five empty stars.
        if (rate >= 0 && rate < 1) {ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty)); ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));     ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));     ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));    ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));}
        else if (rate >= 1 && rate < 2) {ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half)); ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));     ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));     ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));    ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));}
        else if (rate >= 2 && rate < 3) {ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full)); ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));     ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));     ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));    ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));}
        else if (rate >= 3 && rate < 4) {ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full)); ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));      ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));     ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));    ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));}
        else if (rate >= 4 && rate < 5) {ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full)); ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));      ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));     ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));    ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));}
        else if (rate >= 5 && rate < 6) {ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full)); ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));      ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));     ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));    ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));}
        else if (rate >= 6 && rate < 7) {ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full)); ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));      ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));     ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));    ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));}
        else if (rate >= 7 && rate < 8) {ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full)); ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));      ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));     ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));    ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));}
        else if (rate >= 8 && rate < 9) {ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full)); ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));      ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));     ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));    ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));}
        else if (rate >= 9 && rate < 10){ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full)); ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));      ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));     ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));    ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_half));}
        else if (rate >= 10) {ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full)); ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));      ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));     ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));    ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_full));}
        else {ratingStar1.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty)); ratingStar2.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));     ratingStar3.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));     ratingStar4.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));    ratingStar5.setImageDrawable(getResources().getDrawable(R.drawable.movie_star_empty));}
    }

    // Player, metadata and media source events
    private class PlaybackListener implements Player.EventListener, MetadataOutput, MediaSourceEventListener {

        @Override
        public void onMetadata(Metadata metadata) {
            for (int i = 0; i < metadata.length(); i++) {
                Metadata.Entry entry = metadata.get(i);
                if (entry instanceof TextInformationFrame) {
                    TextInformationFrame info = (TextInformationFrame) entry;}}}

        @Override
        public void onPlayerError(ExoPlaybackException e)
        {

        }

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            // An ended movie shows the button row even while the controller is hidden.
            if (playbackState == Player.STATE_ENDED) {
                showTrackButtons();
            }if (playbackState == Player.STATE_BUFFERING) {
                // The buffering overlay is shown while buffering and hidden once ready; idle and
                // ended leave it as it was.
                bufferingLayout.setVisibility(View.VISIBLE);
            }

            if (playbackState == Player.STATE_READY) {
                bufferingLayout.setVisibility(View.GONE);
            }

            // Each state change rebuilds the buttons, so they follow the tracks the selector maps
            // as playback moves on.
            rebuildTrackButtons();

        }

        @Override
        public void onPositionDiscontinuity(int reason) {
            player.getPlayerError();
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // The buttons are rebuilt on every call, before the change check.
            rebuildTrackButtons();
            // This is a reference comparison, so only a new array instance counts as a change, and
            // then its reference is stored.
            if (trackGroups != lastTrackGroups) {
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo != null) {
                    mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO);
                    mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO);
                }
                lastTrackGroups = trackGroups;
            }
        }
    }


}
