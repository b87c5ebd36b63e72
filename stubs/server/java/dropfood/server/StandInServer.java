// Stand-in for the app's backend (stubs/server): the HTTP part. The REST API under /api/v4/mb/ (JWT bodies and
// answers as util/CryptoUtil.java makes and reads them), the web pages the app opens, placeholder images, and a
// payment gateway page that always answers unpaid (only test code marks a payment paid, through the hooks below).
package dropfood.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StandInServer {
    /** The values of ENCRYPT_CLIENT_KEY and ENCRYPT_SERVER_KEY in util/CryptoUtil.java. */
    private static final String CLIENT_KEY = "CLIENT_PRODUCTION_KEY_PLACEHOLDER";
    private static final String SERVER_KEY = "SERVER_PRODUCTION_KEY_PLACEHOLDER";
    private static final String API = "/api/v4/mb/";
    private static final Set<String> OPEN = Set.of("GET services/check-phone", "POST users/check-phone", "POST signup", "POST signin",
            "POST users/forgot-password", "POST users/forgot-password-verify", "POST verify", "POST users/new-password",
            "GET supports", "DELETE logout");
    private static final Map<String, String> PAGES = Map.of(
            "technology-apps", "App features|Tính năng ứng dụng",
            "operation-regulation", "Operation regulation|Quy chế hoạt động",
            "delivery-policy", "Delivery policy|Chính sách giao hàng",
            "return-refund-policy", "Return and refund policy|Chính sách đổi trả và hoàn tiền",
            "shopping-guide", "Shopping guide|Hướng dẫn mua hàng",
            "terms-and-conditions", "Terms and conditions|Điều khoản sử dụng");
    private static final String SECTIONS = "general_regulations:General regulations|Quy định chung;"
            + "payment_process:Payment process|Quy trình thanh toán;customer_info_protection:Customer information protection|Bảo vệ thông tin khách hàng";

    private final HttpServer http;
    private final ExecutorService pool;
    private final SocketHub socket;
    private final Store store;
    private final String baseUrl;

    private StandInServer(int port) throws Exception {
        socket = new SocketHub(Integer.getInteger("socket.port", 0));
        store = new Store(socket);
        socket.begin(store::knownChannel);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stand-in-http");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
        store.setBase(baseUrl);
    }

    /** Starts the server on 127.0.0.1 (port 0 = a free port) with the seed state. */
    public static StandInServer start(int port) throws Exception { return new StandInServer(port); }

    public String baseUrl() { return baseUrl; }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        try {
            socket.stop(1000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    // ---------------------------------------------------------------- test hooks (no HTTP route)

    /** The last OTP generated for this phone (sign-up or PIN reset); no SMS exists here. */
    public String lastOtp(String phone) { return store.lastOtp(phone); }

    /** The gateway's part: settles a recharge (by trans) or a delivery order (by number), then pushes payment_gateway_process_completed. */
    public void markPaymentPaid(String transOrOrderRef, boolean success) { store.markPaymentPaid(transOrOrderRef, success); }

    /** The machine operator's step: pending, confirmed, delivering, completed or cancelled; pushes delivery_order_state_changed. */
    public void setOrderState(String orderNumber, String state) { store.setOrderState(orderNumber, state); }

    public long balance(String phone) { return store.balance(phone); }

    /** The trans of the user's latest recharge or the number of the latest delivery order. */
    public String lastRef(String phone) { return store.lastRef(phone); }

    /** The user as GET me answers, with the lang and push switch (enabled) the device last sent. */
    public Map<String, Object> user(String phone) { return store.user(phone); }

    /** The open websocket subscriptions on the user's private channel. */
    public int subscribers(String phone) { return socket.subscribers(store.channel(phone)); }

    /** The push token the user's device last registered (POST devices). */
    public String deviceToken(String phone) { return store.deviceToken(phone); }

    public static void main(String[] args) throws Exception {
        StandInServer server = start(Integer.getInteger("server.port", 8080));
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("[stand-in] backend at " + server.baseUrl() + " (websocket ws://127.0.0.1:" + server.socket.getPort()
                + "/cable); point the app at it with -Ddropfood.host=" + server.baseUrl());
        new CountDownLatch(1).await();
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, List<String>> q = query(ex.getRequestURI().getRawQuery());
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] body;
        try {
            if (path.startsWith(API)) {
                Map<String, List<String>> form = query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                String lang = first(form, "lang") != null ? first(form, "lang") : first(q, "lang");
                Store.LANG.set("en".equals(lang) ? "en" : "vn");
                Map<String, Object> b = first(form, "data") == null ? new HashMap<>() : verify(first(form, "data"));
                Map<String, Object> extras = new LinkedHashMap<>();
                Object data = route(ex.getRequestMethod(), path.substring(API.length()), q, b,
                        ex.getRequestHeaders().getFirst("Authorization"), extras);
                Map<String, Object> answer = Store.m("status", "success", "message", Store.t("Success", "Thành công"),
                        "response", sign(Store.m("data", data)));
                answer.putAll(extras);
                body = Store.GSON.toJson(answer).getBytes(StandardCharsets.UTF_8);
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                byte[] upload = path.startsWith("/img/avatar/") ? store.avatar(path.substring(12, path.length() - 4)) : null;
                body = upload != null ? upload : png(path);
                type = "image/png";
            } else {
                body = page(path, first(q, "lang"), first(q, "ref")).getBytes(StandardCharsets.UTF_8);
                type = "text/html; charset=utf-8";
            }
        } catch (Store.Fail f) {
            code = f.code;
            body = Store.GSON.toJson(Store.m("status", "failure", "message", f.getMessage())).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            code = 500;
            body = Store.GSON.toJson(Store.m("status", "failure", "message", String.valueOf(e))).getBytes(StandardCharsets.UTF_8);
        }
        System.out.println("[stand-in] " + ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + code);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        ex.sendResponseHeaders(code, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    /** The 39 routes of the API; answers the payload that goes into the signed "response" as {"data": payload}. */
    private Object route(String method, String path, Map<String, List<String>> q, Map<String, Object> b, String token,
                         Map<String, Object> extras) {
        String[] s = path.split("/");
        String key = method + " " + path, arg = null;
        if (s.length == 2 && s[0].matches("coupons|recharges|devices|notifications|transfer-credits") && !s[1].equals("check-newest-promotions")) {
            key = method + " " + s[0] + "/{}";
            arg = s[1];
        } else if (s.length == 3 && method.equals("GET") && path.startsWith("delivery/orders/")) {
            key = "GET delivery/orders/{}";
            arg = s[2];
        }
        Store.User u = store.userByToken(token);
        if (u == null && !OPEN.contains(key)) throw new Store.Fail(401, Store.t("Please sign in again", "Vui lòng đăng nhập lại"));
        switch (key) {
            case "GET services/check-phone": return store.checkPhone(first(q, "phone"));
            case "POST users/check-phone": store.requestOtp(Store.str(b, "phone"), "register"); return null;
            case "POST users/forgot-password": store.requestOtp(Store.str(b, "phone"), "reset"); return null;
            case "POST verify": store.verifyOtp(Store.str(b, "phone"), Store.str(b, "verify_token"), "register"); return null;
            case "POST users/forgot-password-verify":
                store.verifyOtp(Store.str(b, "phone"), Store.str(b, "reset_password_token"), "reset");
                return null;
            case "POST users/new-password": store.newPassword(b); return null;
            case "POST signup": store.signUp(b); return null;
            case "POST signin": return store.signIn(b);
            case "DELETE logout": store.logout(token); return null;
            case "GET me": return store.json(u);
            case "PUT account":
                if (!b.containsKey("current_password")) return store.updateProfile(u, b);
                store.changePin(u, b);
                return null;
            case "PUT users/upload-avatar": return store.uploadAvatar(u, Store.str(b, "avatar"));
            case "POST devices": return store.registerDevice(u, b);
            case "PUT devices/{}":
                b.put("token", arg);
                return store.registerDevice(u, b);
            case "GET websocket/configuration": return store.websocketConfig(u, "ws://127.0.0.1:" + socket.getPort() + "/cable");
            case "GET notifications":
                extras.put("new", store.unreadNotifications(u));
                List<String> types = new ArrayList<>(q.getOrDefault("notification_type[]", List.of()));
                types.addAll(q.getOrDefault("notification_type", List.of()));
                return page(store.notifications(u, first(q, "read"), types), q);
            case "PUT notifications/{}": return store.markRead(u, arg);
            case "GET supports": return store.faqs(Store.LANG.get());
            case "GET transactions/histories": return page(store.history(u, first(q, "type"), first(q, "payment_method")), q);
            case "GET coupons":
                extras.put("total", store.unreadPromotions(u, first(q, "promotion_for_payment_methods")));
                return page(store.promotionList(u, first(q, "promotion_for_payment_methods")), q);
            case "GET coupons/check-newest-promotions": return store.newestPromotions(u);
            case "GET me/coupons": return page(store.myCoupons(u, first(q, "filter")), q);
            case "GET coupons/{}": return store.couponDetail(u, arg);
            case "POST code/use": return store.applyCode(u, Store.str(b, "code"));
            case "POST coupons": return store.claimCoupon(u, Store.str(b, "id"), Store.str(b, "code"));
            case "POST services/topup": return store.mobileTopup(u, b);
            case "POST services/buy-card": return store.buyCard(u, b);
            case "POST transfer-credits": return store.transfer(u, b);
            case "PUT transfer-credits/{}": return store.updateTransfer(u, arg, b);
            case "POST recharges": return store.makeRecharge(u, b);
            case "GET recharges/{}": return store.recharge(u, arg);
            case "POST qrcode": return store.qrcode(u, b);
            case "GET delivery/vending_machines": return store.nearbyMachines(u, first(q, "lat"), first(q, "lng"));
            case "GET delivery/shipment_fees": return store.shipmentFees();
            case "POST delivery/orders/applicable_coupons": return store.applicableCoupons(u, b);
            case "POST delivery/orders": return store.book(u, b);
            case "POST delivery/orders/request_payment": return store.requestPayment(u, Store.str(b, "number"));
            case "POST delivery/orders/cancel": return store.cancelOrder(u, Store.str(b, "number"));
            case "GET delivery/orders/{}": return store.orderStatus(u, arg);
            default: throw new Store.Fail(404, Store.t("Not found", "Không tìm thấy"));
        }
    }

    private static List<Object> page(List<Object> all, Map<String, List<String>> q) {
        int limit = first(q, "limit") == null ? 15 : Integer.parseInt(first(q, "limit"));
        int from = (first(q, "page") == null ? 0 : Integer.parseInt(first(q, "page")) - 1) * limit;
        return from < 0 || from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + limit));
    }

    /** Query string or form body; keys and values URL-decoded, repeated keys kept. */
    private static Map<String, List<String>> query(String raw) {
        Map<String, List<String>> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
            map.computeIfAbsent(k, x -> new ArrayList<>()).add(i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
        }
        return map;
    }

    private static String first(Map<String, List<String>> map, String key) {
        List<String> v = map.get(key);
        return v == null ? null : v.get(0);
    }

    // ---------------------------------------------------------------- JWT (HS256, key bytes UTF-8, as util/CryptoUtil.java)

    private static String hmac(String key, String text) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String b64(String json) {
        return Base64.getUrlEncoder().withoutPadding().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    static String sign(Object claims) {
        String signed = b64("{\"alg\":\"HS256\",\"typ\":\"JWT\"}") + "." + b64(Store.GSON.toJson(claims));
        return signed + "." + hmac(SERVER_KEY, signed);
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> verify(String jwt) {
        String[] p = jwt.split("\\.");
        try {
            Map<String, Object> header = Store.GSON.fromJson(new String(Base64.getUrlDecoder().decode(p[0]), StandardCharsets.UTF_8), Map.class);
            if (p.length == 3 && "HS256".equals(header.get("alg"))
                    && MessageDigest.isEqual(hmac(CLIENT_KEY, p[0] + "." + p[1]).getBytes(), p[2].getBytes())) {
                return Store.GSON.fromJson(new String(Base64.getUrlDecoder().decode(p[1]), StandardCharsets.UTF_8), Map.class);
            }
        } catch (RuntimeException e) {
            // falls through to the refusal
        }
        throw new Store.Fail(400, Store.t("The request could not be verified", "Không xác thực được yêu cầu"));
    }

    // ---------------------------------------------------------------- pages and images

    /** The pages of AppInfoActivity (/vi|en/NAME, /terms-and-conditions?lang=vn|en) and the gateway page /gateway/pay?ref=. */
    private String page(String path, String queryLang, String ref) {
        String[] s = path.substring(1).split("/");
        boolean en = s[0].equals("en") || "en".equals(queryLang);
        String name = s.length == 2 && (s[0].equals("vi") || s[0].equals("en")) ? s[1] : s[0];
        String title, text;
        if (path.equals("/gateway/pay")) {
            String status = ref == null ? null : store.paymentStatus(ref);
            if (status == null) throw new Store.Fail(404, "Unknown payment");
            title = "Payment gateway (stand-in)";
            text = "<p>Reference " + ref + ", amount " + store.paymentAmount(ref) + " VND.</p><p id=\"status\">Status: "
                    + ("unpaid".equals(status) ? "not paid" : status) + ".</p><p>This stand-in gateway takes no payment. Press Back to return to the app.</p>";
        } else if (PAGES.containsKey(name) && (s.length == 2 || name.equals("terms-and-conditions"))) {
            title = PAGES.get(name).split("\\|")[en ? 0 : 1];
            text = "<p>" + (en ? "This page is served by the stand-in backend." : "Trang này do máy chủ thay thế cung cấp.") + "</p>";
            if (name.equals("operation-regulation")) {
                for (String sec : SECTIONS.split(";")) {
                    String[] kv = sec.split(":");
                    text += "<h2 id=\"" + kv[0] + "\">" + kv[1].split("\\|")[en ? 0 : 1] + "</h2><p>&hellip;</p>";
                }
            }
        } else {
            throw new Store.Fail(404, "Not found");
        }
        return "<!DOCTYPE html><html lang=\"" + (en ? "en" : "vi") + "\"><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + text + "</body></html>";
    }

    /** A 64x64 PNG of one colour picked from the path. */
    private static byte[] png(String path) throws IOException {
        BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((path.hashCode() & 0xff) / 255f, 0.5f, 0.85f);
        for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
