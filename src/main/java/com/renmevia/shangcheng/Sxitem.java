/*
 * A plain holder filled through setters: image source, link target, title, numeric id and a read
 * flag.
 */
package com.renmevia.shangcheng;

/**
 * One banner image or toutiao post.
 */
public class Sxitem {
    private String src;
    private String targeturl;
    private String title;
    private int id;
    /**
     * False until setRead(true) is called.
     */
    private boolean read;

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getTargeturl() {
        return targeturl;
    }

    public void setTargeturl(String targeturl) {
        this.targeturl = targeturl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
