package obvatia.bl.garment;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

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
 * The picking state of a work order as the status control reads it, on the program's schema (H2,
 * Oracle mode): a line counts as picked when its picked and cancelled quantities cover the order.
 */
class GarmentMgrTest {

	@Test
	void aWorkOrderIsCompletelyPickedWhenPickedAndCancelledCoverEveryLine() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:garmentmgr;MODE=Oracle")) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			try (Statement stmt = con.createStatement()) {
				stmt.execute("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, QUANTITYORDERED, QUANTITYPICKED, QUANTITYCANCELLED) "
						+ "values (1, 7, 4, 4, null)");
				stmt.execute("insert into WORKORDERLINE (WORKORDERLINE_ID, WORKORDER_ID, QUANTITYORDERED, QUANTITYPICKED, QUANTITYCANCELLED) "
						+ "values (2, 7, 3, 1, 2)");
			}
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				GarmentMgr mgr = new GarmentMgr();
				assertTrue(mgr.isWorkOrderCompletelyPicked(7));
				assertFalse(mgr.hasWorkOrderQtyFilled(7));

				try (Statement stmt = con.createStatement()) {
					stmt.execute("update WORKORDERLINE set QUANTITYCANCELLED = 1, QUANTITYFILLED = 1 where WORKORDERLINE_ID = 2");
				}
				assertFalse(mgr.isWorkOrderCompletelyPicked(7));
				assertTrue(mgr.hasWorkOrderQtyFilled(7));
			} finally {
				AppServer.endNestedTransaction();
			}
		}
	}
}
