/*
 * Handles the authenticate reply. It records the server message and the session token, then stores
 * the whole reply in a temporary file whose path becomes the result.
 */
package com.obletec.bplusc.presenter;

import android.os.Handler;

import com.obletec.bplusc.httpservice.response.ServerMessages;
import com.obletec.bplusc.presenter.parser.SessionParser;
import com.obletec.bplusc.presenter.result.DescriptionResult;
import com.obletec.bplusc.util.ErrorMessages;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

/**
 * 描述：登录（鉴权）。参数为登录方式所需的各项（用户名密码登录时为请求头x-obletec-msisdn的帐号和加密的
 * password，无帐号时为游客登录）。成功时结果码为0，应答的session元素带之后请求用的令牌（SessionParser记下），
 * user、alias、client元素由AuthResult从结果文件读取：结果对象为存放应答的文件路径，失败时为null。
 * 应答中的message元素为服务端的提示文字（如7070平台升级）。
 */
public class LoginRequestPresenter extends AccountPresenter {
    public static final int REQUEST_TYPE = 101;

    public LoginRequestPresenter(Handler handler) {
        super(handler, REQUEST_TYPE, "authenticate");
    }

    @Override
    protected Object parseResult(DescriptionResult root) {
        // Stored before the code check, so it is updated on failed logins too.
        ServerMessages.serverMessage = root.getChildText("message");
        if (!"0".equals(root.getAttribute("code"))) {
            // A non-zero code delivers a null result alongside that code.
            return null;
        }
        // The token must be recorded here so that later requests send it as their form token.
        SessionParser.getInstance().parse(root);
        try {
            // createTempFile gives a unique name in the cache directory, so each successful login
            // writes a new file.
            File file = File.createTempFile("auth", ".dat", ErrorMessages.getContext().getCacheDir());
            ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
            try {
                out.writeObject(root);
            }
            finally {
                out.close();
            }
            return file.getPath();
        }
        catch (IOException e) {
            // IllegalStateException is a RuntimeException, so AbsPresenter catches it and delivers
            // -1.
            throw new IllegalStateException("cannot keep the login reply", e);
        }
    }
}
