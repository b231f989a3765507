/*
 * Downloads ad images into local folders. cacheAdImages picks a folder for each item by its ad
 * type, creates the folder with a .nomedia marker when it is missing, and calls downloadToFile for
 * each image not yet on disk. Download errors are logged inside downloadToFile and never reach
 * cacheAdImages, so its result turns false only when something else in the loop throws.
 */
package com.obviro.adclient;

import android.content.Context;
import android.util.Log;

import com.obviro.adclient.model.AdItem;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

public class AdImageCache {
	
	/**
	 * Copies the URL's bytes to adfile in 1 KB chunks. Try-with-resources closes both streams even
	 * on failure, and any error is logged rather than thrown.
	 */
	private static void downloadToFile(String adimage,File adfile){
		try (
		    //Open a connection to that URL.
		    InputStream ins = new BufferedInputStream(new URL(adimage).openStream());

		    //this is the file where we will save the image.
		    FileOutputStream out = new FileOutputStream(adfile)) {

		    int bytesRead = 0;
		    byte[] buffer = new byte[1024];

		    while ((bytesRead = ins.read(buffer)) != -1)
		    {
		        out.write(buffer, 0, bytesRead);
		    }
		    out.flush();
		}catch(Exception ex){
			Log.e("KM", "Error while downloading to file", ex);
		}
	}

	public static boolean cacheAdImages(List<AdItem> items,Context context){
		boolean result = false;
		AdManager.createAdFolders();
		try{
		   String dir = null;
		   for(int i=0 ; i<items.size(); i++){
			 File path;
			 // Type 0 selects endAdsDir and type 1 selects adDir. Any other type keeps dir from
			 // the previous item. If the first item has such a type, dir is null and new File(dir)
			 // throws, which the catch below turns into a false result.
			 if(items.get(i).getAdType() == 0){
				 dir = AdManager.endAdsDir;
			 }
			 else if(items.get(i).getAdType() == 1){
				 dir = AdManager.adDir;
			 }
			 path = new File(dir);
		     if (!path.exists()) {
		         path.mkdirs();
		         // .nomedia tells the Android media scanner to leave this folder's images out of
		         // media listings. It is created only when the folder itself is new.
		         File nomedia = new File(path,".nomedia");
		         nomedia.createNewFile();
		     }
	         // The cached name is the URL's last path segment, so an image URL ending in
	         // /img/banner.png is stored as banner.png, and two URLs with the same final segment
	         // share one file.
	         File file = new File(items.get(i).getImageUrl());
	         String unique_filename = file.getName();
			 File adfile = new File(dir,unique_filename);
			 if(adfile == null || (!adfile.exists())){
				Log.v("KM","Path ="+dir+", File="+unique_filename);
			 	downloadToFile(items.get(i).getImageUrl(),adfile);
			 }
		   }
		   result = true;
		}
		catch(Exception ex){
			Log.e("KM","Error while storing endads images", ex);
			result = false;
		}
		return result;
	}
}
