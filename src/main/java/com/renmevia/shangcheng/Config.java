/*
 * Keeps app-wide constants in one place for other classes to read.
 */
package com.renmevia.shangcheng;

public class Config {
    // 客服电话
    public static final String csPhone = "4008001234";
}
