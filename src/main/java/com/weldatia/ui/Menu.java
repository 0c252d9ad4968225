/*
 * Shows the main menu as a horizontal zooming carousel of six entries: settings, VOD, live TV,
 * events, audio and exit. Clicking an entry's image, or pressing Enter or D-pad center on the
 * centered entry, starts the matching activity. onCreate reads the launch extras and the encrypted
 * image addresses from the "MyPrefsNew" preferences, builds MenuAdapter and hands it to
 * setupCarousel. The extras are kept in static fields, and each open method forwards some of them
 * to its child activity. onKeyDown moves the carousel focus with the D-pad and counts back presses
 * toward a reset, while a Handler task refreshes the clock.
 */
package com.weldatia.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import model.ChannelLinks;

import app.media.BackgroundLoader;
import app.media.IptvDatabase;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener;
import com.azoft.carousellayoutmanager.CenterScrollListener;
import com.weldatia.R;
import com.weldatia.util.Global;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

public class Menu extends Activity {

    /**
     * Static, so it holds a view of whichever Menu instance ran onCreate last.
     */
    private static TextView accountInfoView;

    /**
     * Copied from the launch extras in onCreate and forwarded by the open methods; being static,
     * they are shared by every instance in the process.
     */
    static String activeCode, userId, serial, model, message, packId;
    SharedPreferences appPrefs, defaultPrefs;
    /**
     * Compared with the centered position in setupCarousel; this file only gives it the starting
     * value -1, which never matches a real position.
     */
    public static int selectedIndex = -1;

    /**
     * Decrypted image addresses for the six entries, in the same order as MenuAdapter.titles;
     * vpnUrl decides whether the VPN icon is shown.
     */
    String audioLabel, settingsLabel, vodLabel, iptvLabel,
        eventsLabel, exitLabel, vpnUrl;

    int credits;
    String aesKeyHash, aesIvHash;
    Boolean vpnStatus;
    ImageView vpnIcon;
    boolean firstRun;
    Handler handler;

    Runnable clockTask;
    Global app;
    /**
     * Carousel position the D-pad moves to, kept between 0 and itemCount - 1; onCreate sets it to
     * 2 before setupCarousel scrolls there.
     */
    int focusIndex;
    int itemCount;

    /**
     * Collects one "0" per back press; resetOnCode acts only when it equals exactly five zeros.
     */
    String inputBuffer = "";
    SimpleDateFormat timeFormat;
    String timeListSetting;
    TextView timeView;

    RelativeLayout timeLayout;
    RelativeLayout vpnStatusLayout;
    CoordinatorLayout rootLayout;
    RecyclerView listHorizontal;
    int sdkVersion;


    private boolean hasStoragePermission() {
        int perm = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return perm == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Wires the adapter to the carousel with zoomed items and snap-to-center scrolling, and sets
     * the key handling for the centered entry. focusIndex must already be set, because the first
     * scroll goes to it.
     */
    private void setupCarousel(final RecyclerView listHorizontal, final CarouselLayoutManager layoutManager, final MenuAdapter adapter) {
        layoutManager.setPostLayoutListener(new CarouselZoomPostLayoutListener());

        listHorizontal.setLayoutManager(layoutManager);
        listHorizontal.setHasFixedSize(true);
        listHorizontal.setAdapter(adapter);
        listHorizontal.smoothScrollToPosition(focusIndex);
        listHorizontal.addOnScrollListener(new CenterScrollListener());

        layoutManager.addOnItemSelectionListener(new CarouselLayoutManager.OnCenterItemSelectionListener() {
            @Override
            public void onCenterItemChanged(final int position) {
                if (selectedIndex == position) {
                } else {
                    // order starts as the identity, so order[position] is position until an entry
                    // has been centered once.
                    final int adapterPos = adapter.order[position];

                    // advance the stored value by one full cycle of items
                    adapter.order[position] = (adapterPos % itemCount) + itemCount * ((adapterPos / itemCount) + 1);
                    adapter.notifyItemChanged(position);
                }
                // A new listener replaces the old one on each center change, so Enter acts on the
                // latest centered position captured here.
                listHorizontal.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        switch (keyCode) {
                            case KeyEvent.KEYCODE_DPAD_CENTER:
                            case KeyEvent.KEYCODE_ENTER:
                                // Only the key-down half opens something, so one press does not
                                // fire twice on key-up.
                                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                                    // Positions match the order of titles and imageUrls and the
                                    // click switch in MenuViewHolder; all three must change
                                    // together.
                                    switch (position) {
                                        case 0:
                                            openSettings();
                                            break;
                                        case 1:
                                            openVod();
                                            break;
                                        case 2:
                                            openPlayerIptv();
                                            break;
                                        case 3:
                                            openEvents();
                                            break;
                                        case 4:
                                            openAudio();
                                            break;
                                        case 5:
                                            showExitDialog();
                                            break;
                                    }
                                }
                        }
                        // Returns false so the event is not consumed and the RecyclerView still
                        // handles D-pad moves.
                        return false;
                    }
                });
            }
        });
    }

    /**
     * Binds a title and an image address to each carousel position; the arrays are indexed
     * directly by adapter position.
     */
    private final class MenuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final String[] titles;
        private final String[] imageUrls;

        private final int[] colors;
        private final int[] order;

        private int count;

        /**
         * Fills colors with random opaque values, one per entry, in the constructor.
         */
        private final Random random = new Random();
        LayoutInflater inflater;

        MenuAdapter(final Context context) {
            // Title order fixes what each position means; see the key and click switches.
            titles = new String[]{
                    getResources().getString(R.string.Choose_slider_java_settings),
                    getResources().getString(R.string.Choose_slider_java_vod),
                    getResources().getString(R.string.Choose_slider_java_live),
                    getResources().getString(R.string.Choose_slider_java_events),
                    getResources().getString(R.string.Choose_slider_java_audio),
                    getResources().getString(R.string.Choose_slider_java_exit),
            };

            // Read from the Menu fields, so the labels must be decrypted before the adapter is
            // constructed.
            imageUrls = new String[]{
                    settingsLabel,
                    vodLabel,
                    iptvLabel,
                    eventsLabel,
                    audioLabel,
                    exitLabel,
            };

            // itemCount must be set before construction, because it sizes count, colors and order;
            // a value of 0 would give an empty carousel.
            count = itemCount;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            colors = new int[itemCount];
            order = new int[itemCount];

            // Each entry gets a random opaque color, and order starts at 0..itemCount-1.
            for (int i = 0; i < itemCount; i++) {
                colors[i] = Color.argb(255, random.nextInt(256),
                        random.nextInt(256), random.nextInt(256));
                order[i] = i;
            }
        }

        @Override
         public int getItemCount() {
            return count;
        }


        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            MenuViewHolder viewHolder = (MenuViewHolder) holder;
            viewHolder.titleView.setText(titles[position]);

            // Glide code
            (Glide.with(getBaseContext()).
                    load(imageUrls[position]).transform(new CenterCrop(), new RoundedCorners(25)).
                    placeholder(R.drawable.logo).
                diskCacheStrategy(DiskCacheStrategy.ALL)).
                    into(viewHolder.imageView);

            (viewHolder.imageView).setTag(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.item_view, null);
            return new MenuViewHolder(view);
        }

    }

    /**
     * Holds the title and circular image of one entry; clicking the image opens the entry for the
     * holder's current position.
     */
    public class MenuViewHolder extends RecyclerView.ViewHolder {
        CircleImageView imageView;
        TextView titleView;

        public MenuViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.c_item_1);
            imageView = itemView.findViewById(R.id.profilePicture);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while a layout is
                    // pending; no case matches it, so such a click does nothing.
                    final int position = MenuViewHolder.this.getAdapterPosition();

                    switch (position) {
                        case 0:
                            openSettings();
                            break;
                        case 1:
                            openVod();
                            break;
                        case 2:
                            openPlayerIptv();
                            break;
                        case 3:
                            openEvents();
                            break;
                        case 4:
                            openAudio();
                            break;
                        case 5:
                            showExitDialog();
                            break;
                    }
                }
            });


        }
    }


    /**
     * If the platform says a rationale should be shown, only a toast is displayed and no request
     * is made. Otherwise it asks with request code 1, which onRequestPermissionsResult handles.
     */
    private void requestStoragePermission() {
        final String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        if(ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            Toast.makeText(this, "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(this,new String[]{ permission },1);
        }
    }

    /**
     * Only the exact string "00000" triggers; any other buffer, shorter or longer, leaves
     * everything untouched.
     */
    private void resetOnCode(final String code) {
        if (code.equals(new String("00000")) == true) {
            // Clearing the buffer first lets another five back presses trigger the reset again.
            inputBuffer = "";
            // The app's files directory is handed to deleteRecursively before the stored HASH and
            // VPN_ACTIVATION values are reset.
            app.deleteRecursively(new File(getBaseContext().getFilesDir().getPath()));
            // Same preferences file that onCreate reads as appPrefs; commit writes synchronously
            // before returning.
            SharedPreferences settings = getBaseContext().getSharedPreferences("MyPrefsNew", MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("HASH", "");
            editor.putBoolean("VPN_ACTIVATION", false);
            editor.commit();
        }
    }


    /**
     * Audio and VOD also receive PACK_ID; settings and live TV get the five other values, and
     * events only ACTIVECODE and UID.
     */
    public void openAudio() {
        Intent intent = new Intent(Menu.this, Audio.class);

        intent.putExtra("ACTIVECODE", activeCode);
        intent.putExtra("UID", userId);
        intent.putExtra("SERIAL", serial);
        intent.putExtra("MODEL", model);
        intent.putExtra("MSG", message);
        intent.putExtra("PACK_ID", packId);
        startActivity(intent);
    }

    /**
     * The dialog is not cancelable, so only the two buttons close it; Cancel just dismisses it.
     */
    public void showExitDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(Menu.this);
        builder.setMessage(getResources().getString(R.string.Choose_slider_java_do_you_want_exit)).setCancelable(false).setPositiveButton(getResources().getString(R.string.Choose_slider_java_confirm), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Brings the home screen to the front before this app's activities are closed.
                Intent home = new Intent(Intent.ACTION_MAIN);
                home.addCategory(Intent.CATEGORY_HOME);
                home.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(home);

                // exit from APP
                if (sdkVersion <= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    finish();
                } else {
                    finishAffinity();
                }
            }
        }).setNegativeButton(getResources().getString(R.string.Choose_slider_java_cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        final AlertDialog alert = builder.create();
        alert.show();
    }


    public void openEvents() {
        Intent intent = new Intent(Menu.this, Events.class);
        intent.putExtra("ACTIVECODE", activeCode);
        intent.putExtra("UID", userId);
        startActivity(intent);
    }

    public void openPlayerIptv() {
        Intent intent = new Intent(Menu.this, PlayerIPTV.class);
        intent.putExtra("ACTIVECODE", activeCode);
        intent.putExtra("UID", userId);
        intent.putExtra("SERIAL", serial);
        intent.putExtra("MODEL", model);
        intent.putExtra("MSG", message);
        startActivity(intent);
    }

    public void openSettings() {
        Intent intent = new Intent(Menu.this, Settings.class);

        intent.putExtra("ACTIVECODE", activeCode);
        intent.putExtra("UID", userId);
        intent.putExtra("SERIAL", serial);
        intent.putExtra("MODEL", model);
        intent.putExtra("MSG", message);
        startActivity(intent);
    }

    public void openVod() {
        Intent intent = new Intent(Menu.this, Vod.class);

        intent.putExtra("ACTIVECODE", activeCode);
        intent.putExtra("UID", userId);
        intent.putExtra("SERIAL", serial);
        intent.putExtra("MODEL", model);
        intent.putExtra("MSG", message);
        intent.putExtra("PACK_ID", packId);
        startActivity(intent);
    }

    @Override
    @SuppressLint("MissingInflatedId")
    protected void onCreate(Bundle savedInstanceState) {
        // Stays 0 if the package lookup fails.
        int versionCode = 0;

        super.onCreate(savedInstanceState);
        // Must be called before setContentView, or requesting the window feature fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.menu);
        rootLayout = findViewById(R.id.main_layout);

        // Loads the menu background image from the network into the root layout.
        BackgroundLoader.loadIntoCoordinatorLayout(getBaseContext(),
                "http://media.example:2022/apk/app/bg.jpg", rootLayout);

        // The application object is expected to be Global; it supplies the AES key and IV hashes
        // used below.
        app = ((Global) getApplicationContext());
        aesKeyHash = app.getAesKeyHash();
        aesIvHash = app.getAesIvHash();

        final ChannelLinks channelLinks = new ChannelLinks();
        final IptvDatabase db = new IptvDatabase(this);

        vpnStatusLayout = findViewById(R.id.rl_vpn_status);
        vpnIcon = findViewById(R.id.iv_vpn);

        // Load intents data
        activeCode = getIntent().getExtras().getString("ACTIVECODE");
        userId = getIntent().getExtras().getString("UID");
        serial = getIntent().getExtras().getString("SERIAL");
        model = getIntent().getExtras().getString("MODEL");
        message = getIntent().getExtras().getString("MSG");
        packId = getIntent().getExtras().getString("PACK_ID");

        boolean comingFromIntro = getIntent().getExtras().getBoolean("COMING_FROM_INTRO");

        try {
            PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionCode = pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // These are for our shared preferences
        appPrefs = getSharedPreferences("MyPrefsNew", MODE_PRIVATE);
        firstRun = appPrefs.getBoolean("FIRST", true);
        // The default is a fixed marker; while VPN_URL still equals it, the VPN status is hidden.
        vpnUrl = appPrefs.getString("VPN_URL", "NU9DNko1czlrSDhsbFJHSkFqRWNsZz09Cg==");
        vpnStatus = appPrefs.getBoolean("VPN_STATUS", false);

        // Decrypt the stored menu item images
        try {
            audioLabel = Global.aesDecrypt(app
                    .decodeBase64Text(appPrefs.getString("l_audio", "l_audio")), aesKeyHash, aesIvHash);

            settingsLabel = Global.aesDecrypt(app
                    .decodeBase64Text(appPrefs.getString("l_settings", "l_settings")), aesKeyHash, aesIvHash);

            vodLabel = Global.aesDecrypt(app
                    .decodeBase64Text(appPrefs.getString("l_vod", "l_vod")), aesKeyHash, aesIvHash);

            iptvLabel = Global.aesDecrypt(app
                    .decodeBase64Text(appPrefs.getString("l_iptv", "l_iptv")), aesKeyHash, aesIvHash);

            eventsLabel = Global.aesDecrypt(app
                    .decodeBase64Text(appPrefs.getString("l_events", "l_events")), aesKeyHash, aesIvHash);

            exitLabel = Global.aesDecrypt(app
                    .decodeBase64Text(appPrefs.getString("l_exit", "l_exit")), aesKeyHash, aesIvHash);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Show the VPN status icon only when a VPN URL is configured
        if (vpnUrl.equals(new String("NU9DNko1czlrSDhsbFJHSkFqRWNsZz09Cg==")) == true) {
            vpnStatusLayout.setVisibility(View.GONE);
        } else {
            vpnStatusLayout.setVisibility(View.VISIBLE);
            if (vpnStatus) {
                // VPN is on
                Glide.with(getBaseContext())
                        .load(R.drawable.ic_vpn_on).into(vpnIcon);
            } else {
                // VPN is off
                Glide.with(getBaseContext())
                        .load(R.drawable.ic_vpn_off).into(vpnIcon);
            }
        }
        // Sets the IPTV and VOD list displays to "1" in default preferences and clears FIRST, so
        // this runs once per data set.
        if (firstRun) {
            final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            SharedPreferences.Editor lSharedEditor = preferences.edit();
            lSharedEditor.putString("iptv_display_list", "1");
            lSharedEditor.putString("vod_display_list", "1");
            lSharedEditor.commit();

            SharedPreferences.Editor appEditor = appPrefs.edit();
            appEditor.putBoolean("FIRST", false);
            appEditor.commit();
        }

        defaultPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // Value "1" (also the default) shows the clock area; anything else hides it.
        timeListSetting = defaultPrefs.getString("curent_time_list", "1");

        // Both must be set before the adapter is built and the carousel scrolls: 6 entries,
        // centered on the third (live TV).
        itemCount = 6;
        focusIndex = 2;

        timeLayout = findViewById(R.id.time);
        if (timeListSetting.equals(new String("1"))) {
            timeLayout.setVisibility(View.VISIBLE);
        } else {
            timeLayout.setVisibility(View.GONE);
        }
        accountInfoView = findViewById(R.id.userAccountInformation);

        timeView = this.findViewById(R.id.menu_time);

        float density = getResources().getDisplayMetrics().density;
        // Only logged; the layout does not change with the size class.
        int screenSize = (getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);

        switch (screenSize) {
            case Configuration.SCREENLAYOUT_SIZE_LARGE:
                Log.v("screen_size", "Large screen");
                break;
            case Configuration.SCREENLAYOUT_SIZE_NORMAL:
                Log.v("screen_size", "Normal screen");
                break;
            case Configuration.SCREENLAYOUT_SIZE_SMALL:
                Log.v("screen_size", "Small screen");
                break;
            case Configuration.SCREENLAYOUT_SIZE_XLARGE:
                Log.v("screen_size", "Xlarge screen");
                break;
            default:
                Log.v("screen_size", "Other Screen size ");
        }

        final MenuAdapter adapter = new MenuAdapter(this);
        listHorizontal = findViewById(R.id.list_horizontal);
        // Taking focus lets D-pad and Enter key events reach the carousel.
        listHorizontal.requestFocus();
        setupCarousel(listHorizontal, new CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL, false), adapter);

        sdkVersion = Build.VERSION.SDK_INT;

        // Clock start his job
        handler = new Handler();
        clockTask = new Runnable() {
            public void run() {
                // Shows 24-hour hours and minutes, for example 14:05; refreshing every second
                // keeps the minute change within a second of real time.
                timeFormat = new SimpleDateFormat("HH:mm");
                timeView.setText(timeFormat.format(new Date()) + "");

                // repeat this runnable code block again every second
                handler.postDelayed(clockTask, 1000);
            }
        };

        // Runs once now to show the time at once; each run posts the next one 1000 ms later.
        clockTask.run(); // Looping task...
        // Selected state lets a marquee-style TextView scroll long text.
        accountInfoView.setSelected(true);

        try {
            // Removes every non-digit, so "Days left: 9" becomes "9" and gives 9, shown in red
            // because it is below 15.
            String creditStr = message.replaceAll("[\\D]", "");
            credits = Integer.parseInt(creditStr);

            if (credits < 15) {
                accountInfoView.setTextColor(Color.parseColor("#FC0000"));
            }

            // Skipped when parsing throws, as with a null message, no digits, or more digits than
            // fit an int; the account text is then not set.
            accountInfoView.setText(message);
        } catch (Exception e){ }


        // Check permissions for local drive
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (hasStoragePermission() == false) {
                requestStoragePermission();
            }
        }
    }


    @Override
    protected void onDestroy() {
        // Ends the whole process when this activity is destroyed, so the static fields do not
        // survive into a new launch.
        android.os.Process.killProcess(android.os.Process.myPid());
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fifth back press clears the stored data
        if ((keyCode == KeyEvent.KEYCODE_BACK) || (keyCode == KeyEvent.KEYCODE_BACK)) {
            resetOnCode(inputBuffer += "0");;
        }
        // D-pad left and right move the focus. focusIndex is kept within 0 to
        // itemCount - 1, starting at 2.
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            if (focusIndex > 0) {
                // Pre-decrement changes the index before scrolling: from 1, left scrolls to 0, and
                // at 0 nothing moves.
                listHorizontal.smoothScrollToPosition(--focusIndex);
            }
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            // With 6 items the right edge is 5, so from 4 right scrolls to 5 and further presses
            // do nothing.
            if (focusIndex < (itemCount - 1)) {
                listHorizontal.smoothScrollToPosition(++focusIndex);
            }
        }
        // Always reports the key as not handled.
        return false;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    // Logs whether the storage permission was granted.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 1: {
                final String log;
                // An empty result array, as when the request is interrupted, counts as denied.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    log = "Permission Granted, Now you can use local drive .";
                } else {
                    log = "Permission Denied, You cannot use local drive .";
                }
                Log.e("value", log);
                break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onStop() {
        super.onStop();
    }
}
