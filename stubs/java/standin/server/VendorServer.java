// Stand-in for the vendor's servers (fortune API, app manager, new-app info, concourse and push registration): one HTTP server on 127.0.0.1.
package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Routes by path only, whatever host the app named. The catalogue (contents_info_{appCode}.json),
 * the sub menu titles (preresults.json) and the app-manager answers (app_manager.json) are read
 * from the classpath beside this class; results are built from the profile fields the app posts
 * (the names of ProfileKeys).
 */
public class VendorServer {

    private static final String[] PHRASES = {
            "今は種をまく時期です。焦らず一歩ずつ進むことで、確かな実りが訪れます。",
            "あなたの優しさは周りの人にきちんと届いています。自信を持って大丈夫です。",
            "近いうちに、思いがけない人からうれしい知らせが届きそうです。",
            "迷ったときは直感を信じてください。あなたの心はもう答えを知っています。",
            "少し立ち止まって休むことで、次の大きな流れに乗る力が湧いてきます。",
            "人との縁が運を運んできます。誘いにはできるだけ応えてみましょう。",
            "これまでの経験が今こそ生きるときです。あの日の努力は無駄ではありませんでした。",
            "月が満ちる頃、あなたの願いが少しずつ形になり始めます。"
    };

    private final HttpServer server;
    private final List<String> tokens = new CopyOnWriteArrayList<>();

    private VendorServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on 127.0.0.1; port 0 takes any free port. */
    public static VendorServer start(int port) {
        try {
            return new VendorServer(port);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The push tokens posted to /GCMServer/register (field "token"), in order. */
    public List<String> registeredTokens() {
        return new ArrayList<>(tokens);
    }

    public static void main(String[] args) throws InterruptedException {
        VendorServer vendorServer = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Vendor stand-in server on http://127.0.0.1:" + vendorServer.port());
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String[] parts = path.split("/");
        try {
            Map<String, String> form = readForm(exchange.getRequestBody());
            if (path.equals("/AppManager/apps/show")) {
                reply(exchange, 200, data("app_manager.json").getJSONObject("show").toString());
            } else if (path.equals("/AppManager/apps/sort/recent")) {
                reply(exchange, 200, data("app_manager.json").getJSONArray("recent").toString());
            } else if (path.equals("/NewAppInfoGenerator/json/show")) {
                reply(exchange, 200, data("app_manager.json").getJSONObject("newAppInfo").toString());
            } else if (path.equals("/api/gtouko/Fortune.SubMenu.php")) {
                reply(exchange, 200, concourseText(form));
            } else if (path.equals("/GCMServer/register")) {
                tokens.add(form.get("token"));
                reply(exchange, 200, "OK");
            } else if (parts.length == 4 && parts[1].equals("getsugaku") && parts[3].equals("last_update")) {
                reply(exchange, 200, new JSONObject().put("last_update", catalogue(parts[2]).getString("last_update")).toString());
            } else if (parts.length == 4 && parts[1].equals("getsugaku") && parts[3].equals("contents_info")) {
                reply(exchange, 200, catalogue(parts[2]).toString());
            } else if (parts.length == 5 && parts[1].equals("getsugaku") && parts[4].equals("preresult")) {
                reply(exchange, 200, new JSONObject().put("preresult", preResult(parts[3])).toString());
            } else if (parts.length == 5 && parts[1].equals("getsugaku") && parts[4].equals("result")) {
                reply(exchange, 200, new JSONObject().put("result", result(parts[3], form)).toString());
            } else {
                reply(exchange, 404, "not found: " + path);
            }
        } catch (Exception e) {
            e.printStackTrace();
            reply(exchange, 500, String.valueOf(e));
        }
    }

    /** The catalogue of appCode; an unknown appCode has no menus. */
    private static JSONObject catalogue(String appCode) throws Exception {
        InputStream in = VendorServer.class.getResourceAsStream("contents_info_" + appCode + ".json");
        if (in == null) {
            return new JSONObject().put("last_update", "").put("contents", new JSONArray());
        }
        return new JSONObject(read(in));
    }

    private static JSONObject data(String name) throws Exception {
        return new JSONObject(read(VendorServer.class.getResourceAsStream(name)));
    }

    /** The sub menus of itemcd, numbered from 1; openedAt is now plus the entry's days, in Tokyo time. */
    private static JSONArray preResult(String itemcd) throws Exception {
        JSONObject titles = data("preresults.json");
        JSONArray entries = titles.optJSONArray(itemcd);
        if (entries == null) {
            entries = titles.getJSONArray("2".equals(menu(itemcd).optString("person")) ? "default_pair" : "default");
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("Asia/Tokyo"));
        JSONArray rows = new JSONArray();
        for (int i = 0; i < entries.length(); i++) {
            JSONObject entry = entries.getJSONObject(i);
            long openedAt = System.currentTimeMillis() + (entry.optInt("days", -30) * 24L + 1) * 3600000L;
            rows.put(new JSONObject().put("id", i + 1).put("subMenuTitle", entry.getString("subMenuTitle"))
                    .put("openedAt", format.format(new Date(openedAt))));
        }
        return rows;
    }

    private static JSONObject menu(String itemcd) throws Exception {
        JSONArray contents = catalogue("ABC").getJSONArray("contents");
        for (int i = 0; i < contents.length(); i++) {
            if (contents.getJSONObject(i).getString("itemcd").equals(itemcd)) {
                return contents.getJSONObject(i);
            }
        }
        return new JSONObject();
    }

    /** One body per sub menu of itemcd, written for the posted profile. */
    private static JSONArray result(String itemcd, Map<String, String> form) throws Exception {
        JSONArray subMenus = preResult(itemcd);
        JSONArray rows = new JSONArray();
        for (int i = 0; i < subMenus.length(); i++) {
            String title = subMenus.getJSONObject(i).getString("subMenuTitle");
            String body = form.getOrDefault("name", "") + "さん（" + japaneseDate(form.get("birthday")) + "生まれ・"
                    + ("M".equals(form.get("gender")) ? "男性" : "女性") + "）の「" + title + "」を視ていきます。\n"
                    + phrase(form.get("birthday") + itemcd + i, 0) + phrase(form.get("birthday") + itemcd + i, 1)
                    + targetText(form.getOrDefault("target_name", ""), form.get("target_birthday"), itemcd + i, "\n");
            rows.put(new JSONObject().put("id", i + 1).put("title", title).put("body", body));
        }
        return rows;
    }

    /** The concourse answer: the body text of one sub menu, paragraphs joined by -BODYSEP-. */
    private static String concourseText(Map<String, String> form) {
        String seed = form.get("u_birthday") + form.get("subMenuId");
        return form.getOrDefault("u_name", "") + "さん（" + japaneseDate(form.get("u_birthday")) + "生まれ）へ。-BODYSEP-"
                + phrase(seed, 0) + targetText(form.getOrDefault("t_name", ""), form.get("t_birthday"), seed, "-BODYSEP-");
    }

    private static String targetText(String targetName, String targetBirthday, String seed, String separator) {
        if (targetName.isEmpty()) {
            return "";
        }
        return separator + targetName + "さん（" + japaneseDate(targetBirthday) + "生まれ）との間には、深い縁が結ばれています。"
                + phrase(seed + targetName, 2);
    }

    private static String phrase(String seed, int shift) {
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        return PHRASES[Math.floorMod((seed + day).hashCode() + shift * 3, PHRASES.length)];
    }

    /** "1990-05-07" or "19900507" as "1990年5月7日". */
    private static String japaneseDate(String date) {
        String digits = date == null ? "" : date.replace("-", "");
        if (digits.length() < 8) {
            return "";
        }
        return digits.substring(0, 4) + "年" + Integer.parseInt(digits.substring(4, 6)) + "月"
                + Integer.parseInt(digits.substring(6, 8)) + "日";
    }

    private static Map<String, String> readForm(InputStream in) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String field : read(in).split("&")) {
            int equals = field.indexOf('=');
            if (equals > 0) {
                form.put(URLDecoder.decode(field.substring(0, equals), "UTF-8"), URLDecoder.decode(field.substring(equals + 1), "UTF-8"));
            }
        }
        return form;
    }

    private static String read(InputStream in) throws IOException {
        try (InputStream stream = in) {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static void reply(HttpExchange exchange, int status, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", text.startsWith("{") || text.startsWith("[")
                ? "application/json; charset=UTF-8" : "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
