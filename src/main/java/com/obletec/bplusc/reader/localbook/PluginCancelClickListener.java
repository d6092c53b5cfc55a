/*
 * Cancel button for a plugin dialog: it dismisses the dialog and changes nothing else, so the
 * plugin is not passed to the reader.
 */
package com.obletec.bplusc.reader.localbook;

import android.view.View;

import com.obletec.bplusc.plugin.PluginDialog;

/**
 * 插件安装取消监听器
 */
final class PluginCancelClickListener implements View.OnClickListener
{
	final LocalBookReceiver receiver;
	
	/**
	 * 插件提示框对象
	 */
	private final PluginDialog dialog;
	
	PluginCancelClickListener(LocalBookReceiver receiver,PluginDialog mPluginDialog)
	{
		this.receiver = receiver;
		this.dialog = mPluginDialog;
		
	}

	@Override
	public final void onClick(View v) 
	{
		this.dialog.dismiss();
	}

}
