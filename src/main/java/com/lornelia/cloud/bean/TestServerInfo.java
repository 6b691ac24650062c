/*
 * Holds one candidate server's address, queue counts, delay and a fluctuation value, and makes the
 * class sortable through compareTo. Sorting a list of these puts the entry with the fewest
 * fee-queue users first and breaks ties by the smaller delay. Queue counts and delay are stored as
 * Strings and parsed to int only inside compareTo.
 */
package com.lornelia.cloud.bean;

import android.support.annotation.NonNull;
import android.text.TextUtils;

public class TestServerInfo implements Comparable {

    private String id;
    private String ip;
    private String port;
    private String mark;
    private String queue_num;
    private String title;
    private String delay;

    private boolean is_default;

    /**
     * A double measurement that compareTo does not read, so it has no effect on ordering.
     */
    private double netFluctuate;

    public double getNetFluctuate() {
        return netFluctuate;
    }

    public void setNetFluctuate(double netFluctuate) {
        this.netFluctuate = netFluctuate;
    }

    public String getFeequeue_num() {
        return feequeue_num;
    }

    public void setFeequeue_num(String feequeue_num) {
        this.feequeue_num = feequeue_num;
    }

    public String getExpqueue_num() {
        return expqueue_num;
    }

    public void setExpqueue_num(String expqueue_num) {
        this.expqueue_num = expqueue_num;
    }

    private String expqueue_num;
    /**
     * The queue count that compareTo reads; queue_num and expqueue_num play no part in ordering.
     */
    private String feequeue_num;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }

    public String getQueue_num() {
        return queue_num;
    }

    public void setQueue_num(String queue_num) {
        this.queue_num = queue_num;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getDelay() {
        return delay;
    }

    public void setDelay(String delay) {
        this.delay = delay;
    }

    public boolean is_default() {
        return is_default;
    }

    public void setIs_default(boolean is_default) {
        this.is_default = is_default;
    }

    // 先按排队人数排序，相同时按延迟排序；缺少数据的排在最后
    @Override
    public int compareTo(@NonNull Object o) {
        // Stands in for a missing count or delay, so an entry without that value compares larger
        // than any parsed number.
        int maxValue = Integer.MAX_VALUE;
        // The argument is cast to TestServerInfo, so comparing against any other type throws
        // ClassCastException; a non-numeric string makes Integer.parseInt throw
        // NumberFormatException.
        int oFeequeue_num = !TextUtils.isEmpty(((TestServerInfo) o).getFeequeue_num()) ? Integer.parseInt(((TestServerInfo) o).getFeequeue_num()) : maxValue;
        int incFeequeue_num = !TextUtils.isEmpty(getFeequeue_num()) ? Integer.parseInt(getFeequeue_num()) : maxValue;
        int result = 0;
        if (incFeequeue_num == oFeequeue_num) {
            int oDelay = !TextUtils.isEmpty(((TestServerInfo) o).getDelay()) ? Integer.parseInt(((TestServerInfo) o).getDelay()) : maxValue;
            int incDelay = !TextUtils.isEmpty(getDelay()) ? Integer.parseInt(getDelay()) : maxValue;
            // Example: equal fee queues of "4" on both sides with delays "30" and "12" give 30 -
            // 12 = 18, a positive result, so this entry sorts after the other.
            int delayDValue = incDelay - oDelay;
            result = delayDValue;
        } else {

            // Example: this feequeue_num "3" against the other's "5" gives 3 - 5 = -2, so this
            // entry sorts first and delay is not read.
            int feequeueValue = incFeequeue_num - oFeequeue_num;
            result = feequeueValue;
        }
        return result;
    }
}
