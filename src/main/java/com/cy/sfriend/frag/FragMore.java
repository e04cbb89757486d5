/*
 * Backs the "more" screen: it shows the unread message count, push and Sina Weibo authorization
 * status, a version label and the image cache size, and reacts to taps on its rows. onCreateView
 * binds the views and calls onReshow, which refreshes all five labels and measures the cache on a
 * ThreadPoolManager task, posting the result back through mHandler. onClick opens other
 * activities, toggles push, clears the Sina token or the cache, and starts an update check. Data
 * callbacks are forwarded as messages to mHandler, and handleMessage turns an update-check result
 * into a toast or a confirm dialog.
 */
package com.cy.sfriend.frag;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.cy.sfriend.AppUpdateActivity;
import com.cy.sfriend.DataListActivity;
import com.cy.sfriend.MainActivity;
import com.cy.sfriend.MsgCenterActivity;
import com.cy.sfriend.R;
import com.cy.sfriend.WebViewActivity;
import com.cy.sfriend.bean.BaseData;
import com.cy.sfriend.bean.UpdateData;
import com.cy.sfriend.constant.Config;
import com.cy.sfriend.constant.Constant;
import com.cy.sfriend.db.DBHelper;
import com.cy.sfriend.service.NetUtil;
import com.cy.sfriend.service.ThreadPoolManager;
import com.cy.sfriend.util.SPUtil;
import com.cy.sfriend.view.CyAlertDialog;

import cy.lib.imageloader.ImageUtil;

public class FragMore extends BaseFragment implements Handler.Callback {
	/**
	 * Single shared instance handed out by newInstance; onDestroy clears it so the next call
	 * builds a fresh fragment.
	 */
	private static BaseFragment	frag;
	private TextView			txtPushStatus, txtCacheSize, txtSinaStatus, txtUnreadCount, txtVersion;
	private ImageView			img;

	private NetUtil				netUtil;
	/**
	 * Built with the fragment, so it runs on the looper of the constructing thread; pool threads
	 * post label updates through it, and it delivers the messages from onDataFinish and onDataFail
	 * to handleMessage.
	 */
	private Handler				mHandler	= new Handler(this);
	/**
	 * Last measured size of Constant.PATH_IMG in bytes, written from pool threads; the clear
	 * action reads it to decide whether anything needs deleting.
	 */
	private long				cacheSize;

	/**
	 * One instance is kept in a static field and returned on every call until it is destroyed with
	 * its screen, so fields such as cacheSize persist as long as that field holds it.
	 */
	public static BaseFragment newInstance() {
		if (null == frag) {
			frag = new FragMore();
		}
		return frag;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.frag_more, container, false);

		img = (ImageView) v.findViewById(R.id.btnLeft);
		txtPushStatus = (TextView) v.findViewById(R.id.txtPushStatus);
		txtCacheSize = (TextView) v.findViewById(R.id.txtCacheSize);
		txtSinaStatus = (TextView) v.findViewById(R.id.txtSinaStatus);
		txtUnreadCount = (TextView) v.findViewById(R.id.txtUnreadCount);
		txtVersion = (TextView) v.findViewById(R.id.txtVersion);

		// Fill the labels only now that the views exist, because onReshow dereferences them.
		onReshow();
		return v;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// One NetUtil per fragment instance, given this fragment; layUpdate uses it to start the
		// update check.
		netUtil = new NetUtil(this);
	}

	@Override
	public void onDestroy() {
		// Drop the static reference so newInstance does not hand out a destroyed fragment.
		frag = null;
		super.onDestroy();
	}

	@Override
	public void onReshow() {
		((MainActivity) getActivity()).setDrawerArrow(img);

		int count = DBHelper.getIns(getActivity()).countUnread(Config.getIns().curBrand.id);
		// The badge is hidden when the current brand has no unread messages; a count of 3 shows it
		// with the text "3".
		txtUnreadCount.setVisibility(count == 0 ? View.GONE : View.VISIBLE);
		txtUnreadCount.setText(count + "");

		txtVersion.setText("1.0.0");
		txtPushStatus.setText(JPushInterface.isPushStopped(getActivity()) ? "已关闭" : "已开启");
		// An empty stored token is shown as unauthorized; onClick checks and clears the same key.
		txtSinaStatus.setText(TextUtils.isEmpty(SPUtil.getStringFromSpByName(getActivity(), "SP_SFRIEND_NOMAL", "SP_NAME_SINA_TOKEN")) ? "未授权" : "已授权");

		// compute the image cache size off the UI thread
		ThreadPoolManager.getInstance().addTask(new Runnable() {

			@Override
			public void run() {
				cacheSize = ImageUtil.getFileSize(Constant.PATH_IMG);
				mHandler.post(new Runnable() {

					@Override
					public void run() {
						// Runs on mHandler's looper, not the pool thread; Formatter turns bytes
						// into a readable size, so 1048576 becomes about 1 MB.
						txtCacheSize.setText(Formatter.formatFileSize(getActivity(), cacheSize));
					}
				});
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layMsg:
			Intent intentMsg = new Intent(getActivity(), MsgCenterActivity.class);
			startActivity(intentMsg);
			break;
		case R.id.layFeedback:
			Intent intentFeedBackList = new Intent(getActivity(), DataListActivity.class);
			intentFeedBackList.putExtra("ACTION_TYPE", Constant.ActionType.FeedbackList);
			startActivity(intentFeedBackList);
			break;
		case R.id.layUpdate:
			netUtil.checkUpdate(getActivity());
			break;
		case R.id.layClear:
			// cacheSize keeps its previous value, initially 0, until the size task from onReshow
			// finishes, so a tap before then reports that nothing needs clearing.
			if (0 == cacheSize) {
				toast("无需清理");
				break;
			}
			showProgress();
			ThreadPoolManager.getInstance().addTask(new Runnable() {

				@Override
				public void run() {
					// Delete on a pool thread, then reset cacheSize and post the zero label back
					// through mHandler.
					ImageUtil.deleteFileByPath(Constant.PATH_IMG);
					cacheSize = 0;
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							txtCacheSize.setText(Formatter.formatFileSize(getActivity(), 0));
						}
					});

					dismissProgress();
				}
			});
			break;
		case R.id.layClearSina:
			final String sinaToken = SPUtil.getStringFromSpByName(getActivity(), "SP_SFRIEND_NOMAL", "SP_NAME_SINA_TOKEN");
			// Nothing stored means no authorization to revoke, so no dialog is shown.
			if (TextUtils.isEmpty(sinaToken)) {
				toast("无需清理");
				break;
			}

			CyAlertDialog.showChoiceDialog(getActivity(), null, "是否要清除新浪微博授权?", "清除", "取消", null, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Overwriting with an empty string is what onReshow later reads as
					// unauthorized.
					SPUtil.saveStringToSpByName(getActivity(), "SP_SFRIEND_NOMAL", "SP_NAME_SINA_TOKEN", "");
					txtSinaStatus.setText("未授权");
				}
			}, null);
			break;
		case R.id.layPushSwitch:
			boolean isStop = JPushInterface.isPushStopped(getActivity());
			// Resuming needs no confirmation, so push restarts at once and the method returns;
			// only stopping asks first.
			if (isStop) {
				JPushInterface.resumePush(getActivity());
				txtPushStatus.setText("已开启");
				return;
			}
			CyAlertDialog.showChoiceDialog(getActivity(), null, "关闭消息推送将无法第一时间获取最新资讯!确定要关闭吗？", "关闭", "取消", null, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					JPushInterface.stopPush(getActivity());
					txtPushStatus.setText("已关闭");
				}
			}, null);
			break;
		case R.id.layAbout:
			Intent intentAbout = new Intent(getActivity(), WebViewActivity.class);
			// The page address is the configured web base URL with the about-us path appended.
			intentAbout.putExtra(WebViewActivity.INTENT_URL, Config.getIns().getWebUrl() + Config.getIns().urlAboutUs);
			intentAbout.putExtra(WebViewActivity.INTENT_TITLE, getActivity().getResources().getString(R.string.title_about));
			startActivity(intentAbout);
			break;
		default:
			break;
		}
	}

	@Override
	public void onDataFinish(int whatAction, String msg, Bundle bundle, BaseData... obj) {
		// Post the result as a message whose what is the action id and whose obj is the BaseData
		// array, so handleMessage can cast it back.
		mHandler.obtainMessage(whatAction, obj).sendToTarget();
		super.onDataFinish(whatAction, msg, bundle, obj);
	}

	@Override
	public void onDataFail(int whatAction, String msg, Bundle bundle) {
		// Failures are posted the same way, with the error text as obj.
		mHandler.obtainMessage(whatAction, msg).sendToTarget();
		super.onDataFail(whatAction, msg, bundle);
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case DONE_CHECK_UPDATE:
			// Expects obj to be the BaseData array from onDataFinish, with the UpdateData first.
			final UpdateData updateData = (UpdateData) ((BaseData[]) msg.obj)[0];
			// An empty updateUrl means no newer build was offered; this toast path is the only one
			// reaching the final return true.
			if (TextUtils.isEmpty(updateData.updateUrl)) {
				toast("当前为最新版本!");
				break;
			}
			// For version 1.1 with tips "bug fixes", the prompt names the version on the first
			// line and lists the tips below it.
			String tip = String.format("发现新版本%s:\n%s\n是否进行更新?", updateData.version, updateData.tips);
			CyAlertDialog.showChoiceDialog(getActivity(), null, tip, "更新", "取消", null, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent intentUpdate = new Intent(getActivity(), AppUpdateActivity.class);
					intentUpdate.putExtra("updateData", updateData);
					startActivity(intentUpdate);
				}
			}, null);

			return false;
		default:
			return false;
		}
		return true;
	}

	@Override
	public void onFragPause() {
	}
}
