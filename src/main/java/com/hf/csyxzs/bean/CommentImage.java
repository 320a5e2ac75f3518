/*
 * Points to one comment picture twice, as a thumbnail URL and an original URL, and gives picWidth
 * and picHeight; all four are read-only.
 */
package com.hf.csyxzs.bean;

import java.io.Serializable;

/**
 * A picture of a comment.
 */
public class CommentImage implements Serializable {

    private String thumbUrl;
    private String originUrl;
    private int picWidth;
    private int picHeight;

    public String getOriginUrl() {
        return originUrl;
    }

    public int getPicHeight() {
        return picHeight;
    }

    public int getPicWidth() {
        return picWidth;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }
}
