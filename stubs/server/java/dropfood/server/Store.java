// Stand-in for the app's backend (stubs/server): the state part. Accounts, OTPs, tokens, balances and the
// transactions that move them, coupons and claims, notifications, machines and stock, delivery orders and
// recharges, all in memory, seeded from dropfood-seed.json and changed only by the calls.
package dropfood.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.stream.Collectors;

/**
 * Holds all backend state in plain maps and lists; the methods StandInServer calls mostly
 * synchronize on this Store, because requests arrive on a pool of threads. A single counter, seq,
 * numbers users, claims, notes, transfers, orders, recharges and fallback transaction ids alike,
 * so ids are unique across kinds but not consecutive within one. Every balance change goes through
 * move, which refuses to go below zero and then pushes user_credit_changed over the user's private
 * socket channel. Txn records make up the history and Note records the notifications; both are
 * appended in time order and listed newest first. Refusals are Fail exceptions that carry the HTTP
 * code, 422 or 404, and a message in the request's language.
 */
final class Store {
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** The client parses "yyyy-MM-dd'T'HH:mm:ss.SSSZZZZZ"; "+0700" parses both on Android and on a JVM. */
    private static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSSZ");
    static final ThreadLocal<String> LANG = ThreadLocal.withInitial(() -> "vn");
    private static final SecureRandom RND = new SecureRandom();
    private static final Set<String> METHODS = Set.of("dropfoods_credit", "cash", "vnpay_gateway");
    private static final Map<String, String> TELCOS = Map.of("MB", "Mobifone", "VP", "Vinaphone", "VT", "Viettel", "VM", "Vietnamobile", "BL", "Gmobile");
    private static final Set<Long> DENOMINATIONS = Set.of(10000L, 20000L, 50000L, 100000L, 200000L, 500000L);
    private static final String PREFIXES = "Viettel:86,96,97,98,32,33,34,35,36,37,38,39;Mobifone:89,90,93,70,76,77,78,79;"
            + "Vinaphone:88,91,94,81,82,83,84,85;Vietnamobile:92,56,58;Gmobile:99,59";
    private static final List<String> STATES = List.of("pending", "confirmed", "delivering", "completed", "cancelled");
    private static final List<String> SHIPMENT_STATES = List.of("pending", "ready", "shipping", "delivered", "canceled");

    static final class Fail extends RuntimeException {
        final int code;
        Fail(int code, String message) { super(message); this.code = code; }
    }

    static final class User {
        String phone, pin, name, gender = "", dob = "", email = "", inviteCode, inviteRef = "", lang = "vn";
        long balance, points;
        boolean mustChangePin, pushEnabled = true;
        List<String> claimed = new ArrayList<>();
        transient long id;
        transient String channel, deviceToken;
        transient OffsetDateTime balanceAt;
        transient Set<String> readCoupons = new HashSet<>();
        transient byte[] avatar;
        transient int avatarVersion;
        transient Double lat, lng;
        transient String lastRef;
    }

    static final class Coupon {
        String id, code = "", title, description, redeemType, type;
        long value, maxAmount, minPrice;
        int paymentMask, limit = 1, validDays;
        boolean shipFee, unlisted, cashBack;
        List<String> machines = new ArrayList<>(), products = new ArrayList<>();
        transient OffsetDateTime from, until;
    }

    static final class Product { long id; String code, name, standard, type; long price; int point; }

    static final class Machine { String code, address, alias; double lat, lng; boolean opening; Map<String, Integer> stock; }

    static final class Fee { long id; String label; long fee; double withinDistance; }

    static final class Faq { long id; Map<String, String> title, description; }

    private static final class Seed {
        List<User> users; List<Coupon> coupons; List<Product> products; List<Machine> machines; List<Fee> fees;
        List<Faq> faqs; List<Map<String, String>> news;
    }

    private static final class Claim { String id; User user; Coupon coupon; int used; }

    private static final class Transfer {
        long id, amount; String message, status, transid; User from, to; boolean send; OffsetDateTime at;
    }

    private static final class Txn {
        String transid, type, status = "completed", method, productCode = "", productName, image, userCouponId = "";
        long total, discount; Object ref; Map<String, Object> info, payment; OffsetDateTime at = now(); List<User> owners;
    }

    private static final class Note {
        long id; User user; String type, icon, message; Object ref; boolean read; OffsetDateTime at = now();
    }

    private static final class Otp { String code; long expires; int misses; boolean verified; }

    private static final class Line { Product product; int quantity; }

    private static final class Order {
        long id, itemTotal, shipTotal, promoTotal; String number, state = "pending", method, payState = "pending", shipAddress;
        User user; Machine machine; List<Line> lines = new ArrayList<>(); Claim claim; Map<String, Object> payment;
        OffsetDateTime at = now();
    }

    private static final class Recharge {
        long id, amount; String trans, status = "pending"; User user; Map<String, Object> payment; OffsetDateTime at = now();
    }

    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private final Map<String, Otp> otps = new HashMap<>();
    private final Map<String, String> lastOtp = new HashMap<>();
    private final Map<String, Coupon> coupons = new LinkedHashMap<>();
    private final List<Claim> claims = new ArrayList<>();
    private final Map<String, Product> products = new LinkedHashMap<>();
    private final Map<String, Machine> machines = new LinkedHashMap<>();
    private final List<Fee> fees;
    private final List<Faq> faqs;
    private final Map<Long, Transfer> transfers = new HashMap<>();
    private final List<Txn> txns = new ArrayList<>();
    private final List<Note> notes = new ArrayList<>();
    private final Set<String> usedCashCodes = new HashSet<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, Recharge> recharges = new LinkedHashMap<>();
    private final SocketHub socket;
    private String base = "";
    private long seq = 1;

    Store(SocketHub socket) {
        this.socket = socket;
        Seed seed = GSON.fromJson(new InputStreamReader(Store.class.getResourceAsStream("/dropfood-seed.json"), StandardCharsets.UTF_8), Seed.class);
        seed.coupons.forEach(c -> { c.from = now().minusDays(1); c.until = now().plusDays(c.validDays); coupons.put(c.id, c); });
        seed.products.forEach(p -> products.put(p.code, p));
        seed.machines.forEach(m -> machines.put(m.code, m));
        fees = seed.fees.stream().sorted(Comparator.comparingDouble(f -> f.withinDistance)).collect(Collectors.toList());
        faqs = seed.faqs;
        for (User u : seed.users) {
            addUser(u);
            u.claimed.forEach(id -> claim(u, coupons.get(id)));
            for (Map<String, String> news : seed.news) note(u, "news", "happy", news.get(u.lang), null);
        }
    }

    void setBase(String base) { this.base = base; }

    // ---------------------------------------------------------------- helpers

    static OffsetDateTime now() { return OffsetDateTime.now(ZoneOffset.ofHours(7)); }

    private static String ts(OffsetDateTime t) { return t.format(TS); }

    /** A map of the given key/value pairs in order; null values are left out. */
    static Map<String, Object> m(Object... kv) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) if (kv[i + 1] != null) map.put((String) kv[i], kv[i + 1]);
        return map;
    }

    private static String tr(String lang, String en, String vi) { return "en".equals(lang) ? en : vi; }

    static String t(String en, String vi) { return tr(LANG.get(), en, vi); }

    private static Fail fail(String en, String vi) { return new Fail(422, t(en, vi)); }

    private static Fail notFound(String en, String vi) { return new Fail(404, t(en, vi)); }

    private static String money(long v) { return String.format("%,d", v).replace(',', '.') + "đ"; }

    static String str(Map<String, Object> b, String key) {
        Object v = b.get(key);
        if (v instanceof Double && (Double) v == Math.rint((Double) v)) return String.valueOf(((Double) v).longValue());
        return v == null ? null : String.valueOf(v).trim();
    }

    private static long num(Map<String, Object> b, String key) {
        try {
            Object v = b.get(key);
            return v instanceof Number ? ((Number) v).longValue() : (long) Double.parseDouble(String.valueOf(v).trim());
        } catch (NumberFormatException e) {
            throw fail("Invalid " + key, "Giá trị " + key + " không hợp lệ");
        }
    }

    private static String digits(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) s.append(RND.nextInt(10));
        return s.toString();
    }

    static String normPhone(String raw) {
        String v = raw == null ? "" : raw.replaceAll("[^0-9+]", "");
        return v.startsWith("0") ? "+84" + v.substring(1) : v.startsWith("84") ? "+" + v : v;
    }

    private static String validPhone(String raw) {
        String phone = normPhone(raw);
        if (!phone.matches("\\+84\\d{9}")) throw fail("Invalid phone number", "Số điện thoại không hợp lệ");
        return phone;
    }

    private static String carrier(String phone) {
        for (String group : PREFIXES.split(";")) {
            String[] kv = group.split(":");
            if (Arrays.asList(kv[1].split(",")).contains(phone.substring(3, 5))) return kv[0];
        }
        return "";
    }

    private static String validPin(String pin) {
        if (pin == null || !pin.matches("\\d{6}")) throw fail("The PIN must have 6 digits", "Mã PIN phải gồm 6 chữ số");
        return pin;
    }

    private void addUser(User u) {
        u.id = seq++;
        u.channel = "user_" + u.id + "_" + Long.toHexString(RND.nextLong() & Long.MAX_VALUE);
        u.balanceAt = now();
        users.put(u.phone, u);
    }

    private void note(User u, String type, String icon, String message, Object ref) {
        Note n = new Note();
        n.id = seq++; n.user = u; n.type = type; n.icon = icon; n.message = message; n.ref = ref;
        notes.add(n);
    }

    private Txn txn(String type, String transid, String method, long total, List<User> owners) {
        Txn t = new Txn();
        t.type = type; t.transid = transid != null ? transid : type.toUpperCase().replaceAll("\\W", "") + "_" + seq++;
        t.method = method; t.total = total; t.owners = owners;
        txns.add(t);
        return t;
    }

    /** Changes a balance (refusing to go below zero) and tells the user's socket. */
    private void move(User u, long delta) {
        if (u.balance + delta < 0) throw fail("Your balance is not enough", "Số dư không đủ");
        u.balance += delta;
        u.balanceAt = now();
        push(u, "user_credit_changed", m("credits", u.balance));
    }

    private void push(User u, String action, Object data) {
        socket.push(u.channel, m("id", u.id, "full_name", u.name, "phone", u.phone), action, data);
    }

    private static Map<String, Object> gatewayInfo(boolean success, String lang) {
        return m("gateway", m("status", success ? "success" : "failed",
                "error_message", success ? "" : tr(lang, "The payment was cancelled", "Giao dịch bị hủy")));
    }

    private Map<String, Object> paymentData() {
        long n = seq++;
        return m("id", n, "bank_code", "NCB", "card_type", "ATM", "bank_tran_no", "VNP" + (14000000 + n), "transaction_no", String.valueOf(14000000 + n));
    }

    private String payUrl(String ref) { return base + "/gateway/pay?ref=" + ref; }

    private String img(String kind, String name) { return base + "/img/" + kind + "/" + name + ".png"; }

    // ---------------------------------------------------------------- JSON views

    Map<String, Object> json(User u) {
        return m("phone", u.phone, "full_name", u.name, "dob", u.dob.isEmpty() ? null : u.dob, "email", u.email,
                "avatar", img("avatar", u.id + "-" + u.avatarVersion), "c_balance", u.balance, "balance_updated_at", ts(u.balanceAt),
                "p_balance", u.points, "invite_code", u.inviteCode, "invite_ref", u.inviteRef,
                "roles", List.of(m("name", "customer")), "gender", u.gender);
    }

    private Map<String, Object> json(Product p, int stock) {
        return m("id", p.id, "code", p.code, "name", p.name, "image", img("product", p.code), "price", p.price,
                "quantity", stock, "point", p.point, "standard", p.standard, "product_type", p.type);
    }

    private Map<String, Object> json(User u, Coupon c) {
        Claim cl = claimOf(u, c);
        List<Object> ps = new ArrayList<>();
        for (String code : c.products) {
            Product p = products.get(code);
            int stock = machines.values().stream().mapToInt(mc -> mc.stock.getOrDefault(code, 0)).sum();
            ps.add(m("product_code", p.code, "product_name", p.name, "product_image", img("product", p.code),
                    "product_type", p.type, "original_price", p.price, "price", p.price, "stock", stock));
        }
        return m("id", c.id, "code", c.code, "coupon_title", c.title, "description", c.description,
                "valid_from", ts(c.from), "valid_until", ts(c.until), "redeem_type", c.redeemType, "coupon_type", c.type,
                "value", c.value, "apply_type", 0, "redeemed", cl != null, "read", u.readCoupons.contains(c.id),
                "valid", inTime(c) && (cl == null || cl.used < c.limit), "image", img("coupon", c.id), "is_cashback", c.cashBack,
                "only_for_shipping_fee", c.shipFee, "max_promotion_amount", c.maxAmount, "for_purchase_than", c.minPrice,
                "promotion_for_payment_methods", c.paymentMask,
                "machines", c.machines.stream().map(code -> m("machine_code", code)).collect(Collectors.toList()), "products", ps);
    }

    private Map<String, Object> json(Claim cl) {
        String status = cl.used >= cl.coupon.limit ? "used" : inTime(cl.coupon) ? "available" : "expired";
        return m("id", cl.id, "priority", 1, "limit", cl.coupon.limit, "used_count", cl.used, "status", status,
                "valid_from", ts(cl.coupon.from), "valid_until", ts(cl.coupon.until), "coupon", json(cl.user, cl.coupon));
    }

    private Map<String, Object> json(Transfer t) {
        return m("id", t.id, "amount", t.amount, "message", t.message, "is_send", t.send, "status", t.status,
                "from", t.from.phone, "from_name", t.from.name, "to", t.to.phone, "to_name", t.to.name,
                "transid", t.transid, "created_at", ts(t.at));
    }

    private Map<String, Object> json(Txn t) {
        Object info = t.info;
        String status = t.status;
        long total = t.total;
        if (t.ref instanceof Transfer) {
            info = json((Transfer) t.ref);
            status = ((Transfer) t.ref).status;
            total = ((Transfer) t.ref).amount;
        } else if (t.ref instanceof Order) {
            Order o = (Order) t.ref;
            info = m("machine", m("code", o.machine.code), "order", m("state", o.state, "number", o.number, "total", o.itemTotal + o.shipTotal));
            status = o.state;
        }
        return m("transid", t.transid, "transtype", t.type, "status", status, "created_at", ts(t.at),
                "product_code", t.productCode, "user_coupon_id", t.userCouponId, "payment_method", t.method,
                "final_price", total - t.discount, "total_price", total, "total_discount", t.discount, "total_cashback", 0,
                "image", t.image, "payment", t.payment, "product_name", t.productName, "info", info);
    }

    private Map<String, Object> json(Note n) {
        Object data = n.ref instanceof Transfer ? json((Transfer) n.ref) : n.ref instanceof Txn ? json((Txn) n.ref)
                : n.ref instanceof Order ? json((Order) n.ref) : n.ref instanceof Coupon ? json(n.user, (Coupon) n.ref) : null;
        return m("id", n.id, "message", n.message, "read", n.read, "created_at", ts(n.at), "notification_type", n.type,
                "icon", n.icon, "resource_id", n.ref instanceof Coupon ? Long.parseLong(((Coupon) n.ref).id) : 0, "data", data);
    }

    private Map<String, Object> json(Order o) {
        List<Object> lines = new ArrayList<>();
        for (Line l : o.lines) {
            lines.add(m("price", l.product.price, "quantity", l.quantity, "promo_total", 0,
                    "product", json(l.product, o.machine.stock.getOrDefault(l.product.code, 0))));
        }
        return m("id", o.id, "number", o.number,
                "machine", m("code", o.machine.code, "deploy_address", o.machine.address, "aliase", o.machine.alias),
                "ship_address", o.shipAddress, "state", o.state, "shipment_state", SHIPMENT_STATES.get(STATES.indexOf(o.state)),
                "payment_method", o.method, "payment_state", o.payState, "line_items", lines, "item_total", o.itemTotal,
                "shipment_total", o.shipTotal, "promo_total", o.promoTotal, "total", o.itemTotal + o.shipTotal,
                "created_at", ts(o.at), "payment", o.payment, "coupon", o.claim == null ? null : json(o.user, o.claim.coupon));
    }

    private Map<String, Object> json(Recharge r) {
        return m("id", r.id, "trans", r.trans, "user_id", r.user.id, "user", r.user.name, "amount", r.amount,
                "cashback_amount", 0, "status", r.status, "created_at", ts(r.at), "payment_method", "vnpay_gateway", "payment", r.payment);
    }

    // ---------------------------------------------------------------- accounts

    synchronized User userByToken(String token) { return token == null ? null : tokens.get(token); }

    synchronized Map<String, Object> checkPhone(String raw) {
        String phone = validPhone(raw);
        User u = users.get(phone);
        return m("carrier", carrier(phone), "full_name", u == null ? "" : u.name, "has_account", u != null,
                "changed_pass", u != null && !u.mustChangePin);
    }

    synchronized void requestOtp(String raw, String purpose) {
        String phone = validPhone(raw);
        boolean exists = users.containsKey(phone);
        if ("register".equals(purpose) && exists) throw fail("This phone number already has an account", "Số điện thoại đã được đăng ký");
        if ("reset".equals(purpose) && !exists) throw fail("No account uses this phone number", "Số điện thoại chưa được đăng ký");
        Otp o = new Otp();
        o.code = digits(6);
        o.expires = System.currentTimeMillis() + 5 * 60_000;
        otps.put(phone + "|" + purpose, o);
        lastOtp.put(phone, o.code);
        System.out.println("[stand-in] OTP for " + phone + " (" + purpose + "): " + o.code);
    }

    /** A valid OTP marks the phone verified for 15 minutes; the reset OTP is asked for again when the PIN is set. */
    synchronized void verifyOtp(String raw, String code, String purpose) {
        Otp o = otps.get(normPhone(raw) + "|" + purpose);
        if (o == null || o.expires < System.currentTimeMillis()) throw fail("The OTP has expired, please request a new one", "Mã OTP đã hết hạn, vui lòng lấy mã mới");
        if (!o.code.equals(code)) {
            if (++o.misses >= 5) otps.remove(normPhone(raw) + "|" + purpose);
            throw fail("The OTP is not correct", "Mã OTP không đúng");
        }
        o.verified = true;
        o.expires = System.currentTimeMillis() + 15 * 60_000;
    }

    private void requireVerified(String phone, String purpose, String code) {
        Otp o = otps.get(phone + "|" + purpose);
        if (o == null || !o.verified || o.expires < System.currentTimeMillis() || (code != null && !code.equals(o.code))) {
            throw fail("The phone number has not been verified", "Số điện thoại chưa được xác thực");
        }
        otps.remove(phone + "|" + purpose);
    }

    synchronized void signUp(Map<String, Object> b) {
        String phone = validPhone(str(b, "phone")), name = str(b, "full_name");
        if (users.containsKey(phone)) throw fail("This phone number already has an account", "Số điện thoại đã được đăng ký");
        validPin(str(b, "password"));
        if (name == null || name.isEmpty()) throw fail("Please enter your name", "Vui lòng nhập họ tên");
        requireVerified(phone, "register", null);
        User u = new User();
        u.phone = phone; u.pin = str(b, "password"); u.name = name; u.lang = LANG.get();
        u.inviteCode = Long.toString(RND.nextLong() & Long.MAX_VALUE, 36).substring(0, 6).toUpperCase();
        addUser(u);
    }

    synchronized Map<String, Object> signIn(Map<String, Object> b) {
        User u = users.get(normPhone(str(b, "phone")));
        if (u == null) throw fail("No account uses this phone number", "Số điện thoại chưa được đăng ký");
        if (!u.pin.equals(str(b, "password"))) throw fail("The PIN is not correct", "Mã PIN không đúng");
        @SuppressWarnings("unchecked") Map<String, Object> device = (Map<String, Object>) b.get("device");
        if (device != null) registerDevice(u, device);
        String token = Long.toHexString(RND.nextLong()) + Long.toHexString(RND.nextLong());
        tokens.put(token, u);
        return m("auth_token", token, "user", json(u));
    }

    synchronized void logout(String token) { if (token != null) tokens.remove(token); }

    synchronized void newPassword(Map<String, Object> b) {
        String phone = normPhone(str(b, "phone")), pin = validPin(str(b, "password"));
        requireVerified(phone, "reset", str(b, "reset_password_token"));
        User u = users.get(phone);
        u.pin = pin;
        u.mustChangePin = false;
    }

    synchronized void changePin(User u, Map<String, Object> b) {
        if (!u.pin.equals(str(b, "current_password"))) throw fail("The current PIN is not correct", "Mã PIN hiện tại không đúng");
        u.pin = validPin(str(b, "password"));
        u.mustChangePin = false;
    }

    synchronized Map<String, Object> updateProfile(User u, Map<String, Object> b) {
        String name = str(b, "full_name"), gender = str(b, "gender"), dob = str(b, "dob"), email = str(b, "email");
        if (name != null && !name.isEmpty()) u.name = name;
        else if ("male".equals(gender) || "female".equals(gender)) u.gender = gender;
        else if (dob != null && dob.matches("\\d{2}/\\d{2}/\\d{4}")) {
            String[] d = dob.split("/");
            try {
                u.dob = LocalDate.of(Integer.parseInt(d[2]), Integer.parseInt(d[1]), Integer.parseInt(d[0])).toString();
            } catch (java.time.DateTimeException e) {
                throw fail("Invalid date of birth", "Ngày sinh không hợp lệ");
            }
        } else if (email != null && email.matches("[^@\\s]+@[^@\\s]+")) u.email = email;
        else throw fail("Nothing valid to update", "Thông tin cập nhật không hợp lệ");
        return json(u);
    }

    synchronized Map<String, Object> uploadAvatar(User u, String dataUri) {
        try {
            if (dataUri == null || !dataUri.startsWith("data:image/") || !dataUri.contains(",")) throw new IllegalArgumentException();
            byte[] bytes = Base64.getMimeDecoder().decode(dataUri.substring(dataUri.indexOf(',') + 1));
            if (bytes.length == 0) throw new IllegalArgumentException();
            u.avatar = bytes;
            u.avatarVersion++;
        } catch (IllegalArgumentException e) {
            throw fail("The image could not be read", "Không đọc được ảnh");
        }
        return json(u);
    }

    /** The stored upload for /img/avatar/{id}-{version}.png, or null for the placeholder. */
    synchronized byte[] avatar(String name) {
        for (User u : users.values()) if (u.avatar != null && name.equals(u.id + "-" + u.avatarVersion)) return u.avatar;
        return null;
    }

    synchronized Map<String, Object> registerDevice(User u, Map<String, Object> b) {
        if (b.get("token") != null) u.deviceToken = str(b, "token");
        if (b.get("enabled") != null) u.pushEnabled = Boolean.parseBoolean(str(b, "enabled"));
        if ("vn".equals(str(b, "lang")) || "en".equals(str(b, "lang"))) u.lang = str(b, "lang");
        return m("lang", u.lang, "enabled", u.pushEnabled);
    }

    synchronized Map<String, Object> websocketConfig(User u, String server) {
        return m("server", server, "public_channel", "public", "private_channel", u.channel);
    }

    synchronized boolean knownChannel(String channel) {
        return users.values().stream().anyMatch(u -> u.channel.equals(channel));
    }

    // ---------------------------------------------------------------- notifications, FAQ, history

    synchronized List<Object> notifications(User u, String read, List<String> types) {
        List<Object> list = new ArrayList<>();
        for (int i = notes.size() - 1; i >= 0; i--) {
            Note n = notes.get(i);
            if (n.user == u && (!"false".equals(read) || !n.read) && (types.isEmpty() || types.contains(n.type))) list.add(json(n));
        }
        return list;
    }

    synchronized long unreadNotifications(User u) { return notes.stream().filter(n -> n.user == u && !n.read).count(); }

    synchronized Map<String, Object> markRead(User u, String id) {
        Note n = notes.stream().filter(x -> x.user == u && String.valueOf(x.id).equals(id)).findFirst()
                .orElseThrow(() -> notFound("Notification not found", "Không tìm thấy thông báo"));
        n.read = true;
        return json(n);
    }

    synchronized List<Object> faqs(String lang) {
        return faqs.stream().map(f -> m("id", f.id, "title", f.title.get(lang), "description", f.description.get(lang)))
                .collect(Collectors.toList());
    }

    private static boolean income(Txn t, User u) {
        if (t.ref instanceof Transfer) {
            Transfer tr = (Transfer) t.ref;
            return tr.send ? tr.to == u : tr.from == u;
        }
        return t.type.equals("topup") || t.type.startsWith("refund");
    }

    synchronized List<Object> history(User u, String type, String method) {
        List<Object> list = new ArrayList<>();
        for (int i = txns.size() - 1; i >= 0; i--) {
            Txn t = txns.get(i);
            if (t.owners.contains(u) && (type == null || type.equals(income(t, u) ? "income" : "outcome"))
                    && (method == null || method.equals(t.method))) list.add(json(t));
        }
        return list;
    }

    // ---------------------------------------------------------------- coupons

    private static boolean inTime(Coupon c) { return now().isAfter(c.from) && now().isBefore(c.until); }

    private Claim claimOf(User u, Coupon c) {
        return claims.stream().filter(cl -> cl.user == u && cl.coupon == c).findFirst().orElse(null);
    }

    private Claim claim(User u, Coupon c) {
        Claim cl = new Claim();
        cl.id = String.valueOf(seq++); cl.user = u; cl.coupon = c;
        claims.add(cl);
        return cl;
    }

    private Coupon coupon(String id) {
        Coupon c = id == null ? null : coupons.get(id);
        if (c == null) throw notFound("Promotion not found", "Không tìm thấy khuyến mãi");
        return c;
    }

    private List<Coupon> promotions(User u, String mask) {
        int bits = mask == null ? 3 : Integer.parseInt(mask);
        return coupons.values().stream().filter(c -> !c.unlisted && inTime(c) && (c.paymentMask & bits) != 0).collect(Collectors.toList());
    }

    synchronized List<Object> promotionList(User u, String mask) {
        return promotions(u, mask).stream().map(c -> json(u, c)).collect(Collectors.toList());
    }

    synchronized long unreadPromotions(User u, String mask) {
        return promotions(u, mask).stream().filter(c -> !u.readCoupons.contains(c.id)).count();
    }

    synchronized List<Object> newestPromotions(User u) {
        return promotions(u, null).stream().filter(c -> !u.readCoupons.contains(c.id) && claimOf(u, c) == null)
                .sorted(Comparator.comparing((Coupon c) -> c.from).reversed()).map(c -> json(u, c)).collect(Collectors.toList());
    }

    synchronized List<Object> myCoupons(User u, String filter) {
        List<Object> list = new ArrayList<>();
        for (Claim cl : claims) {
            if (cl.user != u) continue;
            boolean used = cl.used >= cl.coupon.limit, available = !used && inTime(cl.coupon);
            boolean keep = "used".equals(filter) ? used : "expiring".equals(filter)
                    ? available && cl.coupon.until.isBefore(now().plusDays(3)) : available;
            if (keep) list.add(json(cl));
        }
        return list;
    }

    synchronized Map<String, Object> couponDetail(User u, String id) {
        Coupon c = coupon(id);
        u.readCoupons.add(c.id);
        Claim cl = claimOf(u, c);
        return cl != null ? json(cl) : json(u, c);
    }

    private Claim claimChecked(User u, Coupon c) {
        if (!inTime(c)) throw fail("This promotion has expired", "Khuyến mãi đã hết hạn");
        if (claimOf(u, c) != null) throw fail("You already have this promotion", "Bạn đã nhận khuyến mãi này");
        return claim(u, c);
    }

    /** POST coupons: {id} claims a coupon whose redeem type is "claim"; {id, code} needs the coupon's code. */
    synchronized String claimCoupon(User u, String id, String code) {
        Coupon c = coupon(id);
        if (code != null ? !code.equalsIgnoreCase(c.code) : !"claim".equals(c.redeemType)) {
            throw fail("The code is not valid for this promotion", "Mã không hợp lệ cho khuyến mãi này");
        }
        claimChecked(u, c);
        return t("You received: ", "Bạn đã nhận: ") + c.title;
    }

    /** POST code/use: a promotion code claims its coupon; another user's invite code gives the invitation coupon. */
    synchronized String applyCode(User u, String code) {
        for (Coupon c : coupons.values()) {
            if ("input".equals(c.redeemType) && !c.code.isEmpty() && c.code.equalsIgnoreCase(code)) {
                claimChecked(u, c);
                return t("You received: ", "Bạn đã nhận: ") + c.title;
            }
        }
        User inviter = users.values().stream().filter(x -> x.inviteCode.equalsIgnoreCase(code)).findFirst()
                .orElseThrow(() -> fail("The code is not valid", "Mã không hợp lệ"));
        if (inviter == u) throw fail("You cannot use your own invite code", "Bạn không thể dùng mã mời của chính mình");
        if (!u.inviteRef.isEmpty()) throw fail("You have already used an invite code", "Bạn đã dùng mã mời rồi");
        u.inviteRef = inviter.inviteCode;
        note(inviter, "news", "happy", tr(inviter.lang, u.name + " joined with your invite code", u.name + " đã dùng mã mời của bạn"), null);
        Coupon gift = coupons.values().stream().filter(c -> "invitation".equals(c.type)).findFirst().orElse(null);
        if (gift != null && claimOf(u, gift) == null) {
            claim(u, gift);
            note(u, "coupon", "happy", tr(u.lang, "You received: ", "Bạn đã nhận: ") + gift.title, gift);
        }
        return t("Invite code applied", "Đã áp dụng mã mời");
    }

    /** CouponData.checkApply of the app (machine, minimum spend, payment bit: credit 1, cash 2) for a coupon the user holds or one open to all. */
    private boolean fits(User u, Coupon c, String machine, long amount, String method) {
        Claim cl = claimOf(u, c);
        boolean mine = cl != null ? cl.used < c.limit : "none".equals(c.redeemType);
        boolean methodOk = "cash".equals(method) ? (c.paymentMask & 2) != 0 : "dropfoods_credit".equals(method) && (c.paymentMask & 1) != 0;
        return mine && inTime(c) && (c.machines.isEmpty() || c.machines.contains(machine)) && c.minPrice <= amount && methodOk;
    }

    private List<Object> usableCoupons(User u, String machine, long amount, String method) {
        return coupons.values().stream().filter(c -> fits(u, c, machine, amount, method)).map(c -> json(u, c)).collect(Collectors.toList());
    }

    /** The coupon a payment names in coupon_id, refused when it does not fit. */
    private Coupon couponFor(User u, Map<String, Object> b, String machine, long amount, String method) {
        if (b.get("coupon_id") == null) return null;
        Coupon c = coupon(str(b, "coupon_id"));
        if (!fits(u, c, machine, amount, method)) throw fail("The promotion cannot be used here", "Không thể áp dụng khuyến mãi này");
        return c;
    }

    private Claim use(User u, Coupon c) {
        if (c == null) return null;
        Claim cl = claimOf(u, c);
        if (cl == null) cl = claim(u, c);
        cl.used++;
        return cl;
    }

    /** CouponData.getPlainDiscount of the app. */
    private static long discount(Coupon c, long applicable, long total) {
        if (c.cashBack || (c.minPrice > 0 && c.minPrice > total)) return 0;
        long d = "fixed".equals(c.type) ? Math.max(0, applicable - c.value) : "amount".equals(c.type) ? Math.min(applicable, c.value)
                : c.value < 100 ? applicable * c.value / 100 : applicable;
        return c.maxAmount > 0 ? Math.min(d, c.maxAmount) : d;
    }

    // ---------------------------------------------------------------- money moves

    synchronized String mobileTopup(User u, Map<String, Object> b) {
        String mobile = validPhone(str(b, "mobile_no")), telco = str(b, "telco_code"), trans = str(b, "trans");
        long amount = num(b, "topup_amount");
        if (!TELCOS.containsKey(telco) || !DENOMINATIONS.contains(amount)) throw fail("This top-up is not offered", "Mệnh giá hoặc nhà mạng không hợp lệ");
        if (trans != null && txns.stream().anyMatch(x -> trans.equals(x.transid))) return t("Top-up done", "Nạp tiền thành công");
        move(u, -amount);
        Txn t = txn("topup_mobile", trans, "dropfoods_credit", amount, List.of(u));
        t.productName = TELCOS.get(telco); t.productCode = telco;
        String local = "0" + mobile.substring(3);
        t.info = m("id", seq++, "description", tr(u.lang, "Top up ", "Nạp ") + money(amount) + " → " + local, "mobile_no", local,
                "mobile_type", "prepaid", "resCode", "00", "telco_code", telco, "topup_amount", amount, "trans", t.transid);
        note(u, "topup_mobile", "happy", tr(u.lang, "You topped up ", "Bạn đã nạp ") + money(amount) + " → " + local, t);
        return t("Top-up done", "Nạp tiền thành công");
    }

    synchronized Map<String, Object> buyCard(User u, Map<String, Object> b) {
        String code = str(b, "product_code");
        String telco = code == null || code.length() < 3 ? "" : code.substring(0, 2);
        long amount;
        try {
            amount = Long.parseLong(code.substring(2)) * 1000;
        } catch (RuntimeException e) {
            amount = 0;
        }
        if (!TELCOS.containsKey(telco) || !DENOMINATIONS.contains(amount)) throw fail("This card is not offered", "Loại thẻ không hợp lệ");
        move(u, -amount);
        String pin = digits(12) + "|" + digits(14);
        Txn t = txn("buycard_mobile", str(b, "trans"), "dropfoods_credit", amount, List.of(u));
        t.productName = TELCOS.get(telco); t.productCode = code;
        t.info = m("id", seq++, "product_code", code, "description", TELCOS.get(telco) + " " + money(amount), "pin_code", pin,
                "trans", t.transid, "card_amount", amount);
        note(u, "buycard_mobile", "happy", tr(u.lang, "You bought a card ", "Bạn đã mua thẻ ") + TELCOS.get(telco) + " " + money(amount), t);
        return m("pin_code", pin);
    }

    synchronized Map<String, Object> transfer(User u, Map<String, Object> b) {
        User other = users.get(normPhone(str(b, "to")));
        if (other == null) throw fail("The receiver has no account", "Người nhận chưa có tài khoản");
        if (other == u) throw fail("You cannot transfer to yourself", "Bạn không thể chuyển cho chính mình");
        long amount = num(b, "amount");
        if (amount <= 0) throw fail("Invalid amount", "Số tiền không hợp lệ");
        Transfer tf = new Transfer();
        tf.id = seq++; tf.amount = amount; tf.from = u; tf.to = other; tf.at = now();
        tf.send = "true".equals(str(b, "is_send"));
        tf.message = str(b, "message") == null ? "" : str(b, "message");
        tf.transid = str(b, "trans") != null ? str(b, "trans") : "TRF_" + tf.id;
        if (tf.send) {
            move(u, -amount);
            move(other, amount);
            tf.status = "completed";
            note(other, "transfercredit", "receive", tr(other.lang, "You received ", "Bạn nhận được ") + money(amount) + tr(other.lang, " from ", " từ ") + u.name, tf);
        } else {
            tf.status = "pending";
            note(other, "transfercredit", "request", u.name + tr(other.lang, " asks you for ", " yêu cầu bạn chuyển ") + money(amount), tf);
            note(u, "transfercredit", "request", tr(u.lang, "You asked " + other.name + " for ", "Bạn đã yêu cầu " + other.name + " chuyển ") + money(amount), tf);
        }
        transfers.put(tf.id, tf);
        txn(tf.send ? "send_credits" : "request_credits", tf.transid, "dropfoods_credit", amount, List.of(u, other)).ref = tf;
        return json(tf);
    }

    /** PUT transfer-credits/{id}: the payer approves (optionally another amount) or either side cancels a pending request. */
    synchronized Map<String, Object> updateTransfer(User u, String id, Map<String, Object> b) {
        Transfer tf = transfers.get(id.matches("\\d+") ? Long.parseLong(id) : -1L);
        if (tf == null || (tf.from != u && tf.to != u)) throw notFound("Request not found", "Không tìm thấy yêu cầu");
        if (tf.send || !"pending".equals(tf.status)) throw fail("This request is no longer pending", "Yêu cầu này đã được xử lý");
        String reply = str(b, "message") == null || str(b, "message").isEmpty() ? "" : ": " + str(b, "message");
        User other = u == tf.from ? tf.to : tf.from;
        if ("approve".equals(str(b, "action"))) {
            if (u != tf.to) throw fail("Only the asked person can approve", "Chỉ người được yêu cầu mới có thể đồng ý");
            long amount = b.containsKey("amount") ? num(b, "amount") : tf.amount;
            if (amount <= 0) throw fail("Invalid amount", "Số tiền không hợp lệ");
            move(u, -amount);
            move(tf.from, amount);
            tf.amount = amount;
            tf.status = "completed";
            note(other, "transfercredit", "receive", u.name + tr(other.lang, " sent you ", " đã chuyển cho bạn ") + money(amount) + reply, tf);
        } else if ("cancel".equals(str(b, "action"))) {
            tf.status = "cancelled";
            note(other, "transfercredit", "sad", u.name + tr(other.lang, " declined the request of ", " đã từ chối yêu cầu ") + money(tf.amount) + reply, tf);
        } else {
            throw fail("Unknown action", "Thao tác không hợp lệ");
        }
        return json(tf);
    }

    synchronized Map<String, Object> makeRecharge(User u, Map<String, Object> b) {
        long amount = num(b, "amount");
        if (amount < 10000) throw fail("The amount is too small", "Số tiền quá nhỏ");
        if (!"vnpay_gateway".equals(str(b, "payment_method"))) throw fail("Unknown payment method", "Phương thức thanh toán không hợp lệ");
        Recharge r = new Recharge();
        r.id = seq++; r.user = u; r.amount = amount;
        r.trans = "RC" + now().format(DateTimeFormatter.BASIC_ISO_DATE).substring(0, 8) + String.format("%06d", r.id);
        recharges.put(r.trans, r);
        u.lastRef = r.trans;
        return m("recharge", json(r), "pay_url", payUrl(r.trans));
    }

    synchronized Map<String, Object> recharge(User u, String trans) {
        Recharge r = recharges.get(trans);
        if (r == null || r.user != u) throw notFound("Recharge not found", "Không tìm thấy giao dịch nạp tiền");
        return m("recharge", json(r), "pay_url", "pending".equals(r.status) ? payUrl(r.trans) : "");
    }

    /** POST qrcode with the machine's QR text: "buy:MACHINE:PRODUCT" (confirmed buys it) or "cash:MACHINE:AMOUNT:NONCE". */
    synchronized Object qrcode(User u, Map<String, Object> b) {
        String[] q = String.valueOf(str(b, "qrcode")).split(":");
        Machine mc = q.length >= 3 ? machines.get(q[1]) : null;
        if (mc == null) throw fail("This QR code is not recognised", "Mã QR không hợp lệ");
        if (q[0].equals("cash") && q.length == 4) {
            long amount = num(m("amount", q[2]), "amount");
            if (amount <= 0 || !usedCashCodes.add(mc.code + ":" + q[3])) throw fail("This QR code has already been used", "Mã QR này đã được sử dụng");
            move(u, amount);
            Txn t = txn("topup", null, "cash", amount, List.of(u));
            note(u, "recharge", "happy", tr(u.lang, "You topped up ", "Bạn đã nạp ") + money(amount) + tr(u.lang, " in cash at ", " tiền mặt tại máy ") + mc.code, t);
            return t("Your balance was topped up by ", "Bạn đã nạp thành công ") + money(amount);
        }
        Product p = q[0].equals("buy") && q.length == 3 ? products.get(q[2]) : null;
        if (p == null || mc.stock.getOrDefault(p.code, 0) <= 0) throw fail("This product is sold out", "Sản phẩm đã hết hàng");
        if (!Boolean.parseBoolean(str(b, "confirmed"))) {
            return m("order", m("product", p.name, "image", img("product", p.code), "total_price", p.price, "total_discount", 0,
                    "final_price", p.price, "machine", mc.code, "status", "pending", "created_at", ts(now())),
                    "coupons", coupons.values().stream().filter(c -> fits(u, c, mc.code, p.price, "dropfoods_credit")) // the best first
                            .sorted(Comparator.comparingLong((Coupon c) -> c.shipFee ? 0 : -discount(c, p.price, p.price))).map(c -> json(u, c)).collect(Collectors.toList()));
        }
        Coupon c = couponFor(u, b, mc.code, p.price, "dropfoods_credit");
        long off = c == null || c.shipFee ? 0 : discount(c, p.price, p.price);
        move(u, off - p.price);
        Claim cl = use(u, c);
        mc.stock.merge(p.code, -1, Integer::sum);
        Txn t = txn("order", null, "dropfoods_credit", p.price, List.of(u));
        t.discount = off; t.productCode = p.code; t.productName = p.name; t.image = img("product", p.code);
        if (cl != null) t.userCouponId = cl.id;
        note(u, "order", "happy", tr(u.lang, "You bought ", "Bạn đã mua ") + p.name + tr(u.lang, " at ", " tại máy ") + mc.code, t);
        return m("order", m("product", p.name, "image", t.image, "total_price", p.price, "total_discount", off,
                "final_price", p.price - off, "machine", mc.code, "status", "completed", "created_at", ts(t.at)));
    }

    // ---------------------------------------------------------------- delivery

    private static long metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return Math.round(6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)));
    }

    /** AppPref.getDeliveryShipmentFee of the app: first tier covering the distance, (metres / 1000) * fee. */
    private Long shipFee(long metres) {
        for (Fee f : fees) if (metres <= f.withinDistance * 1000) return metres / 1000 * f.fee;
        return null;
    }

    synchronized List<Object> nearbyMachines(User u, String lat, String lng) {
        try {
            u.lat = Double.parseDouble(lat);
            u.lng = Double.parseDouble(lng);
        } catch (RuntimeException e) {
            throw fail("Unknown location", "Không xác định được vị trí");
        }
        List<Object> list = new ArrayList<>();
        machines.values().stream().sorted(Comparator.comparingLong(mc -> metres(u.lat, u.lng, mc.lat, mc.lng))).forEach(mc -> {
            long d = metres(u.lat, u.lng, mc.lat, mc.lng), min = Math.max(1, Math.round(d / 5.5 / 60));
            if (shipFee(d) == null) return;
            String km = String.format(Locale.US, "%.1f km", d / 1000.0);
            List<Object> ps = new ArrayList<>();
            mc.stock.forEach((code, n) -> { if (n > 0) ps.add(json(products.get(code), n)); });
            list.add(m("machine_code", mc.code, "address", mc.address, "lat", mc.lat, "lng", mc.lng, "opening", mc.opening,
                    "transport_info", m("distance", m("text", "en".equals(LANG.get()) ? km : km.replace('.', ','), "value", d),
                            "duration", m("text", min + t(" mins", " phút"), "value", min * 60),
                            "duration_in_traffic", m("text", (min * 6 / 5) + t(" mins", " phút"), "value", min * 72)), "products", ps));
        });
        return list;
    }

    synchronized List<Object> shipmentFees() {
        return fees.stream().map(f -> m("id", f.id, "label", f.label, "fee", f.fee, "within_distance", f.withinDistance)).collect(Collectors.toList());
    }

    private Order basket(User u, Map<String, Object> b) {
        Order o = new Order();
        o.user = u;
        o.machine = machines.get(str(b, "machine_code"));
        if (o.machine == null) throw fail("Unknown machine", "Không tìm thấy máy");
        o.method = str(b, "payment_method");
        if (!METHODS.contains(o.method)) throw fail("Unknown payment method", "Phương thức thanh toán không hợp lệ");
        @SuppressWarnings("unchecked") List<Map<String, Object>> items = (List<Map<String, Object>>) b.get("line_items");
        for (Map<String, Object> item : items == null ? List.<Map<String, Object>>of() : items) {
            Line l = new Line();
            l.product = products.get(str(item, "product_code"));
            l.quantity = (int) num(item, "quantity");
            if (l.product == null || l.quantity <= 0 || o.machine.stock.getOrDefault(l.product.code, 0) < l.quantity) {
                throw fail("Not enough stock for " + (l.product == null ? "a product" : l.product.name), "Không đủ hàng: " + (l.product == null ? "" : l.product.name));
            }
            o.lines.add(l);
            o.itemTotal += l.product.price * l.quantity;
        }
        if (o.lines.isEmpty()) throw fail("The basket is empty", "Giỏ hàng trống");
        return o;
    }

    synchronized List<Object> applicableCoupons(User u, Map<String, Object> b) {
        Order o = basket(u, b);
        return usableCoupons(u, o.machine.code, o.itemTotal, o.method);
    }

    /** POST delivery/orders: prices, stock and discount from state; the fee from the distance of the user's last machine search. */
    synchronized Map<String, Object> book(User u, Map<String, Object> b) {
        Order o = basket(u, b);
        if (!o.machine.opening) throw fail("This machine is closed now", "Máy đang tạm ngưng phục vụ");
        Long fee = u.lat == null ? null : shipFee(metres(u.lat, u.lng, o.machine.lat, o.machine.lng));
        o.shipTotal = fee != null ? fee : num(b, "shipment_total");
        Coupon c = couponFor(u, b, o.machine.code, o.itemTotal, o.method);
        if (c != null) o.promoTotal = c.shipFee ? discount(c, o.shipTotal, o.itemTotal) : discount(c, o.itemTotal, o.itemTotal);
        if ("dropfoods_credit".equals(o.method)) {
            move(u, o.promoTotal - o.itemTotal - o.shipTotal);
            o.payState = "completed";
        }
        o.claim = use(u, c);
        o.id = seq++;
        o.number = String.format("R%06d", o.id);
        @SuppressWarnings("unchecked") Map<String, Object> address = (Map<String, Object>) b.get("shipment_address");
        o.shipAddress = address == null || address.get("full_address") == null ? "" : str(address, "full_address");
        o.lines.forEach(l -> o.machine.stock.merge(l.product.code, -l.quantity, Integer::sum));
        orders.put(o.number, o);
        u.lastRef = o.number;
        Txn t = txn("delivery::deliveryorder", o.number, o.method, o.itemTotal + o.shipTotal, List.of(u));
        t.ref = o; t.discount = o.promoTotal; t.image = img("product", o.lines.get(0).product.code);
        t.userCouponId = o.claim == null ? "" : o.claim.id;
        return orderResult(o);
    }

    private Map<String, Object> orderResult(Order o) {
        boolean payable = "vnpay_gateway".equals(o.method) && "pending".equals(o.state) && !"completed".equals(o.payState);
        return m("order", json(o), "pay_url", payable ? payUrl(o.number) : "");
    }

    private Order order(User u, String number) {
        Order o = number == null ? null : orders.get(number);
        if (o == null || o.user != u) throw notFound("Order not found", "Không tìm thấy đơn hàng");
        return o;
    }

    synchronized Map<String, Object> orderStatus(User u, String number) { return orderResult(order(u, number)); }

    synchronized Map<String, Object> requestPayment(User u, String number) {
        Order o = order(u, number);
        if (!"completed".equals(o.payState) && (!"vnpay_gateway".equals(o.method) || !"pending".equals(o.state))) {
            throw fail("This order cannot be paid online", "Đơn hàng này không thể thanh toán trực tuyến");
        }
        u.lastRef = o.number;
        return orderResult(o);
    }

    synchronized Map<String, Object> cancelOrder(User u, String number) {
        Order o = order(u, number);
        if (!"pending".equals(o.state) || "completed".equals(o.payState)) {
            throw fail("Only pending unpaid orders can be cancelled", "Chỉ hủy được đơn đang chờ và chưa thanh toán");
        }
        setState(o, "cancelled");
        return orderResult(o);
    }

    private void setState(Order o, String state) {
        if (!STATES.contains(state) || "completed".equals(o.state) || "cancelled".equals(o.state)) {
            throw new IllegalStateException("order " + o.number + " is " + o.state + ", cannot become " + state);
        }
        o.state = state;
        if ("completed".equals(state) && "cash".equals(o.method)) o.payState = "completed";
        if ("cancelled".equals(state)) {
            o.lines.forEach(l -> o.machine.stock.merge(l.product.code, l.quantity, Integer::sum));
            if (o.claim != null) o.claim.used--;
            if ("completed".equals(o.payState) && "dropfoods_credit".equals(o.method)) move(o.user, o.itemTotal + o.shipTotal - o.promoTotal);
            if ("completed".equals(o.payState)) o.payState = "cancelled";
        }
        String[] words = tr(o.user.lang, "is waiting,is confirmed,is on the way,has been delivered,was cancelled",
                "đang chờ,đã được xác nhận,đang được giao,đã giao xong,đã bị hủy").split(",");
        note(o.user, "deliveryorder", "cancelled".equals(state) ? "sad" : "happy",
                tr(o.user.lang, "Order ", "Đơn hàng ") + o.number + " " + words[STATES.indexOf(state)], o);
        push(o.user, "delivery_order_state_changed", m("order", json(o)));
    }

    // ---------------------------------------------------------------- payment gateway and test hooks

    /** "paid", "unpaid", "failed" for a pay reference (recharge trans or order number), or null when unknown. */
    synchronized String paymentStatus(String ref) {
        Recharge r = recharges.get(ref);
        Order o = orders.get(ref);
        if (r != null) return "success".equals(r.status) ? "paid" : "failed".equals(r.status) ? "failed" : "unpaid";
        return o == null ? null : "completed".equals(o.payState) ? "paid" : "unpaid";
    }

    synchronized long paymentAmount(String ref) {
        Recharge r = recharges.get(ref);
        Order o = orders.get(ref);
        return r != null ? r.amount : o.itemTotal + o.shipTotal - o.promoTotal;
    }

    synchronized void markPaymentPaid(String ref, boolean success) {
        Recharge r = recharges.get(ref);
        Order o = orders.get(ref);
        if (r != null && "pending".equals(r.status)) {
            r.status = success ? "success" : "failed";
            if (success) {
                r.payment = paymentData();
                move(r.user, r.amount);
                Txn t = txn("topup", r.trans, "vnpay_gateway", r.amount, List.of(r.user));
                t.payment = r.payment;
                note(r.user, "recharge", "happy", tr(r.user.lang, "You topped up ", "Bạn đã nạp ") + money(r.amount), t);
            }
            push(r.user, "payment_gateway_process_completed", m("recharge", json(r), "payment_info", gatewayInfo(success, r.user.lang)));
        } else if (o != null && "vnpay_gateway".equals(o.method) && "pending".equals(o.payState) && "pending".equals(o.state)) {
            if (success) {
                o.payState = "completed";
                o.payment = paymentData();
            }
            push(o.user, "payment_gateway_process_completed", m("order", json(o), "payment_info", gatewayInfo(success, o.user.lang)));
        } else {
            throw new IllegalArgumentException("no unpaid payment " + ref);
        }
    }

    synchronized void setOrderState(String number, String state) {
        Order o = orders.get(number);
        if (o == null) throw new IllegalArgumentException("no order " + number);
        setState(o, state);
    }

    synchronized String lastOtp(String phone) { return lastOtp.get(normPhone(phone)); }

    synchronized long balance(String phone) { return users.get(normPhone(phone)).balance; }

    synchronized String lastRef(String phone) { return users.get(normPhone(phone)).lastRef; }

    synchronized Map<String, Object> user(String phone) {
        User u = users.get(normPhone(phone));
        Map<String, Object> user = json(u);
        user.put("lang", u.lang);
        user.put("enabled", u.pushEnabled);
        return user;
    }

    synchronized String channel(String phone) { return users.get(normPhone(phone)).channel; }

    synchronized String deviceToken(String phone) { return users.get(normPhone(phone)).deviceToken; }
}
