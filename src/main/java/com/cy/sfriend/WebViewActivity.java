/*
 * Hosts a WebView for the URL passed in INTENT_URL and links that page to the device. The
 * WebChromeClient answers the page's file inputs and JavaScript alert and confirm calls with
 * native dialogs. The WebViewClient sends custom URLs through shouldOverrideUrlBySFriend, which
 * can open a new page, pick an image, close the activity or share. Images come from the camera
 * (request 0) or the gallery (request 1). onActivityResult either hands the image straight to a
 * pending file input or passes it through the crop screen (request 2) and returns it to the page
 * as Base64 via commitImg.
 */
package com.cy.sfriend;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cy.sfriend.bean.BrandData;
import com.cy.sfriend.bean.GoodsData;
import com.cy.sfriend.constant.Config;
import com.cy.sfriend.constant.Constant;
import com.cy.sfriend.util.Base64;
import com.cy.sfriend.util.L;
import com.cy.sfriend.util.ShareUtil;
import com.cy.sfriend.util.ToastUtil;
import com.cy.sfriend.util.Util;
import com.cy.sfriend.view.CyAlertDialog;
import com.cy.sfriend.view.CySheetDialog;
import com.cy.sfriend.view.CyWebChromeClient;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewActivity extends BaseActivity {

	private WebView webView;
	public static final String INTENT_URL = "INTENT_URL";
	public static final String INTENT_TITLE = "INTENT_TITLE";

	private static final int  FILECHOOSER_RESULTCODE=99;

	/**
	 * Pending callback from the page's file input. It is set in openFileChooser and cleared once a
	 * value, or null, has been delivered.
	 */
	private ValueCallback<Uri> mUploadMessage;
	private ProgressBar bar;
	private ImageView imgEmpty;
	private TextView txtTitle;
	private String url;
	private GoodsData goodsData;
	private View btnRight;
	/**
	 * Path of the last camera photo. onActivityResult needs it because the camera writes to this
	 * file instead of returning the image.
	 */
	private String imgPath;
	/**
	 * Identifier taken from a pickimage URL and sent back to the page with the cropped image.
	 */
	private String guid;
	/**
	 * Set when a load error is reported, reset when a page starts, and read when the page
	 * finishes.
	 */
	private boolean hasError;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.web_view);
		webView = (WebView) findViewById(R.id.webView);
		bar = (ProgressBar) findViewById(R.id.progressBar);
		bar.setVisibility(View.GONE);
		imgEmpty = (ImageView) findViewById(R.id.imgEmpty);

		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setDomStorageEnabled(true);
		// 设置此属性，可任意比例缩放。大视图模式
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);

		txtTitle = (TextView) findViewById(R.id.txtTitle);
		btnRight = findViewById(R.id.btnRight);
		// getExtras() must be non-null, so callers have to pass INTENT_URL. The "data" extra is
		// optional and only decides whether btnRight is shown.
		url = getIntent().getExtras().getString(INTENT_URL);
		goodsData = (GoodsData) getIntent().getExtras().getSerializable("data");
		btnRight.setVisibility(goodsData==null?View.GONE:View.VISIBLE);
		webView.loadUrl(url);
		// This progress is dismissed when the chrome client reports 100 percent.
		showProgress();
		webView.setWebChromeClient(new CyWebChromeClient(new WebChromeClient()) {

			@Override
			public void openFileChooser(ValueCallback<Uri> uploadFile) {
				L.i(">>>>>openFileChooser");
				// The callback is kept so onActivityResult can answer it.
				mUploadMessage = uploadFile;
				String[] datas = {"相机","相册"};
				CySheetDialog dialog = new CySheetDialog.Builder(WebViewActivity.this)
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						L.i(">>>onItemClick:"+position);
						if(position ==0){
							getPhotoByCamera();
						}else{
							getPhotoByFile();
						}
					}
				}).setDatas(datas)
				.create();
				// Cancelling the sheet delivers null, so the page's pending file input is released
				// and not left waiting.
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						mUploadMessage.onReceiveValue(null);
						mUploadMessage = null;
					}
				});
				dialog.show();
			}

			@Override
			public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) { 
				// Both longer overloads ignore the accept type and capture and show the same
				// camera/album sheet.
				openFileChooser(uploadFile);
			}

			@Override
			public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture){ 
				openFileChooser(uploadFile);
			}

			@Override
			public boolean onJsConfirm(WebView view, String url,
					String message, final JsResult result) {
				L.i(">>>onJsConfirm:"+url+","+message);
				// Returning true means this handler owns the dialog; the page's confirm() waits
				// until one of the buttons calls result.confirm or result.cancel.
				CyAlertDialog.showChoiceDialog(WebViewActivity.this, null, message, 
						"确定", "取消", null, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								result.confirm();
							}
						}, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								result.cancel();
							}
						});
				return true;
			}
			
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				L.i(">>>onJsAlert:"+url+","+message);
				// Only an OK button is offered, and it confirms so the page's alert() returns.
				CyAlertDialog.showChoiceDialog(WebViewActivity.this, null, message, 
						"确定", null, null, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								result.confirm();
							}
						}, null);
				return true;
			}

			@Override
			public void onProgressChanged(WebView view, int progress) {
				if(progress==100){
					dismissProgress();
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				txtTitle.setText(title);
				super.onReceivedTitle(view, title);
			}
		});
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// An UnsupportedEncodingException from URL decoding in the share branch falls back
				// to the default handling.
				try {
					return shouldOverrideUrlBySFriend(view, url);
				} catch (UnsupportedEncodingException e) {
					return super.shouldOverrideUrlLoading(view, url);
				}
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				hasError = false;
				L.i(">>url:"+url);
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				// Shows the empty image instead of the page if an error was reported between page
				// start and finish.
				imgEmpty.setVisibility(hasError?View.VISIBLE:View.GONE);
				webView.setVisibility(hasError?View.GONE:View.VISIBLE);
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				hasError = true;
			}

		});
	}

	/**
	 * Tests url by substring in a fixed order. It returns true when it has handled the URL and
	 * false to let the WebView load it. A URL containing __newframe opens in a new instance of
	 * this activity, pickimage shows the camera/album sheet and keeps guid, closepage finishes,
	 * and shareweb shows the share sheet.
	 */
	protected boolean shouldOverrideUrlBySFriend(WebView view, String url) throws UnsupportedEncodingException {

		if(url.contains("__newframe")){
			Intent intentWeb = new Intent(this, WebViewActivity.class);
			intentWeb.putExtra(WebViewActivity.INTENT_URL, url);
			startActivity(intentWeb);
			return true;
		}else if(url.contains("minipartner2015://pickimage"))
		{
			guid = Uri.parse(url).getQueryParameter("guid");
			String[] datas = {"相机","相册"};
			CySheetDialog dialog = new CySheetDialog.Builder(this)
			.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent,
						View view, int position, long id) {
					L.i(">>>onItemClick:"+position);
					if(position ==0){
						getPhotoByCamera();
					}else{
						getPhotoByFile();
					}
				}
			}).setDatas(datas)
			.create();
			dialog.show();
			return true;
		}else if(url.contains("minipartner2015://closepage")){
			finish();
			return true;
		}else if(url.contains("minipartner2015://shareweb")){
			// The URL must contain ?title=, &des= and &url= in that order. The share text lies
			// between ?title= (7 characters) and &des=, so ...shareweb?title=Hi&des=x&url=...
			// gives Hi. The share link is everything after &url= (5 characters), URL-decoded as
			// UTF-8 and then HTML-unescaped.
			int indexTitle = url.indexOf("?title=");
			int indexDes = url.indexOf("&des=");
			int indexUrl = url.indexOf("&url=");
			final String shareDes = URLDecoder.decode(url.substring(indexTitle+7,indexDes),"utf-8");
			String tempUrl = URLDecoder.decode(url.substring(indexUrl+5,url.length()),"utf-8");
			final String shareUrl = Html.fromHtml(tempUrl).toString();
			L.i(">>url:"+url+"\nshareDes:"+shareDes+"\nshareUrl:"+shareUrl);

			String[] datas ={"微信好友","朋友圈","QQ好友","QQ空间","新浪微博"};
			CySheetDialog popView = new CySheetDialog.Builder(WebViewActivity.this)
			.setTitle("分享到")
			.setDatas(datas)
			.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent,
						View view, int position, long id) {
					// Sharing does nothing without a current brand, because its logo supplies the
					// picture.
					if(Config.getIns().curBrand!=null){
						BrandData brandData = Config.getIns().curBrand;
						// Local path built from the last segment of the logo URL, so a logoUrl
						// ending in /logo.png gives PATH_IMG/logo.png. Positions 0, 1 and 4 use
						// this path, while positions 2 and 3 use the remote logoUrl.
						String imgPath = Constant.PATH_IMG+File.separator+brandData.logoUrl.substring(brandData.logoUrl.lastIndexOf("/")+1);
						switch (position) {
						case 0:
						//微信好友
							ShareUtil.share2WeChat(WebViewActivity.this, shareDes, imgPath, shareUrl);
							break;
						case 1:
							//朋友圈
							ShareUtil.share2WeiXin(WebViewActivity.this, shareDes, imgPath, shareUrl);
							break;
						case 2:
							//qq好友
							ShareUtil.share2QQ(WebViewActivity.this, shareDes, brandData.logoUrl, shareUrl);
							break;
						case 3:
							//qq空间
							ShareUtil.share2Qzone(WebViewActivity.this, shareDes, brandData.logoUrl, shareUrl);
							break;
						case 4:
							//新浪微博
							ShareUtil.share2Sina(WebViewActivity.this, shareDes, imgPath, shareUrl);
							break;
						}
					}
				}
			}).create();
			popView.show();
			return true;
		}
		return false;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		if(v.getId() ==R.id.btnRight){
			// Ignores the click when no goods were passed in.
			if(goodsData==null){
				return ;
			}
			// Passes the goods' share URL, name and image URL to UserInfoSetActivity as a
			// GoodQRCode action.
			Intent intentQRCode = new Intent(this, UserInfoSetActivity.class);
			intentQRCode.putExtra("ACTION_TYPE", Constant.ActionType.GoodQRCode);
			intentQRCode.putExtra("ACTION_CONDITION", goodsData.ShareUrl);
			intentQRCode.putExtra("ACTION_CONDITION2", goodsData.name);
			intentQRCode.putExtra("ACTION_CONDITION3", goodsData.imgUrl);
			startActivity(intentQRCode);
		}
		super.onClick(v);
	}

	public void getPhotoByCamera(){
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
		{
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

			Date date = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat(   
					"yyyyMMddHHmmss", Locale.CHINA);
			// The file name is tz, a fourteen-digit stamp running from year to seconds, and .jpg;
			// the file goes in the external storage root.
			String imageName = "tz" + sdf.format(date) + ".jpg";
			imgPath = Environment.getExternalStorageDirectory()+ "/"+imageName;

			File out = new File(imgPath);
			Uri uri = Uri.fromFile(out);
			// EXTRA_OUTPUT makes the camera write to imgPath, which onActivityResult reads for
			// request code 0.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.putExtra("fileName", imageName);
			intent.putExtra("return-data", true);
			startActivityForResult(intent,0);
		}
		else
		{
			Log.v("TestFile", 
					"SD card is not avaiable/writeable right now.");
		}
	}

	public void getPhotoByFile(){
		Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		// Request code 1 marks a gallery pick in onActivityResult.
		startActivityForResult(intent, 1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		L.i(">>>back:");
		// A pending file input takes each camera or gallery result directly, without cropping. A
		// failed or cancelled result gives null, the camera gives the imgPath file, and the
		// gallery gives the returned URI. Crop results (code 2) are left out so they reach the
		// guid path below, and the early return keeps a file-input pick from also starting a crop.
		if (mUploadMessage != null && requestCode != 2) {
			// 网页的文件选择: 拍的照片或选的图直接交给页面, 取消时交回 null
			Uri result = resultCode != RESULT_OK ? null : requestCode == 0 ? Uri.fromFile(new File(imgPath))
					: data == null ? null : data.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;
			return;
		}
		if(resultCode== RESULT_OK) {
			if (requestCode == FILECHOOSER_RESULTCODE) {  
				if(mUploadMessage==null)
				{
					return;
				}
				Uri result = data == null ? null : data.getData(); 
				L.i(">>>back:"+result);
				mUploadMessage.onReceiveValue(result);  
				mUploadMessage = null; 
			}

			// With no file input pending, a camera photo is checked by decoding it and then sent
			// to cropping.
			if (requestCode == 0) {	//相机
				Bitmap bmp = BitmapFactory.decodeFile(imgPath);
				if (bmp == null) {
					ToastUtil.show(this, "未获取到图片!");
				} else {
					File file = new File(imgPath);
					startPhotoZoom(Uri.fromFile(file));
				}
			} else if (requestCode == 1) { //相册
				if (data != null) {
					Uri uri = data.getData();
					startPhotoZoom(uri);
					L.i(">>>back:"+uri);
				}
			} else if (requestCode == 2) {	//裁剪
				Bundle extras = data.getExtras();
				if (extras != null) {
					Bitmap photo = extras.getParcelable("data");
					commitImg(guid, Base64.encode(Util.bitmap2Bytes(photo)));
				}
			}
		}
	}

	public void startPhotoZoom(Uri uri) {
		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 裁剪框的比例，1：1
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 裁剪后输出图片的尺寸大小
		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		// return-data asks the crop activity to put the bitmap in the result extras, where request
		// code 2 in onActivityResult reads it.
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2);
	}

	public void commitImg(String guid,String img){
		L.i(">>img:"+img);
		// Calls the page's mp2015PickImage function with guid and the Base64 text as single-quoted
		// string arguments.
		webView.loadUrl(String.format("javascript:mp2015PickImage('%s','%s')",guid,img));
	}
}
