/*
 * Carries one stored keyboard between the store's list requests, the panel and the editor.
 * KeyboardPresenter reads its key_id and its like and collect flags to build toggle requests.
 * KeyboardEditDialog prefills its form from it and treats its presence as an edit rather than an
 * add. The setters cover the author fields, the key and line JSON, the like count and the like and
 * collect flags, so these can be updated on an object already shown.
 */
package com.lornelia.gamestream.core.widget.virtualkeyboardview.bean;

/**
 * A custom keyboard as the store keeps it: the screen it was made on, name, category, owner,
 * author, keys and guide lines (JSON), and its likes, collects and uses.
 */
public class KeyboardConfigNew {
    /**
     * The constructor never sets key_id, so a keyboard built here has id 0 until something else
     * fills it; KeyboardPresenter sends the id as text, e.g. 42 becomes "42".
     */
    private int key_id;
    private int height;
    private int width;
    private String key_name;
    private String cate_name;
    private String username;
    private String authorname;
    private String realname;
    private String key_info;
    private String line_info;
    private int zan_num;
    private int use_num;
    /**
     * KeyboardPresenter reads 0 as not liked or not collected and any other value as set, so it
     * asks for "1" when this is 0 and "0" otherwise.
     */
    private int is_like;
    private int is_collect;
    private int is_share;

    public KeyboardConfigNew(int height, int width, String key_name, String cate_name, String username,
                             String authorname, String realname) {
        this.height = height;
        this.width = width;
        this.key_name = key_name;
        this.cate_name = cate_name;
        this.username = username;
        this.authorname = authorname;
        this.realname = realname;
    }

    public int getKey_id() {
        return key_id;
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public String getKey_name() {
        return key_name;
    }

    public String getCate_name() {
        return cate_name;
    }

    public String getUsername() {
        return username;
    }

    public String getAuthorname() {
        return authorname;
    }

    public void setAuthorname(String authorname) {
        this.authorname = authorname;
    }

    public String getRealname() {
        return realname;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getKey_info() {
        return key_info;
    }

    public void setKey_info(String key_info) {
        this.key_info = key_info;
    }

    public String getLine_info() {
        return line_info;
    }

    public void setLine_info(String line_info) {
        this.line_info = line_info;
    }

    public int getZan_num() {
        return zan_num;
    }

    public void setZan_num(int zan_num) {
        this.zan_num = zan_num;
    }

    public int getUse_num() {
        return use_num;
    }

    public int getIs_like() {
        return is_like;
    }

    public void setIs_like(int is_like) {
        this.is_like = is_like;
    }

    public int getIs_collect() {
        return is_collect;
    }

    public void setIs_collect(int is_collect) {
        this.is_collect = is_collect;
    }

    public int getIs_share() {
        return is_share;
    }
}
