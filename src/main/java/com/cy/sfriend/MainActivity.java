/*
 * Home screen that puts a DragLayout side menu over a content area whose fragments are switched by
 * FragManager. A click goes first to the base class, then to the current fragment, then to the
 * menu switch here, which changes the fragment and toggles the drawer. Shake is enabled on the
 * main fragment only when the home entry is chosen. Opening the drawer asks for daily figures, and
 * a DONE_DAILY reply updates the menu labels. Safe mode locks the drawer, and the left button then
 * opens login. A pending push URL opens a web page once, and back closes the drawer or exits after
 * two presses within two seconds.
 */
package com.cy.sfriend;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.sfriend.bean.BaseData;
import com.cy.sfriend.bean.UserData;
import com.cy.sfriend.constant.Config;
import com.cy.sfriend.constant.Constant;
import com.cy.sfriend.frag.BaseFragment;
import com.cy.sfriend.frag.FragMain;
import com.cy.sfriend.frag.FragManager;
import com.cy.sfriend.listener.DataListener;
import com.cy.sfriend.util.FontManager;
import com.cy.sfriend.util.L;
import com.cy.sfriend.view.DragLayout;

import java.util.TreeMap;

public class MainActivity extends BaseActivity implements DataListener, DragLayout.DragListener{
	private DragLayout mDragLayout;
	private FragManager mFragManager;
	private TextView txtMenuAccount,txtMenuCustomer,txtMenuOrder;
	/**
	 * Time of the last first back press; it starts at 0, so the first press always shows the hint.
	 */
	private long exitTime;
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		// Swipe-back is turned off before the base class finishes post-creation.
		setSwipeBackEnable(false);
		super.onPostCreate(savedInstanceState);
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home_main); 
		setSwipeBackEnable(false);
		initView();
		FontManager.changeFonts(this);
		System.out.println(">>params:"+netUtil.getParams());
		// The fragment manager is only created on a fresh start. onClick and toSafeMode create it
		// lazily through checkManager().
		if(savedInstanceState == null){
			checkManager();
		}
		if(UserData.getIns().isSafeMode){
			toSafeMode();
		}
		//跳转推送信息
		String pushUrl = Config.getIns().pushUrl;
		if(!TextUtils.isEmpty(pushUrl)){
			// pushUrl is expected as three comma-separated parts: "12,34,1" gives messageId=12,
			// mid=34, type=1, and any other count is ignored.
			String[] params = pushUrl.split(",");
			if(params.length==3){
				// TreeMap keeps the keys sorted, so parameters are always built in the order
				// messageId, mid, type.
				TreeMap<String, String> requestMap = new TreeMap<String, String>();
				requestMap.put("messageId", params[0]);
				requestMap.put("mid", params[1]);
				requestMap.put("type", params[2]);
				// The page URL is the web base URL, then "usercenter/MessageInfo?", then the
				// encoded parameters.
				String url = String.format("%s%s?%s",Config.getIns().getWebUrl(), "usercenter/MessageInfo",netUtil.getParams(requestMap));
				Intent intentWeb = new Intent(this,WebViewActivity.class);
				intentWeb.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentWeb.putExtra(WebViewActivity.INTENT_URL, url);
				startActivity(intentWeb);
				// Cleared only after a well-formed push URL is used, so it opens once; a value
				// without three parts stays in Config.
				Config.getIns().pushUrl = null;
			}
		}
	}
	
	public void setIgnoredView(View view){
		mDragLayout.setIgnoreView(view);
	}
	
	public void checkManager(){
		// Safe to call repeatedly: the manager is built once and starts on the Main fragment.
		if(mFragManager==null){
			mFragManager = new FragManager(this, R.id.layContent);
			mFragManager.setCurrentFrag(FragManager.FragType.Main);
		}
	}
	 
	private void initView(){
		txtMenuAccount = (TextView) findViewById(R.id.txtMenuAccount);
		txtMenuCustomer = (TextView) findViewById(R.id.txtMenuCustomer);
		txtMenuOrder = (TextView) findViewById(R.id.txtMenuOrder);
		mDragLayout = (DragLayout) findViewById(R.id.dragLayout);
		mDragLayout.setDragListener(this);
	}
	
	public void setDrawerArrow(ImageView img){
		mDragLayout.setDrawerArrow(img);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	public void toSafeMode(){
		checkManager();
		// Safe mode pins the Main fragment and locks the drawer closed; onNewIntent makes it
		// draggable again.
		mFragManager.setCurrentFrag(FragManager.FragType.Main);
		mDragLayout.setDragable(false);
		mDragLayout.close();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		checkManager();
		// The current fragment sees every click before the menu ids are handled.
		mFragManager.getCurrentFrag().onClick(v);
		switch (v.getId()) {
		case R.id.btnLeft: //左侧按钮
			L.i(">>mode:"+UserData.getIns().isSafeMode);
			// In safe mode the left button opens the login screen instead of the drawer.
			if(!UserData.getIns().isSafeMode){
				mDragLayout.openOrClose();
			}else{
				Intent intentLogin = new Intent(this,UserInfoSetActivity.class);
				intentLogin.putExtra("ACTION_TYPE", Constant.ActionType.Login);
				startActivity(intentLogin);
			}
			break;
		// Every menu entry sets shake on the Main fragment: true only here, false for all other
		// entries.
		case R.id.menuMain: //首页
			((FragMain)mFragManager.getFragmentByType(FragManager.FragType.Main)).setShakeEnable(true);
			mFragManager.setCurrentFrag(FragManager.FragType.Main);
			mDragLayout.openOrClose();
			break; 
		case R.id.menuOrder: //订单中心
			((FragMain)mFragManager.getFragmentByType(FragManager.FragType.Main)).setShakeEnable(false);
			mFragManager.setCurrentFrag(FragManager.FragType.Order);
			mDragLayout.openOrClose();
			break;
		case R.id.menuCustomer: //我的客户
			((FragMain)mFragManager.getFragmentByType(FragManager.FragType.Main)).setShakeEnable(false);
			mFragManager.setCurrentFrag(FragManager.FragType.Customer);
			mDragLayout.openOrClose();
			break;
		case R.id.menuAccount: //我的账户
			((FragMain)mFragManager.getFragmentByType(FragManager.FragType.Main)).setShakeEnable(false);
			mFragManager.setCurrentFrag(FragManager.FragType.Account);
			mDragLayout.openOrClose();
			break;
		case R.id.menuPerfor: //今日业绩
			((FragMain)mFragManager.getFragmentByType(FragManager.FragType.Main)).setShakeEnable(false);
			mFragManager.setCurrentFrag(FragManager.FragType.Perfor);
			mDragLayout.openOrClose();
			break;
		case R.id.menuMsgCenter: //消息中心
			((FragMain)mFragManager.getFragmentByType(FragManager.FragType.Main)).setShakeEnable(false);
			mFragManager.setCurrentFrag(FragManager.FragType.MsgCenter);
			mDragLayout.openOrClose();
			break;
		case R.id.menuInfo:
			((FragMain)mFragManager.getFragmentByType(FragManager.FragType.Main)).setShakeEnable(false);
			mFragManager.setCurrentFrag(FragManager.FragType.Info);
			mDragLayout.openOrClose();
			break;
		case R.id.menuMore: //更多
			((FragMain)mFragManager.getFragmentByType(FragManager.FragType.Main)).setShakeEnable(false);
			mFragManager.setCurrentFrag(FragManager.FragType.More);
			mDragLayout.openOrClose();
			break;
		default:  
			break;
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		L.i(">>>onNewIntent");
		mDragLayout.setDragable(true);
		super.onNewIntent(intent);
	}
	
	public void toHomePage() {
		// Unlike toSafeMode this does not call checkManager, so mFragManager must already exist.
		mFragManager.setCurrentFrag(FragManager.FragType.Main);
		mDragLayout.close();
	}
	
	@Override
	protected void onResume() {
		// After a restore the manager may still be null because onCreate only builds it on a fresh
		// start.
		if(mFragManager!=null){
			BaseFragment frag = mFragManager.getCurrentFrag();
			if(frag!=null){
				frag.onReshow();	
			}
		}
		super.onResume();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public void onDataFinish(int actionId, String desc, Bundle b,
			BaseData... results) {
		super.onDataFinish(actionId, desc, b, results);
		// DONE_DAILY carries the daily figures. The text views are updated through the handler.
		if(actionId == DONE_DAILY){
			// The labels are set in a Runnable posted to the inherited handler and read the counts
			// kept in UserData.
			handler.post(new Runnable(){
				@Override
				public void run() {
					UserData userData = UserData.getIns();
					txtMenuAccount.setText("今日获得:"+userData.scores);
					txtMenuCustomer.setText("今日会员:"+userData.customers);
					txtMenuOrder.setText("今日订单:"+userData.orders);
				}});
		}
	}
	@Override
	public void onDataFail(int actionId, String errorMsg, Bundle b) {
	}
	@Override
	public void onOpen() {
		// Each time the drawer opens, the daily figures are requested again.
		netUtil.getDaily();
	}
	@Override
	public void onClose() {}

	@Override
	public void onDrag(float percent) {}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean valueBack = true;
		// 重写返回键功能
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if(mDragLayout.isOpen()){
				mDragLayout.close();
			}else{
				// For example, a press 1500 ms after the last hint exits the app; a press after
				// 2500 ms shows the hint again and resets exitTime.
				if (System.currentTimeMillis() - exitTime > 2000) {
					toast("再按一次返回键退出");
					exitTime = System.currentTimeMillis();
				} else {// 退出整个项目
					MainApplication.finishApp();
				}
			}
		} else{
			// The menu key toggles the drawer and is still passed on to the base class.
			if (keyCode == KeyEvent.KEYCODE_MENU) {
				mDragLayout.openOrClose();
			}
			valueBack = super.onKeyDown(keyCode, event);
		}
		// Back presses are always consumed; other keys return the base class result.
		return valueBack;
	}
}
