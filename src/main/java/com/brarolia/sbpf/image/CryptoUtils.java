/*
 * Encrypts a string with AES in CBC mode and returns Base64 text, using bytes16 to turn both the
 * key string and the IV string into exactly 16 bytes, so AES-128 is used whatever their length.
 */
package com.brarolia.sbpf.image;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 请求签名加密：AES/CBC/PKCS5Padding，密钥和向量取 UTF-8 字节补零（或截取）到 16 字节，结果 Base64（不换行）
 */
public class CryptoUtils {

    public static String encrypt(String text, String key, String iv) {
        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(bytes16(key), "AES"), new IvParameterSpec(bytes16(iv)));
            byte[] encrypted = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            // Any failure inside the try, including a null text, key or iv, is rethrown unchecked,
            // so callers declare nothing.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Copies at most the first 16 UTF-8 bytes into a zeroed array: a 5-byte string keeps 11
     * trailing zero bytes, and a 20-byte string loses its last 4.
     */
    private static byte[] bytes16(String text) {
        byte[] source = text.getBytes(StandardCharsets.UTF_8);
        byte[] result = new byte[16];
        System.arraycopy(source, 0, result, 0, Math.min(source.length, result.length));
        return result;
    }
}
