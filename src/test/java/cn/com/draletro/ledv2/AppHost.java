package cn.com.draletro.ledv2;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import cn.com.draletro.ledv2.activity.MainActivity;
import cn.com.draletro.ledv2.common.ConnectManager;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (README): the lamp stand-in on 127.0.0.1 with LedPreference pointed at it, then
 * the app under Robolectric as its host. Prints the connection state once the lamp is ready and
 * saves the main window to target/screenshot.png. Run by name only: mvn -B test -Dtest=AppHost
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost extends LampTestSupport {

	@Test
	public void start() throws Exception {
		System.out.println("Lamp stand-in listening on 127.0.0.1:" + lamp.getPort());
		MainActivity main = startMainReady();
		ConnectManager cm = ConnectManager.getInstance();
		System.out.println("App: connected=" + cm.IsConnected() + ", lamp ready=" + cm.IsLedReady());

		View window = main.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(shot));
		File file = new File("target/screenshot.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
