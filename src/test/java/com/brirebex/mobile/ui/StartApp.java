package com.brirebex.mobile.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brirebex.mobile.util.SWMarkUpLabel;
import com.brirebex.stubs.LiveDataServer;
import com.brirebex.stubs.ParkCatalogueServer;

import java.io.FileOutputStream;
import java.net.BindException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

/**
 * The README's start command: with the stand-in servers from stubs/ on loopback, starts the
 * manifest's launcher activity under Robolectric until the main tabs show Home (then the tab
 * tagged -Dtab, if given), prints the texts on the screen and writes target/start[-tab].png.
 *
 *     mvn -B test -Dtest=StartApp [-Dtab=More]
 *
 * Its name is outside surefire's default includes, so the test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/**
	 * Runs as a test only so that Robolectric gives it an application, a main looper and native
	 * drawing; it asserts nothing.
	 */
	@Test
	public void start() throws Exception {
		// the setting that points the park selector at the catalogue stand-in
		System.setProperty("park.catalogue.url", "http://127.0.0.1:" + ParkCatalogueServer.DEFAULT_PORT
				+ "/parks/park_catalogue.xml");
		// A BindException means the default ports are already bound, taken here as the servers of
		// an earlier run still up; any other failure ends the start.
		try {
			LiveDataServer.main(new String[0]);
			ParkCatalogueServer.main(new String[0]);
		} catch (BindException e) {
			System.out.println("Stand-in servers: port taken, using the ones running");
		}
		SWMainTabsActivity tabs = launch();
		String tab = System.getProperty("tab", "");
		if (!tab.isEmpty()) {
			SWMainTabsActivity.th.setCurrentTabByTag(tab);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("Tab " + SWMainTabsActivity.th.getCurrentTabTag() + ":");
		View screen = tabs.getWindow().getDecorView();
		// The picture has the decor view's laid-out size, so it matches what the screen drew.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		for (String text : texts(screen)) {
			System.out.println("  " + text);
		}
		// For example, -Dtab=More gives target/start-More.png; with no tab it is target/start.png.
		String file = "target/start" + (tab.isEmpty() ? "" : "-" + tab) + ".png";
		try (FileOutputStream out = new FileOutputStream(file)) {
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + file);
	}

	/**
	 * Starts the manifest's launcher activity as Android does and runs it until it hands over to
	 * the main tabs, which it returns once they show.
	 */
	static SWMainTabsActivity launch() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity first = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName())
				.asSubclass(Activity.class), launcher).setup().get();
		// Waits at most 1200 × 50 ms = 60 s for the launcher activity to finish and hand over.
		for (int i = 0; i < 1200 && !first.isFinishing(); i++) {
			Thread.sleep(50);
		}
		Intent next = shadowOf(first).getNextStartedActivity();
		SWMainTabsActivity tabs = Robolectric.buildActivity(SWMainTabsActivity.class, next).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return tabs;
	}

	/** The texts of the shown views under view, in drawing order. */
	static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		// Hidden views and everything under them are left out.
		if (!view.isShown()) {
			return texts;
		}
		// SWTextView has no accessor here, so its "text" field is read directly.
		Object text = view instanceof TextView ? ((TextView) view).getText()
				: view instanceof SWMarkUpLabel ? ((SWMarkUpLabel) view).text()
				: view instanceof SWTextView ? ReflectionHelpers.getField(view, "text") : null;
		// Texts that are empty after trimming are skipped.
		if (text != null && text.toString().trim().length() > 0) {
			texts.add(text.toString().trim());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}
}
