/*
 * Shows a five-star rating dialog for the contentId passed to newInstance. On confirm it posts
 * contentId and score through a FormPresenter for scoreContent. The reply code arrives on the main
 * looper and is shown as a toast.
 */
package com.obletec.bplusc.reader;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.widget.RatingBar;
import android.widget.Toast;

import com.obletec.bplusc.presenter.FormPresenter;
import com.obletec.bplusc.util.ErrorMessages;
import com.mirotra.client.R;

/**
 * 给内容评分：一到五星，确定后送到服务端（scoreContent），结果以提示显示。
 */
public class ReaderBottomBarScoring extends DialogFragment {
    public static ReaderBottomBarScoring newInstance(String contentId) {
        ReaderBottomBarScoring fragment = new ReaderBottomBarScoring();
        Bundle args = new Bundle();
        args.putString("contentId", contentId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The toast uses the application context because the activity and dialog may be gone when
        // the reply arrives.
        final Context context = getActivity().getApplicationContext();
        final RatingBar ratingBar = new RatingBar(getActivity());
        ratingBar.setNumStars(5);
        // Whole stars only, starting at five.
        ratingBar.setStepSize(1);
        ratingBar.setRating(5);
        final String contentId = getArguments().getString("contentId");
        return new AlertDialog.Builder(getActivity()).setTitle(R.string.screens_score_title).setView(ratingBar)
                .setNegativeButton(R.string.dialog_cancel, null)
                .setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle form = new Bundle();
                        form.putString("contentId", contentId);
                        // The rating is cut to an int and raised to at least 1, so a cleared bar
                        // (0) still sends "1" and 3.0 sends "3".
                        form.putString("score", String.valueOf(Math.max(1, (int) ratingBar.getRating())));
                        new FormPresenter(new Handler(Looper.getMainLooper()) {
                            @Override
                            public void handleMessage(Message msg) {
                                // arg1 of 0 means success; any other code is looked up in
                                // ErrorMessages, and a missing message falls back to the general
                                // request-failed text.
                                String text = msg.arg1 == 0 ? context.getString(R.string.screens_score_success)
                                        : ErrorMessages.getMessage(String.valueOf(msg.arg1));
                                Toast.makeText(context, text != null ? text : context.getString(R.string.error_dialog_request_failed),
                                        Toast.LENGTH_SHORT).show();
                            }
                        }, 0, "scoreContent").sendRequest(form);
                    }
                }).create();
    }
}
