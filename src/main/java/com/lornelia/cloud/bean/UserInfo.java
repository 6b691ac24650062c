/*
 * Holds the user's account details. The class has no constructor and nickname is the only field
 * with a setter, so nickname is the one value that can change on an instance after parsing; every
 * other field stays as received.
 */
package com.lornelia.cloud.bean;

/**
 * The user's details (userdetail.php); kept in the cache.
 */
public class UserInfo {
    private String uname;
    private String phone;
    private String nickname;
    private String avatar;
    private String vipGrade;
    /**
     * The only numeric field. points, growUpValue and coupon_nums look numeric but are strings and
     * must be parsed before any arithmetic.
     */
    private int preSell;
    private String needExt5;
    private String ext;
    private String points;
    private String growUpValue;
    private String coupon_nums;

    public String getUname() {
        return uname;
    }

    public String getPhone() {
        return phone;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getVipGrade() {
        return vipGrade;
    }

    public int getPreSell() {
        return preSell;
    }

    public String getNeedExt5() {
        return needExt5;
    }

    public String getExt() {
        return ext;
    }

    public String getPoints() {
        return points;
    }

    public String getGrowUpValue() {
        return growUpValue;
    }

    public String getCoupon_nums() {
        return coupon_nums;
    }
}
