/*
 * Encrypts a UTF-8 string with an RSA public key given as Base64 X.509 data, using PKCS#1 v1.5
 * padding, and returns the ciphertext as Base64. Input longer than 245 bytes is split into
 * 245-byte pieces, each encrypted on its own, and the encrypted blocks are joined in order.
 */
package app.core;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.apache.commons.net.util.Base64;

/** RSA工具类 */
public class RsaEncrypter {

    /**
     * 加密
     * @param data 数据
     * @param key 公钥
     * @return 加密后的数据
     */
    public static String encrypt(String data, String key) {
        ByteArrayOutputStream out = null;
        try {
            byte[] publicBytes = Base64.decodeBase64(key);
            X509EncodedKeySpec keySpec = new X509EncodedKeySpec(publicBytes);
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            PublicKey publicK = keyFactory.generatePublic(keySpec);
            byte[] encryptByte = data.getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding"); // 填充模式'RSA/ECB/PKCS1Padding'
            cipher.init(Cipher.ENCRYPT_MODE, publicK);// 加密
            int inputLen = encryptByte.length;
            out = new ByteArrayOutputStream();
            int offSet = 0;
            byte[] cache;
            int i = 0;
            // 每245字节分段进行加密
            while (inputLen - offSet > 0) {
                // A 500-byte input takes three passes: offsets 0 and 245 encrypt 245 bytes each,
                // and offset 490 encrypts the last 10.
                if (inputLen - offSet > 245) {
                    cache = cipher.doFinal(encryptByte, offSet, 245);
                } else {
                    cache = cipher.doFinal(encryptByte, offSet, inputLen - offSet);
                }
                // Each encrypted block is as long as the key's modulus, so output length is block
                // count times modulus size, not input length.
                out.write(cache, 0, cache.length);
                i++;
                offSet = i * 245;
            }
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Base64.encodeBase64String(out.toByteArray());
    }

}
