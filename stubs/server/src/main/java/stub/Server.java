/*
 * Stand-in for the app's backend, which can't be had: a small working server on 127.0.0.1 that
 * answers every endpoint of the app's RequestUrl from the data in data.json, keeping what changes
 * in memory, and serves the web pages, images, videos and the APK the app opens. Codes that would
 * go out by SMS or e-mail are printed on the console instead.
 *
 *   java stub.Server [port]      (port defaults to 8089, the app's server setting)
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads data.json once into a JSON tree, then tries routes in the order routes() adds them: the
 * first whose method and pattern match the path runs under the server's lock, and its result or
 * Failure is wrapped as code, message and result with status 200, any other exception giving 500.
 * Unmatched paths go to serveFile for activity pages built from activity.html, uploaded images and
 * files under static. Logins map UUID tokens to user ids; codes are keyed by account and purpose
 * and dropped once matched, and a reset key links a code check to the later password reset.
 */
public class Server {
    /** The purposes of a code: 1 log in, 2 register, 3 reset the password. */
    private static final int CODE_REGISTER = 2;
    private static final int CODE_LOGIN = 1;
    private static final int SIGN_POINTS = 5;

    private Path home;
    private JsonObject data;
    private Map<String, String> tokens = new ConcurrentHashMap<>();
    private Map<String, String> codes = new ConcurrentHashMap<>();
    private Map<String, String> resetKeys = new ConcurrentHashMap<>();
    private Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private List<Route> routes = new ArrayList<>();
    private Random random = new Random();

    interface Handler {
        Object handle(Request request) throws Exception;
    }

    record Route(String method, Pattern pattern, Handler handler) {
    }

    /** A failure the app shows: a non-zero code and its message. */
    static class Failure extends Exception {
        int code;

        Failure(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    class Request {
        HttpExchange exchange;
        Matcher path;
        Map<String, String> query;
        String body;

        Request(HttpExchange exchange, Matcher path) throws IOException {
            this.exchange = exchange;
            this.path = path;
            this.query = form(exchange.getRequestURI().getRawQuery());
            this.body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        }

        JsonObject json() {
            return body.isEmpty() ? new JsonObject() : JsonParser.parseString(body).getAsJsonObject();
        }

        String q(String name) {
            return query.getOrDefault(name, "");
        }

        String baseUrl() {
            return "http://" + exchange.getRequestHeaders().getFirst("Host");
        }

        /** The logged-in user, from "Authorization: bearer <token>". */
        JsonObject user() throws Failure {
            String header = exchange.getRequestHeaders().getFirst("Authorization");
            String userId = header == null ? null : tokens.get(header.replaceFirst("(?i)^bearer ", ""));
            if (userId == null) {
                throw new Failure(401, "登录已失效，请重新登录");
            }
            return userById(userId);
        }

        JsonObject userOrNull() {
            try {
                return user();
            } catch (Failure e) {
                return null;
            }
        }
    }

    Server(Path home) throws IOException {
        this.home = home;
        this.data = JsonParser.parseString(Files.readString(home.resolve("data.json"))).getAsJsonObject();
        routes();
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        Path home = Files.exists(Paths.get("data.json")) ? Paths.get(".") : Paths.get("stubs/server");
        Server server = new Server(home);
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", server::serve);
        http.start();
        System.out.println("stub server on http://127.0.0.1:" + port);
    }

    private void route(String method, String regex, Handler handler) {
        routes.add(new Route(method, Pattern.compile(regex), handler));
    }

    private void routes() {
        route("GET", "/moocapi/version/getLast", r -> {
            JsonObject version = data.getAsJsonObject("version").deepCopy();
            version.addProperty("url", r.baseUrl() + "/files/" + version.remove("file").getAsString());
            return version;
        });
        route("POST", "/user/checkLogin", r -> {
            JsonObject body = r.json();
            JsonObject user = userByAccount(str(body, "account"));
            if (user == null) {
                throw new Failure(1, "账号不存在");
            }
            if (!str(user, "password").equals(str(body, "password"))) {
                throw new Failure(1, "密码错误");
            }
            return login(user);
        });
        route("GET", "/moocapi/user/login/phone/([^/]+)/code/([^/]+)", r -> {
            String phone = r.path.group(1);
            checkCode(phone, CODE_LOGIN, r.path.group(2));
            return login(userByAccount(phone));
        });
        route("GET", "/moocapi/user/send/phone/([^/]+)/type/(\\d+)",
                r -> sendCode(r.path.group(1), Integer.parseInt(r.path.group(2)), "短信"));
        route("GET", "/moocapi/user/send/email/type/(\\d+)",
                r -> sendCode(r.q("email"), Integer.parseInt(r.path.group(1)), "邮件"));
        route("GET", "/moocapi/user/register/account/code/([^/]+)/type/(\\d+)", r -> {
            String account = r.q("phoneOrEmail");
            if (userByAccount(account) != null) {
                throw new Failure(1, "该账号已注册");
            }
            if (r.q("password").length() < 6) {
                throw new Failure(1, "密码长度为6-16位！");
            }
            checkCode(account, CODE_REGISTER, r.path.group(1));
            JsonObject user = new JsonObject();
            user.addProperty("userId", UUID.randomUUID().toString().replace("-", ""));
            user.addProperty("userName", account);
            user.addProperty(r.path.group(2).equals("2") ? "email" : "phone", account);
            user.addProperty("password", r.q("password"));
            user.addProperty("nickName", "新同学" + account.substring(Math.max(0, account.length() - 4)));
            user.addProperty("headIcon", "");
            user.addProperty("points", 0);
            user.addProperty("serviceEndTime", System.currentTimeMillis() + 30L * 24 * 3600 * 1000);
            user.addProperty("showBuyBtn", true);
            user.add("signDays", new JsonArray());
            data.getAsJsonArray("users").add(user);
            return publicUser(user);
        });
        route("GET", "/moocapi/user/valid/account", r -> {
            JsonObject user = userByAccount(r.q("accountPhoneEmail"));
            if (user == null) {
                throw new Failure(1, "该账号不存在");
            }
            JsonObject result = new JsonObject();
            result.addProperty("userId", str(user, "userId"));
            return result;
        });
        route("GET", "/moocapi/user/valid/code/([^/]+)/ctype/(\\d+)/pe/petype/(\\d+)", r -> {
            String account = r.q("phoneOrEmail");
            checkCode(account, Integer.parseInt(r.path.group(2)), r.path.group(1));
            String key = UUID.randomUUID().toString();
            resetKeys.put(key, account);
            JsonObject result = new JsonObject();
            result.addProperty("key", key);
            return result;
        });
        route("POST", "/moocapi/user/reset/password", r -> {
            JsonObject body = r.json();
            String account = resetKeys.get(str(body, "key"));
            if (account == null || !account.equals(str(body, "phoneEmail"))) {
                throw new Failure(1, "验证已失效，请重新获取验证码");
            }
            resetKeys.remove(str(body, "key"));
            userByAccount(account).addProperty("password", str(body, "password"));
            return null;
        });
        route("GET", "/moocapi/user/updatePassword", r -> {
            JsonObject user = r.user();
            if (!str(user, "password").equals(r.q("oldPassword"))) {
                throw new Failure(1, "原密码错误");
            }
            user.addProperty("password", r.q("newPassword"));
            return "修改成功";
        });
        route("POST", "/moocapi/feedBack/createBody/funmath", r -> {
            JsonObject feedback = r.json();
            feedback.addProperty("userId", str(r.user(), "userId"));
            feedback.addProperty("time", System.currentTimeMillis());
            data.getAsJsonArray("feedbacks").add(feedback);
            System.out.println("[反馈] " + feedback);
            return new JsonObject();
        });
        route("GET", "/user/([^/]+)", r -> userInfo(userById(r.path.group(1))));
        route("GET", "/point/sign/list/appSign", r -> {
            JsonArray signDays = r.user().getAsJsonArray("signDays");
            JsonArray week = new JsonArray();
            LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
            for (int i = 0; i < 7; i++) {
                LocalDate day = monday.plusDays(i);
                JsonObject item = new JsonObject();
                item.addProperty("currDate", day.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
                item.addProperty("sign", signDays.contains(new Gson().toJsonTree(day.toString())));
                week.add(item);
            }
            return week;
        });
        route("POST", "/point/sign/add", r -> {
            JsonObject user = r.user();
            JsonArray signDays = user.getAsJsonArray("signDays");
            String today = LocalDate.now().toString();
            if (signDays.contains(new Gson().toJsonTree(today))) {
                throw new Failure(1, "今天已经签到过了");
            }
            signDays.add(today);
            user.addProperty("points", user.get("points").getAsInt() + SIGN_POINTS);
            JsonObject result = new JsonObject();
            result.addProperty("point", SIGN_POINTS);
            return result;
        });
        route("GET", "/mid/chapter/list", r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : data.getAsJsonArray("chapters")) {
                JsonObject chapter = e.getAsJsonObject();
                JsonObject item = new JsonObject();
                for (String key : new String[]{"chapterId", "title", "backgroundImg", "remark"}) {
                    item.add(key, chapter.get(key));
                }
                item.addProperty("activityNum", activities(chapter).size());
                list.add(item);
            }
            return list;
        });
        route("POST", "/mid/activity/info", r -> {
            JsonObject chapter = chapter(str(r.json(), "chapterId"));
            JsonObject user = r.userOrNull();
            JsonObject result = new JsonObject();
            result.add("chapterName", chapter.get("title"));
            result.addProperty("chapterVideo", absolute(r, str(chapter, "chapterVideo")));
            JsonArray themes = new JsonArray();
            for (JsonElement t : chapter.getAsJsonArray("themes")) {
                JsonObject theme = t.getAsJsonObject().deepCopy();
                theme.addProperty("themeVideo", absolute(r, str(theme, "themeVideo")));
                JsonArray list = theme.getAsJsonArray("activityRespList");
                for (JsonElement a : list) {
                    JsonObject activity = a.getAsJsonObject();
                    activity.add("chapterId", chapter.get("chapterId"));
                    activity.addProperty("isFinish", user != null && finishTimes(str(user, "userId"))
                            .containsKey(str(activity, "activityId")));
                }
                themes.add(theme);
            }
            result.add("themeActivityRespList", themes);
            return result;
        });
        route("POST", "/mid/activity/record/rank/num", r -> rank(r, r.json()));
        route("POST", "/mooc/uploadBase64Img", r -> {
            byte[] image = Base64.getDecoder().decode(form(r.body).get("base"));
            String name = UUID.randomUUID() + ".jpg";
            uploads.put(name, image);
            return r.baseUrl() + "/uploads/" + name;
        });
        route("GET", "/moocapi/user/saveicon", r -> {
            r.user().addProperty("headIcon", r.q("headIcon"));
            return "保存成功";
        });
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        try {
            for (Route route : routes) {
                Matcher matcher = route.pattern().matcher(path);
                if (route.method().equals(exchange.getRequestMethod()) && matcher.matches()) {
                    Object result;
                    JsonObject answer = new JsonObject();
                    try {
                        synchronized (this) {
                            result = route.handler().handle(new Request(exchange, matcher));
                        }
                        answer.addProperty("code", 0);
                        answer.addProperty("message", "成功");
                        answer.add("result", new Gson().toJsonTree(result));
                    } catch (Failure f) {
                        answer.addProperty("code", f.code);
                        answer.addProperty("message", f.getMessage());
                    }
                    send(exchange, 200, "application/json; charset=utf-8", answer.toString().getBytes(StandardCharsets.UTF_8));
                    return;
                }
            }
            serveFile(exchange, path);
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", ("服务器错误：" + e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private void serveFile(HttpExchange exchange, String path) throws IOException {
        Matcher page = Pattern.compile("/activities/([^/]+)\\.html").matcher(path);
        JsonObject activity = page.matches() ? activity(page.group(1)) : null;
        if (activity != null) {
            send(exchange, 200, "text/html; charset=utf-8", activityPage(activity));
            return;
        }
        if (path.startsWith("/uploads/") && uploads.containsKey(path.substring(9))) {
            send(exchange, 200, "image/jpeg", uploads.get(path.substring(9)));
            return;
        }
        Map<String, String> pages = Map.of("/mooc/helps/funmathMiddle", "help.html",
                "/pointExplain.html", "pointExplain.html", "/pointExplain4Android.html", "pointExplain.html");
        Path file = home.resolve("static").resolve(pages.getOrDefault(path, path.substring(1))).normalize();
        if (!file.startsWith(home.resolve("static").normalize()) || !Files.isRegularFile(file)) {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String name = file.getFileName().toString();
        String type = name.endsWith(".html") ? "text/html; charset=utf-8" : name.endsWith(".png") ? "image/png"
                : name.endsWith(".mp4") ? "video/mp4" : name.endsWith(".apk") ? "application/vnd.android.package-archive"
                : "application/octet-stream";
        send(exchange, 200, type, Files.readAllBytes(file));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private byte[] activityPage(JsonObject activity) throws IOException {
        String page = Files.readString(home.resolve("activity.html"))
                .replace("{title}", str(activity, "activityTitle"));
        return page.getBytes(StandardCharsets.UTF_8);
    }

    // ---- accounts

    private Object sendCode(String account, int type, String channel) throws Failure {
        boolean known = userByAccount(account) != null;
        if (type == CODE_REGISTER && known) {
            throw new Failure(1, "该账号已注册");
        }
        if (type != CODE_REGISTER && !known) {
            throw new Failure(1, "该账号不存在");
        }
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(account + "#" + type, code);
        System.out.println("[" + channel + "] 发给 " + account + " 的验证码（用途 " + type + "）：" + code);
        return true;
    }

    private void checkCode(String account, int type, String code) throws Failure {
        if (!code.equals(codes.get(account + "#" + type))) {
            throw new Failure(1, "验证码错误");
        }
        codes.remove(account + "#" + type);
    }

    private JsonObject login(JsonObject user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, str(user, "userId"));
        JsonObject result = publicUser(user);
        result.addProperty("token", token);
        return result;
    }

    private static JsonObject publicUser(JsonObject user) {
        JsonObject result = new JsonObject();
        for (String key : new String[]{"userId", "userName", "nickName", "headIcon"}) {
            result.add(key, user.get(key));
        }
        return result;
    }

    private JsonObject userByAccount(String account) {
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            if (account.equals(str(user, "userName")) || account.equals(str(user, "phone"))
                    || account.equals(str(user, "email"))) {
                return user;
            }
        }
        return null;
    }

    private JsonObject userById(String userId) throws Failure {
        for (JsonElement e : data.getAsJsonArray("users")) {
            if (userId.equals(str(e.getAsJsonObject(), "userId"))) {
                return e.getAsJsonObject();
            }
        }
        throw new Failure(1, "用户不存在");
    }

    private JsonObject userInfo(JsonObject user) {
        int points = user.get("points").getAsInt();
        JsonObject level = null;
        for (JsonElement e : data.getAsJsonArray("levels")) {
            level = e.getAsJsonObject();
            if (points < level.get("max").getAsInt()) {
                break;
            }
        }
        JsonObject point = new JsonObject();
        point.add("pointLevel", level.get("name"));
        point.addProperty("currPointNum", points);
        point.add("levelMaxNum", level.get("max"));
        JsonObject result = new JsonObject();
        result.add("serviceEndTime", user.get("serviceEndTime"));
        result.add("showBuyBtn", user.get("showBuyBtn"));
        result.add("userPoint", point);
        return result;
    }

    // ---- chapters, activities and rankings

    private JsonObject chapter(String chapterId) throws Failure {
        for (JsonElement e : data.getAsJsonArray("chapters")) {
            if (chapterId.equals(str(e.getAsJsonObject(), "chapterId"))) {
                return e.getAsJsonObject();
            }
        }
        throw new Failure(1, "章节不存在");
    }

    private static List<JsonObject> activities(JsonObject chapter) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement t : chapter.getAsJsonArray("themes")) {
            t.getAsJsonObject().getAsJsonArray("activityRespList").forEach(a -> list.add(a.getAsJsonObject()));
        }
        return list;
    }

    private JsonObject activity(String activityId) {
        for (JsonElement c : data.getAsJsonArray("chapters")) {
            for (JsonObject activity : activities(c.getAsJsonObject())) {
                if (activityId.equals(str(activity, "activityId"))) {
                    return activity;
                }
            }
        }
        return null;
    }

    /** The user's best time, in seconds, of each activity finished. */
    private Map<String, Integer> finishTimes(String userId) {
        Map<String, Integer> times = new HashMap<>();
        for (JsonElement e : data.getAsJsonArray("records")) {
            JsonObject record = e.getAsJsonObject();
            if (userId.equals(str(record, "userId"))) {
                times.merge(str(record, "activityId"), record.get("time").getAsInt(), Math::min);
            }
        }
        return times;
    }

    private JsonObject rank(Request r, JsonObject body) throws Exception {
        List<JsonObject> chapterActivities = activities(chapter(str(body, "chapterId")));
        List<JsonObject> rows = new ArrayList<>();
        int totalTime = 0;
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject user = e.getAsJsonObject();
            Map<String, Integer> times = finishTimes(str(user, "userId"));
            int count = 0, time = 0;
            for (JsonObject activity : chapterActivities) {
                Integer t = times.get(str(activity, "activityId"));
                if (t != null) {
                    count++;
                    time += t;
                }
            }
            if (count > 0) {
                JsonObject row = new JsonObject();
                row.add("userId", user.get("userId"));
                row.add("userName", user.get("nickName"));
                row.add("headIcon", user.get("headIcon"));
                row.addProperty("activityNum", count);
                row.addProperty("time", time);
                rows.add(row);
                totalTime += time;
            }
        }
        rows.sort(Comparator.<JsonObject>comparingInt(o -> -o.get("activityNum").getAsInt())
                .thenComparingInt(o -> o.get("time").getAsInt()));
        JsonObject user = r.userOrNull();
        JsonObject result = new JsonObject();
        JsonArray list = new JsonArray();
        int limit = body.has("limit") ? body.get("limit").getAsInt() : 10;
        for (int i = 0; i < rows.size(); i++) {
            JsonObject row = rows.get(i);
            row.addProperty("orderNum", i + 1);
            if (i < limit) {
                list.add(row);
            }
            if (user != null && str(user, "userId").equals(str(row, "userId"))) {
                result.add("mine", row);
            }
        }
        result.add("list", list);
        result.addProperty("totalNum", rows.size());
        result.addProperty("totalTime", totalTime);
        return result;
    }

    // ---- helpers

    private static String absolute(Request r, String path) {
        return path.isEmpty() || path.startsWith("http") ? path : r.baseUrl() + "/" + path;
    }

    private static String str(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }
}
