/*
 * Receives broadcasts for the paper reader and acts on three actions. A finished plugin unzip
 * opens a plugin dialog or a video-play dialog. A connectivity change notifies the video player
 * and may reload a page that failed to load. A play-media action starts playback. The dialog
 * buttons are handled by click listeners that are given this receiver and reach the reader through
 * its reader field.
 */
package com.obletec.bplusc.reader.paper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.plugin.PluginDialog;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.plugin.VideoPluginDialog;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.web.JSWebView;
import com.mirotra.client.R;

/**
 * 广播接收者
 */
final class PaperActionReceiver extends BroadcastReceiver {
	
	/** 所属 MnPaperReader 主类 */
	final MnPaperReader reader;
	
	PaperActionReceiver(MnPaperReader reader) {
		this.reader = reader;
	}
	
	@Override
	public final void onReceive(Context context,Intent intent) {
		String inaction = intent.getAction();
		if("PLUGIN_UNZIP_COMPLETEDcom.mirotra.client".equals(inaction)){
			String pid=intent.getStringExtra("PLUGIN_ID_TAG");
			String sucess = intent.getStringExtra("PLUGIN_IS_SUCCESS");
			// Both extras must be present, and the success text must be neither empty nor "false",
			// so values such as "true" or "1" count as success.
			if(pid !=null && sucess !=null&& (!sucess.equals(""))&& (!sucess.equals("false"))){
				if(pid.startsWith("04")){
					// Plugins whose ids start with "04" get a dialog only while the current
					// activity is the reader. If reading the plugin info or building the dialog
					// throws, the exception is printed and no dialog appears.
					if(CMActivity.getCurrentActivity() instanceof MnPaperReader ){
						PluginInfoData pinfo=null;
						try {
							pinfo = PluginUtils.getPluginInfo(MnPaperReader.instance, pid);
							final PluginDialog dialog = new PluginDialog(MnPaperReader.instance);
							dialog.setPluginName(pinfo.pluginName);
							dialog.setConfirmListener(new PluginConfirmClickListener(this,dialog, pid))
									.setCancelListener(new PluginCancelClickListener(this,dialog));
							dialog.show();
						} catch (Exception e) {
							e.printStackTrace();
						} 
					}	
				} else if(pid.startsWith("0202")){
					Logger.error("debug", "JSWebView.mCurrentURL!!!!!!!!!!!!!!!!!!!!!!!!!!!!"+JSWebView.getmClickUrl());
					boolean isVideo = false;
					
					// If the clicked URL is missing or the call throws, isVideo stays false and
					// only the download-completed toast is shown.
					try {
						isVideo = JSWebView.getmClickUrl().contains(reader.videoUrlKeyword);
					} catch (Exception e) {
						// 点击地址不可用时按非视频处理
					}
					if(isVideo){
						PluginInfoData pinfo=null;
						try {
							pinfo = PluginUtils.getPluginInfo(reader.activityContext, pid);
							final VideoPluginDialog dialog = new VideoPluginDialog(reader.activityContext);
							dialog.setPluginName(pinfo.pluginName);
							dialog.setConfirmListener(new VideoPlayClickListener(this,dialog))
									.setCancelListener(new VideoCancelClickListener(this,dialog));
							dialog.show();
						} catch (Exception e) {
							e.printStackTrace();
						} 		
					}else{
						Toast.makeText(reader.activityContext, reader.activityContext.getString(R.string.plug_in_name_0202_playvideo)+reader.activityContext.getString(R.string.plug_in_download_completed_text),
								Toast.LENGTH_SHORT).show();	
					}
				}
			}
		}else if(android.net.ConnectivityManager.CONNECTIVITY_ACTION.equals(inaction)){
			if(reader.videoPlayer != null){
				reader.videoPlayer.onNetworkChanged();
			}
			ConnectivityManager cm = null;
			cm =  (ConnectivityManager)MnPaperReader.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
	        NetworkInfo nwi = cm.getActiveNetworkInfo();
	        if(nwi != null){
	        	// A reload runs only when the active network is connected, retry is enabled, the
	        	// last load failed and no reload is already running. With no active network,
	        	// nothing happens.
	        	if((nwi.getState() == NetworkInfo.State.CONNECTED) && reader.networkRetryEnabled && reader.loadFailed && !reader.isReloading) {
	        		reader.reload();
	        	}
	        }
		}else if(inaction.equals("PLAY_MEDIAPLAYERcom.mirotra.client")){    
			reader.playMedia();
		}
	}
}
