/*
 * Contract for the reader's bottom status line: callers supply bounds, paint, colors, time,
 * percentage and progress, then call draw for each frame; recycle releases what the bar holds.
 */
package com.obletec.bplusc.reader.book;

import android.graphics.Canvas;
import android.graphics.Paint;

public interface StatusBar {

	public void setTextPaint(Paint textPaint);

	public void setBounds(int viewWidth, int viewHeight, float percentX,
			float rightMargin);

	public void setTime(String date);

	public void setPercent(String percent);

	public void setProgress(int progress);

	public void draw(Canvas canvas,boolean drawMenu);

	public void setColors(int progressSurplusColor, int progressColor);

	public void setVisible(boolean visible);

	public void recycle();

	public void clearCenterText();

}
