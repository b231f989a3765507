package com.obviro.adclient.model;

/**
 * One promoted app, filled either from the ad server's lists (AdManager) or from the built-in
 * arrays (NativeAds). Where callers read one value under two names, both names read one field.
 */
public class AdItem {
    private String url;
    /** Image url of a server ad; its last path segment is the cached file's name. */
    private String image;
    /** 0 for an end ad, 1 for an interstitial ad. */
    private int type;
    private String packageName;
    /** Title of a built-in ad or name of a server ad. */
    private String name;
    /** The ad's tag (server) or referral (built-in), sent as utm_medium. */
    private String utmMedium;
    /** Drawable of a built-in ad; -1 when there is none. */
    private int imageId = -1;
    private boolean selected;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getImage() {
        return image;
    }

    /**
     * getImage, getImageUrl and getIconFileName all return the one image field.
     */
    public String getImageUrl() {
        return image;
    }

    public String getIconFileName() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getAdType() {
        return type;
    }

    /**
     * Read back through getAdType.
     */
    public void setType(int type) {
        this.type = type;
    }

    public String getPackageName() {
        return packageName;
    }

    /**
     * Read back through getPackageName.
     */
    public void setPackage(String packageName) {
        this.packageName = packageName;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * setName and setTitle write the same field, so the last call wins.
     */
    public void setTitle(String title) {
        this.name = title;
    }

    public String getUtmMedium() {
        return utmMedium;
    }

    public String getReferrer() {
        return utmMedium;
    }

    /**
     * setAdName and setReferrer write the same field, so the last call wins.
     */
    public void setAdName(String adName) {
        this.utmMedium = adName;
    }

    public void setReferrer(String referrer) {
        this.utmMedium = referrer;
    }

    public int getImageId() {
        return imageId;
    }

    public int getIconResId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    /**
     * hasImageId and isBuiltIn are the same test. Only an item given an imageId other than -1
     * counts as built-in.
     */
    public boolean hasImageId() {
        return imageId != -1;
    }

    public boolean isBuiltIn() {
        return imageId != -1;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
