/*
 * Full-screen viewer for an image from a web page. The URL comes in the "image" extra and is shown
 * as text at once. The picture is downloaded on a background thread and set on the view back on
 * the UI thread.
 */
package com.FS.cartoolkit.showImage;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.FS.cartoolkit.R;

import java.io.InputStream;
import java.net.URL;

/**
 * 显示网页中的图片
 */
public class ShowWebImageActivity extends Activity {
	private ImageView imageView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_webimage);
		final String imagePath = getIntent().getStringExtra("image");
		TextView imageTextView = (TextView) findViewById(R.id.show_webimage_imagepath_textview);
		imageTextView.setText(imagePath);
		imageView = (ImageView) findViewById(R.id.show_webimage_imageview);
		// Network access is not allowed on the main thread, so the fetch runs on its own thread.
		new Thread() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(imagePath).openStream();
					// decodeStream returns null for data it cannot decode, in which case the view
					// is simply left without an image.
					final Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					// Views may only be changed on the UI thread, so the bitmap is handed back
					// there.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					// On failure the path text stays and the image area stays empty.
					e.printStackTrace();
				}
			}
		}.start();
	}
}
