/*
 * Creates, encodes and uses RSA key pairs for SHA256withRSA signatures, passing keys and
 * signatures around as Base64 text without line breaks. genKeyPair feeds encodePublicKey and
 * encodePrivateKey, whose X.509 and PKCS#8 encodings are the forms that verify and sign decode.
 * Content is signed as its UTF-8 bytes, so the signer and the verifier must use the identical
 * string. print runs the whole cycle once and writes the keys and the verification result to
 * standard output.
 */
package com.garrario.usercenter.http;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

public class SHA256withRSAUtils {

    private static final String ALGORITHM_RSA = "RSA";

    private static final String ALGORITHM_SHA256WITHRSA = "SHA256withRSA";

    /**
     * Decodes the Base64 private key into a PKCS#8 spec, signs the UTF-8 bytes of content, and
     * returns the signature as unwrapped Base64. A key in another encoding, or malformed Base64,
     * makes the call throw.
     */
    public static String sign(String content, String privateKey) throws Exception {
        byte[] keyBytes = Base64.decode(privateKey.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM_RSA);
        PrivateKey privateK = keyFactory.generatePrivate(keySpec);
        Signature sig = Signature.getInstance(ALGORITHM_SHA256WITHRSA);
        sig.initSign(privateK);
        sig.update(content.getBytes(StandardCharsets.UTF_8));
        byte[] signed = sig.sign();
        return new String(Base64.encode(signed, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    /**
     * Mirror of sign: the public key must be Base64 of an X.509 encoding, and sign must be the
     * Base64 signature that sign produced over this exact content. A content mismatch yields false
     * rather than an exception.
     */
    public static boolean verify(String content, String publicKey, String sign) throws Exception {
        byte[] keyBytes = Base64.decode(publicKey.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        KeyFactory keyFactory = KeyFactory.getInstance(ALGORITHM_RSA);
        PublicKey publicK = keyFactory.generatePublic(keySpec);
        Signature sig = Signature.getInstance(ALGORITHM_SHA256WITHRSA);
        sig.initVerify(publicK);
        sig.update(content.getBytes(StandardCharsets.UTF_8));
        return sig.verify(Base64.decode(sign.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP));
    }

    public static KeyPair genKeyPair() throws NoSuchAlgorithmException {
        KeyPairGenerator keyPairGen = KeyPairGenerator.getInstance(ALGORITHM_RSA);
        // Keys are 2048-bit, and sign and verify accept only keys that use this RSA encoding.
        keyPairGen.initialize(2048);
        return keyPairGen.generateKeyPair();
    }

    /**
     * Base64 of the key's standard encoding, which for an RSA public key is the X.509 form that
     * verify decodes.
     */
    public static String encodePublicKey(KeyPair keyPair) {
        PublicKey publicKey = keyPair.getPublic();
        byte[] publicKeyBytes = publicKey.getEncoded();
        return new String(Base64.encode(publicKeyBytes, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    /**
     * Same for the private key, producing the PKCS#8 form that sign decodes.
     */
    public static String encodePrivateKey(KeyPair keyPair) {
        PrivateKey privateKey = keyPair.getPrivate();
        byte[] privateKeyBytes = privateKey.getEncoded();
        return new String(Base64.encode(privateKeyBytes, Base64.NO_WRAP), StandardCharsets.UTF_8);
    }

    /**
     * Command-line entry that only runs the self-test in print.
     */
    public static void main(String... args) {
        print();
    }

    /**
     * Self-test: generates a fresh pair, prints both encoded keys, signs a fixed message and
     * prints whether verify accepts it, where true means the keys round-trip through their text
     * form. Errors are printed as a stack trace, not thrown.
     */
    public static void print() {
        try {
            KeyPair keyPair = SHA256withRSAUtils.genKeyPair();

            String publicKeyStr = SHA256withRSAUtils.encodePublicKey(keyPair);

            String privateKeyStr = SHA256withRSAUtils.encodePrivateKey(keyPair);

            System.out.print("---------------------------------------------------------------------------");
            System.out.print("编码后公钥:\n");
            System.out.print(publicKeyStr);
            System.out.print("\n---------------------------------------------------------------------------");
            System.out.print("\n");
            System.out.print("---------------------------------------------------------------------------");
            System.out.print("编码后私钥:\n");
            System.out.print(privateKeyStr);
            System.out.print("\n---------------------------------------------------------------------------");
            System.out.print("\n");

            String message = "测试签名有效性";

            String signStr = SHA256withRSAUtils.sign(message, privateKeyStr);

            boolean status = SHA256withRSAUtils.verify(message, publicKeyStr, signStr);

            System.out.print("---------------------------------------------------------------------------");
            System.out.print("测试校验结果: " + status);
            System.out.print("---------------------------------------------------------------------------");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
