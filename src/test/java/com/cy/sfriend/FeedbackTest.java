/*
 * Drives the feedback screens through AppTest's helpers: sign in, open the feedback list from
 * settings, then check its rows, its empty picture, the new-feedback form's field checks and the
 * loading of older entries. `dataFile` is normally the shared seed, but a test can point `data` at
 * a temp copy with extra entries and then restart the server so that `startServer` serves the
 * copy. `contents` reads the adapter items behind the list, while `Ui.texts` reads what the rows
 * show.
 */
package com.cy.sfriend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.cy.sfriend.bean.FeedbackData;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class FeedbackTest extends AppTest {
	private File data;

	@Override
	protected File dataFile() {
		return data != null ? data : super.dataFile();
	}

	/** Settings, then the feedback list, loaded. */
	private ListView feedbackList(String phone, String pwd) throws Exception {
		signIn(phone, pwd);
		tap(R.id.menuMore);
		tap(R.id.layFeedback);
		await(DataListActivity.class);
		// Waits until the loading dialog has closed, so the returned list already holds the
		// server's rows rather than an empty adapter.
		await(() -> !dialogShown());
		return (ListView) host.top().findViewById(R.id.listView);
	}

	private static List<String> contents(ListView list) {
		List<String> contents = new ArrayList<>();
		// Positions below `getHeaderViewsCount` are header views, not `FeedbackData` items, so the
		// loop starts past them.
		for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
			contents.add(((FeedbackData) list.getItemAtPosition(i)).commitContent);
		}
		return contents;
	}

	@Test
	public void theListShowsTheUsersFeedbackWithItsAnswerAndOpensTheForm() throws Exception {
		ListView list = feedbackList("13800000001", "123456");
		// One row's five texts in order: content, commit time, status, answer and answer time.
		assertEquals(Arrays.asList("商品图片加载有点慢", "2026-11-20 09:15", "已处理", "已优化图片服务器,感谢反馈", "2026-11-21 10:00"),
				Ui.texts(list));
		assertFalse(host.top().findViewById(R.id.imgEmpty).isShown());
		// `recreate` rebuilds the screen, and the new list loads again; the await returns its
		// texts once they are non-empty, and they must equal the first load.
		ListView again = (ListView) host.recreate().findViewById(R.id.listView);
		assertEquals(Ui.texts(list), await(() -> Ui.texts(again).isEmpty() ? null : Ui.texts(again)));
		tap(R.id.btnNewFeedback);
		assertTrue(await(UserInfoSetActivity.class).findViewById(R.id.edtContent).isShown());
	}

	@Test
	public void theFormChecksItsFieldsSendsTheClientDetailsAndTheNewEntryIsListed() throws Exception {
		feedbackList("13800000002", "abc123");
		// This account has no feedback in the seed, so the empty picture shows.
		assertTrue(host.top().findViewById(R.id.imgEmpty).isShown());
		tap(R.id.btnNewFeedback);
		await(UserInfoSetActivity.class);
		// Each tap with a field missing sets an error on the first empty one, in the order name,
		// contact, content.
		tap(R.id.btnFeedBack);
		assertEquals("请填写联系人", error(R.id.edtName));
		type(R.id.edtName, "李四");
		tap(R.id.btnFeedBack);
		assertEquals("请填写联系方式", error(R.id.edtContact));
		type(R.id.edtContact, "13800000002");
		tap(R.id.btnFeedBack);
		assertEquals("请填写反馈内容", error(R.id.edtContent));
		type(R.id.edtContent, "希望增加夜间模式");
		tap(R.id.btnFeedBack);

		final View list = await(DataListActivity.class).findViewById(R.id.listView);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		List<String> row = await(() -> Ui.texts(list).isEmpty() ? null : Ui.texts(list));
		// The sent content gets the client version and phone model appended on new lines.
		assertTrue(row.get(0), row.get(0).startsWith("希望增加夜间模式\n客户端版本:1.0.0\n手机型号:"));
		// A new entry has the pending status and no answer yet, so its row holds only three texts.
		assertEquals("处理中", row.get(2));
		assertEquals(3, row.size());
		assertFalse(host.top().findViewById(R.id.imgEmpty).isShown());
	}

	@Test
	public void olderFeedbackIsLoadedAtTheTopWithThePageTag() throws Exception {
		StringBuilder more = new StringBuilder();
		List<String> newer = new ArrayList<>();
		// Builds entries with ids 2 to 12, each with its own day; `newer` collects their contents
		// in the same order.
		for (int id = 2; id <= 12; id++) {
			more.append(String.format("{\"id\": %d, \"user\": \"13800000001\", \"commitContent\": \"反馈%d\", "
					+ "\"commitTime\": \"2026-12-%02d 10:00\", \"status\": 0, \"backContent\": \"\", \"backTime\": \"\"}, ", id, id, id));
			newer.add("反馈" + id);
		}
		data = File.createTempFile("data", ".json", new File("stubs/server"));
		data.deleteOnExit();
		String seed = new String(Files.readAllBytes(super.dataFile().toPath()), StandardCharsets.UTF_8);
		// The extra entries go before the seed's entry at the start of the feedback array.
		Files.write(data.toPath(), seed.replace("\"feedback\": [", "\"feedback\": [" + more).getBytes(StandardCharsets.UTF_8));
		stopServer();
		startServer();

		final ListView list = feedbackList("13800000001", "123456");
		// The first page shows ten entries, ids 3 to 12, so id 2 and the seed's entry are left for
		// the next load.
		assertEquals(newer.subList(1, 11), contents(list));

		// From the top of the list, a 200 px downward drag asks for the older entries.
		list.setSelection(0);
		host.pump();
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 20, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 100, 120, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 220, 0));
		// 12 = the ten already shown plus the two left over.
		await(() -> contents(list).size() == 12);
		// The loaded entries go above the existing ones, so the seed's entry comes first, then ids
		// 2 to 12.
		newer.add(0, "商品图片加载有点慢");
		assertEquals(newer, contents(list));
	}
}
