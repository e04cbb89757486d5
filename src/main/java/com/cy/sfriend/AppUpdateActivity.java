/*
 * Shows an update screen and downloads the package described by the "updateData" intent extra
 * through UpdateUtil, with this activity as the listener. onCreate fills in the version and tips
 * and starts the download. onUpdateProgress moves the bar and the status text. onUpdateFinish
 * either hands the downloaded file to the system installer or shows a failure toast, and closes
 * the screen in both cases.
 */
package com.cy.sfriend;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Formatter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cy.sfriend.bean.UpdateData;
import com.cy.sfriend.util.UpdateUtil;

import java.io.File;

/**
 * 版本更新: 下载 updateData.updateUrl 并显示进度, 下载好后交给系统安装; 失败时提示并关闭
 */
public class AppUpdateActivity extends BaseActivity implements UpdateUtil.UpdateListener {

	private ProgressBar progressBar;
	private TextView txtStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.appupdate);

		UpdateData updateData = (UpdateData) getIntent().getSerializableExtra("updateData");
		TextView txtVersion = (TextView) findViewById(R.id.txtVersion);
		TextView txtTips = (TextView) findViewById(R.id.txtTips);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);
		txtStatus = (TextView) findViewById(R.id.txtStatus);

		// A missing extra is treated like a failed download: the failure toast shows and the
		// screen closes.
		if (updateData == null) {
			onUpdateFinish(null);
			return;
		}
		txtVersion.setText("新版本: " + updateData.version);
		txtTips.setText(updateData.tips);
		progressBar.setMax(100);
		progressBar.setProgress(0);
		txtStatus.setText("正在下载...");
		new UpdateUtil(this, this).startUpdate(updateData);
	}

	@Override
	public void onUpdateProgress(long done, long total) {
		if (total > 0) {
			// The multiplication is done in long before dividing, so large sizes stay exact; for
			// example, 512 of 2048 bytes gives 51200 / 2048 = 25.
			int percent = (int) (done * 100 / total);
			progressBar.setProgress(percent);
			txtStatus.setText("已下载 " + percent + "%");
		} else {
			// When the total size is unknown (0 or less), the bar stays put and only the bytes
			// received so far are shown.
			txtStatus.setText("已下载 " + Formatter.formatFileSize(this, done));
		}
	}

	@Override
	public void onUpdateFinish(File file) {
		// Once the screen is already closing, the result is ignored, so there is no second toast,
		// install or finish.
		if (isFinishing()) {
			return;
		}
		if (file == null) {
			toast("下载失败,请稍后重试");
		} else {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		finish();
	}
}
