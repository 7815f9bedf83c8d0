/*
 * Starts DictService on every broadcast it receives, after logging the call; the incoming intent
 * is never inspected.
 */
package com.drabetia.dictionary.english;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootStartUpReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedClass.appendLog("BootStartUpReceiver onReceive ");
		context.startService(new Intent(context, DictService.class));
		
	}

}
