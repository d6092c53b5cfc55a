/*
 * A centred, full-size label with white text that can draw an edge bitmap over its text.
 * setEdgeVisible switches a flag. onDraw paints the text as usual and, while the flag is on, crops
 * the edge drawable to one Chinese character's width plus 5 pixels and draws it at the top,
 * starting where the character at index 3 begins.
 */
package com.neusoft.qixuetong.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.Layout;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirotra.client.R;

public final class EdgeTextView extends TextView
    implements Resettable
{
    private boolean edgeVisible;
    private Paint paint;
    /**
     * Width of one Chinese character in the text paint, used as the crop width of the edge bitmap.
     */
    private int charWidth;
    

    public EdgeTextView(Context context)
    {
        super(context);
        charWidth = 0;
        paint = new Paint();	//初始化边界画笔
        paint.setColor(getResources().getColor(R.color.title_bar_bg));
        paint.setAlpha(100);

        // Measured before setTextSize below, so it reflects the paint's text size at this point,
        // not the block title size.
        charWidth = (int)getPaint().measureText("我");	//算出一个中文字的宽度
        // 17 is Gravity.CENTER, text size unit 0 means raw pixels, colour -1 is opaque white, and
        // -1 layout sizes mean MATCH_PARENT.
        setGravity(17);
        setTextSize(0, getResources().getDimension(R.dimen.block_title_textsize));
        setTextColor(-1);
        setLayoutParams(new android.view.ViewGroup.LayoutParams(-1, -1));
        reset();
    }

    @Override
    public final void reset()
    {
    }

	public final void setEdgeVisible(final boolean bool){
		edgeVisible = bool;
	}
	
	public final boolean isEdgeVisible(){
		return edgeVisible;
	}
    public final void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if(edgeVisible)			//描绘边界
        {
            Layout layout = getLayout();
            Rect rect = new Rect();
            layout.getLineBounds(0, rect);
            // X offset on the first line where the character at index 3 starts; the left side of
            // the edge bitmap is placed here.
            int i = (int)layout.getPrimaryHorizontal(3);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.edge);
            Bitmap bitmap1 = null;
            // The crop keeps the full bitmap height when the view is more than 16 px taller than
            // the bitmap, otherwise view height minus 16. For example, a 40 px bitmap in a 50 px
            // view is cropped to 34 px. The drawable must be at least charWidth + 5 px wide.
            if(-16 + getHeight() > bitmap.getHeight())
            {
                bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, charWidth + 5, bitmap.getHeight());
            } else
            {
                int j = -16 + getHeight();
                bitmap1 = null;
                if(j <= bitmap.getHeight())
                    bitmap1 = Bitmap.createBitmap(bitmap, 0, 0, charWidth + 5, -16 + getHeight());
            }
            canvas.drawBitmap(bitmap1, i, 0.0F, null);
        }
    }

	

}
