// Stand-in backend (see Backend): the home page's paths: the ad text, the service kinds and each kind's products
// (get_allList's get_textBannerList, get_servicesList, get_productsList, get_productsByCode, get_commonproList), a
// member's often-used products (api service/list_often_service), the update check (open api/app/check_update),
// the novice-guide switch (novice_guide.php, encrypted), message deletion (delMsg.php) and the ad-click and
// feedback logs (stat). The banners are StartDesk's, the user info LoginDesk's.
package com.lornelia.standin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.lornelia.standin.Backend.reply;

public class HomeDesk {
    private static final String API = "api.example";
    private static final String WAP = "wap.example";
    private static final String STAT = "stat.example";
    private static final String LIST = "api/apk/get_allList.php?op_type=";
    /** Kind code to its name and its products (ServiceDesk's codes). */
    private static final Map<String, String> KINDS = new LinkedHashMap<>();
    private static final Map<String, List<String>> KIND_PRODUCTS = new LinkedHashMap<>();
    private static final String MODIFIED = "1700000000";

    static {
        kind("hot", "热门", "PRODUCT68", "PRODUCT119");
        kind("online", "网游", "PRODUCT70", "PRODUCT71");
        kind("single", "单机", "PRODUCT80");
    }

    private final Backend backend;
    private final Accounts accounts;
    /** user to the products used, the most used first */
    private final Map<String, Map<String, Integer>> used = new LinkedHashMap<>();
    /** The feedback sent: user, level and text. */
    public final List<String> feedback = new CopyOnWriteArrayList<>();
    private int latestVersion;
    private boolean forceUpdate;
    private boolean noviceGuide = true;

    HomeDesk(Backend backend, Accounts accounts) {
        this.backend = backend;
        this.accounts = accounts;
    }

    private static void kind(String code, String name, String... products) {
        KINDS.put(code, name);
        KIND_PRODUCTS.put(code, Arrays.asList(products));
    }

    void register() {
        backend.routeSigned(WAP, LIST + "get_textBannerList", form -> reply(true, 100, "", Collections.singletonList(
                adText("新用户首充送云豆", "1", "http://" + WAP + "/ad/text.html"))));
        backend.routeSigned(WAP, LIST + "get_servicesList", this::kinds);
        backend.routeSigned(WAP, LIST + "get_productsList", form -> KIND_PRODUCTS.containsKey(form.get("service_code"))
                ? reply(true, 100, "", products(KIND_PRODUCTS.get(form.get("service_code"))))
                : reply(false, 10001, "没有该分类", null));
        backend.routeSigned(WAP, LIST + "get_productsByCode", form -> reply(true, 100, "",
                products(Arrays.asList(String.valueOf(form.get("productcodes")).split(",")))));
        backend.routeSigned(WAP, LIST + "get_commonproList", form -> reply(true, 100, "", products(KIND_PRODUCTS.get("hot"))));
        backend.routeSigned(API, "api/index.php/service/list_often_service", this::oftenUsed);
        backend.route("open.example", "api/app/check_update", this::checkUpdate);
        backend.routeEncrypted(WAP, "api/apk/novice_guide.php", "officalNetworkSecret", form -> {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("status", noviceGuide ? 1 : 0);
            return reply(true, 10000, "", data);
        });
        backend.routeSigned(WAP, "api/apk/delMsg.php", form -> logged("messages deleted for " + form.get("username")));
        backend.routeSigned(STAT, "log/ad_click", form -> logged("ad clicks " + form.get("data")));
        backend.routeSigned(STAT, "log/feedback", form -> {
            feedback.add(form.get("uname") + " " + form.get("evaluateLevel") + " " + form.get("evaluateInfo"));
            return logged("feedback " + feedback.get(feedback.size() - 1));
        });
    }

    /** A test's member has used the product once more. */
    public synchronized void use(String user, String productCode) {
        Map<String, Integer> counts = used.computeIfAbsent(user, key -> new LinkedHashMap<>());
        counts.merge(productCode, 1, Integer::sum);
    }

    /** A test's new release: clients below the version are offered it, forced or not. */
    public void release(int versionCode, boolean forced) {
        latestVersion = versionCode;
        forceUpdate = forced;
    }

    public void setNoviceGuide(boolean on) {
        noviceGuide = on;
    }

    /** Status 100 with the kinds, 101 when the client's copy is as new as the list. */
    private Object kinds(Map<String, String> form) {
        if (MODIFIED.equals(form.get("last_modify_time"))) {
            return reply(true, 101, "", null);
        }
        List<Map<String, Object>> kinds = new ArrayList<>();
        for (Map.Entry<String, String> kind : KINDS.entrySet()) {
            Map<String, Object> type = new LinkedHashMap<>();
            type.put("service_name", kind.getValue());
            type.put("service_code", kind.getKey());
            kinds.add(type);
        }
        Map<String, Object> reply = reply(true, 100, "", kinds);
        reply.put("last_modify_time", MODIFIED);
        return reply;
    }

    /** Status 102 without a login; a token from another session is refused. */
    private synchronized Object oftenUsed(Map<String, String> form) {
        String user = form.get("uname");
        if (user == null || user.isEmpty() || String.valueOf(form.get("token")).isEmpty()) {
            return reply(true, 102, "未登录", null);
        }
        if (accounts.find(user) == null || !accounts.inSession(user, form.get("token"))) {
            return reply(false, 10003, "登录已失效，请重新登录", null);
        }
        List<Map<String, Object>> codes = new ArrayList<>();
        List<Map.Entry<String, Integer>> counts = new ArrayList<>(used.getOrDefault(user, Collections.emptyMap()).entrySet());
        counts.sort((a, b) -> b.getValue() - a.getValue());
        for (Map.Entry<String, Integer> count : counts) {
            Map<String, Object> code = new LinkedHashMap<>();
            code.put("productcode", count.getKey());
            code.put("use", String.valueOf(count.getValue()));
            codes.add(code);
        }
        return reply(true, 10000, "", codes);
    }

    /** Status true and code "200"; is_force "2" (nothing to offer) once the client has the latest version. */
    private Object checkUpdate(Map<String, String> form) {
        boolean old = Integer.parseInt(form.getOrDefault("version", "0")) < latestVersion;
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("is_force", !old ? "2" : forceUpdate ? "1" : "0");
        data.put("url", "http://downloads.example/" + UpdateDesk.APP_APK);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("status", true);
        reply.put("code", "200");
        reply.put("msg", old ? "发现新版本 " + latestVersion + "，是否更新？" : "已是最新版本");
        reply.put("data", data);
        return reply;
    }

    private List<Map<String, Object>> products(List<String> codes) {
        List<Map<String, Object>> products = new ArrayList<>();
        for (String code : codes) {
            String name = backend.services().name(code);
            if (name != null) {
                Map<String, Object> product = new LinkedHashMap<>();
                product.put("productcode", code);
                product.put("name", name);
                products.add(product);
            }
        }
        return products;
    }

    private static Map<String, Object> adText(String name, String clickType, String url) {
        Map<String, Object> text = new LinkedHashMap<>();
        text.put("name", name);
        text.put("clickType", clickType);
        text.put("clickUrl", url);
        return text;
    }

    private static Object logged(String line) {
        Backend.log(line);
        return reply(true, 10000, "", null);
    }
}
