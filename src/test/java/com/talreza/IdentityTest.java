/*
 * Drives the sign-in screens against the stub server and checks three places: the text and toasts
 * on screen, the app's preferences and what the server recorded. Logins live in the share
 * preferences, and gesture settings live in a preferences file named by the MD5 of the user's uid;
 * share and gesture read them back. draw traces patterns on the gesture pad with real touch
 * events. leave triggers the form checks that run when a field loses focus. Dialogs are awaited
 * and answered with confirm before the next screen is followed.
 */
package com.talreza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.talreza.activity.CMForgetPasswordActivity;
import com.talreza.activity.CMGestureLoginActivity;
import com.talreza.activity.CMGestureSettingActivity;
import com.talreza.activity.CMLogonActivity;
import com.talreza.activity.CMMainActivity;
import com.talreza.activity.CMMoreActivity_rev;
import com.talreza.activity.CMRegisterActivity;
import com.talreza.activity.CMResetPasswordActivity;
import com.talreza.activity.CMSplashActivity;
import com.talreza.util.CMMD5Utils;
import com.talreza.util.MD5Util;
import com.talreza.view.CMGestureLockView;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import server.State;

/** Gesture unlock, register, log in, recover the login password, set a gesture password, log out. */
public class IdentityTest extends AppTest {

	// ---------------- gesture unlock ----------------

	@Test
	public void gestureUnlockFromSplashOpensMainAfterAWrongTry() {
		State.User user = loggedIn();
		// The stored password is the MD5 of the pattern string; 14789 runs down the left column
		// and then across the bottom row.
		gesture(user).edit().putString("password", MD5Util.getMD5String("14789")).putBoolean("isOpen", true).commit();
		// Marks the first run as done, so the splash screen goes on to the gesture lock.
		context().getSharedPreferences("isfirst", Context.MODE_PRIVATE).edit().putBoolean("first", false).commit();
		Activity lock = next(launch(CMSplashActivity.class));
		assertTrue(lock instanceof CMGestureLoginActivity);
		assertEquals(user.nickName, text(lock, R.id.textView_gesture_user));

		draw(lock, "12369");
		// A wrong pattern leaves the lock screen up and counts the failure.
		assertEquals("密码错误1次，请重新绘制", text(lock, R.id.textView_gesture_tip));
		draw(lock, "14789");
		assertEquals("手势密码解锁成功！", toast());
		assertTrue(next(lock) instanceof CMMainActivity);
	}

	@Test
	public void gestureSwitchAccountAndForgotGestureLeadToLogin() {
		State.User user = loggedIn();
		gesture(user).edit().putString("password", MD5Util.getMD5String("1235")).putBoolean("isOpen", true).commit();
		Activity lock = launch(CMGestureLoginActivity.class);
		click(lock, R.id.textView_gesture_userOtherLogin);
		confirm("是否用其他账号登录?", DialogInterface.BUTTON_NEGATIVE);
		// Switching account logs out but leaves the gesture switched on for this user.
		assertFalse(share().getBoolean("isLogin", true));
		assertTrue(gesture(user).getBoolean("isOpen", false));
		Intent login = nextIntent(lock);
		assertEquals(CMLogonActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("intent", login.getStringExtra("log"));

		lock = launch(CMGestureLoginActivity.class);
		click(lock, R.id.textView_gesture_forget);
		confirm("是否重新登录", DialogInterface.BUTTON_NEGATIVE);
		// Forgetting the gesture switches it off instead.
		assertFalse(gesture(user).getBoolean("isOpen", true));
		assertEquals(CMLogonActivity.class.getName(), nextIntent(lock).getComponent().getClassName());
	}

	// ---------------- register ----------------

	@Test
	public void registerWithNamePhoneSmsCodeAndPassword() {
		// Name and phone come from the nanosecond clock, so a rerun does not hit an existing user.
		String name = "reg" + System.nanoTime() % 1000000, phone = "137" + String.format("%08d", System.nanoTime() % 100000000);
		CMRegisterActivity reg = launch(CMRegisterActivity.class);
		type(reg, R.id.ed_username, name);
		// The name check runs when the field loses focus, so the focus is moved on.
		leave(reg, R.id.ed_username);
		waitUntil("the name check", () -> "恭喜您用户名可用".equals(toast()));
		type(reg, R.id.ed_rigiser_telephone, phone);
		click(reg, R.id.tv_register_verificationcode);
		waitUntil("the SMS countdown", () -> text(reg, R.id.tv_register_verificationcode).startsWith("倒计时("));
		// The code the server issued for this phone.
		type(reg, R.id.ed_verificationcode, server.smsCode(phone));
		leave(reg, R.id.ed_verificationcode);
		// The verdict shows as the field's right-hand icon.
		waitUntil("the code check", () -> rightIcon(reg, R.id.ed_verificationcode) == R.drawable.cm_ok);
		type(reg, R.id.ed_register_password, "new_pw99");
		type(reg, R.id.ed_password_confirm, "new_pw99");
		click(reg, R.id.ll_register_submit);

		waitUntil("注册成功", () -> "注册成功".equals(toast()));
		State.User user = server.user(name);
		assertEquals(phone, user.phone);
		// The server's stored hash is compared without regard to case.
		assertTrue(CMMD5Utils.getMD5("new_pw99").equalsIgnoreCase(user.password));
		assertTrue(share().getBoolean("isLogin", false));
		assertEquals(user.uid, share().getString("uid", null));
		assertEquals(CMMD5Utils.getMD5("new_pw99"), share().getString("token", null));
		// After registering, the app goes on to setting a gesture.
		assertEquals(CMGestureSettingActivity.class.getName(), nextIntent(reg).getComponent().getClassName());
	}

	@Test
	public void registerRefusesATakenNameAndAWrongCode() {
		// Registered on the server but not logged in here.
		State.User taken = newUser();
		CMRegisterActivity reg = launch(CMRegisterActivity.class);
		type(reg, R.id.ed_username, taken.loginName);
		leave(reg, R.id.ed_username);
		waitUntil("the name check", () -> "用户名已被注册".equals(text(reg, R.id.tv_register_hideusername)));
		String free = "free" + System.nanoTime() % 1000000;
		type(reg, R.id.ed_username, free);
		leave(reg, R.id.ed_username);
		waitUntil("the name check", () -> "恭喜您用户名可用".equals(toast()));
		type(reg, R.id.ed_rigiser_telephone, "13600000001");
		// A code the server never sent.
		type(reg, R.id.ed_verificationcode, "000000");
		leave(reg, R.id.ed_verificationcode);
		waitUntil("the code check", () -> rightIcon(reg, R.id.ed_verificationcode) == R.drawable.cm_notok);
		type(reg, R.id.ed_register_password, "new_pw99");
		type(reg, R.id.ed_password_confirm, "new_pw99");
		click(reg, R.id.ll_register_submit);
		// The submit is refused on screen, so neither the name nor the phone reaches the server.
		assertEquals("请输入正确的验证码", text(reg, R.id.tv_register_hideverificationcode));
		assertEquals(null, server.user(free));
		assertEquals(null, server.state().byPhone("13600000001"));
	}

	@Test
	public void registerTellsWhenTheCodeOrTheRegistrationDoesNotGoThrough() {
		String name = "off" + System.nanoTime() % 1000000, phone = "138" + String.format("%08d", System.nanoTime() % 100000000);
		CMRegisterActivity reg = launch(CMRegisterActivity.class);
		type(reg, R.id.ed_username, name);
		leave(reg, R.id.ed_username);
		waitUntil("the name check", () -> "恭喜您用户名可用".equals(toast()));
		type(reg, R.id.ed_rigiser_telephone, phone);
		// Only the first send click is offline; the retry after it goes through.
		offline(() -> click(reg, R.id.tv_register_verificationcode));
		waitUntil("发送验证码失败", () -> "发送验证码失败".equals(toast()));
		click(reg, R.id.tv_register_verificationcode);
		waitUntil("the SMS countdown", () -> text(reg, R.id.tv_register_verificationcode).startsWith("倒计时("));
		type(reg, R.id.ed_verificationcode, server.smsCode(phone));
		leave(reg, R.id.ed_verificationcode);
		waitUntil("the code check", () -> rightIcon(reg, R.id.ed_verificationcode) == R.drawable.cm_ok);
		type(reg, R.id.ed_register_password, "new_pw99");
		type(reg, R.id.ed_password_confirm, "new_pw99");
		// The server is unreachable during submit, so no user exists afterwards.
		offline(() -> click(reg, R.id.ll_register_submit));
		waitUntil("注册失败", () -> "注册失败".equals(toast()));
		assertEquals(null, server.user(name));
	}

	// ---------------- log in ----------------

	@Test
	public void logInWithNameAndPasswordThenSetGesture() {
		State.User user = newUser();
		CMLogonActivity login = launch(CMLogonActivity.class);
		type(login, R.id.ed_login_username, user.loginName);
		type(login, R.id.ed_login_password, "wrong_pw1");
		click(login, R.id.ll_login_logon);
		// The wrong-password dialog appears after the reply; its positive button empties the
		// password field.
		AlertDialog wrong = waitForDialog();
		assertEquals("密码错误", shadowOf(wrong).getMessage().toString());
		wrong.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", text(login, R.id.ed_login_password));

		// The name is typed again before the second try.
		type(login, R.id.ed_login_username, user.loginName);
		type(login, R.id.ed_login_password, PASSWORD);
		click(login, R.id.ll_login_logon);
		waitUntil("登录成功", () -> "登录成功".equals(toast()));
		assertEquals(user.uid, share().getString("uid", null));
		assertEquals(user.nickName, share().getString("username", null));
		assertEquals(CMMD5Utils.getMD5(PASSWORD), share().getString("token", null));
		assertTrue(share().getBoolean("isLogin", false));
		// Logging in sends the device model, which the server stores.
		assertEquals(Build.MODEL, server.user(user.loginName).deviceModel);
		assertEquals(CMGestureSettingActivity.class.getName(), nextIntent(login).getComponent().getClassName());
		// The login screen finishes itself once it moves on.
		assertTrue(login.isFinishing());
	}

	@Test
	public void logInTellsWhenTheServerCannotBeReached() {
		State.User user = newUser();
		CMLogonActivity login = launch(CMLogonActivity.class);
		type(login, R.id.ed_login_username, user.loginName);
		type(login, R.id.ed_login_password, PASSWORD);
		offline(() -> click(login, R.id.ll_login_logon));
		waitUntil("登录失败", () -> "登录失败".equals(toast()));
		// A failed login stores nothing.
		assertFalse(share().getBoolean("isLogin", false));
	}

	// ---------------- recover the login password ----------------

	@Test
	public void recoverLoginPasswordBySmsThenLogInWithIt() {
		State.User user = newUser();
		Activity login = launch(CMLogonActivity.class);
		click(login, R.id.tv_forgetpassword);
		Activity forget = next(login);
		assertTrue(forget instanceof CMForgetPasswordActivity);
		type(forget, R.id.ed_forget_username, user.loginName);
		type(forget, R.id.ed_forget_telephone, user.phone);
		click(forget, R.id.tv_forpass_verificationcode);
		// The countdown on the button shows that the SMS request was accepted.
		waitUntil("the SMS countdown", () -> text(forget, R.id.tv_forpass_verificationcode).startsWith("倒计时("));
		type(forget, R.id.ed_verificationcode, server.smsCode(user.phone));
		click(forget, R.id.ll_forget_submit);

		Activity reset = next(forget);
		assertTrue(reset instanceof CMResetPasswordActivity);
		assertEquals("设置密码", text(reset, R.id.navigation_title));
		type(reset, R.id.ed_reset_newpassword, "fresh_pw7");
		type(reset, R.id.ed_reset_confirmnewpassword, "fresh_pw7");
		click(reset, R.id.ll_reset_submit);
		Activity again = next(reset);
		assertTrue(again instanceof CMLogonActivity);
		// The login screen opens with the recovered name already filled in.
		assertEquals(user.loginName, text(again, R.id.ed_login_username));
		assertTrue(CMMD5Utils.getMD5("fresh_pw7").equalsIgnoreCase(server.user(user.loginName).password));
	}

	@Test
	public void recoverRefusesAPhoneThatIsNotTheUsers() {
		State.User user = newUser();
		Activity forget = launch(CMForgetPasswordActivity.class);
		type(forget, R.id.ed_forget_username, user.loginName);
		type(forget, R.id.ed_forget_telephone, "13500000002");
		click(forget, R.id.tv_forpass_verificationcode);
		// Name and phone do not match, and the dialog's positive button clears only the phone.
		confirm("用户名与手机号不匹配", DialogInterface.BUTTON_POSITIVE);
		assertEquals("", text(forget, R.id.ed_forget_telephone));
		assertEquals(user.loginName, text(forget, R.id.ed_forget_username));
		// No code was issued for the user's real phone either.
		assertEquals(null, server.smsCode(user.phone));
	}

	// ---------------- set a gesture password ----------------

	@Test
	public void setGesturePasswordByDrawingItTwice() {
		State.User user = loggedIn();
		Intent intent = new Intent(context(), CMGestureSettingActivity.class).putExtra("log", "intent");
		Activity set = launch(CMGestureSettingActivity.class, intent);
		assertEquals(user.nickName + "，设置手势密码", text(set, R.id.textView_gesture_user));
		// Three points are too few.
		draw(set, "123");
		assertEquals("至少连接4个点，请重新绘制", text(set, R.id.textView_gesture_info));
		draw(set, "2589");
		assertEquals("请再次绘制解锁图案", text(set, R.id.textView_gesture_info));
		// A different second drawing sends the screen back to the first step, so the next drawing
		// starts over.
		draw(set, "2587");
		assertEquals("与上次绘制不一样，请重试", text(set, R.id.textView_gesture_info));
		draw(set, "2589");
		assertEquals("请再次绘制解锁图案", text(set, R.id.textView_gesture_info));
		// A matching second drawing saves the MD5 of the pattern and switches the gesture on.
		draw(set, "2589");
		assertEquals(" 设置成功", text(set, R.id.textView_gesture_info));
		assertEquals(MD5Util.getMD5String("2589"), gesture(user).getString("password", null));
		assertTrue(gesture(user).getBoolean("isOpen", false));
		// The main screen starts after a delay, so 1.5 s of fake clock is run first.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		assertTrue(next(set) instanceof CMMainActivity);
	}

	// ---------------- log out ----------------

	@Test
	public void logOutFromTheMoreTab() {
		State.User user = loggedIn();
		CMMainActivity main = launch(CMMainActivity.class);
		Activity more = tab(main, "MORE");
		assertTrue(more instanceof CMMoreActivity_rev);
		assertEquals(View.VISIBLE, more.findViewById(R.id.tv_cancellation_more).getVisibility());
		// A token is set on the server so that logging out can be seen to clear it.
		server.state().users.get(user.uid).deviceToken = "dev-token";
		click(more, R.id.tv_cancellation_more);
		confirm("您确定要离开云钱袋吗?", DialogInterface.BUTTON_POSITIVE);
		waitUntil("退出成功", () -> "退出成功".equals(toast()));
		assertEquals(View.GONE, more.findViewById(R.id.tv_cancellation_more).getVisibility());
		assertFalse(share().getBoolean("isLogin", true));
		// Logging out writes these fixed values rather than removing the keys.
		assertEquals("0", share().getString("uid", null));
		assertEquals("token", share().getString("token", null));
		assertEquals("", server.user(user.loginName).deviceToken);
	}

	// ---------------- helpers ----------------

	private static SharedPreferences share() {
		return context().getSharedPreferences("share", Context.MODE_PRIVATE);
	}

	private static SharedPreferences gesture(State.User user) {
		return context().getSharedPreferences(MD5Util.getMD5String(user.uid), Context.MODE_PRIVATE);
	}

	/** Draws a pattern ('1'..'9', row by row) on the activity's gesture pad, node by node, and lifts the finger. */
	private static void draw(Activity activity, String pattern) {
		CMGestureLockView pad = (CMGestureLockView) activity.findViewById(R.id.gestureLockView_pwd);
		// Robolectric has not laid the pad out here, so it is sized to 600x600 by hand, which
		// makes each cell 200 px.
		if (pad.getWidth() == 0 || pad.getHeight() == 0) {
			pad.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY));
			pad.layout(0, 0, 600, 600);
		}
		long t = SystemClock.uptimeMillis();
		float x = 0, y = 0;
		for (int i = 0; i < pattern.length(); i++) {
			// Node n sits at column n % 3 and row n / 3; '6' gives n = 5 and the centre (500,
			// 300).
			int n = pattern.charAt(i) - '1';
			x = (n % 3 + 0.5f) * pad.getWidth() / 3;
			y = (n / 3 + 0.5f) * pad.getHeight() / 3;
			// Moves jump from centre to centre with no history, so nodes in between are not picked
			// up: 13 selects only 1 and 3.
			touch(pad, t, i, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
		}
		// The lift repeats the last point, which is already selected, so it adds nothing.
		touch(pad, t, pattern.length(), MotionEvent.ACTION_UP, x, y);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void touch(View pad, long down, int step, int action, float x, float y) {
		// All events share one down time and are 20 ms apart.
		MotionEvent event = MotionEvent.obtain(down, down + step * 20L, action, x, y, 0);
		pad.dispatchTouchEvent(event);
		// Returns the event to the pool once it has been dispatched.
		event.recycle();
	}

	/** Moves the focus from a field to the next one, as the user does, so its focus-loss check runs. */
	private static void leave(Activity activity, int id) {
		View field = activity.findViewById(id);
		field.requestFocus();
		// The confirm-password field takes the focus, or the password field when the field being
		// left is the confirm field itself.
		View other = activity.findViewById(R.id.ed_password_confirm);
		if (other == field) {
			other = activity.findViewById(R.id.ed_register_password);
		}
		other.requestFocus();
		// Fails at once if the focus did not move, since the check would then never have run.
		assertFalse(field.hasFocus());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int rightIcon(Activity activity, int id) {
		// Index 2 of the compound drawables is the right-hand one.
		android.graphics.drawable.Drawable right = ((TextView) activity.findViewById(id)).getCompoundDrawables()[2];
		return right == null ? 0 : shadowOf(right).getCreatedFromResId();
	}

	private static AlertDialog waitForDialog() {
		// Waits until a dialog exists and is showing, then returns that latest one.
		waitUntil("a dialog", () -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Checks the latest dialog's message and presses one of its buttons. */
	private static void confirm(String message, int button) {
		AlertDialog dialog = waitForDialog();
		assertEquals(message, shadowOf(dialog).getMessage().toString());
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
