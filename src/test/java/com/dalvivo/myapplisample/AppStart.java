/*
 * Starts whatever activity the manifest marks as launcher and gives it time to load. It then
 * renders the window's decor view into a bitmap saved as a PNG and walks the view tree to print
 * every visible non-empty text.
 */
package com.dalvivo.myapplisample;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalvivo.TestHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command of the README (mvn test -Dtest=AppStart): runs the manifest's launcher activity with
 * the book server stand-in up, writes target/screenshot.png and prints the texts on the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		TestHost.startServer();
		Context context = TestHost.context();
		// The launcher is resolved through the package manager rather than named, so the run
		// follows whatever the manifest declares.
		Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		String name = launcher.getComponent().getClassName();
		Activity activity = TestHost.start(Class.forName(name).asSubclass(Activity.class), launcher);
		// A condition that is never true makes the wait run to its time limit, which gives the
		// screen time to load before the capture.
		TestHost.waitFor(() -> false);
		View root = activity.getWindow().getDecorView();
		// The decor view must already be laid out, since its width and height set the bitmap's
		// size.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/screenshot.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value 100 has no effect on the output.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("started " + name + ", screenshot " + png.getAbsolutePath());
		printTexts(root);
	}

	/**
	 * Recurses depth first through the tree and skips any view that is not VISIBLE, along with all
	 * its children. Only non-empty texts are printed, and button labels print too, since Button
	 * extends TextView.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("text: " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
