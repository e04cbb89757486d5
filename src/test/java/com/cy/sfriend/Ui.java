package com.cy.sfriend;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import java.util.concurrent.Callable;

import org.robolectric.shadows.ShadowDialog;

/** What the tests share: waiting for the app's worker threads, and reading its dialogs. */
final class Ui {
	private Ui() {
	}

	/** Runs the main looper until the condition gives a non-null, non-false value (10 s at most). */
	static <T> T await(Callable<T> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			T value = condition.call();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting");
		return null;
	}

	/** The newest dialog once it differs from the given one and is showing. */
	static Dialog newDialog(final Dialog old) throws Exception {
		return await(new Callable<Dialog>() {
			public Dialog call() {
				Dialog d = ShadowDialog.getLatestDialog();
				return d != null && d != old && d.isShowing() ? d : null;
			}
		});
	}

	static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}
}
