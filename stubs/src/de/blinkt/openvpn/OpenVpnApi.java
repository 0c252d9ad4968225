/*
 * Stand-in for ics-openvpn (not served): a plain replacement with no tunnel. startVpn checks the
 * inline profile for a server and then reports the connection states the real service would
 * broadcast, through OpenVPNService.
 */
package de.blinkt.openvpn;

import android.content.Context;
import android.os.RemoteException;

import de.blinkt.openvpn.core.OpenVPNService;

public class OpenVpnApi {

    public static void startVpn(Context context, String inlineConfig, String country, String userName, String password) throws RemoteException {
        if (inlineConfig == null || !inlineConfig.matches("(?s)(.*\n)?\\s*remote\\s+\\S+.*")) {
            throw new RemoteException("No server (remote) in the profile");
        }
        OpenVPNService.connect(context.getApplicationContext());
    }
}
