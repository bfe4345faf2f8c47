/*
 * Shared groundwork for the app's Robolectric tests. One stub server is started per JVM before the
 * first test class runs, and its base URL is published in the cm.server system property; every
 * subclass talks to that same server and its state. The helpers build users on the server and
 * store logins in the app's preferences. They also pump the main looper while replies from other
 * threads arrive, start activities, follow the intents those activities fire, and click or type
 * into views.
 */
package com.talreza;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import com.talreza.util.CMMD5Utils;

import server.State;
import server.StubServer;

/** Base of the app's tests: the stub server in-process, cm.server pointed at it, and the host's part of driving screens. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTest.RealSleep.class)
public abstract class AppTest {

	/** The host's clock: a thread's SystemClock.sleep takes real time, as on a device (Robolectric's returns at once). */
	@Implements(SystemClock.class)
	public static class RealSleep extends ShadowPausedSystemClock {

		@Implementation
		protected static void sleep(long millis) {
			try {
				Thread.sleep(millis);
			} catch (InterruptedException e) {
				// Restores the interrupt flag that Thread.sleep cleared, so the caller can still
				// see the interrupt.
				Thread.currentThread().interrupt();
			}
		}
	}


	protected static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// The field is static, so later test classes in the same JVM reuse the running server and
		// its URL instead of starting another.
		if (server == null) {
			server = StubServer.start(0);
			System.setProperty("cm.server", server.baseUrl());
		}
	}

	protected static final String PASSWORD = "abc12345";
	/**
	 * Counts users made in this JVM; it is part of every name and phone.
	 */
	private static int users;

	/** A fresh user registered on the server, with a unique login name and phone. */
	protected static State.User newUser() {
		users++;
		// Up to eight digits of the nanosecond clock keep names distinct between runs, and the
		// counter keeps them distinct within one. The phone is 139 plus eight zero-padded digits;
		// for users = 2 these are (15838 + nanoTime) % 100000000.
		String stamp = String.valueOf(System.nanoTime() % 100000000);
		return server.addUser("u" + users + "x" + stamp, "139" + String.format("%08d", (users * 7919 + System.nanoTime()) % 100000000),
				CMMD5Utils.getMD5(PASSWORD));
	}

	/** A fresh user, logged in the way CMLogonActivity stores a login. */
	protected static State.User loggedIn() {
		return logIn(newUser());
	}

	/** Stores a login of that user, as CMLogonActivity does. */
	protected static State.User logIn(State.User user) {
		// commit writes synchronously, so an activity launched next already sees the login. The
		// token is the MD5 of PASSWORD, the same hash newUser gives the server.
		context().getSharedPreferences("share", Context.MODE_PRIVATE).edit().putString("uid", user.uid)
				.putBoolean("isLogin", true).putString("username", user.nickName)
				.putString("token", CMMD5Utils.getMD5(PASSWORD)).commit();
		return user;
	}

	protected static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs a step with the server out of reach, so its request fails. */
	protected static void offline(Runnable step) {
		// A host that cannot be resolved, so the step's request fails; finally puts the real URL
		// back even when the step throws.
		System.setProperty("cm.server", "http://[no-network]");
		try {
			step.run();
		} finally {
			System.setProperty("cm.server", server.baseUrl());
		}
	}

	/** Runs the main looper until the condition holds (replies arrive from loopj's threads), failing after 10 s. */
	protected static void waitUntil(String what, BooleanSupplier condition) {
		// Idling runs whatever the main looper has queued, including callbacks posted from network
		// threads; the short real sleep gives those threads time to post.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out waiting for " + what);
	}

	/** Lets pending replies be handled for a short while. */
	protected static void settle() {
		// Unlike waitUntil it has no condition and always runs the full 600 ms, which suits checks
		// that something did not happen.
		long end = System.currentTimeMillis() + 600;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static <T extends Activity> T launch(Class<T> cls) {
		return launch(cls, new Intent(context(), cls));
	}

	protected static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		// setup() takes the activity through create, start and resume, so its views exist on
		// return.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The intent of the next screen that activity started (waiting for it), or fails. */
	protected static Intent nextIntent(Activity from) {
		// A one-element array carries the intent out of the lambda, which may only capture
		// effectively final locals.
		final Intent[] next = new Intent[1];
		waitUntil("a next screen from " + from.getClass().getSimpleName(), () -> {
			// Takes the intent off the activity's recorded list, so each started screen is
			// returned once.
			next[0] = shadowOf(from).getNextStartedActivity();
			return next[0] != null;
		});
		return next[0];
	}

	/** Starts the next screen that activity started, as the host would. */
	protected static Activity next(Activity from) {
		return next(from, nextIntent(from));
	}

	@SuppressWarnings("unchecked")
	private static Activity next(Activity from, Intent intent) {
		// The intent must name its component, because the class to launch is loaded by that name.
		assertNotNull(intent.getComponent());
		try {
			Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			return launch(cls, intent);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts the activity of a tab of the main screen, as a device's LocalActivityManager would (Robolectric's TabHost records tabs without starting them). */
	protected static Activity tab(TabActivity main, String tag) {
		// Finds the tab by its tag and launches the intent it was given as content.
		ShadowTabHost.ShadowTabSpec spec = shadowOf(shadowOf(main.getTabHost()).getSpecByTag(tag));
		return next(main, spec.getContentAsIntent());
	}

	protected static void click(Activity activity, int id) {
		View view = activity.findViewById(id);
		assertNotNull("view " + id, view);
		view.performClick();
		// Runs the work the click posted to the main looper before returning.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Sets the text directly without key events, so text watchers run but key listeners do not.
	 */
	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	/** Presses a key of the keyboard on that field, as typing one character does. */
	protected static void key(Activity activity, int id, int keyCode) {
		// Sends only ACTION_DOWN, so just listeners that act on key down see the key.
		activity.findViewById(id).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String toast() {
		// Null until some toast has been shown.
		return ShadowToast.getTextOfLatestToast();
	}
}
