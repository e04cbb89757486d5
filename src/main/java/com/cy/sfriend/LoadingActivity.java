/*
 * Startup screen that starts a location lookup, restores the saved server URL and hands the push
 * registration id to netUtil. From then on, server replies arriving through onDataFinish and
 * onDataFail are forwarded to mHandler, and handleMessage moves startup along. A DONE_DEVICE_TOKEN
 * reply resets the user data, loads the stored token and sends init. The init reply leads to the
 * login check, an optional update dialog or a forced update. Init errors offer a retry or exit.
 */
package com.cy.sfriend;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.cy.sfriend.bean.BaseData;
import com.cy.sfriend.bean.UpdateData;
import com.cy.sfriend.bean.UserData;
import com.cy.sfriend.constant.Config;
import com.cy.sfriend.listener.DataListener;
import com.cy.sfriend.util.L;
import com.cy.sfriend.util.SPUtil;
import com.cy.sfriend.view.CyAlertDialog;
import com.lib.cyliblocation.LibLocation;

public class LoadingActivity extends BaseActivity implements DataListener,Handler.Callback,BDLocationListener{
	private Handler mHandler = new Handler(this);
	/**
	 * Set from the first result of DONE_INIT; toUpdate and onActivityResult read it.
	 */
	private UpdateData updateData;
	private TextView txtTips;
	
	@Override
	public boolean handleMessage(Message msg) {
		dismissProgress();
		switch (msg.what) {
		case DONE_INIT:
			if (msg.obj != null) {
				BaseData[] results = (BaseData[]) msg.obj;
				updateData = (UpdateData) results[0];
			}
			// No update data or status 0 means no update is pending, so startup goes straight on.
			if (updateData == null || updateData.updateStatus == 0) {
				toMain();
			} else {
				String tips;
				// Statuses 3 and 4 force the update screen with no choice; any other nonzero
				// status asks the user first.
				if (updateData.updateStatus == 3
						|| updateData.updateStatus == 4) {// 强制更新
					toUpdate();
				} else {
					tips = String.format("发现新版本%s:\n%s\n是否进行更新?",
							updateData.version, updateData.tips);
					CyAlertDialog.showChoiceDialog(LoadingActivity.this, null,
							tips, "更新", "取消", null,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									toUpdate();
								}
							}, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									toMain();
								}
							});
				}
				// The update branches return true; every other path returns false.
				return true;
			}
			break;
		case DONE_USER_LOGIN:
			toHome();
			break;
		case ERROR_USER_LOGIN:
			toast(msg.obj.toString());
			// The error text is shown, then login is started again.
			login();
			break;
		case ERROR_INIT:
			CyAlertDialog.showChoiceDialog(LoadingActivity.this, null,	msg.obj.toString(), "重试", "退出",null,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							// Retry resends init; its reply comes back through the same callbacks
							// into this handler.
							netUtil.init(LoadingActivity.this);
						}
					}, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,int which) {
							finish();
						}
					});
			toast(msg.obj.toString());
			break;
		case DONE_DEVICE_TOKEN:
			// User data is cleared and given the token stored in shared preferences before init is
			// sent.
			UserData.getIns().clear();
			String token = SPUtil.getStringFromSpByName(this,"SP_SFRIEND_NOMAL", "SP_USER_TOKEN");
			UserData.getIns().token = token;
			L.i(">>>>>token:"+token);
			netUtil.init(this);
			break;
		default:
			break;
		}
		return false;
	}
	
	private void toUpdate(){
		Intent intentUpdate = new Intent(this,AppUpdateActivity.class);
		intentUpdate.putExtra("updateData", updateData);
		// Request code 1 is what onActivityResult matches on when the update screen returns.
		startActivityForResult(intentUpdate, 1);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loading);
		// This activity is the location listener; updates stop after the first non-null fix or in
		// onDestroy.
		LibLocation.startLocation(this, this);
		Config config = Config.getIns();
		config.setSerUrl(SPUtil.getStringFromSpByName(this,"SP_SFRIEND_NOMAL", "SP_SER_URL"));
		netUtil.setDeviceToken(JPushInterface.getRegistrationID(getApplicationContext()));
	}

	public void toMain(){
		L.i(">>>>isLogin:"+UserData.getIns().isLogin);
		// Users who are not logged in go to login; otherwise startup goes on with
		// checkChannelAndBrand.
		if(!UserData.getIns().isLogin){//未登录
			login();
		} else {
			checkChannelAndBrand();
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Whatever the result code, a forced update (status 3 or 4) closes this screen, and any
		// other update status continues startup.
		if(requestCode == 1&&updateData!=null){
			if (updateData.updateStatus == 3|| updateData.updateStatus == 4) {//强制更新
				finish();
			} else {
				toMain();
			}
		}
	}

	@Override
	public void onDataFinish(int actionId, String desc, Bundle b,BaseData... results) {
		super.onDataFinish(actionId, desc, b, results);
		// Replies are passed to the handler so that handleMessage runs on the handler's looper
		// thread.
		mHandler.obtainMessage(actionId, results).sendToTarget();
	}
 

	@Override
	public void onDataFail(int actionId, String errorMsg, Bundle b) {
		super.onDataFail(actionId, errorMsg, b);
		mHandler.obtainMessage(actionId, errorMsg).sendToTarget();
	}

	@Override
	protected void onDestroy() {
		LibLocation.stopLocation();
		super.onDestroy();
	}
	
	@Override
	public void onReceiveLocation(BDLocation location) {
		L.i(">>onReceiveLocation:"+location);
		if(location!=null){
			Config config = Config.getIns();
			config.lat = location.getLatitude();
			config.lng = location.getLongitude();
			config.cityCode = location.getCityCode();
			// One non-null fix is enough: its coordinates and city code are stored in Config and
			// the lookup stops.
			LibLocation.stopLocation();
			L.i(">>onReceiveLocation:"+location);
		}
	}

	@Override
	public void onReceivePoi(BDLocation location) {
		
	}
}
