/*
 * Checks which default quality grade a customer gets for a reason code, and which grade the data
 * layer returns as highest priority for new garments. The first test moves the customer's active
 * date past the special-days window. The second loads the schema into an in-memory H2 database,
 * adds grades, and queries inside a nested transaction that is ended in finally.
 */
package obvatia.bl.garment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.time.LocalDate;

import obvatia.bl.customer.Customer;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;
import obvatia.dal.garment.PDQualityGrade;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.Test;

/**
 * The grade that the replacement procedure asks for on a new work order line. The grade of the
 * highest priority for new garments, which the work order generator takes (H2, Oracle mode).
 */
class QualityGradeTest {

	@Test
	void firstIssueThenFirstDaysThenCustomerGrade() {
		QualityGrade firstIssue = new QualityGrade(1);
		QualityGrade firstDays = new QualityGrade(2);
		QualityGrade own = new QualityGrade(3);
		Customer customer = new Customer();
		customer.setFirstIssueGrade(firstIssue);
		customer.setFirstDaysGrade(firstDays);
		customer.setQualityGrade(own);
		// With 10 special days, a customer active for 3 days lies inside the window.
		customer.setDaysSpecialGrade((short) 10);
		customer.setDateActive(java.sql.Date.valueOf(LocalDate.now().minusDays(3)));
		ReasonCode firstIssueReason = new ReasonCode();
		firstIssueReason.setFirstIssue(true);
		ReasonCode replacement = new ReasonCode();

		// A first-issue reason code takes the first-issue grade even inside the first-days window.
		assertSame(firstIssue, QualityGrade.determineDefaultGrade(1, 1, customer, null, firstIssueReason));
		assertSame(firstDays, QualityGrade.determineDefaultGrade(1, 1, customer, null, replacement));
		// the first days are over: the customer's own grade
		customer.setDateActive(java.sql.Date.valueOf(LocalDate.now().minusDays(10)));
		// At 10 days active the customer's own grade is expected, so the window no longer applies
		// on that day.
		assertSame(own, QualityGrade.determineDefaultGrade(1, 1, customer, null, replacement));
		customer.setQualityGrade(null);
		// Outside the window and without an own grade, the result is null, with no further
		// fallback.
		assertNull(QualityGrade.determineDefaultGrade(1, 1, customer, null, replacement));
	}

	@Test
	void theHighestPriorityGradeHasTheFlagsAsked() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:gradepriority;MODE=Oracle")) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			try (Statement stmt = con.createStatement()) {
				// a used grade shares priority 1 with the new garments' grade
				stmt.execute("insert into QUALITYGRADE (QUALITYGRADE_ID, CODE, PRIORITY, DEFAULTQUALITYGRADE, NEWGARMENT, DEFECTITEM) values "
						+ "(1, 'USED', 1, 'N', 'N', 'N'), (2, 'NEW', 1, 'N', 'Y', 'N'), (3, 'NEW2', 2, 'N', 'Y', 'N')");
			}
			// Ending the transaction in finally runs even when the assertion fails.
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				// Grade 2 is expected, so grade 1 is passed over despite equal priority and lower
				// id, and grade 3 for its priority of 2.
				assertEquals(2, new PDQualityGrade(null).getQualityGradeForHighPriority(true, false, false).getID());
			} finally {
				AppServer.endNestedTransaction();
			}
		}
	}
}
