/*
 * Stand-in for ImageLoader of the outside cn.ben.util library, which can't be had here: fetches an
 * image off the main thread and sets it on the view.
 */
package cn.ben.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

public class ImageLoader {

	public void displayImage(final ImageView view, final String url) {
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					view.post(new Runnable() {
						public void run() {
							view.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					LogUtil.log("image " + url + " failed: " + e);
				}
			}
		}.start();
	}
}
