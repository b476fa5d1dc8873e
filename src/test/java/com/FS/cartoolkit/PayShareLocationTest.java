/*
 * Drives MainActivity's JavaScript bridge under Robolectric to check an Alipay order, WeChat
 * sharing and the location query. Each test calls a bridge method and reads the outcome from the
 * latest toast, the started activities or the returned string. The WeChat test registers a package
 * with a launcher activity partway through, so the same share is seen first without WeChat
 * installed and then with it.
 */
package com.FS.cartoolkit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import com.alipay.android.app.sdk.AliPay;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import site.SiteServer;

/** Payment, WeChat share, location. */
@RunWith(RobolectricTestRunner.class)
public class PayShareLocationTest {

	@Test
	public void payWithEmptyMerchantKeyFailsAndAlipayAnswerIsToasted() throws Exception {
		MainActivity main = Host.main();
		// This pay call must end in a toast of the app's remote_call_failed string, before any
		// AliPay answer is handled.
		Host.bridge(main).PayByAli("seller", 0.01f, "NO1", "洗车", "洗车一次");
		assertEquals(main.getString(R.string.remote_call_failed), ShadowToast.getTextOfLatestToast());

		// Queues message 101 carrying an AliPay answer string; the toast is read only after
		// Host.idle lets the handler run.
		main.mHandler.obtainMessage(101, new AliPay(main, main.mHandler).pay("order")).sendToTarget();
		Host.idle();
		assertEquals("订单支付失败", ShadowToast.getTextOfLatestToast());
		// Result maps resultStatus 9000 to the success text, and for 1234 the answer equals the
		// memo's text.
		assertEquals("支付成功", new Result("resultStatus={9000};memo={};result={}").getResult());
		assertEquals("系统繁忙", new Result("resultStatus={1234};memo={系统繁忙};result={}").getResult());
	}

	@Test
	public void sharesGoToInstalledWeChatOnly() throws Exception {
		SiteServer.start();
		MainActivity main = Host.main();
		BaseActivity.JavaScriptMainInterface os = Host.bridge(main);
		os.SharePageToWX("http://s/page", "标题", "描述", false);
		assertEquals("尚未安装微信", ShadowToast.getTextOfLatestToast());

		// Installs WeChat's package with a launcher activity for MAIN/LAUNCHER, so a launch intent
		// for that package can be found.
		PackageInfo weChat = new PackageInfo();
		weChat.packageName = "com.tencent.mm";
		PackageManager pm = Host.app().getPackageManager();
		shadowOf(pm).installPackage(weChat);
		ComponentName launcher = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
		shadowOf(pm).addActivityIfNotPresent(launcher);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		shadowOf(pm).addIntentFilterForActivity(launcher, filter);

		os.SharePageToWX("http://s/page", "标题", "描述", false);
		// Each page share starts two activities; the first one read must be the share request and
		// the second the launcher.
		Intent page = shadowOf(main).getNextStartedActivity();
		assertEquals(launcher, shadowOf(main).getNextStartedActivity().getComponent());
		assertEquals("com.tencent.mm", page.getPackage());
		assertEquals("http://s/page", page.getStringExtra("webpageUrl"));
		assertEquals("标题", page.getStringExtra("title"));
		assertEquals("描述", page.getStringExtra("description"));
		assertNotNull(page.getByteArrayExtra("thumbData"));
		assertEquals("正在跳转微信分享...", ShadowToast.getTextOfLatestToast());

		// An empty image address gives a text share, and true must appear as scene 1.
		os.ShareToWX("你好", "", true);
		Intent text = shadowOf(main).getNextStartedActivity();
		assertEquals("你好", text.getStringExtra("text"));
		assertEquals(1, text.getIntExtra("scene", -1));

		// SiteServer serves this image address on port 18080, which is why the test starts it
		// first.
		os.ShareToWX("图片", "http://localhost:18080/images/car.png", false);
		Intent image = shadowOf(main).getNextStartedActivity();
		assertEquals("http://localhost:18080/images/car.png", image.getStringExtra("imageUrl"));
		assertNotNull(image.getByteArrayExtra("thumbData"));
	}

	@Test
	public void getLocationReturnsLastFix() {
		MainActivity main = Host.main();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(31.25);
		fix.setLongitude(121.5);
		fix.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) Host.app().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(fix);
		Host.idle();
		assertEquals("1,31.25,121.5", Host.bridge(main).GetLocation());
	}
}
