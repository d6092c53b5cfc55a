/*
 * Passes each click on the indicator bar to BookScrollableIndicatorBar.handleClick, using the bar
 * given at construction; it keeps no state of its own.
 */
package com.obletec.bplusc.reader.book;

import android.view.View;

final class IndicatorClickListener implements View.OnClickListener {

    final BookScrollableIndicatorBar indicatorBar;

    IndicatorClickListener(BookScrollableIndicatorBar indicatorBar) {
        this.indicatorBar = indicatorBar;
    }

	@Override
	public final void onClick(View view) {
	    BookScrollableIndicatorBar.handleClick(indicatorBar);
	}
}
