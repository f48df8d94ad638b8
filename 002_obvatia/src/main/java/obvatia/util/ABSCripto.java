package obvatia.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The reversible encoding of the passwords and credentials that the program stores in the
 * database and sends from the client to the server: AES of the UTF-8 text, Base64 encoded. The
 * encoding is deterministic, so an encoded password can be compared in SQL.
 */
public final class ABSCripto {

	private static final SecretKeySpec KEY = key();

	private ABSCripto() {
	}

	private static SecretKeySpec key() {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest("obvatia.stored.passwords".getBytes(StandardCharsets.UTF_8));
			return new SecretKeySpec(digest, 0, 16, "AES");
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The encoded text; null stays null, "" stays "". */
	public static String encryptPassword(String plain) {
		if (plain == null || plain.isEmpty()) {
			return plain;
		}
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.ENCRYPT_MODE, KEY);
			return Base64.getEncoder().encodeToString(c.doFinal(plain.getBytes(StandardCharsets.UTF_8)));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The plain text of an encoded one; null stays null, "" stays "". A text that is not encoded throws IllegalArgumentException. */
	public static String decryptPassword(String encoded) {
		if (encoded == null || encoded.isEmpty()) {
			return encoded;
		}
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(Cipher.DECRYPT_MODE, KEY);
			return new String(c.doFinal(Base64.getDecoder().decode(encoded)), StandardCharsets.UTF_8);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("Not an encoded password", e);
		}
	}
}
