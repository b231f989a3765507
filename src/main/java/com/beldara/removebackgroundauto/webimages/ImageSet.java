/*
 * Groups image entries with the base URL their relative paths are appended to.
 */
package com.beldara.removebackgroundauto.webimages;

import java.util.ArrayList;

public class ImageSet {
	public String baseUrl;
	public ArrayList<ImageEntry> images;
}
