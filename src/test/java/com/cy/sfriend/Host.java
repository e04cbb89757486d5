package com.cy.sfriend;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * Android's part for the app under Robolectric: starts the screens the app asks for (one task,
 * singleTask honoured), hands results back to the screen that asked, resumes the screen below one
 * that finishes. Intents for other apps are only kept in {@link #outside}.
 */
final class Host {
	private static final class Screen {
		final ActivityController<? extends Activity> controller;
		final int requestCode;
		boolean resumed = true;

		Screen(ActivityController<? extends Activity> controller, int requestCode) {
			this.controller = controller;
			this.requestCode = requestCode;
		}
	}

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<Screen> stack = new ArrayList<>();
	final List<Intent> outside = new ArrayList<>();

	/** Starts a screen from outside the app (the launcher, a notification) and runs the app. */
	Activity start(Intent intent) {
		launch(intent, -1);
		pump();
		return top();
	}

	Activity top() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).controller.get();
	}

	/** The top screen is made again from its saved state, as after a rotation. */
	Activity recreate() {
		stack.get(stack.size() - 1).controller.recreate();
		pump();
		return top();
	}

	/** Runs the main looper and plays Android's part until the app asks for nothing more. */
	void pump() {
		boolean acted = true;
		while (acted) {
			shadowOf(Looper.getMainLooper()).idle();
			acted = false;
			ShadowActivity.IntentForResult next;
			while ((next = nextStarted()) != null) {
				launch(next.intent, next.requestCode);
				shadowOf(Looper.getMainLooper()).idle();
				acted = true;
			}
			acted |= dropFinished();
		}
	}

	/** Ends every screen, as when the process goes. */
	void close() {
		for (Screen s : stack) {
			s.controller.get().finish();
		}
		dropFinished();
		shadowOf(app).clearNextStartedActivities();
	}

	/** Robolectric queues each start twice (for the app, for the screens): one queue only is read. */
	private ShadowActivity.IntentForResult nextStarted() {
		return shadowOf(app).getNextStartedActivityForResult();
	}

	private void launch(Intent intent, int requestCode) {
		ComponentName component = intent.getComponent();
		if (component == null) {
			ResolveInfo info = app.getPackageManager().resolveActivity(intent, 0);
			if (info == null || !app.getPackageName().equals(info.activityInfo.packageName)) {
				outside.add(intent);
				return;
			}
			component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
		}
		Class<? extends Activity> type;
		ActivityInfo info;
		try {
			type = Class.forName(component.getClassName()).asSubclass(Activity.class);
			info = app.getPackageManager().getActivityInfo(component, 0);
		} catch (Exception e) {
			throw new IllegalStateException("no such screen: " + component, e);
		}
		if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
			for (int i = 0; i < stack.size(); i++) {
				if (type.isInstance(stack.get(i).controller.get())) {
					for (int j = i + 1; j < stack.size(); j++) {
						stack.get(j).controller.get().finish();
					}
					dropFinished();
					Screen screen = stack.get(i);
					screen.controller.newIntent(intent);
					return;
				}
			}
		}
		Screen below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null && below.resumed) {
			below.controller.pause();
			below.resumed = false;
		}
		stack.add(new Screen(Robolectric.buildActivity(type, intent.setComponent(component)).setup(), requestCode));
		if (below != null) {
			below.controller.stop();
		}
	}

	private boolean dropFinished() {
		boolean dropped = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			Screen screen = stack.get(i);
			Activity activity = screen.controller.get();
			if (!activity.isFinishing()) {
				continue;
			}
			dropped = true;
			boolean wasTop = i == stack.size() - 1;
			if (screen.resumed) {
				screen.controller.pause();
			}
			stack.remove(i);
			if (wasTop && !stack.isEmpty()) {
				Screen below = stack.get(stack.size() - 1);
				below.controller.restart();
				if (screen.requestCode >= 0) {
					ShadowActivity result = shadowOf(activity);
					shadowOf(below.controller.get()).callOnActivityResult(screen.requestCode, result.getResultCode(),
							result.getResultIntent());
				}
				below.controller.resume();
				below.resumed = true;
			}
			if (wasTop) {
				screen.controller.stop();
			}
			screen.controller.destroy();
		}
		return dropped;
	}
}
