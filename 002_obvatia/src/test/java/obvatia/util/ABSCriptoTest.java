package obvatia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Stored passwords: the system users' passwords come back as typed and can be compared in SQL;
 * the web users' hashes verify only the right password of the right user.
 */
class ABSCriptoTest {

	@Test
	void storedPasswordsComeBackAndCompare() {
		String stored = ABSCripto.encryptPassword("Geheim-123");
		assertNotEquals("Geheim-123", stored);
		assertEquals(stored, ABSCripto.encryptPassword("Geheim-123"));
		assertEquals("Geheim-123", ABSCripto.decryptPassword(stored));
	}

	@Test
	void webUserHashesVerify() {
		ABSEncryption enc = new ABSEncryptionFactory().getABSEncryption("PBKDF2SHA256B64");
		String hash = enc.encrypt("pw", 42);
		assertTrue(enc.verify("pw", hash, 42));
		assertFalse(enc.verify("pw", hash, 43));
		assertFalse(enc.verify("PW", hash, 42));
		assertEquals("PBKDF2SHA256B64", enc.getPasswordEncryption());
	}
}
