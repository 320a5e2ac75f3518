/*
 * Carries one app both as listed by the catalogue and as tracked by the download code, and is the
 * row type of the ORMLite App table. Only fields marked @DatabaseField are stored; the others,
 * such as desc, ratings, tags, images, speed and preLength, come back as defaults when a row is
 * read. Catalogue fields mostly have only getters, while download fields have setters so progress
 * and results can be written back.
 */
package com.hf.csyxzs.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * An app of the market. The server fills the catalogue fields; the download fields (state,
 * lengths, file location) are the client's own and are kept in the App table.
 * State: 0 waiting, 1 connecting, 2 downloading, 3 paused, 4 done, 5 failed; -1 never downloaded
 * or reset.
 */
@DatabaseTable(tableName = "App")
public class App implements Serializable {

    /**
     * The server's app id is also the table's primary key, so the table holds at most one row per
     * app.
     */
    @DatabaseField(id = true)
    private int id;
    @DatabaseField
    private String name;
    @DatabaseField
    private String packageName;
    private String originPackage;
    @DatabaseField
    private int versionCode;
    @DatabaseField
    private String versionName;
    @DatabaseField
    private String fileUrl;
    @DatabaseField
    private String picUrl;
    /**
     * Unlike the other catalogue fields it has a setter, so the value the server gave can be
     * overwritten.
     */
    @DatabaseField
    private long size;
    @DatabaseField
    private String fileSizeStr;
    @DatabaseField
    private String shortDesc;
    private String desc;
    private String updateContent;
    private String notice;
    private String company;
    private int catId;
    private String catName;
    private int crackCatId;
    private String crackCatName;
    @DatabaseField
    private int downloads;
    private int searchs;
    private int comments;
    private int gifts;
    private int articles;
    /**
     * star is stored, while avgStar and the star1 to star5 fields below are not.
     */
    @DatabaseField
    private float star;
    private float avgStar;
    /**
     * star1 to star5 are summed by getTotalStarCount.
     */
    private int star1;
    private int star2;
    private int star3;
    private int star4;
    private int star5;
    private boolean bt;
    private boolean debut;
    private boolean noAd;
    private boolean safe;
    private Date created;
    private Date apkUpdateTime;
    private List<String> tagList;
    private List<AppImage> images;
    /**
     * Starts at -1 on any App built through its constructor, so a freshly listed app reads as
     * never downloaded until a state is set.
     */
    @DatabaseField
    private int state = -1;
    /**
     * Persisted, so the amount already fetched is still known after a restart, unlike preLength
     * and speed.
     */
    @DatabaseField
    private int curLength;
    /**
     * Neither preLength nor speed is stored; both read 0 for an App loaded from the table.
     */
    private long preLength;
    private int speed;
    /**
     * finished and installed are both stored with the row.
     */
    @DatabaseField
    private boolean finished;
    @DatabaseField
    private boolean installed;
    /**
     * The downloaded file is located by two stored parts, the directory and the name, kept apart
     * rather than as one path.
     */
    @DatabaseField
    private String fileDirectory;
    @DatabaseField
    private String fileName;
    /**
     * Stored separately from fileUrl, which comes from the catalogue.
     */
    @DatabaseField
    private String resourceUrl;
    private HashMap<String, String> connProperties;
    /**
     * Only downloadSuccessTime is stored; serverName and openTime exist in memory only.
     */
    @DatabaseField
    private Date downloadSuccessTime;
    private String serverName;
    private Date openTime;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getOriginPackage() {
        return originPackage;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public long getSize() {
        return size;
    }

    public String getFileSizeStr() {
        return fileSizeStr;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public String getDesc() {
        return desc;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public String getNotice() {
        return notice;
    }

    public String getCompany() {
        return company;
    }

    public int getCatId() {
        return catId;
    }

    public String getCatName() {
        return catName;
    }

    public int getCrackCatId() {
        return crackCatId;
    }

    public String getCrackCatName() {
        return crackCatName;
    }

    public int getDownloads() {
        return downloads;
    }

    public int getSearchs() {
        return searchs;
    }

    public int getComments() {
        return comments;
    }

    public int getGifts() {
        return gifts;
    }

    public int getArticles() {
        return articles;
    }

    public float getStar() {
        return star;
    }

    public float getAvgStar() {
        return avgStar;
    }

    public int getStar1() {
        return star1;
    }

    public int getStar2() {
        return star2;
    }

    public int getStar3() {
        return star3;
    }

    public int getStar4() {
        return star4;
    }

    public int getStar5() {
        return star5;
    }

    public boolean isBt() {
        return bt;
    }

    public boolean isDebut() {
        return debut;
    }

    public boolean isNoAd() {
        return noAd;
    }

    public boolean isSafe() {
        return safe;
    }

    public Date getCreated() {
        return created;
    }

    public Date getApkUpdateTime() {
        return apkUpdateTime;
    }

    public List<String> getTagList() {
        return tagList;
    }

    public List<AppImage> getImages() {
        return images;
    }

    public int getState() {
        return state;
    }

    public int getCurLength() {
        return curLength;
    }

    public long getPreLength() {
        return preLength;
    }

    public int getSpeed() {
        return speed;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isInstalled() {
        return installed;
    }

    public String getFileDirectory() {
        return fileDirectory;
    }

    public String getFileName() {
        return fileName;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public HashMap<String, String> getConnProperties() {
        return connProperties;
    }

    public Date getDownloadSuccessTime() {
        return downloadSuccessTime;
    }

    public String getServerName() {
        return serverName;
    }

    public Date getOpenTime() {
        return openTime;
    }

    /**
     * Takes any int without checking it against the codes listed above.
     */
    public void setState(int state) {
        this.state = state;
    }

    public void setCurLength(int curLength) {
        this.curLength = curLength;
    }

    public void setPreLength(long preLength) {
        this.preLength = preLength;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setFinished(boolean finished) {
        this.finished = finished;
    }

    public void setInstalled(boolean installed) {
        this.installed = installed;
    }

    public void setFileDirectory(String fileDirectory) {
        this.fileDirectory = fileDirectory;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setDownloadSuccessTime(Date downloadSuccessTime) {
        this.downloadSuccessTime = downloadSuccessTime;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public void setOpenTime(Date openTime) {
        this.openTime = openTime;
    }

    /**
     * Counts only connecting (1) and downloading (2) as active; waiting (0), paused (3), done,
     * failed and -1 all return false.
     */
    public boolean isDownloading() {
        return state == 1 || state == 2;
    }

    /**
     * Locale.US keeps the decimal point a dot whatever the device locale; avgStar 3.46 gives "3.5"
     * and 4 gives "4.0".
     */
    public String getAvgStarStr() {
        return String.format(Locale.US, "%.1f", avgStar);
    }

    /**
     * Adds the five per-star counts; 10, 0, 5, 20 and 65 give 100.
     */
    public int getTotalStarCount() {
        return star1 + star2 + star3 + star4 + star5;
    }
}
