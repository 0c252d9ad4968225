package com.weldatia.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.weldatia.Intro;

public class ActivityRunOnStartup extends BroadcastReceiver {
	String autoLaunchMode;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Intro is opened after boot only when "auto_launcher_list" is "2"; the default is "1".
		autoLaunchMode = PreferenceManager.getDefaultSharedPreferences(context).getString("auto_launcher_list", "1");
		if(autoLaunchMode.equals("2")) {
			if(intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
				Intent i = new Intent(context, Intro.class);
				// A receiver context has no task, so NEW_TASK is required to start an activity.
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(i);
			}
		}
	}
}
