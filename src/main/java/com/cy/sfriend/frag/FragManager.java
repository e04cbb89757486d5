/*
 * Switches the fragment shown in one container of a FragmentActivity, keeping one fragment per
 * FragType. Each fragment is found by a tag built from the container ID and the type. It is
 * created and added on first use, and later shown again through onReshow. The previously shown
 * fragment is paused and hidden in the same transaction, and preFragType records the type last
 * shown, which getCurrentFrag looks up.
 */
package com.cy.sfriend.frag;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.cy.sfriend.constant.Config;

public class FragManager {

    public enum FragType {
        Main, Perfor, Order, Customer, Account, MsgCenter, Info, Safe, More,
    }
    
    private FragType curFragType;
    
    private FragmentManager fragManager;
	
    private int viewId;

    private FragType preFragType;
	
	/**
	 * vId is the container view that every fragment is added to and that forms part of each tag.
	 */
	public FragManager(FragmentActivity context, int vId) {
		viewId = vId;
		fragManager = context.getSupportFragmentManager();
	}
	
	public FragType getCurrentFragType() {
	    return curFragType;
	}
	
	public BaseFragment getCurrentFrag() {
	    return getFragmentByType(preFragType);
	}
	
	public void setCurrentFrag(FragType fragType) {
	    // Selecting the type already shown does nothing.
	    if(fragType == preFragType) {
	        return;
	    }
	    
	    curFragType = fragType;
	    
		FragmentTransaction ft = fragManager.beginTransaction();
		
		// For example, container ID 5 and Main give "android:switcher:5:Main".
		String fragTag = makeFragmentName(viewId, fragType);
		BaseFragment frag = (BaseFragment) fragManager.findFragmentByTag(fragTag);
		if (frag == null) {
			// Customer, Account, Order, Perfor and Info open FragWeb with the web base URL plus a
			// page path. MsgCenter and More use their own newInstance, and Main, Safe and any
			// other type get the shared FragMain.
			switch (fragType) {
			case Customer:
			    frag = new FragWeb();
			    Bundle bundleCustomer = new Bundle();
			    bundleCustomer.putString(FragWeb.URL_FRAG, Config.getIns()
                        .getWebUrl() + "usercenter/TeamList?");
			    frag.setArguments(bundleCustomer);
				break;
			case Account:
			    frag = new FragWeb();
                Bundle bundleAccount = new Bundle();
                bundleAccount.putString(FragWeb.URL_FRAG, Config.getIns()
                        .getWebUrl() + "usercenter/MyAccount?");
                frag.setArguments(bundleAccount);
				break;
            case Order:
                frag = new FragWeb();
                Bundle bundleOrder = new Bundle();
                bundleOrder.putString(FragWeb.URL_FRAG, Config.getIns()
                        .getWebUrl() + "order/list?");
                frag.setArguments(bundleOrder);
                break;
			case Perfor:
                frag = new FragWeb();
                Bundle bundlePerfor = new Bundle();
                bundlePerfor.putString(FragWeb.URL_FRAG, Config.getIns()
                        .getWebUrl() + "usercenter/MyPerformance?");
                frag.setArguments(bundlePerfor);
				break;
			case Info:
			    frag = new FragWeb();
                Bundle bundleInfo = new Bundle();
                bundleInfo.putString(FragWeb.URL_FRAG, Config.getIns()
                        .getWebUrl() + "usercenter/TaskList?");
                frag.setArguments(bundleInfo);
				break;
			case MsgCenter:
				frag = FragMsg.newInstance();
				break;
			case More:
				frag = FragMore.newInstance();
				break;
			default:
				frag = FragMain.newInstance();
				break;
			}
			ft.add(viewId, frag, fragTag);
		} else {
            frag.onReshow();
		}
		ft.show(frag);
		
		if(preFragType != null) {
		    BaseFragment preFrag = getFragmentByType(preFragType);
	        // onPause is called directly on the fragment being hidden; in FragMain this stops
	        // shake detection.
	        preFrag.onPause();
	        ft.hide(preFrag);
		}
		
		// Commits even after the activity has saved its state; in that case the change can be lost
		// when the activity is restored.
		ft.commitAllowingStateLoss();
		// Run now, so the next switch finds this fragment by its tag.
		fragManager.executePendingTransactions();
		
		preFragType = fragType;
	}
	
	public BaseFragment getFragmentByType(FragType fragType) {
		return (BaseFragment) fragManager.findFragmentByTag(makeFragmentName(viewId, fragType));
	}
	
	private String makeFragmentName(int viewId, FragType fragType) {
		return "android:switcher:" + viewId + ":" + fragType;
	}
	
}
