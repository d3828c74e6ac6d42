/*
 * Drives HelpListActivity against the stub server with a male search at fixed coordinates. The
 * tests follow the loading dialog and its hint, the first helper's fields and head picture, and
 * paging with next until the queue empties and the screen searches again. They also check the
 * toast and the disabled next button when nobody is left, and how call chooses among the info
 * form, the info dialog and the call screen by hint_type and info_completed.
 */
package cn.oblenex.voicefriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.ben.util.PrefUtils;
import cn.oblenex.voicefriend.common.ApiRequests;
import cn.oblenex.voicefriend.ui.CallActivity;
import cn.oblenex.voicefriend.ui.CompileDialogActivity;
import cn.oblenex.voicefriend.ui.CompileInfomationActivity;
import cn.oblenex.voicefriend.ui.HelpListActivity;

@RunWith(RobolectricTestRunner.class)
public class HelpListActivityTest extends StandInTest {

	/**
	 * Every test opens the screen the same way: sex male plus coordinates as strings, run through
	 * setup so the search starts at once.
	 */
	private HelpListActivity open() {
		Intent intent = new Intent(app, HelpListActivity.class).putExtra("sex", "male")
				.putExtra("longitude", "116.397").putExtra("latitude", "39.908");
		return Robolectric.buildActivity(HelpListActivity.class, intent).setup().get();
	}

	private static String text(HelpListActivity activity, int id) {
		return text(activity.findViewById(id));
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	@Test
	public void showsTheNearestHelpersOneByOne() throws Exception {
		final HelpListActivity activity = open();
		// Without a stored hint_type the loading dialog shows this default text.
		assertEquals("请稍后...", text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg)));
		waitUntil(() -> text(activity, R.id.nickname).length() > 0);
		assertEquals("小红", text(activity, R.id.nickname));
		assertEquals("有事找我", text(activity, R.id.talking));
		assertEquals("李红", text(activity, R.id.name));
		// The number is shown with its middle four digits masked.
		assertEquals("139****4321", text(activity, R.id.number));
		assertEquals("1.0km", text(activity, R.id.distance));
		final ImageView head = (ImageView) activity.findViewById(R.id.head);
		// A male search shows the boy background at once; the head picture itself arrives later.
		assertEquals(R.drawable.bg_accout_boy, shadowOf(head.getBackground()).getCreatedFromResId());
		waitUntil(() -> head.getDrawable() != null);

		activity.findViewById(R.id.next).performClick();
		// next shows the second queued helper without waiting for a new request.
		assertEquals("阿强", text(activity, R.id.nickname));
		activity.findViewById(R.id.next).performClick(); // none queued: asks again
		waitUntil(() -> text(activity, R.id.nickname).equals("小红"));

		// onBack is called directly with null as the view and must still finish the screen.
		activity.onBack(null);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void loadingDialogShowsTheHintWhenHintTypeIsTwo() {
		PrefUtils.putString(app, "hint_type", "2");
		PrefUtils.putString(app, "hint", "正在为你寻找附近的人");
		open();
		assertEquals("正在为你寻找附近的人", text(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg)));
	}

	@Test
	public void noUsersLeftToastsAndStopsNext() throws Exception {
		final Replies replies = new Replies();
		// Clearing the location of the two other accounts leaves account 10001 with nobody to
		// find.
		for (String account : new String[] { "10002", "10003" }) {
			PrefUtils.putString(app, "account", account);
			PrefUtils.putString(app, "password", "pw" + account);
			ApiRequests.clearLocation(app, replies);
			// remove both detects the reply and empties the slot, so the second account waits for
			// its own reply.
			waitUntil(() -> replies.results.remove(45) != null);
		}
		// Switches back to account 10001 for the search.
		PrefUtils.putString(app, "account", "10001");
		PrefUtils.putString(app, "password", "pw10001");

		HelpListActivity activity = open();
		waitUntil(() -> "没有更多了！".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(activity.findViewById(R.id.next).isClickable());
	}

	@Test
	public void callOpensTheCallScreenOrTheInfoForm() throws Exception {
		System.setProperty("http.proxyPort", "1"); // the first search finds no server
		final HelpListActivity activity = open();
		activity.findViewById(R.id.call).performClick();
		waitUntil(() -> "没有更多了！".equals(ShadowToast.getTextOfLatestToast()));
		// With the server reachable again, next repeats the search and fills in the first helper.
		System.setProperty("http.proxyPort", "" + HTTP_PORT);
		activity.findViewById(R.id.next).performClick();
		waitUntil(() -> text(activity, R.id.nickname).length() > 0);

		// Until info_completed is true, call opens a form chosen by hint_type instead of calling.
		PrefUtils.putString(app, "hint_type", "0");
		activity.findViewById(R.id.call).performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(CompileInfomationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("form", 0));

		PrefUtils.putString(app, "hint_type", "1");
		activity.findViewById(R.id.call).performClick();
		assertEquals(CompileDialogActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// Writes info_completed directly, the same key that AppConfig.isInfoCompleted reads.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("info_completed", true).commit();
		activity.findViewById(R.id.call).performClick();
		next = shadowOf(app).getNextStartedActivity();
		assertEquals(CallActivity.class.getName(), next.getComponent().getClassName());
		// The call screen receives the helper's reply map as it is, with type kept as the string
		// 9.
		HashMap<?, ?> who = (HashMap<?, ?>) next.getSerializableExtra("who");
		assertEquals("小红", who.get("nickname"));
		assertEquals("9", who.get("type"));
	}
}
