/*
 * Describes one service product for display: text fields, image links, a service type, lists of
 * meal options, game labels and function items, and an extra configuration object. ServiceInfo
 * holds these parts and three nested beans model the meal options, game labels and title colour.
 * Every part is a plain field set and read through its accessor with no checks or conversion, so
 * empty values remain null and numbers remain text.
 */
package com.lornelia.cloud.bean;

import java.util.List;

public class ServiceInfo {

    private String productId;
    private String name;
    private String productcode;
    private String service_code;
    private String intro;
    private String desc;
    private String pic_service_main;
    private String roll_over;
    /**
     * The only primitive field in ServiceInfo, so it reads 0 until set, while every String and
     * list field stays null.
     */
    private int service_type;
    private ServiceInfoAd popUpInfo;
    private List<ServiceInfoFun> productFunc;
    /**
     * A list of image link strings, separate from the single main picture string held in
     * pic_service_main.
     */
    private List<String> pic_service_info;
    /**
     * Each ServiceMealInfo is one purchasable option; the list stays null, not empty, until
     * setInfo is called.
     */
    private List<ServiceMealInfo> info;
    /**
     * GameLabel entries as given to setGameList; nothing here sorts or filters them.
     */
    private List<GameLabel> gameList;
    private ExtraConfigureBean extra_configure;

    public List<GameLabel> getGameList() {
        return gameList;
    }

    public void setGameList(List<GameLabel> gameList) {
        this.gameList = gameList;
    }

    public int getService_type() {
        return service_type;
    }

    public void setService_type(int service_type) {
        this.service_type = service_type;
    }

    public ServiceInfoAd getPopUpInfo() {
        return popUpInfo;
    }

    public void setPopUpInfo(ServiceInfoAd popUpInfo) {
        this.popUpInfo = popUpInfo;
    }

    public List<ServiceInfoFun> getProductFunc() {
        return productFunc;
    }

    public void setProductFunc(List<ServiceInfoFun> productFunc) {
        this.productFunc = productFunc;
    }

    public String getRoll_over() {
        return roll_over;
    }

    public void setRoll_over(String roll_over) {
        this.roll_over = roll_over;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProductcode() {
        return productcode;
    }

    public void setProductcode(String productcode) {
        this.productcode = productcode;
    }

    public String getService_code() {
        return service_code;
    }

    public void setService_code(String service_code) {
        this.service_code = service_code;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getPic_service_main() {
        return pic_service_main;
    }

    public void setPic_service_main(String pic_service_main) {
        this.pic_service_main = pic_service_main;
    }

    public List<String> getPic_service_info() {
        return pic_service_info;
    }

    public void setPic_service_info(List<String> pic_service_info) {
        this.pic_service_info = pic_service_info;
    }

    public List<ServiceMealInfo> getInfo() {
        return info;
    }

    public void setInfo(List<ServiceMealInfo> info) {
        this.info = info;
    }

    public ExtraConfigureBean getExtra_configure() {
        return extra_configure;
    }

    public void setExtra_configure(ExtraConfigureBean extra_configure) {
        this.extra_configure = extra_configure;
    }

    /**
     * Has only a one-argument constructor, so an instance cannot be made without supplying
     * title_color; it can still be changed later through the setter.
     */
    public static class ExtraConfigureBean {

        private String title_color;

        public ExtraConfigureBean(String title_color) {
            this.title_color = title_color;
        }

        public String getTitle_color() {
            return title_color;
        }

        public void setTitle_color(String title_color) {
            this.title_color = title_color;
        }
    }

    /**
     * One meal option. Every field except LIsChoosed is a String, so price, orprice, credits, num
     * and available_time need parsing before any arithmetic or numeric comparison.
     */
    public static class ServiceMealInfo {

        private String gid;
        private String available_time;
        /**
         * The only boolean in this bean; it starts false and its getter is named isLIsChoosed,
         * following the field name as it stands.
         */
        private boolean LIsChoosed;
        private String productId;
        private String product_attr_code;
        private String attr_name;
        private String experi_rule;
        /**
         * Held as a String here, whereas Connect.Meal keeps its product_vip as an int.
         */
        private String product_vip;
        private String deduct_mode;
        private String credits;
        /**
         * Price and orprice are both text; comparing them as Strings orders by characters, so
         * "100" would come before "99".
         */
        private String price;
        private String orprice;
        private String num;
        private String resource_code;
        private String allot_rule_code;

        public String getGid() {
            return gid;
        }

        public void setGid(String gid) {
            this.gid = gid;
        }

        public String getAvailable_time() {
            return available_time;
        }

        public void setAvailable_time(String available_time) {
            this.available_time = available_time;
        }

        public boolean isLIsChoosed() {
            return LIsChoosed;
        }

        public void setLIsChoosed(boolean LIsChoosed) {
            this.LIsChoosed = LIsChoosed;
        }

        public String getProductId() {
            return productId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public String getProduct_attr_code() {
            return product_attr_code;
        }

        public void setProduct_attr_code(String product_attr_code) {
            this.product_attr_code = product_attr_code;
        }

        public String getAttr_name() {
            return attr_name;
        }

        public void setAttr_name(String attr_name) {
            this.attr_name = attr_name;
        }

        public String getExperi_rule() {
            return experi_rule;
        }

        public void setExperi_rule(String experi_rule) {
            this.experi_rule = experi_rule;
        }

        public String getProduct_vip() {
            return product_vip;
        }

        public void setProduct_vip(String product_vip) {
            this.product_vip = product_vip;
        }

        public String getDeduct_mode() {
            return deduct_mode;
        }

        public void setDeduct_mode(String deduct_mode) {
            this.deduct_mode = deduct_mode;
        }

        public String getCredits() {
            return credits;
        }

        public void setCredits(String credits) {
            this.credits = credits;
        }

        public String getPrice() {
            return price;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getOrprice() {
            return orprice;
        }

        public void setOrprice(String orprice) {
            this.orprice = orprice;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public String getResource_code() {
            return resource_code;
        }

        public void setResource_code(String resource_code) {
            this.resource_code = resource_code;
        }

        public String getAllot_rule_code() {
            return allot_rule_code;
        }

        public void setAllot_rule_code(String allot_rule_code) {
            this.allot_rule_code = allot_rule_code;
        }
    }

    /**
     * One game label with id, name, mark, path, picture link, remark, order and status, all
     * Strings.
     */
    public static class GameLabel {

        private String id;
        private String g_mark;
        private String g_name;
        private String g_path;
        private String g_picurl;
        private String g_remark;
        /**
         * Order is text, so sorting on it as a String puts "10" before "9"; numeric ordering would
         * need parsing first.
         */
        private String order;
        private String status;

        /**
         * Explicit no-argument constructor; all fields start null and are filled through the
         * setters.
         */
        public GameLabel() {
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getG_mark() {
            return g_mark;
        }

        public void setG_mark(String g_mark) {
            this.g_mark = g_mark;
        }

        public String getG_name() {
            return g_name;
        }

        public void setG_name(String g_name) {
            this.g_name = g_name;
        }

        public String getG_path() {
            return g_path;
        }

        public void setG_path(String g_path) {
            this.g_path = g_path;
        }

        public String getG_picurl() {
            return g_picurl;
        }

        public void setG_picurl(String g_picurl) {
            this.g_picurl = g_picurl;
        }

        public String getG_remark() {
            return g_remark;
        }

        public void setG_remark(String g_remark) {
            this.g_remark = g_remark;
        }

        public String getOrder() {
            return order;
        }

        public void setOrder(String order) {
            this.order = order;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }
    }
}
