/*
 * Handler that calls the reader's refreshPage for every message it receives, whatever the
 * message's what or arguments.
 */
package com.obletec.bplusc.reader.paper;

import android.os.Handler;
import android.os.Message;

/**
 * 刷新Handler
 */
final class PaperRefreshHandler extends Handler {
	
	/** 所属 MnPaperReader 主类 */
	final MnPaperReader reader;
	
	PaperRefreshHandler(MnPaperReader reader){
		this.reader = reader;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		reader.refreshPage();
	}
}
