/*
 * Entry screen. If the preferences already hold "MainIsRun", it jumps straight to MainActivity;
 * otherwise it shows the splash layout for three seconds and then opens MainActivity. Tapping the
 * text during that time stores USERTYPE "other".
 */
package com.FS.cartoolkit;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

/**
 * 欢迎界面
 */
public class SplashActivity extends Activity implements
		DialogInterface.OnClickListener {

	private static final String PreferName = "CARTOOKIT_PREFERENCE";
	private SharedPreferences refer = null;
	
	protected TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		refer = this.getSharedPreferences(PreferName, MODE_PRIVATE);
		// Only the presence of the key is tested, not its value.
		if (refer.contains("MainIsRun")) {
			Intent i = new Intent(SplashActivity.this,
					MainActivity.class);
			// REORDER_TO_FRONT brings an existing MainActivity instance forward instead of
			// stacking a new one.
			i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			startActivity(i);
			finish();
		} else {
			setContentView(R.layout.activity_splash);
			textView=(TextView)findViewById(R.id.textview1);
			textView.setClickable(true);
			textView.setFocusable(true);			
			textView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Disabled after the first tap, so the preference write and the toast happen
					// only once.
					textView.setClickable(false);
					SharedPreferences.Editor editor = refer.edit();
					editor.putString("USERTYPE", "other");
					// commit writes synchronously, so the value is stored before the timed switch
					// below can start the next screen.
					editor.commit();
					Toast.makeText(SplashActivity.this, "正在转向商家入口...", Toast.LENGTH_SHORT).show();
				}
			});
			// Fires 3000 ms after onCreate whether or not the text was tapped; a tap changes only
			// the stored user type and does not switch screens sooner.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Intent i = new Intent(SplashActivity.this,MainActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					startActivity(i);
					finish();
				}
			}, 3000);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

	}
}
