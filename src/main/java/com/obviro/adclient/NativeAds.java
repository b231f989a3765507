/*
 * Fills a cross-promotion strip of three or six slots with apps that are not installed on the
 * device, and separately loads a NativeExpressAdView into a given container. loadAds turns
 * parallel arrays into AdItem objects through buildAdItems and keeps them in the static adItems
 * list. addAdsToLayout then inflates the matching layout, and bindAdViews fills each slot's title,
 * image and click handler. Clicking a slot opens a store URL in a new task, with referrer tracking
 * parameters added unless the URL already carries them.
 */
package com.obviro.adclient;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obviro.adclient.model.AdItem;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;

import java.util.ArrayList;
import java.util.List;

public class NativeAds
{
	/**
	 * Holds the list built by the most recent loadAds call. It is null until loadAds runs and is
	 * replaced, not merged, on every call.
	 */
	public static List<AdItem> adItems = null;
	
	/**
	 * Walks the arrays by adsimageids.length, so adstitles, adsreferrers and adspackagenames must
	 * each be at least that long, or an ArrayIndexOutOfBoundsException escapes. An item is created
	 * only when getPackageInfo throws NameNotFoundException, so installed apps are dropped: with
	 * package a installed and b not, the result holds one item for b. Each item gets the store URL
	 * for its package and adsimageids[i] as its image.
	 */
	public static List<AdItem> buildAdItems(Application application,String adstitles[],
			String adsreferrers[],String adspackagenames[],Integer adsimageids[]){
		
		List<AdItem> adItems = new ArrayList<AdItem>();
		for(int i=0; i< adsimageids.length; i++){
    		try {
				application.getPackageManager().getPackageInfo(adspackagenames[i], 0);
			} catch (PackageManager.NameNotFoundException e) {
				// App not installed
				// Add item to items
				AdItem adItem = new AdItem();
				adItem.setTitle(adstitles[i]);
				adItem.setReferrer(adsreferrers[i]);
				adItem.setUrl("market://details?id="+adspackagenames[i]);
				adItem.setImageId(adsimageids[i]);
	 			adItems.add(adItem);
			}			
    	}
		
		
		return adItems;
	}
	/**
	 * Fills slots 1 to 3, plus 4 to 6 when adsCount is 6, from the items whose package is still
	 * not installed. Entry n of urls, titles and referrals belongs to slot n+1. Once any item has
	 * an image id, isbitmapids switches every slot to read bitmapids, so a list is expected to use
	 * resource images throughout or cached image URLs throughout. Cached images are always looked
	 * up under AdManager.endAdsDir.
	 */
	private static void bindAdViews(final Application application, View layout,final List<AdItem> items,
			int adsCount){
		
		// %26 and %3D are the URL-encoded & and =, which keeps these pairs inside the single
		// referrer parameter value. The slot number is appended after pos_ when the slot is
		// clicked.
		final String referrerParams = "%26utm_content%3D"+application.getPackageName()+"%26utm_campaign%3Dpos_";
		// Build Urls,Titles,Bitmaps List for items whose apps are not installed
		final List<String> urls = new ArrayList<String>();
		final List<String> referrals = new ArrayList<String>();
		final List<String> titles = new ArrayList<String>();
		final List<String> bitmaps = new ArrayList<String>();
		final List<Integer> bitmapids = new ArrayList<Integer>();
		boolean isbitmapids = false;
		for(int i=0; i< items.size(); i++){
    		AdItem item = items.get(i);
    		try {
				// Installed status is checked again here by package name, so lists passed straight
				// to addAdsToLayout are filtered as well.
				application.getPackageManager().getPackageInfo(item.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				// App not installed
				// build urls,titles,bitmaps
				referrals.add(item.getReferrer());
				urls.add(item.getUrl());
				titles.add(item.getTitle());
				if(item.hasImageId()){
					bitmapids.add(item.getImageId());
					isbitmapids = true;
				}
				else{
					bitmaps.add(item.getImageUrl());
				}
			}
    	}
		
		// Slot 1 is filled only when there is at least one entry and either resource images are in
		// use or the first image file is already cached. Short-circuiting means bitmaps.get(0) is
		// evaluated only when isbitmapids is false, which is exactly when bitmaps holds entries.
		// If the check fails, slot 1 keeps the inflated layout's content and gets no click
		// handler, while slots 2 to 6 are hidden instead.
		if((urls.size() > 0)&&  (isbitmapids||(AdManager.isCached(AdManager.endAdsDir,bitmaps.get(0))))){
			TextView adLabel1 = (TextView) layout.findViewById(AdResourceIds.Id.textLabel1);
    		adLabel1.setText(titles.get(0));
    		final ImageView adImage1 = (ImageView) layout.findViewById(AdResourceIds.Id.imageLabel1);
    		if(isbitmapids){
    			adImage1.setImageResource(bitmapids.get(0));
    		}
    		else{
    		   adImage1.setImageURI(Uri.parse(AdManager.getCachedPath(AdManager.endAdsDir,bitmaps.get(0))));
    		}
    		
    		
        	RelativeLayout ad1 = (RelativeLayout) layout.findViewById(AdResourceIds.Id.ad1);
        	
        	
    		ad1.setOnClickListener(new View.OnClickListener() {

  			@Override
  			public void onClick(View v) {
  				// A URL that already mentions referrer is opened unchanged, so tracking is not
  				// appended twice. Otherwise, for package com.example.game with referral abc in
  				// slot 1, the result is the store URL plus
  				// &referrer=utm_source%3Dcrosspromotionstartpage%26utm_medium%3Dabc%26utm_content%3D<this
  				// app's package>%26utm_campaign%3Dpos_1.
  				if(urls.get(0).contains("referrer")){
  					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urls.get(0)));
                  	// The activity is started from the application context rather than an
                  	// activity, and Android requires FLAG_ACTIVITY_NEW_TASK for that case.
                  	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  	application.getApplicationContext().startActivity(i);
  				}
  				else{
	  				String url = urls.get(0)+"&referrer=utm_source%3Dcrosspromotionstartpage%26utm_medium%3D"+
	  				referrals.get(0)+referrerParams+"1";
	  				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	              	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	              	application.getApplicationContext().startActivity(i);
  				}
  			}
    			
    		});
		}
    	
    	// Slots 2 and 3 are filled when enough entries exist and set to GONE otherwise, so the row
    	// collapses instead of showing empty placeholders. In each block, list index n and the
    	// pos_ suffix n+1 must stay matched across the label, image and click code.
    	if(urls.size() > 1){
        	TextView adLabel2 = (TextView) layout.findViewById(AdResourceIds.Id.textLabel2);
    		adLabel2.setText(titles.get(1));
    		ImageView adImage2 = (ImageView) layout.findViewById(AdResourceIds.Id.imageLabel2);
    		if(isbitmapids){
    			adImage2.setImageResource(bitmapids.get(1));
    		}
    		else{
    		   adImage2.setImageURI(Uri.parse(AdManager.getCachedPath(AdManager.endAdsDir,bitmaps.get(1))));
    		}         	
       	 	RelativeLayout ad2 = (RelativeLayout) layout.findViewById(AdResourceIds.Id.ad2);
    		ad2.setOnClickListener(new View.OnClickListener() {

  			@Override
  			public void onClick(View v) {
  				if(urls.get(1).contains("referrer")){
  					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urls.get(1)));
                  	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  	application.getApplicationContext().startActivity(i);
  				}
  				else{
	  				String url = urls.get(1)+"&referrer=utm_source%3Dcrosspromotionstartpage%26utm_medium%3D"+
	  				referrals.get(1)+referrerParams+"2";
	  				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	              	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	              	application.getApplicationContext().startActivity(i);
  				}
  			}
    			
    		});
    	}
    	else{
        	RelativeLayout ad2 = (RelativeLayout) layout.findViewById(AdResourceIds.Id.ad2);
 		    ad2.setVisibility(View.GONE);
    	}
    	
    	if(urls.size() > 2){
        	TextView adLabel3 = (TextView) layout.findViewById(AdResourceIds.Id.textLabel3);
    		adLabel3.setText(titles.get(2));
    		ImageView adImage3 = (ImageView) layout.findViewById(AdResourceIds.Id.imageLabel3);
    		if(isbitmapids){
    			adImage3.setImageResource(bitmapids.get(2));
    		}
    		else{
    			adImage3.setImageURI(Uri.parse(AdManager.getCachedPath(AdManager.endAdsDir,bitmaps.get(2))));
    		}    
    		RelativeLayout ad3 = (RelativeLayout) layout.findViewById(AdResourceIds.Id.ad3);
    		ad3.setOnClickListener(new View.OnClickListener() {

  			@Override
  			public void onClick(View v) {
  				if(urls.get(2).contains("referrer")){
  					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urls.get(2)));
                  	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                  	application.getApplicationContext().startActivity(i);
  				}
  				else{
	  				String url = urls.get(2)+"&referrer=utm_source%3Dcrosspromotionstartpage%26utm_medium%3D"+
	  				referrals.get(2)+referrerParams+"3";
	  				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	              	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	              	application.getApplicationContext().startActivity(i);
  				}
  			}
    			
    		});
    	}
    	else{
    		RelativeLayout ad3 = (RelativeLayout) layout.findViewById(AdResourceIds.Id.ad3);
 		    ad3.setVisibility(View.GONE);
    	}
    	// Slots 4 to 6 are touched only when adsCount is 6. With the three-slot layout these
    	// lookups are skipped entirely.
    	if(adsCount == 6){
    		
    		if(urls.size() > 3){
	        	TextView adLabel4 = (TextView) layout.findViewById(AdResourceIds.Id.textLabel4);
	    		adLabel4.setText(titles.get(3));
	    		ImageView adImage4 = (ImageView) layout.findViewById(AdResourceIds.Id.imageLabel4);
	    		if(isbitmapids){
	    			adImage4.setImageResource(bitmapids.get(3));
	    		}
	    		else{
	    		   adImage4.setImageURI(Uri.parse(AdManager.getCachedPath(AdManager.endAdsDir,bitmaps.get(3))));
	    		}    
	    		RelativeLayout ad4 = (RelativeLayout) layout.findViewById(AdResourceIds.Id.ad4);		   
	    		ad4.setOnClickListener(new View.OnClickListener() {
	
      			@Override
	  			public void onClick(View v) {
      				if(urls.get(3).contains("referrer")){
	  					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urls.get(3)));
	                  	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                  	application.getApplicationContext().startActivity(i);
	  				}
	  				else{
		  				String url = urls.get(3)+"&referrer=utm_source%3Dcrosspromotionstartpage%26utm_medium%3D"+
		  				referrals.get(3)+referrerParams+"4";
		  				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		              	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		              	application.getApplicationContext().startActivity(i);
	  				}
	  			}
	    			
	    		});
	    		
	    	}
	    	else{
	    		RelativeLayout ad4 = (RelativeLayout) layout.findViewById(AdResourceIds.Id.ad4);
	 		    ad4.setVisibility(View.GONE);
	    	}
	    	
	    	if(urls.size() > 4){
	        	TextView adLabel5 = (TextView) layout.findViewById(AdResourceIds.Id.textLabel5);
	    		adLabel5.setText(titles.get(4));
	    		ImageView adImage5 = (ImageView) layout.findViewById(AdResourceIds.Id.imageLabel5);
	    		if(isbitmapids){
	    			adImage5.setImageResource(bitmapids.get(4));
	    		}
	    		else{
	    		   adImage5.setImageURI(Uri.parse(AdManager.getCachedPath(AdManager.endAdsDir,bitmaps.get(4))));
	    		}
	    		RelativeLayout ad5 = (RelativeLayout) layout.findViewById(AdResourceIds.Id.ad5);		   
	    		ad5.setOnClickListener(new View.OnClickListener() {
	
      			@Override
	  			public void onClick(View v) {
      				if(urls.get(4).contains("referrer")){
	  					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urls.get(4)));
	                  	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                  	application.getApplicationContext().startActivity(i);
	  				}
	  				else{
		  				String url = urls.get(4)+"&referrer=utm_source%3Dcrosspromotionstartpage%26utm_medium%3D"+
		  				referrals.get(4)+referrerParams+"5";
		  				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		              	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		              	application.getApplicationContext().startActivity(i);
	  				}
	  			}
	    			
	    		});
	    		
	    	}
	    	else{
	    		RelativeLayout ad5 = (RelativeLayout) layout.findViewById(AdResourceIds.Id.ad5);
	 		    ad5.setVisibility(View.GONE);
	    	}
	    	
	    	// The sixth slot needs all six entries, which means six uninstalled apps.
	    	if(urls.size() > 5){
	        	TextView adLabel6 = (TextView) layout.findViewById(AdResourceIds.Id.textLabel6);
	    		adLabel6.setText(titles.get(5));
	    		ImageView adImage6 = (ImageView) layout.findViewById(AdResourceIds.Id.imageLabel6);
	    		if(isbitmapids){
	    			adImage6.setImageResource(bitmapids.get(5));
	    		}
	    		else{
	    		   adImage6.setImageURI(Uri.parse(AdManager.getCachedPath(AdManager.endAdsDir,bitmaps.get(5))));
	    		}
	    		RelativeLayout ad6 = (RelativeLayout) layout.findViewById(AdResourceIds.Id.ad6);		   
	    		ad6.setOnClickListener(new View.OnClickListener() {
	
      			@Override
	  			public void onClick(View v) {
      				if(urls.get(5).contains("referrer")){
	  					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(urls.get(5)));
	                  	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                  	application.getApplicationContext().startActivity(i);
	  				}
	  				else{
		  				String url = urls.get(5)+"&referrer=utm_source%3Dcrosspromotionstartpage%26utm_medium%3D"+
		  				referrals.get(5)+referrerParams+"6";
		  				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		              	i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		              	application.getApplicationContext().startActivity(i);
	  				}
	  			}
	    			
	    		});
	    		
	    	}
	    	else{
	    		RelativeLayout ad6 = (RelativeLayout) layout.findViewById(AdResourceIds.Id.ad6);
	 		    ad6.setVisibility(View.GONE);
	    	}
    	}
	}
	/**
	 * Requests an ad one unit smaller than w and h in each dimension, so w=320 and h=100 ask for
	 * 319 by 99. The ad unit id is resolved from adUnitKey. Any exception during setup is logged
	 * and swallowed, which can leave the container without the ad view.
	 */
	public static void loadNativeAd(Application application,LinearLayout layout,String adUnitKey,final int w, final int h){
		try {
		String adUnitId = AdHelper.getStringResource(application, adUnitKey);
		Log.v("KM","Loading nativead , w= "+w+" ,h= "+h);
	    final NativeExpressAdView nativeAdView = new NativeExpressAdView(application);
	    nativeAdView.setAdSize(new AdSize(w-1, h-1));
	    nativeAdView.setAdUnitId(adUnitId);
	    nativeAdView.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.v("KM","Loaded Native Ad , w= "+w+" ,h= "+h);
            }

            @Override
            public void onAdFailedToLoad(int errorcode) {
                // A failed load is reported through ErrorReportTask with the requested size and
                // the error code, besides being logged.
                super.onAdFailedToLoad(errorcode);
                Log.v("KM","Failed to load Native Ad , w= "+w+" ,h= "+h+", errorCode="+errorcode);
                ErrorReportTask task = new ErrorReportTask(application.getApplicationContext(), w, h, errorcode);
                task.execute();
            }

        });
	    AdRequest.Builder adRequestBuilder = new AdRequest.Builder();
	    layout.addView(nativeAdView);
        nativeAdView.loadAd(adRequestBuilder.build());
		}catch (Exception e) {
			Log.v("KM","Error loading native ad",e);
		}
	}
	
	/**
	 * Rebuilds adItems from the arrays, then renders them. When six or more slots are requested
	 * but at most three apps remain, the three-slot layout is used instead: adsCount 6 with 2
	 * items becomes 3. addAdsToLayout has layouts only for exactly 3 and 6, so other counts reach
	 * bindAdViews with no inflated layout.
	 */
	public static boolean loadAds(Application application,LinearLayout layout,int adsCount,
			String adstitles[],String adsreferrers[],String adspackagenames[],Integer adsimageids[]){
		adItems = buildAdItems(application, adstitles, adsreferrers, adspackagenames, adsimageids);
		if((adsCount >= 6) && (adItems.size() <= 3)){
			adsCount = 3;
		}
		return addAdsToLayout(application, layout, adItems,adsCount);
	}

	
	/**
	 * Inflates the three- or six-slot layout, binds it and appends it to layout, returning true
	 * whenever it completes. Inflating with a null root means the XML root's own layout parameters
	 * are not applied, and addView gives the view the container's defaults instead.
	 */
	public static boolean addAdsToLayout(final Application application, LinearLayout layout,final List<AdItem> items,
			final int adsCount){
		  View adsLayout = null;
    	  LayoutInflater layoutInflater
          = LayoutInflater.from(application.getApplicationContext());
    	  if(adsCount == 3){
    	     adsLayout = layoutInflater.inflate(AdResourceIds.Layout.adlibbottom3, null);
    	  }
    	  else if(adsCount == 6){
    		 adsLayout = layoutInflater.inflate(AdResourceIds.Layout.adlibbottom6, null); 
    	  }
    	  
    	  // Build each text and image item in an ad
    	  bindAdViews(application,adsLayout,items, adsCount);
    	  layout.addView(adsLayout);
		  return true;
	}
}
