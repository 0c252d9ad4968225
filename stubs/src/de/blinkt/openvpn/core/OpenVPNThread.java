/*
 * Stand-in for ics-openvpn's OpenVPNThread (not served): no tunnel; stop() ends the stand-in
 * connection of OpenVPNService.
 */
package de.blinkt.openvpn.core;

public class OpenVPNThread {

    /** Returns false when no connection was up. */
    public static boolean stop() {
        return OpenVPNService.disconnect();
    }
}
