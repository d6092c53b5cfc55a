/*
 * Bottom-sheet dialog offering cloud backup and cloud sync on the bookshelf. Tapping either row
 * logs a statistics event and highlights that row's label. It then sends message 2 (backup) or 3
 * (sync) to the handler given through setHandler and closes the dialog. A CloudDialogHandler
 * resets both labels to black 200 ms later. onCreate sizes both icons from the screen width, using
 * the backup icon's intrinsic size for each.
 */
package com.obletec.bplusc.bookshelf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ThemeColors;
import com.obletec.bplusc.util.StatisticsUtil;
import com.mirotra.client.R;

public final class CloudDialog extends Dialog implements View.OnClickListener
{
	private Context context;
	private LinearLayout bakLayout;
	private LinearLayout syncLayout;
	private ImageView bakIcon;
	private ImageView sysIcon;
	TextView cloudBakText;
	TextView cloudSyncText;
	private Handler callbackHandler;
	private Handler dismissHandler = new CloudDialogHandler(this);
	public CloudDialog(final Context context) {
		super(context);
		this.context = context;
	}
	
	@Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        
        // Window features must be requested before setContentView, so this order is required; the
        // fully transparent background replaces the default dialog frame.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        this.setContentView(R.layout.bookshelf_cloud_dialog);
        
		bakLayout = (LinearLayout)findViewById(R.id.cloud_bak_layout);
		syncLayout = (LinearLayout)findViewById(R.id.cloud_sync_layout);
		
		bakIcon = (ImageView)findViewById(R.id.cloud_bak_icon);
		sysIcon = (ImageView)findViewById(R.id.cloud_sys_icon);
		
		bakLayout.setOnClickListener(this);
		syncLayout.setOnClickListener(this);
		
		// Scale the icons to the screen width
		Drawable cloudBakDb = ThemeColors.getDrawable(R.drawable.cloud_bak_icon);
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// Widths up to 320 px halve the intrinsic size, below 720 use two thirds, above 800 use
		// one and a half, and 720 to 800 keep it; integer arithmetic truncates, e.g. a 100 px icon
		// becomes 50, 66, 150 or 100.
		if (dm.widthPixels <= 320)
		{
			// The same LayoutParams object is given to both icons, so they always end up the same
			// size.
			ViewGroup.LayoutParams layoutParams = bakIcon.getLayoutParams();
			
			layoutParams.height = (int)(cloudBakDb.getIntrinsicHeight() / 2);
			layoutParams.width = (int)(cloudBakDb.getIntrinsicWidth() / 2);
			bakIcon.setLayoutParams(layoutParams);
			sysIcon.setLayoutParams(layoutParams);
		}
		else if (dm.widthPixels < 720)
		{
			ViewGroup.LayoutParams layoutParams = bakIcon.getLayoutParams();
			layoutParams.height = (int) (cloudBakDb.getIntrinsicHeight() * 2 / 3);
			layoutParams.width = (int) (cloudBakDb.getIntrinsicWidth() * 2 / 3);
			bakIcon.setLayoutParams(layoutParams);
			sysIcon.setLayoutParams(layoutParams);
		}
		else if (dm.widthPixels > 800)
		{
			ViewGroup.LayoutParams layoutParams = bakIcon.getLayoutParams();
			layoutParams.height = (int) (cloudBakDb.getIntrinsicHeight() * 3 / 2);
			layoutParams.width = (int) (cloudBakDb.getIntrinsicWidth() * 3 / 2);
			bakIcon.setLayoutParams(layoutParams);
			sysIcon.setLayoutParams(layoutParams);
		}
		else
		{
			ViewGroup.LayoutParams layoutParams = bakIcon.getLayoutParams();
			layoutParams.height = cloudBakDb.getIntrinsicHeight();
			layoutParams.width = cloudBakDb.getIntrinsicWidth();
			bakIcon.setLayoutParams(layoutParams);
			sysIcon.setLayoutParams(layoutParams);
		}
		
		
		cloudBakText = (TextView)findViewById(R.id.cloud_bak);
		cloudBakText.setTextColor(ThemeColors.getColor(R.color.black));	
		cloudSyncText = (TextView)findViewById(R.id.cloud_sync);
		cloudSyncText.setTextColor(ThemeColors.getColor(R.color.black));
		
        Display display = this.getWindow().getWindowManager().getDefaultDisplay();  
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();  
        // Full display width plus bottom gravity makes the dialog span the bottom edge of the
        // screen, with a light dim behind it and slight transparency.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        lp.alpha = 0.95f;
        lp.dimAmount = 0.25f;
        lp.width = display.getWidth();
        this.getWindow().setAttributes(lp);
        
        
        Window window = this.getWindow(); 
        window.setGravity(Gravity.BOTTOM); 
        window.setWindowAnimations(R.style.mystyle);
        
        // Touching outside cancels the dialog without sending any message.
        this.setCanceledOnTouchOutside(true);
	}
	public void setHandler(Handler handler) {
		callbackHandler = handler;
	}
	
	public void onClick(View v)
	{
		switch(v.getId())
		{
		case R.id.cloud_bak_layout:
			logEvent("bs_menu_cloudCopy","");
			cloudBakText.setTextColor(ThemeColors.getColor(R.color.bookshelf_sort_txt_selected));
			// setHandler must have been called first, since the message goes straight to
			// callbackHandler.
			callbackHandler.sendEmptyMessage(2);
			break;
		case R.id.cloud_sync_layout:
			logEvent("bs_menu_cloudReset","");
			cloudSyncText.setTextColor(ThemeColors.getColor(R.color.bookshelf_sort_txt_selected));
			callbackHandler.sendEmptyMessage(3);
			break;
			default:
		}
        // The highlight colour is reset 200 ms later by CloudDialogHandler; a click on any other
        // view still dismisses the dialog.
        dismissHandler.sendEmptyMessageDelayed(0,200);
		this.dismiss();
	}
	
	private void logEvent(String event, String param)
	{
		StatisticsUtil.getInstance();
		StatisticsUtil.onEvent(context, event, param);
	}
}
