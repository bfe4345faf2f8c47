/*
 * Drives the browsing screens against the stub server and checks what they show against the
 * server's own state. Most tests launch a screen, wait for asynchronous replies to fill in named
 * views, and then compare that text with server.product, server.state() or server.status. Some
 * change shared state on purpose: the server clock is shifted, the cm.server property and the
 * mobile network are switched off, and push tags are deleted. Each such change is undone or reset,
 * so the tests do not depend on their order.
 */
package com.talreza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talreza.activity.CMCompetitiveProDetailsActivity;
import com.talreza.activity.CMCompetitiveProListActivity;
import com.talreza.activity.CMHomeActivity;
import com.talreza.activity.CMLogonActivity;
import com.talreza.activity.CMMainActivity;
import com.talreza.activity.CMShowWebViewActivity;
import com.talreza.bean.CMProductInfoDetailBean;
import com.talreza.bean.CMProductInfosBean;
import com.talreza.util.CMDataSaver;
import com.umeng.message.PushAgent;

import java.time.Duration;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import server.State;

/** Browsing: the Home dashboard, banners, product lists with countdowns, details, expected return, favourites, reminders. */
public class BrowseTest extends AppTest {

	@Test
	public void homeDashboardShowsBannersCategoriesHotProductAndAccount() {
		// Logging in and crediting come first, so the account part of the dashboard has a name and
		// a balance to show.
		State.User user = loggedIn();
		server.credit(user.loginName, 1234.5);
		CMHomeActivity home = (CMHomeActivity) tab(launch(CMMainActivity.class), "HOME");
		// The title, balance, pager and category text arrive separately, so all of them are
		// awaited; the balance is shown with two decimals.
		waitUntil("the dashboard", () -> !text(home, R.id.hot_title).isEmpty() && text(home, R.id.tv_home_totalassets).equals("1234.50")
				&& banners(home).getAdapter() != null && !text(home, R.id.tv_home_top).isEmpty());
		assertEquals("精品理财", text(home, R.id.tv_home_top));
		assertEquals("1000元起投", text(home, R.id.tv_home_topmoney));
		assertEquals("散标投资", text(home, R.id.tv_home_bottom));
		assertEquals("100元起投", text(home, R.id.tv_home_bottommoney));
		assertEquals(user.nickName, text(home, R.id.tv_home_userName));
		assertEquals("充值", text(home, R.id.tv_home_login));
		// One pager page per banner the server holds.
		assertEquals(server.state().banners.size(), banners(home).getAdapter().getCount());
		String hot = text(home, R.id.hot_title);
		// The hot product must have this name and be one the server reports as 投标中.
		assertTrue(hot, server.state().products.values().stream()
				.anyMatch(p -> p.productName.equals(hot) && server.status(p.productCode).equals("投标中")));
		assertEquals("注册用户：" + server.state().users.size(), text(home, R.id.tv_customer_num));
		// Locale.US keeps the decimal point a dot whatever the host locale is.
		assertEquals(String.format(Locale.US, "累计投资：%.2f元", server.state().orders.stream().mapToDouble(o -> o.amount).sum()),
				text(home, R.id.tv_money_num));
	}

	@Test
	public void bannerOpensH5PageOrProduct() {
		CMHomeActivity home = launch(CMHomeActivity.class);
		waitUntil("the banners", () -> banners(home).getAdapter() != null);
		// The pager adds its pages only in a frame, so one frame is let through before any page is
		// looked up.
		layout(home);
		banner(home, 0).performClick();
		Intent web = nextIntent(home);
		assertEquals(CMShowWebViewActivity.class.getName(), web.getComponent().getClassName());
		// The first banner carries a link, opened in the web view activity with the full URL on
		// the server.
		assertEquals(server.baseUrl() + "/h/newbie", web.getStringExtra("url"));
		Activity page = launch(CMShowWebViewActivity.class, web);
		assertEquals("新手指南", text(page, R.id.tv_webView_title));

		banner(home, 1).performClick();
		// The second banner opens the details screen of JP1003 instead.
		Activity details = next(home);
		assertTrue(details instanceof CMCompetitiveProDetailsActivity);
		waitUntil("the banner's product", () -> text(details, R.id.tv_productname).equals(server.product("JP1003").productName));
	}

	@Test
	public void listShowsProductsAndReloadsWhenACountdownEnds() {
		// Both are static and outlive a test, so they are emptied to start as a fresh process
		// would.
		CMDataSaver.mRemainTimeMap.clear();   // a fresh app process: no countdown saved, no server time yet
		CMCompetitiveProListActivity.serverTime = null;
		State.Product soon = server.product("SB2010");
		// If SB2010 starts at 1,000,000 ms and the server's now is 900,000, the shift is 80,000,
		// and the server clock then reads 980,000, which is 20 s before the start.
		long shift = soon.startTime - server.state().now() - 20000;   // SB2010 starts 20 s from now on the server's clock
		server.advanceClock(shift);
		try {
			Intent intent = new Intent(context(), CMCompetitiveProListActivity.class).putExtra("productType", "sanbiao");
			CMCompetitiveProListActivity list = launch(CMCompetitiveProListActivity.class, intent);
			waitUntil("the server time", () -> CMCompetitiveProListActivity.serverTime != null);
			waitUntil("the 散标 rows", () -> row(list, soon.productName) != null);
			assertEquals("散标投资", text(list, R.id.tv_navigation_title));
			View row = row(list, soon.productName);
			assertEquals("未开始", ((TextView) row.findViewById(R.id.productStatus)).getText().toString());
			// Under a minute remains, so hours and minutes are both zero.
			assertTrue(((TextView) row.findViewById(R.id.tv_time)).getText().toString().startsWith("00小时00分"));

			server.advanceClock(20000);
			// The server clock passes the start while the main looper's fake clock runs 20 s,
			// letting the countdown fire and request the list again.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));   // the countdown ends: the list is requested again
			waitUntil("the reloaded row", () -> {
				View r = row(list, soon.productName);
				return r != null && r.findViewById(R.id.tv_maycast).getVisibility() == View.VISIBLE;
			});
			assertEquals("投标中", server.status(soon.productCode));
		} finally {
			// Winds the server clock back by both shifts, even when an assertion fails.
			server.advanceClock(-shift - 20000);
		}
	}

	@Test
	public void detailsShowTheProductAndTheBalance() {
		State.User user = loggedIn();
		server.credit(user.loginName, 5000);
		State.Product p = server.product("SB2002");
		CMCompetitiveProDetailsActivity details = details(p.productCode);
		// The balance arrives after the product, so it is what is awaited.
		waitUntil("the balance", () -> text(details, R.id.tv_account_balance_value).equals("5000.00"));
		assertEquals(p.productName, text(details, R.id.tv_productname));
		assertEquals(String.valueOf(p.total), text(details, R.id.tv_saleamount_value));
		assertEquals(String.valueOf(p.surplus), text(details, R.id.tv_maycast_money_value));
		assertEquals(p.investmentCycle + "个月", text(details, R.id.tv_repaymentperiod_value));
		assertEquals(p.repaymentType, text(details, R.id.tv_profitmode_value));
		assertEquals(p.borrower, text(details, R.id.tv_collectionnum));
		assertEquals("疯抢中", text(details, R.id.tv_state));
		assertEquals(View.VISIBLE, details.findViewById(R.id.rl_invest).getVisibility());

		// with no network the first load fails; once it is back, 重新加载 loads the product
		ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo mobile = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		// For the second launch the mobile network is reported down and the server address cannot
		// be reached; finally restores both before the reload click.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		System.setProperty("cm.server", "http://[no-network]");
		CMCompetitiveProDetailsActivity offline;
		try {
			offline = launch(CMCompetitiveProDetailsActivity.class, details.getIntent());
			settle();
			// This view is visible after the failed first load.
			assertEquals(View.VISIBLE, offline.findViewById(R.id.rl_prodcutdetail).getVisibility());
		} finally {
			System.setProperty("cm.server", server.baseUrl());
			shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		}
		// The network and the URL are back, so the reload click reaches the server.
		click(offline, R.id.tv_productdetail_reload);
		waitUntil("the reloaded details", () -> text(offline, R.id.tv_productname).equals(p.productName));
	}

	@Test
	public void expectedReturnFollowsTheAmountTyped() {
		CMCompetitiveProDetailsActivity details = details("JP1002");   // 8% 6 months 利益复投
		type(details, R.id.ed_investment_amount, "10000");
		// Matches monthly compounding of the amount: 10000 × (1 + 0.08 / 12)^6 − 10000 ≈ 406.73.
		assertEquals("406.73", text(details, R.id.tv_expected_return_value));
		// A typed '.' is refused, leaving the field and the result unchanged.
		key(details, R.id.ed_investment_amount, KeyEvent.KEYCODE_PERIOD);   // whole yuan: the field takes no "."
		assertEquals("10000", text(details, R.id.ed_investment_amount));
		type(details, R.id.ed_investment_amount, "");
		// An empty field gives a return of 0.00.
		assertEquals("0.00", text(details, R.id.tv_expected_return_value));

		// The amount is 1000 over what is left to invest, so the screen alerts and empties the
		// field.
		type(details, R.id.ed_investment_amount, String.valueOf(server.product("JP1002").surplus + 1000));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("投资金额不能大于可投金额", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("", text(details, R.id.ed_investment_amount));
	}

	@Test
	public void favouriteAndUnfavourite() {
		State.User user = loggedIn();
		CMCompetitiveProDetailsActivity details = details("JP1004");
		// Read before the click, so the server's count can be checked to move by exactly one each
		// way.
		int before = server.product("JP1004").collectCount;
		click(details, R.id.iv_collection);
		waitUntil("收藏成功", () -> "收藏成功".equals(toast()));
		assertEquals(List.of("JP1004"), server.favourites(user.loginName));
		assertEquals(before + 1, server.product("JP1004").collectCount);
		// The screen fetches the product again after favouriting; its private field bean is read
		// by reflection to see isCollect turn to 1.
		waitUntil("the detail fetched again with isCollect set", () -> "1".equals(
				((CMProductInfoDetailBean) ReflectionHelpers.getField(details, "bean")).data.productInfoDetail.isCollect));

		click(details, R.id.iv_collection);
		waitUntil("取消收藏成功", () -> "取消收藏成功".equals(toast()));
		assertTrue(server.favourites(user.loginName).isEmpty());
		assertEquals(before, server.product("JP1004").collectCount);
	}

	@Test
	public void newProductReminderOnAndOff() throws Exception {
		List<String> tags = PushAgent.getInstance(context()).getTagManager().list();
		// Push tags persist between tests, so all are removed to start with none.
		PushAgent.getInstance(context()).getTagManager().delete(tags.toArray(new String[0]));   // a fresh device
		CMHomeActivity home = launch(CMHomeActivity.class);
		View remind = home.findViewById(R.id.rl_add_reminder_competitive);
		remind.performClick();
		// The button's state shows only in its background drawable, compared by the resource it
		// was made from.
		waitUntil("the reminder on", () -> background(remind) == R.drawable.home_isaddremind);
		// Turning the Home reminder on adds exactly the JingPinRemind tag.
		assertEquals(List.of("JingPinRemind"), PushAgent.getInstance(context()).getTagManager().list());
		remind.performClick();
		waitUntil("the reminder off", () -> background(remind) == R.drawable.home_addremind);
		assertTrue(PushAgent.getInstance(context()).getTagManager().list().isEmpty());

		// JP1010 has not started, so its details screen offers the reminder row.
		CMCompetitiveProDetailsActivity details = details("JP1010");   // not started: the remind row shows
		waitUntil("the remind row", () -> details.findViewById(R.id.rl_adremind).getVisibility() == View.VISIBLE
				&& text(details, R.id.tv_addremind).equals("新标提醒"));
		click(details, R.id.rl_adremind);
		waitUntil("取消提醒", () -> text(details, R.id.tv_addremind).equals("取消提醒"));
		// The details screen's reminder sets the same JingPinRemind tag as the Home button.
		assertEquals(List.of("JingPinRemind"), PushAgent.getInstance(context()).getTagManager().list());
	}

	@Test
	public void loggedOutFavouriteAndPushOffReminderOnlyExplain() throws Exception {
		CMCompetitiveProDetailsActivity details = details("JP1004");
		click(details, R.id.iv_collection);
		AlertDialog login = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("还未登录,去登录?", shadowOf(login).getMessage().toString());
		// In this dialog the negative button is the one that leads to the login screen.
		login.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(CMLogonActivity.class.getName(), nextIntent(details).getComponent().getClassName());

		// With push turned off in the PUSH preferences, the Home reminder only shows a prompt.
		context().getSharedPreferences("PUSH", Context.MODE_PRIVATE).edit().putBoolean("IsPush", false).commit();
		CMHomeActivity home = launch(CMHomeActivity.class);
		click(home, R.id.rl_add_reminder_bulk);
		assertEquals("请前往更多页面开启推送", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Settling lets any late reply run, so the assertion shows the tag was never added.
		settle();
		assertFalse(PushAgent.getInstance(context()).getTagManager().list().contains("SanBiaoRemind"));
	}

	private static CMCompetitiveProDetailsActivity details(String code) {
		// productType is empty; only productCode picks the product.
		Intent intent = new Intent(context(), CMCompetitiveProDetailsActivity.class).putExtra("productType", "")
				.putExtra("productCode", code);
		CMCompetitiveProDetailsActivity details = launch(CMCompetitiveProDetailsActivity.class, intent);
		waitUntil("the details of " + code, () -> text(details, R.id.tv_productname).equals(server.product(code).productName));
		return details;
	}

	private static ViewPager banners(Activity home) {
		return (ViewPager) home.findViewById(R.id.viewpager);
	}

	private static View banner(Activity home, int position) {
		// Relies on each banner page having a view id equal to its position.
		View page = banners(home).findViewById(position);
		assertNotNull("banner " + position, page);
		return page;
	}

	/** Lets the host draw a frame (lists bind their rows, pagers add their pages). */
	private static void layout(Activity activity) {
		// 50 ms of the fake clock lets the queued layout and frame work run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
	}

	/** The row of the named product, scrolled into view as a user would, or null. */
	private static View row(Activity list, String name) {
		layout(list);
		ListView view = (ListView) list.findViewById(R.id.listView);
		// The adapter stays null until the list reply arrives; the loop then finds the item by
		// name.
		for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
			if (((CMProductInfosBean.Data.ProductInfo) view.getAdapter().getItem(i)).productName.equals(name)) {
				// A ListView has child views only for visible rows, so an off-screen row is
				// scrolled to and laid out first.
				if (i < view.getFirstVisiblePosition() || i > view.getLastVisiblePosition()) {
					view.setSelection(i);
					layout(list);
				}
				// Child indexes start at the first visible row: item 12 with row 10 at the top is
				// child 2.
				return view.getChildAt(i - view.getFirstVisiblePosition());
			}
		}
		// Null lets waitUntil poll again.
		return null;
	}

	private static int background(View view) {
		shadowOf(Looper.getMainLooper()).idle();
		// 0 when no background is set; otherwise the resource id the drawable was loaded from.
		return view.getBackground() == null ? 0 : shadowOf(view.getBackground()).getCreatedFromResId();
	}
}
