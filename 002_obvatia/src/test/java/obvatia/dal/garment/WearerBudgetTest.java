/*
 * Tests the wearer budget reads against an H2 database in Oracle mode, with beans taken from a
 * Spring context scanned over the business and data packages. Budget transactions are created
 * through the transaction data access, and the employment data access then picks the budget valid
 * on a given date. Everything runs inside a nested session and transaction that the finally block
 * ends.
 */
package obvatia.dal.garment;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.garment.WearerBudgetTransaction;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;
import obvatia.spring.DependencyInjector;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.Test;
import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * The garment budget of a wearer employment (H2, Oracle mode): the budget transactions carry
 * running totals, and the budget on a date is that of the employment's last transaction up to that
 * date, as the work order and issue jobs read it before they write the next transaction.
 */
class WearerBudgetTest {

	@Test
	void actualBudgetIsTheLastTransactionUpToTheDate() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:budget;MODE=Oracle");
				AnnotationConfigApplicationContext ctx = new AnnotationConfigApplicationContext()) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			ctx.register(DependencyInjector.class);
			ctx.scan("obvatia.bl", "obvatia.dal");
			ctx.refresh();
			Session session = new Session();
			session.setSysUserProfile(new SysUserProfile(7));
			AppServer.startNestedSession(session);
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				IPDWearerEmployment pdEmployment = ctx.getBean(IPDWearerEmployment.class);
				IPDWearerBudgetTransaction pdTransaction = ctx.getBean(IPDWearerBudgetTransaction.class);
				Date day = Date.valueOf("2026-03-10");
				// Before any transaction exists, the read returns -1 followed by three zeros.
				assertArrayEquals(new long[] { -1, 0, 0, 0 }, pdEmployment.getWearerActualBudget(1, day, day));

				// Employment 1 gets one transaction the day before, one on and one after the date,
				// and employment 2 gets one on the date.
				transaction(pdTransaction, 1, "2026-03-09", 100, 20);
				long current = transaction(pdTransaction, 1, "2026-03-10", 100, 35);
				transaction(pdTransaction, 1, "2026-03-11", 60, 0);
				transaction(pdTransaction, 2, "2026-03-10", 500, 0);

				// The day-after transaction lies past the date and employment 2's belongs to
				// another employment, so the transaction on the date wins: its ID, budget 100,
				// reserved 35, then 0.
				assertArrayEquals(new long[] { current, 100, 35, 0 }, pdEmployment.getWearerActualBudget(1, day, day));
				// The count covers all three transactions of employment 1, whatever their dates.
				assertEquals(3, pdTransaction.getNumberWearerBudgetTransRecords(1));
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
			}
		}
	}

	/**
	 * Creates a transaction with origin 7 and returns the ID that create gives it.
	 */
	private static long transaction(IPDWearerBudgetTransaction pd, long employmentID, String date, int budget, int reserved) throws Exception {
		WearerBudgetTransaction wbt = new WearerBudgetTransaction();
		wbt.setWearerEmployment(new WearerEmployment(employmentID));
		wbt.setTransactionDate(Date.valueOf(date));
		wbt.setActualBudget(budget);
		wbt.setActualReserved(reserved);
		wbt.setOrigin((byte) 7);
		pd.create(wbt);
		return wbt.getID();
	}
}
