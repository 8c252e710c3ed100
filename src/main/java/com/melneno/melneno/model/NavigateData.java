/*
 * One cross-promotion entry, filled by fastjson through the getters and setters, whose names match
 * the login answer's JSON keys.
 */
package com.melneno.melneno.model;

/**
 * One app of the game server's cross-promotion list, as the login answer gives it.
 */
public class NavigateData {
    /**
     * Tests match this against navigate_id in click reports to find the package.
     */
    private int id;
    private String package_name;
    /**
     * Only entries with a non-empty value here can be picked for the house interstitial.
     */
    private String banner_cover_url;
    private String pic_url;
    private String real_name;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    public String getBanner_cover_url() {
        return banner_cover_url;
    }

    public void setBanner_cover_url(String banner_cover_url) {
        this.banner_cover_url = banner_cover_url;
    }

    public String getPic_url() {
        return pic_url;
    }

    public void setPic_url(String pic_url) {
        this.pic_url = pic_url;
    }

    public String getReal_name() {
        return real_name;
    }

    public void setReal_name(String real_name) {
        this.real_name = real_name;
    }
}
