/*
 * Launches the first activity the way a phone would, then follows the activity it starts and
 * reports where start-up ends. Output goes to standard output: the screen's class, each visible
 * text and the WebView's last URL if there is one. The decor view is then drawn into a PNG under
 * target.
 */
package com.lk.artist;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: launches InitActivity as a phone would, lets its start run against the web
 * service stand-in, and prints the screen it reaches (and saves target/start-screen.png).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTestBase {

	@Test
	public void start() throws Exception {
		Robolectric.buildActivity(InitActivity.class).setup();
		// Robolectric does not run the started activity by itself; launch builds it from the
		// intent InitActivity started.
		Intent next = waitForStartedActivity();
		Activity screen = launch(next);
		// A fixed half-second pause, then a wait on a condition that is already true, lets posted
		// work finish before the views are read.
		sleep(500);
		waitFor(() -> true);
		View root = screen.getWindow().getDecorView();
		System.out.println("SCREEN " + screen.getClass().getName());
		for (String text : visibleTexts(root)) {
			System.out.println("TEXT   " + text);
		}
		WebView page = root.findViewById(R.id.wv_frag);
		if (page != null) {
			System.out.println("PAGE   " + page.getUrl());
		}
		// The bitmap takes the decor view's laid-out size; createBitmap throws if the width or
		// height is zero. NATIVE graphics mode makes draw produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Creates target if it is missing, so the output stream can open.
		new File("target").mkdirs();
		try (FileOutputStream out = new FileOutputStream("target/start-screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("SHOT   target/start-screen.png");
	}
}
