/*
 * Checks a purchase signature with RSA. The base64 X.509 key is turned into a PublicKey, the UTF-8
 * bytes of the signed data are fed to a SHA1withRSA verifier, and the decoded signature is
 * compared against them.
 */
package shared;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/** Checks a purchase's signature against the app's public key. */
public final class PurchaseVerifier {
    private PurchaseVerifier() {
    }

    /**
     * True when base64Signature is a SHA1withRSA signature of signedData made with the private
     * half of the base64, X.509-encoded RSA key; a key that is no such key throws.
     */
    public static boolean verify(String base64X509Key, String signedData, String base64Signature)
            throws GeneralSecurityException {
        // Android's Base64.decode throws IllegalArgumentException on bad padding, so a malformed
        // key string fails before KeyFactory runs.
        PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
                new X509EncodedKeySpec(Base64.decode(base64X509Key, Base64.DEFAULT)));
        Signature signature = Signature.getInstance("SHA1withRSA");
        signature.initVerify(key);
        // The bytes must match exactly what was signed, so any change to the text, even
        // whitespace, makes verify return false.
        signature.update(signedData.getBytes(StandardCharsets.UTF_8));
        // A signature of the wrong length or encoding can throw SignatureException instead of
        // returning false.
        return signature.verify(Base64.decode(base64Signature, Base64.DEFAULT));
    }
}
