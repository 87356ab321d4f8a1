/*
 * Decrypts Base64 text with AES-CBC and PKCS5 padding. decrypt supplies a fixed key string,
 * decryptWithKey Base64-decodes the input, and decryptBytes builds a 16-byte key and a fixed IV
 * and returns the plaintext as a string.
 */
package app.core;

import anet.channel.util.StringUtils;

import org.apache.commons.net.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesStringCrypto {
    public final static byte[] KEY = new byte[]{0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08,
            0x09, 0x0A, 0x0B, 0x0C, 0x0D, 0x0E, 0x0F};

    /**
     * 解密
     */
    public static String decrypt(String value) {
        // Blank input returns null, but any exception, such as a wrong key giving bad padding,
        // returns an empty string.
        try {
            return decryptWithKey(value, "YOUR_SECRET_KEY");
        } catch (Exception e) {
            return "";
        }
    }

    public static String decryptWithKey(String value, String key) throws Exception {
        return StringUtils.isBlank(value) ? null : decryptBytes(decodeToBytes(value), key);
    }

    public static String decryptBytes(byte[] b, String secret) throws Exception {
        // The secret's bytes fill the key from the start and the remaining bytes stay zero. A
        // secret longer than 16 bytes makes arraycopy throw.
        byte[] bkey = new byte[16]; //字节数组初始化为0
        byte[] by = secret.getBytes();
        System.arraycopy(by, 0, bkey, 0, by.length);//System.arraycopy(源数组,源数组要复制的起始位置,目的数组,目的数组放置的开始位置,复制的长度);
        SecretKeySpec key = new SecretKeySpec(bkey, "AES");

        // Cipher.init throws unless this IV is exactly 16 bytes for AES.
        byte[] iv = "YOUR_IV_16_BYTES".getBytes();//IV那块
        IvParameterSpec iv_spec = new IvParameterSpec(iv);

        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, key, iv_spec);
        byte []result = cipher.doFinal(b);
        return new String(result);
    }


    public static byte[] decodeToBytes(String value) throws Exception {
        return StringUtils.isBlank(value) ? null : Base64.decodeBase64(value);
    }
}
