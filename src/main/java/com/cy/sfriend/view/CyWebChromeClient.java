package com.cy.sfriend.view;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * WebChromeClient whose file requests go to openFileChooser(...), so subclasses handle
 * &lt;input type="file"&gt; through one set of methods.
 */
public class CyWebChromeClient extends WebChromeClient {
	private final WebChromeClient mClient;

	public CyWebChromeClient(WebChromeClient client) {
		mClient = client;
	}

	/** 子类覆盖以选择文件; 默认不选, 交回 null */
	public void openFileChooser(ValueCallback<Uri> uploadFile) {
		uploadFile.onReceiveValue(null);
	}

	public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType) {
		openFileChooser(uploadFile);
	}

	public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
		openFileChooser(uploadFile, acceptType);
	}

	@Override
	public boolean onShowFileChooser(WebView webView, final ValueCallback<Uri[]> filePathCallback,
			FileChooserParams fileChooserParams) {
		String acceptType = "";
		String capture = "";
		if (fileChooserParams != null) {
			String[] types = fileChooserParams.getAcceptTypes();
			if (types != null) {
				acceptType = TextUtils.join(",", types);
			}
			if (fileChooserParams.isCaptureEnabled()) {
				capture = "camera";
			}
		}
		// 选中的单个 Uri 以一元素数组交回页面, null 仍为 null
		openFileChooser(new ValueCallback<Uri>() {
			@Override
			public void onReceiveValue(Uri value) {
				filePathCallback.onReceiveValue(value == null ? null : new Uri[] { value });
			}
		}, acceptType, capture);
		return true;
	}
}
