/*
 * Encrypts UTF-8 text with AES/CBC/PKCS5Padding under the key and IV fixed by the constructor, and
 * renders any byte array as lower-case hex. The two methods are independent: encrypt returns raw
 * bytes, and the static bytesToHex can turn those, or any other bytes, into text.
 */
package hu.daltavik.lungtumourfilter;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-128 in CBC mode with PKCS5 padding, using this class's own key and IV.
 */
public class MCrypt {

    private static final String KEY = "q7Lf2RkX9vTm4CwZ";
    private static final String IV = "H3nB8sYd6Pj1aGe5";

    private static final char[] HEX = "0123456789abcdef".toCharArray();

    private final SecretKeySpec keySpec;
    private final IvParameterSpec ivSpec;

    public MCrypt() {
        // The key bytes are the UTF-8 encoding of KEY. For AES they must come to 16, 24 or 32
        // bytes, or init in encrypt fails.
        keySpec = new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES");
        ivSpec = new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8));
    }

    public byte[] encrypt(String text) throws Exception {
        // A new Cipher is made on every call, so no Cipher state is shared between calls on one
        // MCrypt.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
        // PKCS5 always adds padding, so the output is the next multiple of 16 bytes above the
        // input: 5 bytes give 16, and 16 bytes give 32.
        return cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Lower-case hex, two digits per byte.
     */
    public static String bytesToHex(byte[] data) {
        // The output has two characters per byte, so an empty array gives "".
        char[] out = new char[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            // The mask undoes sign extension: the byte -1 becomes 255, which maps to HEX[15]
            // twice, giving "ff". Without it, v >>> 4 on a negative int gives an index far past
            // 15.
            int v = data[i] & 0xff;
            out[i * 2] = HEX[v >>> 4];
            out[i * 2 + 1] = HEX[v & 0x0f];
        }
        return new String(out);
    }
}
