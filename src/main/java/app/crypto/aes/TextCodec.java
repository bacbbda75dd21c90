package app.crypto.aes;

/**
 * Text-to-bytes codec of AesCipher's cipher text. The app's encoded strings stay hidden: they are
 * not decoded here, so this throws and AesCipher.decrypt fails rather than giving plain text.
 */
public class TextCodec {

    /**
     * Always throws, for any input including null or empty.
     */
    public static byte[] decode(String text) {
        throw new UnsupportedOperationException("The app's encoded strings are not decoded");
    }
}
