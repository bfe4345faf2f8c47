/*
 * Starts a fresh stub backend for each test and talks to it over real HTTP, building URLs the way
 * the app's HTTP client does. Every reply is JSON with a "state" field: "1" means success, and
 * refusals carry "0" or "-1" with an errorInfo message. The helpers assert on these. The tests
 * also read and change server state directly: the issued SMS code, the clock, the user's balance
 * and stored products. This lets them check effects and reach time-dependent cases such as an
 * expired code or a repayment falling due. Tokens are the MD5 of the login password, so changing
 * the password changes the token every later call must use.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.talreza.util.CMCPU;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import static org.junit.Assert.*;

/** The stub backend's rules, over real HTTP requests shaped as the app sends them (one fresh server per group). */
public class StubServerRulesTest {
    /**
     * Replaced before each test, so no registered user, balance or clock shift carries over
     * between tests.
     */
    private StubServer srv;

    /**
     * The server is started with 0 as its port, and call always asks srv for the real port and
     * base URL.
     */
    @Before public void up() { srv = StubServer.start(0); }

    @After public void down() { srv.stop(); }

    /** As loopj 1.4.6 + httpclient send it: the msg keeps "/"; non-ASCII goes as UTF-8 %XX; router/I's msg is
     *  URLEncoder-encoded by the app. */
    private JsonObject call(String router, String msg, String body) throws Exception {
        String url = router.equals("I") ? srv.baseUrl() + "/router/I/android/360/1.1.2?msg=" + URLEncoder.encode(msg, "utf-8")
                : new URI("http", null, "127.0.0.1", srv.port(), "/router/" + router + "/android/360/1.1.2", "msg=" + msg, null).toASCIIString();
        HttpURLConnection c = (HttpURLConnection) new URI(url).toURL().openConnection();
        // Only the "get" router sends a GET. Every other router posts the body, even when it is
        // empty.
        if (!router.equals("get")) {
            c.setRequestMethod("POST");
            c.setDoOutput(true);
            try (OutputStream os = c.getOutputStream()) { os.write(body.getBytes(StandardCharsets.UTF_8)); }
        }
        // Refusals also come back as HTTP 200, so success or failure is read from the JSON state,
        // never from the status code.
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new Gson().fromJson(new String(in.readAllBytes(), StandardCharsets.UTF_8), JsonObject.class);
        }
    }

    private JsonObject get(String msg) throws Exception { return call("get", msg, ""); }

    private JsonObject post(String msg) throws Exception { return call("post", msg, ""); }

    private static String md5(String s) throws Exception {
        StringBuilder b = new StringBuilder();
        // Each digest byte becomes two lowercase hex digits, giving the 32-character form used for
        // passwords and tokens.
        for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x));
        return b.toString();
    }

    /**
     * The whole reply is the assertion message, so a failure shows the server's errorInfo.
     */
    private static void ok(JsonObject r) { assertEquals(r.toString(), "1", r.get("state").getAsString()); }

    private static void refused(JsonObject r, String state, String errorInfo) {
        assertEquals(r.toString(), state, r.get("state").getAsString());
        assertEquals(errorInfo, r.get("errorInfo").getAsString());
    }

    private static JsonObject data(JsonObject r) { ok(r); return r.getAsJsonObject("data"); }

    /** Registers through the SMS code the server issued; returns the uid. */
    private String register(String name, String phone, String pwd) throws Exception {
        // The server only issues a code after a send request, so the code is requested first and
        // then read back with smsCode.
        ok(post("/SystemService.svc/sendValidateCode/" + phone + "/token"));
        String p = md5(pwd);
        // The MD5 goes twice as password and confirmation. The empty segment between version and
        // phone is part of the path shape.
        return data(post("/UserCenterService.svc/register/" + name + "/" + p + "/" + p + "/android/9/360/Pixel/1.1.2//"
                + phone + "/" + srv.smsCode(phone) + "/0/token")).get("uid").getAsString();
    }

    private JsonObject account(String uid, String token) throws Exception {
        return post("/UserCenterService.svc/userPropertyInfo/" + uid + "/" + token);
    }

    @Test
    public void registrationLoginAndPasswords() throws Exception {
        assertEquals("可用", get("/UserCenterService.svc/loginNameExist/alice01/token").get("data").getAsString());
        ok(post("/SystemService.svc/sendValidateCode/13800000001/token"));
        String code = srv.smsCode("13800000001");
        assertTrue(code.matches("\\d{6}"));
        // Picks a six-digit code that surely differs from the issued one.
        String wrong = code.equals("000000") ? "111111" : "000000";
        refused(get("/SystemService.svc/CheckValidateCode/13800000001/" + wrong + "/注册"), "-1", "验证码错误");
        ok(get("/SystemService.svc/CheckValidateCode/13800000001/" + code + "/注册"));
        String p = md5("secret1");
        String reg = "/UserCenterService.svc/register/alice01/" + p + "/" + p + "/android/9/360/Pixel/1.1.2//13800000001/";
        // The same wrong code gives "-1" from the check endpoint but "0" from register, so each
        // endpoint's state value is asserted separately.
        refused(post(reg + wrong + "/0/token"), "0", "验证码错误");
        JsonObject d = data(post(reg + code + "/0/token"));
        String uid = d.get("uid").getAsString();
        assertEquals("alice01", d.get("nickName").getAsString());
        // Name lookup ignores case: ALICE01 is reported as taken once alice01 exists.
        assertEquals("被占用", get("/UserCenterService.svc/loginNameExist/ALICE01/token").get("data").getAsString());
        refused(post("/SystemService.svc/sendValidateCode/13800000001/token"), "0", "该手机号已注册");
        ok(post("/SystemService.svc/sendValidateCode/13800000002/token"));
        // A fresh phone with a valid code is still refused when the name is already registered.
        refused(post("/UserCenterService.svc/register/alice01/" + p + "/" + p + "/android/9/360/Pixel/1.1.2//13800000002/"
                + srv.smsCode("13800000002") + "/0/token"), "0", "用户名已存在");
        // The registration password's MD5 already works as the token, and a new account starts at
        // 0.00.
        assertEquals("0.00", data(account(uid, p)).get("moneyUseable").getAsString());

        String login = "/android/9/360/Pixel/1.1.2/dt/token";
        refused(post("/UserCenterService.svc/Login/alice01/" + md5("nope") + login), "0", "密码错误");
        refused(post("/UserCenterService.svc/Login/nobody/" + p + login), "0", "用户名不存在");
        // Login accepts the bound phone number in place of the login name and returns the same
        // uid.
        assertEquals(uid, data(post("/UserCenterService.svc/Login/13800000001/" + p + login)).get("uid").getAsString());

        // change the login password: the token is the password's MD5, so the old one stops working
        String p2 = md5("secret2");
        // The segments are uid, old password, new password, confirmation and current token, all as
        // MD5.
        refused(post("/UserCenterService.svc/setPassword/" + uid + "/" + md5("x") + "/" + p2 + "/" + p2 + "/" + p), "0", "原密码错误");
        ok(post("/UserCenterService.svc/setPassword/" + uid + "/" + p + "/" + p2 + "/" + p2 + "/" + p));
        // The old token stops working as soon as the password changes, and the new MD5 becomes the
        // token.
        refused(account(uid, p), "-1", "登录已失效，请重新登录");
        ok(account(uid, p2));

        // recover by SMS; an expired code fails
        refused(post("/UserCenterService.svc/checkMobileNumber/13800000009/token/alice01"), "0", "用户名与手机号不匹配");
        ok(post("/UserCenterService.svc/checkMobileNumber/13800000001/token/alice01"));
        String c2 = srv.smsCode("13800000001"), p3 = md5("secret3");
        ok(get("/SystemService.svc/CheckValidateCode/13800000001/" + c2 + "/找回密码"));
        // Moving the server clock 11 minutes makes the code issued at 542 expire, even though it
        // passed the check at 544.
        srv.advanceClock(11 * 60_000L);
        refused(post("/UserCenterService.svc/resetPassword/alice01/13800000001/" + c2 + "/" + p3 + "/" + p3 + "/token"), "0", "验证码已过期");
        // A new check issues a new code, which replaces the expired one.
        ok(post("/UserCenterService.svc/checkMobileNumber/13800000001/token/alice01"));
        ok(post("/UserCenterService.svc/resetPassword/alice01/13800000001/" + srv.smsCode("13800000001") + "/" + p3 + "/" + p3 + "/token"));
        ok(post("/UserCenterService.svc/Login/alice01/" + p3 + login));

        // trade password: set once, reset by SMS through router/I
        ok(post("/UserCenterService.svc/setDealPassword/" + uid + "/" + md5("trade1") + "/" + p3));
        // A second setDealPassword is refused, so a trade password can be set only once this way
        // and changed through edit or reset.
        refused(post("/UserCenterService.svc/setDealPassword/" + uid + "/" + md5("trade9") + "/" + p3), "-1", "交易密码已设置");
        refused(post("/UserCenterService.svc/editPayPassWord/" + uid + "/" + md5("bad") + "/" + md5("t2") + "/" + md5("t2") + "/" + p3), "0", "原交易密码错误");
        ok(call("I", "/user/validateCode/send?userId=" + uid + "&phone=13800000001", ""));
        String c3 = srv.smsCode("13800000001");
        ok(call("I", "/user/payPassword/reset?userId=" + uid + "&phone=13800000001&validateCode=" + c3 + "&payPwd=" + md5("trade2"), ""));
        assertEquals(md5("trade2"), srv.user("alice01").payPassword);
    }

    @Test
    public void accountBankCardsAndWithdrawal() throws Exception {
        String t = md5("pwd123"), uid = register("bob_1", "13900000001", "pwd123");
        // A new user's name security flag is "0" until real-name authentication is done.
        assertEquals("0", data(post("/UserCenterService.svc/securityLevel/" + uid + "/" + t)).getAsJsonObject("NameSecurity").get("isSecurity").getAsString());
        String add = "/UserCenterService.svc/addBankCard/" + uid + "/ICBC/广东/广州/工商银行广州天河支行/102581000013/";
        // Adding a card before real-name authentication is refused, so the authentication below
        // must come first.
        refused(post(add + "6222020000000001234/" + t), "-1", "请先进行实名认证");
        ok(post("/UserCenterService.svc/setUsAuthenticate/" + uid + "/张三/110101199001011234/" + t));
        JsonObject sec = data(post("/UserCenterService.svc/securityLevel/" + uid + "/" + t));
        // The authenticated name and ID come back joined by ";" in a single string.
        assertEquals("张三;110101199001011234", sec.getAsJsonObject("NameSecurity").get("data").getAsString());
        assertEquals("张三", data(post("/UserCenterService.svc/getUserName/" + uid + "/" + t)).get("UserName").getAsString());

        assertEquals("ICBC", get("/SystemService.svc/getBankList").getAsJsonArray("data").get(0).getAsJsonObject().get("Bankcode").getAsString());
        assertTrue(get("/SystemService.svc/getCities/广东").getAsJsonArray("data").toString().contains("深圳"));
        JsonArray branches = data(get("/SystemService.svc/bankTitleList/ICBC/广东/广州")).getAsJsonArray("bankList");
        assertEquals(1, branches.size());
        assertEquals("102581000013", branches.get(0).getAsJsonObject().get("LaSalleRoad").getAsString());

        ok(post(add + "6222020000000001234/" + t));
        ok(post(add + "6222020000000005678/" + t));
        // A card number already bound is refused, and so is a number too short to be a card.
        refused(post(add + "6222020000000005678/" + t), "-1", "该银行卡已绑定");
        refused(post(add + "12345/" + t), "-1", "银行卡号格式错误");
        JsonArray cards = data(post("/UserCenterService.svc/myBankCardList/" + uid + "/" + t)).getAsJsonArray("bankCardList");
        assertEquals(2, cards.size());
        JsonObject first = cards.get(0).getAsJsonObject(), second = cards.get(1).getAsJsonObject();
        // The first card bound becomes the default, and the list shows only the card number's last
        // four digits.
        assertEquals("默认", first.get("Status").getAsString());
        assertEquals("1234", first.get("CardNumber").getAsString());
        String id2 = second.get("CardID").getAsString();
        ok(post("/UserCenterService.svc/setDefaultBankCard/" + uid + "/" + t + "/5678/工商银行/" + id2));
        assertEquals(id2, data(post("/UserCenterService.svc/getUserDefaulBankInfo/" + uid + "/" + t)).getAsJsonArray("bankCardList")
                .get(0).getAsJsonObject().get("CardID").getAsString());
        // Deleting the card that is now default leaves one card, and that one becomes the default
        // again.
        ok(post("/UserCenterService.svc/delBankCard/" + uid + "/" + id2 + "/" + t));
        assertEquals(1, srv.cards("bob_1").size());
        assertTrue(srv.cards("bob_1").get(0).isDefault);
        String card = srv.cards("bob_1").get(0).cardId;

        ok(post("/UserCenterService.svc/setUserInfo/" + uid + "/2/1990-01-01/本科/未婚/未填写/100/工程师/5000/" + t));
        JsonObject info = data(post("/UserCenterService.svc/getUserInfo/" + uid + "/" + t)).getAsJsonObject("personalInfo");
        assertEquals("本科", info.get("Education").getAsString());
        // Income goes in as 5000 and comes back formatted with two decimals.
        assertEquals("5000.00", info.get("Income").getAsString());

        // withdrawal: trade password, card and balance (the fee 2.00 comes on top)
        srv.credit("bob_1", 100);
        // The fee of 2.00 is added to the amount: 99 + 2 is more than the 100 credited, while 50 +
        // 2 fits.
        refused(get("/UserCenterService.svc/withdrawExp/" + uid + "/" + t + "/" + card + "/99"), "-1", "余额不足");
        assertEquals("2.00", get("/UserCenterService.svc/withdrawExp/" + uid + "/" + t + "/" + card + "/50").get("data").getAsString());
        String w = "/UserCenterService.svc/withdraw/" + uid + "/" + t + "/";
        // Withdrawal checks run in a fixed order: missing trade password, then wrong trade
        // password, then unknown card id, each refused with "-1".
        refused(post(w + card + "/50/" + md5("trade1") + "/android"), "-1", "请先设置交易密码");
        ok(post("/UserCenterService.svc/setDealPassword/" + uid + "/" + md5("trade1") + "/" + t));
        refused(post(w + card + "/50/" + md5("wrong1") + "/android"), "-1", "交易密码错误");
        refused(post(w + "999/50/" + md5("trade1") + "/android"), "-1", "请选择银行卡");
        ok(post(w + card + "/50/" + md5("trade1") + "/android"));
        // 100 credited - 50 withdrawn - 2 fee = 48.00 usable.
        assertEquals("48.00", data(account(uid, t)).get("moneyUseable").getAsString());
        JsonObject deals = data(get("/ProductService.svc/queryDealRecords/all/a/b/1/" + uid + "/" + t));
        assertEquals("3", deals.get("rowCount").getAsString());
        assertEquals("提现", data(get("/ProductService.svc/queryDealRecords/withdraw/a/b/1/" + uid + "/" + t))
                .getAsJsonArray("dealList").get(0).getAsJsonObject().get("dealType").getAsString());
    }

    @Test
    public void productsStatusByClockAndOrders() throws Exception {
        JsonObject jp = data(get("/ProductService.svc/productInfoList/1/jingpin/0"));
        // Lists page by 10: 13 jingpin products give 10 on page 1 and 3 on page 2.
        assertEquals("13", jp.get("rowCount").getAsString());
        assertEquals(10, jp.getAsJsonArray("productInfo").size());
        assertEquals(3, data(get("/ProductService.svc/productInfoList/2/jingpin/0")).getAsJsonArray("productInfo").size());
        assertEquals("12", data(get("/ProductService.svc/productInfoList/1/sanbiao/0")).get("rowCount").getAsString());

        String t = md5("pwd123"), uid = register("carol", "13700000001", "pwd123");
        // The format placeholders are amount, product type and product id, and the body carries
        // any cash coupons.
        String order = "/ProductService.svc/sendOrderInfo/%s/%s/%s/" + uid + "/android/" + t + "/";
        // status follows the server clock: JP1010 starts in 12 hours
        String detail = "/ProductService.svc/productInfoDetail/JP1010/" + uid;
        // Status is worked out from the server clock, so JP1010 reads not started and orders for
        // it are refused.
        assertEquals("未开始", data(get(detail)).getAsJsonObject("productInfoDetail").get("productStatus").getAsString());
        srv.credit("carol", 20000);
        refused(call("post", String.format(order, 1000, "jingpin", "JP1010"), ""), "-1", "该产品当前不可投资");
        String before = get("/SystemService.svc/GetSystemTime").get("data").getAsString();
        // Moving 13 hours passes the 12-hour start, and the product opens for bidding.
        srv.advanceClock(13 * 3600_000L);
        String after = get("/SystemService.svc/GetSystemTime").get("data").getAsString();
        // System time is a 14-character stamp of fixed width, so string comparison follows time
        // order.
        assertTrue(before.length() == 14 && after.compareTo(before) > 0);
        assertEquals("投标中", data(get(detail)).getAsJsonObject("productInfoDetail").get("productStatus").getAsString());

        // minimum, step, remaining amount, balance, coupon cap
        refused(call("post", String.format(order, 500, "jingpin", "JP1003"), ""), "-1", "起投金额最低为1000元");
        refused(call("post", String.format(order, 1500, "jingpin", "JP1003"), ""), "-1", "投资金额须为1000的整数倍");
        refused(call("post", String.format(order, 30000, "jingpin", "JP1003"), ""), "-1", "余额不足");
        // 19100 is more than SB2007's remaining 19000, the figure confirmed by the balance
        // arithmetic at 660.
        refused(call("post", String.format(order, 19100, "sanbiao", "SB2007"), ""), "-1", "投标金额大于可投金额");
        // A C50 coupon is over the cap the server allows for a 10000 order.
        refused(call("post", String.format(order, 10000, "jingpin", "JP1003"), "{\"C50\":\"1\"}"), "-1", "超出可使用现金券金额");
        JsonArray coupons = data(get("/NoviceService.svc/cashVolumeList/" + uid + "/" + t + "/未使用")).getAsJsonArray("cashVolumeList");
        assertEquals(4, coupons.size());
        long surplus = srv.product("JP1003").surplus;
        // The order is accepted with the type given as a Chinese label instead of "jingpin". The
        // C10 coupon counts toward the order, so the balance becomes 20000 - 10000 + 10 = 10010.
        ok(call("post", String.format(order, 10000, "精品理财", "JP1003"), "{\"C10\":\"1\",\"C50\":\"0\",\"C100\":\"0\",\"C500\":\"0\",\"C1000\":\"0\"}"));
        assertEquals(surplus - 10000, srv.product("JP1003").surplus);
        assertEquals(10010.0, srv.user("carol").balance, 1e-9);
        // The C10 coupon is used up: four unused coupons become three.
        assertEquals(3, data(get("/NoviceService.svc/cashVolumeList/" + uid + "/" + t + "/未使用")).getAsJsonArray("cashVolumeList").size());
        // Investor names are masked to their first character followed by asterisks.
        assertEquals("c***", data(get("/ProductService.svc/investmentRecords/JP1003")).getAsJsonArray("investRecords")
                .get(0).getAsJsonObject().get("investPerson").getAsString());

        // filling the remainder makes the product 满标
        srv.credit("carol", 10000);
        // After the new credit the balance is 20010. Investing SB2007's whole remaining 19000
        // fills the product and leaves 1010.
        ok(call("post", String.format(order, srv.product("SB2007").surplus, "sanbiao", "SB2007"), ""));
        assertEquals("满标", srv.status("SB2007"));
        JsonObject acc = data(account(uid, t));
        assertEquals("1010.00", acc.get("moneyUseable").getAsString());
        // Both orders stay frozen, 10000 + 19000 = 29000, and total money is 1010 + 29000 = 30010.
        assertEquals("29000.00", acc.get("moneyFreezing").getAsString());
        assertEquals("30010.00", acc.get("totalMoney").getAsString());

        // the expected interest agrees with the app's calculator (JP1003: 8.5%, 6 months, 按月返息)
        CMCPU cpu = new CMCPU();
        cpu.clean();
        cpu.setPrincipal(10000);
        cpu.setMonth(6);
        cpu.setRateByYear(8.5);
        cpu.doCalculateWithMonthlyPayBack();
        JsonObject inv = data(post("/ProductService.svc/userInvestList/" + uid + "/jingpin/1/-999/" + t)).getAsJsonArray("productlist").get(0).getAsJsonObject();
        // The server's expected interest must match the app's calculator rounded to two decimals,
        // so the two must compute interest the same way.
        assertEquals(String.format("%.2f", cpu.getTotalInterest()), inv.get("totalInterest").getAsString());
        assertEquals("投标中", inv.get("state").getAsString());
        // Status filter 3 matches none of this user's investments, while -999 returned the order
        // just placed.
        assertEquals("0", data(post("/ProductService.svc/userInvestList/" + uid + "/jingpin/1/3/" + t)).get("rowCount").getAsString());

        // favourites
        ok(post("/ProductService.svc/collectProduct/" + uid + "/SB2001"));
        assertEquals("1", data(get("/ProductService.svc/productInfoDetail/SB2001/" + uid)).getAsJsonObject("productInfoDetail").get("isCollect").getAsString());
        assertEquals("1", data(get("/ProductService.svc/productInfoList/1/myProducts/" + uid)).get("rowCount").getAsString());
        ok(post("/ProductService.svc/cancelCollectProduct/" + uid + "/SB2001"));
        // Cancelling a favourite that is not there is refused with state "0".
        refused(post("/ProductService.svc/cancelCollectProduct/" + uid + "/SB2001"), "0", "取消收藏失败");
        assertTrue(srv.favourites("carol").isEmpty());
    }

    @Test
    public void recordsNoticesPagingAndReadFlags() throws Exception {
        String t = md5("pwd123"), uid = register("dave", "13600000001", "pwd123");
        String list = "/UserCenterService.svc/getNoticeList/" + uid + "/%d/" + t;
        JsonObject n1 = data(get(String.format(list, 1)));
        // All 11 notices start unread, and pages hold 10, so page 2 carries the one left over.
        assertEquals("11", n1.get("rowCount").getAsString());
        assertEquals("11", n1.get("readingCount").getAsString());
        assertEquals(10, n1.getAsJsonArray("noticeList").size());
        assertEquals(1, data(get(String.format(list, 2))).getAsJsonArray("noticeList").size());
        String id = n1.getAsJsonArray("noticeList").get(0).getAsJsonObject().get("ID").getAsString();
        ok(post("/UserCenterService.svc/setNoticeReaded/" + id + "/" + uid + "/" + t));
        JsonObject n2 = data(get(String.format(list, 1)));
        // Marking one notice read lowers the unread count from 11 to 10 and flags that notice as
        // read.
        assertEquals("10", n2.get("readingCount").getAsString());
        assertEquals("已读", n2.getAsJsonArray("noticeList").get(0).getAsJsonObject().get("isRead").getAsString());

        // deal records page by 20
        for (int i = 0; i < 21; i++) srv.credit("dave", 100);
        String deals = "/ProductService.svc/queryDealRecords/charge/a/b/%d/" + uid + "/" + t;
        assertEquals(20, data(get(String.format(deals, 1))).getAsJsonArray("dealList").size());
        assertEquals("21", data(get(String.format(deals, 2))).get("rowCount").getAsString());

        // an order adds a notice, a tender record and a repayment schedule that pays out by the clock
        ok(call("post", "/ProductService.svc/sendOrderInfo/1000/sanbiao/SB2005/" + uid + "/android/" + t + "/", ""));
        // Placing an order adds a notice, bringing the total from 11 to 12.
        assertEquals("12", data(get(String.format(list, 1))).get("rowCount").getAsString());
        assertEquals("投标", data(get("/ProductService.svc/queryDealRecords/tender/a/b/1/" + uid + "/" + t))
                .getAsJsonArray("dealList").get(0).getAsJsonObject().get("dealType").getAsString());
        String back = "/ProductService.svc/payBackRecords/" + uid + "/%s/1/" + t;
        // Six pending repayment rows, one per month of the term.
        assertEquals("6", data(post(String.format(back, "recieving"))).get("rowCount").getAsString());
        JsonObject income = data(post("/UserCenterService.svc/userIncomeInfo/" + uid + "/sanbiao/" + t));
        assertEquals("1000.00", income.get("principalForBack").getAsString());
        double interest = Double.parseDouble(income.get("interestForBack").getAsString());
        // The expected interest is 1000 × 10% / 12 × 6 = 50.00, allowing 0.05 for rounding.
        assertEquals(1000 * 10.0 / 1200 * 6, interest, 0.05);
        // 40 days plus 150 hours moves past the product's end and the first monthly payment, so
        // one repayment falls due.
        srv.advanceClock(40L * 24 * 3600_000L + 150 * 3600_000L);   // past the end and the first monthly payment
        assertEquals("还款中", srv.status("SB2005"));
        JsonObject got = data(post(String.format(back, "recieved")));
        assertEquals("1", got.get("rowCount").getAsString());
        assertEquals("已收", got.getAsJsonArray("recieveList").get(0).getAsJsonObject().get("status").getAsString());
        // 21 × 100 credited - 1000 invested + one month's interest of 8.33 = 1108.33.
        assertEquals(2100 - 1000 + 8.33, srv.user("dave").balance, 1e-9);
        assertEquals("8.33", data(post("/UserCenterService.svc/userIncomeInfo/" + uid + "/All/" + t)).get("interestForNow").getAsString());
    }
}
