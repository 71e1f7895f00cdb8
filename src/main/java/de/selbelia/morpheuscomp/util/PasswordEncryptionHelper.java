/*
 * Hashes passwords with PBKDF2 (HMAC-SHA1) and a random 16-byte salt. It stores the iteration
 * count, salt and hash together as one colon-separated string, with the salt and hash in hex.
 * validatePassword parses that string, derives the hash again with the same salt, count and
 * length, and compares the two byte by byte. toHex and fromHex convert between bytes and text that
 * uses two hex digits per byte.
 */
package de.selbelia.morpheuscomp.util;

import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

public class PasswordEncryptionHelper {
    /**
     *
     * @param password
     * @return "100000" + ":" + "saltAsHex" + ":" + "hashAsHex"
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     */

    public static String generatePasswordHash(String password) throws NoSuchAlgorithmException,InvalidKeySpecException
    {
        // The count is written into the result, so validatePassword reads it back, and hashes
        // stored with an earlier count still validate.
        int iterations = 100000;
        char[] chars = password.toCharArray();
        byte[] salt = getSalt();

        // 64 * 8 asks for a 512-bit key, so the hash is 64 bytes, or 128 hex characters.
        PBEKeySpec spec = new PBEKeySpec(chars, salt, iterations, 64 * 8);
        SecretKeyFactory skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        byte[] hash = skf.generateSecret(spec).getEncoded();
        // A stored value therefore looks like 100000, then 32 hex salt digits, then 128 hex hash
        // digits, joined by colons.
        return iterations + ":" + toHex(salt) + ":" + toHex(hash);
    }

    public static byte[] getSalt() throws NoSuchAlgorithmException
    {
        SecureRandom sr = SecureRandom.getInstance("SHA1PRNG");
        byte[] salt = new byte[16];
        sr.nextBytes(salt);
        return salt;
    }

    public static String toHex(byte[] array) throws NoSuchAlgorithmException
    {
        BigInteger bi = new BigInteger(1, array);
        String hex = bi.toString(16);
        // BigInteger drops leading zeros, so the text is padded back to two digits per byte. For
        // the bytes {0x00, 0x0f}, toString gives "f", paddingLength is 3, and the result is
        // "000f".
        int paddingLength = (array.length * 2) - hex.length();
        if(paddingLength > 0)
        {
            return String.format("%0" + paddingLength + "d", 0) + hex;
        }else{
            return hex;
        }
    }

    public static boolean validatePassword(String originalPassword, String storedPassword) throws NoSuchAlgorithmException, InvalidKeySpecException
    {
        // The parts come back in the order generatePasswordHash writes them: iterations, salt,
        // hash.
        String[] parts = storedPassword.split(":");
        int iterations = Integer.parseInt(parts[0]);
        byte[] salt = fromHex(parts[1]);
        byte[] hash = fromHex(parts[2]);

        // Deriving hash.length * 8 bits makes testHash as long as the stored hash, whatever length
        // the stored hash was made with.
        PBEKeySpec spec = new PBEKeySpec(originalPassword.toCharArray(), salt, iterations, hash.length * 8);
        SecretKeyFactory skf = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
        byte[] testHash = skf.generateSecret(spec).getEncoded();

        // constant-time comparison
        int diff = hash.length ^ testHash.length;
        // Every byte pair is XORed into diff with no early exit, and a difference in length
        // already shows in diff through the XOR of the lengths.
        for(int i = 0; i < hash.length && i < testHash.length; i++)
        {
            diff |= hash[i] ^ testHash[i];
        }
        return diff == 0;
    }
    public static byte[] fromHex(String hex) throws NoSuchAlgorithmException
    {
        // Each pair of hex digits becomes one byte, so "0fa0" yields {0x0f, 0xa0}; integer
        // division drops a lone trailing digit.
        byte[] bytes = new byte[hex.length() / 2];
        for(int i = 0; i<bytes.length ;i++)
        {
            bytes[i] = (byte)Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
