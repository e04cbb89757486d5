package com.cy.sfriend;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.cy.sfriend.bean.UserData;
import com.cy.sfriend.constant.Config;
import com.cy.sfriend.util.L;
import com.cy.sfriend.util.SPUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import server.ApiServer;

/**
 * A test of the app's jobs: the stand-in server on a free port, the SP_SER_URL setting pointing at
 * it, and the host that runs the app's screens; helpers act as a user does (typing, taps).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Application app;
	protected ApiServer server;
	protected Host host;
	private final ByteArrayOutputStream console = new ByteArrayOutputStream();
	private PrintStream out;

	@Before
	public void startServer() {
		out = System.out;
		System.setOut(new PrintStream(console, true));
		server = ApiServer.start(0, dataFile());
		app = RuntimeEnvironment.getApplication();
		SPUtil.saveStringToSpByName(app, "SP_SFRIEND_NOMAL", "SP_SER_URL", server.url());
		newProcess();
	}

	@After
	public void stopServer() {
		L.isDebug = false;
		host.close();
		server.stop();
		System.setOut(out);
	}

	/** The server's data; a test may hand it a changed copy. */
	protected File dataFile() {
		return new File("stubs/server/data.json");
	}

	/** The app's process ends and starts again: its screens and memory go, its settings stay. */
	protected void newProcess() {
		if (host != null) {
			host.close();
		}
		UserData.getIns().clear();
		Config.getIns().clear();
		Config.getIns().channelList.clear();
		host = new Host();
	}

	/** Starts the app from its launcher icon. */
	protected Activity launch() {
		return host.start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
	}

	/** Runs the app until the condition gives a non-null, non-false value (10 s at most). */
	protected <T> T await(Callable<T> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			host.pump();
			T value = condition.call();
			if (value != null && !Boolean.FALSE.equals(value)) {
				return value;
			}
			Thread.sleep(20);
		}
		fail("timed out waiting; screen " + host.top() + ", toast " + ShadowToast.getTextOfLatestToast() + ", outside " + host.outside);
		return null;
	}

	protected <T extends Activity> T await(final Class<T> screen) throws Exception {
		return await(new Callable<T>() {
			public T call() {
				return screen.isInstance(host.top()) ? screen.cast(host.top()) : null;
			}
		});
	}

	/** The shown dialog holding the text. */
	protected Dialog dialog(final String text) throws Exception {
		return await(new Callable<Dialog>() {
			public Dialog call() {
				return shown(text);
			}
		});
	}

	private static Dialog shown(String text) {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && Ui.texts(d.getWindow().getDecorView()).toString().contains(text)) {
				return d;
			}
		}
		return null;
	}

	protected boolean dialogShown() {
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing()) {
				return true;
			}
		}
		return false;
	}

	/** Taps what shows that text in the dialog: a button, or a row of its list. */
	protected void tap(Dialog dialog, String text) {
		View view = find(dialog.getWindow().getDecorView(), text);
		assertNotNull(text, view);
		View row = view;
		while (row.getParent() instanceof View && !(row.getParent() instanceof ListView)) {
			row = (View) row.getParent();
		}
		if (row.getParent() instanceof ListView) {
			ListView list = (ListView) row.getParent();
			int position = list.getPositionForView(row);
			list.performItemClick(row, position, list.getItemIdAtPosition(position));
		} else {
			view.performClick();
		}
		host.pump();
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = find(group.getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	protected void tap(int id) {
		host.top().findViewById(id).performClick();
		host.pump();
	}

	protected void type(int id, String text) {
		((TextView) host.top().findViewById(id)).setText(text);
	}

	protected CharSequence error(int id) {
		return ((TextView) host.top().findViewById(id)).getError();
	}

	/** The last code the server sent to the phone by SMS (it prints "SMS <phone> <code>"). */
	protected String sms(final String phone) throws Exception {
		return await(new Callable<String>() {
			public String call() {
				Matcher m = Pattern.compile("SMS " + phone + " (\\d{6})").matcher(console.toString());
				String code = null;
				while (m.find()) {
					code = m.group(1);
				}
				return code;
			}
		});
	}

	/** From the launcher to the sign-in screen: the update declined. */
	protected void toSignIn() throws Exception {
		launch();
		tap(dialog("是否进行更新"), "取消");
		await(UserInfoSetActivity.class);
	}

	/** The camera's part: a photo written where the app asked for it. */
	protected static File takePhoto(Intent camera) throws IOException {
		File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(shot)) {
			Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return shot;
	}

	/** What the app wrote to its log (its L.isDebug on). */
	protected static String logged() {
		StringBuilder log = new StringBuilder();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("SFriend")) {
			log.append(item.msg).append('\n');
		}
		return log.toString();
	}

	protected void awaitToast(final String text) throws Exception {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** From the launcher to the home screen: the update declined, signed in, the first brand chosen. */
	protected MainActivity signIn(String phone, String pwd) throws Exception {
		toSignIn();
		type(R.id.edtUserName, phone);
		type(R.id.edtPwd, pwd);
		tap(R.id.btnLogin);
		await(new Callable<Boolean>() {
			public Boolean call() {
				// not the "loading" window shown meanwhile: the brand choice
				return host.top() instanceof MainActivity || shown("请选择") != null;
			}
		});
		if (!(host.top() instanceof MainActivity)) {
			tap(dialog("请选择"), UserData.getIns().brandList.get(0).brandName);
		}
		return await(MainActivity.class);
	}
}
