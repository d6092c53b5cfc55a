/*
 * Static helper for SMS-login statistics files in the app files directory. saveReport writes the
 * current LoginStatistics XML to the pending report file. upload sends that file's text through
 * SmsLoginAckPresenter, with replies going to the given handler. saveAck starts statistics over,
 * and reloadAck loads the acknowledged report's text into the ack field.
 */
package com.obletec.bplusc.login;

import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.presenter.SmsLoginAckPresenter;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * 描述：短信登录统计的上报。saveReport把统计写成待上报的报告（smsDirectloginAck001.xml），upload把它送给
 * 服务端，结果交给handler；服务端确认后报告改名为smsDirectloginAck.xml（LoginModel.handleSmsAckResult），
 * saveAck重新开始统计，reloadAck读入已确认的报告。
 */
final class SmsLoginReporter {
    /** 报告的目录，以/结尾 */
    static String ackDirectory = ErrorMessages.getContext() == null ? ""
            : ErrorMessages.getContext().getFilesDir().getPath() + "/";

    /** 已确认的报告 */
    static String ack = "";

    private static final String PENDING = "smsDirectloginAck001.xml";

    static void saveReport() {
        try {
            // Overwrites any earlier pending report; an I/O failure is only logged and not passed
            // to the caller.
            FileOutputStream out = new FileOutputStream(ackDirectory + PENDING);
            try {
                out.write(LoginStatistics.getInstance().toXml().getBytes(StandardCharsets.UTF_8));
            }
            finally {
                out.close();
            }
        }
        catch (IOException e) {
            Logger.error("SmsLoginReporter", "report not saved", e);
        }
    }

    static void upload(Handler handler) {
        File file = new File(ackDirectory + PENDING);
        // Nothing is sent when no pending report exists, so the handler then gets no reply.
        if (file.exists()) {
            Bundle bundle = new Bundle();
            bundle.putString("report", read(file));
            new SmsLoginAckPresenter(handler).sendRequest(bundle);
        }
    }

    static void saveAck() {
        LoginStatistics.getInstance().clear();
    }

    static void reloadAck() {
        File file = new File(ackDirectory + "smsDirectloginAck.xml");
        // A missing acknowledged report, or one that cannot be read, leaves ack as the empty
        // string.
        ack = file.exists() ? read(file) : "";
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        }
        catch (IOException e) {
            return "";
        }
    }
}
