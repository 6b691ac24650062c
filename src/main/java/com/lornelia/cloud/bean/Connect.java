/*
 * Holds a status and message response whose data part nests server entries, test-server entries,
 * queue, user and tips records, each kept as a plain getter/setter bean. Connect wraps status, msg
 * and one DataBean. DataBean groups a list of Meal and a list of TestServerInfo with single
 * UserData, QueBean and TipsBean objects plus the c_data string. Meal also carries static type
 * codes and TypeContainsRdp, the only method here with logic beyond get and set. No instance state
 * is shared; the static codes in Meal are the only values common to all objects.
 */
package com.lornelia.cloud.bean;

import java.util.List;

public class Connect {

    /**
     * Primitive field, so it reads 0 until setStatus is called; nothing here tells a missing
     * status apart from a real 0.
     */
    private int status;
    private String msg;
    /**
     * Stays null until setData is called, so callers must check it before walking into the nested
     * lists.
     */
    private DataBean data;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }


    /**
     * One server entry: address, credentials, session key and a set of port numbers, plus type and
     * display fields. Instances are independent, but every instance sees the same static type
     * codes declared inside it.
     */
    public static class Meal {
        private String btn_msg;
        private String c_type;

        public static String getType_Stream() {
            return Type_Stream;
        }

        public static String[] getType_Rdps() {
            return Type_Rdps;
        }

        /**
         * A single code kept apart from Type_Rdps; it is not one of the array entries, so
         * TypeContainsRdp(Type_Stream) returns false.
         */
        public static final String Type_Stream = "dlflow";

        public int getVip_status() {
            return vip_status;
        }

        public void setVip_status(int vip_status) {
            this.vip_status = vip_status;
        }

        public String getBtn_msg() {
            return btn_msg;
        }

        public void setBtn_msg(String btn_msg) {
            this.btn_msg = btn_msg;
        }

        private int vip_status;

        /**
         * The code list that TypeContainsRdp scans in array order; adding or removing an entry
         * changes that method's answer directly.
         */
        public static final String[] Type_Rdps = new String[]{"dlvoi", "ali", "huayun"};


        /**
         * Linear scan that returns true on the first exact, case-sensitive match and false
         * otherwise. For example, TypeContainsRdp(Type_Stream) walks all three entries, finds no
         * match and returns false, and a code in different letter case also returns false.
         */
        public static boolean TypeContainsRdp(String type) {
            boolean isrdp = false;
            for (int j = 0; j < Type_Rdps.length; j++) {
                // The array element is the receiver of equals, so a null type just compares false
                // on each pass and the method returns false without throwing.
                if (Type_Rdps[j].equals(type)) {
                    isrdp = true;
                    // Stops at the first match; the array has no duplicate entries, so stopping
                    // early never changes the result.
                    break;
                }
            }
            return isrdp;
        }

        private String cid;
        private String ip;
        private String pwd;
        private String login_name;
        private String session_key;
        /**
         * Kept as a String, while the audio, video, cent, cursor and speed ports are ints, so any
         * numeric use of this one needs parsing first.
         */
        private String rdpport;
        private int audioport;
        private int videoport;
        private int centport;
        private int cursorport;
        private String pcode;
        private String etime;
        private int product_vip;
        private String msg;
        private String game_mark;

        private int speed_port;
        /**
         * A String here, whereas QueBean and UserData hold queue_assist as an int; values cannot
         * be copied between them without conversion.
         */
        private String queue_assist;

        public String getQueue_assist() {
            return queue_assist;
        }

        public void setQueue_assist(String queue_assist) {
            this.queue_assist = queue_assist;
        }

        public String getGame_mark() {
            return game_mark;
        }

        public void setGame_mark(String game_mark) {
            this.game_mark = game_mark;
        }

        public int getSpeed_port() {
            return speed_port;
        }

        public void setSpeed_port(int speed_port) {
            this.speed_port = speed_port;
        }

        public int getProduct_vip() {
            return product_vip;
        }

        public void setProduct_vip(int product_vip) {
            this.product_vip = product_vip;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getC_type() {
            return c_type;
        }

        public void setC_type(String c_type) {
            this.c_type = c_type;
        }

        public String getEtime() {
            return etime;
        }

        public void setEtime(String etime) {
            this.etime = etime;
        }

        public String getCid() {
            return cid;
        }

        public void setCid(String cid) {
            this.cid = cid;
        }

        public String getIp() {
            return ip;
        }

        public void setIp(String ip) {
            this.ip = ip;
        }

        public String getPwd() {
            return pwd;
        }

        public void setPwd(String pwd) {
            this.pwd = pwd;
        }

        public String getLogin_name() {
            return login_name;
        }

        public void setLogin_name(String login_name) {
            this.login_name = login_name;
        }

        public String getSession_key() {
            return session_key;
        }

        public void setSession_key(String session_key) {
            this.session_key = session_key;
        }

        public String getRdpport() {
            return rdpport;
        }

        public void setRdpport(String rdpport) {
            this.rdpport = rdpport;
        }

        public int getAudioport() {
            return audioport;
        }

        public void setAudioport(int audioport) {
            this.audioport = audioport;
        }

        public int getVideoport() {
            return videoport;
        }

        public void setVideoport(int videoport) {
            this.videoport = videoport;
        }

        public int getCentport() {
            return centport;
        }

        public void setCentport(int centport) {
            this.centport = centport;
        }

        public String getPcode() {
            return pcode;
        }

        public void setPcode(String pcode) {
            this.pcode = pcode;
        }

        public int getCursorport() {
            return cursorport;
        }

        public void setCursorport(int cursorport) {
            this.cursorport = cursorport;
        }
    }

    /**
     * Container for the response data; each list and object stays null until its setter runs, so
     * an absent section shows as null rather than as an empty list.
     */
    public static class DataBean {

        private List<Meal> ser_data;
        /**
         * Entries of TestServerInfo, whose compareTo orders them by queue count and then by delay
         * when sorted.
         */
        private List<TestServerInfo> idc_data;
        private UserData user_data;
        private QueBean que_data;

        public UserData getUser_data() {
            return user_data;
        }

        public void setUser_data(UserData user_data) {
            this.user_data = user_data;
        }

        /**
         * A plain String kept beside the typed sections; nothing here parses or checks it.
         */
        private String c_data;

        public List<TestServerInfo> getIdc_data() {
            return idc_data;
        }

        public void setIdc_data(List<TestServerInfo> idc_data) {
            this.idc_data = idc_data;
        }


        public String getC_data() {
            return c_data;
        }

        public void setC_data(String c_data) {
            this.c_data = c_data;
        }

        public List<Meal> getSer_data() {
            return ser_data;
        }

        public void setSer_data(List<Meal> ser_data) {
            this.ser_data = ser_data;
        }

        public QueBean getQue_data() {
            return que_data;
        }

        public void setQue_data(QueBean que_data) {
            this.que_data = que_data;
        }

        private TipsBean tips_data;

        public TipsBean getTips_data() {
            return tips_data;
        }

        public void setTips_data(TipsBean tips_data) {
            this.tips_data = tips_data;
        }

    }

    /**
     * Queue figures held as primitive ints, so each reads 0 until set.
     */
    public static class QueBean {

        private int order;
        private int time;
        private int queue_assist;

        public int getOrder() {
            return order;
        }

        public void setOrder(int order) {
            this.order = order;
        }

        public int getTime() {
            return time;
        }

        public void setTime(int time) {
            this.time = time;
        }


        public int getQueue_assist() {
            return queue_assist;
        }

        public void setQueue_assist(int queue_assist) {
            this.queue_assist = queue_assist;
        }
    }

    /**
     * Holds only the int form of queue_assist.
     */
    public static class UserData {
        private int queue_assist;

        public int getQueue_assist() {
            return queue_assist;
        }

        public void setQueue_assist(int queue_assist) {
            this.queue_assist = queue_assist;
        }

    }

    /**
     * Repeats the vip_status and btn_msg pair that Meal also holds, as a separate object under
     * DataBean.
     */
    public static class TipsBean {

        private int vip_status;
        private String btn_msg;

        public int getVip_status() {
            return vip_status;
        }

        public void setVip_status(int vip_status) {
            this.vip_status = vip_status;
        }

        public String getBtn_msg() {
            return btn_msg;
        }

        public void setBtn_msg(String btn_msg) {
            this.btn_msg = btn_msg;
        }
    }
}
