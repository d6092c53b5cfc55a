package com.obletec.bplusc.reader.localbook;

/**
 * The loading dialog shows from the start of loading (0) until the first page is shown (1) or
 * loading fails (-1). Chapter parsing (3, 4) shows its own toasts.
 */
final class LocalBookLoadListener implements LoadStateListener {

	final LocalBookReader reader;

	LocalBookLoadListener(LocalBookReader reader) {
		this.reader = reader;
	}

	@Override
	public void onLoadProgress(int state) {
		if (state == 0) {
			reader.showLoading();
		} else if (state == 1 || state == -1) {
			reader.hideLoading();
		}
	}
}
