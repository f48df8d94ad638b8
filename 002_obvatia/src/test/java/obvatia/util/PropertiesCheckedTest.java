package obvatia.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The servers' settings: the pool sizes are parsed as numbers from the values read, a blank value
 * falls back to the default, and a reload shows the file as it is now.
 */
class PropertiesCheckedTest {

	@Test
	void valuesAreTrimmedBlankGivesDefaultAndReloadReplaces(@TempDir Path dir) throws Exception {
		Path file = dir.resolve("absserver.properties");
		Files.writeString(file, "DBMaxNumberofSessions = 20  \nDBConnPoolTimeOut=\nTRANSACTIONDEBUG=YES\n");
		PropertiesChecked prop = new PropertiesChecked(null);
		prop.load(file.toString());

		assertEquals(20, Integer.parseInt(prop.getProperty("DBMaxNumberofSessions", "15")));
		assertEquals("600", prop.getProperty("DBConnPoolTimeOut", "600"));
		assertEquals("5", prop.getProperty("DBMinNumberofSessions", "5"));

		Files.writeString(file, "DBMaxNumberofSessions=30\n");
		prop.load(file.toString());
		assertEquals("30", prop.getProperty("DBMaxNumberofSessions"));
		assertNull(prop.getProperty("TRANSACTIONDEBUG"));
	}
}
