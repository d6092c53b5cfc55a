/*
 * Retry button of the no-network dialog built by LocalBookActionHandler. It asks the system
 * ConnectivityManager for the active network. Only when that network is connected does it mark the
 * reader as speaking, restart speech and close the dialog; otherwise the click does nothing and
 * the dialog stays open for another try.
 */
package com.obletec.bplusc.reader.localbook;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

final class ReconnectClickListener
implements android.view.View.OnClickListener
{
    final LocalBookActionHandler owner;

    ReconnectClickListener(LocalBookActionHandler localbookactionhandler)
    {
        super();
        owner = localbookactionhandler;
    }

    @Override
    public final void onClick(View view)
    {
    	ConnectivityManager conn = (ConnectivityManager)owner.reader.appContext.
    			getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
    	NetworkInfo netinfo = conn.getActiveNetworkInfo();
    	if(netinfo!=null)
    	{
    		if(netinfo.getState()==NetworkInfo.State.CONNECTED)
    		{
    			owner.reader.isSpeaking = true;
		        owner.reader.restartSpeech();
		        owner.reader.networkErrorDialog.dismiss();
    		}
    	}
    }
}
