package ad.manager;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts the keys the ad config delivers encrypted (maxSdkKey, abk).
 */
public class AesUtil {

    private static final String DEFAULT_KEY = "tortarenSdkAes16";

    /**
     * Base64 text -> AES/ECB/PKCS5Padding with the built-in key -> UTF-8 text. Returns null for
     * empty input or on any error.
     */
    public static String decryptWithDefaultKey(String encrypted) {
        if (StringChecker.isEmpty(encrypted)) {
            return null;
        }
        try {
            SecretKeySpec key = new SecretKeySpec(DEFAULT_KEY.getBytes(StandardCharsets.UTF_8), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] plain = cipher.doFinal(Base64.getDecoder().decode(encrypted.trim()));
            return new String(plain, StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }
}
