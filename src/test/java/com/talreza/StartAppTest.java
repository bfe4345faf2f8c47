/*
 * Runs the real start path: the splash, then the first-run guide, then the tabbed main screen,
 * whose Home tab loads from the stub server. Each screen's visible texts are printed by walking
 * its view tree depth first. Each step is reached with next, which starts the activity the
 * previous one launched. The order therefore matters: the guide must be tapped before the main
 * screen exists.
 */
package com.talreza;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talreza.activity.CMHomeActivity;
import com.talreza.activity.CMMainActivity;
import com.talreza.activity.CMNewbieguideActivity;
import com.talreza.activity.CMSplashActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/**
 * The start: the launcher as the host starts it, the splash, the first-run guide, and the Home tab filled from
 * the stub server. Each screen reached is printed (activity and visible texts).
 */
public class StartAppTest extends AppTest {

	@Test
	public void splashThenGuideThenHomeFilledFromTheServer() {
		Activity splash = launch(CMSplashActivity.class);
		print(splash);
		ImageView image = (ImageView) splash.findViewById(R.id.iv_newbieguide);
		// A null drawable would mean the splash layout did not inflate its guide image.
		assertNotNull("layout_newbieguide inflates with R.java's ids", image.getDrawable());

		Activity guide = next(splash);
		assertTrue(guide instanceof CMNewbieguideActivity);
		assertTrue(splash.isFinishing());
		print(guide);
		lastGuidePage(guide).performClick();
		// Tapping the last page records that the guide has been seen, so later starts can skip it.
		assertFalse(guide.getSharedPreferences("isfirst", Context.MODE_PRIVATE).getBoolean("first", true));

		Activity main = next(guide);
		assertTrue(main instanceof CMMainActivity);
		CMHomeActivity home = (CMHomeActivity) tab((TabActivity) main, "HOME");
		assertNotNull(home);
		// The hot title is filled only after the server replies, so an empty title means the load
		// has not finished.
		waitUntil("the hot product and banners", () -> !text(home, R.id.hot_title).isEmpty());
		settle();
		print(home);
		String hot = text(home, R.id.hot_title);
		// The title must be one of the stub server's product names, which shows the text came from
		// the reply and not from the layout.
		assertTrue(hot, server.state().products.values().stream().anyMatch(p -> p.productName.equals(hot)));
	}

	private static View lastGuidePage(Activity guide) {
		android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) guide.findViewById(R.id.viewpager);
		View last = null;
		// Only pages the pager has already created are children. The last one with a click
		// listener is taken as the final guide page.
		for (int i = 0; i < pager.getChildCount(); i++) {
			View page = pager.getChildAt(i).findViewById(R.id.iv_newbieguide);
			if (page.hasOnClickListeners()) {
				last = page;
			}
		}
		assertNotNull("the last guide page answers a tap", last);
		return last;
	}

	/** Prints the screen: its activity and the texts a user sees. */
	static void print(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		System.out.println("[screen] " + activity.getClass().getSimpleName() + " " + texts);
	}

	private static void collect(View view, List<String> texts) {
		// An invisible view is skipped along with all its children, so hidden text never appears
		// in the printed list.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collect(group.getChildAt(i), texts);
			}
		}
	}
}
