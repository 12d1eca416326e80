/*
 * Stand-in for umeng share (com.umeng.socialize.media.UMWeb), written for this project: only the members the app
 * calls, written from its callers. 
 */
package com.umeng.socialize.media;

/** A web card to share: link, title, thumb and description. */
public class UMWeb {

    private final String url;
    private String title;
    private UMImage thumb;
    private String description;

    public UMWeb(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setThumb(UMImage thumb) {
        this.thumb = thumb;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return "UMWeb(" + url + ", " + title + ", " + thumb + ", " + description + ")";
    }
}
