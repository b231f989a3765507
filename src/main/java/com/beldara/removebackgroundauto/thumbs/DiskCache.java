/*
 * Maps a URL to a file in a cache folder. The folder is "LazyList" on external storage when that
 * storage is mounted, and otherwise the app's internal cache directory; it is created in the
 * constructor if it is missing.
 */
package com.beldara.removebackgroundauto.thumbs;

import android.content.Context;

import java.io.File;

public class DiskCache {
    
    private File cacheDir;
    
    public DiskCache(Context context){
        //Find the dir to save cached images
        if (android.os.Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED))
            cacheDir=new File(android.os.Environment.getExternalStorageDirectory(),"LazyList");
        else
            cacheDir=context.getCacheDir();
        if(!cacheDir.exists())
            cacheDir.mkdirs();
    }
    
    /**
     * Names the file with the URL's decimal String.hashCode, so URLs with equal hashes map to the
     * same file. The returned file may not exist yet.
     */
    public File getCacheFile(String url) {
        String filename = String.valueOf(url.hashCode());
        File f = new File(cacheDir, filename);
        return f;
 
    }
    

}
