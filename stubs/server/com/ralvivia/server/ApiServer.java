// Stand-in for the app's API server (the real one can't be had): started in-process by the tests and by AppStart.
package com.ralvivia.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class ApiServer {
    private static final Gson G = new GsonBuilder().serializeNulls().create();
    private static final String API = "/c/api/a/f/";
    private final HttpServer server;
    private final String base;
    private final JsonObject data;
    private final Map<String, JsonObject> tokens = new HashMap<>(), orders = new HashMap<>();
    private final Set<String> done = new HashSet<>();

    private ApiServer(int port) throws IOException {
        data = JsonParser.parseString(Files.readString(Path.of("stubs/server/data.json"))).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.createContext("/", this::handle);
        server.start();
    }

    public static ApiServer start(int port) {
        try {
            return new ApiServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        server.stop(0);
    }

    /** Refusal: becomes {"code":code,"msg":msg,"data":null}. */
    private static class Err extends RuntimeException {
        final int code;

        Err(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        try {
            if (path.startsWith(API)) {
                JsonObject r;
                try {
                    r = api(path.substring(API.length()), params(x));
                } catch (Err e) {
                    r = res(e.code, e.getMessage(), null);
                } catch (RuntimeException e) {
                    r = res(500, "参数错误", null);
                }
                send(x, 200, "application/json; charset=utf-8", G.toJson(r).getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/img/")) {
                boolean gif = path.endsWith(".gif");
                BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
                for (int i = 0; i < 64 * 64; i++) img.setRGB(i % 64, i / 64, path.hashCode() & 0xffffff);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                ImageIO.write(img, gif ? "gif" : "png", out);
                send(x, 200, gif ? "image/gif" : "image/png", out.toByteArray());
            } else if (path.startsWith("/page/")) {
                String name = path.substring(6);
                send(x, 200, "text/html; charset=utf-8", ("<html><head><title>" + name + "</title></head><body><h1>" + name
                        + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
            } else if (path.matches("/ts/\\d+/\\d+\\.ts")) {
                String[] s = path.split("[/.]");
                send(x, 200, "video/mp2t", ("video " + s[2] + " segment " + s[3] + "\n").repeat(64).getBytes(StandardCharsets.UTF_8));
            } else {
                send(x, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            x.close();
        }
    }

    private static void send(HttpExchange x, int status, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, body.length);
        x.getResponseBody().write(body);
    }

    private static Map<String, String> params(HttpExchange x) throws IOException {
        Map<String, String> p = new HashMap<>();
        String q = x.getRequestURI().getRawQuery();
        String s = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8) + (q == null ? "" : "&" + q);
        for (String kv : s.split("&")) {
            String[] a = kv.split("=", 2);
            if (!a[0].isEmpty()) p.put(URLDecoder.decode(a[0], StandardCharsets.UTF_8), a.length > 1 ? URLDecoder.decode(a[1], StandardCharsets.UTF_8) : "");
        }
        return p;
    }

    private JsonObject api(String uri, Map<String, String> p) {
        if (uri.equals("startup")) return ok(obj("subjectEduGradeList", data.get("subjects"), "chpIntroduceUrl", "/page/parentspay"));
        if (uri.equals("user/login")) {
            for (JsonObject u : list(data, "users")) {
                if (str(u, "account").equals(p.get("account")) && str(u, "password").equals(p.get("password"))) {
                    String token = UUID.randomUUID().toString().replace("-", "");
                    tokens.put(token, u);
                    return ok(obj("loginVo", obj("dtUserId", num(u, "dtUserId"), "eduGrade", num(u, "eduGrade"), "nickname", str(u, "nickname"), "token", token)));
                }
            }
            throw new Err(1, "账号或密码错误");
        }
        JsonObject u = tokens.get(p.get("token"));
        if (u == null) throw new Err(401, "请先登录");
        int uid = num(u, "dtUserId");
        switch (uri) {
            case "course/index": {
                JsonObject d = obj("banner", data.getAsJsonObject("banners").get(p.get("subjectId")));
                for (String t : new String[]{"zt", "mk", "xq", "zj"}) {
                    JsonArray a = new JsonArray();
                    for (JsonObject c : list(data, "courses")) {
                        if (str(c, "subjectId").equals(p.get("subjectId")) && str(c, "type").equals(t)) a.add(courseVo(c));
                    }
                    d.add(t + "Courses", a);
                }
                return ok(d);
            }
            case "user/course": {
                JsonArray a = new JsonArray();
                for (JsonObject c : list(data, "courses")) {
                    if (str(c, "subjectId").equals(p.get("subjectId")) && str(c, "eduGrade").equals(p.get("eduGrade"))) a.add(courseVo(c));
                }
                return ok(obj("courses", a));
            }
            case "user/maininfo": {
                int pts = num(u, "userPoint");
                JsonObject lv = null;
                for (JsonObject l : list(data, "levels")) {
                    lv = l;
                    if (pts <= num(l, "maxPetPoint")) break;
                }
                JsonObject pet = obj("petName", str(u, "petName"), "petLevel", num(lv, "petLevel"), "petImg", str(lv, "petImg"), "petPoint", pts,
                        "minPetPoint", num(lv, "minPetPoint"), "maxPetPoint", num(lv, "maxPetPoint"), "isUpStage", pts >= num(lv, "maxPetPoint") ? 1 : 0);
                int sys = num(u, "sysMsgCount"), friend = num(u, "friendMsgCount");
                return ok(obj("petVo", pet, "newMsgCountVo", obj("sysMsgCount", sys, "friendMsgCount", friend), "hasNewMsg", sys + friend > 0 ? 1 : 0,
                        "energyValue", num(u, "energyValue"), "maxEnergyValue", num(u, "maxEnergyValue")));
            }
            case "user/signin": {
                if (!done.add("s" + uid + ":" + LocalDate.now())) throw new Err(2, "今天已经签到过了");
                int energy = num(u, "energyValue"), add = Math.min(5, Math.max(0, num(u, "maxEnergyValue") - energy));
                u.addProperty("energyValue", energy + add);
                u.addProperty("userPoint", num(u, "userPoint") + 10);
                return res(0, "签到成功", obj("energyAdd", add, "pointAdd", 10, "energyValue", energy + add, "userPoint", num(u, "userPoint")));
            }
            case "game/medal/check": {
                JsonArray a = new JsonArray();
                for (JsonObject m : list(data, "medals")) {
                    int have = num(u, str(m, "kind").equals("coin") ? "userCoin" : "userPoint");
                    if (have >= num(m, "threshold") && done.add("m" + uid + ":" + num(m, "medalId"))) {
                        JsonObject v = pick(m, "medalId", "medalName", "medalImg", "medalDesc");
                        v.addProperty("isClaimed", 1);
                        a.add(v);
                    }
                }
                return ok(obj("medalNewGetList", a));
            }
            case "game/rank": {
                List<JsonObject> byPoint = list(data, "users"), byCoin = list(data, "users");
                byPoint.sort(Comparator.comparingInt(v -> -num(v, "userPoint")));
                byCoin.sort(Comparator.comparingInt(v -> -num(v, "userCoin")));
                JsonArray pa = new JsonArray(), ca = new JsonArray();
                for (int i = 0; i < byPoint.size(); i++) {
                    JsonObject a = byPoint.get(i), b = byCoin.get(i);
                    pa.add(obj("rankNum", i + 1, "nickname", str(a, "nickname"), "userPoint", num(a, "userPoint"), "portrait", str(a, "portrait"), "dtUserId", num(a, "dtUserId")));
                    ca.add(obj("rankNum", i + 1, "nickname", str(b, "nickname"), "coinValue", num(b, "userCoin"), "portrait", str(b, "portrait"), "dtUserId", num(b, "dtUserId")));
                }
                return ok(obj("AppRankingVo", obj("userPoint", num(u, "userPoint"), "userjfRank", byPoint.indexOf(u) + 1, "userCoin", num(u, "userCoin"),
                        "userjbRank", byCoin.indexOf(u) + 1, "appRankListVo", obj("appUserPointVoList", pa, "appuserGoldcoinVoList", ca))));
            }
            case "course/excercise": {
                JsonObject c = course(p.get("courseId"), 3, "课程不存在");
                int count = count(u, c), max = 0;
                JsonArray a = new JsonArray();
                List<JsonObject> targets = list(c, "targets");
                for (int k = 1; k <= targets.size(); k++) {
                    JsonObject t = targets.get(k - 1);
                    int id = num(c, "courseId") * 10 + k;
                    max = Math.max(max, num(t, "targetCount"));
                    a.add(obj("userCourseProgressId", id, "completeCount", count, "targetCount", num(t, "targetCount"),
                            "isAward", done.contains("g" + uid + ":" + id) ? 1 : 0, "awardCoin", num(t, "awardCoin")));
                }
                JsonObject study = obj("courseId", num(c, "courseId"), "courseTitle", str(c, "title"), "posterUrl", str(c, "posterUrl"),
                        "priceYuan", str(c, "priceYuan"), "previewVideos", c.get("previewVideos"), "reviewVideos", c.get("reviewVideos"));
                return ok(obj("appCourseStudyVo", study, "needBuyCourseVo", priced(c) ? pick(c, "courseId", "title", "priceYuan") : null,
                        "progressCompletion", obj("completeCount", count, "maxTargetCount", max, "progressList", a)));
            }
            case "excercise/progress/award": {
                int id = Integer.parseInt(p.get("userCourseProgressId"));
                JsonObject c = course(String.valueOf(id / 10), 6, "奖品不存在");
                if (id % 10 < 1 || id % 10 > list(c, "targets").size()) throw new Err(6, "奖品不存在");
                JsonObject t = list(c, "targets").get(id % 10 - 1);
                if (count(u, c) < num(t, "targetCount")) throw new Err(4, "还没有达到领取条件");
                if (!done.add("g" + uid + ":" + id)) throw new Err(5, "您已领过奖品啦！");
                u.addProperty("userCoin", num(u, "userCoin") + num(t, "awardCoin"));
                return res(0, "领取成功", obj("awardCoin", num(t, "awardCoin"), "userCoin", num(u, "userCoin")));
            }
            case "course/order": {
                JsonObject c = course(p.get("courseId"), 3, "课程不存在");
                String id = "CO" + uid + "-" + num(c, "courseId");
                JsonObject o = orders.computeIfAbsent(id, k -> obj("orderId", k, "courseId", num(c, "courseId"), "priceYuan", str(c, "priceYuan"),
                        "title", str(c, "title"), "dtUserId", uid, "shareCount", 0));
                return ok(obj("appCourseOrderDetailVo", pick(o, "orderId", "courseId", "priceYuan")));
            }
            case "course/prepay": {
                JsonObject o = order(p.get("orderId"), uid);
                String id = str(o, "orderId");
                JsonObject cfg = obj("shareUrl", "/page/pay-" + id, "qrCodeUrl", "/img/qr-" + id + ".png", "shareTitle", "帮我买课程《" + str(o, "title") + "》",
                        "shareDesc", str(u, "nickname") + "请你代付 ¥" + str(o, "priceYuan"), "shareImg", "/img/share.png");
                return ok(obj("courseOrderPayVo", obj("payType", Integer.parseInt(p.getOrDefault("payType", "2")), "payCfg", cfg)));
            }
            case "account/parentspay/log": {
                JsonObject o = order(p.get("orderNum"), uid);
                o.addProperty("shareCount", num(o, "shareCount") + 1);
                return ok(obj("orderNum", str(o, "orderId"), "shareType", Integer.parseInt(p.getOrDefault("shareType", "0")), "shareCount", num(o, "shareCount")));
            }
            case "video/download": {
                String vid = String.valueOf(p.get("videoId")).split("-")[0];
                for (JsonObject c : list(data, "courses")) {
                    List<JsonObject> videos = list(c, "previewVideos");
                    videos.addAll(list(c, "reviewVideos"));
                    for (JsonObject v : videos) {
                        if (!str(v, "videoId").equals(vid)) continue;
                        if (priced(c)) throw new Err(8, "请先购买课程");
                        StringBuilder m3u8 = new StringBuilder("#EXTM3U\n#EXT-X-VERSION:3\n#EXT-X-TARGETDURATION:10\n");
                        JsonArray ts = new JsonArray();
                        for (int n = 0; n < 3; n++) {
                            m3u8.append("#EXTINF:10.0,\n").append(n).append(".ts\n");
                            ts.add("/ts/" + vid + "/" + n + ".ts");
                        }
                        return ok(obj("videoDownloadVo", obj("videoId", num(v, "videoId"), "courseId", num(c, "courseId"), "subjectId", num(c, "subjectId"),
                                "videoTitle", str(v, "videoTitle"), "posterUrl", str(v, "posterUrl"), "courseTitle", str(c, "title"),
                                "m3u8Content", m3u8.append("#EXT-X-ENDLIST\n").toString(), "tsUrls", ts,
                                "expiresAtTime", System.currentTimeMillis() + 86_400_000L)));
                    }
                }
                throw new Err(9, "视频不存在");
            }
            default:
                throw new Err(404, "接口不存在");
        }
    }

    private JsonObject ok(JsonObject d) {
        return res(0, "成功", d);
    }

    private JsonObject res(int code, String msg, JsonObject d) {
        return obj("code", code, "msg", msg, "data", d == null ? null : abs(d));
    }

    /** Copy of e with every path "/..." made absolute on this server. */
    private JsonElement abs(JsonElement e) {
        if (e.isJsonObject()) {
            JsonObject o = new JsonObject();
            e.getAsJsonObject().entrySet().forEach(en -> o.add(en.getKey(), abs(en.getValue())));
            return o;
        }
        if (e.isJsonArray()) {
            JsonArray a = new JsonArray();
            e.getAsJsonArray().forEach(v -> a.add(abs(v)));
            return a;
        }
        return e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/") ? new JsonPrimitive(base + e.getAsString()) : e;
    }

    private static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], kv[i + 1] instanceof JsonElement ? (JsonElement) kv[i + 1] : G.toJsonTree(kv[i + 1]));
        return o;
    }

    private static JsonObject pick(JsonObject src, String... keys) {
        JsonObject o = new JsonObject();
        for (String k : keys) o.add(k, src.get(k));
        return o;
    }

    private static List<JsonObject> list(JsonObject o, String key) {
        List<JsonObject> l = new ArrayList<>();
        o.getAsJsonArray(key).forEach(e -> l.add(e.getAsJsonObject()));
        return l;
    }

    private static String str(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    private static int num(JsonObject o, String key) {
        return o.get(key).getAsInt();
    }

    private static JsonObject courseVo(JsonObject c) {
        return pick(c, "courseId", "title", "subTitle", "posterUrl");
    }

    private static boolean priced(JsonObject c) {
        return Double.parseDouble(str(c, "priceYuan")) > 0;
    }

    private static int count(JsonObject u, JsonObject c) {
        JsonElement n = u.getAsJsonObject("counts").get(str(c, "courseId"));
        return n == null ? 0 : n.getAsInt();
    }

    private JsonObject course(String id, int code, String msg) {
        for (JsonObject c : list(data, "courses")) if (str(c, "courseId").equals(id)) return c;
        throw new Err(code, msg);
    }

    private JsonObject order(String id, int uid) {
        JsonObject o = orders.get(id);
        if (o == null || num(o, "dtUserId") != uid) throw new Err(7, "订单不存在");
        return o;
    }
}
