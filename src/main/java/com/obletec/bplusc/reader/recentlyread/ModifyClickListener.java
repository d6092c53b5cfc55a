/*
 * Starts the password change by calling modifyPassword on the activity passed to the constructor.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.view.View;

/**
 * 修改密码按钮点击监听
 */
final class ModifyClickListener implements View.OnClickListener
	{
		private final WlanModifyPassword activity;

		ModifyClickListener(WlanModifyPassword wlanmodifypassword)
		{
			activity = wlanmodifypassword;
		}

		@Override
		public void onClick(View view)
		{
			activity.modifyPassword();
		}
	}
