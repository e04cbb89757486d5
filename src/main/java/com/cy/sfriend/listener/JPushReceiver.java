/*
 * Receives push-service broadcasts and acts on two of them. A delivered notification whose extra
 * JSON carries messageid and mid is recorded in the local database on a pool thread. An opened
 * notification marks that message as read (status 1) and routes the user. If the app is running,
 * it opens the message page in WebViewActivity; otherwise it parks the fields in Config.pushUrl
 * and starts LoadingActivity. Every other action is only logged.
 */
package com.cy.sfriend.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.cy.sfriend.LoadingActivity;
import com.cy.sfriend.WebViewActivity;
import com.cy.sfriend.constant.Config;
import com.cy.sfriend.db.DBHelper;
import com.cy.sfriend.service.NetUtil;
import com.cy.sfriend.service.ThreadPoolManager;
import com.cy.sfriend.util.L;
import com.cy.sfriend.util.Util;

import cy.lib.libhttpclient.MyJSONObject;

import java.util.TreeMap;

import org.json.JSONException;

/**
 *	@Description 极光推送接收器
 */
public class JPushReceiver extends BroadcastReceiver {
	private static final String TAG = "JPush";

	@Override
	public void onReceive(final Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// printBundle runs for every action before dispatch, so extras are logged even for actions
		// that are not handled.
		Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));

		if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
			String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
			Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);

		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));

		} else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
			int notificationId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
			Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notificationId);

			final String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);//获取附加字段
			if(!TextUtils.isEmpty(extra)){
				try {
					MyJSONObject json = new MyJSONObject(extra);
					final String msgId = json.getString("messageid");
					final String mId = json.getString("mid");
					// The insert runs on the shared thread pool, not the broadcast thread; the ids
					// are final locals so the Runnable can capture them.
					ThreadPoolManager.getInstance().addTask(new Runnable() {
						@Override
						public void run() {
							DBHelper.getIns(context.getApplicationContext()).insert(msgId,mId);
						}
					});
				}catch (JSONException e){
					e.printStackTrace();
				}
				Log.d(TAG, "[MyReceiver]" + extra);
			}

		} else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);//获取附加字段
			if(!TextUtils.isEmpty(extra)){
				String msgId = null;
				String type = null;
				String mId = null;
				// Any parse failure is swallowed and leaves the fields null; a missing messageid
				// skips all handling below, while a missing mid or type still proceeds with null
				// values.
				try {
					MyJSONObject json = new MyJSONObject(extra);
					msgId = json.getString("messageid");
					mId = json.getString("mid");
					type = json.getString("type");
				}catch (Exception e){
				}
				if(!TextUtils.isEmpty(msgId)){
					DBHelper.getIns(context).updateStatus(msgId,1);//默认点击打开status为1
					Log.d(TAG, "[MyReceiver] 用户点击打开了通知" + Util.isAppRunning(context));
					if(Util.isAppRunning(context)){
						Log.d(TAG, "[MyReceiver] 用户点击打开了通知web");
						NetUtil netUtil = new NetUtil(null);
						TreeMap<String, String> maps = new TreeMap<String, String>();
						maps.put("messageId",msgId);
						maps.put("mid",mId);
						maps.put("type",type);
						// The query string is built by NetUtil.getParams from the three message
						// fields; this NetUtil has a null listener and serves only to build it.
						String url = Config.getIns().getWebUrl() + "usercenter/MessageInfo?" + netUtil.getParams(maps);
						L.i(">>url:"+url);
						Intent intentWeb = new Intent(context, WebViewActivity.class);
						// FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from a
						// receiver context rather than an Activity.
						intentWeb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intentWeb.putExtra(WebViewActivity.INTENT_URL, url);
						context.startActivity(intentWeb);
					}else{
						Log.d(TAG, "[MyReceiver] 用户点击打开了通知loading");
						Intent intentLoading = new Intent(context, LoadingActivity.class);
						intentLoading.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						// Fields are joined by commas in the order msgId, mId, type, e.g.
						// "12,7,2", so the reader of pushUrl must split in that order; a null
						// field becomes the text "null".
						Config.getIns().pushUrl = msgId+","+mId+","+type;
						context.startActivity(intentLoading);
					}
				}
			}
		} else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
			Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

		} else if(JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
			boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
			Log.w(TAG, "[MyReceiver]" + intent.getAction() +" connected state change to "+connected);
		} else {
			Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
		}
	}

	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// Typed getters are used for the two keys holding an int and a boolean, since
			// getString would not return their values.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else if(key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
			}else {
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}

}
