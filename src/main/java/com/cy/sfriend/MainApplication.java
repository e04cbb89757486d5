/*
 * Holds one static ScreenStack of open activities for the whole process. finishApp finishes every
 * activity in it, and hasActivity tells other code whether any screen is still listed.
 */
package com.cy.sfriend;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口; 记录打开着的界面, 以便一次退出
 */
public class MainApplication extends Application {

	private static final ScreenStack screens = new ScreenStack();

	public static ScreenStack getActivityManager() {
		return screens;
	}

	/** 关闭所有打开的界面 */
	public static void finishApp() {
		screens.finishAll();
	}

	/** 打开着的界面列表(BaseActivity 在 onCreate/onDestroy 里加入和移除) */
	public static class ScreenStack {
		private final List<Activity> activities = new ArrayList<Activity>();

		public synchronized void pushActivity(Activity activity) {
			activities.add(activity);
		}

		public synchronized void popActivity(Activity activity) {
			activities.remove(activity);
		}

		public synchronized boolean hasActivity() {
			return !activities.isEmpty();
		}

		/**
		 * Copies the list under the lock and finishes the activities outside it, so popActivity
		 * calls made while screens close do not change the list being walked; activities already
		 * finishing are skipped.
		 */
		private void finishAll() {
			List<Activity> copy;
			synchronized (this) {
				copy = new ArrayList<Activity>(activities);
			}
			for (Activity activity : copy) {
				if (!activity.isFinishing()) {
					activity.finish();
				}
			}
		}
	}
}
