/*
 * Stand-in for ics-openvpn's VpnStatus (not served): keeps the folder the library would cache its
 * log in; with no tunnel there is no log to write.
 */
package de.blinkt.openvpn.core;

import java.io.File;

public class VpnStatus {
    static File logCacheDir;

    public static void initLogCache(File cacheDir) {
        logCacheDir = cacheDir;
    }
}
