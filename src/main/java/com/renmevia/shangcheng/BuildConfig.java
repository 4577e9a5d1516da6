package com.renmevia.shangcheng;

/**
 * Build settings of this flavor. The "hw" flavor updates itself (see MainActivity.onCreate).
 */
public final class BuildConfig {
    public static final String[] SELF_UPDATE_BRANDS = {"hw"};
}
