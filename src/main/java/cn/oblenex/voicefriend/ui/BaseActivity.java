/*
 * Base screen that adds only the obligation to implement initTitle.
 */
package cn.oblenex.voicefriend.ui;

import android.app.Activity;

/**
 * A screen with its own title bar, which initTitle fills.
 */
public abstract class BaseActivity extends Activity {

	protected abstract void initTitle();
}
