/*
 * Round-trip checks for the http package's crypto helpers under Robolectric with a bare
 * Application. One test encrypts text with a token and expects it back only with that same token;
 * the other signs with a freshly generated RSA pair and expects the signature to verify only
 * against that pair's public key.
 */
package com.garrario.usercenter.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.security.KeyPair;
import java.security.interfaces.RSAPublicKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class EncryptUtilsTest {

    @Test
    public void encryptedTextComesBackOnlyWithTheSameToken() {
        String token = "0f3c9a1e5b7d4c2a";
        String cipher = EncryptUtils.encrypt("手机号 13800000000", token);
        assertNotEquals("手机号 13800000000", cipher);
        assertEquals("手机号 13800000000", EncryptUtils.decrypt(cipher, token));
        // With a wrong token, decrypt must not return the original text; the test does not pin
        // down what it returns instead.
        assertNotEquals("手机号 13800000000", EncryptUtils.decrypt(cipher, "another-token-00"));
        // Base64 that is no cipher comes back as it was, not half decoded.
        assertEquals("aGVsbG8=", EncryptUtils.decrypt("aGVsbG8=", token));
    }

    @Test
    public void signatureVerifiesOnlyWithTheMatchingPublicKey() throws Exception {
        KeyPair pair = SHA256withRSAUtils.genKeyPair();
        // Generated pairs must have a 2048-bit modulus.
        assertEquals(2048, ((RSAPublicKey) pair.getPublic()).getModulus().bitLength());
        String sign = SHA256withRSAUtils.sign("payload", SHA256withRSAUtils.encodePrivateKey(pair));
        assertTrue(SHA256withRSAUtils.verify("payload", SHA256withRSAUtils.encodePublicKey(pair), sign));
        // The public key of a second, independent pair must reject the signature.
        String otherKey = SHA256withRSAUtils.encodePublicKey(SHA256withRSAUtils.genKeyPair());
        assertFalse(SHA256withRSAUtils.verify("payload", otherKey, sign));
    }
}
