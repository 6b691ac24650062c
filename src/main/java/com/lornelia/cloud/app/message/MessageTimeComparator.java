/*
 * Orders message beans newest first by ctime, read as epoch seconds; the presenter sorts both tab
 * lists with it.
 */
package com.lornelia.cloud.app.message;

import android.text.TextUtils;

import com.lornelia.cloud.bean.MessageBean;

import java.util.Comparator;
import java.util.Date;

public class MessageTimeComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        // Both arguments must be MessageBean.DataBeanX, or the cast throws ClassCastException.
        return compareByTime((MessageBean.DataBeanX) o1, (MessageBean.DataBeanX) o2);
    }

    public int compareByTime(MessageBean.DataBeanX o1, MessageBean.DataBeanX o2) {
        Date date1 = toDate(o1.getCtime(), "MM-dd HH:mm");
        Date date2 = toDate(o2.getCtime(), "MM-dd HH:mm");
        // A zero ctime sorts after every timed message; two zero ctimes compare equal.
        if (date1 == null || date2 == null)
            return date1 == null ? (date2 == null ? 0 : 1) : -1;
        if (date1.equals(date2))
            return 0;
        // Returns 1 when o1 is earlier, so later timestamps come first.
        return date1.before(date2) ? 1 : -1;  //降序
    }

    private Date toDate(int operateTime, String dateFormat) {
        // The format string is only checked for emptiness and plays no part in the conversion.
        if (operateTime == 0 || TextUtils.isEmpty(dateFormat))
            return null;
        Date fromTime = new Date(Long.parseLong(operateTime + "") * 1000);
        return fromTime;
    }
}
