/*
 * Record of one failed request. The type is fixed at construction; the url, calling class and
 * function, tag and exception are filled in by setters, and toString joins them into one line for
 * logging.
 */
package com.lornelia.base.io;

/**
 * 请求失败记录：出错的请求、位置与异常.
 */
public class DLFailLog {
    private int type;
    private String url;
    private String functionName;
    private String className;
    private String tag;
    private Throwable throwable;

    /**
     * Only the type is required; every other field stays null until its setter runs.
     */
    public DLFailLog(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public void setFunctionName(String functionName) {
        this.functionName = functionName;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public Throwable getThrowable() {
        return throwable;
    }

    public void setThrowable(Throwable throwable) {
        this.throwable = throwable;
    }

    @Override
    public String toString() {
        // Unset fields print as "null", and the throwable appears through its toString, without a
        // stack trace.
        return "DLFailLog{type=" + type + ", tag=" + tag + ", class=" + className + ", function=" + functionName
                + ", url=" + url + ", throwable=" + throwable + "}";
    }
}
