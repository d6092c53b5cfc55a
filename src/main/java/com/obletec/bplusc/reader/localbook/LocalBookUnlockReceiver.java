package com.obletec.bplusc.reader.localbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The screen is locked from screen-off until the user unlocks it; meanwhile onPause saves no
 * bookmark.
 */
final class LocalBookUnlockReceiver extends BroadcastReceiver {

	final LocalBookReader reader;

	LocalBookUnlockReceiver(LocalBookReader reader) {
		this.reader = reader;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
			reader.screenLocked = true;
		} else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
			reader.screenLocked = false;
		}
	}
}
