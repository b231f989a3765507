/*
 * Pairs one image's thumbnail path with its full-image path, both appended to a base URL.
 */
package com.beldara.removebackgroundauto.webimages;

public class ImageEntry {
    public String thumbnailUrl;
    public String imageUrl;
}
