/*
 * Confirm button for a plugin dialog: it dismisses the dialog, then hands the plugin id to the
 * owning reader's onVoiceCodeSelected.
 */
package com.obletec.bplusc.reader.localbook;

import android.view.View;

import com.obletec.bplusc.plugin.PluginDialog;

/**
 * 插件安装确认监听器
 */
final class PluginConfirmClickListener implements View.OnClickListener
{
	final LocalBookReceiver receiver;
	
	/**
	 * 插件提示框对象
	 */
	private final PluginDialog dialog;
	
	/**
	 * 插件ID
	 */
	private final String pluginId;
	
	PluginConfirmClickListener(LocalBookReceiver receiver,PluginDialog dialog,String pluginId)
	{
		super();
		this.receiver = receiver;
		this.dialog = dialog;
		this.pluginId = pluginId;
	}

    public final void onClick(View view)
    {
    	this.dialog.dismiss();
        // instanceof is false for null, so the id is passed only while the static
        // LocalBookReader.instance is set; the call itself goes to the receiver's owner.
        if (LocalBookReader.instance instanceof LocalBookReader)
        {
        	receiver.owner.onVoiceCodeSelected(this.pluginId);
        }
    }
    

}
