/*
 * Audio menu activity showing two carousel entries, Quran and Radio, whose thumbnail links are
 * read from preferences and decrypted through Global at startup. onCreate resolves the links,
 * builds ItemAdapter and hands it to setupCarousel, then copies the session extras from the
 * launching intent into static fields. Choosing an entry by click, or by DPAD center or Enter on
 * the centred item, starts Quran or Radio with those extras. DPAD left and right move
 * currentPosition and scroll, and Back returns to Menu. The links must be set before ItemAdapter
 * is built, because its constructor copies them into its thumbnail array.
 */
package com.weldatia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;
import com.azoft.carousellayoutmanager.CarouselZoomPostLayoutListener;
import com.azoft.carousellayoutmanager.CenterScrollListener;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.weldatia.R;
import com.weldatia.util.Global;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.UnsupportedEncodingException;

import model.ChannelLinks;

import app.media.BackgroundLoader;

public class Audio extends Activity {

    RecyclerView horizontalList;
    /**
     * Number of carousel entries; it sizes the adapter and the order array and sets the right-hand
     * scroll limit.
     */
    int itemCount = 2;
    CoordinatorLayout mainLayout;
    /**
     * Index of the centred item, shared by the centre-selection listener and onKeyDown.
     */
    int currentPosition = 0;

    SharedPreferences prefs;

    String aesKeyHash;
    String aesIvHash;

    String radioLink;
    String quranLink;

    /**
     * These are static, so the values from the latest launch are visible to every instance and are
     * forwarded to Quran, Radio and Menu.
     */
    static String activeCode;
    static String uid;
    static String serial;
    static String model;
    static String packId;
    static String msg;
    Global global;

    /**
     * Wires the layout manager, adapter and listeners, then scrolls to currentPosition. Fixed size
     * is declared because the adapter's count is set once, in its constructor.
     */
    private void setupCarousel(final RecyclerView list, final CarouselLayoutManager layoutManager, final ItemAdapter adapter) {

        final CarouselZoomPostLayoutListener postLayoutListener =
                new CarouselZoomPostLayoutListener();
        layoutManager.setPostLayoutListener(postLayoutListener);
        list.setLayoutManager(layoutManager);

        list.setHasFixedSize(true);
        list.setAdapter(adapter);

        // currentPosition is 0 when this runs from onCreate, so the carousel starts on the first
        // entry.
        list.smoothScrollToPosition(currentPosition);

        list.addOnScrollListener(new CenterScrollListener());
        // Each time a new item reaches the centre, the key listener is replaced so that center or
        // Enter acts on that position.
        layoutManager.addOnItemSelectionListener(new CarouselLayoutManager.OnCenterItemSelectionListener() {
            @Override
            public void onCenterItemChanged(int position) {
                currentPosition = position; // the keys move on from the item shown, however it came to the centre

                // Advances the order entry by itemCount while keeping its remainder, e.g. with
                // itemCount 2, entry 1 becomes 1 + 1*2 = 3, then 5; the remainder still names the
                // original item.
                if (selectedPosition != position) {

                    // update AND reorder items
                    final int entry = adapter.order[position];
                    adapter.order[position] = entry % itemCount + (entry / itemCount + 1) * itemCount;

                    adapter.notifyItemChanged(position);
                }


                // The listener captures position, so it opens the item that was centred when it
                // was installed. It returns false, so the key event is not consumed.
                list.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER)) {
                            // Acting only on ACTION_DOWN avoids opening the screen a second time
                            // on the matching key release.
                            if (event.getAction() == KeyEvent.ACTION_DOWN) {

                                switch (position) {
                                    case 0:
                                        openQuran();
                                        break;

                                    case 1:
                                        openRadio();
                                        break;
                                }

                            }
                        }
                        return false;
                    }
                });


            }
        });


    }


    /**
     * Compared with the centred position before its order entry is advanced; -1 matches no valid
     * index.
     */
    public static int selectedPosition = -1;


    private final class ItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        LayoutInflater inflater;

        private final String[] thumbnails;

        private final String[] titles;

        private int count;
        /**
         * order[i] starts as i. Because each advance adds itemCount, entry / itemCount counts how
         * many times that slot has been advanced.
         */
        private final int[] order;

        ItemAdapter(final Context context) {

            thumbnails = new String[]{
                    //Quran
                    quranLink,
                    //Radio
                    radioLink
            };

            titles = new String[]{getResources().getString(R.string.Choose_slider_java_quran), getResources().getString(R.string.Choose_slider_java_radio)};

            // count is set only here, so getItemCount stays fixed for the activity's life.
            count = itemCount;
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            // initialize order
            order = new int[itemCount];
            for (int i = 0; i < itemCount; i++) {
                order[i] = i;
            }
        }

        @Override
        public int getItemCount() {
            return count;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
            ItemHolder holder = (ItemHolder) viewHolder;
            holder.titleText.setText(titles[position]);

            // Glide loads the decrypted link, centre-crops it and rounds the corners by 25 px,
            // shows the logo while loading, and caches both the source and the transformed image
            // on disk.
            Glide
                    .with(getBaseContext())
                    .load(thumbnails[position])
                    .transform(new CenterCrop(), new RoundedCorners(25))
                    .placeholder(R.drawable.logo)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .into(holder.avatar);

            // The tag records the bound position on the image view.
            holder.avatar.setTag(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {

            // Inflated with no parent, so the inflater does not apply layout params from the item
            // layout's root.
            final View view = inflater.inflate(R.layout.item_view_2, null);
            return new ItemHolder(view);
        }
    }

    /**
     * Starts Quran with the session extras; unlike openRadio, it does not forward PACK_ID.
     */
    public void openQuran() {

        Intent intent = new Intent(Audio.this, Quran.class);
        intent.putExtra("ACTIVECODE", activeCode);
        intent.putExtra("UID", uid);
        intent.putExtra("SERIAL", serial);
        intent.putExtra("MODEL", model);
        intent.putExtra("MSG", msg);
        startActivity(intent);

    }

    public void openRadio() {
        Intent intent = new Intent(Audio.this, Radio.class);
        intent.putExtra("ACTIVECODE", activeCode);
        intent.putExtra("UID", uid);
        intent.putExtra("SERIAL", serial);
        intent.putExtra("MODEL", model);
        intent.putExtra("MSG", msg);
        intent.putExtra("PACK_ID", packId);
        startActivity(intent);
    }


    public class ItemHolder extends RecyclerView.ViewHolder {

        CircleImageView avatar;
        TextView titleText;

        public ItemHolder(final View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.c_item_1);
            avatar = itemView.findViewById(R.id.profilePicture);
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time, so the choice follows the holder's
                    // current binding. While the holder is unbound it is -1, which matches neither
                    // case.
                    switch (getAdapterPosition()) {
                        case 0:
                            openQuran();
                            break;
                        case 1:
                            openRadio();
                            break;
                    }
                }
            });

        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Hides the title and status bar. FLAG_KEEP_SCREEN_ON is added here and again after the
        // links are read, with the same effect.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        setContentView(R.layout.vod_main);


        mainLayout = findViewById(R.id.main_layout);
        BackgroundLoader.loadIntoCoordinatorLayout(getBaseContext(), "http://media.example:2022/apk/app/bg.jpg", mainLayout);
        // The cast requires the application object to be Global; any other application class
        // throws ClassCastException here.
        global = ((Global) getApplicationContext());

        aesKeyHash = global.getAesKeyHash();

        aesIvHash = global.getAesIvHash();
        new ChannelLinks();

        prefs = getSharedPreferences("MyPrefsNew", MODE_PRIVATE);


        try {
            // Each stored link is base64-decoded and then AES-decrypted with the key and IV from
            // Global. When a key is absent, its own name is used as the stored value. On
            // UnsupportedEncodingException the stack trace is printed and the links not yet
            // assigned stay null.
            radioLink = Global.aesDecrypt(global.decodeBase64Text(prefs.getString("l_radio", "l_radio")), aesKeyHash, aesIvHash);
            quranLink = Global.aesDecrypt(global.decodeBase64Text(prefs.getString("l_quran", "l_quran")), aesKeyHash, aesIvHash);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        PreferenceManager.getDefaultSharedPreferences(getBaseContext());


        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);


        final ItemAdapter adapter = new ItemAdapter(this);
        horizontalList = findViewById(R.id.list_horizontal);
        CarouselLayoutManager layoutManager = new CarouselLayoutManager(CarouselLayoutManager.HORIZONTAL, false);
        // The adapter already holds the decrypted links at this point, so the first binds can load
        // them.
        setupCarousel(horizontalList, layoutManager, adapter);
        horizontalList.requestFocus();



        Intent intent = getIntent();
        // These extras are read after the carousel is built. getExtras returns null when the
        // intent carries none, so the launching screen has to supply them.
        activeCode = intent.getExtras().getString("ACTIVECODE");
        uid = intent.getExtras().getString("UID");
        serial = intent.getExtras().getString("SERIAL");
        model = intent.getExtras().getString("MODEL");
        packId = intent.getExtras().getString("PACK_ID");
        msg = intent.getExtras().getString("MSG");

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {


        // Back starts Menu with the session extras and finishes. Nothing returns here, so control
        // falls through to the second switch, which ignores Back.
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:

                Intent intent = new Intent(Audio.this, Menu.class);
                intent.putExtra("ACTIVECODE", activeCode);
                intent.putExtra("UID", uid);
                intent.putExtra("SERIAL", serial);
                intent.putExtra("MODEL", model);
                intent.putExtra("MSG", msg);
                startActivity(intent);
                finish();

                break;


        }

        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:


                // The bounds keep currentPosition between 0 and itemCount - 1. With itemCount 2,
                // RIGHT from 0 moves to 1, and a second RIGHT does nothing.
                if (currentPosition > 0) {
                    currentPosition--;
                    horizontalList.smoothScrollToPosition(currentPosition);
                }

                break;

            case KeyEvent.KEYCODE_DPAD_RIGHT:

                if (currentPosition < itemCount - 1) {
                    currentPosition++;
                    horizontalList.smoothScrollToPosition(currentPosition);
                }

                break;

        }
        // Every key is reported as unhandled to the framework, even after navigating or scrolling.
        return false;
    }

    
}
