/*
 * Shows a bottom-anchored, full-width share dialog with five targets and turns a tap into a
 * PopType for the listener. The constructor builds the dialog and registers this object as the
 * click listener of all five target layouts. onClick maps the tapped view id to the matching
 * Share2 PopType, calls onPopBack and then dismisses. show only displays the dialog that is
 * already built, so one instance can be shown again and again.
 */
package com.cy.sfriend.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cy.sfriend.R;
import com.cy.sfriend.listener.PopBackListener.OnPopBackListener;
import com.cy.sfriend.listener.PopBackListener.PopType;
import com.cy.sfriend.util.DensityUtil;

public class PopShare implements View.OnClickListener {
    private Context mContext;
    private Dialog dialog;
    private View mainView;
    /**
     * Set through setOnPopBackListener; while it is null, onClick neither reports a choice nor
     * dismisses the dialog.
     */
    private OnPopBackListener listener;


    public PopShare(Context context) {
        mContext = context;
        initView(context);
    }

    private void initView(Context context) {
        if(dialog == null) {
            mainView = LayoutInflater.from(context).inflate(R.layout.pop_share, null);
            dialog = new Dialog(context, R.style.PopDialog);
            dialog.setContentView(mainView);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.AnimationPop);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width =DensityUtil.getSize(mContext)[0];
            window.setAttributes(lp);//将属性设置给窗体
        }

        // All five layouts share the single onClick below, which tells them apart by view id.
        mainView.findViewById(R.id.layWechat).setOnClickListener(this);
        mainView.findViewById(R.id.layWX).setOnClickListener(this);
        mainView.findViewById(R.id.laySina).setOnClickListener(this);
        mainView.findViewById(R.id.layQQ).setOnClickListener(this);
        mainView.findViewById(R.id.layQzone).setOnClickListener(this);
    }

    public void setOnPopBackListener(OnPopBackListener listener) {
        this.listener = listener;
    }

    public void show(){
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            switch (v.getId()) {
                case R.id.layWechat:
                    listener.onPopBack(PopType.Share2WeChat);
                    break;
                case R.id.layWX:
                    listener.onPopBack(PopType.Share2WeiXin);
                    break;
                case R.id.laySina:
                    listener.onPopBack(PopType.Share2Sina);
                    break;
                case R.id.layQQ:
                    listener.onPopBack(PopType.Share2QQ);
                    break;
                case R.id.layQzone:
                    listener.onPopBack(PopType.Share2QZone);
                    break;
            }
            // Dismissal comes after the callback, so the listener runs while the dialog is still
            // showing.
            dialog.dismiss();
        }
    }
}
