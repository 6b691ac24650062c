package com.lornelia.cloud.bean;

/**
 * One often-used product of a member and its use count.
 */
public class ProductCode {
    private String productcode;
    /**
     * use is a count carried as a string. Parse it before comparing, since "10" sorts before "9"
     * as text.
     */
    private String use;

    public String getProductcode() {
        return productcode;
    }

    public String getUse() {
        return use;
    }
}
