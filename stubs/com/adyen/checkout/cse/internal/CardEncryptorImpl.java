/*
 * Stand-in for Adyen's com.adyen.checkout.cse.internal.CardEncryptorImpl: client-side encryption of the
 * card fields with the merchant's public key ("exponent|modulus" in hex), done here with the JDK. Each
 * field, as JSON with its generation time, is encrypted with a fresh AES-256 key (GCM: the JDK has no
 * CCM), and that key with RSA (PKCS#1): "adyenan0_1_1$" + base64(RSA(key)) + "$" + base64(iv + data).
 * Nothing leaves this machine and nothing is charged.
 */
package com.adyen.checkout.cse.internal;

import com.adyen.checkout.cse.Card;
import com.adyen.checkout.cse.EncryptedCard;
import com.adyen.checkout.cse.EncryptionException;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.RSAPublicKeySpec;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.GCMParameterSpec;

public class CardEncryptorImpl {

    private static final String PREFIX = "adyenan0_1_1$";
    private final SecureRandom random = new SecureRandom();

    public EncryptedCard encryptFields(Card card, String publicKey) {
        PublicKey key = parseKey(publicKey);
        String time = generationTime();
        return new EncryptedCard(
                encrypt(key, "number", card.getNumber(), time),
                encrypt(key, "expiryMonth", card.getExpiryMonth() == null ? null : String.format(Locale.US, "%02d", card.getExpiryMonth()), time),
                encrypt(key, "expiryYear", card.getExpiryYear() == null ? null : String.valueOf(card.getExpiryYear()), time),
                encrypt(key, "cvc", card.getSecurityCode(), time));
    }

    private PublicKey parseKey(String publicKey) {
        try {
            String[] parts = publicKey.split("\\|");
            if (parts.length != 2) {
                throw new IllegalArgumentException("expected exponent|modulus");
            }
            RSAPublicKeySpec spec = new RSAPublicKeySpec(new BigInteger(parts[1], 16), new BigInteger(parts[0], 16));
            return KeyFactory.getInstance("RSA").generatePublic(spec);
        } catch (RuntimeException | GeneralSecurityException e) {
            throw new EncryptionException("Invalid public key", e);
        }
    }

    private String encrypt(PublicKey publicKey, String field, String value, String generationTime) {
        if (value == null) {
            return null;
        }
        String json = "{\"" + field + "\":\"" + value.replace("\\", "\\\\").replace("\"", "\\\"")
                + "\",\"generationtime\":\"" + generationTime + "\"}";
        try {
            KeyGenerator generator = KeyGenerator.getInstance("AES");
            generator.init(256, random);
            SecretKey aesKey = generator.generateKey();
            byte[] iv = new byte[12];
            random.nextBytes(iv);
            // Adyen's own encryptor uses AES in CCM mode at this step. The envelope built below
            // has the same shape, but a receiver expecting CCM cannot open these GCM payloads.
            Cipher aes = Cipher.getInstance("AES/GCM/NoPadding");
            aes.init(Cipher.ENCRYPT_MODE, aesKey, new GCMParameterSpec(64, iv));
            byte[] data = aes.doFinal(json.getBytes(StandardCharsets.UTF_8));
            byte[] payload = new byte[iv.length + data.length];
            System.arraycopy(iv, 0, payload, 0, iv.length);
            System.arraycopy(data, 0, payload, iv.length, data.length);
            Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            rsa.init(Cipher.ENCRYPT_MODE, publicKey);
            byte[] wrappedKey = rsa.doFinal(aesKey.getEncoded());
            Base64.Encoder base64 = Base64.getEncoder();
            return PREFIX + base64.encodeToString(wrappedKey) + "$" + base64.encodeToString(payload);
        } catch (GeneralSecurityException e) {
            throw new EncryptionException("Encryption failed", e);
        }
    }

    private static String generationTime() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}
