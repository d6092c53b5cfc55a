package com.obletec.bplusc.reader.localbook;

import android.widget.TextView;

/**
 * One row of the chapter list: the title, and a time field that chapter rows hide.
 */
final class ViewHolder {
	final LocalBookChapterListBlock owner;
	TextView titleView;
	TextView timeView;

	ViewHolder(LocalBookChapterListBlock owner) {
		this.owner = owner;
	}
}
