package com.obletec.bplusc.reader.localbook;

import com.obletec.bplusc.reader.ReaderEventListener;

final class TtsStateListener implements ReaderEventListener {

	final LocalBookReader reader;
	
	TtsStateListener(LocalBookReader reader) {
		this.reader = reader;
	}
	
	@Override
	public void onTtsStateChanged(int event) {
	    // Only events 1 and 4 are acted on. Event 1 closes an open panel, and event 4 calls
	    // hideImmediately on a visible toolbar.
	    switch (event) {
	        case 1:
	            if (reader.toolsBar != null && reader.toolsBar.hasActiveView()) {
	                reader.toolsBar.refreshProgress();
	                break;
	            }
	            break;
	        case 4:
	            if (reader.toolsBar != null && !reader.toolsBar.isHidden()) {
	                reader.toolsBar.hide();
	            }
	            break;
	        default:
	            break;
	    }

	}

}
