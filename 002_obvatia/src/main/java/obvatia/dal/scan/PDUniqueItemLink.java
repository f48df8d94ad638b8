/*
 * Maps UNIQUEITEM_LINK rows to UniqueItemLink through the statement strings set in the
 * constructor, and lists links with its own query. A link's ID is its unique item's ID: create
 * binds one value to both columns, and updateForLCTTransaction uses link IDs as UNIQUEITEM_ID
 * values. loadInfo and getCollection both fill objects through readDataIntoObject, which follows
 * the column order of SELECT.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.UniqueItemLink;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/**
 * Delegate of the unique item links (UNIQUEITEM_LINK): the ID that a unique item keeps when it is
 * ragged, pointing at the unique item or at its ragged item. The link's data (primary ID, customer
 * owned, planned delivery date) is that of the item it points at.
 */
@Repository
public class PDUniqueItemLink extends PersistenceDelegate<UniqueItemLink> implements IPDUniqueItemLink {

	/**
	 * Both joins are outer, so a link that points only at a ragged item still gives a row. nvl
	 * prefers the unique item's value, and PLANNEDDELIVERYDATE stays null for such a link.
	 */
	private static final String SELECT = "select UIL.UNIQUEITEM_LINK_ID, nvl(UI.PRIMARYID, RI.PRIMARYID), nvl(UI.CUSTOMEROWNED, RI.CUSTOMEROWNED), "
			+ "UI.PLANNEDDELIVERYDATE, UIL.SYSTEMUSER_ID, UIL.TIMESTAMP from UNIQUEITEM_LINK UIL "
			+ "left outer join UNIQUEITEM UI on UIL.UNIQUEITEM_ID = UI.UNIQUEITEM_ID left outer join RAGGEDITEM RI on UIL.RAGGEDITEM_ID = RI.RAGGEDITEM_ID";

	public PDUniqueItemLink() {
		// Each string's placeholder order must match the binding order in create, store and
		// loadInfo; CREATE sets UNIQUEITEM_ID only.
		CREATE = "insert into UNIQUEITEM_LINK (UNIQUEITEM_LINK_ID, UNIQUEITEM_ID, SYSTEMUSER_ID, TIMESTAMP) values (?, ?, ?, ?)";
		STORE = "update UNIQUEITEM_LINK set SYSTEMUSER_ID = ?, TIMESTAMP = ? where UNIQUEITEM_LINK_ID = ?";
		REMOVE = "delete from UNIQUEITEM_LINK where UNIQUEITEM_LINK_ID = ?";
		TABLENAME = "UNIQUEITEM_LINK";
		LOAD = SELECT + " where UIL.UNIQUEITEM_LINK_ID = ?";
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from UNIQUEITEM_LINK where UNIQUEITEM_LINK_ID = ? for update";
	}

	/** the link of a unique item, with the item's own ID (PDUniqueItem creates it with the item) */
	@Override
	public long create(PreparedStatement stmt, UniqueItemLink o, long sysUserID) throws Exception {
		// The same timestamp goes to the row and to the object, and the object gets it only after
		// execute succeeds.
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, o.getID());
		stmt.setLong(2, o.getID());
		stmt.setLong(3, sysUserID);
		stmt.setTimestamp(4, now);
		stmt.execute();
		o.setTimestamp(now);
		return o.getID();
	}

	@Override
	public void store(PreparedStatement stmt, UniqueItemLink o, long sysUserID) throws Exception {
		Timestamp now = new Timestamp(System.currentTimeMillis());
		stmt.setLong(1, sysUserID);
		stmt.setTimestamp(2, now);
		stmt.setLong(3, o.getID());
		// Zero updated rows means the link no longer exists, and the SQLException carries
		// NO_DATA_FOUND as its vendor code.
		if (stmt.executeUpdate() == 0)
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		o.setTimestamp(now);
	}

	@Override
	public void loadInfo(PreparedStatement stmt, UniqueItemLink o) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, o.getID());
			rs = stmt.executeQuery();
			if (!rs.next())
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			readDataIntoObject(rs, o, 1);
		} finally {
			// Only the result set is closed here, because the statement was passed in by the
			// caller.
			DbUtils.close(rs);
		}
	}

	/** reads the columns of SELECT from idx on; @return the index after them */
	@Override
	public int readDataIntoObject(ResultSet rs, UniqueItemLink o, int idx) throws SQLException {
		o.setID(rs.getLong(idx++));
		o.setPrimaryID(rs.getString(idx++));
		// Only the exact value "Y" counts as customer owned; null or any other value gives false.
		o.setCustomerOwned("Y".equals(rs.getString(idx++)));
		o.setPlannedDeliveryDate(rs.getDate(idx++));
		o.setSystemUserID(rs.getLong(idx++));
		o.setTimestamp(rs.getTimestamp(idx++));
		// Six columns are read, so a call starting at idx 1 returns 7.
		return idx;
	}

	@Override
	public ArrayList<UniqueItemLink> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		ArrayList<UniqueItemLink> result = new ArrayList<UniqueItemLink>();
		try {
			String sqlWhere = getSQLWhere(sc);
			// When getSQLWhere returns null, every link is read and no variables are bound.
			stmt = Transaction.getConnection().prepareStatement(SELECT + (sqlWhere != null ? " where " + sqlWhere : "") + " order by UIL.UNIQUEITEM_LINK_ID");
			if (sqlWhere != null)
				doBindVariables(stmt, sc);
			rs = stmt.executeQuery();
			while (rs.next()) {
				UniqueItemLink o = new UniqueItemLink(rs.getLong(1));
				readDataIntoObject(rs, o, 1);
				result.add(o);
			}
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return result;
	}

	/**
	 * The items of the links leave their wearer inventories (whose circulation counts the caller
	 * has lowered already).
	 * @return the IDs of those wearer inventories
	 */
	@Override
	public ArrayList updateForLCTTransaction(ArrayList uniqueLinkIDs) throws ServerArchipelException {
		ArrayList<Long> inventoryIDs = new ArrayList<Long>();
		// Null or empty input returns an empty list without a query.
		if (uniqueLinkIDs == null || uniqueLinkIDs.isEmpty())
			return inventoryIDs;
		// There is one placeholder per link ID, in list order, and each element must be a Long for
		// the casts below.
		String inClause = ABSUtil.prepareConditionsForSqlInSplitted("UNIQUEITEM_ID", uniqueLinkIDs.size());
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The inventories are read before the update below sets WEARERINVENTORY_ID to null;
			// after that they could no longer be found.
			stmt = Transaction.getConnection().prepareStatement(
					"select distinct WEARERINVENTORY_ID from UNIQUEITEMNONPOOL where WEARERINVENTORY_ID is not null and " + inClause);
			for (int i = 0; i < uniqueLinkIDs.size(); i++)
				stmt.setLong(i + 1, ((Long) uniqueLinkIDs.get(i)).longValue());
			rs = stmt.executeQuery();
			while (rs.next())
				inventoryIDs.add(rs.getLong(1));
			DbUtils.close(rs, stmt);
			// rs is set to null so finally does not close it again, while stmt is reassigned and
			// closed there.
			rs = null;
			stmt = Transaction.getConnection().prepareStatement(
					"update UNIQUEITEMNONPOOL set WEARERINVENTORY_ID = null, SYSTEMUSER_ID = ?, TIMESTAMP = ? where " + inClause);
			stmt.setLong(1, getSysUserID());
			stmt.setTimestamp(2, new Timestamp(System.currentTimeMillis()));
			for (int i = 0; i < uniqueLinkIDs.size(); i++)
				stmt.setLong(i + 3, ((Long) uniqueLinkIDs.get(i)).longValue());
			stmt.executeUpdate();
		} catch (Exception ex) {
			ExceptionHandlerServer.handle(ex);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return inventoryIDs;
	}
}
