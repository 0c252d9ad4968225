/*
 * Splash activity that plays a bundled intro video full screen, shows the app version and applies
 * the saved language before moving on to the Update activity. It leaves on whichever comes first:
 * video completion, any touch release, or a DPAD center or Enter press. Each of these paths starts
 * Update and finishes this activity. The language code is read in onCreate from the MyPrefsNew
 * preferences file, and setLanguage writes it back there.
 */
package com.weldatia;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.VideoView;

import com.weldatia.ui.Update;

import java.util.Locale;

public class Intro extends Activity {

    VideoView videoView;
    TextView versionText;
    String videoUri;
    SharedPreferences prefs;
    String language;

    /**
     * Builds a Locale from the code with country TN, makes it the JVM default and pushes it into
     * the base context's resources so later string lookups use it. It then saves the code under
     * LANGUAGE with commit, which writes synchronously.
     */
    @SuppressWarnings("deprecation")
	public void setLanguage (String lang) {

        Locale locale = new Locale(lang, "TN");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        //Saving selected language in SharedPrefs
        getSharedPreferences("MyPrefsNew", MODE_PRIVATE).edit().putString("LANGUAGE", lang).commit();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {

        // Only ACTION_UP triggers navigation, so a tap leaves once, on release, rather than on
        // every move event. The event is still passed to super afterwards.
        switch (event.getAction()){
            case MotionEvent.ACTION_UP:

                Intent intent = new Intent(getBaseContext(), Update.class);
                startActivity(intent);
                finish();

                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View decorView = getWindow().getDecorView();
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

        setContentView(R.layout.intro);


        prefs = getSharedPreferences("MyPrefsNew", MODE_PRIVATE);
        // When nothing is stored, the fallback "1" is what setLanguage receives as the language
        // code.
        language = prefs.getString("LANGUAGE", "1");
		
        // Any failure while applying the locale is ignored, so the intro still plays.
        try {
            setLanguage(language);
        } catch (Exception e) {
        }
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        float dp;
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();

        dp = displayMetrics.density;

        versionText = findViewById(R.id.versionTV);

        videoView = findViewById(R.id.videoView);
        // The URI names a raw resource inside this package by its numeric id; videoUri keeps the
        // string form.
        Uri video = Uri.parse(videoUri = "android.resource://" + getPackageName() + "/2131755009");
        videoView.setVideoURI(video);
        videoView.start();
        // Completion starts Update and finishes, so the splash does not stay on the back stack.
        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {

                Intent intent = new Intent(getBaseContext(), Update.class);
                startActivity(intent);
                finish();

            }
        });

        try {
            // Reads versionName for this package; if the lookup fails, the label falls back to
            // 0.0.
            PackageInfo pinfo = getBaseContext().getPackageManager().getPackageInfo(getBaseContext().getPackageName(), 0);
            versionText.setText(getResources().getString(R.string.version_prompt) + " " + pinfo.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            versionText.setText(getResources().getString(R.string.version_prompt) + " 0.0");
            e.printStackTrace();
        }


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Other keys go to the default handling, so Back still behaves normally.
        if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)) {
            Intent intent = new Intent(getBaseContext(), Update.class);
            startActivity(intent);
            finish();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onResume() {
        // start is called again here as well as in onCreate, so playback resumes whenever the
        // activity comes back into view.
        super.onResume();

        // Start playing video
        videoView.start();

    }
}
