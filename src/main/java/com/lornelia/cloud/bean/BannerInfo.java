/*
 * Models the banner list reply read by Gson: the inherited response wrapper holds a list of
 * BannerInfoDetial, a banner may point to a Bulletin, and a bulletin's ad_event text is a second
 * JSON document parsed on its own into AdEvent. Field names match the JSON keys, so renaming a
 * field breaks the mapping.
 */
package com.lornelia.cloud.bean;

import com.lornelia.cloud.data.io.ResponseBean;
import java.util.List;

/**
 * Reply of the banner list (get_BannersList): the banners of one position.
 */
public class BannerInfo extends ResponseBean<List<BannerInfo.BannerInfoDetial>> {
    /** One banner: its image, click action and display rules. */
    public static class BannerInfoDetial {
        private String title;
        private String ad_image;
        private String click_type;
        private String click_url;
        private String is_share;
        /**
         * Time and rule arrive as raw strings; nothing here parses or checks them.
         */
        private String show_time;
        private String show_rule;
        /**
         * visual_group is the only numeric field; a missing key leaves it 0.
         */
        private int visual_group;
        /**
         * Null when the reply has no bulletin for this banner.
         */
        private Bulletin bulletin;

        public String getTitle() {
            return title;
        }

        public String getAd_image() {
            return ad_image;
        }

        public String getClick_type() {
            return click_type;
        }

        public String getClick_url() {
            return click_url;
        }

        public String getIs_share() {
            return is_share;
        }

        public String getShow_time() {
            return show_time;
        }

        public String getShow_rule() {
            return show_rule;
        }

        public int getVisual_group() {
            return visual_group;
        }

        public Bulletin getBulletin() {
            return bulletin;
        }
    }

    /** The bulletin a banner opens; ad_event is a JSON AdEvent. */
    public static class Bulletin {
        private String ad_title;
        private String ad_content;
        private String ad_image;
        private String ad_event;

        public String getAd_title() {
            return ad_title;
        }

        public String getAd_content() {
            return ad_content;
        }

        public String getAd_image() {
            return ad_image;
        }

        public String getAd_event() {
            return ad_event;
        }
    }

    /** Button names and click actions of a bulletin, index by index. */
    public static class AdEvent {
        /**
         * Nothing here makes the three lists the same length, and any of them is null if its key
         * is missing.
         */
        private List<String> click_name;
        private List<String> click_type;
        private List<String> click_url;

        public List<String> getClick_name() {
            return click_name;
        }

        public List<String> getClick_type() {
            return click_type;
        }

        public List<String> getClick_url() {
            return click_url;
        }
    }
}
