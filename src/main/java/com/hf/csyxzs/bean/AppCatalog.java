/*
 * Holds a category's id, title, picture URL and the isGame flag that tells game categories from
 * app categories; every field is read-only.
 */
package com.hf.csyxzs.bean;

import java.io.Serializable;

/**
 * A category of apps or of games.
 */
public class AppCatalog implements Serializable {

    private int id;
    private String title;
    private String picUrl;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getPicUrl() {
        return picUrl;
    }

    private boolean isGame;

    public boolean isGame() {
        return isGame;
    }
}
