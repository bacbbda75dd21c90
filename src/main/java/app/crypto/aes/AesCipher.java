/*
 * Builds matching AES/CBC/PKCS5Padding encrypt and decrypt ciphers from one string key; decrypt
 * turns TextCodec-encoded text back into a string.
 */
package app.crypto.aes;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {
    public Cipher encryptCipher;
    public Cipher decryptCipher;

    public AesCipher(String key) {
        try {
            // Default-charset bytes; since they also form the IV, the key must encode to exactly
            // 16 bytes or init fails.
            byte[] keyBytes = key.getBytes();
            SecretKeySpec k2 = new SecretKeySpec(keyBytes, "AES");
            // the key bytes also serve as the IV
            IvParameterSpec iv = new IvParameterSpec(keyBytes);

            this.encryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            this.encryptCipher.init(Cipher.ENCRYPT_MODE, k2, iv);

            this.decryptCipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            this.decryptCipher.init(Cipher.DECRYPT_MODE, k2, iv);
        } catch (Exception e) {
            // Only the message is kept, not the cause.
            throw new RuntimeException(e.getMessage());
        }
    }

    public String decrypt(String str) throws InterruptedException {
        try {
            byte[] bytes = TextCodec.decode(str);
            // doFinal resets the shared cipher for the next call.
            byte[] enc = this.decryptCipher.doFinal(bytes);
            return new String(enc);
        } catch (Exception e) {
            // Any decoding or padding failure surfaces as InterruptedException.
            throw new InterruptedException(e.getMessage());
        }
    }
}
