package vpn;

/**
 * The VPN configuration kept in VpnStateHolder; VpnLauncher is the one kind the app has.
 */
public class VpnConfig {
}
