/*
 * Tests ServerMgr with no genuine licence, the users and processes it shows, and how it picks the
 * latest SQL scripts. What the server shows is read back through the CallbackManager singleton:
 * newConsole opens a console under a unique name before the test acts. The test then retrieves
 * that console's server elements again to see what arrived. The script test points the shared
 * ABSFolders singleton at a temporary install and resets it afterwards.
 */
package obvatia.bl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Timestamp;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.callback.CallbackManager;
import obvatia.callback.server.ICallbackObjectServerElements;
import obvatia.callback.server.User;
import obvatia.exceptions.InvalidLicenseException;
import obvatia.util.ABSFolders;

/**
 * The server manager without a genuine licence: every licensed part stays closed and the server
 * window's consoles are told so; what the server shows reaches the consoles through the
 * CallbackManager.
 */
class ServerMgrTest {

	private static String newConsole() {
		// The nanoTime suffix gives each test its own console name in the shared CallbackManager.
		String console = "console-" + System.nanoTime();
		CallbackManager.getInstance().retrieveServerElements(console);
		return console;
	}

	@Test
	void withoutLicenceEveryLicensedPartStaysClosedAndTheServerSaysSo() {
		String console = newConsole();
		ServerMgr mgr = new ServerMgr();

		mgr.checkLicense();

		assertNull(mgr.getLatestLicInfo());
		// Without a licence, hasModule answers 2, no connections are allowed and the expiry date
		// already lies in the past.
		assertEquals(2, mgr.hasModule("P1", "KUA"));
		assertTrue(mgr.getDialogsForAllPlants().isEmpty());
		assertEquals(0, mgr.getMaxActiveConnectionsCount());
		assertTrue(mgr.getExpireDate().before(new Date()));
		assertFalse(mgr.isEnterpriseModuleEnabled());
		assertFalse(ServerMgr.isLicenseCummulative());
		ICallbackObjectServerElements shown = CallbackManager.getInstance().retrieveServerElements(console);
		// Only the start of the message is checked, so any detail after it may change.
		assertTrue(shown.getLogs().stream().anyMatch(msg -> msg.startsWith("Invalid license file!")));
	}

	@Test
	void anUploadedLicenceIsRefused() {
		assertThrows(InvalidLicenseException.class,
				() -> ServerMgr.parseLicenseData("License_PROD_MAIN_202601010000.ABC", "any content", "", 1, new StringBuilder()));
	}

	@Test
	void usersAndProcessesReachTheConsolesAndLeaveAgain() {
		String console = newConsole();
		ServerMgr mgr = new ServerMgr();

		mgr.addUser("ANNA", 7L, "uuid-7", true, "WS1");
		mgr.addPlantProcess(3L, "PLANT", "Invoicing", new Timestamp(0), null, 1);
		assertTrue(mgr.hasConnectedUsers());
		assertTrue(mgr.hasInProgressProcesses());
		ICallbackObjectServerElements shown = CallbackManager.getInstance().retrieveServerElements(console);
		User added = shown.getUsers().get(0);
		assertTrue(added.isAdded());
		assertEquals("ANNA", added.getUserUI().getName());
		assertEquals(1, shown.getProcesses().size());

		// without a started AppServer the session is only dropped from the window
		mgr.disconnect(7L);
		mgr.removePlantProcess(3L);
		assertFalse(mgr.hasConnectedUsers());
		assertFalse(mgr.hasInProgressProcesses());
		// Read again, the console's first user entry now carries the removed mark.
		assertTrue(CallbackManager.getInstance().retrieveServerElements(console).getUsers().get(0).isRemoved());
	}

	/** the scripts of a version and the versions compare by their numbers: 9.1.10 after 9.1.9, 10.0 after 9.2 */
	@Test
	void theLastScriptsAreTheHighestByNumber(@TempDir Path install) throws Exception {
		// Four script files under a temporary install give ServerMgr numbered versions to choose
		// from.
		Files.createDirectories(install.resolve("sqlscripts"));
		for (String name : new String[] { "Script_9.1.9.sql", "Script_9.1.10.sql", "Script_9.2.1.sql", "Script_10.0.1.sql" })
			Files.createFile(install.resolve("sqlscripts").resolve(name));
		ABSFolders.getInstance().initFolderSettings(install.toString());
		try {
			ServerMgr mgr = new ServerMgr();
			// The list maps a version prefix, here Script_9.1, to its last script name.
			assertEquals("Script_9.1.10.sql", mgr.getLastScriptList().get("Script_9.1"));
			assertEquals("Script_10.0.1.sql", mgr.getlastScriptOfCurrentVersion());
		} finally {
			// Restores the settings of the no-argument initialisation even when an assertion
			// fails, so later tests in the same JVM do not see the temporary install.
			ABSFolders.getInstance().initFolderSettings();
		}
	}
}
