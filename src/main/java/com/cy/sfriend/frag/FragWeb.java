/*
 * Shows one web page inside the main drawer screen and links it to native screens. setArguments
 * builds the page address from a base address plus NetUtil query parameters, and onCreateView sets
 * up the WebView and loads that address. The title, the right button's label and its action all
 * depend on substrings of the address. Page links are intercepted: custom-scheme links open native
 * screens or dialogs, and "__newframe" links open a separate web activity. A file input in the
 * page opens a camera/album sheet, and the chosen image is handed back to the page's pending
 * upload callback from onActivityResult.
 */
package com.cy.sfriend.frag;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.sfriend.MainActivity;
import com.cy.sfriend.R;
import com.cy.sfriend.UserInfoSetActivity;
import com.cy.sfriend.WebViewActivity;
import com.cy.sfriend.bean.BaseData;
import com.cy.sfriend.bean.UserData;
import com.cy.sfriend.constant.Config;
import com.cy.sfriend.constant.Constant;
import com.cy.sfriend.listener.DataListener;
import com.cy.sfriend.service.NetUtil;
import com.cy.sfriend.util.L;
import com.cy.sfriend.util.SPUtil;
import com.cy.sfriend.util.ToastUtil;
import com.cy.sfriend.view.CyAlertDialog;
import com.cy.sfriend.view.CySheetDialog;
import com.cy.sfriend.view.CyWebChromeClient;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Lint otherwise warns about the setJavaScriptEnabled(true) call in initWebView.
 */
@SuppressLint("SetJavaScriptEnabled")
public class FragWeb extends BaseFragment implements View.OnClickListener, DataListener {
    /**
     * Argument key for the base page address; setArguments appends the NetUtil parameters to it.
     */
    public static final String URL_FRAG = "URL_FRAG";
    private View mRootView;
    private WebView webView;
    private String url;
    private ImageView img, imgEmpty;
    private TextView txtTitle, txtRight;
    private Handler mHandler = new Handler();
    private NetUtil netUtil;
    /**
     * Reset to false at each page start and set to true on a load error; onPageFinished reads it
     * to choose between the WebView and the empty image.
     */
    private boolean hasError;

    /**
     * Holds the single instance that newInstance hands out, until onDestroy clears it.
     */
    private static FragWeb frag;

    /**
     * Calls made before onDestroy all return the same fragment object.
     */
    public static FragWeb newInstance() {
        if (frag == null)
            frag = new FragWeb();
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Clearing the static reference makes the next newInstance build a fresh fragment rather
        // than return this destroyed one.
        frag = null;
        super.onDestroy();
    }

    /**
     * Must run before onCreateView, because getTitle, onReshow and loadUrl all read url. For
     * example, a base address ending in "order/list?" with the parameters appended later makes
     * getTitle return "我的订单".
     */
    public void setArguments(Bundle args) {
        super.setArguments(args);
        if (args != null) {
            // Created lazily with this fragment as its DataListener; onClick reuses it to build
            // the red-packet page's parameters.
            if (netUtil == null)
                netUtil = new NetUtil(this);
            url = args.getString(URL_FRAG) + netUtil.getParams();
        }
    }

    // 初始化webview
    protected void initWebView() {
        WebSettings webSetting = webView.getSettings();
        // Every load goes to the network instead of the HTTP cache.
        webSetting.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSetting.setAllowFileAccess(true);
        webSetting.setJavaScriptEnabled(true);
        webSetting.setLoadsImagesAutomatically(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setLoadWithOverviewMode(false);
        webSetting.setSaveFormData(true);
        webSetting.setSavePassword(true);
        CookieManager.getInstance().setAcceptCookie(true);
        // On API 8 and below the empty branch leaves the plugin state at its default.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
        } else {
            webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);
        }
        webSetting.setSupportMultipleWindows(true);
        webView.setLongClickable(true);
        webView.setDrawingCacheEnabled(true);
        // App cache, Web SQL database and DOM storage together let page scripts keep local data.
        webSetting.setAppCacheEnabled(true);
        webSetting.setDatabaseEnabled(true);
        webSetting.setDomStorageEnabled(true);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.frag_web, container, false);
        img = (ImageView) mRootView.findViewById(R.id.btnLeft);
        txtTitle = (TextView) mRootView.findViewById(R.id.txtTitle);
        txtRight = (TextView) mRootView.findViewById(R.id.btnRight);
        webView = (WebView) mRootView.findViewById(R.id.webView);
        imgEmpty = (ImageView) mRootView.findViewById(R.id.imgEmpty);

        // Settings are applied before loadUrl so that they cover the first load.
        initWebView();
        L.i(">>loadUrl:" + url);
        txtTitle.setText(getTitle());
        webView.loadUrl(url);

        // The three openFileChooser overloads have no @Override because they match, by signature,
        // the file-input hooks that older WebView releases look for.
        webView.setWebChromeClient(new CyWebChromeClient(new WebChromeClient()) {
            public void openFileChooser(ValueCallback<Uri> uploadFile) {
                L.i(">>>>>openFileChooser");
                // The callback stays pending until an image result or the sheet's cancel answers
                // it; whichever answers must also null the field.
                mUploadMessage = uploadFile;
                String datas[] = {"相机", "相册"};
                CySheetDialog dialog = new CySheetDialog.Builder(getActivity()).setOnItemClickListener(new AdapterView.OnItemClickListener() {

                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        L.i(">>>onItemClick:" + position);
                        // Position 0 is the first entry, "相机", which opens the camera; any other
                        // position opens the album.
                        if (position == 0)
                            getPhotoByCamera();
                        else
                            getPhotoByFile();
                    }
                }).setDatas(datas).create();
                // Cancelling the sheet answers null, so the page's file input can be used again.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        mUploadMessage.onReceiveValue(null);
                        mUploadMessage = null;
                    }
                });
                dialog.show();
            }

            // The accept type is ignored; every request gets the same camera/album sheet.
            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
                openFileChooser(uploadFile);
            }

            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                // The capture hint is ignored as well.
                openFileChooser(uploadFile);
            }

            // Returning true tells WebView that the app shows the alert itself; result.confirm()
            // on the button resumes the page script.
            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                L.i(">>>onJsAlert:" + url + "," + message);
                CyAlertDialog.showChoiceDialog(getActivity(), null, message, "确定", null, null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        result.confirm();
                    }
                }, null);
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, final int progress) {
                L.e(">>onProgressChanged:" + progress);
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                L.i(">>>url:" + url);
                // True means the fragment consumed the link and WebView does not navigate; false
                // lets WebView load it normally.
                return shouldOverrideUrlBySFriend(view, url);
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Reset for every page, so an error from an earlier page does not hide this one.
                hasError = false;
                showProgress();
                super.onPageStarted(view, url, favicon);
            }

            public void onPageFinished(WebView view, String url) {
                dismissProgress();
                L.e(">>onPageFinished:" + hasError);
                // Exactly one of the error image and the WebView is visible after each load.
                imgEmpty.setVisibility(hasError ? View.VISIBLE : View.GONE);
                webView.setVisibility(hasError ? View.GONE : View.VISIBLE);
                super.onPageFinished(view, url);
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Only sets the flag; the view swap happens in onPageFinished.
                hasError = true;
                L.e(">>onReceivedError:" + description);
            }
        });
        // Sets the drawer arrow and the right-button state for the first display.
        onReshow();
        return mRootView;
    }

    /**
     * Returns the first match in order; for example, ".../usercenter/MyAccount?a=1" gives "我的帐户".
     * An empty address, or one that matches nothing, gives "伙伴客".
     */
    public String getTitle() {
        return TextUtils.isEmpty(url) ? "伙伴客" : url.contains("order/list?") ? "我的订单" : url.contains("usercenter/TeamList?") ? "我的会员" : url.contains("usercenter/MyAccount?") ? "我的帐户" : url.contains("usercenter/TaskList?") ? "商家资讯" : "伙伴客";
    }

    /**
     * Checks run in order and the first match wins. contains also matches markers inside query
     * strings. Every recognised link returns true, even when its action waits on a dialog.
     */
    protected boolean shouldOverrideUrlBySFriend(WebView view, String url) {
        boolean result = false;
        if (url.contains("__newframe")) {
            // The full address, marker included, is passed on to WebViewActivity.
            Intent intentWeb = new Intent(getActivity(), WebViewActivity.class);
            intentWeb.putExtra(WebViewActivity.INTENT_URL, url);
            startActivity(intentWeb);
            result = true;
        } else if (url.contains("minipartner2015://cpasswd")) {//修改密码
            Intent intentModifyPwd = new Intent(getActivity(), UserInfoSetActivity.class);
            intentModifyPwd.putExtra("ACTION_TYPE", Constant.ActionType.ModifyPwd);
            startActivity(intentModifyPwd);
            result = true;
        } else if (url.contains("minipartner2015://logout")) {
            // The link counts as handled at once; clearing only happens if the user taps "注销".
            CyAlertDialog.showChoiceDialog(getActivity(), null, "确定要注销此帐号吗?", "注销", "取消", null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Order: user data and the "SP_SFRIEND_NOMAL" store are cleared, MainActivity
                    // switches to login, and then the config is cleared.
                    UserData.getIns().clear();
                    SPUtil.clearSpByName(getActivity(), "SP_SFRIEND_NOMAL");
                    // getActivity is null once the fragment is detached, and the dialog can be
                    // tapped after that happens.
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).login();
                    Config.mConfig.clear();
                }
            }, null);
            result = true;
        } else if (url.contains("minipartner2015://togglepb")) {
            CyAlertDialog.showChoiceDialog(getActivity(), null, "开启信息保护将屏蔽敏感信息，重新登录后关闭信息保护。是否开启？", "开启", "取消", null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Sets the in-memory flag and also saves it, so safe mode is restored from
                    // preferences.
                    UserData.getIns().isSafeMode = true;
                    SPUtil.saveBooleanToSpByName(getActivity(), "SP_SFRIEND_NOMAL", "SP_NAME_SAFE_MODE", true);
                    if (getActivity() != null)
                        ((MainActivity) getActivity()).toSafeMode();
                }
            }, null);
            result = true;
        } else if (url.contains("minipartner2015://closepage")) {
            // Steps back in WebView history; if there is no history nothing changes, but the link
            // is still consumed.
            if (webView.canGoBack()) {
                webView.goBack();
            }
            result = true;
        }
        return result;
    }

    @Override
    public void onReshow() {
        ((MainActivity) getActivity()).setDrawerArrow(img);
        // The member-list page gets a text button; every other page gets the refresh icon with no
        // text.
        if (url.contains("usercenter/TeamList?")) {
            txtRight.setText("发红包");
            // Removes a refresh icon left over from the other state.
            txtRight.setBackgroundDrawable(null);
        } else {
            txtRight.setText("");
            txtRight.setBackgroundResource(R.drawable.icon_refresh);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnRight:
                // Uses the same url test as onReshow, so the action matches the button's label.
                if (url.contains("usercenter/TeamList?")) {//发红包
                    Intent intentRed = new Intent(getActivity(), WebViewActivity.class);
                    intentRed.putExtra(WebViewActivity.INTENT_TITLE, "发红包");
                    // The address is the configured web root plus "usercenter/MenuItem??" plus the
                    // same NetUtil parameters as this fragment.
                    intentRed.putExtra(WebViewActivity.INTENT_URL, Config.getIns().getWebUrl() + "usercenter/MenuItem??" + netUtil.getParams());
                    startActivity(intentRed);
                } else {// 刷新
                    // Reloads the address from setArguments, not the page the user has navigated
                    // to.
                    webView.loadUrl(url);
                }
                break;
        }
    }

    @Override
    public void onFragPause() {
    }

    @Override
    public void onDataFinish(int type, String msg, Bundle extra, BaseData... data) {
        // Passes straight through to BaseFragment.
        super.onDataFinish(type, msg, extra, data);
    }

    @Override
    public void onDataFail(int type, String msg, Bundle extra) {
        super.onDataFail(type, msg, extra);
    }

    /**
     * Only runs when external storage is mounted. A capture at 14:05:07 is named tz, then the
     * yyyyMMdd date, then 140507.jpg.
     */
    public void getPhotoByCamera() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            Date date = new Date();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
            String imageName = "tz" + sdf.format(date) + ".jpg";
            // Kept in a field because the camera writes to EXTRA_OUTPUT and returns no path;
            // onActivityResult decodes the file from here under request code 0.
            imgPath = Environment.getExternalStorageDirectory() + "/" + imageName;
            File out = new File(imgPath);
            Uri uri = Uri.fromFile(out);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            intent.putExtra("fileName", imageName);
            intent.putExtra("return-data", true);
            startActivityForResult(intent, 0);
        } else {
            // With no mounted storage, this branch only writes a log line.
            Log.v("TestFile", "SD card is not avaiable/writeable right now.");
        }
    }

    public void getPhotoByFile() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        // Request code 1 selects the album branch, which reads the picked image's Uri from
        // data.getData().
        startActivityForResult(intent, 1);
    }

    private String imgPath;

    private static final int FILECHOOSER_RESULTCODE = 99;
    /**
     * The page's pending file-input callback; it is non-null only while a chooser is open.
     */
    private ValueCallback<Uri> mUploadMessage;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.i(">>>back:");
        // Only successful results reach the branches below; a cancelled result falls through to
        // the final block, which answers null.
        if (resultCode == Activity.RESULT_OK) {
            // Code 99 hands data.getData() straight to the page.
            if (requestCode == FILECHOOSER_RESULTCODE) {
                if (null == mUploadMessage)
                    return;
                Uri result = data == null ? null : data.getData();
                L.i(">>>back:" + result);
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
            if (requestCode == 0) {
                // Decoding confirms the camera wrote a readable image. If decoding fails, a toast
                // is shown and the final block answers null.
                Bitmap bitmap = BitmapFactory.decodeFile(imgPath);
                if (bitmap == null) {
                    ToastUtil.show(getActivity(), "未获取到图片!");
                } else {
                    File file = new File(imgPath);
                    mUploadMessage.onReceiveValue(Uri.fromFile(file));
                    mUploadMessage = null;
                }
            } else if (requestCode == 1) {
                // When no data comes back, nothing is delivered here and the final block answers
                // null.
                if (data != null) {
                    Uri result = data.getData();
                    L.i(">>>back:" + result);
                    mUploadMessage.onReceiveValue(result);
                    mUploadMessage = null;
                }
            } else if (requestCode == 2) {
                // Code 2 is the crop result from startPhotoZoom, with the bitmap in the "data"
                // extra.
                Bundle extras = data.getExtras();
                if (extras != null) {
                    Bitmap photo = extras.getParcelable("data");
                }
            }
        }
        // 取消或没有取到图片时交回 null, 网页的文件选择才能再打开
        if (mUploadMessage != null) {
            mUploadMessage.onReceiveValue(null);
            mUploadMessage = null;
        }
    }

    /**
     * Asks the crop activity for a 1:1 crop scaled to 150×150 and returned inline through
     * return-data, under request code 2.
     */
    public void startPhotoZoom(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 2);
    }
}
