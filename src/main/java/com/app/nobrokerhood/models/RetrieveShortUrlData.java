/*
 * Plain holder for the apartment, forum, society and user ids plus a URL. forumId and societyId
 * are public and can be set directly or through their setters; the others are reachable only
 * through accessors.
 */
package com.app.nobrokerhood.models;

public class RetrieveShortUrlData {

    private String apartmentId;
    public String forumId;
    public String societyId;
    private String url;
    private String userId;

    public String getApartmentId() {
        return apartmentId;
    }

    public String getForumId() {
        return forumId;
    }

    public String getSocietyId() {
        return societyId;
    }

    public String getUrl() {
        return url;
    }

    public String getUserId() {
        return userId;
    }

    public void setApartmentId(String apartmentId) {
        this.apartmentId = apartmentId;
    }

    public void setForumId(String forumId) {
        this.forumId = forumId;
    }

    public void setSocietyId(String societyId) {
        this.societyId = societyId;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
