package com.lornelia.cloud.bean;

/**
 * One cloud PC product of a list.
 */
public class Products {
    private String productcode;
    /**
     * lUse has a setter and no getter, so it is only ever filled locally through setLUse.
     */
    private String lUse;
    private ExtraConfigureBean extra_configure;

    public String getProductcode() {
        return productcode;
    }

    public ExtraConfigureBean getExtra_configure() {
        return extra_configure;
    }

    public void setLUse(String lUse) {
        this.lUse = lUse;
    }

    /** Display settings of the product. */
    public static class ExtraConfigureBean {
        /**
         * title_color is a colour string that must be parsed before use.
         */
        private String title_color;

        public String getTitle_color() {
            return title_color;
        }
    }
}
