package com.renmevia.shangcheng.tencent;

/**
 * Declares no fields or methods, so it has no behaviour of its own.
 */
public class Yyb{
}
