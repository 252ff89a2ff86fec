/*
 * Encrypts bytes with AES in CBC mode under a 128-bit key that PBKDF2 with HMAC-SHA1 derives from
 * the password, salt and iteration count. decode must get the same three values as encode to
 * recover the data. encode prepends a fresh IV to the ciphertext and returns the whole as Base64
 * bytes, and decode splits that IV off again.
 */
package info.meltanix.core.toolkit;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption with a key derived by PBKDF2 from a password, a salt and an iteration count.
 * The encoded text is Base64 on one line, the random IV first.
 */
public class AESEncryptor {

	private static final int IV_LENGTH = 16;

	public static byte[] encode(byte[] salt, int iterations, String password, byte[] data) throws GeneralSecurityException {
		byte[] iv = new byte[IV_LENGTH];
		// Each call draws a new IV, so encoding the same data twice gives different text.
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, key(salt, iterations, password), new IvParameterSpec(iv));
		byte[] encrypted = cipher.doFinal(data);
		// Copying the IV into a longer array puts it in the first 16 bytes and leaves room behind
		// it, which the next line fills with the ciphertext.
		byte[] result = Arrays.copyOf(iv, IV_LENGTH + encrypted.length);
		System.arraycopy(encrypted, 0, result, IV_LENGTH, encrypted.length);
		return Base64.getEncoder().encode(result);
	}

	public static byte[] decode(byte[] salt, int iterations, String password, String text) throws GeneralSecurityException {
		byte[] bytes = Base64.getDecoder().decode(text);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, key(salt, iterations, password), new IvParameterSpec(bytes, 0, IV_LENGTH));
		// Only the bytes after the IV are decrypted. A wrong password, salt or count derives
		// another key, and the padding check then usually throws a GeneralSecurityException.
		return cipher.doFinal(bytes, IV_LENGTH, bytes.length - IV_LENGTH);
	}

	private static SecretKeySpec key(byte[] salt, int iterations, String password) throws GeneralSecurityException {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
		// Asks for 128 bits, giving a 16-byte AES key.
		byte[] key = factory.generateSecret(new PBEKeySpec(password.toCharArray(), salt, iterations, 128)).getEncoded();
		return new SecretKeySpec(key, "AES");
	}
}
