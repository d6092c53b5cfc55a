/*
 * Handles the replies to WlanModifyPassword's password change; the status code is in msg.arg1.
 * what 777 only reloads the activity, and a canceled activity only dismisses its dialog. Codes -1
 * and 7071 open an ErrorDialog that retries through ReloginCallback. Code 0 saves the new password
 * if remembering is on, shows a toast and finishes. Any other code clears the fields and shows a
 * toast matching the code.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.view.ErrorDialog;
import com.mirotra.client.R;

final class WlanPasswordHandler extends Handler {
		final WlanModifyPassword activity;

		WlanPasswordHandler(WlanModifyPassword wlanmodifypassword) {
			activity = wlanmodifypassword;
		}

		@Override
		public void handleMessage(Message msg) {
			// This check comes before anything else, so arg1 is ignored and even a canceled
			// activity reloads.
			if(msg.what == 777){
				activity.reloadAll();
				return;
			}
			
			super.handleMessage(msg);
			String result = String.valueOf(msg.arg1);
			
			// The cancel check comes before the code is read, so a reply that arrives after a
			// cancel shows nothing.
			if (activity.isCanceled) {
				activity.dismissDialog();// 取消对话框
				
				return;
			}
			
			if (result == null) {
				activity.dismissDialog();// 取消对话框
				
				return;
			}

			if (result != null
					&& (result.equalsIgnoreCase("-1") || result
							.equalsIgnoreCase("7071"))) {

				activity.dismissDialog(); // 取消对话框
				if (!ErrorDialog.isShowing(activity)) {
					ErrorDialog dialog =
							new ErrorDialog(activity);
					dialog.show(
							result,
							new ReloginCallback(this));
				}
				return;
			}
			if (result.equals("0")) {
				// The new password is stored only when remembering is enabled, and save writes it
				// out.
				if (AppConfig.isRememberPassword()) {
					AppConfig.setPassword(activity.newPassword);
					AppConfig.save();
				}
				Toast.makeText(activity,
								R.string.personal_modify_password_success,
								Toast.LENGTH_LONG).show();

				activity.finish();
				return;
			} else {
				activity.dismissDialog();// 取消对话框
				
				//处理密码修改错误信息，清空所有内容项，方便用户重新输入
				activity.uiHandler.post(new ClearFieldsRunnable(this));

				if(result.equalsIgnoreCase("7071")){
					Toast.makeText(activity, R.string.wlan_error_message_7071_session_timeout, Toast.LENGTH_LONG).show();
				} else if(result.equalsIgnoreCase("7074")){
					// 7074 gets the wrong-old-password message; any other failing code gets the
					// generic failure toast.
					Toast.makeText(activity, R.string.wlan_error_message_7074_wrong_old_password, Toast.LENGTH_LONG).show();
				} else{
					Toast.makeText(activity, R.string.personal_modify_password_failed, Toast.LENGTH_LONG).show();
				}
			}
		}
	}
