/*
 * Seeds customer 1 with department 10, distribution points 100 and 101, three product lines and
 * six rental quantity adjustments dated relative to today. It then checks the sums that
 * PDRentalQuantityAdjustment returns. A second test checks that PDFreeOfChargeAdjustment.loadAll
 * returns only the given product line's rows. The private adjustment helper writes one adjustment
 * row per call.
 */
package obvatia.dal.customer;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.bl.customer.FreeOfChargeAdjustment;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.ArrayList;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.Test;

/**
 * The rented quantities of a customer's lines from their rental quantity adjustments, on the program's
 * schema (H2, Oracle mode): up to a date, per distribution point or over all of the customer's, loans
 * (origin 2) apart, and the balance of a line today against all its adjustments.
 */
class PDRentalQuantityAdjustmentTest {

	@Test
	void rentAmountsFromTheAdjustments() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:rqa;MODE=Oracle;NON_KEYWORDS=VALUE,YEAR,MONTH,DAY")) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			// Every adjustment date is an offset from today, and the queries use today or today
			// minus 10 days, so the expected sums do not depend on the calendar date the test runs
			// on.
			LocalDate today = LocalDate.now();
			try (Statement stmt = con.createStatement()) {
				stmt.execute("insert into DEPARTMENT (DEPARTMENT_ID, CUSTOMER_ID) values (10, 1)");
				stmt.execute("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID) values (100, 10)");
				stmt.execute("insert into DISTRIBUTIONPOINT (DISTRIBUTIONPOINT_ID, DEPARTMENT_ID) values (101, 10)");
				// product 5, size 6, finishing method 7 at both distribution points; another product at the first
				stmt.execute("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID)"
						+ " values (1000, 100, 5, 6, 7)");
				stmt.execute("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID)"
						+ " values (1001, 101, 5, 6, 7)");
				stmt.execute("insert into PRODUCTLISTPERDISTRIBPOINT (PRODUCTLISTPERDISTRIBPOINT_ID, DISTRIBUTIONPOINT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID)"
						+ " values (1002, 100, 8, 6, 7)");
				adjustment(stmt, 1, 1000, 10, today.minusDays(20), 0);
				adjustment(stmt, 2, 1000, -3, today.minusDays(5), 0);
				adjustment(stmt, 3, 1000, 4, today.minusDays(5), 2);
				adjustment(stmt, 4, 1000, 6, today.plusDays(10), 0);
				adjustment(stmt, 5, 1001, 2, today.minusDays(1), 0);
				adjustment(stmt, 6, 1002, 50, today.minusDays(1), 0);
			}
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				PDRentalQuantityAdjustment pd = new PDRentalQuantityAdjustment();
				Date now = Date.valueOf(today);
				assertEquals(13, pd.getRentAmountPerPLPCustomer(1, 5, 6, 7, now, -1, -1, false));
				// Point 100 only: 10 - 3 + 4 = 11.
				assertEquals(11, pd.getRentAmountPerPLPCustomer(1, 5, 6, 7, now, 100, -1, false));
				// Origin 2 only: the loan of 4.
				assertEquals(4, pd.getRentAmountPerPLPCustomer(1, 5, 6, 7, now, -1, 2, false));
				// Origin 0 only, over both points: 10 - 3 + 2 = 9.
				assertEquals(9, pd.getRentAmountPerPLPCustomer(1, 5, 6, 7, now, -1, 0, false));
				// Up to ten days ago, only the +10 from twenty days ago falls in range.
				assertEquals(10, pd.getRentAmountPerPLPCustomer(1, 5, 6, 7, Date.valueOf(today.minusDays(10)), -1, -1, false));
				assertEquals(11, pd.getBalancePerPLPDip(1000, true));
				assertEquals(17, pd.getBalancePerPLPDip(1000));
				assertEquals(4, pd.getLineCountPerPLPDP(100, 5, 6, 7));
			} finally {
				AppServer.endNestedTransaction();
			}
		}
	}

	@Test
	void freeOfChargeAdjustmentsOfOneLine() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:foca;MODE=Oracle;NON_KEYWORDS=VALUE,YEAR,MONTH,DAY")) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			try (Statement stmt = con.createStatement()) {
				stmt.execute("insert into FREEOFCHARGEADJUSTMENT (FREEOFCHARGEADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, QUANTITY) values (1, 1000, 5)");
				stmt.execute("insert into FREEOFCHARGEADJUSTMENT (FREEOFCHARGEADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, QUANTITY) values (2, 1001, 7)");
			}
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				ArrayList<?> adjustments = new PDFreeOfChargeAdjustment().loadAll(1000);
				assertEquals(1, adjustments.size());
				assertEquals(5, ((FreeOfChargeAdjustment) adjustments.get(0)).getQuantity());
			} finally {
				AppServer.endNestedTransaction();
			}
		}
	}

	/**
	 * The date is appended through LocalDate.toString, which gives yyyy-MM-dd, the form an SQL
	 * DATE literal takes.
	 */
	private static void adjustment(Statement stmt, long id, long pldpID, int quantity, LocalDate date, int origin) throws Exception {
		stmt.execute("insert into RENTALQTYADJUSTMENT (RENTALQTYADJUSTMENT_ID, PRODUCTLISTPERDISTRIBPOINT_ID, QUANTITY, ADJUSTMENTDATE, ORIGIN) values (" + id + ", "
				+ pldpID + ", " + quantity + ", DATE '" + date + "', " + origin + ")");
	}
}
