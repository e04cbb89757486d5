/*
 * Base class for the app's fragments. It receives data callbacks as a DataListener and declares
 * the click, reshow and pause hooks that subclasses must supply. It also routes progress and toast
 * calls to the hosting BaseActivity.
 */
package com.cy.sfriend.frag;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.cy.sfriend.BaseActivity;
import com.cy.sfriend.bean.BaseData;
import com.cy.sfriend.listener.DataListener;
import com.cy.sfriend.view.CyAlertDialog;

/**
 * Data callbacks do nothing by default; subclasses override them. Only failure type
 * ERROR_CONNECT_NETWORK gets a dialog here.
 */
public abstract class BaseFragment extends Fragment implements DataListener {

    @Override
    public void onDataFinish(int type, String msg, Bundle extra,
            BaseData... data) {
    }

    @Override
    public void onDataFail(int type, String msg, Bundle extra) {
        if(type == ERROR_CONNECT_NETWORK){
            // Shows the failure message in a dialog with a single confirm button.
            CyAlertDialog.showChoiceDialog(getActivity(), null, msg, "确定",null, null, null, null);
        }
    }
    
    public abstract void onClick(View v);
    
    public abstract void onReshow();
    
    public abstract void onFragPause();
    
    /**
     * Each helper does nothing while the fragment is detached, because getActivity() is then null.
     * Otherwise the host must be a BaseActivity, or the cast fails.
     */
    public void showProgress(){
        if(getActivity() != null){
            ((BaseActivity)getActivity()).showProgress();
        }
    }
    
    public void dismissProgress(){
        if(getActivity() != null){
            ((BaseActivity)getActivity()).dismissProgress();
        }
    }
    
    public void toast(String msg){
        if(getActivity() != null){
            ((BaseActivity)getActivity()).toast(msg);
        }
    }
    
}
