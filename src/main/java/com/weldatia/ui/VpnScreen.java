package com.weldatia.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.VpnService;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import launch.VpnLauncher;

import com.weldatia.R;

import app.media.VpnStateHolder;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.OpenVPNThread;
import de.blinkt.openvpn.core.VpnStatus;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import connectivity.InternetChecker;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Starts or stops the VPN depending on the "VPN_PARAM" extra, then opens Menu with the same
 * identity extras in either case.
 */
public class VpnScreen  extends Activity {
	boolean connected;
	String action, activeCode, uid, serial, model, message;
	InternetChecker internetChecker;
	VpnStateHolder vpnHelper;
	OpenVPNService vpnService;
	OpenVPNThread vpnThread;
	VpnLauncher vpnLauncher;

	/**
	 * Starts the profile directly only when VPN permission is already granted; otherwise the
	 * consent dialog is launched with request code 1.
	 */
	private void prepareVpn() {
		if (hasInternetConnection()) {
			// Ask for the VPN permission if it has not been granted yet
			Intent intent = VpnService.prepare(this.getBaseContext());

			if (intent != null) {

				startActivityForResult(intent, 1);
			} else
				startVpnFromProfile();

		} else {
			Toast.makeText(this.getBaseContext(), "You have no internet connection !!", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Both preference flags become true only after startProfile returns without an exception. A
	 * missing profile file raises IOException, and both flags are set false; connected is left
	 * unchanged on failure.
	 */
	private void startVpnFromProfile() {

		try {
			String path = getBaseContext().getFilesDir().getPath() + "/profile.ovpn";
			FileInputStream in = new FileInputStream(path);
			InputStreamReader input = new InputStreamReader(in);
			BufferedReader buff = new BufferedReader(input);
			String line = "";
			String ovpnText = "";
			while((line = buff.readLine()) != null) {
				// readLine strips line terminators, so each line gets "\n" back to keep the
				// profile's line structure.
				ovpnText += line + "\n";

			}
			buff.readLine();

			VpnLauncher.startProfile(getBaseContext(), ovpnText, null, null, null);
			Toast.makeText(getBaseContext(), "Starting ...", Toast.LENGTH_SHORT).show();
			this.saveVpnStatusFlag(true);
			connected = true;
			this.saveActivationFlag(true);
		} catch (IOException e) {
			this.saveVpnStatusFlag(false);
			Toast.makeText(getBaseContext(), "Unable to connect: " + e.getMessage(), Toast.LENGTH_LONG).show();
			this.saveActivationFlag(false);
			e.printStackTrace();
		} catch (RemoteException e) {
			this.saveVpnStatusFlag(false);
			Toast.makeText(getBaseContext(), "Unable to connect: " + e.getMessage(), Toast.LENGTH_LONG).show();
			this.saveActivationFlag(false);
			e.printStackTrace();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 is the VPN consent dialog of prepareVpn; once accepted the profile starts.
		if (requestCode == 1 && resultCode == RESULT_OK) startVpnFromProfile();
	}

	// ************************* Custom Part ****************
	public boolean hasInternetConnection() {
		return internetChecker.isConnected(this.getBaseContext());
	}

	public void refreshVpnState() {
		String state = OpenVPNService.getStatus();
		this.handleVpnState(state);
	}

	/**
	 * A null status is ignored, and unlisted statuses do nothing. Only DISCONNECTED and CONNECTED
	 * change the connected field.
	 */
	public void handleVpnState(String status) {
		if (status != null) {
			switch (status) {

				case "DISCONNECTED":
					connected = false;
					OpenVPNService.setDefaultStatus();
					break;
				case "WAIT":
					Toast.makeText(getBaseContext(), "Waiting for server connection !!", Toast.LENGTH_SHORT).show();
					break;
				case "AUTH":
					Toast.makeText(getBaseContext(), "Server authenticating!!", Toast.LENGTH_SHORT).show();
					// Stores the current objects in the shared holder so a later onCreate can read
					// them back.
					vpnHelper.setConfig(vpnLauncher);
					vpnHelper.setService(vpnService);
					vpnHelper.setThread(vpnThread);
					break;
				case "RECONNECTING":
					Toast.makeText(getBaseContext(), "Reconnecting...", Toast.LENGTH_SHORT).show();
					break;
				case "CONNECTED":
					connected = true;
					break;
				case "NONETWORK":

					break;
			}
		}


	}


	/**
	 * The flags are cleared only after OpenVPNThread.stop() returns. If it throws, both flags are written as
	 * true and false is returned.
	 */
	public boolean stopVpn() {
		try {
			OpenVPNThread.stop();
			connected = false;
			Toast.makeText(getBaseContext(), "Disconnect Successfully", Toast.LENGTH_SHORT).show();
			this.saveActivationFlag(false);
			this.saveVpnStatusFlag(false);
		} catch (Exception e) {
			this.saveActivationFlag(true);
			this.saveVpnStatusFlag(true);
			Toast.makeText(getBaseContext(), "Cannot disconnect : " + e.getMessage(), Toast.LENGTH_SHORT).show();

			e.printStackTrace();
			return false;
		}
		return true;
	}

	BroadcastReceiver stateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The state and the statistics are handled in separate try blocks so a failure in one
			// still lets the other run.
			try{
				String state = intent.getStringExtra("state");
				handleVpnState(state);
			}catch (Exception e)
			{
				e.printStackTrace();
			}
			try {
				String duration = intent.getStringExtra("duration");
				String lastPacketReceive = intent.getStringExtra("lastPacketReceive");
				String byteIn = intent.getStringExtra("byteIn");
				String byteOut = intent.getStringExtra("byteOut");

				// Missing extras get placeholder values so the log lines never print "null".
				if (duration == null) duration = "00:00:00";
				if (lastPacketReceive == null) lastPacketReceive = "0";
				if (byteIn == null) byteIn = " ";
				if (byteOut == null) byteOut = " ";
				logStatus(duration, lastPacketReceive, byteIn, byteOut);
			}catch (Exception e){
				e.printStackTrace();
			}

		}
	};

	public void logStatus(String duration, String lastPacketReceive, String byteIn, String byteOut) {
		Log.v("vpn_status: ", "Duration:" + duration);
		Log.v("vpn_status: ", "Packet Received:" + lastPacketReceive + " second ago");
		Log.v("vpn_status: ", "Bytes In::" + byteIn);
		Log.v("vpn_status: ", "Bytes Out:" + byteOut);
	}

	public void startVpn() {
		// The state is refreshed first so connected reflects the service before deciding whether
		// to prepare again.
		this.refreshVpnState();
		// Below API 23 no VPN is started at all.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			VpnStatus.initLogCache(getBaseContext().getCacheDir());
			if (!connected) this.prepareVpn();
		} else {
			Toast.makeText(getBaseContext(), "Can not activate VPN in your device", Toast.LENGTH_LONG).show();
		}
	}

	void saveActivationFlag(Boolean flag) {
		// Both flags live in "MyPrefsNew"; apply() writes asynchronously.
		SharedPreferences pref = getBaseContext().getSharedPreferences("MyPrefsNew", Context.MODE_PRIVATE); // 0 - for private mode
		SharedPreferences.Editor editor = pref.edit();

		editor.putBoolean("VPN_ACTIVATION", flag);
		editor.apply();
	}

	void saveVpnStatusFlag(Boolean flag) {
		SharedPreferences pref = getBaseContext().getSharedPreferences("MyPrefsNew", Context.MODE_PRIVATE); // 0 - for private mode
		SharedPreferences.Editor editor = pref.edit();

		editor.putBoolean("VPN_STATUS", flag);
		editor.apply();
	}

	// ************************* Activity methods ******************************

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.enter);

		Intent intent = this.getIntent();
		// getExtras() and "VPN_PARAM" must be present or this throws; any value other than "START"
		// takes the stop branch.
		action = intent.getExtras().getString("VPN_PARAM");
		activeCode = intent.getExtras().getString("ACTIVECODE");
		uid = intent.getExtras().getString("UID");
		serial = intent.getExtras().getString("SERIAL");
		model = intent.getExtras().getString("MODEL");
		message = intent.getExtras().getString("MSG");

		vpnHelper = VpnStateHolder.getInstance();
		vpnService = vpnHelper.getService();
		vpnThread = vpnHelper.getThread();
		vpnHelper.getConfig();
		internetChecker = new InternetChecker();
		if (action.equals("START")) {
			Toast.makeText(this.getBaseContext(), "START", Toast.LENGTH_SHORT).show();
			this.startVpn();

			// Menu opens right after the start request, without waiting for the connection result.
			Intent myIntent = new Intent(this.getBaseContext(), Menu.class);
			myIntent.putExtra("ACTIVECODE", activeCode);
			myIntent.putExtra("UID", uid);
			myIntent.putExtra("SERIAL", serial);
			myIntent.putExtra("MODEL", model);
			myIntent.putExtra("MSG", message);
			startActivity(myIntent);

		} else {
			Toast.makeText(this.getBaseContext(), "STOP", Toast.LENGTH_SHORT).show();
			this.stopVpn();
			Intent myIntent = new Intent(this.getBaseContext(), Menu.class);
			myIntent.putExtra("ACTIVECODE", activeCode);
			myIntent.putExtra("UID", uid);
			myIntent.putExtra("SERIAL", serial);
			myIntent.putExtra("MODEL", model);
			myIntent.putExtra("MSG", message);
			startActivity(myIntent);
		}

	}


	@Override
	protected void onResume() {
		super.onResume();
		// Receives "connectionState" local broadcasts; it is registered on each onResume and
		// removed in onStop.
		LocalBroadcastManager.getInstance(this.getBaseContext()).registerReceiver(stateReceiver, new IntentFilter("connectionState"));
	}

	@Override
	protected void onStop() {
		super.onStop();
		LocalBroadcastManager.getInstance(this.getBaseContext()).unregisterReceiver(stateReceiver);

	}

}
