package obvatia.bl.garment;

import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.time.LocalDate;

import obvatia.bl.customer.Customer;

import org.junit.jupiter.api.Test;

/**
 * The grade that the replacement procedure asks for on a new work order line.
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
		customer.setDaysSpecialGrade((short) 10);
		customer.setDateActive(java.sql.Date.valueOf(LocalDate.now().minusDays(3)));
		ReasonCode firstIssueReason = new ReasonCode();
		firstIssueReason.setFirstIssue(true);
		ReasonCode replacement = new ReasonCode();

		assertSame(firstIssue, QualityGrade.determineDefaultGrade(1, 1, customer, null, firstIssueReason));
		assertSame(firstDays, QualityGrade.determineDefaultGrade(1, 1, customer, null, replacement));
		// the first days are over: the customer's own grade
		customer.setDateActive(java.sql.Date.valueOf(LocalDate.now().minusDays(10)));
		assertSame(own, QualityGrade.determineDefaultGrade(1, 1, customer, null, replacement));
		customer.setQualityGrade(null);
		assertNull(QualityGrade.determineDefaultGrade(1, 1, customer, null, replacement));
	}
}
