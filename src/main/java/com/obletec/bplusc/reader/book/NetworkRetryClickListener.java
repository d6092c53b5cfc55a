/*
 * Retry button of the network-error dialog. It restarts playback and closes the dialog only when
 * the active network is connected. Otherwise the click does nothing and the dialog stays open.
 */
package com.obletec.bplusc.reader.book;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

final class NetworkRetryClickListener implements View.OnClickListener 
{
	final TtsControlListener owner;

	NetworkRetryClickListener(TtsControlListener owner)
	{
		this.owner = owner;
	}

	@Override
	public final void onClick(View v)
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) owner.reader.appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active.
		if (info != null && info.getState() == NetworkInfo.State.CONNECTED ){
			owner.reader.isSpeaking = true;
			owner.reader.restartPlayback();
			owner.reader.bottomMenuView.dismiss();
		}
	}
}
