package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import server.State.*;

import java.util.*;

/**
 * The endpoints of the stub backend (stands in for the app's server), per the URLs that the app's CMUser, CMProduct
 * and CMSpreader build and the beans that read the replies. Each handler reads the "/"-separated params as the app
 * builds them and computes its reply from the request and the state.
 */
class Api {
    static final Map<String, String> TRADE = new LinkedHashMap<>();
    static {
        TRADE.put("charge", "充值");
        TRADE.put("tender", "投标");
        TRADE.put("recommend", "红包奖金");
        TRADE.put("received", "还款回款");
        TRADE.put("withdraw", "提现");
        TRADE.put("poundages", "提现手续费");
    }

    /** A failed call: state "0" or "-1" with the text the app shows. */
    static class Fail extends RuntimeException {
        final String state;
        Fail(String state, String msg) { super(msg); this.state = state; }
    }

    final State st;
    String base = "";   // the server's own base URL as the client addressed it

    Api(State st) { this.st = st; }

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    static Fail fail(String msg) { return new Fail("0", msg); }
    static Fail error(String msg) { return new Fail("-1", msg); }

    static String a(List<String> p, int i) {
        if (i < 0) i += p.size();
        return i >= 0 && i < p.size() ? p.get(i) : "";
    }

    /** A time against the dates a records screen picked (yyyy-MM-dd, both ends kept); a placeholder such as "a" is no bound. */
    static boolean within(long t, String from, String to) {
        String day = State.fmt(t, "yyyy-MM-dd"), date = "\\d{4}-\\d{2}-\\d{2}";
        return (!from.matches(date) || day.compareTo(from) >= 0) && (!to.matches(date) || day.compareTo(to) <= 0);
    }

    static int page(String s) {
        try { return Math.max(1, Integer.parseInt(s.trim())); } catch (NumberFormatException e) { return 1; }
    }

    static double num(String s, String msg) {
        try { return Double.parseDouble(s.trim()); } catch (NumberFormatException e) { throw error(msg); }
    }

    /** rowCount + one page of rows under the given key. */
    static <T> Map<String, Object> paged(String key, List<T> all, int page, int size, java.util.function.Function<T, Object> f) {
        List<Object> rows = new ArrayList<>();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) rows.add(f.apply(all.get(i)));
        return m("rowCount", String.valueOf(all.size()), key, rows);
    }

    User auth(String uid, String token) {
        User u = st.users.get(uid);
        if (u == null) throw fail("请先登录");
        if (!u.password.equalsIgnoreCase(token)) throw error("登录已失效，请重新登录");
        return u;
    }

    String url(String s) { return s.startsWith("/") ? base + s : s; }

    /** Returns the reply's data (state "1") or throws Fail. */
    Object handle(String method, List<String> p, String body) {
        switch (method) {
            // ---------------- registration, login, passwords ----------------
            case "UserCenterService.svc/loginNameExist":
                return new JsonPrimitive(st.byName(a(p, 0)) == null ? "可用" : "被占用");
            case "SystemService.svc/sendValidateCode": {
                String phone = a(p, 0);
                if (!phone.matches("1\\d{10}")) throw fail("手机号格式错误");
                if (st.byPhone(phone) != null) throw fail("该手机号已注册");
                st.issueCode(phone, "注册");
                return null;
            }
            case "SystemService.svc/CheckValidateCode": {
                String err = st.checkCode(a(p, 0), a(p, 1), a(p, 2));
                if (err != null) throw error(err);
                return new JsonPrimitive("");
            }
            case "UserCenterService.svc/register": {
                String name = a(p, 0), pwd = a(p, 1), phone = a(p, -4), code = a(p, -3);
                if (!name.matches("[a-zA-Z0-9_]{4,18}")) throw fail("用户名格式错误");
                if (st.byName(name) != null) throw fail("用户名已存在");
                if (!phone.matches("1\\d{10}")) throw fail("手机号格式错误");
                if (st.byPhone(phone) != null || st.byName(phone) != null) throw fail("该手机号已注册");
                if (pwd.isEmpty() || !pwd.equals(a(p, 2))) throw fail("两次密码不一致");
                String err = st.checkCode(phone, code, "注册");
                if (err != null) throw fail(err);
                st.codes.remove(phone + "|注册");
                User u = st.register(name, pwd, phone);
                device(u, p, 4);
                return m("nickName", u.nickName, "uid", u.uid);
            }
            case "UserCenterService.svc/Login": {
                User u = st.byName(a(p, 0));
                if (u == null) throw fail("用户名不存在");
                if (!u.password.equalsIgnoreCase(a(p, 1))) throw fail("密码错误");
                device(u, p, 3);
                return m("nickName", u.nickName, "uid", u.uid);
            }
            case "UserCenterService.svc/logout": {
                User u = st.users.get(a(p, 0));
                if (u == null) throw fail("注销失败");
                u.deviceToken = "";
                return new JsonPrimitive("");
            }
            case "UserCenterService.svc/checkMobileNumber": {
                User u = st.byName(a(p, 2));
                if (u == null || !u.phone.equals(a(p, 0))) throw fail("用户名与手机号不匹配");
                st.issueCode(u.phone, "找回密码");
                return new JsonPrimitive("");
            }
            case "UserCenterService.svc/resetPassword": {
                User u = st.byName(a(p, 0));
                String phone = a(p, 1);
                if (u == null || !u.phone.equals(phone)) throw fail("用户名与手机号不匹配");
                String err = st.checkCode(phone, a(p, 2), "找回密码");
                if (err != null) throw fail(err);
                if (a(p, 3).isEmpty() || !a(p, 3).equals(a(p, 4))) throw fail("两次密码不一致");
                st.codes.remove(phone + "|找回密码");
                u.password = a(p, 3);
                return new JsonPrimitive("");
            }
            case "UserCenterService.svc/setPassword": {
                User u = auth(a(p, 0), a(p, 4));
                if (!u.password.equalsIgnoreCase(a(p, 1))) throw fail("原密码错误");
                if (a(p, 2).isEmpty() || !a(p, 2).equals(a(p, 3))) throw fail("两次密码不一致");
                u.password = a(p, 2);
                return new JsonPrimitive("");
            }
            case "UserCenterService.svc/editPayPassWord": {
                User u = auth(a(p, 0), a(p, 4));
                if (u.payPassword == null) throw fail("请先设置交易密码");
                if (!u.payPassword.equalsIgnoreCase(a(p, 1))) throw fail("原交易密码错误");
                if (a(p, 2).isEmpty() || !a(p, 2).equals(a(p, 3))) throw fail("两次密码不一致");
                u.payPassword = a(p, 2);
                return new JsonPrimitive("");
            }
            case "UserCenterService.svc/setDealPassword": {
                User u = auth(a(p, 0), a(p, 2));
                if (u.payPassword != null) throw error("交易密码已设置");
                if (a(p, 1).isEmpty()) throw error("交易密码不能为空");
                u.payPassword = a(p, 1);
                return new JsonPrimitive("");
            }
            case "I/user/validateCode/send": {
                User u = st.users.get(a(p, 0));
                if (u == null || !u.phone.equals(a(p, 1))) throw fail("手机号与账户不匹配");
                st.issueCode(u.phone, "找回支付密码");
                return null;
            }
            case "I/user/payPassword/reset": {
                User u = st.users.get(a(p, 0));
                String phone = a(p, 1);
                if (u == null || !u.phone.equals(phone)) throw fail("手机号与账户不匹配");
                String err = st.checkCode(phone, a(p, 2), "找回支付密码");
                if (err != null) throw fail(err);
                if (a(p, 3).isEmpty()) throw fail("交易密码不能为空");
                st.codes.remove(phone + "|找回支付密码");
                u.payPassword = a(p, 3);
                return null;
            }
            // ---------------- account ----------------
            case "UserCenterService.svc/userPropertyInfo": {
                User u = auth(a(p, 0), a(p, 1));
                return m("totalMoney", State.money(u.balance + st.principalDue(u)),
                        "moneyFreezing", State.money(st.frozen(u)), "moneyUseable", State.money(u.balance));
            }
            case "UserCenterService.svc/userIncomeInfo":
                return income(auth(a(p, 0), a(p, 2)), a(p, 1));
            case "UserCenterService.svc/securityLevel": {
                User u = auth(a(p, 0), a(p, 1));
                boolean named = u.realName != null;
                return m("NameSecurity", m("data", named ? u.realName + ";" + u.idCard : "", "isSecurity", named ? "1" : "0"),
                        "PhoneSecurity", m("data", u.phone, "isSecurity", "1"),
                        "EmailSecurity", m("data", u.email, "isSecurity", u.email.isEmpty() ? "0" : "1"),
                        "PayPwdSecurity", m("data", "", "isSecurity", u.payPassword != null ? "1" : "0"),
                        "Pwd", m("data", "", "Security", "1"));
            }
            case "UserCenterService.svc/getUserInfo": {
                User u = auth(a(p, 0), a(p, 1));
                Map<String, Object> info = m("Uid", u.uid, "Sex", "0", "Positionid", "未填写", "Addres", "未填写",
                        "Scaleunits", "0", "Income", "0.00", "Education", "0", "Birth", "1900-01-00", "Maritalstatus", "0");
                info.putAll(u.info);
                return m("personalInfo", info);
            }
            case "UserCenterService.svc/setUserInfo": {
                User u = auth(a(p, 0), a(p, 9));
                String[] keys = {"Sex", "Birth", "Education", "Maritalstatus", "Addres", "Scaleunits", "Positionid"};
                for (int i = 0; i < keys.length; i++) u.info.put(keys[i], a(p, i + 1).isEmpty() ? "未填写" : a(p, i + 1));
                u.info.put("Income", State.money(num(a(p, 8), "收入格式错误")));
                return m();
            }
            case "UserCenterService.svc/setUsAuthenticate": {
                User u = auth(a(p, 0), a(p, -1));
                String name = a(p, 1), id = a(p, 2);
                if (name.matches("\\d{17}[\\dXx]") && !id.matches("\\d{17}[\\dXx]")) { name = a(p, 2); id = a(p, 1); }
                if (u.realName != null) throw error("已完成实名认证");
                if (name.isEmpty()) throw error("请输入真实姓名");
                if (!id.matches("\\d{17}[\\dXx]")) throw error("身份证号格式错误");
                for (User o : st.users.values()) if (id.equalsIgnoreCase(o.idCard)) throw error("该身份证号已被认证");
                u.realName = name;
                u.idCard = id.toUpperCase();
                return m();
            }
            case "UserCenterService.svc/getUserName": {
                User u = auth(a(p, 0), a(p, 1));
                return m("UserName", u.realName == null ? "" : u.realName);
            }
            case "UserCenterService.svc/recommendFriendURL": {
                User u = st.users.get(a(p, 1));
                if (u == null) throw fail("请先登录");
                return m("recommendFriendURL", base + "/h/invite/" + u.uid);
            }
            // ---------------- banks, cards, withdrawal ----------------
            case "SystemService.svc/getBankList":
                return st.banks;
            case "SystemService.svc/getProvinces":
                return new ArrayList<>(st.regions.keySet());
            case "SystemService.svc/getCities": {
                JsonElement c = st.regions.get(a(p, 0));
                if (c == null) throw fail("未找到该省份");
                return c;
            }
            case "SystemService.svc/bankTitleList": {
                List<Object> l = new ArrayList<>();
                for (JsonElement e : st.branches) {
                    JsonObject b = e.getAsJsonObject();
                    if (State.s(b, "Bankcode").equals(a(p, 0)) && State.s(b, "LocationProvince").equals(a(p, 1))
                            && State.s(b, "LocationCity").equals(a(p, 2))) {
                        JsonObject o = b.deepCopy();
                        o.addProperty("BankAcronym", bankName(a(p, 0)));
                        l.add(o);
                    }
                }
                return m("bankList", l);
            }
            case "UserCenterService.svc/addBankCard": {
                User u = auth(a(p, 0), a(p, 7));
                if (u.realName == null) throw error("请先进行实名认证");
                String code = a(p, 1), number = a(p, 6);
                if (bankName(code) == null) throw error("请选择银行");
                if (!number.matches("\\d{16,19}")) throw error("银行卡号格式错误");
                if (u.cards.size() >= 5) throw error("最多绑定5张银行卡");
                for (Card c : u.cards) if (c.number.equals(number)) throw error("该银行卡已绑定");
                Card c = new Card();
                c.cardId = st.nextId();
                c.uid = u.uid;
                c.bankCode = code;
                c.bankName = bankName(code);
                c.province = a(p, 2);
                c.city = a(p, 3);
                c.branch = a(p, 4);
                c.branchCode = a(p, 5);
                c.number = number;
                c.isDefault = u.cards.isEmpty();
                u.cards.add(c);
                return m();
            }
            case "UserCenterService.svc/myBankCardList": {
                User u = auth(a(p, 0), a(p, 1));
                List<Object> l = new ArrayList<>();
                for (Card c : u.cards) if (c.isDefault) l.add(0, card(c)); else l.add(card(c));
                return m("bankCardList", l);
            }
            case "UserCenterService.svc/getUserDefaulBankInfo": {
                User u = auth(a(p, 0), a(p, 1));
                List<Object> l = new ArrayList<>();
                for (Card c : u.cards) if (c.isDefault) l.add(card(c));
                return m("bankCardList", l);
            }
            case "UserCenterService.svc/setDefaultBankCard": {
                User u = auth(a(p, 0), a(p, 1));
                Card card = card(u, a(p, 4));
                for (Card c : u.cards) c.isDefault = c == card;
                return m();
            }
            case "UserCenterService.svc/delBankCard": {
                User u = auth(a(p, 0), a(p, 2));
                Card card = card(u, a(p, 1));
                u.cards.remove(card);
                if (card.isDefault && !u.cards.isEmpty()) u.cards.get(0).isDefault = true;
                return m();
            }
            case "UserCenterService.svc/withdrawExp": {
                User u = auth(a(p, 0), a(p, 1));
                card(u, a(p, 2));
                checkWithdraw(u, a(p, 3));
                return new JsonPrimitive(State.money(State.WITHDRAW_FEE));
            }
            case "UserCenterService.svc/withdraw": {
                User u = auth(a(p, 0), a(p, 1));
                Card c = card(u, a(p, 2));
                if (u.payPassword == null) throw error("请先设置交易密码");
                if (!u.payPassword.equalsIgnoreCase(a(p, 4))) throw error("交易密码错误");
                double amount = checkWithdraw(u, a(p, 3));
                u.balance = State.r(u.balance - amount, 2);
                st.addDeal(u, "withdraw", null, 0, amount);
                u.balance = State.r(u.balance - State.WITHDRAW_FEE, 2);
                st.addDeal(u, "poundages", null, 0, State.WITHDRAW_FEE);
                st.notify(u, "提现申请成功", "您申请提现" + State.money(amount) + "元至" + c.bankName + "尾号"
                        + tail(c.number) + "，手续费" + State.money(State.WITHDRAW_FEE) + "元。");
                return m();
            }
            // ---------------- products, orders ----------------
            case "ProductService.svc/getListDescription": {
                List<Object> l = new ArrayList<>();
                for (JsonElement e : st.categories) {
                    JsonObject o = e.getAsJsonObject().deepCopy();
                    boolean open = false;
                    for (Product pr : st.products.values())
                        open |= pr.productType.equals(State.s(o, "productType")) && statusOpen(pr);
                    o.addProperty("surplus", open ? "1" : "0");
                    l.add(o);
                }
                return l;
            }
            case "ProductService.svc/productInfoList": {
                String type = a(p, 1);
                User u = st.users.get(a(p, 2));
                if (type.equals("hotProduct")) {   // the bidding product with the most investors
                    Product hot = null;
                    for (Product pr : st.products.values())
                        if (st.status(pr).equals("投标中") && (hot == null || st.ordersOf(pr).size() > st.ordersOf(hot).size())) hot = pr;
                    if (hot == null) hot = st.best();
                    return paged("productInfo", hot == null ? List.<Product>of() : List.of(hot), 1, 1, pr -> product(pr, null));
                }
                List<Product> l = new ArrayList<>();
                if (type.equals("myProducts")) {
                    if (u != null) for (int i = u.favourites.size() - 1; i >= 0; i--) l.add(st.products.get(u.favourites.get(i)));
                } else {
                    for (Product pr : st.sorted(st.products.values()))
                        if (type.equals(pr.jingpin() ? "jingpin" : "sanbiao")) l.add(pr);
                }
                return paged("productInfo", l, page(a(p, 0)), 10, pr -> product(pr, u));
            }
            case "ProductService.svc/productInfoDetail": {
                Product pr = st.products.get(a(p, 0));
                if (pr == null) throw fail("产品不存在");
                return m("productInfoDetail", product(pr, st.users.get(a(p, 1))));
            }
            case "ProductService.svc/getTheBestProduct": {
                Product pr = st.best();
                return m("productCode", pr == null ? "" : pr.productCode);
            }
            case "ProductService.svc/investmentRecords": {
                Product pr = product(a(p, 0));
                List<Order> l = st.ordersOf(pr);
                l.sort(Comparator.comparingLong((Order o) -> -o.time));
                return paged("investRecords", l, 1, l.size(), o -> m("investPerson", o.person,
                        "investDate", State.fmt(o.time, "yyyy-MM-dd HH:mm:ss"), "investState", "成功", "ID", o.id,
                        "investMoney", State.money(o.amount)));
            }
            case "ProductService.svc/verifyRecords": {
                Product pr = product(a(p, 0));
                List<Object> l = new ArrayList<>();
                for (JsonElement e : st.audits)
                    l.add(m("verifyItem", e.getAsString(), "verifyState", "已审核", "passDate", State.fmt(pr.startTime, "yyyy-MM-dd")));
                return m("verifyRecords", l);
            }
            case "SystemService.svc/GetSystemTime":
                return new JsonPrimitive(State.t14(st.now()));
            case "ProductService.svc/collectProduct": {
                User u = st.users.get(a(p, 0));
                Product pr = st.products.get(a(p, 1));
                if (u == null || pr == null) throw fail("收藏失败");
                if (!u.favourites.contains(pr.productCode)) {
                    u.favourites.add(pr.productCode);
                    pr.collectCount++;
                }
                return new JsonPrimitive(String.valueOf(pr.collectCount));
            }
            case "ProductService.svc/cancelCollectProduct": {
                User u = st.users.get(a(p, 0));
                Product pr = st.products.get(a(p, 1));
                if (u == null || pr == null || !u.favourites.remove(pr.productCode)) throw fail("取消收藏失败");
                pr.collectCount--;
                return new JsonPrimitive(String.valueOf(pr.collectCount));
            }
            case "ProductService.svc/shareProduct": {
                Product pr = product(a(p, 0));
                pr.shareCount++;
                return new JsonPrimitive(String.valueOf(pr.shareCount));
            }
            case "NoviceService.svc/cashVolumeList": {
                User u = auth(a(p, 0), a(p, 1));
                List<Object> l = new ArrayList<>();
                for (Coupon c : u.coupons)
                    if (couponStatus(c).equals(a(p, 2)))
                        l.add(m("Closetime", State.fmt(c.closeTime, "yyyy-MM-dd"), "Source", c.source,
                                "Amounts", State.money(c.amount), "Status", couponStatus(c), "VolumeId", c.id));
                return m("cashVolumeList", l);
            }
            case "ProductService.svc/sendOrderInfo":
                return order(p, body);
            // ---------------- records ----------------
            case "ProductService.svc/userInvestList": {
                User u = auth(a(p, 0), a(p, 4));
                String want = Map.of("1", "投标中", "2", "满标", "3", "还款中", "4", "已结束").get(a(p, 3));
                List<Order> l = new ArrayList<>();
                for (Order o : st.ordersOf(u)) {
                    Product pr = st.products.get(o.productCode);
                    if (ofType(pr, a(p, 1)) && (want == null || want.equals(st.status(pr)))) l.add(0, o);
                }
                return paged("productlist", l, page(a(p, 2)), 10, this::invest);
            }
            case "ProductService.svc/queryDealRecords": {
                User u = auth(a(p, 4), a(p, 5));
                List<Deal> l = new ArrayList<>();
                for (Deal d : u.deals)
                    if ((a(p, 0).equals("all") || d.type.equals(a(p, 0))) && within(d.time, a(p, 1), a(p, 2))) l.add(0, d);
                return paged("dealList", l, page(a(p, 3)), 20, d -> m("dealType", TRADE.get(d.type),
                        "dealTime", State.t14(d.time), "productCode", d.productCode, "income", State.money(d.income),
                        "outcome", State.money(d.outcome), "moneyUseable", State.money(d.balanceAfter)));
            }
            case "ProductService.svc/payBackRecords": {
                User u = auth(a(p, 0), a(p, 3));
                List<Object[]> l = new ArrayList<>();
                for (Order o : st.ordersOf(u))
                    for (Repayment rp : o.schedule)
                        if (a(p, 1).equals("all") || a(p, 1).equals(rp.paid ? "recieved" : "recieving"))
                            l.add(new Object[]{o, rp});
                l.sort(Comparator.comparingLong(x -> ((Repayment) x[1]).date));
                return paged("recieveList", l, page(a(p, 2)), 20, x -> {
                    Order o = (Order) x[0];
                    Repayment rp = (Repayment) x[1];
                    return m("status", rp.paid ? "已收" : "待收", "borrowTitle", st.products.get(o.productCode).productName,
                            "dateOfRepayment", State.fmt(rp.date, "yyyy-MM-dd"), "principal", State.money(rp.principal),
                            "interest", State.money(rp.interest), "productCode", o.productCode);
                });
            }
            // ---------------- notices ----------------
            case "UserCenterService.svc/getNoticeList": {
                User u = auth(a(p, 0), a(p, 2));
                List<Notice> l = st.noticesOf(u);
                int unread = 0;
                for (Notice n : l) if (!u.readNotices.contains(n.id)) unread++;
                Map<String, Object> d = m("readingCount", String.valueOf(unread));
                d.putAll(paged("noticeList", l, page(a(p, 1)), 10, n -> m("ID", n.id, "Theme", n.theme,
                        "Content", n.content, "Greeting", n.greeting, "sendTime", State.t14(n.sendTime),
                        "isRead", u.readNotices.contains(n.id) ? "已读" : "未读", "Uid", u.uid)));
                return d;
            }
            case "UserCenterService.svc/setNoticeReaded": {
                User u = auth(a(p, 1), a(p, 2));
                for (Notice n : st.noticesOf(u))
                    if (n.id.equals(a(p, 0))) {
                        u.readNotices.add(n.id);
                        return m();
                    }
                throw fail("通知不存在");
            }
            // ---------------- misc ----------------
            case "SystemService.svc/getBannerInfos": {
                double total = 0;
                for (Order o : st.orders) total += o.amount;
                List<Object> l = new ArrayList<>();
                int sn = 1;
                for (JsonElement e : st.banners) {
                    JsonObject b = e.getAsJsonObject();
                    l.add(m("bannerTitle", State.s(b, "bannerTitle"), "imageURL", url(State.s(b, "image")),
                            "url", url(State.s(b, "url")), "productCode", State.s(b, "productCode"),
                            "SN", String.valueOf(sn++), "type", State.s(b, "type")));
                }
                return m("spreadInfo", m("totalAmount", State.money(total), "custom", String.valueOf(st.users.size())),
                        "activeInfo", l);
            }
            case "SystemService.svc/aboutUsURL":
                return m("aboutUS", base + "/h/about");
            case "SystemService.svc/feedback": {
                String contents = String.join("/", p.subList(Math.min(4, p.size()), p.size()));
                if (contents.isEmpty()) throw error("反馈内容不能为空");
                st.feedbacks.add(a(p, 0) + "|" + contents);
                return m();
            }
            case "SystemService.svc/uploadLog":
                st.logs.add(String.join("/", p) + "\n" + body);
                return null;
            case "SystemService.svc/ErrorReturnIII":
                throw fail("");
            default:
                throw fail("未知接口: " + method);
        }
    }

    private void device(User u, List<String> p, int from) {   // .../android/{release}/360/{model}/1.1.2/{deviceToken}/...
        u.osRelease = a(p, from);
        u.deviceModel = a(p, from + 2);
        u.deviceToken = a(p, from + 4);
    }

    private Object income(User u, String type) {
        double principalBack = 0, interestBack = 0, received = 0, interestGot = 0, lastMonth = 0;
        for (Order o : st.ordersOf(u)) {
            if (!ofType(st.products.get(o.productCode), type)) continue;
            for (Repayment rp : o.schedule) {
                if (rp.paid) {
                    received += rp.principal + rp.interest;
                    interestGot += rp.interest;
                    if (rp.date > st.now() - 30 * 24 * State.HOUR) lastMonth += rp.interest;
                } else {
                    principalBack += rp.principal;
                    interestBack += rp.interest;
                }
            }
        }
        return m("recievedAmount", State.money(received), "interestForNow", State.money(interestGot),
                "interestOfLatestMonth", State.money(lastMonth), "moneyForBack", State.money(principalBack + interestBack),
                "interestForBack", State.money(interestBack), "principalForBack", State.money(principalBack));
    }

    static boolean ofType(Product pr, String type) {
        return type.equals("jingpin") ? pr.jingpin() : !type.equals("sanbiao") || !pr.jingpin();
    }

    boolean statusOpen(Product pr) {
        String s = st.status(pr);
        return s.equals("投标中") || s.equals("未开始");
    }

    Product product(String code) {
        Product pr = st.products.get(code);
        if (pr == null) throw fail("产品不存在");
        return pr;
    }

    Map<String, Object> product(Product p, User u) {
        return m("productId", p.productId, "productCode", p.productCode, "productName", p.productName,
                "productType", p.productType, "ensureType", p.ensureType, "rateByYear", p.rateByYear + "%",
                "investmentCycle", String.valueOf(p.investmentCycle), "repaymentType", p.repaymentType,
                "investmentMoneyTotal", String.valueOf(p.total), "surplus", String.valueOf(p.surplus),
                "DealCount", String.valueOf(st.ordersOf(p).size()), "collectCount", String.valueOf(p.collectCount),
                "shareCount", String.valueOf(p.shareCount),
                "isCollect", u != null && u.favourites.contains(p.productCode) ? "1" : "0",
                "productStatus", st.status(p), "startTime", State.t14(p.startTime), "endTime", State.t14(p.endTime),
                "FinalRepDate", State.fmt(p.finalRepDate(), "yyyyMMdd"), "Borrower", p.borrower,
                "PositionLevel", p.positionLevel, "Attestation", p.attestation);
    }

    Map<String, Object> invest(Order o) {
        Product pr = st.products.get(o.productCode);
        double interest = 0, interestBack = 0, got = 0;
        for (Repayment rp : o.schedule) {
            interest += rp.interest;
            if (rp.paid) got += rp.principal + rp.interest; else interestBack += rp.interest;
        }
        return m("productType", pr.productType, "rateByYear", pr.rateByYear + "%", "productName", pr.productName,
                "investType", pr.repaymentType, "state", st.status(pr), "investMoney", State.money(o.amount),
                "productCode", pr.productCode, "investDate", State.t14(o.time), "investCircle", String.valueOf(pr.investmentCycle),
                "dateOfRepayment", State.t14(o.schedule.get(o.schedule.size() - 1).date),
                "finalRepayment", State.money(o.amount + interest), "interestForBack", State.money(interestBack),
                "principalAndInterestForNow", State.money(got), "totalInterest", State.money(interest));
    }

    /** sendOrderInfo/{amount}/{type}/{productCode}/{uid}/android/{token}/ with body {"C10":"n",...}. */
    private Object order(List<String> p, String body) {
        User u = auth(a(p, 3), a(p, 5));
        Product pr = st.products.get(a(p, 2));
        if (pr == null) throw error("产品不存在");
        String type = a(p, 1);
        if (!type.equals(pr.jingpin() ? "jingpin" : "sanbiao") && !type.equals(pr.productType)) throw error("产品类型不符");
        if (!st.status(pr).equals("投标中")) throw error("该产品当前不可投资");
        double amount = num(a(p, 0), "请输入正确的投资金额");
        int min = pr.minAmount();
        if (amount < min) throw error("起投金额最低为" + min + "元");
        if (amount % min != 0) throw error("投资金额须为" + min + "的整数倍");
        if (amount > pr.surplus) throw error("投标金额大于可投金额");
        List<Coupon> use = new ArrayList<>();
        JsonObject counts = body == null || body.trim().isEmpty() ? new JsonObject() : new Gson().fromJson(body, JsonObject.class);
        double couponSum = 0;
        for (String face : counts.keySet()) {
            int n = (int) num(counts.get(face).getAsString(), "现金券参数错误");
            double value = num(face.substring(1), "现金券参数错误");
            for (Coupon c : u.coupons)
                if (n > 0 && couponStatus(c).equals("未使用") && c.amount == value) { use.add(c); n--; couponSum += value; }
            if (n > 0) throw error("现金券不足");
        }
        if (couponSum > amount * 0.001) throw error("超出可使用现金券金额");
        double pay = amount - couponSum;
        if (pay > u.balance + 1e-9) throw error("余额不足");
        for (Coupon c : use) c.used = true;
        pr.surplus -= (long) amount;
        u.balance = State.r(u.balance - pay, 2);
        st.orders.add(st.newOrder(u, mask(u.loginName), pr, amount, couponSum, st.now()));
        st.addDeal(u, "tender", pr.productCode, 0, pay);
        st.notify(u, "投资成功", "您已成功投资" + pr.productName + " " + State.money(amount) + "元。");
        return m();
    }

    private double checkWithdraw(User u, String amountText) {
        double amount = num(amountText, "请输入正确的提现金额");
        if (amount < 0.01 || amount > 200000) throw error("提现金额须在0.01至200000元之间");
        if (amount + State.WITHDRAW_FEE > u.balance + 1e-9) throw error("余额不足");
        return amount;
    }

    String couponStatus(Coupon c) {
        return c.used ? "已使用" : c.closeTime < st.now() ? "已过期" : "未使用";
    }

    String bankName(String code) {
        for (JsonElement e : st.banks)
            if (State.s(e.getAsJsonObject(), "Bankcode").equals(code)) return State.s(e.getAsJsonObject(), "BankAcronym");
        return null;
    }

    Card card(User u, String cardId) {
        for (Card c : u.cards) if (c.cardId.equals(cardId)) return c;
        throw error("请选择银行卡");
    }

    Map<String, Object> card(Card c) {
        return m("CardID", c.cardId, "bankName", c.bankName, "CardLogo", base + "/img/bank_" + c.bankCode + ".png",
                "Status", c.isDefault ? "默认" : "正常", "CardNumber", tail(c.number), "Uid", c.uid);
    }

    static String tail(String number) { return number.substring(Math.max(0, number.length() - 4)); }

    static String mask(String name) { return name.charAt(0) + "***"; }
}
