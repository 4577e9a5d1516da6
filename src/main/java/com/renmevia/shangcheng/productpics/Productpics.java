/*
 * A plain holder for one picture set. The string fields start as "" so the getters return a
 * non-null value until a setter is given null. imageList is public and filled directly by callers.
 */
package com.renmevia.shangcheng.productpics;

import java.util.ArrayList;

/**
 * One picture set of productpics.js: its keyword, title, folder and image URLs.
 */
public class Productpics {
    private String keyword = "";
    private String title = "";
    private String folder = "";
    public ArrayList<String> imageList = new ArrayList<String>();

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFolder() {
        return folder;
    }

    public void setFolder(String folder) {
        this.folder = folder;
    }
}
