/*
 * Tests the app's pure helpers directly: stored login flags, percent sold, the interest
 * calculator, time and countdown formats, the network check and JSON parsing. Only the first test
 * writes SharedPreferences, using the same files and keys the login helper reads.
 */
package com.talreza;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.talreza.activity.CMCalculatorResultActivity;
import com.talreza.bean.CMLoginBean;
import com.talreza.util.CMByteToString;
import com.talreza.util.CMCPU;
import com.talreza.util.CMGetProgress;
import com.talreza.util.CMGsonUtils;
import com.talreza.util.CMIsLogin;

import org.junit.Test;

/** The rules the app rests on: login state, percent sold, interest, the time formats and the reply parsing. */
public class RulesTest extends AppTest {

	@Test
	public void loginStateDefaultsToNoUserAndFollowsTheStoredLogin() {
		// With nothing stored, the helpers fall back to defaults: uid "0", a placeholder username,
		// push on and privacy off.
		Context c = context();
		assertFalse(CMIsLogin.isLogin(c));
		assertEquals("0", CMIsLogin.getUid(c));
		assertEquals("username", CMIsLogin.getUsername(c));
		assertTrue(CMIsLogin.getPush(c));
		assertFalse(CMIsLogin.getPrivacy(c));

		c.getSharedPreferences("share", Context.MODE_PRIVATE).edit().putBoolean("isLogin", true).putString("uid", "10007")
				.putString("token", "t0k").commit();
		// Privacy is kept in its own "PRIVACY" file keyed by uid, so it reads true only once uid
		// 10007 is the stored login.
		c.getSharedPreferences("PRIVACY", Context.MODE_PRIVATE).edit().putBoolean("10007", true).commit();
		assertTrue(CMIsLogin.isLogin(c));
		assertEquals("t0k", CMIsLogin.getToken(c));
		assertTrue("privacy is kept per user", CMIsLogin.getPrivacy(c));
	}

	@Test
	public void percentSoldIsRoundedDownAndToleratesEmptyInput() {
		// The second argument is the amount left, so (100000 - 40000) / 100000 gives 60. getResult
		// truncates (3 - 1) / 3 = 66.67 to "66". Empty, null or zero totals give 0 rather than
		// failing.
		assertEquals(60, CMGetProgress.getProgress("100000", "40000"));
		assertEquals("66", CMGetProgress.getResult("3", "1"));
		assertEquals(100, CMGetProgress.getProgress("5000", "0"));
		assertEquals(0, CMGetProgress.getProgress("", null));
		assertEquals(0, CMGetProgress.getProgress("0", "0"));
	}

	@Test
	public void interestIsMonthlyOrReinvested() {
		CMCPU cpu = new CMCPU();
		cpu.clean();
		cpu.setPrincipal(1000);
		cpu.setRateByYear(8);
		cpu.setMonth(6);
		// Each month's interest is rounded first: 1000 × 8% / 12 = 6.666… becomes 6.67, and 6 ×
		// 6.67 = 40.02.
		cpu.doCalculateWithMonthlyPayBack();
		assertEquals(40.02, cpu.getTotalInterest(), 0.001);
		assertEquals(6, cpu.getMonthDetails().size());

		cpu.clean();
		cpu.setPrincipal(1000);
		cpu.setRateByYear(8);
		cpu.setMonth(6);
		// Reinvesting compounds monthly: 1000 × (1 + 0.08/12)^6 ≈ 1040.68, so the interest is
		// 40.68.
		cpu.doCalculateWithInvestAgain();
		assertEquals(40.68, cpu.getTotalInterest(), 0.001);
		assertEquals(1040.68, cpu.getTotalMoney(), 0.001);

		// half up on the decimal value: 2.675 is stored a little below it as a double
		assertEquals(2.68, cpu.make45number(2.675, 2), 0);
		assertEquals(2.68, new CMCalculatorResultActivity().make45number(2.675, 2), 0);
	}

	@Test
	public void serverTimesAndCountdownsAreFormatted() {
		assertEquals("2014-12-14 11:13:14", CMByteToString.formatStringTime("20141214111314"));
		assertEquals("2014/12/30 11:14:10", CMByteToString.formatStrTime("20141230111410"));
		// Input shorter than the 14-digit stamp yields an empty string, not an exception.
		assertEquals("", CMByteToString.formatStringTime("2014121411"));
		assertEquals("2015/01/22", CMByteToString.formatStringT("20150122"));
		// 90061000 ms is 25 h 1 min 1 s and still shows as hours, while 73 hours shows a
		// zero-padded day count.
		assertEquals("25小时01分01秒", CMByteToString.getShowTime(90061000L));
		assertEquals("03天01小时00分00秒", CMByteToString.getShowTime((3 * 24 + 1) * 3600000L));
	}

	@Test
	public void aWifiOnlyDeviceOffWifiHasNoNetwork() {
		ConnectivityManager connectivity = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
		assertFalse(CMByteToString.getDeviceNetwork(context()));
	}

	@Test
	public void repliesThatDoNotParseGiveNoBean() {
		// A null body or an HTML error page gives null instead of throwing, so callers must
		// null-check.
		assertNull(CMGsonUtils.jsonbean(null, CMLoginBean.class));
		assertNull(CMGsonUtils.jsonbean("<html>502</html>", CMLoginBean.class));
		CMLoginBean bean = CMGsonUtils.jsonbean("{\"state\":\"1\",\"data\":{\"uid\":\"10001\",\"nickName\":\"ann\"}}", CMLoginBean.class);
		assertEquals("10001", bean.data.uid);
	}
}
