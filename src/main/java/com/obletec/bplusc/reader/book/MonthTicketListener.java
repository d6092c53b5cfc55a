package com.obletec.bplusc.reader.book;

import android.content.Intent;

import com.obletec.bplusc.reader.BuyMonthticket;
import com.obletec.bplusc.reader.NeedBuyMonthTicketDialog;
import com.obletec.bplusc.reader.PayDialogListener;

/**
 * The month ticket prompt (7107): confirm opens the ticket purchase for the book and chapter the
 * server named; both buttons close the prompt.
 */
final class MonthTicketListener implements PayDialogListener {
    final BookReader reader;
    private final NeedBuyMonthTicketDialog dialog;

    MonthTicketListener(BookReader reader, NeedBuyMonthTicketDialog dialog) {
        this.reader = reader;
        this.dialog = dialog;
    }

    @Override
    public final void onConfirmClick() {
        Intent intent = new Intent(reader, BuyMonthticket.class);
        intent.putExtra("CONTENT_ID_TAG", reader.bookId);
        intent.putExtra("CHAPTER_ID_TAG", reader.chapterId2);
        reader.startActivity(intent);
        dialog.dismiss();
    }

    @Override
    public final void onCancelClick() {
        dialog.dismiss();
    }
}
