/*
 * Encrypts and decrypts whole files with DES, using a key cut from a text string. The constructor
 * builds the key first and then one cipher for each direction, and both file methods reuse these
 * ciphers. A file encrypted by one instance decrypts with any instance built from the same string.
 * Each file method streams the source through a CipherInputStream into the target file in 1 KB
 * chunks, and it reports failures only by printing them.
 */
package com.bradatro.oa.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.security.Key;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

/**
 * 描述：文档加密.
 * <p>
 *
 */
public class DesUtil {

    /**
     * Both ciphers are initialised from this key, so it must be set before initCipher runs.
     */
    private Key mKey;
    private Cipher mEncryptCipher;
    private Cipher mDecryptCipher;

    public DesUtil(String key) throws Exception {
        // The order matters because initCipher reads mKey.
        initKey(key);
        initCipher();
    }

    public void initKey(String keyRule) {

        // getBytes uses the platform default charset, so a key string with non-ASCII characters
        // can yield different bytes on different devices.
        byte[] keyByte = keyRule.getBytes();
        // 生成密钥
        byte[] byteTemp = new byte[8];
        // 取字节数少的为密钥字节数组
        for (int i = 0; i < byteTemp.length && i < keyByte.length; i++) {
            byteTemp[i] = keyByte[i];
        }
        mKey = new SecretKeySpec(byteTemp, "DES");
    }

    private void initCipher() throws Exception {

        // 加密
        mEncryptCipher = Cipher.getInstance("DES");
        // The bare "DES" transformation uses the provider's default mode and padding, and the
        // decrypting cipher below is built the same way so a round trip matches.
        mEncryptCipher.init(Cipher.ENCRYPT_MODE, mKey);
        // 解密
        mDecryptCipher = Cipher.getInstance("DES");
        mDecryptCipher.init(Cipher.DECRYPT_MODE, mKey);

    }

    public void doEncryptFile(String filePath, String savePath) {
        FileInputStream fis = null;
        CipherInputStream cis = null;
        OutputStream os = null;

        try {
            fis = new FileInputStream(new File(filePath));
            cis = new CipherInputStream(fis, mEncryptCipher);
            os = new FileOutputStream(new File(savePath));
            byte[] buffer = new byte[1024];
            int r;
            // The loop ends when read returns -1 at the end of the stream, and CipherInputStream
            // emits the cipher's final block before that.
            while ((r = cis.read(buffer)) > 0) {
                os.write(buffer, 0, r);
                os.flush();
            }

        } catch (Exception e) {
            // Errors are only printed, so the caller gets no signal and may be left with a partial
            // or empty target file.
            e.printStackTrace();
        } finally {
            try {
                // Streams are closed in the reverse order of opening, and a failure while closing
                // is ignored.
                os.close();
                cis.close();
                fis.close();
            } catch (Exception e) {
            }
        }

    }

    public void doDecryptFile(String filePath, String savePath) {
        FileInputStream fis = null;
        CipherInputStream cis = null;
        OutputStream os = null;
        try {
            fis = new FileInputStream(new File(filePath));
            // This mirrors doEncryptFile with the decrypting cipher, so the output matches the
            // original only when the key string is the same.
            cis = new CipherInputStream(fis, mDecryptCipher);
            os = new FileOutputStream(savePath);

            byte[] buffer = new byte[1024];
            int r;
            while ((r = cis.read(buffer)) > 0) {
                os.write(buffer, 0, r);
                os.flush();
            }


        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                os.close();
                cis.close();
                fis.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Command-line entry point that encrypts one fixed file into another with a fixed key string.
     */
    public static void main(String[] arg) throws Exception {
        new DesUtil("executesystem99").doEncryptFile("d:/createsq11to12_temp",
                "d:/createsq11to12");
    }

}
