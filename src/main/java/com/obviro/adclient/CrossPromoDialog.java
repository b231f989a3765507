/*
 * Shows a promotion dialog that lists other apps as animated icons with their names, started by
 * calling show() with a host activity and a list of ad items. show() sizes the window to 90% of
 * the screen and asks pickLayout for a four-slot or nine-slot layout based on the list size. It
 * then has fillAds fill each slot whose icon is bundled in the app or already present in the
 * cache. Tapping an icon sends a view intent for that ad's URL, adding campaign parameters when
 * needed. The static animation is reloaded on every fillAds call and started on every filled icon.
 * Exit finishes the host activity, while cancel only closes the dialog.
 */
package com.obviro.adclient;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obviro.adclient.model.AdItem;

import java.io.File;
import java.util.List;
import java.util.Random;

public class CrossPromoDialog  {

	
	/**
	 * Loaded again by each fillAds call and shared by every icon filled in that call, so those
	 * icons animate in step; a later call overwrites the field.
	 */
	private static Animation iconAnimation;


	
	/**
	 * Returns a random layout from three nine-slot variants when nine or more ads are given, and
	 * otherwise from three four-slot variants; for example 8 ads picks a four-slot variant, while
	 * 9 or 12 ads pick a nine-slot one.
	 */
	private static int pickLayout(int numOfActiveAds){
		int layouts_4[] = {AdResourceIds.Layout.layout_ads_4_1, AdResourceIds.Layout.layout_ads_4_2, AdResourceIds.Layout.layout_ads_4_3};
		int layouts_9[] = {AdResourceIds.Layout.layout_ads_9_1, AdResourceIds.Layout.layout_ads_9_2, AdResourceIds.Layout.layout_ads_9_3};
	
	
		// A new Random is made on each call, and each of the three variants in the chosen group is
		// equally likely.
		Random random = new Random();
		if (numOfActiveAds >=9)
		   return layouts_9[random.nextInt(layouts_9.length)];
		else
		   return layouts_4[random.nextInt(layouts_4.length)];
	}
	
	/**
	 * Builds the dialog on the given activity and shows it; ads must be non-null, and the list
	 * order decides which slot each ad fills.
	 */
	public static void show(final Activity activity, final List<AdItem> ads){
		
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background means only the content layout is drawn, without the
		// default dialog background behind it.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Not cancelable, so the back key and outside touches do not close it; only the exit and
		// cancel buttons or an icon tap do.
		dialog.setCancelable(false);
		
		// Display size in pixels, used below to size the dialog window.
		final DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = (WindowManager) activity
				.getSystemService(Context.WINDOW_SERVICE);
		wm.getDefaultDisplay().getMetrics(dm);
		
		LayoutParams layoutParams = new LayoutParams();
		layoutParams.copyFrom(dialog.getWindow().getAttributes());
		// 90% of each screen dimension; for example a 1080 by 1920 display gives a 972 by 1728
		// window.
		layoutParams.width =(int) (0.9f * dm.widthPixels);
		layoutParams.height = (int) (0.9f * dm.heightPixels);

		dialog.show();
		
		// The sized attributes are applied after the first show(), replacing the defaults that
		// were copied into layoutParams.
		dialog.getWindow().setAttributes(layoutParams);
		
		// Content is set only here, so every findViewById lookup below must come after this line.
		dialog.setContentView(pickLayout(ads.size()));
		
		// Every layout that pickLayout can return must contain both buttons, because their click
		// listeners are set below without a null check.
		Button btnExitDlgOk = (Button) dialog.findViewById(AdResourceIds.Id.btn_exit);
		Button btnExitDlgCancel = (Button) dialog.findViewById(AdResourceIds.Id.btn_cancel);
		
		fillAds(dialog, ads);
		
		// The about view is optional, and a layout without it simply gets no listener.
		View aboutAds = dialog.findViewById(AdResourceIds.Id.about_ads);
		if (aboutAds != null)
			aboutAds.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens a fixed web address with whatever app handles a view intent, started
					// from the host activity.
					Uri googleMarketUri = Uri.parse("http://promo.example");
					Intent gotoMarketIntent = new Intent(Intent.ACTION_VIEW, googleMarketUri);
					activity.startActivity(gotoMarketIntent);
				}
			});
		
		
		// Exit closes the dialog and also finishes the host activity.
		btnExitDlgOk.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
						dialog.dismiss();
						activity.finish();
				}
				
			});
		
		// Cancel closes only the dialog and leaves the host activity running.
		btnExitDlgCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				  dialog.dismiss();
			}
		});
			
			dialog.show();
				
	}
	
	/**
	 * Picks one random icon animation, builds the campaign suffix from this app's package name,
	 * and then walks the ads in order, filling slot i+1 for each ad whose icon is bundled in the
	 * app or present in the cache.
	 */
	private static void fillAds(final Dialog dialog, final List<AdItem> ads){
		
		int animations[] = {AdResourceIds.Anim.wobble, 
		                   AdResourceIds.Anim.wobble_zoom,
		                   AdResourceIds.Anim.zoom_in_out};
		
		Random random = new Random();
		int animation_index = random.nextInt(animations.length);
		// One of the three animations is chosen with equal chance on each call and stored in the
		// static field used by every slot.
		iconAnimation = AnimationUtils.loadAnimation(dialog.getContext(), animations[animation_index]);
		
		PackageInfo packageInfo = null;
		String myApplicationId = null;
		// If the package lookup throws, the exception is swallowed and myApplicationId stays null,
		// so string concatenation writes the text null into the suffix.
		try {
			packageInfo = dialog.getContext().getPackageManager().getPackageInfo(dialog.getContext().getPackageName(), 0);
			myApplicationId = packageInfo.packageName;
		} catch (Exception e) {
		}
		
		// Campaign parameters appended to store links that carry no referrer yet
		final String referrerParams = "%26utm_content%3D"+myApplicationId+"%26utm_campaign%3Dpos_";
		
		// A single listener serves all nine icons by mapping the clicked view's id to the ad at
		// the same position, so icon k opens ads.get(k-1); the list must hold at least k ads for
		// icon k.
		View.OnClickListener onClickCrossPromoListener = new View.OnClickListener() {

			@Override
			public void onClick(View clicked) {

				
				if (clicked.getId() == AdResourceIds.Id.app_icon_1)
				{
				  // A URL that already contains the text referrer anywhere in it is opened
				  // unchanged.
				  if (ads.get(0).getUrl().contains("referrer"))
						dialog.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ads.get(0).getUrl())));
					else{
						// Example: with utm medium m and package name a, slot 1 appends
						// &referrer=utm_source%3Dcrosspromotionenddialog%26utm_medium%3Dm%26utm_content%3Da%26utm_campaign%3Dpos_1,
						// and because = and & are encoded as %3D and %26 the whole campaign string
						// stays one referrer value.
						String referrer = ads.get(0).getUrl()+"&referrer=utm_source%3Dcrosspromotionenddialog%26utm_medium%3D"+ads.get(0).getUtmMedium()+referrerParams+"1";
						
						dialog.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(referrer)));
                    }	
				
				// Closes the dialog after the view intent has started, whichever of the two
				// branches ran.
				dialog.dismiss();
				}
				else 
				if (clicked.getId() == AdResourceIds.Id.app_icon_2) {
					
					// Slots 2 to 9 repeat the slot 1 logic, using list index k-1 and position
					// digit k.
					if (ads.get(1).getUrl().contains("referrer"))
						dialog.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ads.get(1).getUrl())));
					else{
						String referrer = ads.get(1).getUrl()+"&referrer=utm_source%3Dcrosspromotionenddialog%26utm_medium%3D"+ads.get(1).getUtmMedium()+referrerParams+"2";
						
						dialog.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(referrer)));
                    }	
					
					dialog.dismiss();
				} else 
				if (clicked.getId() == AdResourceIds.Id.app_icon_3) {
					
					if (ads.get(2).getUrl().contains("referrer"))
						dialog.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ads.get(2).getUrl())));
					else{
						String referrer = ads.get(2).getUrl()+"&referrer=utm_source%3Dcrosspromotionenddialog%26utm_medium%3D"+ads.get(2).getUtmMedium()+referrerParams+"3";
						
						dialog.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(referrer)));
                    }	
					
					dialog.dismiss();
				} else 
				if (clicked.getId() == AdResourceIds.Id.app_icon_4) {
					
					if (ads.get(3).getUrl().contains("referrer"))
						dialog.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ads.get(3).getUrl())));
					else{
						String referrer = ads.get(3).getUrl()+"&referrer=utm_source%3Dcrosspromotionenddialog%26utm_medium%3D"+ads.get(3).getUtmMedium()+referrerParams+"4";
						
						dialog.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(referrer)));
		            }	
					
					dialog.dismiss();
				} else 
				if (clicked.getId() == AdResourceIds.Id.app_icon_5) {
					
					if (ads.get(4).getUrl().contains("referrer"))
						dialog.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ads.get(4).getUrl())));
					else{
						String referrer = ads.get(4).getUrl()+"&referrer=utm_source%3Dcrosspromotionenddialog%26utm_medium%3D"+ads.get(4).getUtmMedium()+referrerParams+"5";
						
						dialog.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(referrer)));
		            }	
					
					dialog.dismiss();
				} else 	
				if (clicked.getId() == AdResourceIds.Id.app_icon_6) {

					if (ads.get(5).getUrl().contains("referrer"))
						dialog.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ads.get(5).getUrl())));
					else{
						String referrer = ads.get(5).getUrl()+"&referrer=utm_source%3Dcrosspromotionenddialog%26utm_medium%3D"+ads.get(5).getUtmMedium()+referrerParams+"6";
						
						dialog.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(referrer)));
		            }	
					dialog.dismiss();
				}else 
				if (clicked.getId() == AdResourceIds.Id.app_icon_7) {

					if (ads.get(6).getUrl().contains("referrer"))
						dialog.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ads.get(6).getUrl())));
					else{
						String referrer = ads.get(6).getUrl()+"&referrer=utm_source%3Dcrosspromotionenddialog%26utm_medium%3D"+ads.get(6).getUtmMedium()+referrerParams+"7";
						
						dialog.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(referrer)));
	                }	
					dialog.dismiss();
				}else 
				if (clicked.getId() == AdResourceIds.Id.app_icon_8) {

						if (ads.get(7).getUrl().contains("referrer"))
							dialog.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ads.get(7).getUrl())));
						else{
							String referrer = ads.get(7).getUrl()+"&referrer=utm_source%3Dcrosspromotionenddialog%26utm_medium%3D"+ads.get(7).getUtmMedium()+referrerParams+"8";
							
						   dialog.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(referrer)));
		                }	
						dialog.dismiss();
				}else
				if (clicked.getId() == AdResourceIds.Id.app_icon_9) {

							if (ads.get(8).getUrl().contains("referrer"))
								dialog.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ads.get(8).getUrl())));
							else{
								String referrer = ads.get(8).getUrl()+"&referrer=utm_source%3Dcrosspromotionenddialog%26utm_medium%3D"+ads.get(8).getUtmMedium()+referrerParams+"9";
								
							   dialog.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(referrer)));
			                }	
							dialog.dismiss();
				}
			  }
		};
		
		
        int count = ads.size();
		for (int i=0; i < ads.size(); i++) {
			  // A slot is filled only when the ad is built-in, or when its cached icon path is
			  // non-null and the file at that path exists.
			  if ((ads.get(i).isBuiltIn()) || 
					  (AdManager.getCachedPath(AdManager.endAdsDir, ads.get(i).getIconFileName()) != null && new File(AdManager.getCachedPath(AdManager.endAdsDir, ads.get(i).getIconFileName())).exists()))
			  {
			    Log.v("KM", "Resource ="+ads.get(i).getIconResId());
			    Uri adImageUri = null;
			    // Cached ads get a URI from the file path, while built-in ads keep a null URI and
			    // rely on their resource id instead.
			    if (!ads.get(i).isBuiltIn())
			    	adImageUri = Uri.parse(AdManager.getCachedPath(AdManager.endAdsDir, ads.get(i).getIconFileName()));
			    // For a built-in ad this check needs an icon resource id other than -1; a cached
			    // ad always passes because parsing a non-null path gives a non-null URI.
			    if ((adImageUri != null) || (ads.get(i).getIconResId() != -1))
			    {
			    	// Raised once for each filled slot and read only by the check after the loop.
			    	count++;
			    	// Position i+1 selects the slot, so a tenth ad or any later one matches no
			    	// case and is skipped; if the chosen layout lacks a slot, findViewById returns
			    	// null, and the exception that follows is caught and logged.
			    	switch (i+1) {
					case 1:
						try {
							ImageView image = (ImageView) dialog.findViewById(AdResourceIds.Id.app_icon_1);
							image.setVisibility(View.VISIBLE);
							
							// Built-in icons are loaded from resources, and cached icons from the
							// file URI.
							if (ads.get(i).isBuiltIn())
							   image.setImageResource(ads.get(i).getIconResId());
							else 
								image.setImageURI(adImageUri);
							
							// Every filled icon starts the same shared Animation instance.
							image.startAnimation(iconAnimation);
						    // The icon becomes clickable only once its slot is filled, so empty
						    // slots never reach the shared listener.
						    image.setOnClickListener(onClickCrossPromoListener);
						    
						    // The name label is made visible and given the ad's name only for
						    // filled slots.
						    TextView name = (TextView) dialog.findViewById(AdResourceIds.Id.app_name_1);
						    name.setVisibility(View.VISIBLE);
							name.setText(ads.get(i).getName());
						
						} catch (Exception e) {
						   Log.v("KM", "can't make ad 1 visible");	
						}
						break;
					case 2:
						try {
							ImageView image = (ImageView) dialog.findViewById(AdResourceIds.Id.app_icon_2);
							image.setVisibility(View.VISIBLE);
							
							if (ads.get(i).isBuiltIn())
							   image.setImageResource(ads.get(i).getIconResId());
							else
								image.setImageURI(adImageUri);
							
							image.startAnimation(iconAnimation);
							
						    image.setOnClickListener(onClickCrossPromoListener);
							
							TextView name = (TextView) dialog.findViewById(AdResourceIds.Id.app_name_2);
						    name.setVisibility(View.VISIBLE);
							name.setText(ads.get(i).getName());
						} catch (Exception e) {
							Log.v("KM", "can't make ad 2 visible");	
						}
						break;	
					case 3:
						try {
							ImageView image = (ImageView) dialog.findViewById(AdResourceIds.Id.app_icon_3);
							image.setVisibility(View.VISIBLE);
							if (ads.get(i).isBuiltIn())
							   image.setImageResource(ads.get(i).getIconResId());
							else
								image.setImageURI(adImageUri);
							
							image.startAnimation(iconAnimation);
							
						    image.setOnClickListener(onClickCrossPromoListener);
							
						    TextView name = (TextView) dialog.findViewById(AdResourceIds.Id.app_name_3);
						    name.setVisibility(View.VISIBLE);
							name.setText(ads.get(i).getName());
						} catch (Exception e) {
							Log.v("KM", "can't make ad 3 visible");
						} 
						break;
					case 4:
						try {
							ImageView image = (ImageView) dialog.findViewById(AdResourceIds.Id.app_icon_4);
							image.setVisibility(View.VISIBLE);
							if (ads.get(i).isBuiltIn())
							   image.setImageResource(ads.get(i).getIconResId());
							else
								image.setImageURI(adImageUri);
							
							image.startAnimation(iconAnimation);
							
						    image.setOnClickListener(onClickCrossPromoListener);
							
						    TextView name = (TextView) dialog.findViewById(AdResourceIds.Id.app_name_4);
						    name.setVisibility(View.VISIBLE);
							name.setText(ads.get(i).getName());
						} catch (Exception e) {
							Log.v("KM", "can't make ad 4 visible");
						}
						break;	
					case 5:
						try {
							ImageView image = (ImageView) dialog.findViewById(AdResourceIds.Id.app_icon_5);
							image.setVisibility(View.VISIBLE);
							if (ads.get(i).isBuiltIn())
							   image.setImageResource(ads.get(i).getIconResId());
							else
								image.setImageURI(adImageUri);
							
							image.startAnimation(iconAnimation);
							
						    image.setOnClickListener(onClickCrossPromoListener);
						    
						    TextView name = (TextView) dialog.findViewById(AdResourceIds.Id.app_name_5);
						    name.setVisibility(View.VISIBLE);
							name.setText(ads.get(i).getName());
						} catch (Exception e) {
							Log.v("KM", "can't make ad 5 visible");	
						}
						break;
					case 6:
						try {
							ImageView image = (ImageView) dialog.findViewById(AdResourceIds.Id.app_icon_6);
							image.setVisibility(View.VISIBLE);
							if (ads.get(i).isBuiltIn())
							   image.setImageResource(ads.get(i).getIconResId());
							else
								image.setImageURI(adImageUri);
							
							image.startAnimation(iconAnimation);
							
						    image.setOnClickListener(onClickCrossPromoListener);
						    
						    TextView name = (TextView) dialog.findViewById(AdResourceIds.Id.app_name_6);
						    name.setVisibility(View.VISIBLE);
							name.setText(ads.get(i).getName());
						} catch (Exception e) {
							Log.v("KM", "can't make ad 6 visible");
						} 
						break;	
					case 7:
						try {
							ImageView image = (ImageView) dialog.findViewById(AdResourceIds.Id.app_icon_7);
							image.setVisibility(View.VISIBLE);
							if (ads.get(i).isBuiltIn())
								 image.setImageResource(ads.get(i).getIconResId());
							  else
						         image.setImageURI(adImageUri);
							
							image.startAnimation(iconAnimation);
							
						    image.setOnClickListener(onClickCrossPromoListener);
						    
						    TextView name = (TextView) dialog.findViewById(AdResourceIds.Id.app_name_7);
						    name.setVisibility(View.VISIBLE);
							name.setText(ads.get(i).getName());
						} catch (Exception e) {
							Log.v("KM", "can't make ad 7 visible");
						}
						break;
					case 8:
						try {
							ImageView image = (ImageView) dialog.findViewById(AdResourceIds.Id.app_icon_8);
							image.setVisibility(View.VISIBLE);
							if (ads.get(i).isBuiltIn())
							   image.setImageResource(ads.get(i).getIconResId());
							else
								image.setImageURI(adImageUri);
							
							image.startAnimation(iconAnimation);
							
						    image.setOnClickListener(onClickCrossPromoListener);
						    
						    TextView name = (TextView) dialog.findViewById(AdResourceIds.Id.app_name_8);
						    name.setVisibility(View.VISIBLE);
							name.setText(ads.get(i).getName());
						} catch (Exception e) {
							Log.v("KM", "can't make ad 8 visible");
						}
						break;	
					case 9:
						try {
							ImageView image = (ImageView) dialog.findViewById(AdResourceIds.Id.app_icon_9);
							image.setVisibility(View.VISIBLE);
							if (ads.get(i).isBuiltIn())
							   image.setImageResource(ads.get(i).getIconResId());
							else
								image.setImageURI(adImageUri);
							
							image.startAnimation(iconAnimation);
							
						    image.setOnClickListener(onClickCrossPromoListener);
						    
						    TextView name = (TextView) dialog.findViewById(AdResourceIds.Id.app_name_9);
						    name.setVisibility(View.VISIBLE);
							name.setText(ads.get(i).getName());
						} catch (Exception e) {
							Log.v("KM", "can't make ad 9 visible");
						}
						break;	
					
			    	}
			    	
			    	
			    }	  
			  }
		  }
		// count starts at the list size, so this dismisses whenever the list is not empty
		if (count != 0)
			dialog.dismiss();
	  }
	
}
