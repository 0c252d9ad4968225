package com.weldatia;

import static com.weldatia.Activation.idle;
import static com.weldatia.Activation.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.Build;
import android.os.SystemClock;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import backend.Backend;

import com.weldatia.ui.Menu;
import com.weldatia.ui.Settings;
import com.weldatia.ui.Update;
import com.weldatia.ui.VpnScreen;
import com.weldatia.util.ActivityRunOnStartup;
import com.weldatia.util.Global;

import de.blinkt.openvpn.core.OpenVPNService;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

/** Boot start, Intro, Update (the licence check), Settings and VpnScreen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    Application app;
    Backend backend;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        backend = Backend.start();
        System.setProperty("licence.host", backend.url("/auth"));
        OpenVPNService.setDefaultStatus();
        ShadowVpnService.setPrepareResult(null); // the VPN consent given before
    }

    @After
    public void tearDown() {
        System.clearProperty("licence.host");
        Activation.stop(backend);
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The five extras Menu hands on, as Activation.extras puts them. */
    static void assertIdentity(Intent intent) {
        Intent expected = Activation.extras(new Intent());
        for (String key : new String[]{"ACTIVECODE", "UID", "SERIAL", "MODEL", "MSG"}) {
            assertEquals(key, expected.getStringExtra(key), intent.getStringExtra(key));
        }
    }

    SharedPreferences prefs() {
        return app.getSharedPreferences("MyPrefsNew", 0);
    }

    @Test
    public void bootStartsIntroOnlyWithAutoLauncher2() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertNull(shadowOf(app).getNextStartedActivity());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("auto_launcher_list", "2").commit();
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(Intro.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        new ActivityRunOnStartup().onReceive(app, new Intent(Intent.ACTION_MAIN));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void launcherStartsIntroWhichShowsVersionAndEnterOpensUpdate() {
        prefs().edit().putString("LANGUAGE", "fr").commit();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Intro.class.getName(), launch.getComponent().getClassName());
        Intro intro = Robolectric.buildActivity(Intro.class, launch).setup().get();

        assertEquals("Version 1.0", text(intro, R.id.versionTV));
        assertEquals("android.resource://com.weldatia/2131755009",
                shadowOf((VideoView) intro.findViewById(R.id.videoView)).getVideoURIString());
        assertEquals("fr", Locale.getDefault().getLanguage());

        intro.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals(Update.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
        assertTrue(intro.isFinishing());
    }

    @Test
    public void introTouchReleaseAndVideoEndOpenUpdate() {
        Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
        long now = SystemClock.uptimeMillis();
        intro.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        assertNull(shadowOf(intro).getNextStartedActivity());
        intro.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
        assertEquals(Update.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());

        intro = Robolectric.buildActivity(Intro.class).setup().get();
        shadowOf((VideoView) intro.findViewById(R.id.videoView)).getOnCompletionListener().onCompletion(null);
        assertEquals(Update.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    /** The licence queries the stand-in received, decrypted with the app's own keys. */
    String asked() throws Exception {
        Global global = (Global) app;
        StringBuilder asked = new StringBuilder();
        for (String request : backend.requests()) {
            asked.append(Global.aesDecrypt(global.decodeBase64(request.replace("/auth?", "")),
                    global.getAesKeyHash(), global.getAesIvHash())).append('\n');
        }
        return asked.toString();
    }

    static boolean refused(Update update) {
        return text(update, R.id.update_status).contains("refused");
    }

    Update activate(String code) {
        Update update = Robolectric.buildActivity(Update.class).setup().get();
        ((EditText) update.findViewById(R.id.activation_code)).setText(code);
        update.findViewById(R.id.activate).performClick();
        waitFor(() -> !text(update, R.id.update_status).equals(update.getString(R.string.update_checking)));
        return update;
    }

    @Test
    public void updateSendsTheCodeAndShowsTheRefusal() throws Exception {
        Update update = activate("123456");
        assertTrue(refused(update));
        assertEquals("123456*" + Build.SERIAL + "*" + Build.MODEL + "*1ECCAAAB\n", asked());
        assertNull(shadowOf(update).getNextStartedActivity());
        assertFalse(update.isFinishing());
        assertEquals("", prefs().getString("CHECK", ""));
    }

    @Test
    public void updateRefusesAnEmptyCodeAndResendsTheStoredOne() throws Exception {
        assertTrue(refused(activate("")));

        prefs().edit().putString("HASH", "654321").commit();
        Update again = Robolectric.buildActivity(Update.class).setup().get();
        waitFor(() -> refused(again));
        assertTrue(asked().endsWith("\n654321*" + Build.SERIAL + "*" + Build.MODEL + "*1ECCAAAB\n"));
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void updateWithoutAnswerSaysSo() {
        System.setProperty("licence.host", "http://127.0.0.1:1/");
        Update update = activate("123456");
        assertEquals(update.getString(R.string.update_no_server), text(update, R.id.update_status));
        assertNull(shadowOf(update).getNextStartedActivity());
    }

    @Test
    public void settingsWritesTheListValuesAndItsVpnItemOpensVpnScreen() {
        Settings settings = Robolectric.buildActivity(Settings.class, Activation.extras(new Intent())).setup().get();
        settings.getListView().performItemClick(null, 1, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(dialog).clickOnItem(1);
        dialog.dismiss(); // the dismiss ListPreference posts to the dialog's view, which Robolectric leaves queued
        idle();
        assertEquals("2", PreferenceManager.getDefaultSharedPreferences(app).getString("curent_time_list", "1"));
        // each key the app reads offers the value it compares or writes
        String[] compared = {"auto_launcher_list", "2", "mode_list", "3", "security_list", "1", "epg_list", "0",
                "time_list", "1", "iptv_display_list", "1", "vod_display_list", "1"};
        for (int i = 0; i < compared.length; i += 2) {
            ListPreference list = (ListPreference) settings.findPreference(compared[i]);
            assertTrue(compared[i], Arrays.asList(list.getEntryValues()).contains(compared[i + 1]));
        }

        settings.getListView().performItemClick(null, 8, 8);
        Intent started = shadowOf(settings).getNextStartedActivity();
        assertEquals(VpnScreen.class.getName(), started.getComponent().getClassName());
        assertEquals("START", started.getStringExtra("VPN_PARAM"));
        assertIdentity(started);

        prefs().edit().putBoolean("VPN_STATUS", true).commit();
        settings.getListView().performItemClick(null, 8, 8);
        assertEquals("STOP", shadowOf(settings).getNextStartedActivity().getStringExtra("VPN_PARAM"));
    }

    void writeProfile(String text) throws IOException {
        try (FileWriter writer = new FileWriter(new File(app.getFilesDir(), "profile.ovpn"))) {
            writer.write(text);
        }
    }

    VpnScreen vpn(String param) {
        VpnScreen screen = Robolectric.buildActivity(VpnScreen.class,
                Activation.extras(new Intent()).putExtra("VPN_PARAM", param)).setup().get();
        idle();
        return screen;
    }

    /** The Menu the screen opened, with the five extras. */
    static Menu menu(Activity screen) {
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(Menu.class.getName(), intent.getComponent().getClassName());
        assertIdentity(intent);
        return Robolectric.buildActivity(Menu.class, intent).setup().get();
    }

    @Test
    public void vpnScreenStartsAndStopsTheVpnThenOpensMenu() throws Exception {
        writeProfile("client\nremote 127.0.0.1 1194\n");
        Activation.write(app, backend);
        prefs().edit().putString("VPN_URL", "vpn").commit();
        VpnScreen screen = vpn("START");
        assertEquals("CONNECTED", OpenVPNService.getStatus());
        assertTrue(prefs().getBoolean("VPN_STATUS", false));
        assertTrue(prefs().getBoolean("VPN_ACTIVATION", false));
        assertEquals(MenuTest.VPN_ON, MenuTest.vpnIcon(menu(screen)));

        screen = vpn("STOP");
        assertFalse(prefs().getBoolean("VPN_STATUS", true));
        assertFalse(prefs().getBoolean("VPN_ACTIVATION", true));
        assertEquals(MenuTest.VPN_OFF, MenuTest.vpnIcon(menu(screen)));
    }

    @Test
    public void vpnScreenWithoutUsableProfileStaysOff() throws IOException {
        VpnScreen screen = vpn("START");
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Unable to connect"));
        assertFalse(prefs().getBoolean("VPN_STATUS", true));

        writeProfile("client\n");
        vpn("START");
        assertFalse(prefs().getBoolean("VPN_STATUS", true));
        assertEquals(Menu.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void vpnScreenStartsAfterTheConsent() throws IOException {
        writeProfile("client\nremote 127.0.0.1 1194\n");
        ShadowVpnService.setPrepareResult(new Intent("consent"));
        VpnScreen screen = vpn("START");
        assertEquals(Menu.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        Intent consent = shadowOf(screen).getNextStartedActivity();
        assertEquals("consent", consent.getAction());
        assertFalse(prefs().getBoolean("VPN_STATUS", false));

        shadowOf(screen).receiveResult(consent, Activity.RESULT_OK, null);
        idle();
        assertTrue(prefs().getBoolean("VPN_STATUS", false));
        assertEquals("CONNECTED", OpenVPNService.getStatus());
    }

    @Test
    public void vpnScreenShowsTheBroadcastState() {
        VpnScreen screen = vpn("STOP");
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("connectionState").putExtra("state", "WAIT"));
        idle();
        assertEquals("Waiting for server connection !!", ShadowToast.getTextOfLatestToast());
        LocalBroadcastManager.getInstance(app).sendBroadcast(new Intent("connectionState").putExtra("state", "RECONNECTING"));
        idle();
        assertEquals("Reconnecting...", ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
    }
}
