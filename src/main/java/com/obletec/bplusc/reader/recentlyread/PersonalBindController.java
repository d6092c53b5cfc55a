/*
 * Runs device binding for the personal page. bind checks the network, then creates a BindPresenter
 * on a BindResultHandler that points back at this controller and sends the request. The handler
 * and BindRetryCallback later use the package-private presenter, handler and context fields, and
 * the retry may create a new presenter. unbind releases the presenter, and showErrorMessage turns
 * a status code into a toast.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.network.NetworkManager;
import com.obletec.bplusc.presenter.BindPresenter;
import com.obletec.bplusc.util.ErrorMessages;
import com.mirotra.client.R;

/**
 * 个人页面设置控制器.
 * 
 **************************************************************************/
public final class PersonalBindController {
    /**
     * 设备绑定Presenter.
     */
    BindPresenter presenter = null;
    /**
     * 设备绑定Handler.
     */
    Handler handler = null;
    /**
     * 上下文.
     */
    Context context = null;



    public PersonalBindController(Context context) {
        // The handler needs only this controller reference, so it can be built before context is
        // set.
        this.handler = new BindResultHandler(PersonalBindController.this);
        this.context = context;
    }


    /**
     * 执行设备绑定功能
     */
    public void bind() {
        // Without a network, only a toast is shown and presenter is left as it was.
        if (!NetworkManager.getInstance().isNetworkAvailable()) {
            Toast.makeText(context, R.string.network_error_hint,
                    Toast.LENGTH_SHORT).show();
        } else {
            // Each call creates a new presenter and overwrites the field before sending.
            presenter = new BindPresenter(handler);
            presenter.sendRequest((Bundle) null);
        }
    }


    public void unbind() {
        // A second call does nothing, since the first one set presenter to null.
        if (null != presenter) {
            presenter.release();
            presenter = null;
        }
    }

    /**
     * 显示错误码对应的提示信息
     */
    void showErrorMessage(String responseCode) {
        // Codes that ErrorMessages knows get its text. For any other code the toast wraps the code
        // between two fixed strings after the network hint, so "1234" becomes network hint + fix2
        // + "1234" + fix3.
        String errorMessage = ErrorMessages.getMessage(responseCode);
        if (errorMessage != null) {
            Toast.makeText(context, errorMessage,
                    Toast.LENGTH_SHORT).show();
        } else {
            errorMessage = context.getResources()
                    .getString(R.string.network_error_hint)
                    + context.getResources().getString(
                            R.string.bookabstract_purchase_fix2)
                    + responseCode
                    + context.getResources().getString(
                            R.string.bookabstract_purchase_fix3);
            Toast.makeText(context, errorMessage,
                    Toast.LENGTH_SHORT).show();
        }
    }
}
