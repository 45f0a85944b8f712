/*
 * Environment codes: 1 develop, 2 check, 3 product.
 */
package com.fenretix.spider.constant;

public class EnvType {
    public static final int DEVELOP = 1;
    public static final int CHECK = 2;
    public static final int PRODUCT = 3;
}
