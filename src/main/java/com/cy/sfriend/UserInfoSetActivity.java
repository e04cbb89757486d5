/*
 * One activity serves several account and sharing screens, picked by the ACTION_TYPE extra: user
 * center, registration, forgotten password, password change, login, feedback and two QR-code
 * views. onCreate chooses the layout from that type, which comes from the intent on first creation
 * and from saved state after recreation. onClick checks the form fields and starts the matching
 * netUtil request behind a progress indicator. The data callbacks post each result to mHandler, so
 * handleMessage toasts, finishes or sets a result on the main thread. The verification-code button
 * runs a countdown through the same handler, and sharing reads the ACTION_CONDITION extras or the
 * brand held in Config.
 */
package com.cy.sfriend;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.sfriend.bean.BaseData;
import com.cy.sfriend.bean.BrandData;
import com.cy.sfriend.bean.ChannelData;
import com.cy.sfriend.constant.Config;
import com.cy.sfriend.constant.Constant;
import com.cy.sfriend.func.ImageSaver;
import com.cy.sfriend.listener.PopBackListener;
import com.cy.sfriend.util.DensityUtil;
import com.cy.sfriend.util.L;
import com.cy.sfriend.util.NetworkUtil;
import com.cy.sfriend.util.SPUtil;
import com.cy.sfriend.util.SecurityUtil;
import com.cy.sfriend.util.ShareUtil;
import com.cy.sfriend.util.Util;
import com.cy.sfriend.view.CySheetDialog;
import com.cy.sfriend.view.PopChannelSelect;

import cy.lib.imageloader.ImageLoader;

import java.io.File;
import java.util.List;

/**
 * Implements Handler.Callback so network results and the countdown both arrive through
 * handleMessage, and IconLoadFinishListener so a goods share can wait until its image has
 * downloaded.
 */
public class UserInfoSetActivity extends BaseActivity implements Handler.Callback, ImageLoader.IconLoadFinishListener {
    /**
     * Built with this activity as its callback, so every message it receives is passed to
     * handleMessage below.
     */
    public Handler mHandler = new Handler(this);
    /**
     * Set in onCreate, then read again from the intent on every click, so onClick does not depend
     * on saved state.
     */
    private Constant.ActionType curActionType;
    private EditText edtPhone;
    /**
     * Only the Reg and ForgetPwd layouts assign this, and the countdown runnable writes to it.
     */
    private TextView btnGet;
    /**
     * Filled from the intent extras on each click; doShareGood uses condition as the shared link,
     * condition2 as the text and condition3 as the image URL.
     */
    private String condition;
    private String condition2;
    private String condition3;
    /**
     * Only the Reg and Login layouts assign this label; checkChannel and the channel picker update
     * it.
     */
    private TextView txtChannel;

    @Override
    public boolean handleMessage(Message msg) {
        //通用处理
        dismissProgress();
        // msg.what is the mark that onDataFail or onDataFinish passed in, so success and error
        // marks share this one switch.
        switch (msg.what) {
            case DONE_MODIFY_PWD:
                toast(getResources().getString(R.string.toast_modify_success));
                finish();//关闭界面
                break;
            case DONE_USER_LOGIN:
                // A successful login only hands control to checkChannelAndBrand; the activity
                // stays open here.
                checkChannelAndBrand();
                break;
            case DONE_USER_REG:
                toast(getResources().getString(R.string.toast_reg_success));
                // The result code is what lets the Login screen that started registration for a
                // result open LoadingActivity in its onActivityResult.
                setResult(DONE_USER_REG);
                finish();//关闭界面
                break;
            case DONE_FORGET_PWD:
                toast(getResources().getString(R.string.toast_modify_success));
                finish();//关闭界面
                break;
            case DONE_FEEDBACK:
                toast(getResources().getString(R.string.toast_commit_success));
                finish();//关闭界面
                break;
            case DONE_SEND_MSG:
                toast("验证码已发送，请注意接收!");
                // obj is the parseResult array from onDataFinish; a null or empty array still
                // shows the sent toast but selects no brand.
                if (null == msg.obj)
                    return true;
                final BrandData[] brandDatas = (BrandData[])msg.obj;
                if(brandDatas.length==0)
                    return true;
                // The first brand becomes the default before any choice, so curBrand is set even
                // while the picker dialog is still open.
                Config.getIns().curBrand = brandDatas[0];
                final int length = brandDatas.length;
                // With exactly one brand there is nothing to choose, so no dialog is shown.
                if(1 == length)
                {
                    Config.getIns().curBrand = brandDatas[0];
                    break;
                }
                // names is built in the same order as brandDatas, so a row position in the dialog
                // maps straight back to its brand.
                String[] names = new String[length];
                for(int i=0;i<length;i++)
                {
                    names[i] = brandDatas[i].brandName;
                }
                CySheetDialog dialog = new CySheetDialog.Builder(UserInfoSetActivity.this).setTitle("请选择品牌").setDatas(names)
                        .setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                Config.getIns().curBrand = brandDatas[position];
                            }
                        }).create();
                dialog.show();
                // Outside touches and the back key cannot close the picker, so the user has to tap
                // a brand; the tap replaces the default set above.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setKeyBackEnable(false);
                break;
            case ERROR_USER_LOGIN:
            case ERROR_USER_REG:
            case ERROR_SEND_MSG:
            case ERROR_FORGET_PWD:
            case ERROR_MODIFY_PWD:
            case ERROR_FEEDBACK:
                // For these marks obj is the message string from onDataFail; without one there is
                // nothing to toast.
                if (null == msg.obj)
                    return true;
                toast(msg.obj.toString());
                break;

            default:
                break;
        }
        return false;
    }

    /**
     * Seconds left before the code button can be used again; onClick sets it to 90 when a code is
     * requested.
     */
    private int recLen;
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // Decrements before testing, so the first run after one second shows 89; after the
            // 90th run it reaches 0, the button is enabled again and the runnable is not posted
            // again.
            recLen--;
            if (recLen > 0) {
                btnGet.setText(String.format("%d秒后重新获取", recLen));
                mHandler.postDelayed(this, 1000);
            } else if (recLen == 0) {
                btnGet.setText("重新获取");
                btnGet.setBackgroundResource(R.drawable.shape_red);
                btnGet.setClickable(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only used for the QR content in this method; the condition field is filled later, in
        // onClick.
        String condition;
        // A null bundle means first creation, so the type and condition come from the intent;
        // otherwise they come from the keys written in onSaveInstanceState.
        if (savedInstanceState == null) {//首次创建
            this.curActionType = (Constant.ActionType) getIntent().getExtras().getSerializable("ACTION_TYPE");
            condition = getIntent().getExtras().getString("ACTION_CONDITION");
        } else {
            this.curActionType = (Constant.ActionType) savedInstanceState.getSerializable("ACTION_TYPE");
            condition = savedInstanceState.getString("ACTION_CONDITION");
        }
        // Each layout only has the views its flow uses, which is why edtPhone, btnGet and
        // txtChannel are looked up only in some cases.
        switch (curActionType) {
            case UserCenter:
                setContentView(R.layout.frag_mine);
                break;
            case Reg:
                setContentView(R.layout.user_reg);
                this.txtChannel = (TextView) findViewById(R.id.txtChannel);
                // checkChannel writes to txtChannel, so it has to run after the view is found.
                checkChannel();
                this.edtPhone = (EditText) findViewById(R.id.edtPhone);
                this.btnGet = (TextView) findViewById(R.id.btnGet);
                TextView txtYinSi = (TextView)findViewById(R.id.txtYinSi);
                // Adds the underline text flag to the paint of the txtYinSi label.
                txtYinSi.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                break;
            case ForgetPwd:
                setContentView(R.layout.user_forgetpwd);
                this.edtPhone = (EditText) findViewById(R.id.edtPhone);
                this.btnGet = (TextView) findViewById(R.id.btnGet);
                TextView edtPwd = (TextView)findViewById(R.id.edtPwd);
                edtPwd.setHint(getResources().getString(R.string.hint_pwd_new));
                break;
            case ModifyPwd:
                setContentView(R.layout.user_modifypwd);
                break;
            case Login:
                setContentView(R.layout.pop_userlogin);
                this.txtChannel = (TextView) findViewById(R.id.txtChannel);
                checkChannel();
                EditText edtUserName = (EditText)findViewById(R.id.edtUserName);
                // Pre-fills the last name saved by the login click, so a returning user only types
                // the password.
                String userName = SPUtil.getStringFromSpByName(this, "SP_SFRIEND_NOMAL", "SP_NAME_USERNAME");
                edtUserName.setText(userName);
                break;
            case Feedback:
                setContentView(R.layout.feedback);
                break;
            case QRCode:
                setContentView(R.layout.qrcode);
                // Square side is the first value of DensityUtil.getSize minus dip2px of 20; if
                // those give 1080 and 60, the code image is 1020 by 1020.
                int width = DensityUtil.getSize(this)[0] - DensityUtil.dip2px(this,20.0F);
                ImageView img = (ImageView) findViewById(R.id.img);
                img.setImageBitmap(Util.createImage(condition, width, width));
                // A long press on the image is handled by ImageSaver.
                img.setOnLongClickListener(new ImageSaver(this));
                break;
            case GoodQRCode:
                // Uses the same layout as QRCode; only the title text differs, and the image is
                // built from the condition extra the same way.
                setContentView(R.layout.qrcode);
                TextView txtTitle = (TextView)findViewById(R.id.txtTitle);
                txtTitle.setText("分享商品");
                int width2 = DensityUtil.getSize(this)[0] - DensityUtil.dip2px(this,20.0F);
                ImageView img2 = (ImageView) findViewById(R.id.img);
                img2.setImageBitmap(Util.createImage(condition,width2,width2));
                img2.setOnLongClickListener(new ImageSaver(this));
                break;
            default:
                break;
        }
    }

    //检查渠道信息是否正常，是否有本地保存
    private void checkChannel() {
        // Reads the stored service and web URLs. If either is empty, both are reset from the first
        // channel in Config and saved, so the two are always replaced as a pair.
        String localSerUrl = SPUtil.getStringFromSpByName(UserInfoSetActivity.this,"SP_SFRIEND_NOMAL","SP_SER_URL");
        String localWebUrl = SPUtil.getStringFromSpByName(UserInfoSetActivity.this,"SP_SFRIEND_NOMAL","SP_WEB_URL");
        List<ChannelData> channelDatas = Config.getIns().channelList;
        // The label is shown only when more than one channel exists; get(0) below needs the list
        // to have at least one entry.
        this.txtChannel.setVisibility(channelDatas.size()>1?View.VISIBLE:View.GONE);
        // The label shows the first channel's name even when the stored URLs came from another
        // channel.
        this.txtChannel.setText(channelDatas.get(0).name + "↓");
        if(TextUtils.isEmpty(localSerUrl)||TextUtils.isEmpty(localWebUrl))
        {
            ChannelData defaultChannel = Config.getIns().channelList.get(0);
            String url = defaultChannel.url;
            String weburl = defaultChannel.weburl;
            Config.getIns().setSerUrl(url);
            Config.getIns().setWebUrl(weburl);
            SPUtil.saveStringToSpByName(this,"SP_SFRIEND_NOMAL","SP_SER_URL",url);
            SPUtil.saveStringToSpByName(this,"SP_SFRIEND_NOMAL","SP_WEB_URL",weburl);
        }
        else
        {
            Config.getIns().setSerUrl(localSerUrl);
            Config.getIns().setWebUrl(localWebUrl);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the type and all three conditions from the intent extras; onCreate reads back only
        // ACTION_TYPE and ACTION_CONDITION.
        outState.putSerializable("ACTION_TYPE",this.curActionType );
        Bundle extras = getIntent().getExtras();
        // Intents built by the login screen put only ACTION_TYPE, so these condition reads give
        // null for them.
        outState.putString("ACTION_CONDITION", extras.getString("ACTION_CONDITION"));
        outState.putString("ACTION_CONDITION2", extras.getString("ACTION_CONDITION2"));
        outState.putString("ACTION_CONDITION3", extras.getString("ACTION_CONDITION3"));
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        // Drops any pending countdown step, so the runnable cannot touch btnGet after the activity
        // is destroyed.
        mHandler.removeCallbacks(runnable);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.i(">>onActivityResult");
        // Switches on resultCode, not requestCode; the registration screen sets DONE_USER_REG
        // after a successful sign-up.
        switch (resultCode) {
            case DONE_USER_REG://注册成功
                //注册成功，启动闪屏页
                Intent intentInit = new Intent(this, LoadingActivity.class);
                startActivity(intentInit);
                finish();
                break;
            default:
                break;
        }
    }

    private void doShareGood(){
        // The row order here fixes the meaning of position in the click switch below.
        String[] datas = {"发送给微信好友", "发送到朋友圈", "发送给QQ好友", "发送到QQ空间", "发送到新浪微博", "识别图中二维码"};
        CySheetDialog popView = new CySheetDialog.Builder(this).setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Without a brand in Config nothing is shared, although this goods share itself
                // only uses the condition extras.
                if(null==Config.getIns().curBrand)
                    return;
                String content = condition2;
                String url = condition3;
                // Takes the text after the last slash as the local file name, so a URL ending in
                // img/a.jpg gives a.jpg under Constant.PATH_IMG; with no slash, lastIndexOf gives
                // -1 and the whole string is kept.
                String flag = url.substring(url.lastIndexOf("/") + 1);
                String imagePath = Constant.PATH_IMG + File.separator + flag;
                switch (position) {
                    case 0://send to wechat
                        // Rows 0, 1 and 4 pass the downloaded local image path, while rows 2 and 3
                        // pass the remote URL.
                        ShareUtil.share2WeChat(UserInfoSetActivity.this, content, imagePath, condition);
                        break;
                    case 1://send to wechat moments
                        ShareUtil.share2WeiXin(UserInfoSetActivity.this, content, imagePath, condition);
                        break;
                    case 2://send to qq
                        ShareUtil.share2QQ(UserInfoSetActivity.this, content, url, condition);
                        break;
                    case 3://qq zone
                        ShareUtil.share2Qzone(UserInfoSetActivity.this, content, url, condition);
                        break;
                    case 4://send to sina weibo
                        ShareUtil.share2Sina(UserInfoSetActivity.this, content, imagePath, condition);
                        break;
                    case 5://识别图中二维码
                        Intent intentQR = new Intent(UserInfoSetActivity.this, WebViewActivity.class);
                        // The last row opens the condition link in WebViewActivity instead of
                        // sharing.
                        intentQR.putExtra(WebViewActivity.INTENT_URL, condition);
                        startActivity(intentQR);
                        break;
                    default:
                        break;
                }
            }
        }).setDatas(datas).create();
        popView.show();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The type and the three conditions are re-read from the intent on every click, so they
        // always match the extras the screen was started with.
        this.curActionType = (Constant.ActionType) getIntent().getExtras().getSerializable("ACTION_TYPE");
        this.condition = getIntent().getExtras().getString("ACTION_CONDITION");
        this.condition2 = getIntent().getExtras().getString("ACTION_CONDITION2");
        this.condition3 = getIntent().getExtras().getString("ACTION_CONDITION3");
        switch (v.getId()) {
            case R.id.txtChannel:
                // When the picker returns, the label is refreshed from Config.serName.
                PopChannelSelect pop = new PopChannelSelect(this);
                pop.show(PopBackListener.PopType.Channel);
                pop.setOnPopBackListener(new PopBackListener.OnPopBackListener() {
                    @Override
                    public void onPopBack(PopBackListener.PopType what) {
                        txtChannel.setText(Config.getIns().serName + "↓");
                    }
                });
                break;
            case R.id.btnGet://获取验证码
                String userName = this.edtPhone.getText().toString().trim();
                // An invalid number stops here, before any request is sent or the countdown
                // starts.
                if (!Util.isPhoneNum(userName)) {
                    this.edtPhone.requestFocus();
                    this.edtPhone.setError("手机号错误");
                    break;
                }
                // The code request tag is 1 for registration and 2 for every other type, forgotten
                // password included.
                int tag = 2;
                if (this.curActionType == Constant.ActionType.Reg)//注册获取验证码
                {
                    tag = 1;
                } else if (this.curActionType == Constant.ActionType.ForgetPwd)//忘记密码
                {
                    tag = 2;
                }
                netUtil.getAuthCode(this, userName, tag);
                showProgress();
                // The countdown starts as soon as the request is sent, not when the reply arrives,
                // and the button stays gray and unclickable until recLen reaches 0.
                recLen = 90;
                mHandler.postDelayed(runnable, 1000);
                btnGet.setClickable(false);
                btnGet.setBackgroundResource(R.drawable.shape_gray);
                break;
            case R.id.btnReg://注册
                userReg();
                break;
            case R.id.btnSure://设置新密码
                userForget();
                break;
            case R.id.btnModifyPwd:
                modifyPwd();
                break;
            case R.id.btnFeedBack:
                feedback();
                break;
            case R.id.btnLogin://登录
                EditText edtUserName = (EditText)findViewById(R.id.edtUserName);
                EditText edtPwd = (EditText)findViewById(R.id.edtPwd);
                // Clears errors from the last attempt, so only the field that fails now shows one.
                edtUserName.setError(null);
                edtPwd.setError(null);
                String name = edtUserName.getText().toString().trim();
                String pwd = edtPwd.getText().toString().trim();
                if(TextUtils.isEmpty(name))
                {
                    edtUserName.requestFocus();
                    edtUserName.requestFocusFromTouch();
                    edtUserName.setError("用户名不能为空");
                    break;
                }
                else if (!Util.userPwdIsLegal(pwd).equals("success")) {
                    edtPwd.requestFocus();
                    edtPwd.requestFocusFromTouch();
                    edtPwd.setError(Util.userPwdIsLegal(pwd));
                    break;
                }
                // The name is saved before the request, so it is pre-filled next time even if this
                // login fails.
                SPUtil.saveStringToSpByName(this,"SP_SFRIEND_NOMAL","SP_NAME_USERNAME",name);
                // The password is passed through SecurityUtil.MD5Encryption before it goes to
                // netUtil.
                netUtil.userLogin(this,name,SecurityUtil.MD5Encryption(pwd),true);
                showProgress();
                break;
            case R.id.btnLogin2Forget://跳转到忘记密码
                // Starts a new instance of this activity in ForgetPwd mode; no result is
                // requested.
                Intent intentForget = new Intent(this, UserInfoSetActivity.class);
                intentForget.putExtra("ACTION_TYPE", Constant.ActionType.ForgetPwd);
                startActivity(intentForget);
                break;
            case R.id.btnLogin2Reg://跳转到注册界面
                Intent intentReg = new Intent(this, UserInfoSetActivity.class);
                intentReg.putExtra("ACTION_TYPE", Constant.ActionType.Reg);
                // Started for a result so that a successful registration comes back to
                // onActivityResult here.
                startActivityForResult(intentReg,0);
                break;
            case R.id.btnShareMe://分享
                switch (this.curActionType)
                {
                    case GoodQRCode:
                        // This activity is the load listener. When loadIcon returns true the share
                        // opens at once; otherwise it opens from onIconLoadFinished once the image
                        // has arrived.
                        ImageLoader imageLoader = new ImageLoader(UserInfoSetActivity.this,UserInfoSetActivity.this);
                        // The image file name is taken from condition3 in the same way as in
                        // doShareGood, so both point at the same local file.
                        String url = condition3;
                        String flag = url.substring(url.lastIndexOf("/") + 1);
                        String imagePath = Constant.PATH_IMG + File.separator + flag;
                        try {
                                if(imageLoader.loadIcon(null,url, imagePath))
                                    doShareGood();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                        }
                        break;
                    // 分享二维码
                    case QRCode:
                        String[] data = {"发送给微信好友", "发送到朋友圈", "发送给QQ好友", "发送到QQ空间", "发送到新浪微博", "识别图中二维码"};
                        // Shares the current brand from Config instead of the extras: its name as
                        // text, its logo as the image and its qrCode as the link.
                        CySheetDialog popView2 = new CySheetDialog.Builder(UserInfoSetActivity.this).setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                if(null==Config.getIns().curBrand)
                                    return;
                                BrandData brandData = Config.getIns().curBrand;
                                String url = brandData.logoUrl;
                                // The local logo file name is the part of logoUrl after the last
                                // slash, joined to Constant.PATH_IMG.
                                String flag = brandData.logoUrl.substring(brandData.logoUrl.lastIndexOf("/") + 1);
                                String imagePath = Constant.PATH_IMG + File.separator + flag;
                                switch (position) {
                                    case 0://send to wechat
                                        ShareUtil.share2WeChat(UserInfoSetActivity.this, brandData.brandName, imagePath, brandData.qrCode);
                                        break;
                                    case 1://send to wechat moments
                                        ShareUtil.share2WeiXin(UserInfoSetActivity.this, brandData.brandName, imagePath, brandData.qrCode);
                                        break;
                                    case 2://send to qq
                                        ShareUtil.share2QQ(UserInfoSetActivity.this, brandData.brandName, url, brandData.qrCode);
                                        break;
                                    case 3://qq zone
                                        ShareUtil.share2Qzone(UserInfoSetActivity.this, brandData.brandName, url, brandData.qrCode);
                                        break;
                                    case 4://send to sina weibo
                                        ShareUtil.share2Sina(UserInfoSetActivity.this, brandData.brandName, imagePath, brandData.qrCode);
                                        break;
                                    case 5://识别图中二维码
                                        Intent intentQR = new Intent(UserInfoSetActivity.this, WebViewActivity.class);
                                        intentQR.putExtra(WebViewActivity.INTENT_URL, brandData.qrCode);
                                        startActivity(intentQR);
                                        break;
                                    default:
                                        break;
                                }
                            }
                        }).setDatas(data).create();
                        popView2.show();
                        break;
                    default:
                        break;
                }
                break;
            case R.id.imgClose://关闭
                finish();
                break;

            default:
                break;
        }
    }


    @Override
    public void onDataFail(int mark, String msg, Bundle bundle) {
        // Passes the error string as obj, which the error cases in handleMessage toast.
        mHandler.obtainMessage(mark, msg).sendToTarget();
        super.onDataFail(mark, msg, bundle);
    }

    @Override
    public void onDataFinish(int mark, String msg, Bundle bundle, BaseData... parseResult) {
        // Passes the whole parseResult array as obj; DONE_SEND_MSG reads it as brands.
        mHandler.obtainMessage(mark, parseResult).sendToTarget();
        super.onDataFinish(mark, msg, bundle, parseResult);
    }

    /**
     * 意见与反馈
     */
    private void feedback() {
        // Checks contact name, contact details and content in that order, and stops at the first
        // empty one with an error and focus on it.
        EditText edtName = (EditText) findViewById(R.id.edtName);
        EditText edtContact = (EditText) findViewById(R.id.edtContact);
        EditText edtContent = (EditText) findViewById(R.id.edtContent);
        String name = edtName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            edtName.requestFocus();
            edtName.setError("请填写联系人");
            return;
        }
        String contact = edtContact.getText().toString().trim();
        if (TextUtils.isEmpty(contact)) {
            edtContact.requestFocus();
            edtContact.setError("请填写联系方式");
            return;
        }
        String content = edtContent.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            edtContent.requestFocus();
            edtContent.setError("请填写反馈内容");
            return;
        }
        // Adds lines with the client version label, device model, OS release and network type to
        // the text before it is sent.
        content += "\n" + "客户端版本:1.0.0" + "\n手机型号:" + Build.MODEL + "\n系统:" + Build.VERSION.RELEASE + "\n网络:" + NetworkUtil.getNetworkType(UserInfoSetActivity.this);
        netUtil.feedback(this, name, contact, content);
        showProgress();
    }

    //修改密码
    private void modifyPwd() {
        // Checks run in order: old password present, new password legal, repeat legal, then new
        // and repeat equal; the first failure marks its field and stops.
        EditText edtPwdOld = (EditText) findViewById(R.id.edtPwdOld);
        EditText edtPwd = (EditText) findViewById(R.id.edtPwd);
        EditText edtRePwd = (EditText) findViewById(R.id.edtRePwd);
        edtPwd.setError(null);
        edtRePwd.setError(null);
        edtPwdOld.setError(null);
        String userPwd = edtPwd.getText().toString().trim();
        String userPwdOld = edtPwdOld.getText().toString().trim();
        String userRePwd = edtRePwd.getText().toString();
        if (TextUtils.isEmpty(userPwdOld)) {
            edtPwdOld.setError("旧密码不能为空");
            edtPwdOld.requestFocus();
            edtPwdOld.requestFocusFromTouch();
            return;
        }
        if (!Util.userPwdIsLegal(userPwd).equals("success")) {
            edtPwd.setError(Util.userPwdIsLegal(userPwd));
            edtPwd.requestFocus();
            edtPwd.requestFocusFromTouch();
            return;
        }
        if (!Util.userPwdIsLegal(userRePwd).equals("success")) {
            edtRePwd.setError(Util.userPwdIsLegal(userRePwd));
            edtRePwd.requestFocus();
            edtRePwd.requestFocusFromTouch();
            return;
        }
        if (!userPwd.equals(userRePwd)) {
            edtRePwd.setError("两次输入不同!");
            edtRePwd.requestFocus();
            edtRePwd.requestFocusFromTouch();
            return;
        }
        // Old and new passwords are both passed through SecurityUtil.MD5Encryption; the repeat is
        // only used for the check.
        netUtil.modifyPwd(UserInfoSetActivity.this, SecurityUtil.MD5Encryption(userPwdOld),SecurityUtil.MD5Encryption(userPwd));
        showProgress();
    }

    /**
     * 忘记密码
     */
    private void userForget() {
        // Relies on edtPhone, which is only assigned when the layout is ForgetPwd or Reg.
        EditText edtCode = (EditText) findViewById(R.id.edtCode);
        EditText edtPwd = (EditText) findViewById(R.id.edtPwd);
        EditText edtRePwd = (EditText) findViewById(R.id.edtRePwd);
        edtPhone.setError(null);
        edtPwd.setError(null);
        edtRePwd.setError(null);
        edtCode.setError(null);
        String userName = edtPhone.getText().toString().trim();
        String userPwd = edtPwd.getText().toString().trim();
        String code = edtCode.getText().toString().trim();
        String userRePwd = edtRePwd.getText().toString();
        // Checks run in order: phone number, code present, new password legal, repeat legal, then
        // the two equal.
        if (!Util.isPhoneNum(userName)) {
            edtPhone.requestFocus();
            edtPhone.setError("手机号错误");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            edtCode.setError("验证码不能为空");
            edtCode.requestFocus();
            edtCode.requestFocusFromTouch();
            return;
        }
        if (!Util.userPwdIsLegal(userPwd).equals("success")) {
            edtPwd.setError(Util.userPwdIsLegal(userPwd));
            edtPwd.requestFocus();
            edtPwd.requestFocusFromTouch();
            return;
        }
        if (!Util.userPwdIsLegal(userRePwd).equals("success")) {
            edtRePwd.setError(Util.userPwdIsLegal(userRePwd));
            edtRePwd.requestFocus();
            edtRePwd.requestFocusFromTouch();
            return;
        }
        if (!userPwd.equals(userRePwd)) {
            edtRePwd.setError("两次输入不同!");
            edtRePwd.requestFocus();
            edtRePwd.requestFocusFromTouch();
            return;
        }
        // Sends the phone number, the code and the transformed new password; the reply arrives as
        // DONE_FORGET_PWD or ERROR_FORGET_PWD.
        netUtil.forgetPwd(UserInfoSetActivity.this, userName, code, SecurityUtil.MD5Encryption(userPwd));
        showProgress();
    }

    /**
     * 注册
     */
    private void userReg() {
        // Like userForget, but the invitation code field is checked first and sent with the
        // request.
        EditText edtCode = (EditText) findViewById(R.id.edtCode);
        EditText edtPwd = (EditText) findViewById(R.id.edtPwd);
        EditText edtRePwd = (EditText) findViewById(R.id.edtRePwd);
        EditText edtInv = (EditText) findViewById(R.id.edtInvitationCode);
        edtPhone.setError(null);
        edtPwd.setError(null);
        edtRePwd.setError(null);
        edtCode.setError(null);
        String userName = edtPhone.getText().toString().trim();
        String userPwd = edtPwd.getText().toString().trim();
        String code = edtCode.getText().toString().trim();
        String userRePwd = edtRePwd.getText().toString();
        String inv = edtInv.getText().toString().trim();
        // An empty invitation code stops registration before the phone number is checked.
        if (TextUtils.isEmpty(inv)) {
            edtInv.setError("邀请码不能为空");
            edtInv.requestFocus();
            edtInv.requestFocusFromTouch();
            return;
        }
        if (!Util.isPhoneNum(userName)) {
            edtPhone.requestFocus();
            edtPhone.setError("手机号错误");
            return;
        }
        if (TextUtils.isEmpty(code)) {
            edtCode.setError("验证码不能为空");
            edtCode.requestFocus();
            edtCode.requestFocusFromTouch();
            return;
        }
        if (!Util.userPwdIsLegal(userPwd).equals("success")) {
            edtPwd.setError(Util.userPwdIsLegal(userPwd));
            edtPwd.requestFocus();
            edtPwd.requestFocusFromTouch();
            return;
        }
        if (!Util.userPwdIsLegal(userRePwd).equals("success")) {
            edtRePwd.setError(Util.userPwdIsLegal(userRePwd));
            edtRePwd.requestFocus();
            edtRePwd.requestFocusFromTouch();
            return;
        }
        if (!userPwd.equals(userRePwd)) {
            edtRePwd.setError("两次输入不同!");
            edtRePwd.requestFocus();
            edtRePwd.requestFocusFromTouch();
            return;
        }
        // The password goes through SecurityUtil.MD5Encryption; success returns DONE_USER_REG,
        // which sets the result and closes this screen.
        netUtil.userReg(UserInfoSetActivity.this, userName, SecurityUtil.MD5Encryption(userPwd), code, inv);
        showProgress();
    }

    @Override
    public void onIconLoadProgress(ImageView imageView, int percent) {
    }

    @Override
    public void onIconLoadFinished(ImageView imageView,Bitmap bitmap) {
        // A null bitmap means the download failed, so a toast replaces the share dialog.
        if(null==bitmap)
        {
            toast("资源下载失败，请稍候重试。");
            return;
        }
        doShareGood();
    }

}
