package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.*;

/**
 * In-memory state of the stub backend (stands in for the app's server): users, products, orders, records,
 * cards, coupons, notices and SMS codes. Seeded from the JSON files in stubs/server/data (property stub.data).
 */
public class State {
    static final long HOUR = 3600_000L;
    static final double WITHDRAW_FEE = 2.00;
    static final long CODE_TTL = 10 * 60_000L;

    public static class User {
        public String uid, loginName, nickName, phone, password, payPassword, realName, idCard;
        public String email = "", osRelease, deviceModel, deviceToken;
        public double balance;
        public final Map<String, String> info = new LinkedHashMap<>();
        public final List<Card> cards = new ArrayList<>();
        public final List<String> favourites = new ArrayList<>();
        public final Set<String> readNotices = new HashSet<>();
        public final List<Coupon> coupons = new ArrayList<>();
        public final List<Deal> deals = new ArrayList<>();
    }

    public static class Product {
        public String productId, productCode, productName, productType, ensureType, repaymentType;
        public String borrower = "", positionLevel = "", attestation = "";
        public double rateByYear;
        public int investmentCycle, collectCount, shareCount;
        public long total, surplus, startTime, endTime;
        public boolean jingpin() { return "精品理财".equals(productType); }
        public int minAmount() { return jingpin() ? 1000 : 100; }
        public long finalRepDate() { return addMonths(endTime, investmentCycle); }
    }

    public static class Order {
        public String id, uid, person, productCode;
        public double amount, coupons, pay;
        public long time;
        public final List<Repayment> schedule = new ArrayList<>();
    }

    public static class Repayment {
        public long date;
        public double principal, interest;
        public boolean paid;
    }

    public static class Deal {
        public String type, productCode;
        public long time;
        public double income, outcome, balanceAfter;
    }

    public static class Card {
        public String cardId, uid, bankCode, bankName, number, province, city, branch, branchCode;
        public boolean isDefault;
    }

    public static class Coupon {
        public String id, source;
        public double amount;
        public long closeTime;
        public boolean used;
    }

    public static class Notice {
        public String id, uid, theme, content, greeting;
        public long sendTime;
    }

    public static class Code {
        public String code, purpose;
        public long expires;
    }

    public final Path dir;
    public long clockOffset;
    public final Map<String, User> users = new LinkedHashMap<>();
    public final Map<String, Product> products = new LinkedHashMap<>();
    public final List<Order> orders = new ArrayList<>();
    public final List<Notice> notices = new ArrayList<>();
    public final Map<String, Code> codes = new HashMap<>();      // phone|purpose -> code
    public final Map<String, String> lastCode = new HashMap<>(); // phone -> last code issued
    public final List<String> feedbacks = new ArrayList<>(), logs = new ArrayList<>();
    public JsonArray banks, branches, banners, coupons, categories, audits;
    public JsonObject regions;
    private final Random random = new Random();
    private int seq = 100;

    public State(String dataDir) {
        dir = Paths.get(dataDir);
        long now = now();
        banks = read("banks.json").getAsJsonArray();
        branches = read("branches.json").getAsJsonArray();
        banners = read("banners.json").getAsJsonArray();
        coupons = read("coupons.json").getAsJsonArray();
        categories = read("categories.json").getAsJsonArray();
        audits = read("audits.json").getAsJsonArray();
        regions = read("regions.json").getAsJsonObject();
        int id = 1;
        for (JsonElement e : read("products.json").getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            Product p = new Product();
            p.productId = String.valueOf(id++);
            p.productCode = s(o, "code");
            p.productName = s(o, "name");
            p.productType = s(o, "type");
            p.ensureType = s(o, "ensureType");
            p.repaymentType = s(o, "repaymentType");
            p.rateByYear = o.get("rate").getAsDouble();
            p.investmentCycle = o.get("cycle").getAsInt();
            p.total = o.get("total").getAsLong();
            p.startTime = now + (long) (o.get("startHours").getAsDouble() * HOUR);
            p.endTime = now + (long) (o.get("endHours").getAsDouble() * HOUR);
            p.collectCount = o.get("collectCount").getAsInt();
            p.shareCount = o.get("shareCount").getAsInt();
            if (o.has("borrower")) {
                p.borrower = s(o, "borrower");
                p.positionLevel = s(o, "positionLevel");
                p.attestation = s(o, "attestation");
            }
            p.surplus = p.total;
            products.put(p.productCode, p);
            for (JsonElement b : o.getAsJsonArray("bids")) {   // other investors' bids
                JsonArray a = b.getAsJsonArray();
                Order ord = newOrder(null, a.get(0).getAsString(), p, a.get(1).getAsDouble(), 0,
                        now + (long) (a.get(2).getAsDouble() * HOUR));
                orders.add(ord);
                p.surplus -= (long) ord.amount;
            }
        }
        for (JsonElement e : read("notices.json").getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            Notice n = new Notice();
            n.id = s(o, "ID");
            n.theme = s(o, "Theme");
            n.content = s(o, "Content");
            n.greeting = s(o, "Greeting");
            n.sendTime = now + (long) (o.get("hours").getAsDouble() * HOUR);
            notices.add(n);
            seq = Math.max(seq, Integer.parseInt(n.id) + 1);
        }
    }

    private JsonElement read(String name) {
        try {
            return new Gson().fromJson(new String(Files.readAllBytes(dir.resolve(name)), StandardCharsets.UTF_8), JsonElement.class);
        } catch (IOException e) {
            throw new IllegalStateException("stub data missing: " + dir.resolve(name).toAbsolutePath(), e);
        }
    }

    static String s(JsonObject o, String k) { return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : ""; }

    public long now() { return System.currentTimeMillis() + clockOffset; }

    String nextId() { return String.valueOf(++seq); }

    // ---------- products ----------
    public String status(Product p) {
        long now = now();
        if (now < p.startTime) return "未开始";
        if (now < p.endTime) return p.surplus > 0 ? "投标中" : "满标";
        return now < p.finalRepDate() ? "还款中" : "已结束";
    }

    static int statusRank(String s) { return Arrays.asList("投标中", "未开始", "满标", "还款中", "已结束").indexOf(s); }

    /** Active first, then newest start. */
    public List<Product> sorted(Collection<Product> ps) {
        List<Product> l = new ArrayList<>(ps);
        l.sort(Comparator.comparingInt((Product p) -> statusRank(status(p))).thenComparing(p -> -p.startTime));
        return l;
    }

    /** Best product: the highest rate that is bidding, else one not yet started. */
    public Product best() {
        Product best = null;
        for (String st : new String[]{"投标中", "未开始"}) {
            for (Product p : products.values())
                if (status(p).equals(st) && (best == null || p.rateByYear > best.rateByYear)) best = p;
            if (best != null) return best;
        }
        return null;
    }

    public List<Order> ordersOf(Product p) {
        List<Order> l = new ArrayList<>();
        for (Order o : orders) if (o.productCode.equals(p.productCode)) l.add(o);
        return l;
    }

    public List<Order> ordersOf(User u) {
        List<Order> l = new ArrayList<>();
        for (Order o : orders) if (u.uid.equals(o.uid)) l.add(o);
        return l;
    }

    /** An order with its repayment schedule from the product's end, computed as util/CMCPU does. */
    Order newOrder(User u, String person, Product p, double amount, double coupons, long time) {
        Order o = new Order();
        o.id = nextId();
        o.uid = u == null ? null : u.uid;
        o.person = person;
        o.productCode = p.productCode;
        o.amount = amount;
        o.coupons = coupons;
        o.pay = amount - coupons;
        o.time = time;
        double rm = r(p.rateByYear / 12 / 100, 10), total = 0;
        boolean compound = "利益复投".equals(p.repaymentType);
        for (int i = 1; i <= p.investmentCycle; i++) {
            double month = compound ? (r(amount, 2) + r(total, 2)) * rm : r(amount, 2) * rm;
            total = r(total, 2) + r(month, 2);
            if (!compound || i == p.investmentCycle) {
                Repayment rp = new Repayment();
                rp.date = addMonths(p.endTime, i);
                rp.interest = compound ? r(total, 2) : r(month, 2);
                rp.principal = i == p.investmentCycle ? amount : 0;
                o.schedule.add(rp);
            }
        }
        return o;
    }

    /** Pays out repayments that have fallen due by the server's clock. */
    public void settle() {
        long now = now();
        for (Order o : orders) {
            if (o.uid == null) continue;
            User u = users.get(o.uid);
            for (Repayment rp : o.schedule) {
                if (rp.paid || rp.date > now) continue;
                rp.paid = true;
                u.balance = r(u.balance + rp.principal + rp.interest, 2);
                addDeal(u, "received", o.productCode, rp.principal + rp.interest, 0);
            }
        }
    }

    // ---------- users ----------
    public User byName(String name) {
        if (name == null) return null;
        for (User u : users.values())
            if (name.equalsIgnoreCase(u.loginName) || name.equals(u.phone)) return u;
        return null;
    }

    public User byPhone(String phone) {
        for (User u : users.values()) if (u.phone.equals(phone)) return u;
        return null;
    }

    User register(String name, String pwd, String phone) {
        User u = new User();
        u.uid = String.valueOf(10000 + users.size() + 1);
        u.loginName = name;
        u.nickName = name;
        u.password = pwd;
        u.phone = phone;
        for (JsonElement e : coupons) {
            JsonObject t = e.getAsJsonObject();
            for (int i = 0; i < t.get("count").getAsInt(); i++) {
                Coupon c = new Coupon();
                c.id = nextId();
                c.amount = t.get("Amounts").getAsDouble();
                c.source = s(t, "Source");
                c.closeTime = now() + t.get("days").getAsLong() * 24 * HOUR;
                u.coupons.add(c);
            }
        }
        users.put(u.uid, u);
        return u;
    }

    void addDeal(User u, String type, String code, double income, double outcome) {
        Deal d = new Deal();
        d.type = type;
        d.productCode = code == null ? "" : code;
        d.time = now();
        d.income = income;
        d.outcome = outcome;
        d.balanceAfter = u.balance;
        u.deals.add(d);
    }

    void notify(User u, String theme, String content) {
        Notice n = new Notice();
        n.id = nextId();
        n.uid = u.uid;
        n.theme = theme;
        n.content = content;
        n.greeting = "尊敬的" + u.nickName + "：";
        n.sendTime = now();
        notices.add(n);
    }

    public List<Notice> noticesOf(User u) {
        List<Notice> l = new ArrayList<>();
        for (Notice n : notices) if (n.uid == null || n.uid.equals(u.uid)) l.add(n);
        l.sort(Comparator.comparingLong((Notice n) -> -n.sendTime));
        return l;
    }

    public double frozen(User u) {
        double f = 0;
        for (Order o : ordersOf(u)) {
            String st = status(products.get(o.productCode));
            if (st.equals("投标中") || st.equals("满标")) f += o.amount;
        }
        return f;
    }

    public double principalDue(User u) {
        double f = 0;
        for (Order o : ordersOf(u)) for (Repayment rp : o.schedule) if (!rp.paid) f += rp.principal;
        return f;
    }

    // ---------- SMS ----------
    String issueCode(String phone, String purpose) {
        Code c = new Code();
        c.code = String.format("%06d", random.nextInt(1000000));
        c.purpose = purpose;
        c.expires = now() + CODE_TTL;
        codes.put(phone + "|" + purpose, c);
        lastCode.put(phone, c.code);
        return c.code;
    }

    /** null when valid, else the error text. */
    String checkCode(String phone, String code, String purpose) {
        Code c = codes.get(phone + "|" + purpose);
        if (c == null || !c.code.equals(code)) return "验证码错误";
        if (c.expires < now()) return "验证码已过期";
        return null;
    }

    // ---------- formats ----------
    static double r(double v, int scale) { return new BigDecimal(v).setScale(scale, java.math.RoundingMode.HALF_UP).doubleValue(); }

    static String money(double v) { return String.format(Locale.US, "%.2f", v); }

    static String fmt(long t, String pattern) { return new SimpleDateFormat(pattern, Locale.US).format(new Date(t)); }

    static String t14(long t) { return fmt(t, "yyyyMMddHHmmss"); }

    static long addMonths(long t, int months) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        c.add(Calendar.MONTH, months);
        return c.getTimeInMillis();
    }
}
