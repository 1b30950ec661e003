/*
 * Encrypts and decrypts strings with AES under a 16-byte key from generateKey. encryptV2 returns
 * the Base64 ciphertext, the "]" delimiter and the Base64 key joined in one string. decryptV2
 * splits that string and decrypts with the key found after the delimiter, so it expects exactly
 * what encryptV2 produces. Both methods print any exception and return null.
 */
package com.net.netlunchmobile.Utils;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 *
 * Utility class to encrypt and decrypt strings with AES.
 * The encrypted text carries its key after the delimiter.
 *
 */
public class Encryption {
    /**
     * Sixteen bytes selects AES-128.
     */
    private static final int KEY_LENGTH = 16;
    private static final String CIPHER_ALGORITHM = "AES/ECB/PKCS5PADDING";
    private static final String DELIMITER = "]";
    private static final String ENCODE ="UTF-8";


    private static final SecureRandom secureRandom = new SecureRandom();

    public static byte[] generateKey() {
        byte[] key = new byte[KEY_LENGTH];
        secureRandom.nextBytes(key);
        return key;
    }

    public static String toBase64(byte[] value) {
        // NO_WRAP keeps the output on one line, so no line breaks end up inside the joined string.
        return Base64.encodeToString(value, Base64.NO_WRAP);
    }


    public static byte[] fromBase64(String value) {
        return Base64.decode(value, Base64.NO_WRAP);
    }

    public static void PrintLog(String tag,String message){
        System.out.println(""+tag+":"+message);
    }



    public static String encryptV2(String password, byte[] Key) {

        try {
            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            SecretKeySpec sks = new SecretKeySpec(Key,"AES");
            cipher.init(Cipher.ENCRYPT_MODE, sks);
            return String.format("%s%s%s", toBase64(cipher.doFinal(password.getBytes(ENCODE))), DELIMITER,
                    toBase64(Key));
        } catch (Exception a) {
            PrintLog("Exception", a.toString());
        }
        return null;
    }

    public static String decryptV2(String securemsg) {
        try {
            // Base64 text never contains "]", so a string from encryptV2 splits into exactly two
            // fields. Input without the delimiter fails on fields[1], and the method returns null.
            String[] fields = securemsg.split(DELIMITER);

            byte[] ciphertext = fromBase64(fields[0]);
            byte[] save_Key = fromBase64(fields[1]);


            Cipher cipher = Cipher.getInstance(CIPHER_ALGORITHM);
            SecretKeySpec sks = new SecretKeySpec(save_Key, "AES");
            cipher.init(Cipher.DECRYPT_MODE, sks);

            return new String(cipher.doFinal(ciphertext));
        } catch (Exception e) {
            PrintLog("Exception", e.toString());
        }
        return null;
    }
}
