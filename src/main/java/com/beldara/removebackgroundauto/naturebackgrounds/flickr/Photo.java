/*
 * Holds one search hit. The title and two image URLs are fixed at construction, and id and owner
 * are set afterwards; those two are used to build the photo's page link.
 */
package com.beldara.removebackgroundauto.naturebackgrounds.flickr;

public class Photo {
    /**
     * id and owner stay null until their setters run. parsePhotos sets both for every hit it
     * builds.
     */
    private String id;
    private String imageUrl;
    private String owner;
    private String thumbUrl;
    private String title;

    public Photo(String title, String thumbUrl, String imageUrl) {
        this.thumbUrl = thumbUrl;
        this.title = title;
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return this.title;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getThumbUrl() {
        return this.thumbUrl;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getId() {
        return this.id;
    }

    public String getOwner() {
        return this.owner;
    }
}
