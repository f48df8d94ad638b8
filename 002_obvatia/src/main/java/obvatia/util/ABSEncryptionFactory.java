/*
 * Turns the name stored beside a hash into an ABSEncryption whose encrypt runs one lambda. The
 * PBKDF2 kinds derive 256 bits from the password and a salt text built from the ID, while the
 * digest kinds ignore the salt. Each call makes a new object, and a null or unknown name throws
 * IllegalArgumentException.
 */
package obvatia.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Makes the ABSEncryption of a name: PBKDF2SHA256B64 (the current one: PBKDF2 with HMAC-SHA256,
 * Base64), PBKDF2SHA256 (the same, hexadecimal), SHA1 and SHA512 (plain digests, upper-case
 * hexadecimal). The salt of the PBKDF2 kinds is the owner's ID.
 */
public class ABSEncryptionFactory {

	/**
	 * Part of every PBKDF2 hash, so changing it stops stored hashes from verifying.
	 */
	private static final int ITERATIONS = 10000;

	public ABSEncryption getABSEncryption(String name) {
		if (name == null) {
			throw new IllegalArgumentException("No password encryption given");
		}
		switch (name) {
		case "PBKDF2SHA256B64":
			return encryption(name, (p, s) -> Base64.getEncoder().encodeToString(pbkdf2(p, s)));
		case "PBKDF2SHA256":
			return encryption(name, (p, s) -> hex(pbkdf2(p, s)));
		case "SHA1":
			return encryption(name, (p, s) -> hex(digest("SHA-1", p)));
		case "SHA512":
			return encryption(name, (p, s) -> hex(digest("SHA-512", p)));
		default:
			throw new IllegalArgumentException("Unsupported password encryption " + name);
		}
	}

	private interface Hash {
		String apply(String password, long salt);
	}

	private static ABSEncryption encryption(String name, Hash hash) {
		return new ABSEncryption() {
			public String encrypt(String password, long salt) {
				return hash.apply(password, salt);
			}

			public String getPasswordEncryption() {
				return name;
			}
		};
	}

	private static byte[] pbkdf2(String password, long salt) {
		try {
			// The salt bytes are "obvatia" plus the decimal ID: ID 42 gives "obvatia42", and salt
			// -1 gives "obvatia-1".
			PBEKeySpec spec = new PBEKeySpec(password.toCharArray(), ("obvatia" + salt).getBytes(StandardCharsets.UTF_8), ITERATIONS, 256);
			// Gives 32 bytes, which are 44 Base64 characters or 64 hexadecimal ones.
			return SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(spec).getEncoded();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static byte[] digest(String algorithm, String text) {
		try {
			return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String hex(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		for (byte b : bytes) {
			// A negative byte prints unsigned (-1 gives "FF"), so the text is always twice the
			// byte count.
			sb.append(String.format("%02X", b));
		}
		return sb.toString();
	}
}
