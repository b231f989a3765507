/*
 * Callback that receives a picked image's local path and optional page URL.
 */
package com.beldara.removebackgroundauto.tabswipenew;

public  interface ImagePickListener {
    void onImagePicked(String path, String pageUrl);
}
