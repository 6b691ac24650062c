// Stand-in backend (see Backend): the keyboard store of KeyboardApi (api host, api/index.php/keyboard/...). Custom
// keyboards live in memory, owned by the user name the app sends as token; shared ones (type 1) can be found by
// category and keyword; likes, collects and uses are counted, and the lists come 8 to a page.
package com.lornelia.standin;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import static com.lornelia.standin.Backend.number;
import static com.lornelia.standin.Backend.reply;

public class KeyboardDesk {
    private static final String API = "api.example";
    private static final String PATH = "api/index.php/keyboard/";
    private static final int PAGE_SIZE = 8;

    /** A stored custom keyboard, in the fields KeyboardConfigNew reads. */
    static class Keyboard {
        final int id;
        String owner, author, name, category, keys, lines;
        int width, height, uses;
        boolean shared;
        final Set<String> likedBy = new HashSet<>();
        final Set<String> collectedBy = new HashSet<>();

        Keyboard(int id) {
            this.id = id;
        }
    }

    private final Backend backend;
    private final Map<Integer, Keyboard> keyboards = new LinkedHashMap<>();
    private int nextId = 1;

    KeyboardDesk(Backend backend) {
        this.backend = backend;
    }

    void register() {
        backend.route(API, PATH + "classify_list", form -> signedIn(form) ? categories() : signIn());
        backend.route(API, PATH + "my_list", form -> signedIn(form) ? page(form, own(form.get("token"))) : signIn());
        backend.route(API, PATH + "collect_list", form -> signedIn(form) ? page(form, collected(form.get("token"))) : signIn());
        backend.route(API, PATH + "search", form -> signedIn(form) ? page(form, search(form)) : signIn());
        backend.route(API, PATH + "upload", this::upload);
        backend.route(API, PATH + "collect", form -> mark(form, true));
        backend.route(API, PATH + "like", form -> mark(form, false));
        backend.route(API, PATH + "record_use", this::recordUse);
    }

    /** A test's own keyboard, as if its owner had uploaded it. */
    public synchronized int add(String owner, String name, String category, boolean shared, String keys) {
        Keyboard keyboard = new Keyboard(nextId++);
        keyboard.owner = owner;
        keyboard.author = owner;
        keyboard.name = name;
        keyboard.category = category;
        keyboard.shared = shared;
        keyboard.keys = keys;
        keyboard.lines = "[]";
        keyboard.width = 1080;
        keyboard.height = 1920;
        keyboards.put(keyboard.id, keyboard);
        return keyboard.id;
    }

    private static boolean signedIn(Map<String, String> form) {
        return form.get("token") != null && !form.get("token").isEmpty();
    }

    private static Object signIn() {
        return reply(false, 10003, "请先登录", null);
    }

    /** The categories of the shared keyboards, with how many each has, in the order they first appeared. */
    private synchronized Object categories() {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (Keyboard keyboard : keyboards.values()) {
            if (keyboard.shared && keyboard.category != null && !keyboard.category.isEmpty()) {
                counts.put(keyboard.category, counts.containsKey(keyboard.category) ? counts.get(keyboard.category) + 1 : 1);
            }
        }
        List<Map<String, Object>> data = new ArrayList<>();
        int id = 1;
        for (Map.Entry<String, Integer> entry : counts.entrySet()) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("cate_id", String.valueOf(id++));
            row.put("cate_name", entry.getKey());
            row.put("key_num", String.valueOf(entry.getValue()));
            data.add(row);
        }
        return reply(true, 10000, "", data);
    }

    private synchronized List<Keyboard> matching(Predicate<Keyboard> test) {
        List<Keyboard> found = new ArrayList<>();
        for (Keyboard keyboard : keyboards.values()) {
            if (test.test(keyboard)) {
                found.add(keyboard);
            }
        }
        return found;
    }

    private List<Keyboard> own(String user) {
        return matching(keyboard -> keyboard.owner.equals(user));
    }

    private List<Keyboard> collected(String user) {
        return matching(keyboard -> keyboard.collectedBy.contains(user));
    }

    /** Shared keyboards of the category (any when empty) whose name holds the keyword (any when empty). */
    private List<Keyboard> search(Map<String, String> form) {
        String category = form.get("cate_name");
        String keyword = form.get("keyword");
        return matching(keyboard -> keyboard.shared
                && (category == null || category.isEmpty() || category.equals(keyboard.category))
                && (keyword == null || keyword.isEmpty() || keyboard.name.contains(keyword)));
    }

    /** Page n (from 1) of the list, each keyboard as the asking user sees it. */
    private synchronized Object page(Map<String, String> form, List<Keyboard> all) {
        int page = Math.max(1, number(form.get("page"), 1));
        List<Map<String, Object>> data = new ArrayList<>();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(all.size(), page * PAGE_SIZE); i++) {
            data.add(row(all.get(i), form.get("token")));
        }
        return reply(true, 10000, "", data);
    }

    private static Map<String, Object> row(Keyboard keyboard, String user) {
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("key_id", keyboard.id);
        row.put("height", keyboard.height);
        row.put("width", keyboard.width);
        row.put("key_name", keyboard.name);
        row.put("cate_name", keyboard.category);
        row.put("username", keyboard.owner);
        row.put("authorname", keyboard.author);
        row.put("realname", keyboard.author);
        row.put("key_info", keyboard.keys);
        row.put("line_info", keyboard.lines);
        row.put("zan_num", keyboard.likedBy.size());
        row.put("use_num", keyboard.uses);
        row.put("is_like", keyboard.likedBy.contains(user) ? 1 : 0);
        row.put("is_collect", keyboard.collectedBy.contains(user) ? 1 : 0);
        row.put("is_share", keyboard.shared ? 1 : 0);
        return row;
    }

    /**
     * add saves a new keyboard, unless the user has one of that name: then 10005 with its key_id, so the app can
     * offer to overwrite it; edit overwrites the user's keyboard key_id; del deletes it.
     */
    private synchronized Object upload(Map<String, String> form) {
        String user = form.get("username");
        String action = form.get("action");
        if (user == null || user.isEmpty()) {
            return signIn();
        }
        Keyboard keyboard = keyboards.get(number(form.get("key_id"), -1));
        if ("del".equals(action) || "edit".equals(action)) {
            if (keyboard == null || !keyboard.owner.equals(user)) {
                return reply(false, 10004, "键盘不存在", null);
            }
            if ("del".equals(action)) {
                keyboards.remove(keyboard.id);
                Backend.log("keyboard " + keyboard.id + " deleted by " + user);
                return reply(true, 10000, "删除成功", null);
            }
        } else if ("add".equals(action)) {
            for (Keyboard mine : own(user)) {
                if (mine.name.equals(form.get("key_name"))) {
                    Map<String, Object> data = new LinkedHashMap<>();
                    data.put("key_id", mine.id);
                    return reply(false, 10005, "已有同名键盘，是否覆盖？", data);
                }
            }
            keyboard = new Keyboard(nextId++);
            keyboard.owner = user;
        } else {
            return reply(false, 10001, "未知操作", null);
        }
        String name = form.get("key_name");
        if (name == null || name.trim().isEmpty()) {
            return reply(false, 10001, "请输入键盘名称", null);
        }
        keyboard.name = name;
        keyboard.author = form.get("authorname") == null || form.get("authorname").isEmpty() ? user : form.get("authorname");
        keyboard.category = form.get("cate_name");
        keyboard.keys = form.get("key_info");
        keyboard.lines = form.get("line_info");
        keyboard.width = number(form.get("width"), -1);
        keyboard.height = number(form.get("height"), -1);
        keyboard.shared = "1".equals(form.get("type"));
        keyboards.put(keyboard.id, keyboard);
        Backend.log("keyboard " + keyboard.id + " \"" + name + "\" saved by " + user);
        return reply(true, 10000, "保存成功", null);
    }

    /** state 1 collects (or likes) the keyboard, 0 takes it back. */
    private synchronized Object mark(Map<String, String> form, boolean collect) {
        Keyboard keyboard = keyboards.get(number(form.get("key_id"), -1));
        if (!signedIn(form)) {
            return signIn();
        }
        if (keyboard == null) {
            return reply(false, 10004, "键盘不存在", null);
        }
        Set<String> users = collect ? keyboard.collectedBy : keyboard.likedBy;
        if ("1".equals(form.get("state"))) {
            users.add(form.get("token"));
        } else {
            users.remove(form.get("token"));
        }
        return reply(true, 10000, "", null);
    }

    private synchronized Object recordUse(Map<String, String> form) {
        Keyboard keyboard = keyboards.get(number(form.get("key_id"), -1));
        if (keyboard == null) {
            return reply(false, 10004, "键盘不存在", null);
        }
        keyboard.uses++;
        return reply(true, 10000, "", null);
    }
}
