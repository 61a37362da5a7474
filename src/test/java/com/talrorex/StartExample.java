package com.talrorex;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.talrorex.cocmap.MainActivity;
import com.talrorex.cocmap.R;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import webservice.MapService;

/**
 * The README's start command: the host's part only. It starts the web service stand-in, opens
 * MainActivity, lets its loopers run, prints what the screen shows and saves it to
 * target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

	@Test
	public void start() throws Exception {
		MapService service = new MapService(new File("stubs/webservice"), Files.createTempDirectory("maps").toFile()).start();
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the sync runs on a background thread: wait for the dialog that answers it
		for (int i = 0; i < 100 && (ShadowDialog.getLatestDialog() == null
				|| ShadowDialog.getLatestDialog() instanceof ProgressDialog); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(100);
		}
		// and give Picasso a moment to put the menu's images in
		for (int i = 0; i < 10; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		System.out.println("Title: " + activity.getTitle());
		for (int id : new int[] { R.id.visualizzaMappa, R.id.uploadMappa, R.id.settings, R.id.calculator }) {
			ImageView button = (ImageView) activity.findViewById(id);
			System.out.println("Button: " + button.getContentDescription());
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing())
			System.out.println("Dialog: " + shadowOf((AlertDialog) dialog).getMessage());
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		if (dialog != null && dialog.isShowing()) {
			View box = dialog.getWindow().getDecorView();
			canvas.translate((screen.getWidth() - box.getWidth()) / 2f, (screen.getHeight() - box.getHeight()) / 2f);
			box.draw(canvas);
		}
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen saved to target/start.png");
		service.stop();
	}
}
