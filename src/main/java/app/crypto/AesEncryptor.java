/*
 * Encrypts a string with AES in CBC mode with PKCS5 padding and returns the ciphertext as Base64
 * text. Each call to encrypt builds a fresh Cipher from a key literal and the shared static IV, so
 * calls need no setup and no particular order.
 */
package app.crypto;

import android.util.Base64;

import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesEncryptor {
    /**
     * The IV length must equal the 16-byte AES block size, or cipher.init throws
     * InvalidAlgorithmParameterException.
     */
    private static byte[] iv = new byte[16];



    public static String encrypt(String message) throws InvalidAlgorithmParameterException, InvalidKeyException,
            NoSuchAlgorithmException, BadPaddingException, IllegalBlockSizeException,
            NoSuchPaddingException {
        String keyAes = "AES_KEY_PLACEHOLDER_32_CHARS_XXX";
        SecretKeySpec key = new SecretKeySpec(keyAes.getBytes(), "AES");
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(iv));
        byte[] encryptedBytes = cipher.doFinal(message.getBytes());
        // Base64.DEFAULT wraps long output with line breaks and ends it with a newline, so a
        // receiver must decode with a flag set that tolerates them.
        return Base64.encodeToString(encryptedBytes, Base64.DEFAULT);
    }
}
