package launch;

import android.content.Context;
import android.os.RemoteException;

import de.blinkt.openvpn.OpenVpnApi;

import vpn.VpnConfig;

/**
 * Starts an OpenVPN profile given as text through the OpenVPN library.
 */
public class VpnLauncher extends VpnConfig {

    public static void startProfile(Context context, String ovpnText, String country, String userName, String password) throws RemoteException {
        OpenVpnApi.startVpn(context, ovpnText, country, userName, password);
    }
}
