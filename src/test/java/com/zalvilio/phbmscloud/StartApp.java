package com.zalvilio.phbmscloud;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The start runner of bin/start (not a test; surefire's default includes skip it): a station
 * registered through the cloud stand-in, MainActivity launched, a login when start.user is given
 * (start.psw its password); the screen then shown is left as target/screen.txt (its visible texts,
 * [image button words], the last toast) and target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartApp extends AppTestBase {
	@Test
	public void start() throws Exception {
		Activity shown = startMain();
		String user = System.getProperty("start.user", "");
		if (!user.isEmpty()) {
			Modules modules = login(user, System.getProperty("start.psw", ""));
			if (modules != null)
				shown = modules;
		}
		View root = shown.getWindow().getDecorView();
		StringBuilder text = new StringBuilder();
		texts(root, text);
		if (toast() != null)
			text.append("Toast: ").append(toast()).append('\n');
		Files.write(Paths.get("target/screen.txt"), text.toString().getBytes(StandardCharsets.UTF_8));
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	private static void texts(View view, StringBuilder out) {
		if (!view.isShown())
			return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			out.append(((TextView) view).getText()).append('\n');
		else if (view instanceof ImageButton)
			out.append('[').append(view.getContentDescription()).append("]\n");
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			texts(((ViewGroup) view).getChildAt(i), out);
	}
}
