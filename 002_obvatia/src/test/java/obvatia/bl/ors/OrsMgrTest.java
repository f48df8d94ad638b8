package obvatia.bl.ors;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.file.Path;
import java.sql.Timestamp;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import obvatia.bl.StartedServer;
import obvatia.exceptions.ServerArchipelException;

/**
 * A sterilization run recorded from a sterilizer's charge file at the application server, through ProxyAppServer: the
 * run of the sterilizer's business unit with the treatment type named in the file, done by the charge files' user; a
 * file of an unknown sterilizer is refused.
 */
class OrsMgrTest {

	private static final String RUNS = "select STERILIZER_ID, TREATMENTTYPE_ID, CHARGENUMBER, STATUS, EMPLOYEE_ID, BUSINESSUNIT_ID, "
			+ "STERILIZATIONTIMESTAMP from STERILIZATIONRUN";

	@TempDir
	static Path install;

	@Test
	void aSterilizationRunIsRecordedFromTheChargeFileOfASterilizer() throws Exception {
		try (StartedServer server = new StartedServer(install, "orstest",
				"insert into STERILIZER (STERILIZER_ID, CODE, ACTIVE, PLANT_ID, BUSINESSUNIT_ID) values (2, 'ST1', 'Y', 1, 1)",
				"insert into TREATMENTTYPE (TREATMENTTYPE_ID, CODE, ACTIVE, REGISTERBYDEFAULT) values (3, 'STEAM', 'Y', 'N')",
				// the user that the charge files come in as, with its employee
				"insert into EMPLOYEE (EMPLOYEE_ID, NAME, EMPLOYEENUMBER, PLANT_ID) values (4, 'Charge files', 4, 1)",
				"insert into SYSTEMUSER (SYSTEMUSER_ID, USERNAME, USERGROUP_ID, FULLNAME, LANGUAGE_ID, PASSWORD, ACTIVE, SYSADMIN, "
						+ "INCORRECTLOGINSSINCEPWCHANGE, LOGGEDIN, PASSWORDEXPIRES, EMPLOYEE_ID) "
						+ "select 5, 'MMM', 1, 'Charge files', 1, PASSWORD, 'Y', 'N', 0, 0, 0, 4 from SYSTEMUSER where USERNAME = 'ABSADM'")) {
			long sterilized = Timestamp.valueOf("2027-01-04 10:00:00").getTime();
			server.proxy.getOrsMgr().addSterilizationRunForChargeFile("ST1", "C100", new String[] { "ST1", "STEAM", "END" }, true, sterilized);
			assertEquals("2 3 C100 1 4 1 2027-01-04 10:00:00.0", server.query(RUNS));

			assertThrows(ServerArchipelException.class, () -> server.proxy.getOrsMgr().addSterilizationRunForChargeFile("ST9", "C101",
					new String[] { "ST9", "STEAM", "END" }, true, sterilized));
			assertEquals("2 3 C100 1 4 1 2027-01-04 10:00:00.0", server.query(RUNS));
		}
	}
}
