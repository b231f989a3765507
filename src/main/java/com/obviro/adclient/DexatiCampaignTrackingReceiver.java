/*
 * Receives the install-referrer broadcast and passes any non-null referrer string on to
 * DexatiCampaignTrackingService.
 */
package com.obviro.adclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class DexatiCampaignTrackingReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String referrer = intent.getStringExtra("referrer");
        Log.i("KM", "onReceive: " + referrer);
        String action = intent.getAction();
        // Any other action, or a broadcast with no referrer, is ignored.
        if ("com.android.vending.INSTALL_REFERRER".equals(action)
				&& referrer != null) {
			Intent  campaignIntent = new Intent(context, DexatiCampaignTrackingService.class);
			campaignIntent.putExtra("referrer", referrer);
			context.startService(campaignIntent);
		}

	}


}
