/*
 * Retries speech from the network error dialog, but only once the active network reports
 * CONNECTED; otherwise the click does nothing and the dialog stays open.
 */
package com.obletec.bplusc.reader.paper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

final class RetryClickListener implements View.OnClickListener {
	final TtsStateListener listener;

	RetryClickListener(TtsStateListener listener){
		this.listener = listener;
	}
	@Override
	public final void onClick(View v) {
		ConnectivityManager cm = (ConnectivityManager)this.listener.reader.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo info = cm.getActiveNetworkInfo();
        // A null NetworkInfo means there is no active network, and both this case and a
        // non-connected state return before the dialog is dismissed.
        if ((info == null) || (info.getState() != NetworkInfo.State.CONNECTED))
        return;
        this.listener.reader.refreshTtsView();
        this.listener.reader.restartTts();

        this.listener.reader.networkErrorDialog.dismiss();
       }
}
