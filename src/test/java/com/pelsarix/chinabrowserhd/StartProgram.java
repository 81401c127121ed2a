/*
 * Runs as a loop of one-second passes. Each pass builds every activity of this package that was
 * started since the last pass, as a new controller on a stack. It then prints and screenshots the
 * screens built in that pass, advances the main looper by one second, and destroys the activities
 * that are finishing. The topmost live activity is shown again whenever it changes, and it is the
 * one that gets Back once the guide has been on top for three seconds. The loop ends after SECONDS
 * passes or when the stack is empty.
 */
package com.pelsarix.chinabrowserhd;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import server.StubServer;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the program under Robolectric as Android would: the launcher intent, then every
 * activity that the running ones start, with their timers running. It prints what each screen
 * shows and writes a screenshot of each screen to target/start-N-Name.png. The guide waits for
 * the user, so after 3 s the run presses Back on it, as a user would.
 * Run: mvn -B test -Dtest=StartProgram (the README's start command). Not part of the tests.
 * Unless -Dapp.server=http://host:port names a server, it starts the stand-in server in
 * stubs/server on a loopback port and points the app at it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class StartProgram {
	/**
	 * SECONDS is the last pass number, so with the default of 20 the loop runs at most 21 passes,
	 * numbered 0 to 20.
	 */
	private static final int SECONDS = Integer.getInteger("start.seconds", 20);

	@Test
	public void start() throws Exception {
		if (System.getProperty("app.server") == null) {
			// The server is used only when no app.server was given, and the property is set before
			// the launcher activity is built, so the app's first requests reach it.
			StubServer server = new StubServer(0, new File("stubs/server/data"), new File("target/stub-server"));
			server.start();
			System.setProperty("app.server", server.getBaseUrl());
			System.out.println("[start] stand-in server at " + server.getBaseUrl());
		}
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// stack holds the controllers of live activities, with the launcher's at the bottom; fresh
		// holds the activities built during the current pass, so that each is shown once when it
		// first appears.
		List<ActivityController<? extends Activity>> stack = new ArrayList<ActivityController<? extends Activity>>();
		List<Activity> fresh = new ArrayList<Activity>();
		stack.add(launch(launch));
		fresh.add(stack.get(0).get());
		Activity top = null;
		int topSince = 0;
		for (int second = 0; second <= SECONDS; second++) {
			Intent next;
			// Started intents are drained from the application's shadow, which sees starts from
			// any context. Only intents that name a component in this package can be built;
			// others, such as an intent with no component, are just printed.
			while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
				if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
					stack.add(launch(next));
					fresh.add(stack.get(stack.size() - 1).get());
				} else {
					System.out.println("[start] intent to another app: " + next);
				}
			}
			for (Activity a : fresh) {
				show(a, second);
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			// The stack is walked from the top so that a removal does not shift the indices still
			// to be visited. Each finishing activity is run through pause, stop and destroy.
			for (int i = stack.size() - 1; i >= 0; i--) {
				if (stack.get(i).get().isFinishing()) {
					stack.remove(i).pause().stop().destroy();
				}
			}
			if (stack.isEmpty()) {
				break;
			}
			Activity now = stack.get(stack.size() - 1).get();
			// An activity that comes on top because those above it finished is shown, unless it
			// was already shown in this pass. topSince marks when it came on top, so a guide on
			// top since second 4 gets Back at second 7.
			if (now != top) {
				if (!fresh.contains(now)) {
					show(now, second);
				}
				top = now;
				topSince = second;
			} else if (now instanceof GuiderActivity && second - topSince >= 3) {
				System.out.println("[start] " + second + " s: the user presses Back on the guide");
				now.onBackPressed();
			}
			fresh.clear();
		}
		// The last top activity is shown once more, whether the passes ran out or the stack
		// emptied.
		if (top != null) {
			System.out.println("[start] at the end:");
			show(top, SECONDS);
		}
	}

	/**
	 * Numbers the screenshot files in the order they are taken, starting from 0.
	 */
	private int shot;

	private void show(Activity activity, int second) throws Exception {
		System.out.println("[start] " + second + " s: " + activity.getClass().getSimpleName() + " shows:");
		print(activity.getWindow().getDecorView(), "  ");
		screenshot(activity, new File("target/start-" + (shot++) + "-" + activity.getClass().getSimpleName() + ".png"));
	}

	@SuppressWarnings("unchecked")
	private static ActivityController<? extends Activity> launch(Intent intent) throws Exception {
		// The intent must name a component. Its class is loaded by name and run by setup through
		// create, start and resume until it is visible.
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup();
	}

	private static void print(View v, String indent) {
		// A view that is not VISIBLE, or that has no visible area on screen, is skipped together
		// with all its children. Each text view with text is printed at the same indent, so the
		// output is flat.
		if (v.getVisibility() != View.VISIBLE || !v.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println(indent + v.getClass().getSimpleName() + ": " + ((TextView) v).getText());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				print(((ViewGroup) v).getChildAt(i), indent);
			}
		}
	}

	private static void screenshot(Activity activity, File file) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Both sides are at least 1 because createBitmap rejects a size of zero, which a decor
		// view that has not been laid out would give.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()),
				Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("[start] screenshot: " + file);
	}
}
