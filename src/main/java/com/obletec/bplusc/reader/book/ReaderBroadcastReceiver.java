package com.obletec.bplusc.reader.book;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class ReaderBroadcastReceiver extends BroadcastReceiver {
	final BookReader reader;

	ReaderBroadcastReceiver(BookReader reader) {
		this.reader = reader;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		// Only stores the intent on the reader; nothing else runs inside onReceive.
		this.reader.setPendingIntent(intent);
	}
}
