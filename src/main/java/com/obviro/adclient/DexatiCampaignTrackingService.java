/*
 * Background IntentService that takes the referrer extra from each intent and starts an
 * InstallTrackTask with it.
 */
package com.obviro.adclient;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public class DexatiCampaignTrackingService extends IntentService {

	/**
	 * The no-argument constructor lets the system create the service; the string names its worker
	 * thread.
	 */
	public DexatiCampaignTrackingService() {
		super("CampaignIntentService");
	}

	public DexatiCampaignTrackingService(String name) {
		super(name);
	}

    public void trackReferrer(Context context, Intent intent) {
	    // A missing extra passes null on to the task.
	    String referrer = intent.getStringExtra("referrer");
		new InstallTrackTask(context, referrer).execute();	
	}

	@Override
	public void onHandleIntent(Intent intent) {
        trackReferrer(this, intent);
	}
}
