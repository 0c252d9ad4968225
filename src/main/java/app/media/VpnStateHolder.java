/*
 * Holds one shared VpnConfig, OpenVPNService and OpenVPNThread for the whole process, so one class
 * can store them and another read them back. Each getter returns null until its setter has run.
 */
package app.media;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.OpenVPNThread;

import vpn.VpnConfig;

/**
 * Singleton pour partager l'état de la VPN entre différentes classes
 */
public class VpnStateHolder {
    private static VpnStateHolder instance;
    private VpnConfig config;
    private OpenVPNService service;
    private OpenVPNThread thread;

    private VpnStateHolder() {}

    /**
     * The instance is created on the first call. The method is synchronized so that threads racing
     * here get one instance.
     */
    public static synchronized VpnStateHolder getInstance() {
        if (instance == null) {
            instance = new VpnStateHolder();
        }
        return instance;
    }

    public void setConfig(VpnConfig config) {
        this.config = config;
    }

    public VpnConfig getConfig() {
        return config;
    }

    public void setService(OpenVPNService service) {
        this.service = service;
    }

    public OpenVPNService getService() {
        return service;
    }

    public void setThread(OpenVPNThread thread) {
        this.thread = thread;
    }

    public OpenVPNThread getThread() {
        return thread;
    }
}
