package com.lornelia.gamestream.core.widget.virtualkeyboardview.event;

/**
 * A keyboard picked in one of the store's lists: which list (type), where, and the item. Type -1
 * means nothing is picked yet.
 */
public class KeyboardEvent {
    /**
     * A fresh event reads as nothing picked until setType; position and object then name the item.
     */
    private int type = -1;
    private int position;
    private Object object;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }
}
