// Stand-in for the Umeng share SDK's platform list: the four platforms the app shares to.
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ("QQ"), QZONE("QQ空间"), WEIXIN("微信"), WEIXIN_CIRCLE("微信朋友圈");

    private final String showWord;

    SHARE_MEDIA(String showWord) {
        this.showWord = showWord;
    }

    public String getShowWord() {
        return showWord;
    }
}
