package com.weldatia;

import static com.weldatia.StartTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.weldatia.ui.Audio;
import com.weldatia.ui.Events;
import com.weldatia.ui.Menu;
import com.weldatia.ui.PlayerIPTV;
import com.weldatia.ui.Settings;
import com.weldatia.ui.Vod;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Menu behind the licence: the prefs Update would have written, and its extras. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest extends Activation {
    SharedPreferences prefs() {
        return app.getSharedPreferences("MyPrefsNew", 0);
    }

    Menu open(String msg) {
        Menu menu = Robolectric.buildActivity(Menu.class, Activation.extras(new Intent()).putExtra("MSG", msg))
                .setup().get();
        idle(Duration.ofSeconds(2));
        return menu;
    }

    /** The colours of ic_vpn_on and ic_vpn_off. */
    static final int VPN_ON = 0xff2ecc40, VPN_OFF = 0xffcc3333;

    /** The colour of the VPN icon once Glide has set it. */
    static int vpnIcon(Menu menu) {
        ImageView icon = menu.findViewById(R.id.iv_vpn);
        waitFor(() -> icon.getDrawable() != null);
        return ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(0, 0);
    }

    static void assertOpens(Menu menu, Class<?> screen) {
        Intent started = shadowOf(menu).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        assertEquals(Activation.CODE, started.getStringExtra("ACTIVECODE"));
    }

    /** A key press on the remote: down and up, through the activity. */
    static void press(Menu menu, int key) {
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        idle(Duration.ofSeconds(2));
    }

    @Test
    public void carouselShowsSixEntriesThatEnterAndTapOpen() {
        Menu menu = open("30 days");
        RecyclerView list = menu.findViewById(R.id.list_horizontal);
        assertEquals(6, list.getAdapter().getItemCount());
        waitFor(() -> backend.requests().contains("/img/l_iptv.png")); // the centre tile's image

        shadowOf(menu).getNextStartedActivity(); // the storage permission request
        press(menu, KeyEvent.KEYCODE_ENTER);
        assertOpens(menu, PlayerIPTV.class);
        press(menu, KeyEvent.KEYCODE_DPAD_LEFT);
        press(menu, KeyEvent.KEYCODE_ENTER);
        assertOpens(menu, Vod.class);
        press(menu, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(menu, KeyEvent.KEYCODE_DPAD_RIGHT);
        press(menu, KeyEvent.KEYCODE_ENTER);
        assertOpens(menu, Events.class);

        Class<?>[] screens = {Settings.class, Vod.class, PlayerIPTV.class, Events.class, Audio.class};
        String[] titles = {"Settings", "VOD", "Live TV", "Events", "Audio", "Exit"};
        for (int i = 0; i < 6; i++) {
            list.scrollToPosition(i);
            idle();
            RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
            assertEquals(titles[i], ((TextView) holder.itemView.findViewById(R.id.c_item_1)).getText().toString());
            holder.itemView.findViewById(R.id.profilePicture).performClick();
            if (i < 5) {
                assertOpens(menu, screens[i]);
            }
        }
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(1, shadowOf(menu).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(menu).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void exitDialogConfirmGoesHome() {
        Menu menu = open("30 days");
        menu.showExitDialog();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(menu.isFinishing());
        menu.showExitDialog();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(shadowOf(menu).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
        assertTrue(menu.isFinishing());
    }

    @Test
    public void clockFollowsCurentTimeList() {
        Menu menu = open("30 days");
        assertEquals(View.VISIBLE, menu.findViewById(R.id.time).getVisibility());
        assertTrue(text(menu, R.id.menu_time).matches("\\d\\d:\\d\\d"));

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("curent_time_list", "2").commit();
        assertEquals(View.GONE, open("30 days").findViewById(R.id.time).getVisibility());
    }

    @Test
    public void accountLineTurnsRedBelow15Credits() {
        TextView line = open("Credits: 12").findViewById(R.id.userAccountInformation);
        assertEquals("Credits: 12", line.getText().toString());
        assertEquals(Color.parseColor("#FC0000"), line.getCurrentTextColor());

        line = open("Credits: 15").findViewById(R.id.userAccountInformation);
        assertEquals("Credits: 15", line.getText().toString());
        assertNotEquals(Color.parseColor("#FC0000"), line.getCurrentTextColor());
    }

    @Test
    public void fifthBackClearsFilesHashAndVpnActivation() throws Exception {
        assertTrue(new File(app.getFilesDir(), "live.json").createNewFile());
        prefs().edit().putString("HASH", "123456").putBoolean("VPN_ACTIVATION", true).commit();
        Menu menu = open("30 days");
        for (int i = 0; i < 4; i++) {
            menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        }
        assertEquals("123456", prefs().getString("HASH", ""));
        menu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(new File(app.getFilesDir(), "live.json").exists());
        assertEquals("", prefs().getString("HASH", null));
        assertFalse(prefs().getBoolean("VPN_ACTIVATION", true));
    }

    @Test
    public void firstRunWritesTheDisplayDefaultsOnce() {
        SharedPreferences defaults = PreferenceManager.getDefaultSharedPreferences(app);
        open("30 days");
        assertEquals("1", defaults.getString("iptv_display_list", null));
        assertEquals("1", defaults.getString("vod_display_list", null));
        assertFalse(prefs().getBoolean("FIRST", true));

        defaults.edit().putString("iptv_display_list", "2").commit();
        open("30 days");
        assertEquals("2", defaults.getString("iptv_display_list", null));
    }

    @Test
    public void vpnIconShowsOnlyWithAVpnUrlAndFollowsVpnStatus() {
        prefs().edit().remove("VPN_URL").commit();
        assertEquals(View.GONE, open("30 days").findViewById(R.id.rl_vpn_status).getVisibility());

        prefs().edit().putString("VPN_URL", "vpn").putBoolean("VPN_STATUS", true).commit();
        Menu menu = open("30 days");
        assertEquals(View.VISIBLE, menu.findViewById(R.id.rl_vpn_status).getVisibility());
        assertEquals(VPN_ON, vpnIcon(menu));

        prefs().edit().putBoolean("VPN_STATUS", false).commit();
        assertEquals(VPN_OFF, vpnIcon(open("30 days")));
    }
}
