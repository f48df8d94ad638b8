/*
 * Builds an in-memory H2 database in Oracle mode from the program's schema script and seeds one
 * client invoice header with three lines and three excess-amount rows. It then checks what
 * PDInvoiceLine returns for that header, inside a nested transaction opened on the same connection
 * and ended in a finally block so it is closed even when an assertion fails.
 */
package obvatia.dal.billing;

import static org.junit.jupiter.api.Assertions.assertEquals;

import obvatia.bl.billing.InvoiceLineExcessAmount;
import obvatia.bl.session.AppServer;
import obvatia.dal.Transaction;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.Test;

/**
 * The open excess amounts of a client invoice (not yet on a customer invoice) on the program's
 * schema (H2, Oracle mode): they come as one line that stands for them.
 */
class PDInvoiceLineExcessAmountTest {

	@Test
	void openExcessAmountsComeAsOneLineWithTheIDOfOneOfThemAndTheirNegatedTotal() throws Exception {
		// Each test names its own in-memory database, so its tables and rows are not shared with
		// the other tests; the database lasts as long as this connection.
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:excessamount;MODE=Oracle")) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			try (Statement stmt = con.createStatement()) {
				stmt.execute("insert into INVOICEHEADER (INVOICEHEADER_ID) values (1)");
				stmt.execute("insert into INVOICEHEADERCLIENT (INVOICEHEADER_ID) values (1)");
				stmt.execute("insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, AMOUNT) values (11, 1, 30)");
				stmt.execute("insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, AMOUNT) values (12, 1, 20)");
				stmt.execute("insert into INVOICELINE (INVOICELINE_ID, INVOICEHEADER_ID, AMOUNT) values (13, 1, 70)");
				stmt.execute("insert into INVOICELINEEXCESSAMOUNT (INVOICELINE_ID) values (11)");
				stmt.execute("insert into INVOICELINEEXCESSAMOUNT (INVOICELINE_ID) values (12)");
				// already on a customer invoice
				stmt.execute("insert into INVOICELINEEXCESSAMOUNT (INVOICELINE_ID, CUSTOMERINVOICELINE_ID) values (13, 99)");
			}
			// The data-access object below is never handed con; the nested transaction started
			// here is what ties it to this database.
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				InvoiceLineExcessAmount line = new PDInvoiceLine(null).getInvoiceLineExcessAmountDummy(1);
				assertEquals(11, line.getID());
				assertEquals(-50.0, line.getAdjustmentPrice(), 1e-9);
			} finally {
				AppServer.endNestedTransaction();
			}
		}
	}
}
