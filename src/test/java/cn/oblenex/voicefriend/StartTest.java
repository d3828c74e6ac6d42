/*
 * Checks the launch path step by step under Robolectric. The launcher intent names SplashActivity,
 * the splash starts MainTabActivity, whose current tab holds the HelpMeActivity intent, and that
 * activity shows its title. Robolectric records started activities instead of launching them, so
 * each step takes the intent the previous activity started and builds the next activity from it by
 * hand.
 */
package cn.oblenex.voicefriend;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.oblenex.voicefriend.ui.HelpMeActivity;
import cn.oblenex.voicefriend.ui.MainTabActivity;
import cn.oblenex.voicefriend.ui.SplashActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends StandInTest {

	@Test
	public void launcherOpensTheMainTabOnTheHelpMeScreen() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
		// If the splash started nothing during setup this is null, and the next line fails with a
		// NullPointerException rather than an assertion.
		Intent main = shadowOf(splash).getNextStartedActivity();
		assertEquals(MainTabActivity.class.getName(), main.getComponent().getClassName());

		// Robolectric's TabHost keeps the tab's intent instead of starting it: start it as the tab would.
		TabHost tabs = Robolectric.buildActivity(MainTabActivity.class, main).setup().get().getTabHost();
		Intent tab = shadowOf(shadowOf(tabs).getCurrentTabSpec()).getContentAsIntent();
		assertEquals(HelpMeActivity.class.getName(), tab.getComponent().getClassName());

		HelpMeActivity helpMe = Robolectric.buildActivity(HelpMeActivity.class, tab).setup().get();
		assertEquals("速电", ((TextView) helpMe.findViewById(R.id.tv_title)).getText().toString());
	}
}
