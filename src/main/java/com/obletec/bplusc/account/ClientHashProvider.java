/*
 * Computes the client hash once and caches it: MD5 over the device's ANDROID_ID followed by the
 * package name, written as lowercase hex in ASCII bytes. getClientHash is static and synchronized,
 * so the first caller computes it and later callers get the same array.
 */
package com.obletec.bplusc.account;

import android.provider.Settings;

import com.obletec.bplusc.util.ErrorMessages;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 描述：本客户端的标识：设备标识和包名的MD5（十六进制文字），登录时送给服务端
 */
public final class ClientHashProvider {
    private static ClientHashProvider instance;

    private static byte[] clientHash;

    private ClientHashProvider() {
    }

    public static synchronized ClientHashProvider getInstance() {
        if (instance == null) {
            instance = new ClientHashProvider();
        }
        return instance;
    }

    public static synchronized byte[] getClientHash() {
        if (clientHash == null) {
            // A null ANDROID_ID is joined as the text null, so a hash is still formed.
            String deviceId = Settings.Secure.getString(ErrorMessages.getContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            try {
                StringBuilder hex = new StringBuilder();
                for (byte b : MessageDigest.getInstance("MD5")
                        .digest((deviceId + ErrorMessages.getContext().getPackageName()).getBytes(StandardCharsets.UTF_8))) {
                    // Two lowercase hex digits per byte, which gives 32 characters for the 16-byte
                    // digest.
                    hex.append(String.format("%02x", b));
                }
                clientHash = hex.toString().getBytes(StandardCharsets.US_ASCII);
            }
            catch (NoSuchAlgorithmException e) {
                throw new IllegalStateException(e);
            }
        }
        return clientHash;
    }
}
