/*
 * Drives the security screens end to end against the stub server that the shared base runs. Each
 * test logs in, opens a screen, types into its fields and presses its buttons. It then checks two
 * things: what the screen shows, and what the server stored for that user. Dialogs are answered
 * through answer, which also runs the main looper so the click handlers take effect before the
 * next assertion. Server state is read and sometimes written directly through server.user, to set
 * up cases such as an existing trade password.
 */
package com.talreza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talreza.activity.CMChangePasswordActivity;
import com.talreza.activity.CMForgetDealPassActivity;
import com.talreza.activity.CMRealNameAuthenticationActivity;
import com.talreza.activity.CMResetPasswordActivity;
import com.talreza.activity.CMSafetyInformationActivity;
import com.talreza.activity.CMSetDealPasswordActivity;
import com.talreza.util.CMMD5Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import server.State;

/** Trade password, password changes, trade password reset by SMS, real-name authentication, security center. */
public class SecurityTest extends AppTest {

	/** The security center as the My tab opens it, with the server's reply shown. */
	private static CMSafetyInformationActivity safety(State.User user) {
		CMSafetyInformationActivity safety = launch(CMSafetyInformationActivity.class);
		// The bound phone number only appears once the server's reply has been applied, so waiting
		// for it keeps later reads from seeing the empty layout.
		waitUntil("the security info", () -> text(safety, R.id.tv_bindphone_num).equals(user.phone));
		return safety;
	}

	/** Waits for an alert dialog with that message, then presses its button. */
	private static void answer(String message) {
		// Matches on the message of the latest dialog, so an earlier dialog still showing does not
		// satisfy the wait.
		waitUntil("a dialog \"" + message + "\"", () -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The positive button is pressed when it exists and is visible; otherwise the negative one
		// is, which covers dialogs that show only one button.
		int button = dialog.getButton(DialogInterface.BUTTON_POSITIVE) != null
				&& dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == android.view.View.VISIBLE
						? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE;
		dialog.getButton(button).performClick();
		// Idling the main looper runs whatever the click posted, such as finishing the activity,
		// before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void setTradePasswordFromTheSecurityCenter() {
		State.User user = loggedIn();
		CMSafetyInformationActivity safety = safety(user);
		assertEquals("未设置", text(safety, R.id.tv_transaction_status));
		click(safety, R.id.rl_transaction);
		Activity set = next(safety);
		assertTrue(set instanceof CMSetDealPasswordActivity);

		type(set, R.id.ed_setdeal_password, "trade1");
		type(set, R.id.ed_setdeal_confirmpassword, "trade2");
		click(set, R.id.ll_setdeal_submit);
		// Mismatched entries are caught on the client, so the server's trade password stays null.
		answer("两次输入的密码不一致 请重新输入");
		assertNull(server.user(user.loginName).payPassword);

		type(set, R.id.ed_setdeal_password, "trade1");
		type(set, R.id.ed_setdeal_confirmpassword, "trade1");
		click(set, R.id.ll_setdeal_submit);
		answer("请牢记您的交易密码");
		assertTrue(set.isFinishing());
		// The server stores the trade password as the MD5 of what was typed.
		assertEquals(CMMD5Utils.getMD5("trade1"), server.user(user.loginName).payPassword);
	}

	@Test
	public void changeLoginPasswordStoresTheNewToken() {
		State.User user = loggedIn();
		CMSafetyInformationActivity safety = safety(user);
		click(safety, R.id.rl_logon);
		Activity change = next(safety);
		assertTrue(change instanceof CMChangePasswordActivity);
		assertEquals("修改密码", text(change, R.id.tv_changepass_title));

		type(change, R.id.ed_change_originalpassword, "wrong123");
		type(change, R.id.ed_change_newpassword, "newpass1");
		type(change, R.id.ed_change_confirmnewpassword, "newpass1");
		click(change, R.id.ll_changepass_submit);
		// A wrong original password is refused by the server, and the screen then clears that
		// field.
		answer("原密码错误");
		assertEquals("", text(change, R.id.ed_change_originalpassword));

		type(change, R.id.ed_change_originalpassword, PASSWORD);
		type(change, R.id.ed_change_newpassword, "newpass1");
		type(change, R.id.ed_change_confirmnewpassword, "newpass1");
		click(change, R.id.ll_changepass_submit);
		answer("修改密码成功");
		assertEquals("修改成功", toast());
		assertTrue(change.isFinishing());
		assertEquals(CMMD5Utils.getMD5("newpass1"), server.user(user.loginName).password);
		// The stored token is the MD5 of the new password. The reopened security center only loads
		// if later requests carry this new token.
		assertEquals(CMMD5Utils.getMD5("newpass1"),
				context().getSharedPreferences("share", Context.MODE_PRIVATE).getString("token", null));
		// the next authenticated request goes with the new token
		assertEquals("低", text(safety(user), R.id.tv_safe_num));
	}

	@Test
	public void changeTradePassword() {
		State.User user = loggedIn();
		server.user(user.loginName).payPassword = CMMD5Utils.getMD5("trade1");
		CMSafetyInformationActivity safety = safety(user);
		assertEquals("修改", text(safety, R.id.tv_transaction_status));
		click(safety, R.id.rl_transaction);
		// Once a trade password exists, the row opens the password change screen with key
		// "dealpass". nextIntent only captures that intent, so the test launches the screen with
		// it to get the trade-password title.
		Intent intent = nextIntent(safety);
		assertEquals("dealpass", intent.getStringExtra("key"));
		Activity change = launch(CMChangePasswordActivity.class, intent);
		assertEquals("修改交易密码", text(change, R.id.tv_changepass_title));

		type(change, R.id.ed_change_originalpassword, "trade1");
		type(change, R.id.ed_change_newpassword, "trade22");
		type(change, R.id.ed_change_confirmnewpassword, "trade22");
		click(change, R.id.ll_changepass_submit);
		answer("修改交易密码成功");
		assertTrue(change.isFinishing());
		assertEquals(CMMD5Utils.getMD5("trade22"), server.user(user.loginName).payPassword);
		// The login password must be left untouched by a trade password change.
		assertEquals(CMMD5Utils.getMD5(PASSWORD), server.user(user.loginName).password);
	}

	@Test
	public void resetTradePasswordBySms() {
		State.User user = loggedIn();
		server.user(user.loginName).payPassword = CMMD5Utils.getMD5("trade1");
		CMForgetDealPassActivity forget = launch(CMForgetDealPassActivity.class);
		type(forget, R.id.ed_forgetdeal_telephone, user.phone);
		click(forget, R.id.tv_forpass_verificationcode);
		// The button text switching to a countdown shows that the server accepted the send request
		// and issued a code.
		waitUntil("the countdown", () -> text(forget, R.id.tv_forpass_verificationcode).startsWith("倒计时("));
		String code = server.smsCode(user.phone);

		type(forget, R.id.ed_verificationcode, code);
		click(forget, R.id.ll_forgetdealpass_submit);
		// Submitting a valid code hands on to the reset screen with isDealpass and the phone, and
		// closes the forget screen.
		Intent intent = nextIntent(forget);
		assertTrue(intent.getBooleanExtra("isDealpass", false));
		assertEquals(user.phone, intent.getStringExtra("phone"));
		assertTrue(forget.isFinishing());

		Activity reset = launch(CMResetPasswordActivity.class, intent);
		type(reset, R.id.ed_reset_newpassword, "trade99");
		type(reset, R.id.ed_reset_confirmnewpassword, "trade99");
		click(reset, R.id.ll_reset_submit);
		answer("修改成功");
		assertTrue(reset.isFinishing());
		assertEquals(CMMD5Utils.getMD5("trade99"), server.user(user.loginName).payPassword);
	}

	@Test
	public void realNameAuthenticationFromTheSecurityCenter() {
		State.User user = loggedIn();
		// A controller is kept rather than using launch, so the same center can later be paused
		// and resumed to make it reload.
		ActivityController<CMSafetyInformationActivity> controller = Robolectric.buildActivity(CMSafetyInformationActivity.class).setup();
		CMSafetyInformationActivity safety = controller.get();
		waitUntil("the security info", () -> text(safety, R.id.tv_bindphone_num).equals(user.phone));
		assertEquals("未绑定", text(safety, R.id.tv_realname_status));
		click(safety, R.id.rl_realnameauthentication);
		Activity auth = next(safety);
		assertTrue(auth instanceof CMRealNameAuthenticationActivity);

		// A fixed 14-digit prefix plus four digits from the clock gives an 18-digit number that
		// varies between runs.
		String id = "11010119900101" + String.format("%04d", (int) (System.nanoTime() % 10000));
		type(auth, R.id.ed_realname, "张三");
		type(auth, R.id.ed_identitycardnumber, id);
		click(auth, R.id.ll_save);
		waitUntil("the answer", () -> "认证成功".equals(toast()));
		assertTrue(auth.isFinishing());
		assertEquals("张三", server.user(user.loginName).realName);
		assertEquals(id, server.user(user.loginName).idCard);

		// Pausing and resuming makes the center fetch again. Real-name status and the level then
		// reflect the new authentication.
		controller.pause().resume();
		waitUntil("the security center reloaded", () -> text(safety, R.id.tv_realname_status).equals("修改"));
		assertEquals("中", text(safety, R.id.tv_safe_num));
	}

	@Test
	public void securityCenterShowsTheServersSecurityLevel() {
		State.User user = loggedIn();
		CMSafetyInformationActivity low = safety(user);
		assertEquals("低", text(low, R.id.tv_safe_num));
		assertEquals(user.phone, text(low, R.id.tv_bindphone_num));
		assertEquals("已绑定", text(low, R.id.tv_bindmobilephone_status));
		assertEquals("未设置", text(low, R.id.tv_transaction_status));
		click(low, R.id.ll_safe_email);
		// Email binding is not offered in the app, so tapping it only shows an informational
		// dialog.
		answer("您的邮箱还未进行绑定,请前往云钱袋官网进行绑定");
		low.finish();

		// Writing the name, ID card and trade password straight into server state sets up the
		// middle level without going through the screens.
		State.User stored = server.user(user.loginName);
		stored.realName = "李四";
		stored.idCard = "110101199002022345";
		stored.payPassword = CMMD5Utils.getMD5("trade1");
		CMSafetyInformationActivity middle = safety(user);
		assertEquals("中", text(middle, R.id.tv_safe_num));
		assertEquals("修改", text(middle, R.id.tv_realname_status));
		assertEquals("修改", text(middle, R.id.tv_transaction_status));
		assertEquals("修改", text(middle, R.id.tv_logon_status));
		click(middle, R.id.iv_realname);
		// The info icon opens a popup window, not a dialog, so it is read from the application's
		// shadow.
		PopupWindow popup = shadowOf(middle.getApplication()).getLatestPopupWindow();
		assertEquals("实名认证 已认证", ((TextView) popup.getContentView().findViewById(R.id.tv_info)).getText().toString());
	}

	/** The client's own checks on these screens, and the server's refusal of a phone that is not the account's. */
	@Test
	public void rulesOfTheTradePasswordAndRealNameScreens() {
		State.User user = loggedIn();
		Activity set = launch(CMSetDealPasswordActivity.class);
		type(set, R.id.ed_setdeal_password, "12345");
		type(set, R.id.ed_setdeal_confirmpassword, "12345");
		click(set, R.id.ll_setdeal_submit);
		// A 5-character trade password fails the client's length rule before any request is sent.
		answer("请输入6-20位数字、字母、符号的密码");

		CMForgetDealPassActivity forget = launch(CMForgetDealPassActivity.class);
		type(forget, R.id.ed_forgetdeal_telephone, "12345678901");
		click(forget, R.id.tv_forpass_verificationcode);
		// This number is refused by the client's phone check. The mismatch case below only fails
		// once the server compares the phone with the account.
		answer("请输入真实有效的手机号");
		type(forget, R.id.ed_forgetdeal_telephone, user.phone);
		click(forget, R.id.ll_forgetdealpass_submit);
		answer("请输入短信验证码");
		type(forget, R.id.ed_forgetdeal_telephone, "13800000000");
		click(forget, R.id.tv_forpass_verificationcode);
		answer("手机号与账户不匹配");
		// After the server's mismatch refusal the phone field is cleared.
		assertEquals("", text(forget, R.id.ed_forgetdeal_telephone));

		Activity auth = launch(CMRealNameAuthenticationActivity.class);
		type(auth, R.id.ed_realname, "张三");
		type(auth, R.id.ed_identitycardnumber, "1101011990");
		click(auth, R.id.ll_save);
		// A 10-digit ID fails the client's 18-digit check with a toast. The null fields below show
		// that no earlier step in this test reached the server.
		assertEquals("请输入正确的18位身份证号码", toast());
		assertNull(server.user(user.loginName).payPassword);
		assertNull(server.user(user.loginName).realName);
	}
}
