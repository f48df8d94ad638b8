package obvatia.bl.ors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.sql.Timestamp;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * A sterilization run recorded from a sterilizer's charge file at the application server, through ProxyAppServer: the
 * run of the sterilizer's business unit with the treatment type named in the file, done by the charge files' user; a
 * file of an unknown sterilizer is refused. A rejected run cancels its packs, a completed run's packs are sterile.
 */
class OrsMgrTest {

	private static final String RUNS = "select STERILIZER_ID, TREATMENTTYPE_ID, CHARGENUMBER, STATUS, EMPLOYEE_ID, BUSINESSUNIT_ID, "
			+ "STERILIZATIONTIMESTAMP from STERILIZATIONRUN where STERILIZER_ID is not null";

	@TempDir
	static Path install;

	/** the server starts once in a JVM, so the tests share it */
	private static StartedServer server;

	@BeforeAll
	static void start() throws Exception {
		server = new StartedServer(install, "orstest",
				"insert into STERILIZER (STERILIZER_ID, CODE, ACTIVE, PLANT_ID, BUSINESSUNIT_ID) values (2, 'ST1', 'Y', 1, 1)",
				"insert into TREATMENTTYPE (TREATMENTTYPE_ID, CODE, ACTIVE, REGISTERBYDEFAULT) values (3, 'STEAM', 'Y', 'N')",
				// the user that the charge files come in as, with its employee
				"insert into EMPLOYEE (EMPLOYEE_ID, NAME, EMPLOYEENUMBER, PLANT_ID) values (4, 'Charge files', 4, 1)",
				"insert into SYSTEMUSER (SYSTEMUSER_ID, USERNAME, USERGROUP_ID, FULLNAME, LANGUAGE_ID, PASSWORD, ACTIVE, SYSADMIN, "
						+ "INCORRECTLOGINSSINCEPWCHANGE, LOGGEDIN, PASSWORDEXPIRES, EMPLOYEE_ID) "
						+ "select 5, 'MMM', 1, 'Charge files', 1, PASSWORD, 'Y', 'N', 0, 0, 0, 4 from SYSTEMUSER where USERNAME = 'ABSADM'",
				"insert into STATUS (STATUS_ID, CODE, STATUSTYPE) values (2401, '20', 'OR'), (2402, '30', 'OR'), (2403, '60', 'OR')",
				"insert into STERILIZATIONRUN (STERILIZATIONRUN_ID, STATUS, CHARGENUMBER, BUSINESSUNIT_ID) values (7, 1, 'C7', 1), (8, 1, 'C8', 1)",
				// pack 100 of run 7 holds item 102; pack 101 is of run 8
				"insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, STATUS_ID) values (100, 'P100', 2401), (101, 'P101', 2401), (102, 'I102', 2401)",
				"insert into UNIQUEORPACK (UNIQUEITEM_ID, TREATMENTTYPE_ID) values (100, 3), (101, 3)",
				"insert into UNIQUEORPACKCONTENTS (UNIQUEORPACKCONTENTS_ID, UNIQUEITEM_ID) values (50, 100)",
				"insert into UNIQUEORPACKUNIQUECONTENTS (UNIQUEORPACKCONTENTS_ID, UNIQUEITEM_ID) values (50, 102)",
				"insert into UNIQUEORPACKSTERILE (UNIQUEITEM_ID, STERILIZATIONRUN_ID) values (100, 7), (101, 8)");
	}

	@AfterAll
	static void stop() throws Exception {
		server.close();
	}

	@Test
	void aSterilizationRunIsRecordedFromTheChargeFileOfASterilizer() throws Exception {
		long sterilized = Timestamp.valueOf("2027-01-04 10:00:00").getTime();
		server.proxy.getOrsMgr().addSterilizationRunForChargeFile("ST1", "C100", new String[] { "ST1", "STEAM", "END" }, true, sterilized);
		assertEquals("2 3 C100 1 4 1 2027-01-04 10:00:00.0", server.query(RUNS));

		assertThrows(ServerArchipelException.class, () -> server.proxy.getOrsMgr().addSterilizationRunForChargeFile("ST9", "C101",
				new String[] { "ST9", "STEAM", "END" }, true, sterilized));
		assertEquals("2 3 C100 1 4 1 2027-01-04 10:00:00.0", server.query(RUNS));
	}

	@Test
	void aRejectedRunCancelsItsPacksAndACompletedRunsPacksAreSterile() throws Exception {
		server.proxy.getOrsMgr().rejectCancelPacks(7, "C7", 9, 4);
		assertEquals("100 2403 2401 9 4 C7 2, 101 2401 null null null null null", server.query("select UI.UNIQUEITEM_ID, UI.STATUS_ID, "
				+ "UI.PREVSTATUS_ID, UP.CANCELREASONCODE_ID, UP.CANCELEMPLOYEE_ID, UP.CANCELCHARGENUMBER, UP.CANCELACTION from UNIQUEITEM UI, "
				+ "UNIQUEORPACK UP where UP.UNIQUEITEM_ID = UI.UNIQUEITEM_ID order by 1"));
		assertEquals("", server.query("select UNIQUEITEM_ID from UNIQUEORPACKUNIQUECONTENTS"));

		server.proxy.getOrsMgr().completeCharge(8);
		assertEquals("100 2403, 101 2402", server.query("select UNIQUEITEM_ID, STATUS_ID from UNIQUEITEM where UNIQUEITEM_ID in (100, 101) order by 1"));
	}
}
