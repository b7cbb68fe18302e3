package com.sytedor.trail;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.sytedor.fridaybase.server.CloudRestClient;
import com.sytedor.stubserver.ReplacementServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertTrue;

/**
 * The host's part: starts the manifest's launcher activity with the replacement server running
 * and CloudRestClient pointed at it, and saves what the screen shows as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		ReplacementServer server = ReplacementServer.start(0);
		CloudRestClient.sServerOverride = "http://127.0.0.1:" + server.getPort();
		try {
			Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(RuntimeEnvironment.getApplication().getPackageName());
			ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
			Class<? extends Activity> type = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, main).setup().get();
			View decor = activity.getWindow().getDecorView();
			Bitmap shot = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
			decor.draw(new Canvas(shot));
			File png = new File("target/start.png");
			FileOutputStream out = new FileOutputStream(png);
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
			assertTrue(png.length() > 0);
		} finally {
			server.stop();
		}
	}
}
