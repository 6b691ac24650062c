package com.lornelia.gamestream.core.widget.virtualkeyboardview.bean;

/**
 * A category of the keyboard store: its id, name and how many keyboards it has.
 */
public class ClassifyData {
    private String cate_id;
    private String cate_name;
    /**
     * Kept as the text the store sends; parse it before counting with it.
     */
    private String key_num;

    public ClassifyData(String cate_id, String cate_name, String key_num) {
        this.cate_id = cate_id;
        this.cate_name = cate_name;
        this.key_num = key_num;
    }

    public String getCate_name() {
        return cate_name;
    }

    public String getKey_num() {
        return key_num;
    }
}
