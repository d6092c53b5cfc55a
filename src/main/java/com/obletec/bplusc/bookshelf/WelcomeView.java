/*
 * Full-screen welcome pager built from a list of WelcomeItem images. Several pages auto-flip every
 * 3 s until touched, and a leftward fling on the last page, or any fling on a single page, asks
 * the callback to finish. A background thread checks once a second and queues timeout messages for
 * the supplied handler while the last page shows. dismiss stops flipping and the thread, recycles
 * bitmaps and drops its references, so it must be the last call.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.WelcomeItem;
import com.mirotra.client.R;

import java.util.List;

public final class WelcomeView extends FrameLayout implements GestureDetector.OnGestureListener, Runnable
{
	private static final int HANDLE_TIMEOUT = 0;
	private Context context;
	private ViewFlipper flipper;
	List pages;
	private Handler handler;
	private LayoutInflater inflater;
	private LocalWelcomeCallback callback;
	private Boolean flung;
	private boolean singlePage;
	private Thread flipThread;
	private boolean stopped;
	private GestureDetector gestureDetector;
	
	@Override
	public boolean onTouchEvent(final MotionEvent event)
	{
	    // Any touch halts auto-flipping for good, since auto-start is turned off as well; the
	    // event then goes to the gesture detector.
	    if (flipper != null)
	    {
	        flipper.stopFlipping();
            flipper.setAutoStart(false);
	    }
		return this.gestureDetector != null ? this.gestureDetector.onTouchEvent(event) : true;
	}
	
	@Override
	public boolean dispatchKeyEvent(final KeyEvent event)
	{
	    event.getAction();
		return super.dispatchKeyEvent(event);
	}
	
	public boolean onFling(final MotionEvent event1, final MotionEvent event2, final float velocityX, final float velocityY)
	{
		boolean isFling = false;
	    flung = true;
	    // With a callback set, this branch runs only for a multi-page flipper showing a page; a
	    // single-page welcome goes to the else branch and finishes at once.
	    if (flipper != null && flipper.getCurrentView() != null && !singlePage || callback == null)
	    {
			// A positive start-minus-end X means the finger moved left, e.g. 400 to 100 gives 300,
			// so the next page shows; on the last page the welcome finishes and false is returned.
			if (event1.getX() - event2.getX() > 0)
			{
				// left
				if (flipper.getCurrentView().equals(flipper.getChildAt(pages.size() - 1)))
				{
					callback.finishWelcome();
					return isFling;
				}
				// animation, flip to next
				flipper.setInAnimation(context, R.anim.in_welcome_anim_left_to_right);
				flipper.setOutAnimation(context, R.anim.out_welcome_anim_right_to_left);
				flipper.showNext();
			}
			else if (event1.getX() - event2.getX() < 0)
			{
				// right
				if (flipper.getCurrentView().equals(flipper.getChildAt(0)))
				{
					return isFling;
				}
				// animation, flip to previous
				flipper.setInAnimation(context, R.anim.in_welcome_anim_left_to_right);
				flipper.setOutAnimation(context, R.anim.out_welcome_anim_right_to_left);
				flipper.showPrevious();
			}
			Logger.info("xjq", "child displayed count " + flipper.getDisplayedChild() + " child count " + flipper.getChildCount());
			// Also reached when both X values are equal: nothing flips, but the fling still counts
			// as handled.
			isFling = true;
	    }
	    else
	    {
	        callback.finishWelcome();
	    }
		return isFling;
	}
	
	public void run()
	{
		// While the last page is shown, keep scheduling the timeout message
		while (!stopped)
		{
			try
			{
				if (flipper.getDisplayedChild() + 1 == flipper.getChildCount())
				{
					Logger.debug("liao","run sendEmptyMessageDelayed excute");
					// A new 2500 ms timeout is queued on every 1000 ms pass, so staying on the
					// last page queues several; the first arrives between 2.5 and 3.5 s after that
					// page appears.
					handler.sendEmptyMessageDelayed(HANDLE_TIMEOUT, 2500);
				}
			}
			catch (Exception e)
			{
				// Any failure, such as flipper having been cleared by dismiss, ends the thread, as
				// does an interrupt.
				e.printStackTrace();
				break;
			}
			try
			{
				Thread.sleep(1000);
			}
			catch (final InterruptedException e)
			{
				e.printStackTrace();
				break;
			}
		}
	}
	
	/**
	 * One page per WelcomeItem, its image decoded from imagePath; a single page is shown as the
	 * background of the flipper's only child. Multiple pages flip by themselves until touched.
	 * The poll thread starts at once; handler receives the timeouts.
	 */
	WelcomeView(Context context, List pages, Handler handler, LocalWelcomeCallback callback)
	{
		super(context);
		this.context = context;
		this.pages = pages;
		this.handler = handler;
		this.callback = callback;
		this.inflater = LayoutInflater.from(context);
		this.gestureDetector = new GestureDetector(context, this);
		this.flung = false;
		this.singlePage = pages.size() == 1;
		flipper = new ViewFlipper(context);
		for (int i = 0; i < pages.size(); i++)
		{
			// decodeFile returns null for a missing or undecodable file, which leaves that page
			// without an image.
			Bitmap bitmap = BitmapFactory.decodeFile(((WelcomeItem) pages.get(i)).imagePath);
			FrameLayout page = new FrameLayout(context);
			if (singlePage)
			{
				page.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
			}
			else
			{
				ImageView picture = new ImageView(context);
				// Every picture shares this id, so dismiss can find each page's ImageView and
				// recycle its bitmap.
				picture.setId(R.id.welcome_first_picture);
				picture.setScaleType(ImageView.ScaleType.FIT_XY);
				picture.setImageBitmap(bitmap);
				page.addView(picture);
			}
			flipper.addView(page);
		}
		if (!singlePage)
		{
			flipper.setInAnimation(context, R.anim.in_welcome_anim_left_to_right);
			flipper.setOutAnimation(context, R.anim.out_welcome_anim_right_to_left);
			flipper.setFlipInterval(3000);
			flipper.setAutoStart(true);
		}
		addView(flipper);
		flipThread = new Thread(this);
		flipThread.start();
	}
	
	public void dismiss()
	{
		flipper.setAutoStart(false);
		flipper.stopFlipping();
		if (flipThread != null)
		{
			// The flag ends run's loop at its next check; the thread is not interrupted or joined.
			stopped = true;
			flipThread = null;
		}
		if (pages != null)
		{
			// This also empties the caller's list, since the same list object was stored.
			pages.clear();
			pages = null;
		}
		this.removeAllViews();

		if (flipper != null)
		{
			// A single page's bitmap only loses its background reference here, while multi-page
			// bitmaps are recycled explicitly.
			if (singlePage)
			{
				View targetView = flipper.getChildAt(0);
				if (null != targetView)
				{
					targetView.setBackgroundDrawable(null);
				}
			}
			else
			{
				int childCount = flipper.getChildCount();
				for(int i = 0; i < childCount; i ++)
				{
					View view = flipper.getChildAt(i).findViewById(R.id.welcome_first_picture);
					if(view != null)
					{
						if(((ImageView) view).getDrawable() != null)
						{
							// setImageBitmap wraps the bitmap in a BitmapDrawable, so this cast
							// holds; the isRecycled check avoids a second recycle.
							Bitmap bitmap = ((BitmapDrawable)((ImageView) view).getDrawable()).getBitmap();
							if(bitmap != null && !bitmap.isRecycled())
							{
								bitmap.recycle();
							}
						}
					}
				}
		    }

			flipper.removeAllViews();
			flipper.setBackgroundDrawable(null);
			flipper = null;
		}
		

		this.context = null;
		this.callback = null;
		this.inflater = null;
		this.gestureDetector = null;
		
		if (handler != null)
		{
			// Drops timeouts still queued by run, so none arrive after dismissal.
			handler.removeMessages(HANDLE_TIMEOUT);
			handler = null;
		}
		System.gc();
	}
	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}
	@Override
	public void onLongPress(MotionEvent e) {
		
	}
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}
	@Override
	public void onShowPress(MotionEvent e) {
		
	}
	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}
}
