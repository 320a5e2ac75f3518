/*
 * Serializable article record with id, title, created and updated dates, picture, short
 * description, body content, view count and author.
 */
package com.hf.csyxzs.bean;

import java.io.Serializable;
import java.util.Date;

public class AppArticle implements Serializable {
    public int id;
    public String title;
    public Date created;
    public Date updated;
    public String picUrl;
    public String shortDesc;

    public String content;
    public int views;
    public String author;

}
