/*
 * Copies whichever reader display settings arrive in a matching broadcast (brightness,
 * first-in-reader flag, auto-brightness flag) into AppConfig, then persists them.
 */
package com.obletec.bplusc.reader.pdf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import com.obletec.bplusc.config.AppConfig;

public class PDFBroadcastReceiver extends BroadcastReceiver{
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// These defaults never reach AppConfig, because each setter below runs only when its extra
		// is present.
		int brightness = intent.getIntExtra("BRIGHTNESS", 0);
		boolean firstinreader = intent.getBooleanExtra("FIRSTINREADER", true);
		boolean isAutoBright = intent.getBooleanExtra("ISAUTOBRIGHT", true);
		if(action.equals("pdf_broadcast_receivercom.mirotra.client")){
			if(intent.hasExtra("BRIGHTNESS")){
				AppConfig.setBrightness(brightness);
			}
			if(intent.hasExtra("FIRSTINREADER")){
				AppConfig.setFirstInReader(firstinreader);
			}
			if(intent.hasExtra("ISAUTOBRIGHT")){
				AppConfig.setAutoBrightness(isAutoBright);
			}
			// Saves whenever the action matches, even if no extras were sent.
			AppConfig.save();
		}
	}
	
}
