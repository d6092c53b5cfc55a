/*
 * Handler that routes network replies during login to LoginModel by request type in msg.what,
 * passing arg1 as the result code and obj as the reply. User-profile replies update the stored
 * user name. A message with what 1 and an image_path completes the login image by renaming the
 * file and storing its id.
 */
package com.obletec.bplusc.login;

import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.config.AppConfig;
import com.obletec.bplusc.presenter.DescriptionPresenter;
import com.obletec.bplusc.presenter.LoginRequestPresenter;
import com.obletec.bplusc.presenter.SmsLoginAckPresenter;
import com.obletec.bplusc.presenter.TokenPresenter;
import com.obletec.bplusc.presenter.UserProfilePresenter;
import com.obletec.bplusc.presenter.result.DescriptionResult;

/**
 * 描述：登录过程中各请求的结果：登录、取令牌、短信开关等描述项、短信登录统计的上报、用户资料和启动图的下载
 * （what为1且带image_path）。
 */
final class LoginResponseHandler extends Handler {
    private final LoginModel model;

    LoginResponseHandler(LoginModel model) {
        this.model = model;
    }

    @Override
    public void handleMessage(Message msg) {
        // The result code is converted to text for the LoginModel handlers, so 0 becomes "0"; only
        // the SMS ack case receives the raw int.
        String result = String.valueOf(msg.arg1);
        switch (msg.what) {
            case LoginRequestPresenter.REQUEST_TYPE:
                LoginModel.handleGetAuthenticate(model, result, (String) msg.obj);
                break;
            case TokenPresenter.REQUEST_TYPE:
                LoginModel.handleGetToken(model, result, (DescriptionResult) msg.obj);
                break;
            case DescriptionPresenter.REQUEST_TYPE:
                LoginModel.handleGetDescription(model, result, (DescriptionResult) msg.obj);
                break;
            case SmsLoginAckPresenter.REQUEST_TYPE:
                LoginModel.handleSmsAckResult(msg.arg1);
                break;
            case UserProfilePresenter.REQUEST_TYPE:
                // A null reply or a missing profile element leaves the stored user name unchanged;
                // only result code 0 together with a userName attribute updates it.
                DescriptionResult profile = msg.obj == null ? null : ((DescriptionResult) msg.obj).getChild("profile");
                if (msg.arg1 == 0 && profile != null && profile.getAttribute("userName") != null) {
                    AppConfig.setUserName(profile.getAttribute("userName"));
                }
                break;
            case 1:
                // The image is renamed and its id stored only when arg1 is 0 and the data bundle
                // carries a path; otherwise the message is ignored.
                if (msg.arg1 == 0 && msg.getData().getString("image_path") != null) {
                    LoginModel.renameLoginImage(model);
                    AppConfig.setLoginPageId(model.loginImageId);
                }
                break;
            default:
                break;
        }
    }
}
