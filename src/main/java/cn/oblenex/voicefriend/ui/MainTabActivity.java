/*
 * Tab host whose single tab embeds HelpMeActivity.
 */
package cn.oblenex.voicefriend.ui;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;

/**
 * The main screen; its tab shows the help-me screen.
 */
public class MainTabActivity extends TabActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TabHost tabHost = getTabHost();
		// setContent with an Intent runs HelpMeActivity inside this host; the tag help_me
		// identifies the tab.
		tabHost.addTab(tabHost.newTabSpec("help_me").setIndicator("速电")
				.setContent(new Intent(this, HelpMeActivity.class)));
	}
}
