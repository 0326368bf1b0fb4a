// Stand-in for the app's own backend (PathUrlRequest.baseUrl): a loopback HTTP server that keeps its state in memory.
package jp.co.velbemex.android.mimamopli.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers every request the app sends: each carries one "params" argument holding a JSON object,
 * in the query string (GET) or also as a multipart part (POST, where an "image" part holds avatar
 * bytes). Every reply is HTTP 200 with a JSON envelope {out_put_no, value, result_detail}.
 * Pushes a phone would get are kept per push registration id until takePushes collects them.
 * The licence part always refuses: every entry get_payment_info reports is expired.
 */
public class BackendServer {
    private final HttpServer http;
    /** user id -> user record, in the form get_list_user_from_family sends (plus group_id, is_invite) */
    private final Map<String, JSONObject> users = new LinkedHashMap<String, JSONObject>();
    /** group id -> creation time (ms), which is also the end of its trial */
    private final Map<String, Long> groups = new LinkedHashMap<String, Long>();
    /** circle id -> circle, in the form get_all_circle_create_by_me sends (plus group_id) */
    private final Map<String, JSONObject> circles = new LinkedHashMap<String, JSONObject>();
    /** user id -> {latitude, longitude, time ms} of the latest position */
    private final Map<String, double[]> positions = new HashMap<String, double[]>();
    private final Map<String, byte[]> images = new HashMap<String, byte[]>();
    /** payment id -> payment, in the form get_payment_info sends as payment_info */
    private final Map<String, JSONObject> payments = new LinkedHashMap<String, JSONObject>();
    /** push registration id -> {user id, device id} */
    private final Map<String, String[]> registrations = new LinkedHashMap<String, String[]>();
    private final Map<String, List<Map<String, String>>> pushes = new HashMap<String, List<Map<String, String>>>();
    /** check-ins/outs, SOS and mails, in the order they happened */
    private final List<Map<String, String>> events = new ArrayList<Map<String, String>>();
    private int lastId = 0;

    private BackendServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1 with an ephemeral port. */
    public static BackendServer start() throws IOException {
        BackendServer server = new BackendServer();
        server.http.start();
        return server;
    }

    /** The value for PathUrlRequest.baseUrl (request URL = baseUrl + path). */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The value for PathUrlRequest.baseUrlImage (avatar URL = baseUrlImage + user's "image"). */
    public String imageBaseUrl() {
        return baseUrl() + "images/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Returns and forgets the pushes kept for this registration id; each is the intent's extras. */
    public synchronized List<Map<String, String>> takePushes(String registrationId) {
        List<Map<String, String>> list = pushes.remove(registrationId);
        return list == null ? new ArrayList<Map<String, String>>() : list;
    }

    /** Check-ins/outs ("kind" checkin/checkout), SOS ("sos") and mails ("mail") recorded so far. */
    public synchronized List<Map<String, String>> events() {
        return new ArrayList<Map<String, String>>(events);
    }

    /** Answers a request as if another phone had sent it (path, params JSON); returns the reply JSON. */
    public synchronized String call(String path, String params) throws JSONException {
        return answer(path, new JSONObject(params), null).toString();
    }

    /** Fixture: an account with a password and its own family, logged in on no device. Returns its id. */
    public synchronized String addAccount(String email, String password, String lastName, String firstName) throws JSONException {
        JSONObject params = new JSONObject().put("email", email).put("password", password)
                .put("last_name", lastName).put("first_name", firstName).put("device_id", "");
        String id = answer("user_registration", params, null).getJSONObject("result_detail").getJSONObject("user_detail").getString("_id");
        users.get(id).put("is_login", 0);
        return id;
    }

    private void handle(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        String path = exchange.getRequestURI().getPath().substring(1);
        byte[] reply;
        String type = "application/json; charset=UTF-8";
        int status = 200;
        try {
            if (path.startsWith("images/")) {
                synchronized (this) {
                    reply = images.get(path.substring(7));
                }
                // Not image/*: URL.getContent() must hand the app an InputStream.
                type = "application/octet-stream";
                if (reply == null) {
                    reply = new byte[0];
                    status = 404;
                }
            } else {
                Map<String, Object> args = new HashMap<String, Object>();
                String query = exchange.getRequestURI().getRawQuery();
                for (String pair : query == null ? new String[0] : query.split("&")) {
                    int eq = pair.indexOf('=');
                    if (eq > 0) {
                        args.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                    }
                }
                readMultipart(exchange.getRequestHeaders().getFirst("Content-Type"), body, args);
                Object params = args.get("params");
                Object image = args.get("image");
                JSONObject answer;
                synchronized (this) {
                    answer = answer(path, new JSONObject(params instanceof String ? (String) params : "{}"),
                            image instanceof byte[] ? (byte[]) image : null);
                }
                reply = answer.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Exception e) {
            reply = ("{\"out_put_no\":0,\"value\":0,\"result_detail\":\"サーバーエラー: " + e + "\"}").getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
        exchange.getResponseBody().write(reply);
        exchange.close();
    }

    /** Adds the parts of a multipart/form-data body: a part with a filename as bytes, others as UTF-8 text. */
    private static void readMultipart(String contentType, byte[] body, Map<String, Object> args) {
        if (contentType == null || !contentType.startsWith("multipart/")) {
            return;
        }
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].trim().replace("\"", "");
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
            if (split < 0 || !name.find() || name.start() > split) {
                continue;
            }
            byte[] data = part.substring(split + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            boolean isFile = part.substring(0, split).contains("filename=");
            args.put(name.group(1), isFile ? data : new String(data, StandardCharsets.UTF_8));
        }
    }

    private JSONObject answer(String path, JSONObject p, byte[] image) throws JSONException {
        JSONObject user = users.get(p.optString(p.has("senderId") ? "senderId" : "user_id"));
        switch (path) {
        case "confirm_email_address": {
            if (p.optString("email").trim().isEmpty()) {
                return reply(0, 0, "メールアドレスを入力してください。");
            }
            JSONObject found = byEmail(p.optString("email"));
            if (found == null) {
                return reply(2, 0, "");
            }
            return reply(2, found.getString("password").isEmpty() ? 1 : 2, new JSONObject().put("email", found.getString("email")));
        }
        case "user_registration": {
            JSONObject found = byEmail(p.optString("email"));
            if (found != null) {
                return reply(found.getString("password").isEmpty() ? 10 : 9, 1, "このメールアドレスは既に登録されています。");
            }
            String groupId = newId("g");
            groups.put(groupId, System.currentTimeMillis());
            JSONObject created = newUser(groupId, p, p.optString("password"), 0, image);
            bindDevice(created, p.optString("device_id"));
            return reply(1, 1, session(created));
        }
        case "change_password": {
            JSONObject found = byEmail(p.optString("email"));
            if (found == null || !found.getString("password").isEmpty()) {
                return reply(0, 0, "招待されたメールアドレスが見つかりません。");
            }
            found.put("password", p.optString("password"));
            bindDevice(found, p.optString("device_id"));
            return reply(1, 1, session(found));
        }
        case "confirm_password": {
            JSONObject found = byEmail(p.optString("email"));
            if (found == null) {
                return reply(0, 0, "このメールアドレスは登録されていません。");
            }
            if (found.getString("password").isEmpty()) {
                return reply(1, 3, new JSONObject().put("user_detail", new JSONObject().put("email", found.getString("email"))));
            }
            if (!found.getString("password").equals(p.optString("password"))) {
                return reply(1, 0, "パスワードが一致しません。");
            }
            String device = p.optString("device_id");
            String groupId = found.getString("group_id");
            if (device.equals(found.getString("device_id"))) {
                found.put("is_login", 1);
                return reply(1, 1, session(found));
            }
            for (JSONObject member : members(groupId)) {
                // This device already belongs to another member of the family: a shared device, pick the user.
                if (member != found && device.equals(member.getString("device_id"))) {
                    return reply(1, 2, new JSONObject().put("user_detail", family(groupId, false))
                            .put("group_detail", new JSONObject().put("_id", groupId)));
                }
            }
            return reply(1, 0, new JSONObject().put("user_detail",
                    new JSONObject().put("_id", found.getString("_id")).put("is_login", found.getInt("is_login"))));
        }
        case "confirm_status":
            if (user == null) {
                return reply(0, 0, "ユーザーが見つかりません。");
            }
            return reply(1, 1, new JSONObject().put("device_id", user.getString("device_id"))
                    .put("change_device_id", user.getJSONArray("change_device_id")).put("is_invite", user.getInt("is_invite"))
                    .put("confirm_user", user.getInt("is_login")));
        case "change_device_id":
            if (user == null) {
                return reply(0, 0, "ユーザーが見つかりません。");
            }
            bindDevice(user, p.optString("device_id"));
            return reply(1, 1, session(user));
        case "user_registration_to_family": {
            String groupId = p.optString("group_id");
            if (user == null || !groupId.equals(user.getString("group_id"))) {
                return reply(0, 0, "家族が見つかりません。");
            }
            if (byEmail(p.optString("email")) != null) {
                return reply(0, 0, "このメールアドレスは既に登録されています。");
            }
            return reply(1, 1, new JSONObject().put("user_detail", newUser(groupId, p, "", 1, image)));
        }
        case "get_list_user_from_family":
            if (!groups.containsKey(p.optString("group_id"))) {
                return reply(0, 0, "家族が見つかりません。");
            }
            return reply(1, 1, new JSONObject().put("list_user", family(p.optString("group_id"), false)));
        case "send_text_to_member_in_family": {
            JSONObject detail = new JSONObject().put("time", p.optString("time"));
            if (user == null) {
                return reply(0, 0, detail);
            }
            boolean toAll = "true".equals(p.optString("chat_all"));
            List<String> receivers = new ArrayList<String>();
            for (String id : p.optString("list_user_id").split(Pattern.quote("[MIMAMO]"))) {
                receivers.add(id.trim());
            }
            Map<String, String> extras = extras("type", "0", "senderId", user.getString("_id"), "time", p.optString("time"),
                    "text_send", p.optString("text_send"), "text_url", p.optString("text_url"),
                    "listReceiverId", p.optString("list_user_id"), "chat_all", toAll ? "true" : "false");
            for (JSONObject member : members(user.getString("group_id"))) {
                if (member != user && (toAll || receivers.contains(member.getString("_id")))) {
                    push(member.getString("_id"), extras);
                }
            }
            return reply(1, 1, detail.put("_id", newId("m")));
        }
        case "require_registration_area_history":
            if (user == null) {
                return reply(0, 0, "ユーザーが見つかりません。");
            }
            positions.put(user.getString("_id"), new double[] { p.getDouble("latitude"), p.getDouble("longitude"), System.currentTimeMillis() });
            return reply(1, 1, "");
        case "get_list_area_of_user_in_history": {
            double[] at = user == null ? null : positions.get(user.getString("_id"));
            return at == null ? reply(0, 0, "") : reply(1, 1, area(at, false));
        }
        case "get_info_area_of_family":
            if (user == null) {
                return reply(0, 0, "ユーザーが見つかりません。");
            }
            return reply(1, 1, family(user.getString("group_id"), true));
        case "send_area_position_to_group":
            if (user == null) {
                return reply(0, 0, "ユーザーが見つかりません。");
            }
            events.add(extras("kind", "sos", "user_id", user.getString("_id"),
                    "latitude", p.optString("latitude"), "longitude", p.optString("longitude")));
            for (JSONObject member : members(user.getString("group_id"))) {
                if (member != user) {
                    push(member.getString("_id"), extras("type", "2", "senderId", user.getString("_id")));
                }
            }
            return reply(1, 1, "");
        case "alert_area_position_has_check_in_or_check_out": {
            JSONArray entries = p.optJSONArray("array_check_in_check_out_info");
            for (int i = 0; entries != null && i < entries.length(); i++) {
                JSONObject entry = entries.getJSONObject(i);
                events.add(extras("kind", entry.optString("type"), "user_id", entry.optString("user_id"),
                        "circle_id", entry.optString("circle_id"), "circle_name", entry.optString("circle_name")));
                // The circle's creator is mailed when the member's tick for this direction is on.
                JSONObject circle = circles.get(entry.optString("circle_id"));
                JSONObject member = users.get(entry.optString("user_id"));
                JSONObject creator = circle == null ? null : users.get(circle.getString("create_id"));
                String tick = entry.optString("type").equals("checkin") ? "check_in" : "check_out";
                for (int j = 0; creator != null && member != null && j < circle.getJSONArray("users_circle").length(); j++) {
                    JSONObject watched = circle.getJSONArray("users_circle").getJSONObject(j);
                    if (watched.optString("user_id").equals(member.getString("_id")) && watched.optInt(tick) == 1) {
                        mail(creator, member.getString("last_name") + " " + member.getString("first_name") + "さんが「"
                                + circle.getString("circle_name") + (tick.equals("check_in") ? "」に入りました。" : "」から出ました。"));
                    }
                }
            }
            return reply(1, 1, "");
        }
        case "edit_user_profile": {
            JSONObject found = byEmail(p.optString("email"));
            if (user == null || (found != null && found != user)) {
                return reply(0, 0, "このメールアドレスは使用できません。");
            }
            user.put("first_name", p.optString("first_name")).put("last_name", p.optString("last_name"))
                    .put("email", p.optString("email")).put("password", p.optString("password"));
            storeImage(user, image);
            return reply(1, 1, new JSONObject().put("user_detail", user));
        }
        case "forgot_password": {
            JSONObject found = byEmail(p.optString("user_email"));
            if (found == null) {
                return reply(0, 0, "このメールアドレスは登録されていません。");
            }
            mail(found, "パスワード: " + found.getString("password"));
            return reply(1, 1, found.getString("email"));
        }
        case "forgot_pin_code": {
            List<String> sentTo = new ArrayList<String>();
            for (String id : p.optString("list_user_id").split(Pattern.quote("[MIMAMO]"))) {
                JSONObject receiver = users.get(id.trim());
                if (receiver != null) {
                    mail(receiver, "PINコード: " + p.optString("pin_code"));
                    sentTo.add(receiver.getString("email"));
                }
            }
            return sentTo.isEmpty() ? reply(0, 0, "送信先が見つかりません。") : reply(1, 1, String.join(",", sentTo));
        }
        case "registration_or_edit_area_circle": {
            JSONObject creator = users.get(p.optString("create_id"));
            String id = p.optString("circle_id");
            if (creator == null || !creator.getString("group_id").equals(p.optString("group_id"))
                    || !(id.isEmpty() || circles.containsKey(id))) {
                return reply(0, 0, "エリアを保存できません。");
            }
            JSONObject circle = new JSONObject().put("_id", id.isEmpty() ? newId("c") : id)
                    .put("circle_name", p.optString("circle_name")).put("create_id", creator.getString("_id"))
                    .put("radius", (int) p.getDouble("radius"))
                    .put("location", new JSONObject().put("latitude", p.getDouble("latitude")).put("longitude", p.getDouble("longitude")))
                    .put("users_circle", p.has("array_user_info") ? p.getJSONArray("array_user_info") : new JSONArray())
                    .put("group_id", creator.getString("group_id"));
            circles.put(circle.getString("_id"), circle);
            JSONArray watched = circle.getJSONArray("users_circle");
            for (int i = 0; i < watched.length(); i++) {
                if (!watched.getJSONObject(i).optString("user_id").equals(creator.getString("_id"))) {
                    push(watched.getJSONObject(i).optString("user_id"), extras("type", "3", "circle_info", circle.toString()));
                }
            }
            return reply(1, 1, circle);
        }
        case "get_all_circle_create_by_me": {
            JSONArray list = new JSONArray();
            for (JSONObject circle : circles.values()) {
                if (circle.getString("group_id").equals(p.optString("group_id"))) {
                    list.put(circle);
                }
            }
            // out_put_no 2 is the app's "no circle" answer; an empty list with 1 counts as a failure.
            return reply(list.length() == 0 ? 2 : 1, 1, list);
        }
        case "delete_circle":
            return circles.remove(p.optString("circle_id")) != null ? reply(1, 1, "") : reply(0, 0, "エリアが見つかりません。");
        case "log_out":
            if (user == null) {
                return reply(0, 0, "ユーザーが見つかりません。");
            }
            user.put("is_login", 0);
            registrations.values().removeIf(r -> r[0].equals(p.optString("user_id")));
            return reply(1, 1, "");
        case "delete_user": {
            if (user == null) {
                return reply(0, 0, "ユーザーが見つかりません。");
            }
            String id = user.getString("_id");
            users.remove(id);
            positions.remove(id);
            registrations.values().removeIf(r -> r[0].equals(id));
            circles.values().removeIf(c -> c.optString("create_id").equals(id));
            for (JSONObject circle : circles.values()) {
                JSONArray watched = circle.getJSONArray("users_circle");
                for (int i = watched.length() - 1; i >= 0; i--) {
                    if (watched.getJSONObject(i).optString("user_id").equals(id)) {
                        watched.remove(i);
                    }
                }
            }
            return reply(1, 1, "");
        }
        case "registration_gcm":
            if (p.optString("registration_id").isEmpty()) {
                return reply(0, 0, "登録IDがありません。");
            }
            registrations.put(p.optString("registration_id"), new String[] { p.optString("user_id"), p.optString("device_id") });
            return reply(1, 1, "");
        case "get_payment_info":
            return payments(user);
        case "add_payment":
        case "update_payment": {
            JSONObject payment = path.equals("add_payment") ? new JSONObject().put("_id", newId("p")) : payments.get(p.optString("payment_id"));
            if (payment == null) {
                return reply(0, 0, "購入情報が見つかりません。");
            }
            // Recorded, but the licence server refuses: the entry ends the moment it is recorded.
            payment.put("package_id", p.optString("package_id")).put("device_id", p.optString("device_id"))
                    .put("user_info", p.optString("user_id")).put("group_info", p.optString("group_id"))
                    .put("order_id", p.optString("orderId")).put("package_name", p.optString("packageName"))
                    .put("product_id", p.optString("productId")).put("purchase_time", p.optString("purchaseTime"))
                    .put("purchase_state", p.optString("purchaseState")).put("purchase_token", p.optString("purchaseToken"))
                    .put("inapp_data_signature", p.optString("inapp_data_signature")).put("order_info", p.optString("order_info"))
                    .put("expiry_date", isoDate(System.currentTimeMillis()));
            payments.put(payment.getString("_id"), payment);
            return reply(1, 1, new JSONObject().put("_id", payment.getString("_id")).put("expiry_date", payment.getString("expiry_date")));
        }
        case "send_mail_to_user_has_buy_license":
            if (user == null) {
                return reply(0, 0, "ユーザーが見つかりません。");
            }
            mail(user, "ご家族がライセンスの購入を待っています。");
            return reply(1, 1, "");
        default:
            return reply(0, 0, "不明なリクエストです: " + path);
        }
    }

    /** The family's licence entries, newest payment first and the trial last; every one is expired. */
    private JSONObject payments(JSONObject user) throws JSONException {
        JSONArray all = new JSONArray();
        if (user == null) {
            return reply(0, 0, "ユーザーが見つかりません。").put("all_payment", all);
        }
        String groupId = user.getString("group_id");
        List<JSONObject> list = new ArrayList<JSONObject>(payments.values());
        for (int i = list.size() - 1; i >= 0; i--) {
            JSONObject payment = list.get(i);
            if (payment.getString("group_info").equals(groupId)) {
                JSONArray covered = new JSONArray();
                for (JSONObject member : members(groupId)) {
                    covered.put(new JSONObject().put("_id", member.getString("_id")).put("last_name", member.getString("last_name"))
                            .put("first_name", member.getString("first_name")).put("payment_info", new JSONArray().put(payment.getString("_id"))));
                }
                all.put(new JSONObject().put("exp_date", true).put("expiry_date", payment.getString("expiry_date"))
                        .put("payment_info", payment).put("user_info", covered));
            }
        }
        all.put(new JSONObject().put("exp_date", true).put("expiry_date", isoDate(groups.get(groupId))));
        return reply(1, 1, "").put("all_payment", all);
    }

    private static JSONObject reply(int outPutNo, int value, Object detail) throws JSONException {
        return new JSONObject().put("out_put_no", outPutNo).put("value", value).put("result_detail", detail);
    }

    private JSONObject byEmail(String email) throws JSONException {
        for (JSONObject user : users.values()) {
            if (user.getString("email").equalsIgnoreCase(email.trim())) {
                return user;
            }
        }
        return null;
    }

    private List<JSONObject> members(String groupId) throws JSONException {
        List<JSONObject> list = new ArrayList<JSONObject>();
        for (JSONObject user : users.values()) {
            if (user.getString("group_id").equals(groupId)) {
                list.add(user);
            }
        }
        return list;
    }

    /**
     * The members with their latest positions: whole user records for get_list_user_from_family
     * (ISO dates), or {user_id, area_request_info} of those with a position for get_info_area_of_family (epoch seconds).
     */
    private JSONArray family(String groupId, boolean positionsOnly) throws JSONException {
        JSONArray list = new JSONArray();
        for (JSONObject member : members(groupId)) {
            double[] at = positions.get(member.getString("_id"));
            if (positionsOnly) {
                if (at != null) {
                    list.put(new JSONObject().put("user_id", member.getString("_id")).put("area_request_info", area(at, true)));
                }
            } else {
                JSONObject copy = new JSONObject(member.toString());
                list.put(at == null ? copy : copy.put("area_request_info", area(at, false)));
            }
        }
        return list;
    }

    private static JSONObject area(double[] at, boolean epochSeconds) throws JSONException {
        return new JSONObject().put("location", new JSONObject().put("latitude", at[0]).put("longitude", at[1]))
                .put("insert_date", epochSeconds ? (Object) (int) (at[2] / 1000) : isoDate((long) at[2]));
    }

    /** The app parses this with a literal 'Z' in its own time zone, so local wall-clock time is written. */
    private static String isoDate(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").format(new Date(millis));
    }

    private JSONObject newUser(String groupId, JSONObject p, String password, int isInvite, byte[] image) throws JSONException {
        JSONObject user = new JSONObject().put("check_sum_image", "").put("_id", newId("u"))
                .put("last_name", p.optString("last_name")).put("first_name", p.optString("first_name"))
                .put("email", p.optString("email").trim()).put("password", password).put("image", "").put("is_login", 0)
                .put("device_id", "").put("change_device_id", new JSONArray()).put("group_id", groupId).put("is_invite", isInvite);
        users.put(user.getString("_id"), user);
        storeImage(user, image);
        return user;
    }

    /** Binds the device to the user (an earlier device goes to change_device_id) and logs the user in. */
    private static void bindDevice(JSONObject user, String deviceId) throws JSONException {
        String old = user.getString("device_id");
        if (!old.equals(deviceId)) {
            if (!old.isEmpty()) {
                user.getJSONArray("change_device_id").put(old);
            }
            user.put("device_id", deviceId);
        }
        user.put("is_login", 1);
    }

    private static JSONObject session(JSONObject user) throws JSONException {
        return new JSONObject().put("user_detail", user).put("group_detail", new JSONObject().put("_id", user.getString("group_id")));
    }

    /** Keeps uploaded avatar bytes under a new name; the checksum changes with the bytes, so the app reloads. */
    private void storeImage(JSONObject user, byte[] image) throws JSONException {
        if (image == null || image.length == 0) {
            return;
        }
        StringBuilder sum = new StringBuilder();
        try {
            for (byte b : MessageDigest.getInstance("MD5").digest(image)) {
                sum.append(String.format("%02x", b));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        String name = user.getString("_id") + "_" + sum;
        images.put(name, image);
        user.put("image", name).put("check_sum_image", sum.toString());
    }

    /** Keeps a push for every registration id the user has. */
    private void push(String userId, Map<String, String> extras) {
        for (Map.Entry<String, String[]> registration : registrations.entrySet()) {
            if (registration.getValue()[0].equals(userId)) {
                pushes.computeIfAbsent(registration.getKey(), k -> new ArrayList<Map<String, String>>()).add(new HashMap<String, String>(extras));
            }
        }
    }

    private void mail(JSONObject to, String text) throws JSONException {
        events.add(extras("kind", "mail", "to", to.getString("email"), "text", text));
    }

    private static Map<String, String> extras(String... keysAndValues) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private String newId(String prefix) {
        return prefix + (++lastId);
    }
}
