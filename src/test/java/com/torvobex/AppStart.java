package com.torvobex;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README), not part of the test run: starts the backend replacement and
 * the manifest's launcher activity, runs the main looper until the next screen shows, and prints
 * and screenshots each screen under target/screens/.
 */
@RunWith(AppStart.Runner.class)
public class AppStart {
	/** Robolectric's native graphics library ships for x86_64 only; elsewhere no screenshot is taken. */
	static final boolean NATIVE_GRAPHICS = System.getProperty("os.arch").matches("amd64|x86_64");

	/** Runs the start in native graphics where that library exists, else in the default mode. */
	public static class Runner extends RobolectricTestRunner {
		static {
			if (NATIVE_GRAPHICS)
				System.setProperty("robolectric.graphicsMode", GraphicsMode.Mode.NATIVE.name());
		}

		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}
	}

	@Test
	public void start() throws Exception {
		System.out.println("backend replacement at " + AppRunner.SERVER.url());
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.torvobex");
		ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
		Class<? extends Activity> launcher = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		show(activity);
		Intent next = AppRunner.nextStarted(activity, 15000);
		if (next == null) {
			System.out.println("the launcher activity opened no other screen");
			return;
		}
		Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		AppRunner.idleUntil(() -> false, 3000);
		show(main);
	}

	private static void show(Activity activity) throws Exception {
		String name = activity.getClass().getSimpleName();
		System.out.println("=== " + name + " ===");
		View root = activity.getWindow().getDecorView();
		print(root);
		if (!NATIVE_GRAPHICS)
			return;
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screenshot: " + file.getPath());
	}

	private static void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		}
	}
}
