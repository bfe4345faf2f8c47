/*
 * Drives the product, order, calculator, sharing and recharge screens under Robolectric and checks
 * both what they show and what the test server recorded. Each test launches or follows activities,
 * waits for the server's replies to be drawn, acts through clicks, typing and raw touch events,
 * then reads back the server's state. The server clock, a product's surplus and the static
 * CMCalculatorResultActivity.serverTime are shared between tests. Tests that change them undo the
 * change in a finally block, so later tests see the server as seeded.
 */
package com.talreza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talreza.activity.CMAuditInformationActivity;
import com.talreza.activity.CMBidSuccessActivity;
import com.talreza.activity.CMCalculatorActivity;
import com.talreza.activity.CMCalculatorResultActivity;
import com.talreza.activity.CMCompetitiveProDetailsActivity;
import com.talreza.activity.CMMainActivity;
import com.talreza.activity.CMOrderPageActivity;
import com.talreza.activity.CMOrderPageActivity_rev;
import com.talreza.activity.CMRecommendfriendsActivity;
import com.talreza.activity.CMRecordInvestmentActivity;
import com.talreza.activity.CMShowWebViewActivity;
import com.talreza.cmm.CMUser;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.State;

/** A product's records and audit, investing, sharing, the calculator, recharge, the best product. */
public class InvestTest extends AppTest {

	/** Product details of a code, as the product list opens them, loaded from the server. */
	private static Activity details(String code) {
		// Opens the details screen with an empty productType and the given code, the extras the
		// product list sends.
		Intent intent = new Intent(context(), CMCompetitiveProDetailsActivity.class);
		intent.putExtra("productType", "");
		intent.putExtra("productCode", code);
		return loaded(launch(CMCompetitiveProDetailsActivity.class, intent));
	}

	private static Activity loaded(Activity details) {
		// An empty product name means the detail reply has not been drawn yet, so callers wait on
		// it before reading other fields that come from the same reply.
		waitUntil("the product detail", () -> !text(details, R.id.tv_productname).isEmpty());
		return details;
	}

	/** The text of a view in a list row, as the adapter draws it. */
	private static String row(AdapterView<?> list, int position, int id) {
		// Passing a null convertView makes the adapter build a fresh row. The check then reads
		// what the adapter would draw, without relying on the ListView or GridView having laid out
		// its children.
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void investmentRecordsOfAProduct() {
		Activity details = details("SB2004");
		click(details, R.id.rl_investment_records);
		Activity records = next(details);
		assertTrue(records instanceof CMRecordInvestmentActivity);
		ListView list = (ListView) records.findViewById(R.id.lv_investrecord);
		waitUntil("the records", () -> list.getAdapter() != null);
		// The count comes from the server's own order list for SB2004. It is asserted as 6 so that
		// the header text below, 投资记录（共6笔）, is tied to the seed rather than only to the adapter.
		int bids = server.state().ordersOf(server.product("SB2004")).size();
		assertEquals(6, bids);
		assertEquals(bids, list.getAdapter().getCount());
		assertEquals("投资记录（共6笔）", text(records, R.id.tv_total_investment));
		assertEquals("5000.00", row(list, 0, R.id.tv_bid_money));
		// The remaining amount shown under the list is read from the records screen itself, not
		// from the details screen that opened it.
		assertEquals("剩余可投：70000元", text(records, R.id.tv_record_havent));
	}

	@Test
	public void auditInformationOfAProduct() {
		Activity details = details("JP1003");
		click(details, R.id.rl_audit_records);
		Activity audit = next(details);
		assertTrue(audit instanceof CMAuditInformationActivity);
		ListView list = (ListView) audit.findViewById(R.id.lv_investrecord);
		waitUntil("the audit items", () -> list.getAdapter() != null);
		// The audit list must hold one row per audit item in the server state, and the first row
		// is identity verification marked as reviewed.
		assertEquals(server.state().audits.size(), list.getAdapter().getCount());
		assertEquals("身份认证", row(list, 0, R.id.tv_verifyItem));
		assertEquals("已审核", row(list, 0, R.id.tv_verifyState));
		assertEquals("审核信息", text(audit, R.id.navigation_title));
	}

	@Test
	public void investWithACashCoupon() {
		State.User user = loggedIn();
		server.credit(user.loginName, 20000);
		long surplus = server.product("SB2004").surplus;
		Activity details = details("SB2004");
		// The balance is polled until it shows the 20000 just credited. Typing before the account
		// reply lands could be overwritten when it arrives.
		waitUntil("the balance", () -> text(details, R.id.tv_account_balance_value).equals("20000.00"));
		type(details, R.id.ed_investment_amount, "10000");
		click(details, R.id.rl_toinvest);
		Activity order = next(details);
		assertTrue(order instanceof CMOrderPageActivity_rev);
		waitUntil("the balance", () -> text(order, R.id.tv_account_balance_value).equals("20000.00"));
		// Sending a period key must leave 10000 untouched, because the amount field accepts whole
		// yuan only.
		key(order, R.id.ed_total_investment_value, KeyEvent.KEYCODE_PERIOD);   // whole yuan: the field takes no "."
		assertEquals("10000", text(order, R.id.ed_total_investment_value));

		click(order, R.id.tv_usecash_coupon);
		// The coupon dialog is only usable once its grid exists, so the wait checks for the grid
		// and not just for any dialog.
		waitUntil("the coupon dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.gv_cash_coupon) != null);
		Dialog coupons = ShadowDialog.getLatestDialog();
		GridView grid = (GridView) coupons.findViewById(R.id.gv_cash_coupon);
		assertEquals("10.00", row(grid, 0, R.id.tv_cash_money));
		grid.performItemClick(null, 0, 0);
		coupons.findViewById(R.id.ll_confirm).performClick();
		// Selecting the 10.00 coupon takes it off the payment: 10000 - 10 shows as 9990.0.
		assertEquals("9990.0", text(order, R.id.tv_actual_payments_value));

		click(order, R.id.ll_confirmationofbid);
		Activity success = next(order);
		assertTrue(success instanceof CMBidSuccessActivity);
		assertEquals(String.valueOf(server.product("SB2004").shareCount), text(success, R.id.tv_recommend_friends_value));
		// The surplus drops by the full 10000 invested, coupon included. The user's balance is
		// debited only the 9990 actually paid, leaving 20000 - 9990 = 10010.00. The single order
		// records amount 10000 and coupons 10.
		assertEquals(surplus - 10000, server.product("SB2004").surplus);
		assertEquals(10010.00, server.user(user.loginName).balance, 0.001);
		List<State.Order> orders = server.orders(user.loginName);
		assertEquals(1, orders.size());
		assertEquals(10000, orders.get(0).amount, 0.001);
		assertEquals(10, orders.get(0).coupons, 0.001);
	}

	/** The other order page: a space before a zero in the amount, and a second tap while the order is sent. */
	@Test
	public void orderPageTakesASpacedZeroAndOneOrderATap() {
		State.User user = loggedIn();
		server.credit(user.loginName, 20000);
		State.Product product = server.product("JP1001");
		Intent intent = new Intent(context(), CMOrderPageActivity.class);
		intent.putExtra("investment_amount", "1000");
		intent.putExtra("productType", product.productType);
		intent.putExtra("productCode", product.productCode);
		// The order page takes total and maycast as strings, so the numeric product fields are
		// converted here.
		intent.putExtra("total", String.valueOf(product.total));
		intent.putExtra("maycast", String.valueOf(product.surplus));
		Activity order = launch(CMOrderPageActivity.class, intent);
		// The leading space and zero are dropped, so " 01000" ends up as 1000.
		type(order, R.id.ed_total_investment_value, " 01000");
		assertEquals("1000", text(order, R.id.ed_total_investment_value));
		settle();   // the balance

		View confirm = order.findViewById(R.id.ll_confirmationofbid);
		// Two full down/up touch pairs are sent, with the main looper idled after each one. The
		// second tap can therefore land after the first request has started, and the server must
		// still hold exactly one order.
		for (int i = 0; i < 2; i++) {
			long now = SystemClock.uptimeMillis();
			confirm.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
			confirm.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(next(order) instanceof CMBidSuccessActivity);
		settle();
		assertEquals(1, server.orders(user.loginName).size());
	}

	@Test
	public void calculatorNoticesALongMonthAndABarePoint() {
		Activity calculator = launch(CMCalculatorActivity.class);
		type(calculator, R.id.ed_calculator_money, "10000");
		type(calculator, R.id.ed_calculator_month, "99999999999");
		type(calculator, R.id.ed_calculator_rates, "12");
		click(calculator, R.id.ll_calculate);
		assertEquals("请输入60以内的数字", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		type(calculator, R.id.ed_calculator_money, ".");
		click(calculator, R.id.ll_calculate);
		assertEquals("请输入计算信息", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void detailsLeftForTheOrderPageStopCountingDown() {
		State.User user = loggedIn();
		server.credit(user.loginName, 1000);
		// Moves the server clock so SB2008 has 60000 ms of bidding left. The same wait is
		// subtracted again in the finally block.
		long wait = server.product("SB2008").endTime - server.state().now() - 60000;   // a minute of bidding left
		server.advanceClock(wait);
		try {
			Intent intent = new Intent(context(), CMCompetitiveProDetailsActivity.class).putExtra("productType", "")
					.putExtra("productCode", "SB2008");
			ActivityController<CMCompetitiveProDetailsActivity> controller = Robolectric.buildActivity(
					CMCompetitiveProDetailsActivity.class, intent).setup();
			Activity details = loaded(controller.get());
			settle();   // the server time has come back: a detail that came before it counted from the device's clock
			// Pausing and resuming makes the screen ask the server again. The countdown then
			// starts from the server's time and not the device clock, so it must read 00小时00分 for
			// the last minute.
			controller.pause().resume();
			waitUntil("the balance and the last minute", () -> text(details, R.id.tv_account_balance_value).equals("1000.00")
					&& text(details, R.id.tv_time).startsWith("00小时00分"));
			settle();   // every detail reply has come back and started its countdown
			type(details, R.id.ed_investment_amount, "100");
			click(details, R.id.rl_toinvest);
			// nextIntent only inspects the intent that was started, so the details screen stays in
			// place behind it while time runs on.
			assertEquals(CMOrderPageActivity_rev.class.getName(), nextIntent(details).getComponent().getClassName());
			int dialogs = ShadowDialog.getShownDialogs().size();
			// Two minutes pass, well beyond the end of bidding. If the details screen reloaded at
			// the end of its countdown, a new dialog would appear and the count of shown dialogs
			// would change.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));   // bidding ends
			settle();
			assertEquals("the closed details loaded nothing more", dialogs, ShadowDialog.getShownDialogs().size());
		} finally {
			server.advanceClock(-wait);
		}
	}

	@Test
	public void aSecondTapWhileTheOrderIsSentPlacesNoSecondOrder() {
		State.User user = loggedIn();
		server.credit(user.loginName, 2000);
		Activity details = details("SB2002");
		waitUntil("the balance", () -> text(details, R.id.tv_account_balance_value).equals("2000.00"));
		type(details, R.id.ed_investment_amount, "1000");
		click(details, R.id.rl_toinvest);
		Activity order = next(details);
		View confirm = order.findViewById(R.id.ll_confirmationofbid);
		// performClick sends the order at once. The touch pair below, 50 ms apart, comes while
		// that request is still outstanding.
		confirm.performClick();   // the order is on its way when the finger taps again
		long t = SystemClock.uptimeMillis();
		confirm.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		confirm.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 5, 5, 0));
		// Idling for 300 ms lets the tap timeout pass, so the second touch is delivered as a click
		// before the result is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));   // past the tap timeout
		assertTrue(next(order) instanceof CMBidSuccessActivity);
		settle();
		assertEquals(1, server.orders(user.loginName).size());
	}

	@Test
	public void shareFromTheBidSuccessPageAndFromMore() {
		State.User user = loggedIn();
		// The invite link is the server base URL plus /h/invite/ and the logged-in user's uid.
		// Both share entry points must show this same link.
		String link = server.baseUrl() + "/h/invite/" + user.uid;
		int shares = server.product("JP1003").shareCount;
		Intent intent = new Intent(context(), CMBidSuccessActivity.class);
		intent.putExtra("productType", "jingpin");
		intent.putExtra("shareCount", String.valueOf(shares));
		intent.putExtra("productName", "稳盈宝A3");
		intent.putExtra("rateByYear", "8.5%");
		intent.putExtra("productCode", "JP1003");
		Activity success = launch(CMBidSuccessActivity.class, intent);
		click(success, R.id.ll_recommend_friends);
		Activity friends = next(success);
		assertTrue(friends instanceof CMRecommendfriendsActivity);
		waitUntil("the invite link", () -> text(friends, R.id.tv_recommendedfriends_value).equals(link));
		click(friends, R.id.ll_share);
		Intent chooser = nextIntent(friends);
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the send intent, whose text opens with the product name, minimum
		// amount and rate and closes with the invite link.
		String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(shared, shared.startsWith("云钱袋稳盈宝A31000元起投，8.5%年化利率") && shared.endsWith(link));
		// Sharing must also be counted on the server, raising JP1003's share count by exactly one.
		waitUntil("the share counted", () -> server.product("JP1003").shareCount == shares + 1);

		TabActivity main = launch(CMMainActivity.class);
		Activity more = tab(main, "MORE");
		click(more, R.id.rl_friend);
		Activity fromMore = next(more);
		assertTrue(fromMore instanceof CMRecommendfriendsActivity);
		waitUntil("the invite link", () -> text(fromMore, R.id.tv_recommendedfriends_value).equals(link));

		// Writing these preferences directly makes the app see a logged-out user without going
		// through a logout screen. The negative button of the dialog that follows must still open
		// the friends page, and no 请先登录 toast may appear.
		context().getSharedPreferences("share", Context.MODE_PRIVATE).edit().putBoolean("isLogin", false).putString("uid", "0").commit();   // logged out: 直接分享
		click(more, R.id.rl_friend);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertTrue(next(more) instanceof CMRecommendfriendsActivity);
		settle();
		assertFalse(toast(), "请先登录".equals(toast()));
	}

	@Test
	public void calculatorThenTheRecommendedProduct() {
		Activity details = details("JP1003");
		click(details, R.id.iv_calculator);
		Activity calculator = next(details);
		assertTrue(calculator instanceof CMCalculatorActivity);
		type(calculator, R.id.ed_calculator_money, "10000");
		type(calculator, R.id.ed_calculator_month, "12");
		type(calculator, R.id.ed_calculator_rates, "12");
		click(calculator, R.id.ll_calculate);
		Activity result = next(calculator);
		assertTrue(result instanceof CMCalculatorResultActivity);
		// With 利益复投, 10000 earns 1% a month compounded over 12 months: 10000 × (1.01^12 − 1) =
		// 1268.25.
		assertEquals("1268.25元", text(result, R.id.tv_result_income));   // 利益复投: 1% a month on the running balance

		State.Product best = server.state().best();
		waitUntil("the recommended product", () -> text(result, R.id.tv_competitivepro_subtitle).equals(best.productName));
		click(result, R.id.ll_item);
		Activity recommended = loaded(next(result));
		assertEquals(best.productName, text(recommended, R.id.tv_productname));
		// A product reached from the calculator result hides the calculator button, so the user
		// cannot loop back into it.
		assertEquals(View.GONE, recommended.findViewById(R.id.iv_calculator).getVisibility());
	}

	@Test
	public void recommendedProductFollowsTheServersClock() {
		Intent intent = new Intent(context(), CMCalculatorResultActivity.class).putExtra("money", 10000.0)
				.putExtra("month", 12).putExtra("rates", 12).putExtra("ratess", "12").putExtra("way", "利益复投");
		// serverTime is static and outlives an activity, so it is cleared before the test and
		// again in the finally block. Otherwise another test's cached time would leak in.
		CMCalculatorResultActivity.serverTime = null;
		State.Product last = server.product("SB2012");
		long sold = last.surplus;
		// Leaving only 2500 unsold and shifting the clock to 30 s before SB2012's end makes it the
		// product the result screen recommends.
		last.surplus = 2500;   // its last 2500 unsold: the only one bidding, ending in 30 s
		long shift = last.endTime - server.state().now() - 30000;
		server.advanceClock(shift);
		try {
			Activity result = launch(CMCalculatorResultActivity.class, intent);
			waitUntil("SB2012 bidding", () -> text(result, R.id.tv_competitivepro_subtitle).equals(last.productName)
					&& result.findViewById(R.id.tv_maycast).getVisibility() == View.VISIBLE);
			server.advanceClock(35000);
			// shift collects every advance made to the clock so that the finally block can undo
			// all of them with one call.
			shift += 35000;
			// Once SB2012's countdown passes its end, the screen moves on to SB2011. SB2011 has
			// not started, so it shows 未开始 and hides the remaining amount.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(35));   // its countdown ends: SB2011, not started yet
			waitUntil("SB2011", () -> text(result, R.id.tv_competitivepro_subtitle).equals(server.product("SB2011").productName));
			assertEquals("未开始", text(result, R.id.productStatus));
			assertEquals(View.VISIBLE, result.findViewById(R.id.productStatus).getVisibility());
			assertEquals(View.GONE, result.findViewById(R.id.tv_maycast).getVisibility());

			long years = 3L * 365 * 24 * 3600 * 1000;   // years on, nothing to recommend
			// Advancing by years − shift brings the total offset to exactly three years, where no
			// product qualifies. The loading dialog must then still close.
			server.advanceClock(years - shift);
			shift = years;
			launch(CMCalculatorResultActivity.class, intent);
			Dialog loading = ShadowDialog.getLatestDialog();
			waitUntil("the loading dialog closed", () -> !loading.isShowing());
		} finally {
			server.advanceClock(-shift);
			last.surplus = sold;
			CMCalculatorResultActivity.serverTime = null;
		}
	}

	@Test
	public void rechargeOpensTheTopUpPage() {
		State.User user = loggedIn();
		TabActivity main = launch(CMMainActivity.class);
		Activity home = tab(main, "HOME");
		// A logged-in user's home shows 充值 in the login slot, and tapping it opens the web view.
		assertEquals("充值", text(home, R.id.tv_home_login));
		click(home, R.id.tv_home_login);
		Activity web = next(home);
		assertTrue(web instanceof CMShowWebViewActivity);
		String url = shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl();
		assertEquals(CMUser.getInstance(context()).getChongzhiUrl(), url);
		// The URL loaded must equal the one CMUser builds, carrying the Android top-up path and
		// the user's uid as a path segment.
		assertTrue(url, url.contains("/topUp/Android/") && url.contains("/" + user.uid + "/"));
		assertEquals("充值", text(web, R.id.tv_webView_title));
	}

	@Test
	public void bestProductFromHomeAndFromMy() {
		loggedIn();
		State.Product best = server.state().best();
		TabActivity main = launch(CMMainActivity.class);
		Activity home = tab(main, "HOME");
		click(home, R.id.ll_home_findfitme);
		Activity fromHome = loaded(next(home));
		assertEquals(best.productName, text(fromHome, R.id.tv_productname));
		// The home entry passes productCode "0", yet the details screen must show the best
		// product, so the server must choose it.
		assertEquals("0", fromHome.getIntent().getStringExtra("productCode"));

		Activity my = tab(main, "MY");
		waitUntil("the account", () -> text(my, R.id.tv_availablebalance).equals("0.00"));
		// The MY tab keeps the best product's code in a private field. The click below is made
		// only once that field matches the server's choice.
		waitUntil("the best product's code", () -> best.productCode.equals(ReflectionHelpers.getField(my, "fitedmeCode")));
		click(my, R.id.fl_findmyproduct_already_loggedin);
		Intent intent = nextIntent(my);
		assertEquals(best.productCode, intent.getStringExtra("productCode"));
		// nextIntent does not start the activity, so the captured intent is launched here to check
		// that it opens the same product.
		Activity fromMy = loaded(launch(CMCompetitiveProDetailsActivity.class, intent));
		assertEquals(best.productName, text(fromMy, R.id.tv_productname));
	}

	/** The message of the latest alert dialog, dismissed after reading. */
	private static String alert() {
		android.app.AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull("a dialog", dialog);
		String message = shadowOf(dialog).getMessage().toString();
		// Dismissing the dialog and resetting the shadow means the next call reads only a dialog
		// raised after this one. Without it, a case that raised nothing would read the previous
		// message.
		dialog.dismiss();
		ShadowAlertDialog.reset();
		return message;
	}

	@Test
	public void investRefusedOnTheDetailsScreen() {
		State.User user = loggedIn();
		Activity details = details("SB2004");
		waitUntil("the balance", () -> text(details, R.id.tv_account_balance_value).equals("0.00"));
		// The cases run in order of the checks: no amount, below the 100 minimum, not a multiple
		// of 100, then a valid amount that the zero balance cannot cover.
		String[][] cases = { { "", "请输入投资金额" }, { "50", "起投金额最低为100元" }, { "150", "起投金资为100的整数倍" },
				{ "100", "账户余额不足" } };
		for (String[] c : cases) {
			type(details, R.id.ed_investment_amount, c[0]);
			click(details, R.id.rl_toinvest);
			// The typed amount is used as the failure message, so a failing case names its own
			// input.
			assertEquals(c[0], c[1], alert());
		}
		assertTrue(shadowOf(details).getNextStartedActivity() == null);
		assertEquals(0, server.orders(user.loginName).size());
	}

	@Test
	public void calculatorRefusesWhatItCannotCompute() {
		Activity calculator = launch(CMCalculatorActivity.class);
		// Each case breaks one rule: no money, a leading zero, more than 8 digits, a term over 60
		// months, or a rate over 24.
		String[][] cases = { { "", "12", "8", "请输入计算信息" }, { "0500", "12", "8", "请输入正确的投资金额" },
				{ "9999999999", "12", "8", "请输入8位数字以内的数字" }, { "10000", "61", "8", "请输入60以内的数字" },
				{ "10000", "12", "25", "请输入24以内的数字" } };
		for (String[] c : cases) {
			type(calculator, R.id.ed_calculator_money, c[0]);
			type(calculator, R.id.ed_calculator_month, c[1]);
			type(calculator, R.id.ed_calculator_rates, c[2]);
			click(calculator, R.id.ll_calculate);
			assertEquals(c[3], alert());
		}
		// No case may start the result screen, since every input was refused.
		assertTrue(shadowOf(calculator).getNextStartedActivity() == null);
	}
}
