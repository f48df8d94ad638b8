package obvatia.dal.scan;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import obvatia.bl.applicationaccess.SysUserProfile;
import obvatia.bl.plant.BusinessUnit;
import obvatia.bl.product.Product;
import obvatia.bl.scan.UniqueItem;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.Transaction;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.h2.tools.RunScript;
import org.junit.jupiter.api.Test;

/**
 * A unique item as the scan processes find it (H2, Oracle mode): created with its link row, found
 * by its chip (primary ID) or by a secondary ID, in its own business unit only when the unit is
 * checked.
 */
class PDUniqueItemTest {

	@Test
	void itemFoundByPrimaryOrSecondaryIDPerBusinessUnit() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:uniqueitem;MODE=Oracle")) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			Session session = new Session();
			session.setSysUserProfile(new SysUserProfile(7));
			AppServer.startNestedSession(session);
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				PDUniqueItem pd = new PDUniqueItem();
				UniqueItem ui = new UniqueItem();
				ui.setPrimaryID("E200341201");
				ui.setProduct(new Product(10));
				ui.setBusinessUnit(new BusinessUnit(1));
				long id = pd.create(ui);
				try (Statement stmt = con.createStatement();
						ResultSet rs = stmt.executeQuery("select UNIQUEITEM_ID from UNIQUEITEM_LINK where UNIQUEITEM_LINK_ID = " + id)) {
					assertTrue(rs.next());
					assertEquals(id, rs.getLong(1));
				}
				assertTrue(pd.addSecondaryID(id, "B-77", "E200341201", 1));
				assertEquals(id, pd.getUniqueItemID("E200341201", 1L));
				assertEquals(id, pd.getUniqueItemID("B-77", true, false, true, true, 1L, false, false));
				// another unit does not see the item unless the unit is not checked
				assertEquals(-1, pd.getUniqueItemID("B-77", true, false, true, true, 2L, false, false));
				assertEquals(id, pd.getUniqueItemID("B-77", false, false, true, true, 2L, false, false));
				// the primary search alone does not find a secondary ID
				assertEquals(-1, pd.getUniqueItemID("B-77", true, false, true, false, 1L, false, false));
				// a code already used by another item is not added
				UniqueItem other = new UniqueItem();
				other.setPrimaryID("E200341202");
				other.setBusinessUnit(new BusinessUnit(1));
				long otherID = pd.create(other);
				assertFalse(pd.addSecondaryID(otherID, "B-77", "E200341202", 1));
				UniqueItem loaded = new UniqueItem(id);
				pd.loadInfo(loaded);
				assertEquals(10, loaded.getProduct().getID());
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
			}
		}
	}

	/**
	 * A cancelled packing note: the items scanned out with it are planned for no delivery any more and their last out-scan
	 * is the one before the note's; the OR packs (pool item 3) scanned with it are cancelled apart from them.
	 */
	@Test
	void itemsScannedOutWithACancelledPackingNoteAreTakenBack() throws Exception {
		try (Connection con = DriverManager.getConnection("jdbc:h2:mem:cancelnote;MODE=Oracle")) {
			RunScript.execute(con, new InputStreamReader(getClass().getClassLoader().getResourceAsStream("obvatia/dal/schema.sql"),
					StandardCharsets.UTF_8));
			try (Statement stmt = con.createStatement()) {
				for (int id : new int[] { 1, 2 }) {
					stmt.executeUpdate("insert into UNIQUEITEM (UNIQUEITEM_ID, PRIMARYID, POOLITEM, PLANNEDDELIVERYDATE, LASTOUTSCANDATE) values (" + id
							+ ", 'C" + id + "', " + (id == 1 ? 1 : 3) + ", TIMESTAMP '2026-03-02 00:00:00', TIMESTAMP '2026-03-01 10:00:00')");
					stmt.executeUpdate("insert into SCAN (SCAN_ID, UNIQUEITEM_LINK_ID, DELIVERYNOTENUMBER, BUSINESSUNIT_ID, TRANSACTIONTYPE_ID, SCANTIMESTAMP) "
							+ "values (" + id + "0, " + id + ", 8001, 1, 2, TIMESTAMP '2026-02-01 10:00:00')");
					stmt.executeUpdate("insert into SCAN (SCAN_ID, UNIQUEITEM_LINK_ID, DELIVERYNOTENUMBER, BUSINESSUNIT_ID, TRANSACTIONTYPE_ID, SCANTIMESTAMP) "
							+ "values (" + id + "1, " + id + ", 9001, 1, 2, TIMESTAMP '2026-03-01 10:00:00')");
				}
			}
			Session session = new Session();
			session.setSysUserProfile(new SysUserProfile(7));
			AppServer.startNestedSession(session);
			AppServer.startNestedTransaction(new Transaction(con, true, true));
			try {
				PDUniqueItem pd = new PDUniqueItem();
				String items = "select UNIQUEITEM_ID, PLANNEDDELIVERYDATE, LASTOUTSCANDATE from UNIQUEITEM order by 1";
				pd.updateUniqueItemsForCancelPackingNote(9001, 1);
				assertEquals("1 null 2026-02-01 10:00:00.0, 2 2026-03-02 00:00:00.0 2026-03-01 10:00:00.0", rows(con, items));
				pd.updateUniqueORPacksForCancelPackingNote(9001, 1);
				assertEquals("1 null 2026-02-01 10:00:00.0, 2 null 2026-02-01 10:00:00.0", rows(con, items));
			} finally {
				AppServer.endNestedTransaction();
				AppServer.endNestedSession();
			}
		}
	}

	private static String rows(Connection con, String sql) throws Exception {
		StringBuilder sb = new StringBuilder();
		try (Statement stmt = con.createStatement(); ResultSet rs = stmt.executeQuery(sql)) {
			while (rs.next())
				sb.append(sb.length() == 0 ? "" : ", ").append(rs.getLong(1)).append(' ').append(rs.getTimestamp(2)).append(' ').append(rs.getTimestamp(3));
		}
		return sb.toString();
	}
}
