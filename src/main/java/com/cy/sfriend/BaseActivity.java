/*
 * Base screen that wires shared services and the login flow. onCreate creates netUtil and
 * registers the activity with the application's activity manager, and onDestroy unregisters it.
 * onResume and onPause forward to JPush. checkChannelAndBrand first restores the server and web
 * URLs from SharedPreferences into Config, then resolves the current brand from the stored id
 * pair, the brand list or a popup, and then requests a login token with a progress window. The
 * DataListener callbacks close that flow: DONE_LOGIN_TOKEN leads to MainActivity, and token errors
 * offer a retry dialog. UI work is posted through handler so callbacks can arrive from any thread.
 */
package com.cy.sfriend;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.cy.sfriend.bean.BaseData;
import com.cy.sfriend.bean.BrandData;
import com.cy.sfriend.bean.UserData;
import com.cy.sfriend.constant.Config;
import com.cy.sfriend.constant.Constant;
import com.cy.sfriend.listener.DataListener;
import com.cy.sfriend.listener.PopBackListener;
import com.cy.sfriend.service.NetUtil;
import com.cy.sfriend.util.SPUtil;
import com.cy.sfriend.util.SecurityUtil;
import com.cy.sfriend.util.ToastUtil;
import com.cy.sfriend.util.Util;
import com.cy.sfriend.view.CyAlertDialog;
import com.cy.sfriend.view.PopChannelSelect;
import com.cy.sfriend.view.WindowProgress;

import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class BaseActivity extends SwipeBackActivity implements
		DataListener {

	/**
	 * Shown by showProgress in place of the progress window when Util.isConnect reports no
	 * connection.
	 */
	protected static final String NULL_NETWORK = "无网络或当前网络不可用!";

	/**
	 * Assigned in onCreate, so subclasses must call super.onCreate before making requests.
	 */
	protected NetUtil netUtil;

	public BaseActivity() {
		super();
	}

	/**
	 * Created when the activity is constructed, so posted runnables run on that thread's looper,
	 * normally the UI thread.
	 */
	protected Handler handler = new Handler();

	/**
	 * Created lazily on the first showProgress that finds a connection, then reused.
	 */
	private WindowProgress progress;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		netUtil = new NetUtil(this);

		// 加载系统的 textview_hint 布局
		int errId = Resources.getSystem().getIdentifier("textview_hint",
				"layout", "android");
		TextView errView = (TextView) LayoutInflater.from(this).inflate(errId,
				null);
		// 设置颜色
		errView.setTextColor(R.color.dark_gray_pressed);
		// Paired with popActivity in onDestroy so the manager tracks only live activities.
		MainApplication.getActivityManager().pushActivity(this);
	}

	@Override
	protected void onDestroy() {
		MainApplication.getActivityManager().popActivity(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	public void login() {
		Intent intentLogin = new Intent(this, UserInfoSetActivity.class);
		intentLogin.putExtra("ACTION_TYPE",
				Constant.ActionType.Login);
		startActivity(intentLogin);
		// Finishing removes this screen, so Back from the login screen does not return here.
		finish();
	}

	/**
	 * The URLs must be set before checkBrand, because checkBrand can immediately request a login
	 * token.
	 */
	public void checkChannelAndBrand() {
		setDefaultChannel();
		checkBrand();
	}

	/** 根据本地SharedPreferences缓存设定默认渠道 */
	private void setDefaultChannel() {
		String localSerUrl = SPUtil.getStringFromSpByName(this,
				"SP_SFRIEND_NOMAL", "SP_SER_URL");
		String localWebUrl = SPUtil.getStringFromSpByName(this,
				"SP_SFRIEND_NOMAL", "SP_WEB_URL");
		Config.getIns().setSerUrl(localSerUrl);
		Config.getIns().setWebUrl(localWebUrl);
	}

	public void toUpdateLoginToken() {
		netUtil.getLoginToken(this);
		showProgress();
	}

	/** 检查仓库，确保仓库有效且都指定*/
	private void checkBrand() {
		String sId = SPUtil.getStringFromSpByName(this, "SP_SFRIEND_NOMAL",
				"SP_S_ID");
		String storeId = SPUtil.getStringFromSpByName(this,
				"SP_SFRIEND_NOMAL", "SP_STORE_ID");
		// brandList must be non-null because size() is called on it below.
		List<BrandData> brandDatas = UserData.getIns().brandList;
		// With no stored pair there are three cases: more than one brand opens the picker, exactly
		// one is selected and persisted, and zero requests the token with curBrand left unchanged.
		if (TextUtils.isEmpty(sId) || TextUtils.isEmpty(storeId)) // 未选定
		{
			if (brandDatas.size() > 1) {
				selectBrand();
			} else { // 若仓库只一个，直接自动登录即可
				if (brandDatas.size() == 1) {
					Config.getIns().curBrand = brandDatas.get(0);
					SPUtil.saveStringToSpByName(this, "SP_SFRIEND_NOMAL",
							"SP_S_ID", Config.getIns().curBrand.id);
					SPUtil.saveStringToSpByName(this, "SP_SFRIEND_NOMAL",
							"SP_STORE_ID", Config.getIns().curBrand.storeId);
				}
				toUpdateLoginToken();
			}
		} else {
			BrandData data = new BrandData();
			data.id = sId;
			data.storeId = storeId;

			// After contains succeeds, the loop assigns the list's own instance to curBrand rather
			// than the probe, which holds only id and storeId.
			if (brandDatas.contains(data)) {
				for (BrandData item : brandDatas) {
					if (item.id.equals(sId) && item.storeId.equals(storeId)) {
						Config.getIns().curBrand = item;
						break;
					}
				}
				toUpdateLoginToken();
			} else { // 当前已指定的仓库无效
				selectBrand();
			}
		}

	}

	/** 默认仓库选择 */
	protected void selectBrand() {
		PopChannelSelect pop = new PopChannelSelect(this);
		pop.show(PopBackListener.PopType.Brand);
		// Whatever the popup returns, a login token is requested next.
		pop.setOnPopBackListener(new PopBackListener.OnPopBackListener() {
			@Override
			public void onPopBack(PopBackListener.PopType type) {
				toUpdateLoginToken();
			}
		});
	}

	@SuppressWarnings("unused")
	private void selectChannel() {
		PopChannelSelect pop = new PopChannelSelect(this);
		pop.show(PopBackListener.PopType.Channel);
		pop.setOnPopBackListener(new PopBackListener.OnPopBackListener() {
			@Override
			public void onPopBack(PopBackListener.PopType type) {
				checkBrand();
			}
		});
	}

	public void toHome() {
		Intent intent = new Intent(this, MainActivity.class);
		startActivity(intent);
		finish();
	}

	public void forgetLogin() {
		Intent intentForget = new Intent(this, UserInfoSetActivity.class);
		intentForget.putExtra("ACTION_TYPE",
				Constant.ActionType.ForgetPwd);
		startActivity(intentForget);
	}

	public void reg() {
		Intent intentReg = new Intent(this, UserInfoSetActivity.class);
		intentReg.putExtra("ACTION_TYPE", Constant.ActionType.Reg);
		startActivity(intentReg);
	}

	public void login(String name, String pwd, boolean needProgress,
			boolean needCallBack) {
		// The password is hashed with MD5Encryption before it is passed to the request.
		netUtil
				.userLogin(this, name, SecurityUtil.MD5Encryption(pwd),
						needCallBack);
		if (needProgress) {
			showProgress();
		}
	}

	public void showProgress() {
		// When offline, only the toast appears and no progress window is shown.
		if (!Util.isConnect(this)) {
			toast(NULL_NETWORK);
			return;
		}
		if (progress == null) {
			progress = new WindowProgress(this);
		}
		// Posting lets callers on any thread use this method. The isFinishing check skips showing
		// a window for a closing activity, and exceptions from showing are printed, not thrown.
		handler.post(new Runnable() {
			public void run() {
				if (!BaseActivity.this.isFinishing()) {
					try {
						progress.showProgress();
					} catch (Exception e) {
						System.out.println(e.toString());
					}
				}
			}
		});
	}

	/**
	 * Does nothing if showProgress never created the window.
	 */
	public void dismissProgress() {
		if (progress != null) {
			handler.post(new Runnable() {
				public void run() {
					progress.dismissProgress();
				}
			});
		}
	}

	public void toast(final String msg) {
		// Null or empty messages are ignored.
		if (TextUtils.isEmpty(msg)) {
			return;
		}
		handler.post(new Runnable() {
			public void run() {
				ToastUtil.show(BaseActivity.this, msg);
			}
		});
	}

	@Override
	public void onDataFinish(int type, String msg, Bundle extra,
			BaseData... data) {
		// Only DONE_LOGIN_TOKEN is handled here, and other result types are ignored.
		if (type == DONE_LOGIN_TOKEN) {
			handler.post(new Runnable() {
				public void run() {
					// dismissProgress posts its own runnable, so the dismissal runs after toHome
					// has started MainActivity and finished this one.
					dismissProgress();
					toHome();
				}
			});
		}
	}

	@Override
	public void onDataFail(int type, final String msg, Bundle extra) {
		// Unlike the token branch below, this dialog is shown directly, without posting to
		// handler.
		if (type == ERROR_CONNECT_NETWORK) {
			CyAlertDialog.showChoiceDialog(this, null, msg, "确定", null, null,
					null, null);
		} else if (type == ERROR_LOGIN_TOKEN) {
			// An empty message shows no dialog, so the flow simply stops.
			if (!TextUtils.isEmpty(msg)) {
				handler.post(new Runnable() {
					public void run() {
						CyAlertDialog.showChoiceDialog(BaseActivity.this,
								null, msg, "重试", "取消", null,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// The first button re-requests the token and shows
										// progress. The second button re-requests it without
										// progress.
										netUtil
												.getLoginToken(BaseActivity.this);
										showProgress();
									}
								}, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										netUtil
												.getLoginToken(BaseActivity.this);
									}
								});
					}
				});
			}
		}
	}

	/**
	 * Only btnBack is handled, and every other id falls through with no action.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		default:
			break;
		}
	}
}
