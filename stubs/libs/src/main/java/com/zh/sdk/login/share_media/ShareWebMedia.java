// Stand-in for the com.zh.sdk.login social SDK's ShareWebMedia: a web page to share (title, description, url, thumbnail).
package com.zh.sdk.login.share_media;

import android.graphics.Bitmap;

public class ShareWebMedia {
    private String title;
    private String description;
    private String webPageUrl;
    private Bitmap thumb;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getWebPageUrl() {
        return webPageUrl;
    }

    public void setWebPageUrl(String webPageUrl) {
        this.webPageUrl = webPageUrl;
    }

    public Bitmap getThumb() {
        return thumb;
    }

    public void setThumb(Bitmap thumb) {
        this.thumb = thumb;
    }
}
