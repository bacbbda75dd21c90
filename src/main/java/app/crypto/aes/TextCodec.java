package app.crypto.aes;

import android.util.Base64;

/**
 * Text-to-bytes codec of AesCipher's cipher text: reads Base64 text.
 */
public class TextCodec {

    public static byte[] decode(String text) {
        return Base64.decode(text, Base64.DEFAULT);
    }
}
