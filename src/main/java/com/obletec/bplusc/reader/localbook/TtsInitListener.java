/*
 * Receives the speech engine's init result and logs its code. When the code is nonzero and the
 * reader still has an initListener, a short toast shows the code.
 */
package com.obletec.bplusc.reader.localbook;

import android.util.Log;
import android.widget.Toast;

import com.iflytek.cloud.InitListener;

final class TtsInitListener implements InitListener {

	final LocalBookReader reader;
	
	TtsInitListener(LocalBookReader reader) {
		this.reader = reader;
	}
	
	@Override
	public void onInit(int code) {
	    Log.d("LocalBookReader", "InitListener init() code = " + code);
	    if (reader.initListener != null && code != 0) {
	        Toast.makeText(reader, "初始化失败,错误码：" + code, Toast.LENGTH_SHORT)
	                .show();
	    }
	}
}
