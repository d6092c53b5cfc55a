/*
 * Handles the two buttons of the month-ticket purchase dialog. Confirm starts the BuyMonthticket
 * activity with the content id, ticket code and price description as extras, and both buttons
 * dismiss the dialog.
 */
package com.obletec.bplusc.reader.mag;

import android.content.Intent;

import com.obletec.bplusc.reader.BuyMonthticket;
import com.obletec.bplusc.reader.NeedBuyMonthTicketDialog;
import com.obletec.bplusc.reader.PayDialogListener;

final class BuyTicketListener implements PayDialogListener {
    private final NeedBuyMonthTicketDialog dialog;
    final MagazineReader reader;
	private final String ticketCode;
	private final String priceDesc;
            
    BuyTicketListener(MagazineReader reader, String ticketCode, String priceDesc, NeedBuyMonthTicketDialog dialog) {
        this.reader = reader;
		this.ticketCode = ticketCode;
		this.priceDesc = priceDesc;
        this.dialog = dialog;
    }

    @Override
    public final void onConfirmClick() {
        // The extra keys are plain strings, and the started activity must read them under the same
        // names. The dialog is dismissed only after startActivity returns.
        Intent intent = new Intent(reader, BuyMonthticket.class);
        intent.putExtra("CONTENT_ID_TAG", reader.contentId);
        intent.putExtra("TICKETCODE", ticketCode);
        intent.putExtra("PRICEDESC", priceDesc);    
        reader.startActivity(intent);
        dialog.dismiss();
    }

    @Override
    public final void onCancelClick() {
        dialog.dismiss();
    }
};
