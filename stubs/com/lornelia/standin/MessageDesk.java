// Stand-in backend (see Backend): the message center (wap message_center / message_read / message_delete, signed)
// and the message click report (stat log/message_click). Each member's messages are kept in memory, newest last;
// a message comes in only by a test's or run's own post(). Deleting or marking read acts on the ids sent, for the
// user named, and a deleted message is no longer listed.
package com.lornelia.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import static com.lornelia.standin.Backend.reply;

public class MessageDesk {
    private static final String WAP = "wap.example";
    static final int NO_MESSAGE = 10012;

    /** One message of the center: msg_type "1" is a notice (first tab), any other type the second tab. */
    public static class Message {
        final String msgid;
        final String msgType;
        final String title;
        final String content;
        final String clickEvent;
        final int ctime = (int) (System.currentTimeMillis() / 1000);
        boolean read;
        boolean deleted;
        int clicks;

        Message(String msgid, String msgType, String title, String content, String clickEvent) {
            this.msgid = msgid;
            this.msgType = msgType;
            this.title = title;
            this.content = content;
            this.clickEvent = clickEvent;
        }

        public boolean read() {
            return read;
        }

        public boolean deleted() {
            return deleted;
        }

        public int clicks() {
            return clicks;
        }
    }

    private final Accounts accounts;
    private final Map<String, List<Message>> messages = new LinkedHashMap<>();
    private int lastId;

    MessageDesk(Backend backend, Accounts accounts) {
        this.accounts = accounts;
        backend.routeSigned(WAP, "api/apk/message_center.php", this::list);
        backend.routeSigned(WAP, "api/apk/message_read.php", form -> mark(form, false));
        backend.routeSigned(WAP, "api/apk/message_delete.php", form -> mark(form, true));
        backend.routeSigned("stat.example", "log/message_click", this::click);
    }

    /** A message sent to the member; a click event opens that page from the list. */
    public synchronized Message post(String uname, String msgType, String title, String content, String clickEvent) {
        Message message = new Message(String.valueOf(++lastId), msgType, title, content, clickEvent);
        messages.computeIfAbsent(uname, k -> new ArrayList<>()).add(message);
        return message;
    }

    private synchronized Object list(Map<String, String> form) {
        if (accounts.find(form.get("uname")) == null) {
            return reply(false, NO_MESSAGE, "用户不存在", null);
        }
        List<Map<String, Object>> data = new ArrayList<>();
        for (Message message : messages.getOrDefault(form.get("uname"), new ArrayList<>())) {
            if (message.deleted) {
                continue;
            }
            Map<String, Object> body = new LinkedHashMap<>();
            body.put("title", message.title);
            body.put("content", message.content);
            body.put("image_url", "");
            body.put("click_type", message.clickEvent == null ? "0" : "1");
            body.put("click_event", message.clickEvent);
            body.put("id", message.msgid);
            body.put("start_time", String.valueOf(message.ctime));
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("msgid", message.msgid);
            item.put("msg_type", message.msgType);
            item.put("read", message.read ? 1 : 0);
            item.put("ctime", message.ctime);
            item.put("data", body);
            data.add(item);
        }
        return reply(true, 10000, "", data);
    }

    /** msgid holds one id or several, comma-separated. */
    private synchronized Object mark(Map<String, String> form, boolean delete) {
        List<String> ids = Arrays.asList(String.valueOf(form.get("msgid")).split(","));
        int found = 0;
        for (Message message : messages.getOrDefault(form.get("uname"), new ArrayList<>())) {
            if (ids.contains(message.msgid) && !message.deleted) {
                found++;
                message.read |= !delete && "1".equals(form.get("read"));
                message.deleted |= delete && "1".equals(form.get("del"));
            }
        }
        Backend.log((delete ? "deleted" : "read") + " messages " + ids + " of " + form.get("uname"));
        return found == 0 ? reply(false, NO_MESSAGE, "消息不存在", null) : reply(true, 10000, "", null);
    }

    private synchronized Object click(Map<String, String> form) {
        for (List<Message> list : messages.values()) {
            for (Message message : list) {
                if (message.msgid.equals(form.get("id"))) {
                    message.clicks++;
                    return reply(true, 10000, "", null);
                }
            }
        }
        return reply(false, NO_MESSAGE, "消息不存在", null);
    }
}
