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
}
