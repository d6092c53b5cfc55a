/*
 * AES helpers with Base64 text on the outside. encrypt takes the UTF-8 bytes, encrypts them and
 * Base64-encodes the result without line breaks; decrypt reverses those steps. The one-argument
 * decrypt uses the client key and turns a missing token or any decoding failure into an empty
 * string.
 */
package com.obletec.bplusc.httpservice.common;

import android.util.Base64;

import com.obletec.bplusc.account.ClientHashProvider;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 描述：对称加密：AES（ECB，PKCS5填充），密文为Base64。密钥为调用者给出的16字节；
 * 不带密钥的decrypt用于服务端发来的令牌，其密钥为本客户端标识（ClientHashProvider）的MD5。
 */
public final class CryptoUtil {
    private CryptoUtil() {
    }

    public static String encrypt(String text, byte[] key) throws GeneralSecurityException {
        return Base64.encodeToString(cipher(Cipher.ENCRYPT_MODE, key).doFinal(text.getBytes(StandardCharsets.UTF_8)),
                Base64.NO_WRAP);
    }

    public static String decrypt(String text, byte[] key) throws GeneralSecurityException {
        return new String(cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(text, Base64.NO_WRAP)),
                StandardCharsets.UTF_8);
    }

    /**
     * 解开服务端发来的令牌，没有或解不开时为空串
     */
    public static String decrypt(String text) {
        if (text == null || text.length() == 0) {
            return "";
        }
        try {
            return decrypt(text, clientKey());
        }
        catch (GeneralSecurityException | IllegalArgumentException e) {
            return "";
        }
    }

    /** 本客户端的密钥：客户端标识的MD5 */
    public static byte[] clientKey() throws GeneralSecurityException {
        // MD5 gives 16 bytes, which is the AES-128 key length.
        return MessageDigest.getInstance("MD5").digest(ClientHashProvider.getClientHash());
    }

    private static Cipher cipher(int mode, byte[] key) throws GeneralSecurityException {
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        // A key that is not 16, 24 or 32 bytes long fails here with InvalidKeyException.
        cipher.init(mode, new SecretKeySpec(key, "AES"));
        return cipher;
    }
}
