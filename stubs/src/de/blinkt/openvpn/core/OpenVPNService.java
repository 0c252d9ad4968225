/*
 * Stand-in for ics-openvpn's OpenVPNService (not served): no tunnel. It keeps the connection state
 * and sends each change as the local broadcast "connectionState" (extras state, duration,
 * lastPacketReceive, byteIn, byteOut), posted to the main thread as the real service does.
 */
package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Locale;

public class OpenVPNService {
    private static String status = "";
    private static Context context;
    private static long connectedAt;

    public static String getStatus() {
        return status;
    }

    public static void setDefaultStatus() {
        status = "";
    }

    public static void connect(Context appContext) {
        context = appContext;
        setStatus("AUTH");
        connectedAt = SystemClock.elapsedRealtime();
        setStatus("CONNECTED");
    }

    /** Ends the connection; false when none was up. */
    static boolean disconnect() {
        if (context == null || !status.equals("CONNECTED") && !status.equals("AUTH")) {
            return false;
        }
        setStatus("DISCONNECTED");
        return true;
    }

    private static void setStatus(String state) {
        status = state;
        long seconds = state.equals("CONNECTED") ? (SystemClock.elapsedRealtime() - connectedAt) / 1000 : 0;
        final Intent intent = new Intent("connectionState")
                .putExtra("state", state)
                .putExtra("duration", String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60))
                .putExtra("lastPacketReceive", "0")
                .putExtra("byteIn", "0")
                .putExtra("byteOut", "0");
        final Context target = context;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LocalBroadcastManager.getInstance(target).sendBroadcast(intent);
            }
        });
    }
}
