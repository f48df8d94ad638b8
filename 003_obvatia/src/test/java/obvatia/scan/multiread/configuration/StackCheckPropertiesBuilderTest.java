/*
 * Checks the stack check properties file in the user configuration folder, redirected into a
 * temporary install folder. Before each test the builder writes the file with its defaults. The
 * tests then read the text, edit it, or load it into the stack check settings that are held in
 * ABSSettings. After each test the default folders come back and the loaded settings are cleared,
 * so no later test sees them.
 */
package obvatia.scan.multiread.configuration;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.bl.uhf.StackCheckProperties;
import obvatia.swing.ABSSettings;
import obvatia.util.ABSFolders;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The workstation's multireadstackcheck.properties: written with its defaults in the order they are
 * listed, read back into the stack check settings, and an output that waits for the accept button
 * makes it a PED stack check.
 */
class StackCheckPropertiesBuilderTest {

	@TempDir
	Path installFolder;

	private File file;

	@BeforeEach
	void newFile() throws Exception {
		// Points the user configuration folder into the temporary folder, so the builder writes
		// there and not into the real configuration.
		ABSFolders.getInstance().initFolderSettings(installFolder.toString());
		File folder = new File(ABSFolders.getInstance().getUserConfigFolder());
		// The folder may not exist yet in a new temporary directory, and the file's path is built
		// from it.
		folder.mkdirs();
		file = new File(folder, "multireadstackcheck.properties");
		// Writes the default file that every test starts from.
		StackCheckPropertiesBuilder.checkMultiReadStackCheckPropertiesFile();
	}

	@AfterEach
	void restore() {
		// The no-argument form restores the folder settings that other tests expect.
		ABSFolders.getInstance().initFolderSettings();
		// Clears the settings that loadMultiReadStackCheckProperties stored.
		ABSSettings.setStackCheckProperties(null);
	}

	@Test
	void defaultsAreWrittenInTheirOrderAndReadBack() throws Exception {
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		// Each comparison checks that one key is written before another, so the file keeps the
		// order of its defaults.
		assertTrue(text.indexOf("AllowNoStackSizeCheck=") < text.indexOf("AllowAutoStackSizeCheck="));
		assertTrue(text.indexOf("AvailableStackSizes=") < text.indexOf("DefaultStackSize="));
		assertTrue(text.indexOf("DefaultStackSize=") < text.indexOf("GridRefreshRateMilliseconds="));

		// Parses the file just written and stores the result in ABSSettings, where the next line
		// reads it.
		StackCheckPropertiesBuilder.loadMultiReadStackCheckProperties();

		StackCheckProperties prop = ABSSettings.getStackCheckProperties();
		assertEquals("Auto", prop.getDefaultStackSize());
		assertEquals("5,10,15,20,25", prop.getAvailableStackSizes());
		// With the defaults, pulse high time 0 and delay start 0, the output does not wait for the
		// accept button.
		assertFalse(prop.isPEDConfiguration());
	}

	@Test
	void labelPrintingConfirmInputAndBuzzerAreWrittenWithTheirDefaults() throws Exception {
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		assertTrue(text.contains("PrintStackLabel=N"), text);
		assertTrue(text.contains("InputConfirmPortNumber=0"), text);
		assertTrue(text.contains("OutputPortNumberOkBuzzer=0"), text);
	}

	@Test
	void anOutputWaitingForAcceptMakesAPEDStackCheck() throws Exception {
		String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		// The replaced texts must match the default lines exactly. Otherwise replace changes
		// nothing and the PED assertions fail. A pulse high time of -1 together with a delay start
		// of 1 is the output that waits for accept.
		text = text.replace("OutputAPulseHighTime=0", "OutputAPulseHighTime=-1").replace("OutputADelayStart=0", "OutputADelayStart=1");
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));

		StackCheckPropertiesBuilder.loadMultiReadStackCheckProperties();

		StackCheckProperties prop = ABSSettings.getStackCheckProperties();
		assertTrue(prop.isPEDConfiguration());
		// In a PED configuration, valid stacks are not confirmed but incomplete stacks may be
		// confirmed.
		assertFalse(prop.isConfirmValidStacks());
		assertTrue(prop.isAllowConfirmIncompleteStacks());
	}
}
