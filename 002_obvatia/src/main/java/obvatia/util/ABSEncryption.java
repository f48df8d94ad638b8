package obvatia.util;

/**
 * One way of hashing the web users' passwords (and other secrets), named by the value stored
 * beside the hash (WEBUSER.PASSWORDENCRYPTION). Made by ABSEncryptionFactory.
 */
public interface ABSEncryption {

	/** The hash of the password; salt is the owner's ID (-1: no salt). */
	String encrypt(String password, long salt);

	/** True when password gives the stored hash. */
	default boolean verify(String password, String storedHash, long salt) {
		return password != null && storedHash != null && storedHash.equals(encrypt(password, salt));
	}

	/** The name stored beside the hash. */
	String getPasswordEncryption();
}
