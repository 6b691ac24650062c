/*
 * Holds the payload of a connect response. The outer class fixes ResponseBean's type parameter to
 * the nested class, and the nested class is a plain holder with a getter and a setter for each
 * field. Values are stored and returned exactly as set, with no validation, parsing or derived
 * state. The fields cover an address, login and session strings, several port numbers and assorted
 * status strings.
 */
package com.lornelia.cloud.data.io.connect;

import com.lornelia.cloud.data.io.ResponseBean;

public class ConnectServiceByAssistRes extends ResponseBean<ConnectServiceByAssistRes.ConnectServiceByAssistResponse> {

    /**
     * Static, so it can be created without an enclosing ConnectServiceByAssistRes; having no
     * declared constructor, it gets the implicit no-argument one, so it starts empty and is filled
     * through its setters.
     */
    public static class ConnectServiceByAssistResponse{

        private String cid;
        /**
         * Accessor names follow the field names with their underscores kept, as in getC_type and
         * getLogin_name.
         */
        private String c_type;
        private String ip;
        private String pwd;
        private String login_name;
        private String etime;
        private String session_key;
        /**
         * rdpport is a String while every other port is an int, so a caller that needs a number
         * must parse it and handle a null or non-numeric value itself.
         */
        private String rdpport;
        /**
         * The int fields start at 0 and stay 0 until their setter runs, so a 0 cannot be told
         * apart from a value that was never supplied.
         */
        private int audioport;
        private int videoport;

        private int speed_port;

        private int centport;

        private int cursorport;
        private int product_vip;

        private String pcode;
        private String msg;
        private String game_mark;

        public String getCid() {
            return cid;
        }

        public void setCid(String cid) {
            this.cid = cid;
        }

        public String getC_type() {
            return c_type;
        }

        public void setC_type(String c_type) {
            this.c_type = c_type;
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

        public String getEtime() {
            return etime;
        }

        public void setEtime(String etime) {
            this.etime = etime;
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

        public int getSpeed_port() {
            return speed_port;
        }

        public void setSpeed_port(int speed_port) {
            this.speed_port = speed_port;
        }

        public int getCentport() {
            return centport;
        }

        public void setCentport(int centport) {
            this.centport = centport;
        }

        public int getCursorport() {
            return cursorport;
        }

        public void setCursorport(int cursorport) {
            this.cursorport = cursorport;
        }

        public int getProduct_vip() {
            return product_vip;
        }

        public void setProduct_vip(int product_vip) {
            this.product_vip = product_vip;
        }

        public String getPcode() {
            return pcode;
        }

        public void setPcode(String pcode) {
            this.pcode = pcode;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String msg) {
            this.msg = msg;
        }

        public String getGame_mark() {
            return game_mark;
        }

        public void setGame_mark(String game_mark) {
            this.game_mark = game_mark;
        }
    }
}
