/*
 * Seeds two patient-day rows for customer 3 in week 10 of 2026, one with no distribution point and
 * one for distribution point 40. It then saves a week for that customer with no patient days set,
 * through PDPatientDay.updatePatientDaysWeb. The transaction is ended before the table is read
 * with the raw connection, and only the row for point 40 is expected to remain.
 */
package obvatia.dal.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.bl.customer.PatientDay;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.Test;

/**
 * The patient days of a week saved from the web (H2, Oracle mode): a customer's week set to nothing is removed, the
 * week of its distribution point stays.
 */
class PDPatientDayTest {

	@Test
	void emptiedCustomerWeekKeepsTheDistributionPointWeek() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:patientday;MODE=Oracle;NON_KEYWORDS=VALUE,YEAR,MONTH,DAY")) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			try (Statement stmt = con.createStatement()) {
				stmt.execute("insert into PATIENTDAY (CUSTOMER_LINK_ID, MONTH, YEAR, WEEK, PATIENTDAYS, PATIENTS) values (3, 3, 2026, 10, 5, 1)");
				stmt.execute("insert into PATIENTDAY (CUSTOMER_LINK_ID, DISTRIBUTIONPOINT_LINK_ID, MONTH, YEAR, WEEK, PATIENTDAYS, PATIENTS) values (3, 40, 3, 2026, 10, 8, 2)");
			}
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				PatientDay week = new PatientDay();
				week.setCustomerID(3);
				week.setMonth(3);
				week.setYear(2026);
				week.setWeek(10);
				// The week object has only customer, month, year and week set; patient days,
				// patients and distribution point keep their defaults.
				new PDPatientDay().updatePatientDaysWeb(new ArrayList<PatientDay>(Arrays.asList(week)));
			} finally {
				AppServer.endNestedTransaction();
			}
			// Exactly one row remains and its DISTRIBUTIONPOINT_LINK_ID is 40, so only the
			// customer-level row was removed.
			try (Statement stmt = con.createStatement(); ResultSet rs = stmt.executeQuery("select DISTRIBUTIONPOINT_LINK_ID from PATIENTDAY")) {
				rs.next();
				assertEquals(40, rs.getLong(1));
				assertEquals(false, rs.next());
			}
		}
	}
}
