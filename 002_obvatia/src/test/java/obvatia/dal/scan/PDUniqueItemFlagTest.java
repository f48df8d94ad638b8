/*
 * Tests flag storage against an in-memory H2 database in Oracle mode, built from the schema
 * script. It first creates a pool unique item through PDUniqueItem and reads it back to check both
 * of its distribution point fields. It then puts flag 31 on that item through PDUniqueItemFlag and
 * checks the stored row with plain SQL. The session and then the transaction must be started on
 * AppServer before either delegate is called, and both are ended in reverse order in the finally
 * block.
 */
package obvatia.dal.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.Flag;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.scan.UniqueItemFlag;
import obvatia.bl.scan.UniqueItemPool;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.Date;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.Test;

/**
 * A scan puts a flag on a unique item and later finds the item where it was delivered (H2, Oracle
 * mode).
 */
class PDUniqueItemFlagTest {

	@Test
	void flagPutOnItemIsStoredUnderItemAndItemKeepsItsDistributionPoints() throws Exception {
		// The named in-memory database exists only while this connection is open, so closing it at
		// the end of the try discards it and each run starts from the bare schema.
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:uniqueitemflag;MODE=Oracle")) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			Session session = new Session();
			session.setSysUserProfile(new SysUserProfile(7));
			AppServer.startNestedSession(session);
			// The transaction wraps the test's own connection, so the rows the delegates write are
			// visible to the direct query further down.
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				PDUniqueItem pdItem = new PDUniqueItem();
				// The item is built with ID 0; from here on the test uses the ID that create
				// returns.
				UniqueItemPool ui = new UniqueItemPool(0);
				ui.setPrimaryID("E200341301");
				ui.setBusinessUnit(new BusinessUnit(1));
				ui.setPoolItem(1);
				// Two separate fields are set: a plain distribution point ID of 5 and a last
				// distribution point object of 6, so the checks below can tell whether each one is
				// stored separately.
				ui.setDistributionPointID(5);
				ui.setLastDistributionPoint(new DistributionPoint(6));
				long id = pdItem.create(ui);

				UniqueItemPool loaded = new UniqueItemPool(id);
				pdItem.loadInfo(loaded);
				assertEquals(5, loaded.getDistributionPointID());
				assertEquals(6, loaded.getLastDistributionPoint().getID());
				assertEquals(6, loaded.getLastDistributionPointLink().getID());

				PDUniqueItemFlag pdFlag = new PDUniqueItemFlag();
				// Before create, the check is false, so the true result after create comes from
				// this flag and not from data already in the schema.
				assertFalse(pdFlag.existsFlagForUniqueItem(31, id));
				UniqueItemFlag uif = new UniqueItemFlag(new Flag(31, "REP"), Date.valueOf("2026-12-01"), "seam");
				uif.setUniqueItemID(id);
				pdFlag.create(uif);
				assertTrue(pdFlag.existsFlagForUniqueItem(31, id));
				// The row is read directly because the start date and free text are not visible
				// through existsFlagForUniqueItem.
				try (Statement stmt = con.createStatement();
						ResultSet rs = stmt.executeQuery("select STARTDATE, FREETEXT from UNIQUEITEMFLAG where UNIQUEITEM_ID = " + id + " and FLAG_ID = 31")) {
					assertTrue(rs.next());
					assertEquals(Date.valueOf("2026-12-01"), rs.getDate(1));
					assertEquals("seam", rs.getString(2));
				}
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
			}
		}
	}
}
