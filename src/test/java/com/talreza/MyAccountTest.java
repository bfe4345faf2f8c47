/*
 * Robolectric tests for the My tab's account screens: balances, invested and favourite products,
 * transaction and repayment records, bank cards and withdrawal. Test data is set up over the
 * server's HTTP API through call, with invest, bindCard and verified building the same request
 * paths the app sends, so orders, cards and verification go through the server's normal handling.
 * Tests that depend on time move the server clock with advanceClock and move it back in a finally
 * block. Tabbed screens keep their pages as fragments in a ViewPager, found by page through the
 * pager's fragment tags; pulls returns the same fragment as the pull listener so tests can trigger
 * page loads directly.
 */
package com.talreza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.talreza.activity.CMAddBankCardActivity;
import com.talreza.activity.CMCompetitiveProListActivity;
import com.talreza.activity.CMLogonActivity;
import com.talreza.activity.CMMainActivity;
import com.talreza.activity.CMMentionNowActivity;
import com.talreza.activity.CMMyBankCardActivity;
import com.talreza.activity.CMMyProductActivity_rev;
import com.talreza.activity.CMPaymentRecordsActivity;
import com.talreza.activity.CMPaymentRecordsActivity_rev;
import com.talreza.activity.CMTransactionRecordsActivity;
import com.talreza.activity.CMTransactionRecordsActivity_rev;
import com.talreza.dialog.CMShowOpenBankNameDialog;
import com.talreza.util.CMMD5Utils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import server.State;

/** The account overview, my investments and favourites, records, bank cards, binding a card, withdrawing. */
public class MyAccountTest extends AppTest {

	/** A call to the server's HTTP API as the app makes it (msg as the app builds it); asserts state "1". */
	private static void call(String msg, String body) {
		// Posts body to the server's router endpoint with msg URL-encoded as a query parameter and
		// reads the whole reply; a reply without "state":"1" fails the test, with the reply as the
		// message.
		try {
			HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + "/router/post/android/360/1.1.2?msg="
					+ URLEncoder.encode(msg, "UTF-8")).openConnection();
			http.setRequestMethod("POST");
			http.setDoOutput(true);
			// The body is written and closed before getInputStream, which is where
			// HttpURLConnection sends the request and reads the reply.
			try (OutputStream out = http.getOutputStream()) {
				out.write(body.getBytes(StandardCharsets.UTF_8));
			}
			try (InputStream in = http.getInputStream()) {
				String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
				assertTrue(reply, reply.contains("\"state\":\"1\""));
			}
		} catch (java.io.IOException e) {
			// IOException is rethrown as AssertionError, so callers need no throws clause and a
			// failed request fails the test.
			throw new AssertionError(e);
		}
	}

	/**
	 * Computed once from PASSWORD with CMMD5Utils and appended to every authenticated path below.
	 */
	private static final String TOKEN = CMMD5Utils.getMD5(PASSWORD);

	/** An order placed through the server's invest endpoint, as the order page sends it. */
	private static void invest(State.User user, String code, int amount) {
		// The type segment of the path depends on the product: jingpin() products go as "jingpin",
		// all others as "sanbiao"; the body is an empty JSON object.
		String type = server.product(code).jingpin() ? "jingpin" : "sanbiao";
		call("/ProductService.svc/sendOrderInfo/" + amount + "/" + type + "/" + code + "/" + user.uid + "/android/" + TOKEN + "/", "{}");
	}

	/** A card bound through the server's add-card endpoint (the first one becomes the default). */
	private static void bindCard(State.User user, String bank, String number) {
		// The path carries the bank, a fixed province and city, a branch name built from the bank,
		// a 0 and the card number, all as plain path segments.
		call("/UserCenterService.svc/addBankCard/" + user.uid + "/" + bank + "/北京/北京/" + bank + "北京支行/0/" + number + "/" + TOKEN, "");
	}

	/** A logged-in user who passed real-name verification through the server. */
	private static State.User verified() {
		State.User user = loggedIn();
		// The ID number is a fixed ten-digit prefix followed by the uid zero-padded to eight
		// digits, so uid 42 ends in 00000042 and each user gets a distinct number; a uid that does
		// not parse as an int makes parseInt throw.
		call("/UserCenterService.svc/setUsAuthenticate/" + user.uid + "/张三/1101011990" + String.format("%08d", Integer.parseInt(user.uid))
				+ "/" + TOKEN, "");
		return user;
	}

	/** Moves the server's clock just past the first repayment of the user's order (the server pays it out); returns the offset to undo. */
	private static long pastFirstRepayment(State.User user) {
		// Offset is the first scheduled repayment date of the user's first order minus the
		// server's now, plus one hour (3600000 ms): with the repayment 30 days ahead the clock
		// moves 30 days and one hour. Callers undo it with advanceClock(-offset).
		long offset = server.orders(user.loginName).get(0).schedule.get(0).date - server.state().now() + 3600000L;
		server.advanceClock(offset);
		return offset;
	}

	/** The My tab of the main screen, filled from the server. */
	private static Activity myTab() {
		Activity my = tab(launch(CMMainActivity.class), "MY");
		// Waits until the available balance is neither empty nor the -- placeholder; callers
		// needing a specific amount wait again for it.
		waitUntil("the balances", () -> !text(my, R.id.tv_availablebalance).isEmpty()
				&& !text(my, R.id.tv_availablebalance).equals("--"));
		return my;
	}

	/** The page of a tabbed screen's ViewPager at that position, once the pager has made it. */
	private static View page(Activity activity, int position) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.mViewPager_payment);
		// FragmentPagerAdapter tags each page's fragment as android:switcher:<pager
		// id>:<position>, so the fragment can be found without reaching into the adapter.
		String tag = "android:switcher:" + pager.getId() + ":" + position;
		FragmentManager fragments = ((FragmentActivity) activity).getSupportFragmentManager();
		// Both are awaited because a fragment can be found by tag before onCreateView has given it
		// a view.
		waitUntil("page " + position, () -> fragments.findFragmentByTag(tag) != null && fragments.findFragmentByTag(tag).getView() != null);
		return fragments.findFragmentByTag(tag).getView();
	}

	/** A records screen opened from the My tab while logged out: it opens the login screen, and the user logs in and comes back. */
	private static Activity recordsAfterLogin(State.User user, int row) throws ClassNotFoundException {
		Activity my = tab(launch(CMMainActivity.class), "MY");
		click(my, row);
		// The intent is taken instead of using next, so the test owns an ActivityController and
		// can pause and resume the records screen after logging in.
		Intent intent = nextIntent(my);
		ActivityController<? extends Activity> records = Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup();
		// Opened while logged out, the records screen itself starts CMLogonActivity; the test logs
		// in behind it, and pause then resume make the screen load again as returning from that
		// screen would.
		assertEquals(CMLogonActivity.class.getName(), nextIntent(records.get()).getComponent().getClassName());
		logIn(user);
		records.pause().resume();
		return records.get();
	}

	/** A row of a list as its adapter draws it. */
	private static View row(AdapterView<?> list, int position) {
		// Passing null as convertView makes the adapter build a new row from its current data
		// rather than recycle one.
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Like the inherited text helper, but looks the id up under a row or page view instead of an
	 * activity.
	 */
	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * With 5000 credited, 1000 invested and the first repayment of 6.25 paid, available is 5000 -
	 * 1000 + 6.25 = 4006.25, and total assets 5006.25 add the 1000 still invested; the middle
	 * security segment takes the middle_show colour.
	 */
	@Test
	public void accountOverview() {
		State.User user = verified();
		server.credit(user.loginName, 5000);
		invest(user, "JP1001", 1000);
		// pastFirstRepayment makes the server pay out the first instalment; the finally block
		// moves the clock back by the same offset even when an assertion fails.
		long offset = pastFirstRepayment(user);
		try {
			Activity my = myTab();
			// myTab only waited for some value; this wait is for the exact amount after the
			// payout.
			waitUntil("the balances", () -> text(my, R.id.tv_availablebalance).equals("4006.25"));
			waitUntil("the income", () -> text(my, R.id.tv_earn).equals("6.25"));
			assertEquals(user.nickName, text(my, R.id.tv_userName));
			assertEquals("5006.25", text(my, R.id.tv_totalassets));
			assertEquals("0.00", text(my, R.id.tv_frozenbalance));
			int middle = my.getResources().getColor(R.color.middle_show);
			waitUntil("the security level", () -> ((ColorDrawable) my.findViewById(R.id.tv_middle).getBackground()).getColor() == middle);
			assertEquals(4006.25, server.user(user.loginName).balance, 0.001);
		} finally {
			server.advanceClock(-offset);
		}
	}

	/**
	 * Covers the 精品 page of my products with its empty 满标 filter, and the favourites page, whose
	 * rows reload from the server when a favourited product's start countdown ends.
	 */
	@Test
	public void myInvestmentsAndFavourites() {
		State.User user = loggedIn();
		server.credit(user.loginName, 2000);
		invest(user, "JP1001", 1000);
		// Adds JP1010 as a favourite over the API, without going through the app.
		call("/ProductService.svc/collectProduct/" + user.uid + "/JP1010", "");
		Activity my = myTab();
		click(my, R.id.ll_myproduct);
		Activity products = next(my);
		assertTrue(products instanceof CMMyProductActivity_rev);
		click(products, R.id.iv_guide_myproduct);
		// Page 0 holds the 精品 investments; with one order it shows one row with the ordered amount
		// and its expected return, the same figure as the screen's header total.
		ListView invested = (ListView) page(products, 0).findViewById(R.id.lv_myjingpin_product);
		waitUntil("my 精品 investments", () -> invested.getAdapter() != null && invested.getAdapter().getCount() == 1);
		View row = row(invested, 0);
		assertEquals("稳盈宝A1", text(row, R.id.tv_product_name));
		assertEquals("1000.00", text(row, R.id.tv_amountinvestment));
		assertEquals("18.75", text(row, R.id.tv_expected_return));
		assertEquals("18.75", text(products, R.id.tv_interestForBack));
		View jingpin = page(products, 0);
		jingpin.findViewById(R.id.tv_status_fullbid).performClick();   // 满标: none yet
		waitUntil("the empty panel", () -> jingpin.findViewById(R.id.rl_no).getVisibility() == View.VISIBLE);
		assertEquals("您还没有满标的项目", text(jingpin, R.id.tv_tips));

		RadioGroup tabs = (RadioGroup) products.findViewById(R.id.rg_nav_content_payment);
		tabs.getChildAt(2).performClick();
		ListView favourites = (ListView) page(products, 2).findViewById(R.id.lv_mycollect);
		waitUntil("my favourites", () -> favourites.getAdapter() != null && favourites.getAdapter().getCount() == 1);
		assertEquals("稳盈宝B1", text(row(favourites, 0), R.id.tv_competitivepro_subtitle));
		assertEquals("未开始", text(row(favourites, 0), R.id.productStatus));
		// The adapter instance is kept so the wait below can tell a reload, which sets a new
		// adapter, from the list as first shown.
		ListAdapter before = favourites.getAdapter();
		// the product starts: when its countdown ends the favourites reload from the server
		long wait = server.product("JP1010").startTime - server.state().now() + 1000;
		// wait is the start time minus server now plus one second, so the server sees the product
		// started; the main looper is then idled for that span plus a minute so the screen's
		// countdown, running on looper time, also reaches zero.
		server.advanceClock(wait);
		try {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait + 60000));
			// a reply sent before the clock moved may still land first, so wait for the new status
			waitUntil("the favourites reloaded", () -> favourites.getAdapter() != before && favourites.getAdapter().getCount() == 1
					&& "投标中".equals(text(row(favourites, 0), R.id.productStatus)));
		} finally {
			// The clock goes back by the same amount whatever happens, so JP1010 is unstarted
			// again afterwards.
			server.advanceClock(-wait);
		}
	}

	/**
	 * The records screen, opened while logged out, lists the tender above the recharge; its
	 * withdrawal tab is empty and links to the sanbiao product list.
	 */
	@Test
	public void transactionRecords() throws Exception {
		State.User user = newUser();
		server.credit(user.loginName, 2000);
		invest(user, "JP1001", 1000);
		Activity records = recordsAfterLogin(user, R.id.ll_transrecords);
		assertTrue(records instanceof CMTransactionRecordsActivity_rev);
		ListView all = (ListView) page(records, 0).findViewById(R.id.lv_record);
		waitUntil("all records", () -> all.getAdapter() != null);
		assertEquals(2, all.getAdapter().getCount());
		View tender = row(all, 0);
		assertEquals("投标", text(tender, R.id.tv_payment_status));
		assertEquals("1000.00", text(tender, R.id.tv_expenditure));
		// Available balance after the tender is 2000 - 1000 = 1000.
		assertEquals("1000.00", text(tender, R.id.tv_available_balance));
		assertEquals("充值", text(row(all, 1), R.id.tv_payment_status));
		assertEquals("2000.00", text(row(all, 1), R.id.tv_income));

		((RadioGroup) records.findViewById(R.id.rg_nav_content_payment)).getChildAt(5).performClick();
		// Position 5 of the radio group and of the pager is the withdrawal list; with no
		// withdrawals the rl_no panel shows and the list is hidden.
		View withdrawals = page(records, 5);
		waitUntil("no withdrawals", () -> withdrawals.findViewById(R.id.rl_no).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, withdrawals.findViewById(R.id.lv_record).getVisibility());
		withdrawals.findViewById(R.id.tv_go_sanbiao).performClick();   // 马上去投资
		Intent sanbiao = nextIntent(records);
		assertEquals(CMCompetitiveProListActivity.class.getName(), sanbiao.getComponent().getClassName());
		assertEquals("sanbiao", sanbiao.getStringExtra("productType"));
	}

	/** The other records screen: it lists from the date picked, and a resume shows the type it reloads. */
	@Test
	public void transactionRecordsFromAPickedDate() {
		// The 500 credit is dated three days back by moving the server clock back and then forward
		// again, a net change of zero, so the two credits fall on different days.
		State.User user = loggedIn();
		server.advanceClock(-3 * 86400000L);
		server.credit(user.loginName, 500);
		server.advanceClock(3 * 86400000L);
		server.credit(user.loginName, 2000);
		context().getSharedPreferences("isfirsttransrecord", Context.MODE_PRIVATE).edit().putBoolean("firsttransrecord", false).commit();
		ActivityController<CMTransactionRecordsActivity> controller = Robolectric.buildActivity(CMTransactionRecordsActivity.class).setup();
		Activity records = controller.get();
		ListView list = (ListView) records.findViewById(R.id.lv_record);
		waitUntil("all records", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		long now = SystemClock.uptimeMillis();
		records.findViewById(R.id.tv_start_date).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		// Accepting the picker unchanged filters from today, which leaves only the 2000 credit.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();   // today
		waitUntil("today's records", () -> list.getAdapter().getCount() == 1);
		assertEquals("2000.00", text(row(list, 0), R.id.tv_income));

		// The title opens a type filter as a popup window; picking tenders leaves no rows, since
		// this user has only credits.
		click(records, R.id.navigation_title);
		shadowOf(records.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_transrecord_bid).performClick();
		waitUntil("no tenders", () -> list.getAdapter().getCount() == 0);
		// After pause and resume the list reloads with the type back to 全部, as the title shows,
		// while the start date picked above still applies, so one row rather than two.
		controller.pause().resume();
		waitUntil("all records again", () -> list.getAdapter().getCount() == 1);
		assertEquals("全部", text(records, R.id.navigation_title));
	}

	/**
	 * Dismissing the filter popup without picking anything must not stop the next title tap from
	 * showing it again.
	 */
	@Test
	public void repaymentFilterOpensAgainAfterATouchOutsideIt() {
		loggedIn();
		context().getSharedPreferences("isfirstpayrecord", Context.MODE_PRIVATE).edit().putBoolean("firstpayrecord", false).commit();
		Activity records = launch(CMPaymentRecordsActivity.class);
		click(records, R.id.navigation_title);
		shadowOf(records.getApplication()).getLatestPopupWindow().dismiss();   // as a touch outside it does
		click(records, R.id.navigation_title);
		assertTrue(shadowOf(records.getApplication()).getLatestPopupWindow().isShowing());
	}

	/**
	 * Two orders with the clock past JP1001's first repayment give four rows: its 6.25 instalment
	 * is 已收 and a later one of 1000 + 6.25 = 1006.25 is 待收; the received tab at position 2 then
	 * holds only the paid row.
	 */
	@Test
	public void repaymentRecords() throws Exception {
		State.User user = newUser();
		server.credit(user.loginName, 2000);
		invest(user, "JP1001", 1000);
		invest(user, "SB2009", 100);
		long offset = pastFirstRepayment(user);
		try {
			Activity records = recordsAfterLogin(user, R.id.ll_paymentrecords);
			assertTrue(records instanceof CMPaymentRecordsActivity_rev);
			ListView all = (ListView) page(records, 0).findViewById(R.id.lv_record);
			waitUntil("all repayments", () -> all.getAdapter() != null);
			assertEquals(4, all.getAdapter().getCount());
			assertEquals("111.79", text(row(all, 3), R.id.tv_available_balance));   // SB2009: 100 + 11.79
			assertEquals("稳盈宝A1", text(row(all, 0), R.id.tv_expenditure));
			assertEquals("6.25", text(row(all, 0), R.id.tv_available_balance));
			assertEquals("已收", text(row(all, 0), R.id.tv_payment_status));
			assertEquals("1006.25", text(row(all, 2), R.id.tv_available_balance));
			assertEquals("待收", text(row(all, 2), R.id.tv_payment_status));

			((RadioGroup) records.findViewById(R.id.rg_nav_content_payment)).getChildAt(2).performClick();
			ListView received = (ListView) page(records, 2).findViewById(R.id.lv_record);
			waitUntil("received repayments", () -> received.getAdapter() != null);
			assertEquals(1, received.getAdapter().getCount());
			assertEquals("已收", text(row(received, 0), R.id.tv_payment_status));
		} finally {
			server.advanceClock(-offset);
		}
	}

	/**
	 * Eleven orders give ten rows on page one and one on page two. The page-two pull made under
	 * offline stands for the failed page; after the screen resumes and shows page one again, the
	 * next pull-up must still bring the eleventh order and a further one reports that everything
	 * is loaded.
	 */
	@Test
	public void investmentPagesAfterAFailedPage() {
		State.User user = loggedIn();
		server.credit(user.loginName, 11000);
		for (int i = 0; i < 11; i++) {
			invest(user, "JP1001", 1000);   // two pages of ten
		}
		context().getSharedPreferences("isfirstmyproduct", Context.MODE_PRIVATE).edit().putBoolean("isfirstmyproduct", false).commit();
		ActivityController<CMMyProductActivity_rev> products = Robolectric.buildActivity(CMMyProductActivity_rev.class).setup();
		ListView invested = (ListView) page(products.get(), 0).findViewById(R.id.lv_myjingpin_product);
		waitUntil("page one", () -> invested.getAdapter() != null && invested.getAdapter().getCount() == 10);
		settle();
		offline(() -> pulls(products.get(), 0).onPullUpToRefresh(null));
		settle();
		ListAdapter before = invested.getAdapter();
		products.pause().resume();   // back from another screen
		// A new adapter instance marks the reload, and it must hold page one's ten rows.
		waitUntil("page one again", () -> invested.getAdapter() != before);
		assertEquals(10, invested.getAdapter().getCount());
		settle();
		pulls(products.get(), 0).onPullUpToRefresh(null);
		waitUntil("page two", () -> invested.getAdapter().getCount() == 11);
		pulls(products.get(), 0).onPullUpToRefresh(null);
		assertEquals("已经加载全部内容", toast());
	}

	/**
	 * Twenty-one credits give a first page of twenty records. After a page-two pull made under
	 * offline, a pull-down refresh must show page one once: twenty rows with none repeated.
	 */
	@Test
	public void refreshAfterAFailedPageShowsPageOneOnce() {
		State.User user = loggedIn();
		for (int i = 0; i < 21; i++) {
			server.credit(user.loginName, 100);   // two pages of records
		}
		ActivityController<CMTransactionRecordsActivity_rev> records = Robolectric.buildActivity(CMTransactionRecordsActivity_rev.class).setup();
		ListView all = (ListView) page(records.get(), 0).findViewById(R.id.lv_record);
		waitUntil("page one", () -> all.getAdapter() != null && all.getAdapter().getCount() == 20);
		offline(() -> pulls(records.get(), 0).onPullUpToRefresh(null));
		settle();
		ListAdapter before = all.getAdapter();
		pulls(records.get(), 0).onPullDownToRefresh(null);
		waitUntil("the refresh", () -> all.getAdapter() != before);
		assertEquals(20, all.getAdapter().getCount());
	}

	/**
	 * Pages hold twenty rows, so the 24 repayments fill page one and leave 4 for page two, on the
	 * 全部 and 待收 tabs alike; after the screen resumes each tab must start again from page one.
	 */
	@Test
	public void backOnTheScreenRepaymentsStartAtPageOne() {
		State.User user = loggedIn();
		server.credit(user.loginName, 2000);
		invest(user, "JP1008", 1000);
		invest(user, "JP1008", 1000);   // 24 monthly repayments to come: two pages
		ActivityController<CMPaymentRecordsActivity_rev> records = Robolectric.buildActivity(CMPaymentRecordsActivity_rev.class).setup();
		for (int tab = 0; tab < 2; tab++) {   // 全部, 待收
			ListView rows = (ListView) page(records.get(), tab).findViewById(R.id.lv_record);
			waitUntil("page one", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 20);
			settle();
			pulls(records.get(), tab).onPullUpToRefresh(null);
			waitUntil("page two", () -> rows.getAdapter().getCount() == 24);
		}
		records.pause().resume();   // back from another screen
		for (int tab = 0; tab < 2; tab++) {
			ListView rows = (ListView) page(records.get(), tab).findViewById(R.id.lv_record);
			waitUntil("page one again", () -> rows.getAdapter().getCount() == 20);
		}
	}

	/**
	 * Each of the three tabbed screens is recreated as on a configuration change, and its first
	 * page must be made again and refill its list; page is called before recreate so the first
	 * instance has built its fragments.
	 */
	@Test
	public void screensSurviveTurningTheDevice() {
		State.User user = loggedIn();
		server.credit(user.loginName, 2000);
		invest(user, "JP1001", 1000);
		context().getSharedPreferences("isfirstmyproduct", Context.MODE_PRIVATE).edit().putBoolean("isfirstmyproduct", false).commit();
		for (Class<? extends Activity> cls : Arrays.asList(CMMyProductActivity_rev.class, CMTransactionRecordsActivity_rev.class,
				CMPaymentRecordsActivity_rev.class)) {
			ActivityController<? extends Activity> screen = Robolectric.buildActivity(cls).setup();
			page(screen.get(), 0);
			screen.recreate();
			// Views are looked up again after recreate, since the earlier ones belong to the
			// destroyed instance.
			ListView rows = (ListView) page(screen.get(), 0).findViewById(
					cls == CMMyProductActivity_rev.class ? R.id.lv_myjingpin_product : R.id.lv_record);
			waitUntil(cls.getSimpleName() + "'s rows", () -> rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
		}
	}

	/** The listener a page's pull-to-refresh view reports pulls to: the page's fragment. */
	@SuppressWarnings("unchecked")
	private static PullToRefreshBase.OnRefreshListener2<ScrollView> pulls(Activity activity, int position) {
		// page is called first so the fragment exists; it is then cast to OnRefreshListener2, and
		// tests call its onPullUpToRefresh and onPullDownToRefresh directly with a null view.
		ViewPager pager = (ViewPager) activity.findViewById(R.id.mViewPager_payment);
		page(activity, position);
		return (PullToRefreshBase.OnRefreshListener2<ScrollView>) ((FragmentActivity) activity).getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + pager.getId() + ":" + position);
	}

	/**
	 * Two cards make ICBC, bound first, the default shown at the top and CCB the single other
	 * card; setting the other as default swaps them, and deleting the shown default after
	 * confirmation leaves the ICBC card and hides the other-cards section.
	 */
	@Test
	public void manageBankCards() {
		State.User user = verified();
		bindCard(user, "ICBC", "6222020200001234");
		bindCard(user, "CCB", "6217000000005678");
		Activity my = myTab();
		click(my, R.id.ll_mybankcard);
		Activity cards = next(my);
		assertTrue(cards instanceof CMMyBankCardActivity);
		click(cards, R.id.iv_guide_mybank);
		ListView others = (ListView) cards.findViewById(R.id.lv_bank);
		// The codes sent as ICBC and CCB come back as the display names 工商银行 and 建设银行.
		waitUntil("the cards", () -> text(cards, R.id.tv_bank_name).equals("工商银行") && others.getAdapter() != null);
		// Only the last four digits of the number are shown.
		assertEquals("1234", text(cards, R.id.tv_bank_tailnum_value));
		assertEquals(1, others.getAdapter().getCount());
		View other = row(others, 0);
		assertEquals("建设银行", text(other, R.id.tv_bank_name));

		other.findViewById(R.id.tv_bank_default).performClick();
		waitUntil("the new default", () -> text(cards, R.id.tv_bank_name).equals("建设银行"));
		assertEquals("设置成功", toast());
		assertTrue(server.cards(user.loginName).stream().anyMatch(c -> c.isDefault && c.number.endsWith("5678")));

		click(cards, R.id.tv_bank_delete);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除？", shadowOf(confirm).getMessage().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitUntil("the card deleted", () -> text(cards, R.id.tv_bank_name).equals("工商银行"));
		assertEquals("删除银行卡成功", toast());
		assertEquals(1, server.cards(user.loginName).size());
		assertEquals(View.GONE, cards.findViewById(R.id.ll_other).getVisibility());
	}

	/**
	 * Binding from scratch: the screen starts with no card, and the add form takes the verified
	 * real name, a bank, province and city picked in that order, a branch from the dialog list,
	 * and a card number.
	 */
	@Test
	public void bindABankCard() {
		State.User user = verified();
		Activity my = myTab();
		click(my, R.id.ll_mybankcard);
		Activity cards = next(my);
		click(cards, R.id.iv_guide_mybank);
		waitUntil("no card yet", () -> text(cards, R.id.tv_add_bank).equals("添加银行卡"));
		assertEquals("您还没有银行卡", text(cards, R.id.tv_tips_no));
		click(cards, R.id.ll_add_bank);
		Activity add = next(cards);
		assertTrue(add instanceof CMAddBankCardActivity);
		Spinner bank = (Spinner) add.findViewById(R.id.sp_choicebank);
		Spinner province = (Spinner) add.findViewById(R.id.sp_bank_location_province);
		Spinner city = (Spinner) add.findViewById(R.id.sp_bank_location_city);
		waitUntil("the account name and lists", () -> text(add, R.id.tv_accountname).equals("张三") && bank.getAdapter() != null
				&& province.getAdapter() != null);
		SpinnerAdapter provinces = province.getAdapter();
		// Picking a bank replaces the province adapter and picking a province replaces the city
		// adapter; each wait compares adapter instances so the next pick is made from the reloaded
		// list.
		pick(bank, "工商银行");
		waitUntil("the provinces again", () -> province.getAdapter() != provinces);
		SpinnerAdapter cities = city.getAdapter();
		pick(province, "广东");
		waitUntil("the cities", () -> city.getAdapter() != cities);
		pick(city, "广州");
		click(add, R.id.tv_addopeningbank);
		waitUntil("the branches", () -> ShadowDialog.getLatestDialog() instanceof CMShowOpenBankNameDialog);
		ListView branches = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.lv_openbankname);
		// Tapping row 0 of the branch dialog fills the opening-bank field with that branch name,
		// and the server later stores its branch code.
		branches.performItemClick(row(branches, 0), 0, 0);
		assertEquals("工商银行广州天河支行", text(add, R.id.ed_openingbank));
		// Typed with spaces as a user groups it; the server receives the number with the spaces
		// removed.
		type(add, R.id.ed_bankcardnumber, "6222 0202 0000 9876");
		click(add, R.id.ll_add_bank);
		waitUntil("the screen closes", add::isFinishing);
		assertEquals("添加银行卡成功", toast());
		State.Card card = server.cards(user.loginName).get(0);
		assertEquals("6222020200009876", card.number);
		assertEquals("102581000013", card.branchCode);
		// As the only card bound, it becomes the default.
		assertTrue(card.isDefault);
	}

	/** Selects the spinner item with that text, as a tap in its drop-down does. */
	private static void pick(Spinner spinner, String item) {
		// Selects the first adapter item whose String.valueOf equals the text and reads the
		// selection back after settle; throws AssertionError when no item matches.
		for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
			if (item.equals(String.valueOf(spinner.getAdapter().getItem(i)))) {
				spinner.setSelection(i);
				settle();
				assertEquals(item, String.valueOf(spinner.getSelectedItem()));
				return;
			}
		}
		throw new AssertionError("no " + item + " in the spinner");
	}

	@Test
	public void withdraw() {
		State.User user = verified();
		bindCard(user, "ICBC", "6222020200001234");
		// Set on the State.User the test holds, before the screen opens; the wait below also
		// requires the password row to be visible.
		user.payPassword = CMMD5Utils.getMD5("pay123456");
		server.credit(user.loginName, 1000);
		Activity my = myTab();
		click(my, R.id.ll_btn_mentionnow);
		Activity withdraw = next(my);
		assertTrue(withdraw instanceof CMMentionNowActivity);
		Spinner card = (Spinner) withdraw.findViewById(R.id.sp_bankcard);
		waitUntil("the card and balance", () -> text(withdraw, R.id.tv_available).equals("1000.00") && card.getAdapter() != null
				&& withdraw.findViewById(R.id.ll_pwd).getVisibility() == View.VISIBLE);
		assertEquals("工商银行  尾号1234", text(card.getSelectedView(), R.id.text));
		type(withdraw, R.id.editText, "100");
		waitUntil("the fee", () -> text(withdraw, R.id.tv_charges).equals("2.00"));
		type(withdraw, R.id.ed_pwd, "pay123456");
		((CheckBox) withdraw.findViewById(R.id.checkBox)).setChecked(true);
		click(withdraw, R.id.ll_submit);
		waitUntil("the screen closes", withdraw::isFinishing);
		assertEquals("操作成功", toast());
		assertEquals(898.00, server.user(user.loginName).balance, 0.001);
	}

	@Test
	public void withdrawInPrivacyModeAfterALonePoint() {
		State.User user = verified();
		bindCard(user, "ICBC", "6222020200005678");
		server.credit(user.loginName, 1000);
		context().getSharedPreferences("PRIVACY", Context.MODE_PRIVATE).edit().putBoolean(user.uid, true).commit();
		Activity withdraw = launch(CMMentionNowActivity.class);
		Spinner card = (Spinner) withdraw.findViewById(R.id.sp_bankcard);
		waitUntil("the card and the hidden balance", () -> text(withdraw, R.id.tv_available).equals("**") && card.getAdapter() != null);
		type(withdraw, R.id.editText, ".");   // a lone point is no amount yet
		assertEquals("0.00", text(withdraw, R.id.tv_charges));
		type(withdraw, R.id.editText, "100");   // the hidden balance still covers it
		waitUntil("the fee", () -> text(withdraw, R.id.tv_charges).equals("2.00"));
		assertEquals("100", text(withdraw, R.id.editText));
	}
}
