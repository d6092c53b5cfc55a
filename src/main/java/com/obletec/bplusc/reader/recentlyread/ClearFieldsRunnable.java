/*
 * Empties the old, new and confirm password fields of the activity behind the given handler; it is
 * posted to the activity's uiHandler after a failed change.
 */
package com.obletec.bplusc.reader.recentlyread;

final class ClearFieldsRunnable implements Runnable {

		private final WlanPasswordHandler handler;

		ClearFieldsRunnable(WlanPasswordHandler wlanpasswordhandler) {
			handler = wlanpasswordhandler;
		}

		@Override
		public void run() {
			handler.activity.oldPasswordEdit.setText("");
			handler.activity.confirmPasswordEdit.setText("");
			handler.activity.newPasswordEdit.setText("");
		}
	}
