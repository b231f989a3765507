package com.beldara.removebackgroundauto;

/**
 * One saved picture in the creation galleries: the title shown under it and its file path.
 */
public class GalleryItem {

	/**
	 * Both fields are set once in the constructor, so an item never changes.
	 */
	private final String title;
	private final String path;

	public GalleryItem(String title, String path) {
		this.title = title;
		this.path = path;
	}

	public String getTitle() {
		return title;
	}

	public String getPath() {
		return path;
	}
}
