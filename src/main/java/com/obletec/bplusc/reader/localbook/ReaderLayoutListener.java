/*
 * Runs the reader's layout-dependent setup once. After a global layout pass it refreshes the flip
 * animation layout, records the screen size, loads the book, and sets the touch areas and flip
 * mode. It then unregisters itself, so later layouts skip all of it.
 */
package com.obletec.bplusc.reader.localbook;

import android.view.ViewTreeObserver;

/**
 * 界面更新回调通知处理
 * 
 *
 */
final class ReaderLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
	
	final LocalBookReader reader;
	
	ReaderLayoutListener(LocalBookReader reader) {
		this.reader = reader;
	}

	@Override
	public void onGlobalLayout() {
	    if (reader.flipAnimationLayout != null) {
	        reader.flipAnimationLayout.refresh();
	    }
	    // Screen size is copied from displayMetrics before loadBook, initTouchAreas and
	    // applyFlipMode run.
	    reader.screenWidth = reader.displayMetrics.widthPixels;
	    reader.screenHeight = reader.displayMetrics.heightPixels;
	    reader.loadBook();
	
	    reader.initTouchAreas();
	
	    reader.applyFlipMode(reader.flipMode);
	
	    // 布局完成后只需处理一次
	    reader.pageFlipWidget.getViewTreeObserver().removeGlobalOnLayoutListener(this);
	}
}
