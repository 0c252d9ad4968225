package com.weldatia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.ui.PlayerView;
import com.weldatia.util.Global;

import java.io.UnsupportedEncodingException;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import backend.Backend;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * Test helper: writes the prefs that Update writes on an accepted activation, encrypted as their readers
 * decrypt them and pointing at the backend stand-in, so that tests begin behind the licence; runs the main
 * looper for the tests. A test class that extends it starts each test behind the licence on a new backend.
 */
public class Activation {
    public static final String CODE = "482915736021";
    public static final String UID = "9f3c2a7b";

    protected final Global app = (Global) RuntimeEnvironment.getApplication();
    protected Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = Backend.start();
        write(app, backend);
    }

    @After
    public void stopBackend() {
        stop(backend);
    }

    private static final String[] ENDPOINTS = {"CHECK", "/check", "AUTH", "/auth", "EVE", "/eve", "REP", "/rep",
            "SPORT", "/sport", "MI", "/mi", "EPS", "/eps"};
    private static final String[] IMAGES = {"l_bg_o", "l_bg_a", "l_settings", "l_vod", "l_iptv", "l_events", "l_audio",
            "l_exit", "l_radio", "l_quran", "l_movies", "l_series", "l_replay"};

    public static void write(Context context, Backend backend) throws UnsupportedEncodingException {
        Global global = (Global) context.getApplicationContext();
        SharedPreferences.Editor editor = context.getSharedPreferences("MyPrefsNew", Context.MODE_PRIVATE).edit();
        for (int i = 0; i < ENDPOINTS.length; i += 2) {
            put(editor, global, ENDPOINTS[i], backend.url(ENDPOINTS[i + 1]));
        }
        for (String image : IMAGES) {
            put(editor, global, image, backend.url("/img/" + image + ".png"));
        }
        put(editor, global, "K1", backend.k1());
        put(editor, global, "K2", backend.k2());
        editor.commit();
    }

    private static void put(SharedPreferences.Editor editor, Global global, String key, String value)
            throws UnsupportedEncodingException {
        editor.putString(key, global.encodeBase64(Global.aesEncrypt(value, global.getAesKeyHash(), global.getAesIvHash())));
    }

    /** The extras Menu puts on the screens it starts. */
    public static Intent extras(Intent intent) {
        return intent.putExtra("ACTIVECODE", CODE).putExtra("UID", UID).putExtra("SERIAL", "SN0001")
                .putExtra("MODEL", "TV Box").putExtra("MSG", "Credits: 30").putExtra("PACK_ID", "1");
    }

    /**
     * Ends a test: releases the player of each screen still shown and lets Glide's threads finish, as either
     * would otherwise post to the main looper while the next test starts, and lay out a screen of this one
     * before that test has its application; then stops the backend.
     */
    public static void stop(Backend backend) {
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) release(windows.getRootView(name));
        Glide.tearDown();
        backend.stop();
    }

    private static void release(View view) {
        if (view instanceof PlayerView && ((PlayerView) view).getPlayer() != null) {
            ((PlayerView) view).getPlayer().release();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) release(((ViewGroup) view).getChildAt(i));
        }
    }

    /** Runs what is due on the main looper, its clock standing still. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper with its clock moved on by that much. */
    public static void idle(Duration clock) {
        shadowOf(Looper.getMainLooper()).idleFor(clock);
    }

    /** Runs the main looper and the background for that long. */
    public static void pass(long millis) {
        long until = System.currentTimeMillis() + millis;
        waitFor(Duration.ofMillis(50), () -> System.currentTimeMillis() > until);
    }

    /** Waits for a download to fail (its "error_ep" log), then lets what follows it run. */
    public static void downloadFailed() {
        waitFor("the failed download", () -> !ShadowLog.getLogsForTag("error_ep").isEmpty());
        pass(500);
    }

    public static void waitFor(BooleanSupplier done) {
        waitFor("the condition", Duration.ZERO, done);
    }

    public static void waitFor(String what, BooleanSupplier done) {
        waitFor(what, Duration.ZERO, done);
    }

    public static void waitFor(Duration step, BooleanSupplier done) {
        waitFor("the condition", step, done);
    }

    /**
     * Runs the main looper, its clock moved on by step each round (zero: standing still), at least once and
     * until done holds; background tasks and the backend run meanwhile. Fails once both 15 s and 1000 rounds
     * have passed, the longest that the tests' own loops allowed.
     */
    public static void waitFor(String what, Duration step, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15000;
        for (int round = 0; ; round++) {
            if (step.isZero()) idle(); else idle(step);
            if (done.getAsBoolean()) return;
            assertTrue("timed out waiting for " + what, round < 1000 || System.currentTimeMillis() < end);
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
