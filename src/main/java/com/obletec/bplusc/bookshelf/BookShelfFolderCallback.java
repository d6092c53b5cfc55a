/*
 * Listens for folder changes and answers a refresh by refreshing the host dialog's folder manager;
 * update and dismiss notifications are ignored.
 */
package com.obletec.bplusc.bookshelf;

import com.obletec.bplusc.bookshelf.folder.FolderListener;

/**refresh shell when bookshell folder manager had data change*/
final class BookShelfFolderCallback implements FolderListener {
    
    final LocalBookDetailDialog host;
    
    BookShelfFolderCallback(LocalBookDetailDialog localBookDetailDialog){
        host=localBookDetailDialog;
    }

	@Override
	public final void refresh() {
		host.folderManager.refresh();
	}

	@Override
	public final void onUpdate() {
	}

	@Override
	public final void onDismiss() {
	}
}
