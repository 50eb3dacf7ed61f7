/*
 * Symmetric AES/CBC/PKCS5 encryption of UTF-8 text, with Base64 used as the text form of the
 * ciphertext. Constructors derive the key and IV by hashing strings with getHash, then create one
 * Cipher that encrypt and decrypt re-initialise on every call. The static encryptString and
 * decryptString build a fresh instance from AES_KEY and AES_IV each time.
 */
package calsatra.calls.Service;

import android.util.Base64;

import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

        public class EncryptionAES {
    public static final IvParameterSpec DEFAULT_IV = new IvParameterSpec(new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
            0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00});

    public static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    public static final String ALGORITHM = "AES";
    public Key key;
    public IvParameterSpec iv;
    public Cipher cipher;
    public static String AES_KEY = "AES_KEY_PLACEHOLDER";
    public static String AES_IV = "AES_IV_PLACEHOLDER";


    public EncryptionAES(String key) {
        this(key, 128);
    }

    public EncryptionAES(String key, int keyLength) {
        this(key, keyLength, null);
    }

    public EncryptionAES(String key, int keyLength, String iv) {
        // Key size follows the digest. A keyLength of 256 uses SHA-256 (32 bytes, AES-256); any
        // other value, including the default 128, uses MD5 (16 bytes, AES-128).
        if (keyLength == 256) {
            this.key = new SecretKeySpec(getHash("SHA-256", key), ALGORITHM);
        } else {
            this.key = new SecretKeySpec(getHash("MD5", key), ALGORITHM);
        }

        // An IV string is hashed with MD5 to the 16 bytes CBC needs; without one, DEFAULT_IV is
        // used.
        if (iv != null) {
            this.iv = new IvParameterSpec(getHash("MD5", iv));
        } else {
            this.iv = DEFAULT_IV;
        }

        init();
    }

    /**
     * All checked errors, such as an unknown algorithm name, are rethrown as RuntimeException
     * carrying only the message.
     */
    public static byte[] getHash(String algorithm, String data) {
        try {
            return getHash(algorithm, data.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public static byte[] getHash(String algorithm, byte[] data) {
        try {
            MessageDigest digester = MessageDigest.getInstance(algorithm);
            digester.update(data);
            return digester.digest();
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    private void init() {
        try {
            cipher = Cipher.getInstance(TRANSFORMATION);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String decrypt(String text) {
        try {
            // Input is Base64 text; a wrong key, a wrong IV or corrupted data fails in doFinal and
            // surfaces as RuntimeException.
            return decrypt(Base64.decode(text, Base64.DEFAULT));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String decrypt(byte[] data) {
        try {
            cipher.init(Cipher.DECRYPT_MODE, key, iv);
            byte[] result = cipher.doFinal(data);
            return new String(result, "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String encrypt(String text) {
        try {
            return encrypt(text.getBytes("UTF-8"));
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }
    // Base 64 encryption
    public String encrypt(byte[] data) {
        try {
            cipher.init(Cipher.ENCRYPT_MODE, key, iv);
            byte[] result = cipher.doFinal(data);

            // Base64.DEFAULT wraps the output at 76 characters and ends it with a newline, so the
            // result can span several lines.
            return new String(Base64.encode(result, Base64.DEFAULT), "UTF-8");
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }


    // Encrypt a string
    public static String encryptString(String data) {

        // Exceptions propagate from here, unlike in decryptString.
        return new EncryptionAES(AES_KEY, 128, AES_IV).encrypt(data);
    }

    // Decrypt a string
    public static String decryptString(String data) {
        // Any decryption failure is printed and yields an empty string, so callers get the same
        // result for a failure and for empty plaintext.
        String output = "";
        try {
            output = new EncryptionAES(AES_KEY, 128, AES_IV).decrypt(data);
        } catch (Exception e) {

            e.printStackTrace();
        }
        return output;
    }


}
