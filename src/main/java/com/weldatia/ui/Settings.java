package com.weldatia.ui;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.weldatia.R;

/**
 * The settings the screens read from the default preferences (res/xml/settings), and the VPN item,
 * which opens VpnScreen to stop a running VPN or to start it.
 */
public class Settings extends PreferenceActivity {

    String activeCode, uid, serial, model, message;

    @Override
    @SuppressWarnings("deprecation")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.settings);

        activeCode = getIntent().getStringExtra("ACTIVECODE");
        uid = getIntent().getStringExtra("UID");
        serial = getIntent().getStringExtra("SERIAL");
        model = getIntent().getStringExtra("MODEL");
        message = getIntent().getStringExtra("MSG");

        findPreference("vpn").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                Intent intent = new Intent(Settings.this, VpnScreen.class);
                boolean vpnOn = getSharedPreferences("MyPrefsNew", MODE_PRIVATE).getBoolean("VPN_STATUS", false);
                intent.putExtra("VPN_PARAM", vpnOn ? "STOP" : "START");
                intent.putExtra("ACTIVECODE", activeCode);
                intent.putExtra("UID", uid);
                intent.putExtra("SERIAL", serial);
                intent.putExtra("MODEL", model);
                intent.putExtra("MSG", message);
                startActivity(intent);
                return true;
            }
        });
    }
}
