/*
 * Login callback that starts read-aloud on the reader through startReadAloudForced once it is
 * executed.
 */
package com.obletec.bplusc.reader.book;

import com.obletec.bplusc.login.LoginCallback;

final class ReaderLoginTask extends LoginCallback
{
	final BookReader reader;

	ReaderLoginTask(BookReader reader)
	{
		this.reader = reader;
	}

	@Override
	public final void execute()
	{
		BookReader.startReadAloudForced(this.reader);
	}

}
