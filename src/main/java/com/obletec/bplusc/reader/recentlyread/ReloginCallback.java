/*
 * Runs after the error dialog closes. With flag true and a WIFI or mobile network, it retries
 * modifyPassword. Any other network type, or a false flag, finishes the activity.
 */
package com.obletec.bplusc.reader.recentlyread;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.httpservice.network.NetworkType;
import com.obletec.bplusc.login.ResendCallback;

final class ReloginCallback implements ResendCallback {
	private final WlanPasswordHandler handler;

		ReloginCallback(WlanPasswordHandler wlanpasswordhandler) {
			handler = wlanpasswordhandler;
		}

	@Override
	public void resendRequest(boolean flag) {
			if (flag) {
				if ((NetworkManager.getInstance().getNetworkType() == NetworkType.WIFI)
						|| (NetworkManager.getInstance().getNetworkType() == NetworkType.MOBILE_NET)) {
					// 登录成功后重新发送失败请求
					handler.activity.modifyPassword();
				}
				else
				{
					handler.activity.finish();
				}

			}
			else{
				handler.activity.finish();
			}
		}
	}
