package cn.oblenex.voicefriend.ui;

import android.app.Activity;

/**
 * A screen of the larger program that this code only starts.
 */
public class UploadInfoActivity extends Activity {
}
