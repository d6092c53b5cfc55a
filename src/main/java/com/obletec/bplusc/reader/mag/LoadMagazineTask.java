/*
 * A login callback whose execute loads or refreshes the reader content. When the network is down
 * it shows the network error toast and does nothing else.
 */
package com.obletec.bplusc.reader.mag;

import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.login.LoginCallback;
import com.mirotra.client.R;

final class LoadMagazineTask extends LoginCallback {
    final MagazineReader reader;

    LoadMagazineTask(MagazineReader reader) {
        this.reader = reader;
    }

    @Override
    public final void execute() {
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            Toast.makeText(reader.context, reader.getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
        } else {
            reader.prepareReader();
            // If the toolbar is already loaded, only currentPage is synced from the magazine (when
            // one exists) before the views are redrawn and the load is reported. Otherwise the
            // content is fetched again.
            if (reader.toolbar.isLoaded()) {
                if (reader.magazine != null) {
                    reader.currentPage = reader.magazine.getPageIndex();
                }
                reader.updateViews();
                reader.onContentLoaded();
            } else {
                reader.reloadContent();
            }
        }
    }
};
