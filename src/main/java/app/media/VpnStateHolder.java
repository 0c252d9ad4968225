package app.media;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.m_2;

import vpn.VpnConfig;

/**
 * Singleton pour partager l'état de la VPN entre différentes classes
 */
public class VpnStateHolder {
    private static VpnStateHolder instance;
    private VpnConfig config;
    private OpenVPNService service;
    private m_2 profile;

    private VpnStateHolder() {}

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized VpnStateHolder getInstance() {
        if (instance == null) {
            instance = new VpnStateHolder();
        }
        return instance;
    }

    public void setConfig(VpnConfig config) {
        // The given config is not stored; getConfig() keeps returning the current value.
    }

    /**
     * Nothing in this class assigns config, so this returns null.
     */
    public VpnConfig getConfig() {
        return config;
    }

    public void setService(OpenVPNService service) {
        this.service = service;
    }

    public OpenVPNService getService() {
        return service;
    }

    public void setProfile(m_2 profile) {
        this.profile = profile;
    }

    public m_2 getProfile() {
        return profile;
    }
}
