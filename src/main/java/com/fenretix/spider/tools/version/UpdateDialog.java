/*
 * Update prompt dialog. showDialog stores the download URL and version, then calls setContentView,
 * which always inflates the update layout, wires both buttons and sizes the window; after that,
 * showDialog can make it a forced prompt. The install button starts DownloadService with the URL,
 * while the later button or any other dismissal reports back through ConfirmListener. The click
 * flag is shared between the button handlers and dismiss, so a choice a button has already
 * reported is not reported again on dismiss.
 */
package com.fenretix.spider.tools.version;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenretix.spider.R;
import com.fenretix.spider.application.BaseApplication;
import com.fenretix.spider.tools.DialogUtils;
import com.fenretix.spider.tools.PermissionUtils;
import com.fenretix.spider.tools.UIUtils;

public class UpdateDialog extends Dialog {

	/**
	 * In the shown code, (true, false) means no update is offered, (false, true) means an update
	 * was found or install was pressed, and (false, false) means the prompt was declined or
	 * dismissed.
	 */
	public interface ConfirmListener {
		void onConfirm(boolean isLater, boolean isDownload);
	}

	private ConfirmListener mListener;

	private String apkUrl;
	private String content;
	private String version;
	private Button update_version_waiting;
	private TextView update_version_content;
	private LinearLayout ll_btn_update_dlg;
	private View ll_btn_btw_view;
	private LinearLayout ll_update_dlg;
	

	private Button update_version_instance;

	private int progress;

	public UpdateDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	public UpdateDialog(Context context, int theme) {
		super(context, theme);
	}

	public UpdateDialog(Context context) {
		super(context, R.style.myDialogTheme2);
	}

	@Override
	public void setContentView(int layoutResID) {
		// The argument is ignored: the update layout is always inflated, and showDialog passes 0.
		// version must be set before this runs because the default text is formatted from it.
		super.setContentView(R.layout.update_dlg);
		
		update_version_content = (TextView) this.findViewById(R.id.update_version_content);
		ll_btn_update_dlg = (LinearLayout) this.findViewById(R.id.ll_btn_update_dlg);
		ll_btn_btw_view = this.findViewById(R.id.ll_btn_btw_view);
		ll_update_dlg = (LinearLayout) this.findViewById(R.id.ll_update_dlg);

		update_version_instance = (Button) this.findViewById(R.id.update_version_instance);
		update_version_instance.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null)
					mListener.onConfirm(false, true);
				// Cleared so that a following dismiss does not report (false, false) as well.
				click = false;
				if (!PermissionUtils.isNotificationEnabled(getContext())) {
					DialogUtils.showMdDialogTemp(getContext(), null, "未获得通知权限，无法查看下载进度，您可在“设置”中打开。", null, null, new DialogUtils.OnClickConfirmListener() {

						@Override
						public void onConfirm() {
							Intent intent = new Intent();
							intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
							Uri uri = Uri.fromParts("package", BaseApplication.getApplication().getPackageName(), null);
							intent.setData(uri);
							UIUtils.startActivity(intent);
						}

						@Override
						public void onCancel() {

						}
					});
				}
				goToDownload();

				// On a forced prompt the later button is gone, so the dialog stays open and only a
				// toast is shown.
				if (update_version_waiting.getVisibility() == View.GONE) {
					UIUtils.showToastSafe("正在下载…");
				} else
					dismiss();
			}

		});
		update_version_waiting = (Button) this.findViewById(R.id.update_version_waiting);
		update_version_waiting.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mListener != null)
					mListener.onConfirm(false, false);
				click = false;
				dismiss();
			}

		});
		// 能按空白处取消
		setCanceledOnTouchOutside(true);

		String content = getContext().getString(R.string.update_version_content);

		((TextView)UpdateDialog.this.findViewById(R.id.update_version_content)).setText(String.format(content, version));

		WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();// 获得窗口属性
		// The window width is the screen width minus 20 pixels.
		lp.width = display.getWidth() - 20;// 窗口宽度为屏幕宽度减去20
		getWindow().setAttributes(lp);
	}

	private void goToDownload() {
		Intent intent = new Intent(getContext(), DownloadService.class);
		intent.putExtra("url", apkUrl);
		getContext().startService(intent);
	}

	public void setmListener(ConfirmListener mListener) {
		this.mListener = mListener;
	}
	
	/**
	 * True until a button handler has reported a choice. dismiss reports (false, false) only while
	 * it is true, then sets it back to true.
	 */
	private boolean click = true;
	
	@Override
	public void dismiss() {
		if (mListener != null && click)
			mListener.onConfirm(false, false);
		click = true;
		super.dismiss();
	}

	public static void showDialog(Activity mContext, String content, String apkUrl, String version, ConfirmListener mListener,Boolean isUpdate,String updateEtc) {
		UpdateDialog dialog = new UpdateDialog(mContext);

		dialog.setmListener(mListener);
		dialog.content = content;
		dialog.apkUrl = apkUrl;
		dialog.version = version;
		dialog.setContentView(0);
		// The server's etc text, when present, replaces the version text formatted in
		// setContentView.
		if (updateEtc != null) {
			dialog.update_version_content.setText(updateEtc);
		}
		// A forced update hides the later button and its divider and blocks both back and
		// outside-touch cancellation, which leaves install as the only action.
		if (isUpdate) {
			dialog.update_version_waiting.setClickable(false);
			dialog.update_version_waiting.setVisibility(View.GONE);
			dialog.ll_btn_btw_view.setVisibility(View.GONE);
			
			
			dialog.ll_update_dlg.setPadding(0, 0, 0, 0);
			
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);// 不能按空白处取消
		}
		dialog.show();
	}
}
