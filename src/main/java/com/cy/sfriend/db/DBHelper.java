/*
 * Stores messages in one local SQLite table, served through a single shared helper. Rows come from
 * push notifications (messageid and mid only), from whole server lists, or from single objects.
 * They are read back newest first one page at a time, marked read, deleted by selection, or
 * counted as unread per brand through the mid column. Every public method is synchronized on the
 * instance, so calls from different threads run one at a time.
 */
package com.cy.sfriend.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.cy.sfriend.bean.MsgData;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息数据库: 一张消息表. status 0 未读, 1 已读
 */
public class DBHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "sfriend.db";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which drops every stored message.
	 */
	private static final int DB_VERSION = 1;
	private static final String TABLE = "msg";

	private static DBHelper ins;

	private final Context appContext;

	private DBHelper(Context appContext) {
		super(appContext, DB_NAME, null, DB_VERSION);
		this.appContext = appContext;
	}

	/** 单例, 绑定在应用的 Context 上(应用重建时随之重建) */
	public static synchronized DBHelper getIns(Context context) {
		Context app = context.getApplicationContext();
		// A new helper is built only when none exists or the application Context has changed, so a
		// recreated application is not served by a helper tied to the old one.
		if (ins == null || ins.appContext != app) {
			ins = new DBHelper(app);
		}
		return ins;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " ("
				+ "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
				+ "messageid TEXT, mid TEXT, title TEXT, des TEXT, time TEXT, url TEXT, "
				+ "type INTEGER NOT NULL DEFAULT 0, status INTEGER NOT NULL DEFAULT 0)");
		// The index backs every lookup by messageid: the duplicate check, updates and deletes.
		db.execSQL("CREATE INDEX msg_messageid ON " + TABLE + " (messageid)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrades discard all rows instead of migrating them.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	/** 推送来的通知: 未读; 已有此 messageid 时不再插入 */
	public synchronized void insert(String messageid, String mid) {
		SQLiteDatabase db = getWritableDatabase();
		// A repeated push with the same messageid is ignored. A null messageid skips the check and
		// is always inserted.
		if (exists(db, messageid)) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("messageid", messageid);
		values.put("mid", mid);
		values.put("status", 0);
		db.insert(TABLE, null, values);
	}

	/**
	 * Writes every field including status, and does not check whether the messageid already
	 * exists.
	 */
	public synchronized void insert(MsgData data) {
		ContentValues values = toValues(data);
		values.put("status", data.status);
		getWritableDatabase().insert(TABLE, null, values);
	}

	/** 服务器的消息列表: 新的插入, 已有的更新内容但保留已读状态 */
	public synchronized void insertOrUpdate(List<MsgData> datas) {
		SQLiteDatabase db = getWritableDatabase();
		// The whole list goes in one transaction, so an exception partway through leaves none of
		// the list's writes in place.
		db.beginTransaction();
		try {
			for (MsgData data : datas) {
				ContentValues values = toValues(data);
				// An existing row gets new content but keeps its stored status, so a message
				// already read stays read. A null messageid cannot be matched and goes straight to
				// insert.
				int rows = data.messageid == null ? 0
						: db.update(TABLE, values, "messageid = ?", new String[] { data.messageid });
				if (rows == 0) {
					// Only a new row takes its status from the server data.
					values.put("status", data.status);
					db.insert(TABLE, null, values);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** 按时间倒序分页, page 从 0 开始 */
	public synchronized List<MsgData> getDatasByPage(int page, int size) {
		List<MsgData> list = new ArrayList<MsgData>();
		// The time column sorts as text, and _id DESC breaks ties so the most recently inserted
		// row comes first. For example, page 2 with size 20 uses OFFSET 40 and returns rows 41 to
		// 60.
		Cursor c = getReadableDatabase().rawQuery(
				"SELECT messageid, mid, title, des, time, url, type, status FROM " + TABLE
						+ " ORDER BY time DESC, _id DESC LIMIT ? OFFSET ?",
				new String[] { String.valueOf(size), String.valueOf(page * size) });
		try {
			while (c.moveToNext()) {
				MsgData d = new MsgData();
				d.messageid = c.getString(0);
				d.mid = c.getString(1);
				d.title = c.getString(2);
				d.des = c.getString(3);
				d.time = c.getString(4);
				d.url = c.getString(5);
				d.type = c.getInt(6);
				d.status = c.getInt(7);
				list.add(d);
			}
		} finally {
			// The cursor is closed even if reading a column throws.
			c.close();
		}
		return list;
	}

	/** status: 1 已读 */
	public synchronized void updateStatus(String messageid, int status) {
		ContentValues values = new ContentValues();
		values.put("status", status);
		// Changes every row with this messageid; if no row matches, nothing changes.
		getWritableDatabase().update(TABLE, values, "messageid = ?", new String[] { messageid });
	}

	/** 删除列表里勾选了的消息 */
	public synchronized void delete(List<MsgData> datas) {
		SQLiteDatabase db = getWritableDatabase();
		db.beginTransaction();
		try {
			for (MsgData data : datas) {
				// Entries that are not selected, or that have no messageid, are skipped; all the
				// deletes commit together.
				if (data.select && data.messageid != null) {
					db.delete(TABLE, "messageid = ?", new String[] { data.messageid });
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** 某品牌的未读消息数 */
	public synchronized int countUnread(String brandId) {
		if (brandId == null) {
			return 0;
		}
		// Counts rows with status 0 whose mid equals the brand id; the long count is cast to int.
		return (int) DatabaseUtils.longForQuery(getReadableDatabase(),
				"SELECT COUNT(*) FROM " + TABLE + " WHERE status = 0 AND mid = ?",
				new String[] { brandId });
	}

	private boolean exists(SQLiteDatabase db, String messageid) {
		if (messageid == null) {
			return false;
		}
		return DatabaseUtils.longForQuery(db,
				"SELECT COUNT(*) FROM " + TABLE + " WHERE messageid = ?",
				new String[] { messageid }) > 0;
	}

	/** 除 status 外的字段 */
	private ContentValues toValues(MsgData data) {
		// status is left out so that updates never overwrite the read state; the insert paths add
		// it themselves.
		ContentValues values = new ContentValues();
		values.put("messageid", data.messageid);
		values.put("mid", data.mid);
		values.put("title", data.title);
		values.put("des", data.des);
		values.put("time", data.time);
		values.put("url", data.url);
		values.put("type", data.type);
		return values;
	}
}
