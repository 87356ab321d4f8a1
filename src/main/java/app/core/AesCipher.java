/*
 * Encrypts and decrypts raw byte blocks with AES in CBC mode, using the shared KEY and an IV of
 * block-size zero bytes. Both methods use the same settings, so one reverses the other, and the
 * cipher adds no padding.
 */
package app.core;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    public static byte[] KEY = new byte[]{0x00, 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08,
            0x09, 0x0A, 0x0B, 0x0C, 0x0D, 0x0E, 0x0F};

    public static byte[] decrypt(byte[] data) throws Exception {
        SecretKeySpec key = new SecretKeySpec(KEY, "AES");
        // With NoPadding, doFinal throws unless its input is a multiple of 16 bytes. Decrypted
        // output keeps any zero fill that encrypt added.
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        IvParameterSpec iv = new IvParameterSpec(new byte[cipher.getBlockSize()]);
        cipher.init(Cipher.DECRYPT_MODE, key, iv);
        byte[] decryptValue = cipher.doFinal(data);
        return decryptValue;
    }

    public static byte[] encrypt(byte[] data) throws Exception {
        SecretKeySpec key = new SecretKeySpec(KEY, "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
        IvParameterSpec iv = new IvParameterSpec(new byte[cipher.getBlockSize()]);
        cipher.init(Cipher.ENCRYPT_MODE, key, iv);
        // 不足一个块的数据补零到16字节
        if (data.length < 16) {
            byte[] temp = new byte[16];
            System.arraycopy(data, 0, temp, 0, data.length);
            return cipher.doFinal(temp);
        }
        byte[] encryptValue = cipher.doFinal(data);
        return encryptValue;
    }
}
