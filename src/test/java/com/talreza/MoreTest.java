/*
 * Robolectric tests for the More tab and for the personal-information and notice screens reached
 * from the My tab, driving real activities against the server object inherited from AppTest. Each
 * test seeds server records or shared preferences first, opens a screen through the same taps a
 * user makes (more, fromMy), then waits on asynchronous replies with waitUntil before asserting on
 * views, toasts, preferences and what the server stored. Alert dialogs are looked up as
 * Robolectric's latest one and answered through press, which idles the main looper so the button's
 * posted work has run before the next assertion. Pulls and gesture patterns are sent as hand-built
 * MotionEvent sequences by pullUp and draw.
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
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;

import com.talreza.activity.CMAboutYunqiandaiActivity;
import com.talreza.activity.CMFeedBackActivity;
import com.talreza.activity.CMGestureLoginActivity;
import com.talreza.activity.CMMainActivity;
import com.talreza.activity.CMNewBodyGuideActivity;
import com.talreza.activity.CMNoticeActivity;
import com.talreza.activity.CMPersonalInformationActivity;
import com.talreza.activity.CMShowWebViewActivity;
import com.talreza.util.MD5Util;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import server.State;

/** Personal information, notices, feedback, push and privacy settings, about, the feature guide replay. */
public class MoreTest extends AppTest {

	/** The MORE tab of the main screen, as the user reaches it. */
	private static Activity more() {
		// Launches the main screen and switches to its MORE tab through the inherited tab helper,
		// so the tab is reached as a user reaches it rather than started on its own.
		return tab(launch(CMMainActivity.class), "MORE");
	}

	/** The screen a row of the My tab opens. */
	private static Activity fromMy(int id) {
		// Goes through the MY tab and returns whatever activity the row's click starts, as
		// reported by next; callers cast the result, so a row that opens some other screen fails
		// with a ClassCastException.
		Activity my = tab(launch(CMMainActivity.class), "MY");
		click(my, id);
		return next(my);
	}

	/** Waits for an alert dialog with that message and returns it. */
	private static AlertDialog dialog(String message) {
		// Polls until a latest alert dialog exists and its message equals the text; String.valueOf
		// turns a null message into "null", so a dialog without a message never matches instead of
		// throwing.
		waitUntil("a dialog \"" + message + "\"", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/**
	 * Clicks one of the dialog's buttons (a DialogInterface.BUTTON_* constant) and then idles the
	 * main looper, so whatever the click posted has run before the caller asserts on it.
	 */
	private static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Text of the spinner's selected item; throws if the spinner has no selection, since
	 * getSelectedItem is then null.
	 */
	private static String selected(Activity activity, int id) {
		return ((Spinner) activity.findViewById(id)).getSelectedItem().toString();
	}

	/**
	 * Covers reading the profile, the unbound-mail prompt, editing and saving every editable
	 * field, reading it all back on a fresh launch, and refusing an address that holds a special
	 * character.
	 */
	@Test
	public void viewEditAndSavePersonalInformation() {
		State.User user = loggedIn();
		// The profile is seeded on the server before the screen opens, so the screen's first load
		// has to show these values.
		server.user(user.loginName).realName = "张三";
		server.user(user.loginName).idCard = "110101199001011234";
		server.user(user.loginName).info.put("Sex", "1");
		CMPersonalInformationActivity info = (CMPersonalInformationActivity) fromMy(R.id.ll_myinfo);
		// Waiting on both the phone number and sex position 1 ensures the replies filling both
		// groups of fields have arrived before the assertions below read either group.
		waitUntil("the security and personal info", () -> text(info, R.id.tv_telnum).equals(user.phone)
				&& ((Spinner) info.findViewById(R.id.sp_sex)).getSelectedItemPosition() == 1);
		assertEquals(user.nickName, text(info, R.id.tv_nickname));
		assertEquals("张三", text(info, R.id.tv_realname));
		assertEquals("110101199001011234", text(info, R.id.tv_usercard));
		// A tap on the mail row while the server has no mail for the user shows the binding
		// prompt; its negative button only closes it.
		click(info, R.id.tv_mail);
		press(dialog("您的邮箱还未进行绑定,请前往云钱袋官网进行绑定"), DialogInterface.BUTTON_NEGATIVE);

		((Spinner) info.findViewById(R.id.sp_sex)).setSelection(2);
		((Spinner) info.findViewById(R.id.sp_highest_degree)).setSelection(3);
		((Spinner) info.findViewById(R.id.sp_monthly_income)).setSelection(2);
		type(info, R.id.ed_address, "北京市朝阳区");
		type(info, R.id.ed_position, "工程师");
		// The birth field is opened with a bare ACTION_DOWN touch instead of a click, and the
		// date-picker dialog it shows is then taken as the latest alert dialog.
		long now = SystemClock.uptimeMillis();
		info.findViewById(R.id.tv_birth).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) picker.findViewById(R.id.datePicker)).updateDate(1990, 0, 5);
		// DatePicker months are zero-based, so updateDate(1990, 0, 5) picks 5 January and the
		// field shows 1990-01-05 after the positive button.
		press(picker, DialogInterface.BUTTON_POSITIVE);
		assertEquals("1990-01-05", text(info, R.id.tv_birth));

		// Saving is asynchronous; the 保存成功 toast marks the reply, and only after it are the server
		// fields checked.
		click(info, R.id.tv_save);
		waitUntil("保存成功", () -> "保存成功".equals(toast()));
		// Spinner positions are saved as server values, not as display text: sex position 2
		// becomes "2", degree position 3 becomes 本科, income position 2 becomes 5000.00 while the
		// spinner reads back 2000-5000元. Keys such as Addres and Positionid are the server's own
		// spellings.
		State.User saved = server.user(user.loginName);
		assertEquals("2", saved.info.get("Sex"));
		assertEquals("1990-01-05", saved.info.get("Birth"));
		assertEquals("本科", saved.info.get("Education"));
		assertEquals("北京市朝阳区", saved.info.get("Addres"));
		assertEquals("工程师", saved.info.get("Positionid"));
		assertEquals("5000.00", saved.info.get("Income"));

		// A second launch reads everything back from the server, so this checks what was saved and
		// not just the widgets edited above.
		CMPersonalInformationActivity again = launch(CMPersonalInformationActivity.class);
		waitUntil("the stored info", () -> text(again, R.id.ed_position).equals("工程师"));
		assertEquals("男", selected(again, R.id.sp_sex));
		assertEquals("2000-5000元", selected(again, R.id.sp_monthly_income));
		assertEquals("1990-01-05", text(again, R.id.tv_birth));

		// A slash counts as a special character: the save is refused with a toast straight away,
		// and the server keeps the address saved earlier.
		type(again, R.id.ed_address, "北京/朝阳");
		click(again, R.id.ll_savepersonlinfo);
		assertEquals("请勿输入特殊符号！", toast());
		assertEquals("北京市朝阳区", server.user(user.loginName).info.get("Addres"));
	}

	/**
	 * An empty ID number on the server leaves the ID field empty while the real name still shows.
	 */
	@Test
	public void realNameWithoutAnIdNumber() {
		State.User user = loggedIn();
		server.user(user.loginName).realName = "张三";
		server.user(user.loginName).idCard = "";
		Activity info = launch(CMPersonalInformationActivity.class);
		waitUntil("the real name", () -> text(info, R.id.tv_realname).equals("张三"));
		assertEquals("", text(info, R.id.tv_usercard));
	}

	/**
	 * Notices come ten to a page, with the total and unread counters both starting at the server's
	 * count for the user; reading one marks it read on the server and expands its content, and
	 * pulling up loads further pages until a toast says all is loaded.
	 */
	@Test
	public void listNoticesAndReadOne() {
		State.User user = loggedIn();
		// Both values are taken from the server before the screen opens; index 0 of noticesOf is
		// the notice the first row must show.
		int total = server.state().noticesOf(user).size();
		State.Notice newest = server.state().noticesOf(user).get(0);
		CMNoticeActivity notices = (CMNoticeActivity) fromMy(R.id.tv_notice);
		ListView list = (ListView) notices.findViewById(R.id.lv_notice);
		waitUntil("the notice list", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// Page one holds at most ten rows: with 13 notices it shows 10, with 4 it shows 4.
		assertEquals(Math.min(10, total), list.getAdapter().getCount());
		assertEquals(String.valueOf(total), text(notices, R.id.tv_notice_num));
		assertEquals(String.valueOf(total), text(notices, R.id.tv_notice_unread));
		// getView with a null convertView builds a fresh row from the adapter's data at that
		// moment, which is why the row is built again after the click.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals(newest.theme, ((android.widget.TextView) row.findViewById(R.id.tv_theme)).getText().toString());
		assertEquals(View.GONE, row.findViewById(R.id.tv_details_content).getVisibility());

		// The item click marks the notice read: the unread counter drops by exactly one and the
		// server records its id in readNotices.
		list.performItemClick(row, 0, 0);
		waitUntil("the unread count to drop", () -> text(notices, R.id.tv_notice_unread).equals(String.valueOf(total - 1)));
		row = list.getAdapter().getView(0, null, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.tv_details_content).getVisibility());
		assertEquals(newest.content, ((android.widget.TextView) row.findViewById(R.id.tv_details_content)).getText().toString());
		assertTrue(server.user(user.loginName).readNotices.contains(newest.id));

		// The first pull-up brings the list to min(20, total); the second, with nothing left, only
		// shows the 已经加载全部内容 toast, so this test expects at most twenty notices.
		pullUp(notices.findViewById(R.id.pull_notice_scrollview));
		waitUntil("the next page", () -> list.getAdapter().getCount() == Math.min(20, total));
		pullUp(notices.findViewById(R.id.pull_notice_scrollview));
		assertEquals("已经加载全部内容", toast());
	}

	/** Scrolls to the bottom, then pulls up with a finger and lets go. */
	@SuppressWarnings("unchecked")
	private static void pullUp(View pull) {
		// Advances the main looper 50 ms before the gesture, so delayed work already posted on it
		// has run first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		ScrollView scroll = ((PullToRefreshBase<ScrollView>) pull).getRefreshableView();
		// Scrolling the inner ScrollView by its content height puts it at the bottom, since the
		// library starts a pull-up only from the end of the content.
		scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
		long t = SystemClock.uptimeMillis();
		// Events start at mid-height; for a 600 px tall view the offsets below give y values 300,
		// 250, 200, -700 and -700.
		float y = pull.getHeight() / 2f;
		float[] ys = { y, y - 50, y - 100, y - 1000, y - 1000 };   // down, past the slop, a short pull, a long one, up
		for (int i = 0; i < ys.length; i++) {
			// The first event is ACTION_DOWN, the last ACTION_UP and those between ACTION_MOVE;
			// all share downTime t, are 20 ms apart and sit at x = 10.
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20L, action, 10, ys[i], 0));
		}
		// Idling after the release lets the main looper run what the release posted, so callers
		// can wait on the new page.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Feedback passes two checks before any request: missing content gives 请输入反馈内容 and a # gives
	 * 请勿输入特殊符号！. Only then does a submit reach the server, which stores contact and content joined
	 * by |, and the screen finishes.
	 */
	@Test
	public void sendFeedbackFromMore() {
		Activity more = more();
		click(more, R.id.rl_feedback);
		Activity feedback = next(more);
		assertTrue(feedback instanceof CMFeedBackActivity);

		type(feedback, R.id.ed_contactway, "13800001111");
		click(feedback, R.id.ll_submit);
		assertEquals("请输入反馈内容", toast());
		type(feedback, R.id.ed_feedback_contents, "利率#太低");
		click(feedback, R.id.ll_submit);
		assertEquals("请勿输入特殊符号！", toast());

		type(feedback, R.id.ed_feedback_contents, "希望增加夜间模式");
		click(feedback, R.id.ll_submit);
		waitUntil("反馈成功", () -> "反馈成功".equals(toast()));
		assertTrue(feedback.isFinishing());
		assertTrue(server.state().feedbacks.toString(), server.state().feedbacks.contains("13800001111|希望增加夜间模式"));
	}

	/**
	 * Push and privacy switches write shared preferences directly: push under PUSH/IsPush, privacy
	 * under PRIVACY keyed by the user's uid. Turning privacy off while a gesture lock is stored
	 * first requires drawing the pattern.
	 */
	@Test
	public void togglePushAndPrivacyOnMore() throws Exception {
		State.User user = loggedIn();
		Activity more = more();
		Context context = context();
		click(more, R.id.iv_push);
		// Each assertion reads with the opposite default, so it fails both when the value is wrong
		// and when the key was never written.
		assertFalse(context.getSharedPreferences("PUSH", Context.MODE_PRIVATE).getBoolean("IsPush", true));
		click(more, R.id.iv_push);
		assertTrue(context.getSharedPreferences("PUSH", Context.MODE_PRIVATE).getBoolean("IsPush", false));

		click(more, R.id.iv_privacy);
		assertTrue(context.getSharedPreferences("PRIVACY", Context.MODE_PRIVATE).getBoolean(user.uid, false));
		click(more, R.id.iv_privacy);
		assertFalse(context.getSharedPreferences("PRIVACY", Context.MODE_PRIVATE).getBoolean(user.uid, true));

		// Privacy is on again here; the gesture lock is then stored in a preferences file named by
		// MD5Util.getMD5String of the uid, holding the pattern 14789 passed through the same
		// method and isOpen true.
		click(more, R.id.iv_privacy);
		context.getSharedPreferences(MD5Util.getMD5String(user.uid), Context.MODE_PRIVATE).edit()
				.putString("password", MD5Util.getMD5String("14789")).putBoolean("isOpen", true).commit();
		// With the lock open, turning privacy off starts CMGestureLoginActivity and leaves the
		// flag true until the pattern is drawn; drawing the stored pattern finishes that screen
		// and clears the flag.
		click(more, R.id.iv_privacy);
		Activity lock = next(more);
		assertTrue(lock instanceof CMGestureLoginActivity);
		assertTrue(context.getSharedPreferences("PRIVACY", Context.MODE_PRIVATE).getBoolean(user.uid, false));
		draw(lock, "14789");
		assertTrue(lock.isFinishing());
		assertFalse(context.getSharedPreferences("PRIVACY", Context.MODE_PRIVATE).getBoolean(user.uid, true));
	}

	/** Draws a pattern ('1'..'9', row by row) on the gesture pad and lifts the finger. */
	private static void draw(Activity activity, String pattern) {
		View pad = activity.findViewById(R.id.gestureLockView_pwd);
		// Measuring and laying out explicitly gives the pad a known 600 by 600 px size, a 3 by 3
		// grid of 200 px cells, which the coordinates below depend on.
		pad.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
		pad.layout(0, 0, 600, 600);
		long t = SystemClock.uptimeMillis();
		// The loop runs length + 1 times: the extra pass reuses the last digit for ACTION_UP, so
		// "14789" sends DOWN at 1, MOVEs through 4, 7, 8 and 9, and UP again at 9. An empty
		// pattern fails at charAt(-1).
		for (int i = 0; i <= pattern.length(); i++) {
			int n = pattern.charAt(Math.min(i, pattern.length() - 1)) - '1';
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == pattern.length() ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			// Each touch lands on a cell centre: '5' is index 4, column 4 % 3 = 1, row 4 / 3 = 1,
			// so the point is (1.5 * 200, 1.5 * 200) = (300, 300).
			pad.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20L, action, (n % 3 + 0.5f) * 200, (n / 3 + 0.5f) * 200, 0));
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Without a logged-in user the privacy switch asks for a login; accepting opens
	 * CMLogonActivity and no PRIVACY preference is written at all.
	 */
	@Test
	public void privacyAsksForALoginFirst() {
		Activity more = more();
		click(more, R.id.iv_privacy);
		press(dialog("登录后，可享受隐私设置服务"), DialogInterface.BUTTON_POSITIVE);
		assertEquals("com.talreza.activity.CMLogonActivity", nextIntent(more).getComponent().getClassName());
		assertTrue(context().getSharedPreferences("PRIVACY", Context.MODE_PRIVATE).getAll().isEmpty());
	}


	/**
	 * The about screen shows the version name, answers an update check with a dialog, opens the
	 * safety page in the in-app web view, and turns the phone dialog's positive button into an
	 * ACTION_CALL intent.
	 */
	@Test
	public void aboutShowsVersionChecksUpdateOpensSafetyAndCalls() {
		Activity more = more();
		click(more, R.id.rl_talreza);
		Activity about = next(more);
		assertTrue(about instanceof CMAboutYunqiandaiActivity);
		assertEquals("V1.1.2", text(about, R.id.tv_versionName));

		click(about, R.id.rl_checkforupdate);
		press(dialog("当前已经是最新版本"), DialogInterface.BUTTON_POSITIVE);

		click(about, R.id.rl_safety);
		Activity web = next(about);
		assertTrue(web instanceof CMShowWebViewActivity);
		assertEquals("安全保障", text(web, R.id.tv_webView_title));
		// Robolectric's WebView shadow records the last URL loaded, so this checks what the web
		// screen was asked to load, without any network fetch.
		assertEquals("http://m.lending.example/h/safety.html",
				shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

		click(about, R.id.rl_phone);
		press(dialog("恭候您的致电:400-123-4567"), DialogInterface.BUTTON_POSITIVE);
		Intent call = nextIntent(about);
		assertEquals(Intent.ACTION_CALL, call.getAction());
		// The tel: URI carries the digits without the dashes the dialog shows.
		assertEquals("tel:4001234567", call.getData().toString());

		// The More screen is still usable after the about screen was started over it, and its row
		// gives the same dialog.
		click(more, R.id.rl_checkforupdate);   // More's own 检查更新 row
		press(dialog("当前已经是最新版本"), DialogInterface.BUTTON_POSITIVE);
	}

	/**
	 * The guide has three pages; among the pages the pager has made, the one whose image has a
	 * click listener is kept, and tapping it finishes the guide.
	 */
	@Test
	public void replayTheFeatureGuideFromMore() {
		Activity more = more();
		click(more, R.id.rl_newbieguide);
		Activity guide = next(more);
		assertTrue(guide instanceof CMNewBodyGuideActivity);
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) guide.findViewById(R.id.viewpager);
		assertEquals(3, pager.getAdapter().getCount());
		View last = null;
		// Keeps the last child page whose image answers clicks; the assertNotNull below fails with
		// a message when none does.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i).findViewById(R.id.iv_newbieguide);
			if (page.hasOnClickListeners()) {
				last = page;
			}
		}
		assertNotNull("the last guide page answers a tap", last);
		last.performClick();
		assertTrue(guide.isFinishing());
	}
}
