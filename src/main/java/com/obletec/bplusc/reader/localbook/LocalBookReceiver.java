/*
 * Broadcast receiver for the local reader that acts on four actions: a finished plugin unzip, a
 * connectivity change, deletion of a preset book and a media-player play request. A successful
 * font plugin reloads fonts and refreshes the display settings. A plugin whose id starts with "04"
 * raises a dialog whose confirm listener passes the id on to the reader. Connectivity changes can
 * restart online speech, and a deletion matching the open preset book closes it. It reads state
 * from its owner and from the static LocalBookReader.instance.
 */
package com.obletec.bplusc.reader.localbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.plugin.PluginDialog;
import com.obletec.bplusc.plugin.PluginUtils;
import com.obletec.bplusc.plugin.model.PluginInfoData;
import com.obletec.bplusc.reader.book.FontManager;
import com.obletec.bplusc.reader.book.ReaderDisplaySettingView;
import com.obletec.bplusc.util.StringUtils;

/**
 * 注册的本地阅读广播接收器
 */
final class LocalBookReceiver extends BroadcastReceiver
{
	final LocalBookReader owner;
	
	LocalBookReceiver(LocalBookReader local)
	{
		super();
		owner = local;
	}

    /**
     * 处理监听接收的消息
     */
    public final void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("PLUGIN_UNZIP_COMPLETEDcom.mirotra.client".equals(action))//插件解压完成后的消息
        {
            String id = intent.getStringExtra("PLUGIN_ID_TAG");//解压完成的插件的ID
            String type = intent.getStringExtra("PLUGIN_IS_SUCCESS");//解压是否成功
            // Success needs a non-null id and a flag that is neither empty nor "false"; any other
            // text, e.g. "true", counts as success.
            if (id != null && type != null && !type.equals("") && !type.equals("false"))
            {
                if (id.startsWith("03"))//当插件ID为字体时
                {
                    FontManager.getInstance().loadFonts("/sdcard/com.mirotra.client/Fonts/");
                    // Fonts are always reloaded, but the settings view is refreshed only when the
                    // owner holds one.
                    if (owner.displaySettingView != null)
                    {
                        FontManager.getInstance().getFontMap();
                        ReaderDisplaySettingView.onFinish();
                    }
                }
                else if (id.startsWith("04"))
                {
                    // The dialog appears only while the current activity is a LocalBookReader;
                    // otherwise this broadcast has no effect.
                    if (CMActivity.getCurrentActivity() instanceof LocalBookReader)//当前的一页是本地阅读的界面
                    {
                    	// Any exception while looking up the plugin or building the dialog, such
                    	// as a null plugin info, is printed and no dialog is shown.
                    	try 
                    	{
							PluginInfoData pluginInfo = PluginUtils.getPluginInfo(
									LocalBookReader.instance, id);
							//弹出插件的提示框
							PluginDialog pluginDialog = new PluginDialog(
									LocalBookReader.instance);
		                    
		                    pluginDialog.setMessage(pluginInfo.description);
		                    
		                    // Both listeners get this receiver so they can reach its owner, and
		                    // both get the dialog so they can dismiss it.
		                    pluginDialog.setConfirmListener(new PluginConfirmClickListener(this, pluginDialog,
		                    		id))
		                    	.setCancelListener(new PluginCancelClickListener(this,pluginDialog));
		                    pluginDialog.show();
						} 
                    	catch (Exception e) 
                    	{
							e.printStackTrace();
						}
                    }
                }
            }
        }
        else if("android.net.conn.CONNECTIVITY_CHANGE".equals(action))//网络连接发生变化
        {
            ConnectivityManager connectivityManager = 
            	(ConnectivityManager)LocalBookReader.instance.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // Speech restarts only when the network is connected, online voice is in use, and
            // speech is running and not paused.
            if ((networkInfo != null) && (networkInfo.getState() == NetworkInfo.State.CONNECTED))//当前网络可用
            {
            	if (owner.useOnlineVoice)
            	{
            		if (owner.isSpeaking && !owner.paused)
            		{
            			owner.restartSpeech();
            		}
            	}
            }
        }
        else if ("action_preset_book_delcom.mirotra.client".equals(action))//删除内置书时返回的消息
        {
        	String deletedContentId = intent.getStringExtra("CONTENT_ID_TAG");
            if (!StringUtils.isEmpty(deletedContentId))
            {
            	// The reader closes only when it shows a preset book whose contentId equals the
            	// deleted id; an empty id is ignored one step earlier.
            	if (owner.presetBook && 
                        (owner.contentId != null) && 
                        (owner.contentId.equals(deletedContentId)))
                {
            		LocalBookReader.closeDeletedBook(owner);
                }
            }
        }
        else if (action.equals("PLAY_MEDIAPLAYERcom.mirotra.client"))
        {
        	// A play request from the media player pauses speech and does nothing else.
        	owner.pauseSpeech();
        }
    }
	
}
