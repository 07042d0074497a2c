/* Replacement for the content API client, which can't be had: it talks to the content server stand-in (stubs/). */
package com.vervewireless.capi;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/** An article, gallery, video or web item of a section. */
public class ContentItem {
    String guid;
    private String externalId = "";
    private String title;
    private String body;
    String plainBody;
    String creator;
    String link;
    Date pubDate;
    int partnerModuleId;
    String partnerModuleName;
    boolean premium;
    boolean sponsored;
    boolean gallery;
    boolean web;
    private boolean saved;
    JsObject adCelAnnotateObject;
    private List<MediaItem> mediaItems = new ArrayList<>();

    public String getGuid() {
        return guid;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getPlainBody() {
        return plainBody;
    }

    public String getCreator() {
        return creator;
    }

    public String getLink() {
        return link;
    }

    public Date getPubDate() {
        return pubDate;
    }

    public List<MediaItem> getMediaItems() {
        return mediaItems;
    }

    public void setMediaItems(List<MediaItem> mediaItems) {
        this.mediaItems = mediaItems;
    }

    public int getPartnerModuleId() {
        return partnerModuleId;
    }

    public String getPartnerModuleName() {
        return partnerModuleName;
    }

    public boolean isSaved() {
        return saved;
    }

    public void setSaved(boolean saved) {
        this.saved = saved;
    }

    public boolean isPremium() {
        return premium;
    }

    public boolean isSponsored() {
        return sponsored;
    }

    public boolean isGallery() {
        return gallery;
    }

    public boolean isWeb() {
        return web;
    }

    public JsObject getAdCelAnnotateObject() {
        return adCelAnnotateObject;
    }
}
