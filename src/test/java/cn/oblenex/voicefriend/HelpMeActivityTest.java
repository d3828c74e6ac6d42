/*
 * Exercises HelpMeActivity against the stub server, with a GPS fix planted before each test. The
 * tests cover the title bar and hint texts, the panel shown when request 45 finds an earlier help
 * message, and the toast when that query fails. They also cover which screen a male or female tap
 * opens depending on earlier messages, hint_type and info_completed, and the pressed look of the
 * help button.
 */
package cn.oblenex.voicefriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import cn.ben.util.PrefUtils;
import cn.oblenex.voicefriend.common.ApiRequests;
import cn.oblenex.voicefriend.ui.CompileDialogActivity;
import cn.oblenex.voicefriend.ui.CompileInfomationActivity;
import cn.oblenex.voicefriend.ui.HelpListActivity;
import cn.oblenex.voicefriend.ui.HelpMeActivity;
import cn.oblenex.voicefriend.ui.UploadInfoActivity;

@RunWith(RobolectricTestRunner.class)
public class HelpMeActivityTest extends StandInTest {

	@Before
	public void placeTheDevice() {
		// HttpTask sees GPS as the only enabled provider, so this fix gives the coordinates the
		// screen reports and forwards.
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(116.39);
		fix.setLatitude(39.9);
		// Any time works, since no other fix competes with this one.
		fix.setTime(1);
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** Opens the screen and waits for the earlier-help question (request 45) to be answered. */
	private HelpMeActivity open() throws InterruptedException {
		final Replies before = new Replies();
		final HelpMeActivity activity = Robolectric.buildActivity(HelpMeActivity.class).setup().get();
		// Requests run one after another: when this one (49) is answered, request 45 has been too.
		ApiRequests.loadNoticeList(activity, before);
		waitUntil(() -> before.statuses.containsKey(49));
		// Runs the results already posted to the main thread, so the screen has applied the reply
		// to 45.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private void postHelpMessage(String message) throws InterruptedException {
		final Replies replies = new Replies();
		// Request 50 stores a help message that later requests from the screen find.
		ApiRequests.setLocationName(app, replies, "116.40", "39.91", message);
		waitUntil(() -> replies.results.containsKey(50));
	}

	private Intent tapAndWait(HelpMeActivity activity, int id) throws InterruptedException {
		activity.findViewById(id).performClick();
		// The loading dialog must be up before the next screen is chosen.
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
		// get rather than peek removes the recorded start, so a later tap waits for a new one.
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void opensWithTitleHintsAndTheEarlierHelpPanel() throws Exception {
		// Only the text before the first # reaches the screen.
		PrefUtils.putString(app, "male_hints", "帅哥来帮忙#其他");
		HelpMeActivity activity = open();
		assertEquals("速电", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.btn_back).getVisibility());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_home).getVisibility());
		assertEquals("帅哥来帮忙", ((TextView) activity.findViewById(R.id.male_text)).getText().toString());
		assertEquals("找女生帮忙", ((TextView) activity.findViewById(R.id.female_text)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.help_msg_layout).getVisibility());

		postHelpMessage("帮我搬家");
		activity = open();
		// Opening again after request 50 makes request 45 find the message and show the panel.
		assertEquals(View.VISIBLE, activity.findViewById(R.id.help_msg_layout).getVisibility());
	}

	@Test
	public void emptyHintsKeepTheLayoutTexts() throws Exception {
		// Empty stored hints come back as empty strings, and the screen then keeps the texts from
		// its layout.
		PrefUtils.putString(app, "male_hints", "");
		PrefUtils.putString(app, "female_hints", "");
		HelpMeActivity activity = open();
		assertEquals("找男生帮忙", ((TextView) activity.findViewById(R.id.male_text)).getText().toString());
		assertEquals("找女生帮忙", ((TextView) activity.findViewById(R.id.female_text)).getText().toString());
	}

	@Test
	public void wrongPasswordToastsQueryError() throws Exception {
		// With a wrong password the query made on opening fails, and the screen shows this toast.
		PrefUtils.putString(app, "password", "wrong");
		open();
		assertEquals("查询错误！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void firstRequestOpensUploadInfoWithTheCoordinates() throws Exception {
		// Without an earlier message the first tap opens the upload form; 39.9 is String.valueOf
		// of the planted latitude.
		Intent next = tapAndWait(open(), R.id.male);
		assertEquals(UploadInfoActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("116.39", next.getStringExtra("longitude"));
		assertEquals("39.9", next.getStringExtra("latitude"));
	}

	@Test
	public void helpMessageOpensTheListOrTheInfoFormByCompleteness() throws Exception {
		HelpMeActivity activity = open();
		postHelpMessage("帮我搬家");
		// The message is posted after opening, so the screen learns of it only when tapped and
		// passes no helpContent.
		PrefUtils.putString(app, "hint_type", "0");
		Intent next = tapAndWait(activity, R.id.female);
		assertEquals(CompileInfomationActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getIntExtra("form", 0));

		PrefUtils.putString(app, "hint_type", "1");
		assertEquals(CompileDialogActivity.class.getName(), tapAndWait(activity, R.id.female).getComponent().getClassName());

		// Once info_completed is set, the female tap passes sex female and the fix's coordinates
		// to the list.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("info_completed", true).commit();
		next = tapAndWait(activity, R.id.female);
		assertEquals(HelpListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("female", next.getStringExtra("sex"));
		assertEquals("116.39", next.getStringExtra("longitude"));
		assertFalse(next.hasExtra("helpContent"));
	}

	@Test
	public void oneWhoAskedBeforeGoesStraightToTheList() throws Exception {
		postHelpMessage("帮我搬家");
		// Posting before opening lets the screen know the message at once, so the tap skips the
		// info checks and carries the message as helpContent.
		Intent next = tapAndWait(open(), R.id.male);
		assertEquals(HelpListActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("male", next.getStringExtra("sex"));
		assertEquals("帮我搬家", next.getStringExtra("helpContent"));
	}

	@Test
	public void holdingTheHelpButtonLoadsHistoryAndShowsThePressedLook() throws Exception {
		HelpMeActivity activity = open();
		View button = activity.findViewById(R.id.help_me);
		// Forcing the panel visible lets the release show that it hides the panel.
		activity.findViewById(R.id.help_msg_layout).setVisibility(View.VISIBLE);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream console = System.out;
		// The history reply can be seen only through the log printed to standard output, so that
		// stream is captured.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			// Pressing swaps in a background given by resource id, and releasing clears it.
			assertEquals(2131099700, shadowOf(button.getBackground()).getCreatedFromResId());
			// The logged map is HttpRequestTask's parsed reply, printed as a HashMap.
			waitUntil(() -> out.toString().contains("ACTION_GET_JSON_DATA: {code=0, list=[]}"));
		} finally {
			// Restored in finally, so a failed wait does not leave later tests writing into the
			// capture.
			System.setOut(console);
		}
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
		assertEquals(View.GONE, activity.findViewById(R.id.help_msg_layout).getVisibility());
		assertNull(button.getBackground());
	}
}
