/*
 * Describes a home-page service kind by display name and service code. Its extra_configure block
 * carries the gradient start and end colours as plain strings, passed on exactly as parsed.
 */
package com.lornelia.cloud.bean;

/**
 * One service kind of the home page.
 */
public class ServiceType {
    private String service_name;
    private String service_code;
    private ExtraConfigureBean extra_configure;

    public String getService_name() {
        return service_name;
    }

    public String getService_code() {
        return service_code;
    }

    public ExtraConfigureBean getExtra_configure() {
        return extra_configure;
    }

    /** Tab gradient colours. */
    public static class ExtraConfigureBean {
        /**
         * Colour strings are not checked or parsed here. A bad value surfaces only where a caller
         * turns it into a colour.
         */
        private String sub_gradation_start;
        private String sub_gradation_end;

        public String getSub_gradation_start() {
            return sub_gradation_start;
        }

        public String getSub_gradation_end() {
            return sub_gradation_end;
        }
    }
}
