/*
 * A plain holder for one row of the hang-up time list. It keeps the shown content, a tip and a
 * selected flag, each with a getter and a setter and no checks.
 */
package com.lornelia.gamestream.core.io.selecthunguptime;

/**
 * One row of the hang-up time list.
 */
public class SelectHungUpTimeBean {
    private String content;
    private String tip;
    /**
     * Defaults to false. Nothing here clears the other rows when one is selected.
     */
    private boolean selected;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
