/*
 * Launcher screen that forwards straight to the main tabs.
 */
package cn.oblenex.voicefriend.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The launcher: opens the main screen.
 */
public class SplashActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startActivity(new Intent(this, MainTabActivity.class));
		// Finishing keeps the splash off the back stack.
		finish();
	}
}
