/*
 * Draws the reader's bottom status line on a Canvas: a rounded whole-number percentage at
 * percentX, the time right-aligned against rightMargin, a battery outline just left of the time
 * whose inner fill grows with progress, optional centered text, and a bottom progress bar handled
 * by ProgressDrawer. The setters only store values, and draw reads them each frame, so a change
 * shows on the next draw. setBounds must run before draw, because the battery sizes, gap and
 * stroke width stay zero until it does. After recycle, draw returns at once because the fill paint
 * is gone.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

import com.mirotra.client.R;

/**
 * 电量｜进度图表.
 */
public final class BatteryStatusBar implements StatusBar {
	/**
	 * 电池的高度.
	 */
	private int batteryHeight = 0;

	/**
	 * 电池的长度.
	 */
	private int batteryWidth = 0;

	/**
	 * 电池的填充色.
	 */
	private int fillColor = 0xFFffffff;

	/**
	 * 电池和电量填充的画笔.
	 */
	private Paint fillPaint = new Paint();

	/**
	 * 时间和百分比的画笔.
	 */
	private Paint textPaint = new Paint();

	/**
	 * 电池的路径.
	 */
	private Path batteryPath = new Path();

	/**
	 * 刻度.
	 */
	private float scale = 0.0f;

	/**
	 * 界面全局宽度.
	 */
	private int viewWidth = 0;

	/**
	 * 界面全局高度.
	 */
	private int viewHeight = 0;

	/**
	 * percent X坐标.
	 */
	private float percentX = 0.0f;

	/**
	 * 电量的右边边距.
	 */
	private float rightMargin = 0.0f;

	private String percentText = null;

	private String centerText = null;

	/**
	 * Battery fill level in percent units; each unit widens the fill by scale pixels.
	 */
	private int progress = 0;

	private String timeText = "";

	/**
	 * Distance in pixels from the view bottom to the text baseline; the constructor replaces the 6
	 * with 12dp.
	 */
	private int textBottom = 6;

	/**
	 * Distance in pixels from the view bottom to the battery's bottom edge; the constructor sets
	 * it to 11dp.
	 */
	private int bottomPadding = 5;

	private Context context;

	/**
	 * Width of the sample "00:00", measured again in each draw; it places both the time and the
	 * battery.
	 */
	private int timeWidth = 0;

	private boolean visible = true;

	private float gap = 0;

	private float strokeWidth = 0;

	private ProgressDrawer progressDrawer;

	public BatteryStatusBar(Context context) {
		this.context = context;

		textBottom = dpToPx(this.context, 12.0f);
		bottomPadding = dpToPx(this.context, 11.0f);

		progressDrawer = new ProgressDrawer();
		progressDrawer.init();
	}

	@Override
	public final void setBounds(int viewWidth, int viewHeight, float percentX,
			float rightMargin) {
		this.viewWidth = viewWidth;
		this.viewHeight = viewHeight;
		this.percentX = percentX;
		this.rightMargin = rightMargin;
		// Sizes are converted from dp here; for example, at density 2 the gap is 1px, the stroke
		// 2px and the battery 40 by 22 px.
		gap = dpToPx(this.context, 0.5f);
		strokeWidth = dpToPx(this.context, 1f);
		batteryHeight = dpToPx(this.context, 11);
		batteryWidth = dpToPx(this.context, 20);

		fillPaint.setColor(fillColor);

		int progressHeight = this.context.getResources().getDimensionPixelSize(
				R.dimen.reader_bottom_progress_height);
		// The progress bar is given the view height minus the progress-height dimension resource,
		// the view width, and that height.
		progressDrawer.setBounds(viewHeight - progressHeight, viewWidth,
				progressHeight);
	}

	@Override
	public final void draw(Canvas canvas, boolean drawMenu) {
		// Returns when the bar is hidden or after recycle, which sets the fill paint to null.
		if (fillPaint == null || !visible) {
			return;
		}
		// Nothing on the status line is drawn while the menu is shown.
		if (drawMenu) {
			return;
		}
		if (percentText != null && !"".equals(percentText)) {
			try {
				// A value like "45.6%" loses its sign, rounds to 46 and is drawn as "46%"; text
				// that does not parse is skipped, and the rest of the frame is still drawn.
				float percent = Float
						.valueOf(percentText.replace("%", ""));

				String v_prgressString = String.valueOf(Math
						.round(percent));
				canvas.drawText((new StringBuilder(String
						.valueOf(v_prgressString))).append("%").toString(),
						percentX, viewHeight - textBottom, textPaint);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}

		// Measuring a fixed sample instead of timeText keeps the time and the battery from
		// shifting as the digits change.
		timeWidth = (int) textPaint.measureText("00:00");
		if (timeText != null) {
			canvas.drawText(timeText, viewWidth - rightMargin - timeWidth,
					viewHeight - textBottom, textPaint);
		}

		// Offsets built from stroke and gap; at density 2 (stroke 2, gap 1), digit1 to digit6 are
		// 3, 4, 5, 6, 8 and 7.
		float digit1 = strokeWidth + gap;
		float digit2 = strokeWidth + gap * 2;
		float digit3 = strokeWidth * 2 + gap;
		float digit4 = (strokeWidth + gap) * 2;

		float digit6 = strokeWidth * 3 + gap;
		float digit5 = strokeWidth * 3 + gap * 2;

		float top = viewHeight - bottomPadding;

		// The battery's right edge sits half a battery width left of the time; batteryMainLeft
		// lies one digit1 inside the far left, and batteryMainRight is the leftmost x, which only
		// the terminal reaches.
		float left = viewWidth - timeWidth - rightMargin - (batteryWidth / 2);
		top = top - batteryHeight;
		float batteryMainLeft = left - batteryWidth + digit1;
		float batteryMainRight = left - batteryWidth;

		// 电池轮廓
		batteryPath.reset();
		// Four closed subpaths are filled together as the outline: the top stroke, the terminal on
		// the left end, the lower left stroke, and the bottom with the right side.
		batteryPath.moveTo(left, top);
		batteryPath.lineTo(batteryMainLeft, top);
		batteryPath.lineTo(batteryMainLeft, top + digit6);
		batteryPath.lineTo(batteryMainLeft + strokeWidth, top + digit6);
		batteryPath.lineTo(batteryMainLeft + strokeWidth, top
				+ strokeWidth);
		batteryPath.lineTo(left, top + strokeWidth);
		batteryPath.lineTo(left, top);
		batteryPath.close();

		batteryPath.moveTo(batteryMainLeft + strokeWidth, top + digit3);
		batteryPath.lineTo(batteryMainRight, top + digit3);
		batteryPath.lineTo(batteryMainRight, viewHeight - bottomPadding
				- digit3);
		batteryPath.lineTo(batteryMainLeft - gap, viewHeight - bottomPadding
				- digit3);
		batteryPath.lineTo(batteryMainLeft - gap, top + digit6);
		batteryPath
				.lineTo(batteryMainLeft + strokeWidth, top + digit6);
		batteryPath.close();

		batteryPath.moveTo(batteryMainRight, viewHeight - bottomPadding
				- digit6);
		batteryPath.lineTo(batteryMainRight, viewHeight - bottomPadding
				- digit3);
		batteryPath.lineTo(batteryMainLeft, viewHeight - bottomPadding
				- digit3);
		batteryPath.lineTo(batteryMainLeft, viewHeight - bottomPadding);
		batteryPath.lineTo(batteryMainLeft + strokeWidth, viewHeight
				- bottomPadding);
		batteryPath.lineTo(batteryMainLeft + strokeWidth, viewHeight
				- bottomPadding - digit6);
		batteryPath.close();

		batteryPath.moveTo(batteryMainLeft, viewHeight - bottomPadding
				- strokeWidth);
		batteryPath.lineTo(batteryMainLeft, viewHeight - bottomPadding);
		batteryPath.lineTo(left, viewHeight - bottomPadding);
		batteryPath.lineTo(left, top);
		batteryPath.lineTo(left - strokeWidth, top);
		batteryPath
				.lineTo(left - strokeWidth, viewHeight - bottomPadding
						- strokeWidth);
		batteryPath.close();

		canvas.drawPath(batteryPath, fillPaint);

		// scale spreads 100 progress units over the inner width; with a 40px battery and a digit4
		// of 6 it is 0.34, so progress 50 gives a center of 17.
		scale = (batteryWidth - digit4) / 100F;
		float center = progress * scale;

		// With those numbers the body's inner width is 31. A center under 31 draws a partial bar
		// that grows leftward from the right inner edge. From 31 to 33 the whole body is filled.
		// Over 33 and under 34 the whole body is filled plus part of the terminal band. At 34 or
		// more (progress 100 or above) the whole terminal band is filled as well.
		if (center < (left - batteryMainLeft - digit4)) {
			canvas.drawRect(left - digit1 - center, top + digit1, left
					- digit1, viewHeight - bottomPadding - digit1, fillPaint);
		} else if (center >= (left - batteryMainLeft - digit4)
				&& center <= (left - batteryMainLeft - digit2)) {
			canvas.drawRect(batteryMainLeft + digit1, top + digit1,
					left - digit1, viewHeight - bottomPadding - digit1,
					fillPaint);
		} else if (center > (left - batteryMainLeft - digit2)
				&& center < (left - batteryMainLeft - digit1)) {
			canvas.drawRect(batteryMainLeft + digit1, top + digit1,
					left - digit1, viewHeight - bottomPadding - digit1,
					fillPaint);
			canvas.drawRect(left - digit1 - center, top + digit5,
					batteryMainLeft + digit1, viewHeight - bottomPadding
							- digit5, fillPaint);
		} else if (center >= (left - batteryMainLeft - digit1)) {
			canvas.drawRect(batteryMainLeft + digit1, top + digit1,
					left - digit1, viewHeight - bottomPadding - digit1,
					fillPaint);
			canvas.drawRect(batteryMainLeft, top + digit5,
					batteryMainLeft + digit1, viewHeight - bottomPadding
							- digit5, fillPaint);
		}

		// When set, the center text is centered horizontally on the same baseline as the time.
		if (centerText != null) {
			int centerWidth = (int) textPaint.measureText(centerText);
			canvas.drawText(centerText, (viewWidth - centerWidth) / 2.0f,
					viewHeight - textBottom, textPaint);
		}
		if (progressDrawer != null) {
			progressDrawer.draw(canvas);
		}
	}

	@Override
	public final void setColors(int progressSurplusColor, int progressColor) {
		// progressColor colors the battery, its fill and the shared text paint; the surplus color
		// goes only to the progress bar.
		fillColor = progressColor;
		fillPaint.setColor(progressColor);
		textPaint.setColor(progressColor);

		if (progressDrawer != null) {
			progressDrawer.setColor(progressSurplusColor);
		}
	}

	@Override
	public final void setProgress(int progress) {
		this.progress = progress;
	}

	@Override
	public final void setPercent(String percent) {
		// The raw string is kept for draw to format. The parsed number feeds the progress bar, and
		// a string that fails to parse sets it to 0. A null string leaves the bar's value
		// unchanged.
		percentText = percent;
		if (percentText != null) {
			try {
				String temp = percentText.replace("%", "");
				float percentFloat = Float.parseFloat(temp);
				progressDrawer.setPercent(percentFloat);
			} catch (Exception e) {
				e.printStackTrace();
				progressDrawer.setPercent(0.0f);
			}
		}
	}

	@Override
	public final void setTextPaint(Paint textPaint) {
		// The paint is kept by reference, so later changes the caller makes to it also show here;
		// setColors overwrites its color.
		this.textPaint = textPaint;
	}

	private static int dpToPx(Context context, float density) {
		// Rounds to the nearest pixel by adding 0.5 before truncating: 11dp at density 1.5 is
		// 16.5, plus 0.5 gives 17, while 0.5dp at density 0.75 gives 0.875 and so 0.
		return (int) (density * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	@Override
	public final void setTime(String date) {
		timeText = date;
	}

	@Override
	public final void clearCenterText() {
		centerText = null;
	}

	@Override
	public final void setVisible(boolean visible) {
		this.visible = visible;
	}

	@Override
	public final void recycle() {
		// Drops the context, paints, texts and path; draw then returns early through its fill
		// paint check.
		context = null;
		fillPaint = null;
		textPaint = null;
		percentText = null;
		centerText = null;
		batteryPath = null;
	}
}
