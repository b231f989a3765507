package com.beldara.removebackgroundauto.customgallery;

/**
 * Told which photo the user tapped in a gallery (GalleryController, and the web images tab).
 */
public interface GalleryListener {

	/** @param path absolute path of the picked image file */
	void onGallerySelected(String path);
}
